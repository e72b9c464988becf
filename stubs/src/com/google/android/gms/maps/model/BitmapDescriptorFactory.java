package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** Stand-in of Play services' BitmapDescriptorFactory (the real client needs Google Play services). */
public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image, 0);
    }

    /** The default pin in the given hue (0 to 360). */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(null, hue);
    }
}
