package com.google.android.gms.common.api;

/** Stand-in of Play services' Api (the real client needs Google Play services): a service a client may use. */
public final class Api<O> {
}
