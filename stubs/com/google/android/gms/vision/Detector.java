// Stand-in for Google Play services' vision Detector (com.google.android.gms:play-services-vision, not
// served here): finds items in a camera frame and hands them to its processor.
package com.google.android.gms.vision;

import android.graphics.Bitmap;
import android.util.SparseArray;

/**
 * Finds items of type T in a frame. Each item is keyed by an id that stays the same while the
 * same item is seen in the frames that follow.
 */
public abstract class Detector<T> {

    private Processor<T> processor;

    /**
     * Receives what the detector finds in each frame.
     */
    public interface Processor<T> {
        void receiveDetections(SparseArray<T> items);
    }

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /**
     * Whether the detector can work on frames.
     */
    public abstract boolean isOperational();

    /**
     * The items found in the frame, keyed by id.
     */
    public abstract SparseArray<T> detect(Bitmap frame);

    /**
     * Detects the items in a frame and hands them to the processor.
     */
    public void receiveFrame(Bitmap frame) {
        SparseArray<T> items = detect(frame);
        Processor<T> p = processor;
        // With no processor the detections are dropped; the Play services Detector throws
        // IllegalStateException instead.
        if (p != null) {
            p.receiveDetections(items);
        }
    }
}
