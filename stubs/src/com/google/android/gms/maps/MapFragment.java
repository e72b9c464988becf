package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in of Play services' MapFragment (the real one draws through the Google Play services
 * app, which isn't here): a plain framework fragment showing a {@link MapView}.
 */
public class MapFragment extends Fragment {
    private MapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return view();
    }

    private MapView view() {
        if (mapView == null)
            mapView = new MapView(getActivity());
        return mapView;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        view().getMapAsync(callback);
    }

    /** Stand-in only: the map, for what a finger does on it. */
    public GoogleMap getMap() {
        return view().getMap();
    }
}
