// Stand-in for Google Play services' vision Barcode (com.google.android.gms:play-services-vision, not
// served here): one barcode found in a frame.
package com.google.android.gms.vision.barcode;

/**
 * Unlike the library's Barcode, holds only rawValue.
 */
public class Barcode {

    /** The barcode's content as text. */
    public final String rawValue;

    Barcode(String rawValue) {
        this.rawValue = rawValue;
    }
}
