/*
 * Builds a pull-to-refresh scroll container for the content markup and wraps the parsed subtree in
 * a RelativeLayoutContainer. setAttributes/setAttribute fill the annotated fields, init then
 * applies them, and the tree, lifecycle and disposal methods are forwarded to a ViewDelegation. A
 * pull-down downloads the reload URL with LoadContentsTask and hands the XML to the fragment
 * delegation as a reload behavior. A pull-up sends a "more" event carrying this view's id, and
 * finishMore/stopMore end that refresh. Both pull handlers read the fragment delegation from the
 * delegate, so setFragmentDelegation has to run before the user can pull.
 */
package jp.prilevo.cloudnine9.contents.customview;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import jp.prilevo.cloudnine9.activity.IFragmentDelegation;
import jp.prilevo.cloudnine9.application.AppApplication;
import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.contents.CallBackInfo;
import jp.prilevo.cloudnine9.logic.AppResult;
import jp.prilevo.cloudnine9.logic.IAppCallback;
import jp.prilevo.cloudnine9.parser.ComponentAttribute;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;
import jp.prilevo.cloudnine9.parser.IContentParseExtendable;
import jp.prilevo.cloudnine9.task.LoadContentsTask;
import jp.prilevo.cloudnine9.task.param.LoadContentsParams;
import jp.prilevo.cloudnine9.task.result.LoadContentsResult;
import jp.prilevo.cloudnine9.utility.IViewProcessor;
import jp.prilevo.cloudnine9.utility.RecursiveContext;
import jp.prilevo.cloudnine9.utility.StringUtil;
import jp.prilevo.cloudnine9.utility.ViewUtil;

/**
 * スクロールビュー
 * </br>
 * </br>書式：&lt;scroll horizon="" vertical="" bgcolor="" 
 * </br>
 * </br>&lt;/scroll&gt;
 * </br>
 * </br>horizon		水平方向リソースあり
 * </br>vertical	垂直方向リソースあり
 * 
 * 
 */
public class ScrollView extends PullToRefreshScrollView implements IAttributeHolder, ICustomView, IContentParseExtendable,  PullToRefreshBase.OnRefreshListener2<android.widget.ScrollView> {
	
	private static final int DEFAULT_BOTTOM_PADDING = 0;
	
	/** 背景色 */
	@ComponentAttribute(
			defaultValue = "#00000000",
			type = ComponentAttribute.AttributeType.COLOR,
			scaling = ComponentAttribute.ScalingType.NO_SCALING)	
	public int bgcolor = 0;
	
	/** 水平スクロール（未対応） */
	@ComponentAttribute(
			defaultValue = "no",
			type = ComponentAttribute.AttributeType.ENUM,
			scaling = ComponentAttribute.ScalingType.NO_SCALING)	
	public EnumConst.TF horizon = EnumConst.TF.False;
	
	/** 垂直スクロール（未対応） */
	@ComponentAttribute(
			defaultValue = "no",
			type = ComponentAttribute.AttributeType.ENUM,
			scaling = ComponentAttribute.ScalingType.NO_SCALING)	
	public EnumConst.TF vertical = EnumConst.TF.False;
	
	/** Canvasのinsetに変えるべき */
	@Deprecated
	@ComponentAttribute(
			defaultValue = "0",
			type = ComponentAttribute.AttributeType.INTEGER,
			scaling = ComponentAttribute.ScalingType.NORMAL)	
	public int topinset = 0;
	/** Canvasのinsetに変えるべき */
	@Deprecated
	@ComponentAttribute(
			defaultValue = "0",
			type = ComponentAttribute.AttributeType.INTEGER,
			scaling = ComponentAttribute.ScalingType.NORMAL)	
	public int bottominset = 0;
	/** Canvasのinsetに変えるべき */
	@Deprecated
	@ComponentAttribute(
			defaultValue = "0",
			type = ComponentAttribute.AttributeType.INTEGER,
			scaling = ComponentAttribute.ScalingType.NORMAL)	
	public int leftinset = 0;
	/** Canvasのinsetに変えるべき */
	@Deprecated
	@ComponentAttribute(
			defaultValue = "0",
			type = ComponentAttribute.AttributeType.INTEGER,
			scaling = ComponentAttribute.ScalingType.NORMAL)	
	public int rightinset = 0;
	
