package app.ui;

/** Hears the point the user picked on the map (MapLocationDialog): latitude, then longitude. */
public interface LocationPickListener {
    void onLocationPicked(Double latitude, Double longitude);
}
