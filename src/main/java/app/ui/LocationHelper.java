/*
 * Requests a single location fix and passes it to a LocationCallback as a float Coordinate.
 * requestLocation prefers the network provider with coarse accuracy, falls back to GPS with fine
 * accuracy, and returns without any callback when neither is enabled. The manager and listener are
 * kept in fields so stopLocation can cancel a pending request.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class LocationHelper {

    LocationManager locationManager;
    LocationListener locationListener;

    public interface LocationCallback {
        void onLocation(Coordinate location);
    }

    /**
     * The lint check is suppressed, so the caller must hold a location permission before calling,
     * or the request throws SecurityException.
     */
    @SuppressLint("MissingPermission")
    public void requestLocation(Context context, final LocationCallback callback) {
        Criteria criteria;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // The network check runs first, so GPS is used only when the network provider is off.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    callback.onLocation(new Coordinate(location.getLatitude(), location.getLongitude()));
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }

                @Override
                public void onProviderEnabled(String provider) {

                }

                @Override
                public void onProviderDisabled(String provider) {

                }
            };
        } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    callback.onLocation(new Coordinate(location.getLatitude(), location.getLongitude()));
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }

                @Override
                public void onProviderEnabled(String provider) {

                }

                @Override
                public void onProviderDisabled(String provider) {

                }
            };
        } else {
            // With no provider enabled the callback is never called.
            return;
        }

        // A null Looper delivers the update on the calling thread; requestSingleUpdate delivers at
        // most one fix per call.
        locationManager.requestSingleUpdate(criteria, locationListener, null);
    }

    /**
     * Does nothing unless a request has set both fields; afterwards both are null, so a second
     * call does nothing.
     */
    public void stopLocation() {
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
            locationManager = null;
            locationListener = null;
        }
    }

    public static class Coordinate {
        public float lng = -1;
        public float lat = -1;

        /**
         * Values are narrowed to float, which keeps about seven significant digits, so 35.6891975
         * becomes about 35.68920; the constructor always replaces the -1 defaults.
         */
        public Coordinate(double lat, double lng) {
            this.lng = (float) lng;
            this.lat = (float) lat;
        }
    }
}
