/*
 * Holds the state and behaviour that a custom view hands off to it: the parent, the children, a
 * copy of the base info, the fragment delegation and the container. initLayout turns the base info
 * into RelativeLayout params anchored to the parent or to another named component, records
 * absolute coordinates, and then applies alpha scaled by the parent's alpha. loadBackgroundImage
 * fetches an image in a GetImageTask and sets it as the view background, trying once more after
 * 100 ms if the task is rejected. After dispose the fields are cleared, setters do nothing and
 * most getters return null.
 */
package jp.prilevo.cloudnine9.contents.customview;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import jp.prilevo.cloudnine9.activity.IFragmentDelegation;
import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.contents.customview.interfaces.ILoadImage;
import jp.prilevo.cloudnine9.logic.AppParams;
import jp.prilevo.cloudnine9.logic.AppResult;
import jp.prilevo.cloudnine9.logic.IAppCallback;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.task.GetImageTask;
import jp.prilevo.cloudnine9.task.param.GetImageParams;
import jp.prilevo.cloudnine9.task.result.GetImageResult;
import jp.prilevo.cloudnine9.utility.StringUtil;

/**
 * カスタムビュークラスの機能を委譲して実装するための汎用的なクラスです。
 */
public class ViewDelegation implements ICustomView {


	/**
	 * adjustment属性の値(fit)
	 */
	public static final int FIT = EnumConst.ATTRIBUTE_COMOPNENT_WIDTH_HEIGHT.fit.getValue();
	/**
	 * adjustment属性の値(max)
	 */
	public static final int MAX = EnumConst.ATTRIBUTE_COMOPNENT_WIDTH_HEIGHT.max.getValue();


	/**
	 * 呼び出し元のビュークラス。
	 */
	private ICustomView _view;

	/**
	 * このビューのベース情報プロパティ。
	 */
	private ViewBaseInfo _binfo;

	/**
	 * このビューの親ビュー。
	 */
	private ICustomView _parent;

	/**
	 * このビューの子ビュー。
	 */
	private List<ICustomView> _children = new ArrayList<ICustomView>();

	/**
	 * このビューのフラグメントデリゲーション。
	 */
	private IFragmentDelegation _fragment;

	/**
	 * このビューのコンテナになっている{@link ContainerView}
	 */
	private ICustomView _container;

	/**
	 * このオブジェクトが破棄されている場合は{@code true}.
	 */
	public boolean isDisposed = false;

	/**
	 * adjustment用
	 */
	private final int AUTO = EnumConst.ATTRIBUTE_COMOPNENT_WIDTH_HEIGHT.auto.getValue();
	/**
	 * Replaced with a fresh instance on every initLayout call, so it only ever holds the rules of
	 * the latest layout pass.
	 */
	private RelativeLayout.LayoutParams _lp = new RelativeLayout.LayoutParams(0, 0);

	/**
	 * 新しい {@code ViewDelegation} を初期化します。
	 * 
	 * @param view 呼び出し元のビュークラス。
	 */
	public ViewDelegation(ICustomView view) {
		_view = view;
		// Each view edits its own clone, not the shared template object.
		_binfo = (ViewBaseInfo)ViewBaseInfo.template.clone();
	}

	/**
	 * 初期化処理を行います。
	 * 
	 * @param params 属性値のコレクション。
	 */
	public void init(HashMap<String, String> params) {
		setAddedInfo();
	}

