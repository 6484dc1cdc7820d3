// Part of a stand-in for Google Play services (a host program absent here), not the real library.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map that draws no tiles: it keeps its markers, camera and listeners. Each marker shows in the
 * map's view as a line of text, its info window (title and position); a click on it is a click on
 * the info window. A camera move takes effect at once and is reported to the camera change
 * listener by a post to the main looper.
 */
public final class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private int nextMarkerId;
    private CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2f);
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapClickListener mapClickListener;
    /** The fragment's view, where the markers show; null until the fragment has one. */
    private ViewGroup view;

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextMarkerId++, options);
        markers.add(marker);
        show(marker);
        return marker;
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
        if (view != null) {
            view.removeAllViews();
        }
    }

    /** Shows the markers in the map fragment's (new) view. */
    void attach(ViewGroup view) {
        this.view = view;
        view.removeAllViews();
        for (Marker marker : markers) {
            show(marker);
        }
    }

    private void show(final Marker marker) {
        if (view == null) {
            return;
        }
        TextView infoWindow = new TextView(view.getContext());
        infoWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        marker.setInfoWindow(infoWindow);
        view.addView(infoWindow);
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.apply();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(cameraPosition);
                }
            }
        });
    }

    /** There is nothing to animate, so this is the same as moveCamera. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    /** Nothing is drawn to be tapped, so the listener is only kept. */
    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }
}