	/** 再読込のURL */
	@ComponentAttribute(
			defaultValue = "",
			type = ComponentAttribute.AttributeType.STRING,
			scaling = ComponentAttribute.ScalingType.NO_SCALING)	
	public String reload_url;
	
	/** 委譲クラス */
	private ViewDelegation _delegate;
	
	/** コンストラクタ */
	public ScrollView(Context context) {
		// The view starts in DISABLED mode, so no pull gesture works until init sees a reload URL
		// or setEnableMore turns on pull-up; FLIP picks the library's indicator animation.
		super(context, PullToRefreshBase.Mode.DISABLED, PullToRefreshBase.AnimationStyle.FLIP);
		// The delegate keeps the parent/child links, base info, fragment delegation and disposed
		// flag that most of the interface methods below forward to.
		_delegate = new ViewDelegation(this);
	}
	
	/** 初期化 */
	@Override
	public void init(HashMap<String, String> params) {
		// init reads the attribute fields, so it only reflects the markup when called after
		// setAttributes; with the field default 0 the background is fully transparent.
		setBackgroundColor(this.bgcolor);
		// Fill-viewport stretches the single content child to at least the viewport height, so
		// short content still covers the whole scroll area.
		this.getRefreshableView().setFillViewport(true);
		this.getRefreshableView().setSmoothScrollingEnabled(true);
		// Turns off the overscroll edge effect on this wrapper view.
		this.setOverScrollMode(View.OVER_SCROLL_NEVER);
		_delegate.init(params);
		// Without a reload URL the view stays in whatever mode it has, so a pull-down does nothing;
		// the listener also takes the pull-up that setEnableMore allows.
		if (StringUtil.isNotNull(this.reload_url)) {
			this.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
		// The listener is registered whatever the mode, so a later setEnableMore(true) gets
		// pull-up callbacks without registering again.
		this.setOnRefreshListener(this);
	}
	
	/** 追加読込みの有効・無効 */
	public void setEnableMore(boolean enable) {
		// Only the pull-from-end half of the mode is toggled and the pull-from-start half is kept:
		// PULL_FROM_START becomes BOTH and DISABLED becomes PULL_FROM_END on enable; BOTH becomes
		// PULL_FROM_START and PULL_FROM_END becomes DISABLED on disable.
		if (enable) {
			if (this.getMode() == PullToRefreshBase.Mode.PULL_FROM_START || 
					this.getMode() == PullToRefreshBase.Mode.BOTH) {
				this.setMode(PullToRefreshBase.Mode.BOTH);
			}
			else {
				this.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			}
			
		}
		else {
			if (this.getMode() == PullToRefreshBase.Mode.BOTH) {
				this.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
			else if (this.getMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
				this.setMode(PullToRefreshBase.Mode.DISABLED);
			}
		}
	}

	/**
	 * 画面表示サイズ算出
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measurement is left entirely to the library base class; the delegate's calcMeasureSize
		// is not consulted here, unlike in the sibling image and toggle views.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 親の設定
	 * @see jp.prilevo.cloudnine9.contents.customview.ICustomView#setParentView(jp.prilevo.cloudnine9.contents.customview.ICustomView)
	 */
	@Override
	public void setParentView(ICustomView parentView) {
		_delegate.setParentView(parentView);
	}

	/**
	 * 親の取得
	 * @see jp.prilevo.cloudnine9.contents.customview.ICustomView#getParentView()
	 */
	@Override
	public ICustomView getParentView() {
		return _delegate.getParentView();
	}

	/**
	 * 子の追加
	 * @see jp.prilevo.cloudnine9.contents.customview.ICustomView#addChildView(jp.prilevo.cloudnine9.contents.customview.ICustomView)
	 */
	@Override
	public void addChildView(ICustomView child) {
		_delegate.addChildView(child);
	}

	/**
	 * 子一覧の取得
	 * @see jp.prilevo.cloudnine9.contents.customview.ICustomView#getChildren()
	 */
	@Override
	public List<ICustomView> getChildren() {
		return _delegate.getChildren();
	}
	
	/**
	 * 基本情報の取得
	 * @see jp.prilevo.cloudnine9.contents.customview.ICustomView#getBaseInfo()
	 */
	@Override
	public ViewBaseInfo getBaseInfo() {
		return _delegate.getBaseInfo();
	}

	/**
	 * レイアウト初期化
	 * @see jp.prilevo.cloudnine9.contents.customview.ICustomView#initLayout()
	 */
	@Override
	public void initLayout() {
		_delegate.initLayout();
	}

	/**
	 * スクロールビュー内の１階層下をRelativeLayoutにする
	 * @see jp.prilevo.cloudnine9.parser.IContentParseExtendable#parse(jp.prilevo.cloudnine9.parser.ContentParser, int)
	 */
	@Override
	public boolean parse(ContentParser parser, int depth) throws Throwable {
		//スクロールビューのコンテナとして見たときは必ずRelativeLayoutとする
		RelativeLayoutContainer container = new RelativeLayoutContainer(getContext());
		// The container receives the parsed subtree, and the padding reset and the reveal setup
		// below both work on its finished children, so they must stay after this call.
		parser.parseComponentWithSubTree(depth, this, container);
		
		//スクロールビュー上はパディングを行わない。
		container.setPadding(0, 0, 0, 0);

		//フェードイン処理をする
		this.setSequentialDisplay(container);
		
		return true;
	}	
	
	/** リロード&更新 */
	@Override
	public void onPullDownToRefresh(final PullToRefreshBase<android.widget.ScrollView> refreshView) {
		// Once disposed, the view ignores the gesture.
		if (this.isDisposed()) { return; }
		
		final IFragmentDelegation fragment = _delegate.getFragmentDelegation();
		// No load is started when no fragment delegation has been set.
		if (fragment != null) {
			
			//xmlロード
			LoadContentsParams loadParams = new LoadContentsParams();
			// Bind placeholders are resolved at pull time, so values bound after init are used in
			// the request.
			loadParams.setUrl(this.getReloadUrl());
			
			// On success the downloaded XML and the refresh view are put into a CallBackInfo and
			// passed to the fragment's endBehavior as a reload.
			LoadContentsTask task = new LoadContentsTask(getContext(),				
					new IAppCallback() {
						
						@Override
						public void successCallback(AppResult result) {
							// The cast relies on LoadContentsTask reporting success with a
							// LoadContentsResult.
							LoadContentsResult loadResult = (LoadContentsResult)result;
							byte[] xml = loadResult.getXmlData();
							
							//CallBack情報を作成
							CallBackInfo callInfo = new CallBackInfo();
							callInfo.arguments.data = xml;
							callInfo.arguments.refreshView = refreshView;
							
							//遷移処理
							fragment.endBehavior(null, EnumConst.BEHAVIOR_TYPE.reload, callInfo);
							
						}
						
						@Override
						public void failureCallback(AppResult result) {
							// On failure only the pull indicator is ended; the content already
							// shown stays as it is.
							refreshView.onRefreshComplete();
						}
					}, false);
			task.execute(loadParams);
		}
		

	}
	
	/** おかわり */
	@Override
	public void onPullUpToRefresh(final PullToRefreshBase<android.widget.ScrollView> refreshView) {
		if (this.isDisposed()) { return; }
		
		//CallBack情報を作成
		CallBackInfo callInfo = new CallBackInfo();
		// The scroll's id tells the receiver which scroll view asked for more items, and
		// refreshView goes with it.
		callInfo.scroll = getBaseInfo().getId();
		callInfo.arguments.refreshView = refreshView;
		
		//遷移処理
		_delegate.getFragmentDelegation().endBehavior(EnumConst.EVENT_TYPE.more, null, callInfo);
	}

	/**
	 * 再読込のURLを取得
	 * @return バインドパラメータを置換した再読込のURL
	 */
	private String getReloadUrl() {
		// Resolves bind placeholders in reload_url through the application-wide BindParamManager,
		// anew on each call.
		return AppApplication.getInstance().getBindParamManager().replaceBindParams(this.reload_url);
	}

	/**
	 * 委譲クラス
	 * @param fragmentDelegation
	 */
	@Override
	public void setFragmentDelegation(IFragmentDelegation fragmentDelegation) {
		_delegate.setFragmentDelegation(fragmentDelegation);		
	}

	/** おかわり完了通知 */
	public void finishMore() {
		// Ends the indicator but keeps the mode, so further pull-ups stay possible; stopMore also
		// removes the pull-from-end direction.
		onRefreshComplete();
	}
	
	/** おかわり停止通知 */
	public void stopMore() {
		// Applies the same transitions as setEnableMore(false): BOTH becomes PULL_FROM_START,
		// PULL_FROM_END becomes DISABLED, and any other mode is kept.
		onRefreshComplete();
		if (this.getMode() == PullToRefreshBase.Mode.BOTH) {
			this.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
		else if (this.getMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
			this.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}

	/**
	 * 廃棄処理
	 * @see jp.prilevo.cloudnine9.contents.customview.ICustomView#dispose()
	 */
	@Override
	public void dispose() {
		_delegate.dispose();
	}
	
	/**
	 * 廃棄フラグの取得
	 * @see jp.prilevo.cloudnine9.contents.customview.ICustomView#isDisposed()
	 */
	@Override
	public boolean isDisposed() {
		return _delegate.isDisposed();
	}
	
	/**
	 * グローバル属性の読み込み
	 * @see jp.prilevo.cloudnine9.parser.IAttributeHolder#setAttributes(jp.prilevo.cloudnine9.parser.ContentParser)
	 */
	@Override
	public void setAttributes(ContentParser parser) {
		//属性を設定
		parser.setAttributes(this, "bgcolor", "horizon", "vertical", "topinset", "bottominset", "leftinset", "rightinset", "reload_url");
		
		//基本属性の設定
		this.getBaseInfo().setAttributes(parser);
	}

	/**
	 * 属性名と属性値を渡す。
	 * @see jp.prilevo.cloudnine9.parser.IAttributeHolder#setAttribute(java.lang.String, java.lang.String)
	 */
	@Override
	public void setAttribute(String attributeName, String attributeValue) {
		// Names not listed here are ignored; bgcolor falls back to transparent and the insets fall
		// back to 0 through the converters' default arguments.
		if (attributeName.equals("bgcolor")) {
			bgcolor = ContentParser.convertAttributeColor(attributeValue, "#00000000");
		} else if (attributeName.equals("horizon")) {
			horizon = EnumConst.TF.getEnum(attributeValue);
		} else if (attributeName.equals("vertical")) {
			vertical = EnumConst.TF.getEnum(attributeValue);
		} else if (attributeName.equals("topinset")) {
			topinset = ContentParser.convertAttributeInteger(attributeValue, 0, true);
		} else if (attributeName.equals("bottominset")) {
			bottominset = ContentParser.convertAttributeInteger(attributeValue, 0, true);
		} else if (attributeName.equals("leftinset")) {
			leftinset = ContentParser.convertAttributeInteger(attributeValue, 0, true);
		} else if (attributeName.equals("rightinset")) {
			rightinset = ContentParser.convertAttributeInteger(attributeValue, 0, true);
		} else if (attributeName.equals("reload_url")) {
			// Stored raw; bind placeholders are replaced only later, in getReloadUrl.
			this.reload_url = attributeValue;
		}		
	}

	
	/**
	 * @see jp.prilevo.cloudnine9.contents.customview.ICustomView#setContainerView(jp.prilevo.cloudnine9.contents.customview.ICustomView)
	 */
	@Override
	public void setContainerView(ICustomView containerView) {
		_delegate.setContainerView(containerView);
	}
	
	/**
	 * @see jp.prilevo.cloudnine9.contents.customview.ICustomView#getContainerView()
	 */
	@Override
	public ICustomView getContainerView() {
		return _delegate.getContainerView();
	}
	
	
	/** 解放したリソースを復旧 */
	@Override
	public void ensureResource() {
	}
	
	/** リソースを解放 */
	@Override
	public void releaseResource() {
	}
	
	/**
	 * コンポーネントの表示処理を順番に表示されるように制御する
	 * 
	 */
	private void setSequentialDisplay(RelativeLayoutContainer container) {
		// Only the first-level children of the container are staged: the first one stays visible
		// throughout and each later one is hidden and then revealed.
		final List<ICustomView> firstDepthItems = container.getChildren();
		final int childCount = firstDepthItems.size();
		// With an empty container there is nothing to stage and no listener is registered.
		if (childCount == 0) { return; }
		
		// 可視化する目印となるlastestViewを通常とは異なる階層構造で検索している
		ICustomView lastestView = firstDepthItems.get(0);
		// Follows the last child at each level, starting from the first item, down to a leaf; for
		// example, first item A with children [B, C], where C has children [D], gives D, and the
		// listener is hung on D's tree observer.
		while (true) {
			List<ICustomView> children = lastestView.getChildren();
			if (children == null || children.size() == 0) {
				//最後が見つかったら探索終了
				break;
			}
			lastestView = children.get(children.size() - 1);
		}
		final ICustomView lastestViewFinal = lastestView;
		
		//最初に全コンポーネントを非表示に設定し、ScrollViewの画面項目が描画された後に順番に表示されるようにする。
		((View)lastestView).getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				//登録時の条件(onPreDraw)のままだと複数回制御が行われてしまうため、制御開始時に自分自身を破棄する。
				((View)lastestViewFinal).getViewTreeObserver().removeOnPreDrawListener(this);
				
				// The handler is bound to the main looper, so the delayed visibility changes run
				// on the UI thread.
				final Handler handler = new Handler(getContext().getMainLooper());
				// One counter is shared by every child and every nested view, so reveals form a
				// single sequence at 25 ms, 50 ms, 75 ms and so on, in visiting order.
				final AtomicInteger delay = new AtomicInteger(0);
				// The loop starts at 1, so the first item is never hidden.
				for (int i = 1; i < childCount; i++) {
					ICustomView child = firstDepthItems.get(i);
					ViewUtil.componentProcess(child, new IViewProcessor<ICustomView>() {
						@Override
						public boolean process(final ICustomView view, RecursiveContext context) {
							// INVISIBLE keeps the text views' layout space so nothing moves when
							// they appear; the other views use GONE and leave the layout until
							// their reveal.
							if (view instanceof TextView || view instanceof TextareaView) {
								//テキストは表示領域を確保してから非表示にする。
								((View)view).setVisibility(View.INVISIBLE);
							}
							else {
								((View)view).setVisibility(View.GONE);
							}
							
							//フェード処理で時間差で表示させるために時間差でVISIBLEに切り替える。
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									((View)view).setVisibility(View.VISIBLE);
								}
							}, delay.addAndGet(25));
							return true;
						}
					});
				}
				// Returning true lets this frame go on drawing, now with the hidden views already
				// hidden.
				return true;
			}
		});
	}

}