	/**
	 * 各プロパティに応じてビューを再作成します。
	 */
	public void initLayout() {

		// After dispose _binfo is null, so layout must stop here.
		if (isDisposed) {
			return;
		}

		// Width and height start as the raw values; MAX and AUTO are then swapped for the matching
		// layout constants. AUTO is only mapped for height, so an AUTO width is passed through as
		// a plain value. New layout params drop the rules of an earlier call.
		_lp = new RelativeLayout.LayoutParams(0, 0);
		_lp.width = _binfo.getWidth();
		_lp.height = _binfo.getHeight();
		if (_binfo.getWidth() == MAX) {
			_lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		}
		if (_binfo.getHeight() == MAX) {
			_lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		}
		if (_binfo.getHeight() == AUTO) {
			_lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		}
		// With no parent, no alignment rules are added and the absolute coordinates are left as
		// they were; only size, margins and padding apply.
		if (_parent != null){
			ICustomView p = _parent;
			View anchor = (View)p;

			if (_binfo.getPosition().equals("switcher")) {
				System.out.println("SWITCHER");
			}
			// A position names another component in the fragment, which replaces the parent as
			// both anchor and offset base. This needs setFragmentDelegation to have been called
			// first. If the lookup finds nothing, the parent is used and the origin is forced to
			// left_top; that change stays in _binfo for later calls.
			if (!StringUtil.isNull(_binfo.getPosition())) {
				p = _fragment.getComponent(_binfo.getPosition());
				anchor = (View)p;
				if (anchor == null) {
					_binfo.setOrigin(EnumConst.ATTRIBUTE_ORIGIN.left_top);
					p = _parent;
					anchor = (View)_parent;
				}
			}

			// An id of 0 makes addRule use the single-argument form.
			int anchorId = anchor.getId();

			// The absolute position is the anchor's absolute position plus x and y, plus the
			// anchor's calcWidth for right origins and its calcHeight for bottom origins. Example:
			// an anchor at (10,20) with size 100x50, with x=5, y=8 and right_bottom, gives
			// (115,78).
			switch (_binfo.getOrigin()) {
			case left_top:
				_binfo.setAbsoluteX(p.getBaseInfo().getAbsoluteX()+_binfo.getX());
				_binfo.setAbsoluteY(p.getBaseInfo().getAbsoluteY()+_binfo.getY());
				addRule(_lp, RelativeLayout.ALIGN_TOP, anchorId);
				addRule(_lp, RelativeLayout.ALIGN_LEFT, anchorId);
				break;
			case right_top:
				_binfo.setAbsoluteX(p.getBaseInfo().getAbsoluteX()+p.getBaseInfo().getCalcWidth()+_binfo.getX());
				_binfo.setAbsoluteY(p.getBaseInfo().getAbsoluteY()+_binfo.getY());
				addRule(_lp, RelativeLayout.ALIGN_TOP, anchorId);
				// RIGHT_OF places the view past the anchor's right edge, matching the added
				// calcWidth above.
				addRule(_lp, RelativeLayout.RIGHT_OF, anchorId);
				break;
			case left_bottom:
				_binfo.setAbsoluteX(p.getBaseInfo().getAbsoluteX()+_binfo.getX());
				_binfo.setAbsoluteY(p.getBaseInfo().getAbsoluteY()+p.getBaseInfo().getCalcHeight()+_binfo.getY());
				addRule(_lp, RelativeLayout.BELOW, anchorId);
				addRule(_lp, RelativeLayout.ALIGN_LEFT, anchorId);
				break;
			case right_bottom:
				_binfo.setAbsoluteX(p.getBaseInfo().getAbsoluteX()+p.getBaseInfo().getCalcWidth()+_binfo.getX());
				_binfo.setAbsoluteY(p.getBaseInfo().getAbsoluteY()+p.getBaseInfo().getCalcHeight()+_binfo.getY());
				// BELOW matches the added calcHeight, the same way RIGHT_OF matches the added
				// width.
				addRule(_lp, RelativeLayout.BELOW, anchorId);
				addRule(_lp, RelativeLayout.RIGHT_OF, anchorId);
				break;
			}
		}
		// x and y also act as left and top margins, so the view is offset from the anchored edge
		// by the same amounts used for the absolute position.
		_lp.setMargins(_binfo.getX(), _binfo.getY(), 0, 0);
		((View)_view).setLayoutParams(_lp);		
		((View)_view).setPadding(0, 0, _binfo.getPadding(), _binfo.getPadding());

		// Alpha is applied last so it reads the parent's alpha as it is at the end of layout.
		setAlpha();
	}

	/**
	 * The rule is added to the layout params that initLayout makes anew on every call, so rules
	 * from an earlier origin do not stack.
	 */
	private void addRule(RelativeLayout.LayoutParams lp, int rule, int anchorId) {
		if (anchorId == 0) {
			lp.addRule(rule);
		} else {
			lp.addRule(rule, anchorId);
		}
	}



	/**
	 * @param widthMeasureSpec 呼び出し元のビューが決定した幅の情報。
	 * @param heightMeasureSpec 呼び出し元のビューが決定した高さの情報。
	 * @return 自身の領域のサイズを返します。
	 */
	protected Dimension calcMeasureSize(int widthMeasureSpec, int heightMeasureSpec) {

		// Returning null tells the caller to fall back to the platform's default measuring.
		if (isDisposed) {
			return null;
		}

		// スクリーンピクセルのサイズ
		return new Dimension(_binfo.getCalcWidth(), _binfo.getCalcHeight());
	}

