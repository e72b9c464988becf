package com.google.android.gms.maps;

import android.content.Context;

/** Stand-in of Play services' MapsInitializer (the real client needs Google Play services). */
public final class MapsInitializer {
    /** Nothing to prepare here; 0 is ConnectionResult.SUCCESS. */
    public static synchronized int initialize(Context context) {
        return 0;
    }
}
