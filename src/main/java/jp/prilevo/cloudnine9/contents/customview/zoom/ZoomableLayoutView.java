/*
 * Draws its first child scaled and panned according to a ZoomState owned by a DynamicZoomControl,
 * and turns one- and two-finger touches into pan, pinch-zoom and fling calls on that control. The
 * view observes the ZoomState, and update() invalidates the view, so dispatchDraw rebuilds the
 * transform matrix from zoom, pan, content size and the child's margin. onLayout passes the view
 * size and the size from setContentSize into the AspectQuotient shared with the control. Before a
 * touch is handed to the child, its point is mapped through the inverse of the last drawing
 * matrix, so the child sees its own coordinates.
 */
package jp.prilevo.cloudnine9.contents.customview.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.Observable;
import java.util.Observer;

import jp.prilevo.cloudnine9.constants.DebugConfig;
import jp.prilevo.cloudnine9.contents.customview.ICustomView;
import jp.prilevo.cloudnine9.contents.customview.RelativeLayoutContainer;
import jp.prilevo.cloudnine9.contents.customview.ScrollView;
import jp.prilevo.cloudnine9.contents.customview.ViewBaseInfo;

/**
 * Pinch & Pan で 拡大・縮小 (ZoomableLayoutView Custom View)
 */
public class ZoomableLayoutView extends FrameLayout implements Observer
{
	private static final String TAG = "PinchZoomListener";
	private final RectF mRectSrc = new RectF();
	private final RectF mRectDst = new RectF();
	private final AspectQuotient mAspectQuotient = new AspectQuotient();

	/**
	 * Touch slop and maximum fling velocity come from ViewConfiguration in pixels, scaled for the
	 * device density; they set the pan threshold and the fling velocity cap.
	 */
	private final int mScaledTouchSlop;
	private final int mScaledMaximumFlingVelocity;

	private DynamicZoomControl mZoomControl;
	private ZoomState mState;

	/**
	 * mDownX/mDownY keep the ACTION_DOWN point for the slop test, while mX/mY hold the previous
	 * move point, so each move pans by an increment only.
	 */
	private float mDownX, mDownY;
	private float mX, mY;

	/**
	 * Stays UNDEFINED until a single finger moves past the slop or a second finger lands far
	 * enough from the first.
	 */
	private static enum Mode
	{
		UNDEFINED, PAN, PINCHZOOM
	}

	private Mode mMode = Mode.UNDEFINED;

	private PointF mMidPoint = new PointF();
	/**
	 * Finger spacing at the previous pinch step; the ratio to the new spacing gives the zoom
	 * factor for each step.
	 */
	private float oldDist = 1f;

	private VelocityTracker mVelocityTracker;
	/**
	 * Time in milliseconds until which a pan that ends is not turned into a fling, set just after
	 * a pinch loses a finger.
	 */
	private long panAfterPinchTimeout = 0;

	/**
	 * 初期拡大率調整済みフラグ
	 */
	private boolean isAjusted = false;

	/**
	 * Filled lazily on the first uncached draw and then kept for later draws.
	 */
	RectF mMargin; // Viewの中の子Viewのマージン
	private Bitmap _drawingCache = null;

	/**
	 * The last drawing transform; dispatchTouchEvent inverts it to map touches into the child.
	 */
	private final Matrix _matrix = new Matrix();
	private final Paint _paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private int _contentWidth = 0;
	private int _contentHeight = 0;

