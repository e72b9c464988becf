/*
 * Opens a full-screen dialog with a map that polls a location feed every 10 seconds and moves a
 * single marker and the camera to each new position. Constructing the object shows the dialog at
 * once. showDialog builds the window and calls initMap, which starts the MapView and waits for the
 * map asynchronously before scheduling the polling task on the shared Timer. Each poll fetches
 * `address` with TextFetchTask and redraws from the "lat" and "longti" fields. Dismissing the
 * dialog cancels that Timer and destroys the map view, stopping further polls.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import app.drawer.AppHelper;

import quavedor.net.app.R;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MapDialog {
    Activity activity;
    Timer timer;
    Dialog dialog;
    String address;
    Bundle savedState;

    /**
     * The Timer is created before showDialog because both initMap's map callback and the dismiss
     * listener use it.
     */
    public MapDialog(Activity activity,String address) {
        this.activity = activity;
        this.address = address;
        timer = new Timer();
        showDialog();
    }

    private void initMap(final MapView mapView) {
        // The MapView sits in a dialog, not in an activity's layout lifecycle, so it is started by
        // hand here with onCreate and then onResume, passing whatever the savedState field holds.
        mapView.onCreate(savedState);
        mapView.onResume();

        try {
            // An initialization failure is only logged, and getMapAsync still runs after it.
            MapsInitializer.initialize(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {
                // A dialog closed before its map was ready has cancelled the timer, which then
                // takes no task.
                if (!dialog.isShowing())
                    return;
                // The first poll runs immediately (delay 0), then every 10000 ms at a fixed rate
                // on the Timer's own thread. Each run starts a new fetch, so a slow reply can
                // overlap the next one.
                timer.scheduleAtFixedRate(new TimerTask() {
                    public void run() {
                        TextFetchTask textFetchTask = new TextFetchTask(new TextCallback() {
                            @Override
                            public void onTextResult(String json) {
                                // A result of "errordade" is skipped, which leaves the last marker
                                // and camera as they were.
                                if (!json.equals("errordade")) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(json);
                                        // Clearing first keeps one marker on the map instead of a
                                        // trail of past positions. A missing "lat" or "longti"
                                        // gives NaN from optDouble.
                                        googleMap.clear();

                                        LatLng position = new LatLng(jsonObject.optDouble("lat"), jsonObject.optDouble("longti"));
                                        googleMap.addMarker(new MarkerOptions()
                                                .position(position)
                                                .title(""));

                                        // Zoom 16 is applied on every update, so any zoom the user
                                        // chose is reset at each poll.
                                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                                .target(position)
                                                .zoom(16).build();

                                        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }

                        }, Boolean.FALSE, activity, "");
                        textFetchTask.execute(address);
                    }
                }, 0, 10000);
            }
        });
    }

    private void showDialog() {
        dialog = new Dialog(activity);

        dialog.setContentView(R.layout.dialog_map);
        // A dim amount of 0 leaves the activity behind the dialog undimmed.
        dialog.getWindow().setDimAmount(0.0f);
        Button btnClose = dialog.findViewById(R.id.bt_close_dialogmap);

        btnClose.setTypeface(AppHelper.getTypeface(activity));

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final MapView mapView = dialog.findViewById(R.id.mapView);
        initMap(mapView);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copying the window's current attributes keeps every other setting, so only width and
        // height change, to fill the screen.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());

        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        dialog.show();

        dialog.getWindow().setAttributes(layoutParams);

        // A cancelled Timer cannot take new tasks, so the dialog cannot resume polling after it is
        // dismissed. The map view is released with it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (timer != null) {
                    timer.cancel();
                }
                mapView.onPause();
                mapView.onDestroy();
            }
        });
    }
}
