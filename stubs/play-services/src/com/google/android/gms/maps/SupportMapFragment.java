// Part of a stand-in for Google Play services (a host program absent here), not the real library.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A fragment holding one {@link GoogleMap}. Its view is a plain list where the map shows its
 * markers; the map is handed to each getMapAsync callback by a post to the main looper.
 */
public class SupportMapFragment extends Fragment {

    private GoogleMap map;
    private LinearLayout mapView;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mapView = new LinearLayout(inflater.getContext());
        mapView.setOrientation(LinearLayout.VERTICAL);
        if (map != null) {
            map.attach(mapView);
        }
        return mapView;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map == null) {
            map = new GoogleMap();
            if (mapView != null) {
                map.attach(mapView);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