	public ZoomableLayoutView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mScaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mScaledMaximumFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
		mZoomControl = new DynamicZoomControl();
		mState = mZoomControl.getZoomState();
		mState.addObserver(this);
		mZoomControl.setAspectQuotient(mAspectQuotient);
		// Starts centred (pan 0.5, 0.5) at zoom 1.
		reset();
	}

	/**
	 * コントロールをリセット
	 */
	public void reset()
	{
		mState.setPanX(0.5f);
		mState.setPanY(0.5f);
		mState.setZoom(1f);
		mState.notifyObservers();
	}

	/**
	 * 拡大率設定
	 * 
	 * @param zoom
	 */
	public void setZoom(float zoom)
	{
		mState.setZoom(zoom);
		mState.notifyObservers();
	}

	/**
	 * 拡大率限界値設定
	 * 
	 * @param minZoom
	 * @param maxZoom
	 */
	public void setZoomLimit(float minZoom, float maxZoom)
	{
		mZoomControl.setZoomLimit(minZoom, maxZoom);
	}

	public void setContentSize(int width, int height)
	{
		_contentWidth = width;
		_contentHeight = height;
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		final float quotient = mAspectQuotient.get();

		// On the first draw where either axis zoom is below 1, the zoom is raised once so the
		// content fills the view; isAjusted is set first so this fit never runs again, and this
		// frame is not drawn.
		if (!isAjusted)
		{
			final float xSize = mState.getZoomX(quotient);
			final float ySize = mState.getZoomY(quotient);
			// コンテンツがView内に収まっていない場合
			if (ySize < 1.0 || xSize < 1.0)
			{
				isAjusted = true;
				// 倍率調整
				final float zoom = Math.min(ySize, xSize);
				// Zoom is divided by the smaller axis size, so the tighter axis reaches exactly
				// 1.0; for example a 0.5 axis at zoom 1 gives zoom 2.
				setZoom(mState.getZoom() / zoom);
				mZoomControl.update(null, null);
				return;
			}
		}

		// Only child 0 is drawn, and the code assumes it exists.
		View child = getChildAt(0);
		// With the animation cache on, the child's drawing-cache bitmap is captured once and drawn
		// with the last matrix, so zoom changes during that time reuse the old transform.
		if (_drawingCache == null && isAnimationCacheEnabled())
		{
			child.setDrawingCacheEnabled(true);
			_drawingCache = child.getDrawingCache();
		}

		if (isAnimationCacheEnabled() && _drawingCache != null)
		{
			canvas.drawBitmap(_drawingCache, _matrix, _paint);
		}
		else
		{
			_drawingCache = null;
			canvas.save();

			if (mMargin == null)
			{
				mMargin = getViewMargin(child);
			}

			final int vWidth = getWidth();
			final int vHeight = getHeight();
			final int cWidth = _contentWidth;
			final int cHeight = _contentHeight;

			final float xScale = mState.getZoomX(quotient);
			final float yScale = mState.getZoomY(quotient);
			// The larger axis zoom is applied to both axes, which keeps the content's aspect
			// ratio.
			final float scale = (xScale > yScale) ? xScale : yScale;

			final int scaledWidth = (int) (cWidth * scale);
			final int scaledHeight = (int) (cHeight * scale);

			// The steps run in order: scale about the origin, move the scaled content's centre to
			// the view centre, add the scaled margin, then add the pan offset.
			_matrix.setTranslate(0, 0);
			_matrix.postScale(scale, scale);
			// 画面の中心に持ってくる
			_matrix.postTranslate(vWidth / 2, vHeight / 2);
			_matrix.postTranslate(-scaledWidth / 2, -scaledHeight / 2);
			// マージン値だけを考慮
			_matrix.postTranslate(mMargin.left * scale, mMargin.top * scale);
			// 移動後の位置を設定
			final int pointX = (int) ((0.5f - mState.getPanX()) * cWidth);
			final int pointY = (int) ((0.5f - mState.getPanY()) * cHeight);
			_matrix.postTranslate(pointX * scale, pointY * scale);

			canvas.concat(_matrix);
			child.draw(canvas);
			canvas.restore();
		}

		if (DebugConfig.isDebugView)
		{
			Log.d(getClass().getSimpleName(), String.format("src[%s] dst[%s]", mRectSrc, mRectDst));
		}
	}

	/**
	 * タッチイベント
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// Masking drops the pointer index, so POINTER_DOWN and POINTER_UP match for any finger.
		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		final float x = event.getX();
		final float y = event.getY();
		boolean consumed = false;

		// Stops the enclosing scroll view from intercepting, so its scrolling does not take over
		// the pan or pinch.
		if (mScrollView != null)
		{
			mScrollView.getRefreshableView().requestDisallowInterceptTouchEvent(true); // 親のスクロール情報への伝播を止める
		}

		// The tracker is obtained lazily and recycled on up or any unhandled action, so each
		// gesture gets a fresh one.
		if (mVelocityTracker == null)
		{
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		switch (action)
		{
			case MotionEvent.ACTION_DOWN:
				mZoomControl.stopFling();
				mDownX = x;
				mDownY = y;
				mX = x;
				mY = y;
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
			{
				// A pinch starts only when the fingers are more than 10 px apart, which keeps the
				// later ratio from dividing by a tiny distance.
				if (event.getPointerCount() > 1)
				{
					oldDist = spacing(event);
					if (oldDist > 10f)
					{
						midPoint(mMidPoint, event);
						mMode = Mode.PINCHZOOM;
					}
				}
			}
			break;

			case MotionEvent.ACTION_MOVE:
			{
				// Movement is normalised by the view size and negated for pan, so dragging right
				// by half the width calls pan(-0.5, 0).
				final float dx = (x - mX) / getWidth();
				final float dy = (y - mY) / getHeight();

				if (mMode == Mode.PAN)
				{
					mZoomControl.pan(-dx, -dy);
					consumed = true;
				}
				else if (mMode == Mode.PINCHZOOM)
				{
					final float newDist = spacing(event);
					if (newDist > 10f)
					{
						// The ratio of each step is applied, e.g. 200 px to 220 px gives 1.1. The
						// zoom centre stays at the midpoint captured when the pinch began,
						// normalised to 0..1.
						final float scale = newDist / oldDist;
						final float mx = mMidPoint.x / getWidth();
						final float my = mMidPoint.y / getHeight();
						mZoomControl.zoom(scale, mx, my);
						oldDist = newDist;
						consumed = true;
					}
				}
				else
				{
					// Straight-line distance from the down point; pan mode starts only past the
					// slop, so a tap never pans.
					float dist = (float) Math.sqrt((mDownX - x) * (mDownX - x) + (mDownY - y) * (mDownY - y));
					if (dist >= mScaledTouchSlop)
					{ // touch slop 以降動かされるまでMODEを変更しない
						mMode = Mode.PAN;
					}
				}

				mX = x;
				mY = y;
			}
			break;

			case MotionEvent.ACTION_UP:
			{
				if (mMode == Mode.PAN)
				{
					long now = System.currentTimeMillis();
					// A fling uses velocity in pixels per second, capped and then normalised by
					// the view size, unless the 100 ms window after a pinch is still open.
					if (panAfterPinchTimeout < now)
					{
						mVelocityTracker.computeCurrentVelocity(1000, mScaledMaximumFlingVelocity);
						mZoomControl.startFling(-mVelocityTracker.getXVelocity() / getWidth(),
								-mVelocityTracker.getYVelocity() / getHeight());
					}
				}
				else if (mMode != Mode.PINCHZOOM)
				{ // PAN でも PINCHZOOM でもない場合
					mZoomControl.startFling(0, 0);
				}

				// Falls through after recycling so the POINTER_UP logic also resets the mode on
				// the last finger up.
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			// fall through

			case MotionEvent.ACTION_POINTER_UP:
			{
				// When one finger of a pinch lifts, the remaining finger must pass the slop again,
				// and its release within 100 ms is not flung.
				if (event.getPointerCount() > 1 && mMode == Mode.PINCHZOOM)
				{
					panAfterPinchTimeout = System.currentTimeMillis() + 100L;
				}

				mMode = Mode.UNDEFINED;
			}
			break;

			// Any other action, including ACTION_CANCEL, discards the tracker and mode.
			default:
			{
				mVelocityTracker.recycle();
				mVelocityTracker = null;
				mMode = Mode.UNDEFINED;
			}
			break;
		}

		// If the matrix cannot be inverted, for example at scale 0, the event keeps its original
		// coordinates.
		if (_matrix.invert(_touchAxis))
		{
			float[] from = new float[2];
			from[0] = event.getX();
			from[1] = event.getY();
			float[] to = new float[2];
			_touchAxis.mapPoints(to, from);

			if (DebugConfig.isDebugView)
				Log.d(getClass().getSimpleName(), String.format("MapPoint:(%s, %s) -> (%s, %s)", //
						from[0], from[1], to[0], to[1]));

			event.setLocation(to[0], to[1]);

			event.getX();
			event.getY();
		}

		// When this view used the move for pan or pinch, the child gets CANCEL instead, so it does
		// not treat the gesture as its own. Returning true keeps the stream of events coming to
		// this view.
		if (consumed)
		{
			event.setAction(MotionEvent.ACTION_CANCEL);
		}
		super.dispatchTouchEvent(event);

		return true;
	}

	/**
	 * Euclidean distance between pointers 0 and 1; pointers (0,0) and (30,40) give 50. At least
	 * two pointers are required.
	 */
	private float spacing(MotionEvent event)
	{
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event)
	{
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/** ScrollView */
	ScrollView mScrollView;

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		mAspectQuotient.updateAspectQuotient(right - left, bottom - top, _contentWidth, _contentHeight);
		mAspectQuotient.notifyObservers();

		if (mScrollView == null)
		{
			mScrollView = getScrollView(getParent());
		}
	}

	@Override
	public void update(Observable observable, Object data)
	{
		invalidate();
	}

	/**
	 * For a RelativeLayoutContainer child, its first ICustomView's base x and y become the
	 * left/top offset, and that view gets new zero-margin layout params; any exception leaves a
	 * zero margin.
	 */
	private RectF getViewMargin(View view)
	{
		RectF result = new RectF();
		try
		{
			if (view instanceof RelativeLayoutContainer)
			{
				final ICustomView iCustomView = (ICustomView) ((RelativeLayoutContainer) view).getChildAt(0);
				final ViewBaseInfo info = iCustomView.getBaseInfo();

				result.left = info.getX();
				result.top = info.getY();

				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(0, 0);
				param.setMargins(0, 0, 0, 0);
				((View) iCustomView).setLayoutParams(param);
			}
		}
		catch (Exception ex)
		{
		}

		return result;
	}

	/** 変換行列 */
	Matrix _touchAxis = new Matrix();

	/**
	 * Walks up the parents recursively and returns the first ScrollView, or null when the root is
	 * reached.
	 */
	@SuppressWarnings(
	{ "rawtypes" })
	private ScrollView getScrollView(ViewParent parentView)
	{
		if (parentView == null)
		{
			return null;
		}

		try
		{
			if (parentView instanceof ScrollView)
			{
				return (ScrollView) parentView;
			}
			else
			{
				return getScrollView(parentView.getParent());
			}
		}
		catch (ClassCastException ex)
		{
		}

		return null;
	}
}
