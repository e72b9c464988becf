package app.ui;

import android.location.Location;
import android.location.LocationListener;

/**
 * Keeps the GPS provider running while the map dialog is open, so that the last known location
 * the dialog reads stays fresh; the fixes themselves need no handling.
 */
public class GpsLocationListener implements LocationListener {
    @Override
    public void onLocationChanged(Location location) {
    }
}
