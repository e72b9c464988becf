package com.google.android.gms.common;

/** Stand-in of Play services' ConnectionResult (the real client needs Google Play services). */
public final class ConnectionResult {
    public static final int SUCCESS = 0;
}
