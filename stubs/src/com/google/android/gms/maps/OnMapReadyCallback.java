package com.google.android.gms.maps;

/** Stand-in of Play services' OnMapReadyCallback (the real client needs Google Play services). */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
