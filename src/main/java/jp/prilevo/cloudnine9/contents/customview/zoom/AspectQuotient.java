package jp.prilevo.cloudnine9.contents.customview.zoom;

import java.util.Observable;

/**
 * Represents a aspect quotient in the range of (0, +∞). See below:
 * <p/>
 * [aspect quotient] = aspect_ratio(width/height) of the content component / aspect_ratio(width/height) of the zoomView
 */
public class AspectQuotient extends Observable {
    private float mAspectQuotient;

    public float get() {
        return mAspectQuotient;
    }

    public void updateAspectQuotient(final float viewWidth,
                                     final float viewHeight,
                                     final float contentWidth,
                                     final float contentHeight) {

        // Example: content 200x100 in view 100x100 gives 2 / 1 = 2. A zero height yields infinity
        // or NaN.
        final float quotient = contentWidth / contentHeight / (viewWidth / viewHeight);
        // Observers are only marked changed on a new value; notifyObservers must still be called
        // to deliver it.
        if (quotient != mAspectQuotient) {
            mAspectQuotient = quotient;
            setChanged();
        }
    }
}
