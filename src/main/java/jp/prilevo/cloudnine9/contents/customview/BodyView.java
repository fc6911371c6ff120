/*
 * Shows the page body as a full-size custom view whose tree links, base info and lifecycle are all
 * handled by a ViewDelegation. setAttributes stores the background colour and sets both width and
 * height to the max size value. init then applies that colour, initializes the delegate with the
 * params and runs initLayout. initLayout first moves the top down by the navigation bar height
 * when a NavBarView sits beside this view under a RootLayoutView, and only then runs the
 * delegate's layout. Measuring uses the delegate's size when it returns one and the standard View
 * measurement otherwise.
 */
package jp.prilevo.cloudnine9.contents.customview;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.prilevo.cloudnine9.activity.IFragmentDelegation;
import jp.prilevo.cloudnine9.cache.AppContextCache;
import jp.prilevo.cloudnine9.cache.TerminalInfoCache;
import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.parser.ComponentAttribute;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.utility.ColorUtil;
import jp.prilevo.cloudnine9.utility.StringUtil;

/**
 * Bodyコンポーネントに対応するカスタムViewクラスです。
 */
public class BodyView extends View implements ICustomView {
	
	/**
	 * 背景色を表します。
	 */
	@ComponentAttribute(type=ComponentAttribute.AttributeType.COLOR, scaling=ComponentAttribute.ScalingType.NO_SCALING, defaultValue="#00000000")
	private int background = 0x00FFFFFF;
	
	/**
	 * ビューデリゲートクラスです。
	 */
	private ViewDelegation _delegate = new ViewDelegation(this);

	/**
	 * コンストラクタです。
	 * @param context コンテキスト
	 */
	public BodyView(Context context) {
		super(context);
	}
	
	/* (非 Javadoc)
	 * @see jp.prilevo.cloudnine9.contents.customview.ICustomView#init(java.util.HashMap)
	 */
	@Override
	public void init(HashMap<String, String> params) {

		// The stored colour reaches the view only here, so a later change to the field, such as
		// from setBackgroundToHoverDefault, does not show until init runs again.
		this.setBackgroundColor(background);
		
		//デリゲートから初期化
		_delegate.init(params);

		// This runs after the delegate has received the params, so the navigation-bar adjustment
		// and the delegate's layout both work on an initialized delegate.
		this.initLayout();
	}

	/* (非 Javadoc)
	 * @see android.view.View#addFocusables(java.util.ArrayList, int)
	 */
	@Override
	public void addFocusables(ArrayList<View> views, int direction) {
		super.addFocusables(views, direction);
	}

	/**
	 * 兄弟にNavBarViewがある場合、自Viewの上端をナビゲーションバーの高さ分下げます。
	 */
	private void ajustBodyTop() {

		//　自身の親コンポーネントのチェック
		boolean navBarFound = false;
		// Only a RootLayoutView parent is examined. With any other parent, or with no parent
		// (instanceof is false for null), the top is left unchanged.
		ICustomView parentView = _delegate.getParentView();
		if (parentView instanceof RootLayoutView) {

			// 親が、RootLayoutViewの場合、NavBarViewの有無をチェック
			for (ICustomView sibling : parentView.getChildren()) {
				// The search stops at the first NavBarView, so only that sibling has its layout
				// forced.
				if (sibling instanceof NavBarView) {

					// 自Viewの位置調整の前にNavBarViewのレイアウトを確定させる
					// The sibling's layout is fixed first so its size is settled before this
					// view's top is moved below it.
					sibling.initLayout();

					navBarFound = true;
					break;
				}
			}
		}

		if (navBarFound) {
			// The height comes from the navBar setting in the app context, held as a string, and
			// not from the sibling's measured size. It is passed through TerminalInfoCache's
			// numberRegulator before it is stored as this view's Y.
			int navBarHeight = StringUtil.parseInt(AppContextCache.getInstance().getContext().navBar.height);
			this.getBaseInfo().setY(TerminalInfoCache.getInstance().numberRegulator(navBarHeight));
		}
	}
	
	/* (非 Javadoc)
	 * @see jp.prilevo.cloudnine9.contents.customview.ICustomView#initLayout()
	 */
	@Override
	public void initLayout() {
		// The Y is written to the base info before the delegate's layout step runs, so that step
		// sees the shifted top.
		this.ajustBodyTop();
		_delegate.initLayout();
	}

