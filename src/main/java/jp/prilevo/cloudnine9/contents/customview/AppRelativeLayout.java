/*
 * A RelativeLayout that skips children that are not visible, and draws BoxView and NavBarItemView
 * children with child clipping turned off so they can paint outside their bounds. Every other
 * child is drawn the normal way.
 */
package jp.prilevo.cloudnine9.contents.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.RelativeLayout;

public class AppRelativeLayout extends RelativeLayout {
    public AppRelativeLayout(Context context) {
        super(context);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Invisible and gone children return false without being drawn.
        if (child.getVisibility() != View.VISIBLE) {
            return false;
        }
        if ((child instanceof BoxView)||(child instanceof NavBarItemView)) {
            boolean ret;
            try {
                setClipChildren(false);
                ret = super.drawChild(canvas, child, drawingTime);
            } finally {
                // This runs in finally, so clipping is turned back on even if drawing throws.
                setClipChildren(true);
            }
            return ret;
        } else {
            return super.drawChild(canvas, child, drawingTime);
        }

    }
}
