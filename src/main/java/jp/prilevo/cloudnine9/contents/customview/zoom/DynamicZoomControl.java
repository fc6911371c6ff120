package jp.prilevo.cloudnine9.contents.customview.zoom;

import android.os.Handler;
import android.os.SystemClock;

import java.util.Observable;
import java.util.Observer;

/**
 * Changes a ZoomState for pinch zoom, pan and fling, keeping the zoom within its limits and the
 * pan inside the content. Distances and velocities come in fractions of the view's width/height.
 * <p/>
 * Observes the aspect quotient: when it changes, the zoom and pan are limited again.
 */
public class DynamicZoomControl implements Observer {

    /** Part of the fling velocity that is left after one second. */
    private static final float FLING_FRICTION = 0.02f;

    /** A fling slower than this (view sizes per second) stops. */
    private static final float FLING_MIN_VELOCITY = 0.05f;

    /** Time between two fling steps, in ms. */
    private static final long FLING_FRAME_DELAY = 16;

    /**
     * The one state this control changes; views observe it through getZoomState, and every change
     * here ends in mState.notifyObservers().
     */
    private final ZoomState mState = new ZoomState();
    private AspectQuotient mAspectQuotient;

    /** Same as ZoomView's defaults until setZoomLimit is called. */
    private float mMinZoom = 1f;
    private float mMaxZoom = 3f;

    /**
     * Created without a Looper, so it posts to the looper of the thread that constructs this
     * control; stepFling runs on that thread.
     */
    private final Handler mHandler = new Handler();
    private float mVelocityX;
    private float mVelocityY;
    private long mLastFlingTime;

    private final Runnable mFlingRunnable = new Runnable() {
        @Override
        public void run() {
            stepFling();
        }
    };

    public ZoomState getZoomState() {
        return mState;
    }

    /**
     * The quotient must not be null. Leaving the previous quotient keeps update() tied to only the
     * current one.
     */
    public void setAspectQuotient(final AspectQuotient aspectQuotient) {
        if (mAspectQuotient != null) {
            mAspectQuotient.deleteObserver(this);
        }
        mAspectQuotient = aspectQuotient;
        mAspectQuotient.addObserver(this);
    }

    /**
     * Stored only: the current zoom is not clamped again until the next zoom, fling or aspect
     * change. If min is above max, clamp always gives min.
     */
    public void setZoomLimit(final float minZoom, final float maxZoom) {
        mMinZoom = minZoom;
        mMaxZoom = maxZoom;
    }

    /**
     * Multiplies the zoom by f around the point (x, y) of the view, so the content under that
     * point stays there unless the pan would leave the content.
     */
    public void zoom(final float f, final float x, final float y) {
        final float quotient = aspectQuotient();
        final float prevZoomX = mState.getZoomX(quotient);
        final float prevZoomY = mState.getZoomY(quotient);

        // Clamped before the new x/y zoom is read, so the pan correction below uses the zoom
        // actually applied.
        mState.setZoom(clamp(mState.getZoom() * f, mMinZoom, mMaxZoom));

        final float newZoomX = mState.getZoomX(quotient);
        final float newZoomY = mState.getZoomY(quotient);
        // Keeps the content under (x, y) in place. Example with quotient 1, pan 0.5, zoom 1 to 2
        // at x = 1: pan gets 0.5 * (1 - 0.5) = 0.25 and becomes 0.75.
        mState.setPanX(mState.getPanX() + (x - .5f) * (1f / prevZoomX - 1f / newZoomX));
        mState.setPanY(mState.getPanY() + (y - .5f) * (1f / prevZoomY - 1f / newZoomY));

        limitPan();
        // Delivers only if a setter marked a change, so a clamped no-op zoom notifies nobody.
        mState.notifyObservers();
    }

    /**
     * Moves the content point at the centre of the view by dx/dy view sizes.
     */
    public void pan(final float dx, final float dy) {
        panBy(dx, dy);
        limitPan();
        mState.notifyObservers();
    }

