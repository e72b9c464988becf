package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/** Stand-in of Play services' LocationServices (the real client needs Google Play services). */
public final class LocationServices {
    public static final Api<Object> API = new Api<>();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
