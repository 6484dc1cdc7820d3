/*
 * Loads rated places from the backend and shows each one that has coordinates as a pin, then fits
 * the camera to those pins. The map arrives later through onMapReady, which sets up the info
 * window click and makes the first request. loadMarkers runs again each time the filter screen
 * returns result 200, with the filter id and title read back from preferences. The shared callback
 * replaces all pins and the marker-to-nid map on each successful reply, and the info window click
 * reads that map to open the detail fragment.
 */
package com.zenrebex.rating;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zenrebex.R;
import com.zenrebex.activity.ActivityHome;
import com.zenrebex.activity.ActivityRlbFilter;
import com.zenrebex.application.MyApplication;
import com.zenrebex.pojo.PojoRLBMap;
import com.zenrebex.utils.PrefsHelper;
import com.zenrebex.utils.UiUtils;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the rated places as map pins. The filter (ActivityRlbFilter) narrows them to an assembly
 * constituency and a title; tapping a pin's info window opens the place's detail by its id.
 */
public class RatingRankingMapFragment extends Fragment implements OnMapReadyCallback {

    private MyApplication app;
    private Activity activity;
    private PrefsHelper prefs;
    private View rootView;
    private ProgressBar progressBar;
    private GoogleMap googleMap;
    /**
     * Maps each marker's id to its place's nid for the info window click.
     */
    private HashMap<String, String> markerNids = new HashMap<>();
    /**
     * Sent with every request; both stay empty strings until the filter screen returns 200.
     */
    private String filterId = "", filterTitle = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ratingranking_map, container, false);
        app = (MyApplication) getActivity().getApplicationContext();
        activity = getActivity();
        prefs = new PrefsHelper(activity);
        progressBar = rootView.findViewById(R.id.progressbar_rating_ranking_map);
        // Without this, onPrepareOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // googleMap stays null until onMapReady runs, so the first loadMarkers call is made from
        // there, after the field is set.
        super.onViewCreated(view, savedInstanceState);
        ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_rating_ranking)).getMapAsync(this);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Removes any items already in the menu, so only the filter entry from menu_filter is
        // shown.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_filter, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_filter) {
            // When offline, the filter screen is not opened and a snackbar is shown instead;
            // either way the item counts as handled.
            if (app.isNetworkAvailable()) {
                // The filter hands its choice back through preferences, read on result 200.
                startActivityForResult(new Intent(activity, ActivityRlbFilter.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY), 200);
            } else {
                UiUtils.showSnackBar(rootView, getString(R.string.msg_connection));
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must be 200; a cancel or any other result
        // leaves the filter and the pins as they were.
        if (requestCode == 200 && resultCode == 200) {
            filterId = prefs.getStringOrEmpty(getString(R.string.prefRLBFilterId));
            filterTitle = prefs.getStringOrEmpty(getString(R.string.prefRLBFilterTitle));
            loadMarkers();
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        // Starts zoomed out at level 3 over a fixed point; this view stays until a reply with at
        // least one pin moves the camera.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(20.5937, 78.9629), 3.0F));
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                Bundle bundle = new Bundle();
                // Marks the detail as opened from the map rather than the list, and passes the nid
                // stored for the tapped marker's id.
                bundle.putBoolean(getString(R.string.bundleRatingRankingIsFromList), false);
                bundle.putString(getString(R.string.bundleRatingRankingId), markerNids.get(marker.getId()));
                Fragment fragment = new RatingDetailFragment();
                fragment.setArguments(bundle);
                ((ActivityHome) activity).getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_content_frame, fragment, getString(R.string.tag_rating_and_ranking))
                        .addToBackStack(getString(R.string.backstack_rating_and_ranking)).commit();
            }
        });
        loadMarkers();
    }

    /**
     * Shows the progress bar and enqueues the request; the callback hides the bar again. When
     * offline, only a snackbar is shown and the pins stay.
     */
    private void loadMarkers() {
        if (app.isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            app.getApiInterface().getRLBMap("YOUR_API_KEY", filterId, filterTitle).enqueue(mapCallback);
        } else {
            UiUtils.showSnackBar(rootView, getString(R.string.msg_connection));
        }
    }

    private Callback<PojoRLBMap> mapCallback = new Callback<PojoRLBMap>() {
        @Override
        public void onResponse(Call<PojoRLBMap> call, Response<PojoRLBMap> response) {
            // A reply can arrive after the fragment is detached; getString and the views are
            // touched only while it is added.
            if (isAdded()) {
                // A reply counts as a success only when its resultflag is "1"; anything else falls
                // through to the message branches.
                if (response != null && response.isSuccessful() && response.body() != null
                        && "1".equals(response.body().getResultflag())) {
                    // Every reply replaces the pins, so a narrower filter removes the others.
                    googleMap.clear();
                    markerNids.clear();
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    int count = 0;
                    for (PojoRLBMap.PojoRLBMapDetail place : response.body().getDetail()) {
                        // A place missing either coordinate gets no pin and is not counted.
                        if (!TextUtils.isEmpty(place.getLatitude()) && !TextUtils.isEmpty(place.getLongitude())) {
                            LatLng pos = new LatLng(Double.parseDouble(place.getLatitude()), Double.parseDouble(place.getLongitude()));
                            Marker marker = googleMap.addMarker(new MarkerOptions().position(pos)
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mappin)));
                            marker.setTitle(place.getTitle());
                            // Marker ids come from the map, so the nid can only be keyed once the
                            // marker has been added.
                            markerNids.put(marker.getId(), place.getNid());
                            builder.include(pos);
                            count++;
                        }
                    }
                    // LatLngBounds.Builder.build throws when nothing was included, so the camera
                    // moves only if at least one pin was added, with 100 px padding.
                    if (count > 0) {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
                    }
                } else if (response != null && response.body() != null && !TextUtils.isEmpty(response.body().getMessage())) {
                    UiUtils.showSnackBar(rootView, response.body().getMessage());
                } else {
                    UiUtils.showSnackBar(rootView, getString(R.string.message_something_wrong));
                }
                // Runs after whichever branch was taken, so the bar is hidden on every reply that
                // reaches an attached fragment.
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFailure(Call<PojoRLBMap> call, Throwable t) {
            // A network or parsing failure hides the bar and leaves the current pins in place.
            if (isAdded()) {
                progressBar.setVisibility(View.GONE);
                UiUtils.showSnackBar(rootView, getString(R.string.message_something_wrong));
            }
        }
    };
}
