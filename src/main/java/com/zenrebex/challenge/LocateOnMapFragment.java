/*
 * Shows one location on a map as a pin titled from the arguments. Tapping the pin's info window
 * pops the back stack. onViewCreated calls readArguments, which reads the latitude, longitude and
 * title and then asks the child map fragment for the map. onMapReady then adds the marker and
 * moves the camera to zoom level 5. The options menu is cleared while this screen is shown.
 */
package com.zenrebex.challenge;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zenrebex.R;
import com.zenrebex.application.MyApplication;

public class LocateOnMapFragment extends Fragment implements OnMapReadyCallback {

	private Context context;
	private GoogleMap map;
	private double latitude, longitude;
	private String title = "";
    /**
     * Must run after onCreateView has set context and inflated the layout that holds the map
     * fragment. Missing coordinates read as 0 and a missing title as an empty string.
     */
    private void readArguments()
	{
		latitude = getArguments().getDouble(context.getString(R.string.bundleMapLatitude), 0);
		longitude = getArguments().getDouble(context.getString(R.string.bundleMapLongitude), 0);
		title = getArguments().getString(context.getString(R.string.bundleMapTitle), "");
		SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
				.findFragmentById(R.id.map_sb_all_activity);
		// The map arrives later in onMapReady, which relies on the fields set above.
		mapFragment.getMapAsync(this);
    }

    private void addMarker(LatLng loc)
    {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(loc);
        // Uses the app's own pin drawable instead of the default marker. The title set next
        // appears in the pin's info window.
        Marker marker = map.addMarker(markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mappin)));
		marker.setTitle(title);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View rootView= inflater.inflate(R.layout.fragment_activity_onmap, container, false);
		context=getActivity();
        setHasOptionsMenu(true);
        MyApplication app = (MyApplication) getActivity().getApplicationContext();
        app.sendAnalyticsEvent(context.getResources().getString(R.string.ga_category_locateonmap),
                context.getResources().getString(R.string.ga_action_onload),
                context.getResources().getString(R.string.ga_label_create));
		return rootView;
	}

    @Override
    public void onMapReady(GoogleMap googleMap) {

        map = googleMap;

        map.getUiSettings().setMapToolbarEnabled(false);

        addMarker(new LatLng(latitude, longitude));
        // Centres on the same point as the marker, at zoom level 5.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 5));
		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				// Popping the back stack returns to the screen that opened the map.
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if(menu != null) {
            // Removes every menu item while this fragment is shown. setHasOptionsMenu in
            // onCreateView is what makes this callback run.
            menu.clear();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        readArguments();
    }
}
