package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** Stand-in of Play services' BitmapDescriptor (the real client needs Google Play services): a marker's image or hue. */
public final class BitmapDescriptor {
    public final Bitmap bitmap;
    public final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }
}