	/* (非 Javadoc)
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// When the delegate returns null, the standard View measurement is used. Otherwise its
		// width and height are taken as they are.
		ViewDelegation.Dimension size = _delegate.calcMeasureSize(widthMeasureSpec, heightMeasureSpec);
		if (size == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			super.setMeasuredDimension(size.width, size.height);
		}
	}

	/* (非 Javadoc)
	 * @see jp.prilevo.cloudnine9.contents.customview.ICustomView#getBaseInfo()
	 */
	@Override
	public ViewBaseInfo getBaseInfo() {
		return _delegate.getBaseInfo();
	}

	/* (非 Javadoc)
	 * @see jp.prilevo.cloudnine9.contents.customview.ICustomView#setParentView(jp.prilevo.cloudnine9.contents.customview.ICustomView)
	 */
	@Override
	public void setParentView(ICustomView parent) {
		_delegate.setParentView(parent);
	}

	/* (非 Javadoc)
	 * @see jp.prilevo.cloudnine9.contents.customview.ICustomView#getParentView()
	 */
	@Override
	public ICustomView getParentView() {
		return _delegate.getParentView();
	}
	
	/* (非 Javadoc)
	 * @see jp.prilevo.cloudnine9.contents.customview.ICustomView#addChildView(jp.prilevo.cloudnine9.contents.customview.ICustomView)
	 */
	@Override
	public void addChildView(ICustomView child) {
		_delegate.addChildView(child);
	}

	/* (非 Javadoc)
	 * @see jp.prilevo.cloudnine9.contents.customview.ICustomView#getChildren()
	 */
	@Override
	public List<ICustomView> getChildren() {
		return _delegate.getChildren();
	}

	/* (非 Javadoc)
	 * @see jp.prilevo.cloudnine9.contents.customview.ICustomView#setFragmentDelegation(jp.prilevo.cloudnine9.activity.IFragmentDelegation)
	 */
	@Override
	public void setFragmentDelegation(IFragmentDelegation delegate) {
		_delegate.setFragmentDelegation(delegate);
	}

	/* (非 Javadoc)
	 * @see jp.prilevo.cloudnine9.contents.customview.ICustomView#dispose()
	 */
	@Override
	public void dispose() {
		_delegate.dispose();
	}

	/* (非 Javadoc)
	 * @see jp.prilevo.cloudnine9.contents.customview.ICustomView#isDisposed()
	 */
	@Override
	public boolean isDisposed() {
		return _delegate.isDisposed();
	}

	/* (非 Javadoc)
	 * @see jp.prilevo.cloudnine9.contents.customview.ICustomView#ensureResource()
	 */
	@Override
	public void ensureResource() {
	}

	/* (非 Javadoc)
	 * @see jp.prilevo.cloudnine9.contents.customview.ICustomView#releaseResource()
	 */
	@Override
	public void releaseResource() {
	}

	/* (非 Javadoc)
	 * @see jp.prilevo.cloudnine9.contents.customview.ICustomView#setAttributes(jp.prilevo.cloudnine9.parser.ContentParser)
	 */
	@Override
	public void setAttributes(ContentParser parser) {
		// The background is read directly, with "#00000000" passed as the default.
		this.background = ContentParser.convertAttributeColor(parser.getAttribute("background"), "#00000000");

		// Any width or height given in the markup is ignored here: the body always takes the max
		// size value for both.
		getBaseInfo().setWidth(EnumConst.ATTRIBUTE_COMOPNENT_WIDTH_HEIGHT.max.getValue());
		getBaseInfo().setHeight(EnumConst.ATTRIBUTE_COMOPNENT_WIDTH_HEIGHT.max.getValue());
		
		//メトリックオプションのキャッシュを構築
		getBaseInfo().createMetrixOptionCache();
	}
	
	@Override
	public void setContainerView(ICustomView container) {
		_delegate.setContainerView(container);
	}
	
	@Override
	public ICustomView getContainerView() {
		return _delegate.getContainerView();
	}

	public void setBackgroundToHoverDefault() {
		// Only the field changes here. The colour is applied the next time init calls
		// setBackgroundColor.
		this.background = ColorUtil.parseColor("#000000CC");
	}
}
