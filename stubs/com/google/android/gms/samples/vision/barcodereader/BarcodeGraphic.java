// Stand-in for the Google barcode reader sample's BarcodeGraphic (sample code, no package served): the
// overlay's drawing of one tracked barcode.
package com.google.android.gms.samples.vision.barcodereader;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.samples.vision.barcodereader.ui.camera.GraphicOverlay;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Shows the tracked barcode's value in a dark band at the top of the overlay.
 */
public class BarcodeGraphic extends GraphicOverlay.Graphic {

    private static final float TEXT_SIZE = 36.0f;

    private final Paint bandPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private volatile Barcode barcode;

    public BarcodeGraphic(GraphicOverlay<?> overlay) {
        super(overlay);
        bandPaint.setColor(Color.argb(160, 0, 0, 0));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(TEXT_SIZE);
    }

    public void updateItem(Barcode barcode) {
        this.barcode = barcode;
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        Barcode b = barcode;
        if (b == null) {
            return;
        }
        // The sample draws a box around the barcode; this draws a top band.
        canvas.drawRect(0, 0, canvas.getWidth(), TEXT_SIZE * 2, bandPaint);
        canvas.drawText(b.rawValue, TEXT_SIZE / 2, TEXT_SIZE * 1.4f, textPaint);
    }
}
