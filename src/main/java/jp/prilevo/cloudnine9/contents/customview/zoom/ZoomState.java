package jp.prilevo.cloudnine9.contents.customview.zoom;

import java.util.Observable;

/**
 * The pan and zoom that ZoomableLayoutView draws from.
 * <p/>
 * Pan x/y is the point of the content shown at the centre of the view, as a fraction of the
 * content's width/height (0.5 is the middle). At zoom 1 the whole content fits in the view; the
 * x/y zoom tell how many view widths/heights the content covers for a given aspect quotient.
 * The setters only mark the state changed; notifyObservers must be called to deliver it.
 */
public class ZoomState extends Observable {
    /**
     * All three start at 0 until a setter runs.
     */
    private float mZoom;
    private float mPanX;
    private float mPanY;

    public float getPanX() {
        return mPanX;
    }

    public float getPanY() {
        return mPanY;
    }

    public float getZoom() {
        return mZoom;
    }

    /**
     * Example: aspect quotient 2 (content relatively wider than the view) at zoom 1 gives 1, the
     * content's width fills the view's width.
     */
    public float getZoomX(final float aspectQuotient) {
        // Example: quotient 0.5 at zoom 2 gives 1. The content is relatively narrower, so it spans
        // one view width.
        return Math.min(mZoom, mZoom * aspectQuotient);
    }

    /**
     * Example: aspect quotient 2 at zoom 1 gives 0.5, the content covers half the view's height.
     */
    public float getZoomY(final float aspectQuotient) {
        return Math.min(mZoom, mZoom / aspectQuotient);
    }

    public void setPanX(final float panX) {
        // Only a real change calls setChanged, so setting an equal value leaves the next
        // notifyObservers silent.
        if (panX != mPanX) {
            mPanX = panX;
            setChanged();
        }
    }

    public void setPanY(final float panY) {
        if (panY != mPanY) {
            mPanY = panY;
            setChanged();
        }
    }

    /**
     * Stores any value as given; the limits are kept by DynamicZoomControl.
     */
    public void setZoom(final float zoom) {
        if (zoom != mZoom) {
            mZoom = zoom;
            setChanged();
        }
    }
}
