package com.google.android.gms.maps.model;

/**
 * Stand-in of Play services' Marker (the real client needs Google Play services): a marker on a
 * GoogleMap, made by GoogleMap.addMarker.
 */
public final class Marker {
    /** What the map does when a marker asks for its info window or leaves the map. */
    public interface Owner {
        void showInfoWindow(Marker marker);

        void remove(Marker marker);
    }

    private final Owner owner;
    private LatLng position;
    private final String title;
    private BitmapDescriptor icon;
    private Object tag;

    public Marker(Owner owner, MarkerOptions options) {
        this.owner = owner;
        position = options.position;
        title = options.title;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /** Stand-in only: the icon shown, null for the default pin. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void showInfoWindow() {
        owner.showInfoWindow(this);
    }

    public void remove() {
        owner.remove(this);
    }
}
