// Stand-in for Google Play services' vision MultiProcessor (com.google.android.gms:play-services-vision,
// not served here): gives each detected item its own tracker, made by a factory.
package com.google.android.gms.vision;

import android.util.SparseArray;

/**
 * Makes a tracker for each item id when it first appears and ends it when the id is gone from a
 * frame.
 */
public class MultiProcessor<T> implements Detector.Processor<T> {

    private final Factory<T> factory;
    private final SparseArray<Tracker<T>> trackers = new SparseArray<Tracker<T>>();

    /**
     * Makes the tracker for a newly seen item.
     */
    public interface Factory<T> {
        Tracker<T> create(T item);
    }

    public static class Builder<T> {

        private final Factory<T> factory;

        public Builder(Factory<T> factory) {
            this.factory = factory;
        }

        public MultiProcessor<T> build() {
            return new MultiProcessor<T>(factory);
        }
    }

    private MultiProcessor(Factory<T> factory) {
        this.factory = factory;
    }

    @Override
    public synchronized void receiveDetections(SparseArray<T> items) {
        for (int i = trackers.size() - 1; i >= 0; i--) {
            // An id missing from one frame ends its tracker; the library first calls onMissing and
            // allows gap frames.
            if (items.indexOfKey(trackers.keyAt(i)) < 0) {
                Tracker<T> gone = trackers.valueAt(i);
                trackers.removeAt(i);
                gone.onDone();
            }
        }
        for (int i = 0; i < items.size(); i++) {
            int id = items.keyAt(i);
            if (trackers.indexOfKey(id) < 0) {
                T item = items.valueAt(i);
                Tracker<T> tracker = factory.create(item);
                trackers.put(id, tracker);
                tracker.onNewItem(id, item);
            }
        }
    }
}
