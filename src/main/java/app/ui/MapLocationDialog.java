/*
 * Shows a map in a dialog so the user can pick a point, and returns its latitude and longitude to
 * a LocationPickListener when OK is tapped. The constructor builds and shows the dialog, then
 * attaches to the map fragment from the dialog's layout. Once the map is ready, the current
 * location is requested if permission allows, and map taps move a single marker. Both paths write
 * the shared latitude and longitude fields that the OK handler reads. Dismissing the dialog
 * removes the fragment and stops location updates.
 */
package app.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import app.drawer.AppHelper;
import com.google.android.gms.maps.model.MarkerOptions;

import quavedor.net.app.R;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class MapLocationDialog {
    Dialog dialog;
    Button okButton;
    Activity activity;
    GoogleMap map;
    MapFragment mapFragment;
    /**
     * Read by the map-ready callback to choose between tap-to-pick mode and showing the stored
     * position; it starts false.
     */
    Boolean locationSet = false;
    /**
     * The picked point; the OK handler takes a latitude of 0 to mean that nothing has been picked
     * yet.
     */
    Double longitude = 0.0, latitude = 0.0;
    LocationPickListener callback;
    /**
     * Registered for GPS updates in requestCurrentLocation and unregistered in the dismiss
     * listener.
     */
    GpsLocationListener locationListener = new GpsLocationListener();

    public MapLocationDialog(LocationPickListener callback, Activity activity) {
        this.activity = activity;
        this.callback = callback;
        // buildDialog must run first, because it inflates the layout holding the map fragment that
        // initMap looks up by id.
        buildDialog();
        initMap();
    }

    private void buildDialog() {
        dialog = new Dialog(activity, R.style.DialogStyler);
        dialog.setContentView(R.layout.dialogmap);

        Typeface typeface = AppHelper.getTypeface(activity);

        okButton = dialog.findViewById(R.id.bt_dialogmap_ok);
        okButton.setTypeface(typeface);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A latitude still at 0.0 shows a toast and keeps the dialog open. Any other value
                // is passed to the callback with longitude, and the dialog closes.
                if (latitude == 0)
                    ToastUtil.show(activity, activity.getString(R.string.location_not_defined));
                else {
                    callback.onLocationPicked(latitude, longitude);
                    dialog.dismiss();
                }
            }
        });

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);

        // Removing the map fragment on dismiss keeps its id free, so a later dialog can inflate
        // the same layout again. The GPS updates that the map asked for stop with it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (mapFragment != null)
                    activity.getFragmentManager().beginTransaction().remove(mapFragment).commit();
                ((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
            }
        });
    }

    private void requestCurrentLocation() {
        try {
            LocationManager locationManager = (LocationManager)
                    activity.getSystemService(Context.LOCATION_SERVICE);

            // Without either location permission it returns quietly. With one, GPS updates are
            // requested with 0 ms and 0 m minimums, so every fix goes to locationListener until
            // the dialog is dismissed.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    &&
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                return;
            } else {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            }
            boolean isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            // When GPS is on, the last known network-provider fix, if there is one, becomes the
            // picked point: the camera centres on it at zoom 12, a marker is added and the fields
            // are set, so OK works without a tap.
            if (isGPSEnabled) {
                Location location = locationManager
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(latitude, longitude))
                            .zoom(12)
                            .build();
                    map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    map.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)));
                }
            } else {
                // When GPS is off, the user is asked to turn location on. Yes opens the system
                // location settings only if GPS is still off, and No just closes the prompt.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(activity.getString(R.string.location_is_off_would_like_to_turn_on));
                builder.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                        LocationManager locationManager = (LocationManager)
                                activity.getSystemService(Context.LOCATION_SERVICE);
                        if (!locationManager
                                .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            Intent gpsOptionsIntent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            activity.startActivity(gpsOptionsIntent);
                        }
                    }
                });
                builder.setNegativeButton(activity.getString(R.string.kheyr), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });

                AlertDialog alertDialog = builder.show();
                TextView messageView = alertDialog.findViewById(android.R.id.message);
                messageView.setGravity(Gravity.RIGHT);
            }
        } catch (Exception e) {
            // Any exception from the location calls is caught, and its message is shown as a toast
            // instead of propagating.
            ToastUtil.show(activity, e.getMessage());
        }
    }

    private void initMap() {
        // The fragment is looked up in the activity's fragment manager; getMapAsync delivers the
        // map to onMapReady later, on the main thread.
        mapFragment = (MapFragment) activity.getFragmentManager().findFragmentById(R.id.mapMabda);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // Stored in the field so that requestCurrentLocation and the tap listener can move
                // the camera and add markers.
                map = googleMap;
                googleMap.setMyLocationEnabled(true);
                // The location request needs locationSet to be false and either an API level below
                // 23, where no runtime permission check exists, or one of the two location
                // permissions granted.
                if (!locationSet &&
                        (Build.VERSION.SDK_INT < 23 ||
                                activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                                        == PackageManager.PERMISSION_GRANTED
                                ||
                                activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                                        == PackageManager.PERMISSION_GRANTED))
                    requestCurrentLocation();

                if (googleMap == null) {
                    Toast.makeText(activity.getApplicationContext(),
                            activity.getString(R.string.map_not_available_on_your_phone), Toast.LENGTH_SHORT)
                            .show();
                }
                // In pick mode each tap clears the map and drops one marker, so only the latest
                // tap is kept. A tap also overwrites a point set from the last known location.
                if (!locationSet) {
                    map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng location) {
                            map.clear();
                            map.addMarker(new MarkerOptions().position(location));
                            latitude = location.latitude;
                            longitude = location.longitude;
                        }
                    });
                } else {
                    // Otherwise the stored latitude and longitude are shown centred at zoom 14
                    // with a marker, and no tap listener is set.
                    LatLng position = new LatLng(latitude, longitude);
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(position)
                            .zoom(14)
                            .build();
                    map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    map.addMarker(new MarkerOptions().position(position));
                }
            }
        });
    }
}