	/**
	 * 透明度を適用します。
	 */
	private void setAlpha() {
		// Uses the alpha stored in the base info.
		setAlpha(_binfo.getAlpha());
	}

	/**
	 * 透明度を適用します。
	 * @param alpha 透明度。
	 */
	public void setAlpha(float alpha) {
		if (isDisposed) {
			return;
		}

		// Values outside 0..1, including NaN, are ignored and the current alpha is kept.
		if (!(alpha >= 0 && alpha <= 1)) {
			return;
		}
		float a = alpha;
		// The parent's alpha is read at call time and multiplied in: 0.5 with a parent at 0.8
		// gives 0.4. Later changes to the parent's alpha are not pushed down to this view.
		if (_parent != null) {
			a = a * ViewHelper.getAlpha((View)_parent);
		}
		ViewHelper.setAlpha((View)_view, a);
	}

	/**
	 * このビューの親ビューを設定します。
	 * 
	 * @param parent
	 */
	public void setParentView(ICustomView parent) {
		if (isDisposed) {
			return;
		}
		_parent = parent;
	}

	/**
	 * このビューの親ビューを取得します。
	 */
	public ICustomView getParentView() {
		if (isDisposed) {
			return null;
		}
		return _parent;
	}

	/**
	 * このビューの子ビューを追加します。
	 * 
	 * @param child
	 */
	public void addChildView(ICustomView child) {
		if (isDisposed) {
			return;
		}
		// Duplicates are not checked, and the child's parent link is not set here.
		_children.add(child);
	}

	/**
	 * このビューの子ビューを取得します。
	 */
	public List<ICustomView> getChildren() {
		if (isDisposed) {
			return null;
		}
		// Returns the live list, so changes made by callers change this view's children.
		return _children;
	}

	/**
	 * このビューのベース情報を取得します。
	 * 
	 */
	public ViewBaseInfo getBaseInfo() {
		if (isDisposed) {
			return null;
		}
		return _binfo;
	}

	/**
	 * このビューのフラグメントデリゲーションを取得します。
	 */
	public IFragmentDelegation getFragmentDelegation() {
		if (isDisposed) {
			return null;
		}
		return _fragment;
	}

	/**
	 * このビューのフラグメントデリゲーションを設定します。
	 * 
	 * @param fragment
	 */
	public void setFragmentDelegation(IFragmentDelegation fragment) {
		if (isDisposed) {
			return;
		}
		_fragment = fragment;
	}

	/**
	 * 背景画像を読み込んで設定します。
	 * 
	 * @param url
	 * @param asset
	 */
	public void loadBackgroundImage(final String url, final String asset) {

		// Only views that implement ILoadImage can receive the loaded-image notice, so other views
		// skip loading entirely.
		if (!(_view instanceof ILoadImage)) {
			return;
		}

		final View targetView = (View)_view;

		// When both are given, url wins and asset is ignored.
		if (StringUtil.isNotNull(url) || StringUtil.isNotNull(asset)) {

			final GetImageParams params = new GetImageParams();
			if (StringUtil.isNotNull(url)) {
				params.setUrl(url);
			} else {
				params.setAsset(asset);
			}
			// The raw width and height from the base info are passed on, not the calculated pixel
			// sizes.
			params.setWidth(getBaseInfo().getWidth());
			params.setHeight(getBaseInfo().getHeight());

			final IAppCallback callback = new IAppCallback() {

				@Override
				public void successCallback(AppResult results) {

					// The task can finish after dispose; the result is dropped then.
					if (isDisposed) {
						return;
					}

					try {
						if (results instanceof GetImageResult) {
							GetImageResult r = (GetImageResult)results;
							String cachePath = r.getCachePath();
							// The bitmap is applied and onLoadedImage is called only when a cache
							// path came back. A null bitmap still clears the background to
							// transparent.
							if (StringUtil.isNotNull(cachePath)) {

								Bitmap bmp = r.getBitmap();
								setBackgroundImage(targetView, bmp);

								((ILoadImage)targetView).onLoadedImage(cachePath);
							}
						}
					} catch (Exception ex) {
						Log.e(getClass().getSimpleName(), "画像ファイル取得処理にてエラーが発生しました。", ex);
					}
				}

				@Override
				public void failureCallback(AppResult results) {
					Throwable th;
					if ((th = results.getTh()) != null) {
						Log.e(getClass().getSimpleName(), "画像ファイル取得処理にてエラーが発生しました。", th);
					} else {
						Log.e(getClass().getSimpleName(), "画像ファイル取得処理にてエラーが発生しました。");
					}
				}
			};
			final GetImageTask task = new GetImageTask(targetView.getContext(), callback);


			try {
				// A task instance runs only once, so the retry below builds a new one with the
				// same params and callback.
				task.execute(params);
			} catch (RejectedExecutionException ex) {
				// 実行が拒否された場合は少し待ってから再実行する（タスクは一度しか実行できないので新しく作る）
				Handler handler = new Handler();
				// The single retry runs after 100 ms on the Handler of the calling thread; if it
				// fails too, the error is only logged. new Handler() needs a Looper on the calling
				// thread.
				handler.postDelayed(new Runnable(){
					
					@Override
					public void run() {
						
						try {
							new GetImageTask(targetView.getContext(), callback).execute(params);
						} catch(Exception ex) {
							Log.e(ViewDelegation.this.getClass().getSimpleName(), String.format("背景画像の読込に失敗しました。(url:%s/asset:%s)", params.getUrl(), params.getAsset()));
						}
						
					}
				}, 100);

			}

		}

	}

