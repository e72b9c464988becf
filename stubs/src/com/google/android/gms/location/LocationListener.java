package com.google.android.gms.location;

import android.location.Location;

/** Stand-in of Play services' location LocationListener (the real client needs Google Play services). */
public interface LocationListener {
    void onLocationChanged(Location location);
}
