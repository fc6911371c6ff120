// Stand-in for the Google barcode reader sample's CameraSourcePreview (sample code, no package served): a
// view that shows what the stand-in CameraSource sees, with the overlay on top.
package com.google.android.gms.samples.vision.barcodereader.ui.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;

/**
 * Shows the camera's image while the camera source runs. Every child fills the view, drawn in the
 * order added.
 */
public class CameraSourcePreview extends ViewGroup {

    private final ImageView imageView;
    private CameraSource cameraSource;
    private GraphicOverlay<?> overlay;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView);
    }

    public void start(CameraSource cameraSource, GraphicOverlay<?> overlay) throws IOException {
        stop();
        this.cameraSource = cameraSource;
        this.overlay = overlay;
        cameraSource.start();
        imageView.setImageBitmap(cameraSource.getFrame());
    }

    /**
     * Stops the camera source and clears the preview and its overlay.
     */
    public void stop() {
        if (cameraSource != null) {
            cameraSource.stop();
            cameraSource = null;
        }
        // The sample's stop() only stops the camera; this one also empties the overlay.
        if (overlay != null) {
            overlay.clear();
            overlay = null;
        }
        imageView.setImageBitmap(null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            child.layout(0, 0, width, height);
        }
    }
}
