// Stand-in for Google Play services' vision Tracker (com.google.android.gms:play-services-vision, not
// served here): follows one detected item from frame to frame.
package com.google.android.gms.vision;

/**
 * Lacks the library's onUpdate and onMissing.
 */
public class Tracker<T> {

    /**
     * Called when the item is first seen.
     */
    public void onNewItem(int id, T item) {
    }

    /**
     * Called when the item is no longer seen.
     */
    public void onDone() {
    }
}