	/**
	 * 背景画像を変更します。
	 * 
	 * @param targetView
	 * @param bmp
	 */
	public static void setBackgroundImage(final View targetView, Bitmap bmp) {

		if (targetView == null) {
			return;
		}

		ViewDelegation.releaseBackground(targetView);
		// A null bitmap clears the background to transparent instead of leaving the old image.
		if (bmp != null) {
			BitmapDrawable bd = new BitmapDrawable(targetView.getContext().getResources(), bmp);
			targetView.setBackgroundDrawable(bd);
		} else {
			targetView.setBackgroundColor(Color.TRANSPARENT);
		}
		// Invalidates the root so the whole tree redraws with the new background; postInvalidate
		// may also be called off the UI thread.
		if (targetView.getRootView() != null) {
			targetView.getRootView().postInvalidate();
		} else {
			targetView.postInvalidate();
		}

	}

	public static void releaseBackground(View targetView) {
	}

	public void dispose() {
		// Repeat calls do nothing.
		if (isDisposed) {
			return;
		}
		
		// Runs before _view is cleared, so the owning view can still drop its own resources.
		this.releaseResource();
		
		_view = null;
		_fragment = null;
		_parent = null;
		_children = null;
		_binfo = null;
		
		// Set last; from here on the guarded getters return null and the setters are no-ops.
		isDisposed = true;
	}

	public boolean isDisposed() {
		return isDisposed;
	}

	public void releaseResource() {
		if (_view != null) {
			// Calls back into the owning view's releaseResource; VrView uses this to drop its
			// Paint and Path.
			_view.releaseResource();
		}
	}

	/**
	 * 基本情報から算出した情報を設定します。
	 */
	private void setAddedInfo() {

	}




	@Override
	public void ensureResource() {
	}


	/**
	 * このクラス専用のサイズ情報クラス
	 * 
	 */
	public class Dimension implements Cloneable {

		/**
		 * 幅を取得または設定します。
		 */
		public int width;

		/**
		 * 高さを取得または設定します。
		 */
		public int height;

		/**
		 * サイズを指定して、新しい {@code Dimension} を初期化します。
		 * 
		 * @param width 幅。
		 * @param height 高さ。
		 */
		public Dimension(int width, int height) {
			this.width = width;
			this.height = height;
		}

		/**
		 * 現在のオブジェクトのコピーを返します。
		 */
		protected Dimension clone() {
			try {
				// The class is Cloneable and has only two int fields, so the shallow copy is a
				// full copy and the null branch is not reached.
				return (Dimension)super.clone();
			} catch (CloneNotSupportedException e) {
				return null;
			}
		}
	}

	@Override
	public void setAttributes(ContentParser parser) {
	}

	@Override
	public void setContainerView(ICustomView containerView) {
		if (isDisposed) {
			return;
		}
		// Stored only; the delegation itself never reads it for layout.
		_container = containerView;
	}

	@Override
	public ICustomView getContainerView() {
		if (isDisposed) {
			return null;
		}
		return _container;
	}
}