    /**
     * Starts a fling at vx/vy view sizes per second; it slows down and stops, or stops along an
     * axis at the edge of the content. A zero fling just brings zoom and pan back within limits.
     */
    public void startFling(final float vx, final float vy) {
        // Cancels a pending step first, so two steps are never posted at once.
        stopFling();
        // Zoom limits changed by setZoomLimit take effect here.
        limitZoom();
        limitPan();
        mState.notifyObservers();

        mVelocityX = vx;
        mVelocityY = vy;
        // Start time for the first step's dt.
        mLastFlingTime = SystemClock.uptimeMillis();
        if (isFlinging()) {
            mHandler.postDelayed(mFlingRunnable, FLING_FRAME_DELAY);
        }
    }

    public void stopFling() {
        mHandler.removeCallbacks(mFlingRunnable);
        mVelocityX = 0;
        mVelocityY = 0;
    }

    @Override
    public void update(final Observable observable, final Object data) {
        limitZoom();
        limitPan();
        mState.notifyObservers();
    }

    /**
     * Each step moves by velocity times the real time elapsed since the previous step, so a late
     * frame moves further, not slower.
     */
    private void stepFling() {
        final long now = SystemClock.uptimeMillis();
        // Example: a step 16 ms after the last gives dt = 0.016.
        final float dt = (now - mLastFlingTime) / 1000f;
        mLastFlingTime = now;

        panBy(mVelocityX * dt, mVelocityY * dt);
        final float panX = mState.getPanX();
        final float panY = mState.getPanY();
        limitPan();
        // An axis that ran into the edge of the content stops there.
        if (mState.getPanX() != panX) {
            mVelocityX = 0;
        }
        if (mState.getPanY() != panY) {
            mVelocityY = 0;
        }
        mState.notifyObservers();

        // FRICTION^dt makes the decay independent of how the second is split into frames: at dt =
        // 0.016 about 0.939 is kept per step, 0.02 after one second.
        final float decay = (float) Math.pow(FLING_FRICTION, dt);
        mVelocityX *= decay;
        mVelocityY *= decay;
        if (isFlinging()) {
            mHandler.postDelayed(mFlingRunnable, FLING_FRAME_DELAY);
        } else {
            // Clears the small leftover velocity below the minimum.
            stopFling();
        }
    }

    private boolean isFlinging() {
        // Uses the speed over both axes, so a fling that stopped along one axis goes on along the
        // other.
        return Math.hypot(mVelocityX, mVelocityY) >= FLING_MIN_VELOCITY;
    }

    private void panBy(final float dx, final float dy) {
        final float quotient = aspectQuotient();
        // A view-size move covers 1/zoom of the content. Example: dx 0.1 at x zoom 2 moves pan x
        // by 0.05.
        mState.setPanX(mState.getPanX() + dx / mState.getZoomX(quotient));
        mState.setPanY(mState.getPanY() + dy / mState.getZoomY(quotient));
    }

    private void limitZoom() {
        mState.setZoom(clamp(mState.getZoom(), mMinZoom, mMaxZoom));
    }

    /**
     * Keeps the view's centre at least half a view from each edge of the content; content smaller
     * than the view along an axis stays centred along it.
     */
    private void limitPan() {
        final float quotient = aspectQuotient();
        final float maxDeltaX = maxPanDelta(mState.getZoomX(quotient));
        final float maxDeltaY = maxPanDelta(mState.getZoomY(quotient));
        // Example: x zoom 2 gives a delta of 0.25, so pan x stays within 0.25 to 0.75.
        mState.setPanX(clamp(mState.getPanX(), .5f - maxDeltaX, .5f + maxDeltaX));
        mState.setPanY(clamp(mState.getPanY(), .5f - maxDeltaY, .5f + maxDeltaY));
    }

    private static float maxPanDelta(final float zoom) {
        // At zoom 1 or below the delta is 0 and the pan is held at 0.5.
        return zoom > 1f ? .5f - .5f / zoom : 0f;
    }

    /**
     * Until the view and its content have a size, the quotient is 0, NaN or infinite; it then
     * counts as 1.
     */
    private float aspectQuotient() {
        final float quotient = mAspectQuotient == null ? 1f : mAspectQuotient.get();
        // NaN fails both comparisons, as do 0 and negative values, and becomes 1.
        return quotient > 0 && quotient < Float.POSITIVE_INFINITY ? quotient : 1f;
    }

    private static float clamp(final float value, final float min, final float max) {
        // When min is above max, min wins.
        return Math.max(min, Math.min(max, value));
    }
}
