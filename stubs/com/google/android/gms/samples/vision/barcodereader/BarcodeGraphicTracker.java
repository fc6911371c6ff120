// Stand-in for the Google barcode reader sample's BarcodeGraphicTracker (sample code, no package served):
// follows one barcode, shows it on the overlay and tells the listener when it is first seen.
package com.google.android.gms.samples.vision.barcodereader;

import com.google.android.gms.samples.vision.barcodereader.ui.camera.GraphicOverlay;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

public class BarcodeGraphicTracker extends Tracker<Barcode> {

    private final GraphicOverlay<BarcodeGraphic> overlay;
    private final BarcodeGraphic graphic;
    private final BarcodeUpdateListener listener;

    /**
     * Told of each barcode when it is first seen. Called on the camera's frame thread.
     */
    public interface BarcodeUpdateListener {
        void onBarcodeDetected(Barcode barcode);
    }

    BarcodeGraphicTracker(GraphicOverlay<BarcodeGraphic> overlay, BarcodeGraphic graphic,
            BarcodeUpdateListener listener) {
        this.overlay = overlay;
        this.graphic = graphic;
        this.listener = listener;
    }

    @Override
    public void onNewItem(int id, Barcode item) {
        graphic.updateItem(item);
        // The sample adds the graphic in onUpdate and removes it in onMissing.
        overlay.add(graphic);
        listener.onBarcodeDetected(item);
    }

    @Override
    public void onDone() {
        overlay.remove(graphic);
    }
}
