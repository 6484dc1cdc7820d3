/*
 * Shows activities as pins on a Google map, asking the server for whatever kind the type field
 * holds. It loads them page by page, and tapping a pin's info window opens a detail screen.
 * Preparing the options menu binds the load-more item and, the first time only, asks the child map
 * fragment for its map. onMapReady then stores the map and sends the first request. Every
 * successful page is appended to activities, and showMarkers wipes the map and redraws all pins
 * from that list, keeping markerIds in step so a tapped marker leads back to its activity id.
 */
package com.zenrebex.map.theme;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zenrebex.R;
import com.zenrebex.activity.ActivityHome;
import com.zenrebex.application.MyApplication;
import com.zenrebex.activitydetail.ActivityDetailFragment;
import com.zenrebex.pojo.activity.PojoActivity;
import com.zenrebex.pojo.activity.PojoActivityData;
import com.zenrebex.utils.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ThemeActivityMapFragment extends Fragment implements
        OnMapReadyCallback {

    private Activity activity;
    private ProgressBar progressBar;
    private MyApplication application;
    private SupportMapFragment mapFragment;
    private GoogleMap map;
    /**
     * Links each marker's map-assigned id to the activity id it stands for; it is emptied whenever
     * the map's markers are removed so the two stay matched.
     */
    private HashMap<String, String> markerIds = new HashMap<String, String>();
    /**
     * Assigned in onPrepareOptionsMenu before the map is requested, so it is set by the time any
     * response reaches onResponse.
     */
    private MenuItem loadMoreItem;

    /**
     * Zero-based page sent with each request; load more raises it first, and a failed or rejected
     * load lowers it again, never below zero.
     */
    private int page = 0;
    /**
     * Number of activities received across all successful pages, compared with totalCount to
     * decide whether more remain.
     */
    private int loadedCount = 0;
    /**
     * Server-reported total kept as text and parsed with Integer.parseInt wherever it is compared,
     * so it must be a whole number; while it is "0", load more has no effect.
     */
    private String totalCount = "0";
    /**
     * All activities received so far; showMarkers redraws from the whole list each time.
     */
    private List<PojoActivityData> activities = new ArrayList<>();
    /**
     * The kind of activities asked for: "theme" here, "all" in AllActivityMapFragment.
     */
    protected String type = "theme";

    /**
     * Caches the application and host activity for the callbacks and enables the options menu.
     * Preparing that menu is what triggers the map and the first load, so no request is sent from
     * here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_sb_theme_activity_mapview, container, false);

        application = (MyApplication) getActivity().getApplicationContext();

        activity = getActivity();

        // Progress shown while activities are loading
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_sb_theme_activity_mapview);

        // To show the load more menu
        setHasOptionsMenu(true);

        // Adding google analytics event for this screen load
        application.sendAnalyticsEvent(getString(R.string.ga_category_themeactivitiesmap),
                getString(R.string.ga_action_onload),
                getString(R.string.ga_label_create));

        return rootView;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;
        this.map.getUiSettings().setMapToolbarEnabled(false);
        // Opens at a fixed centre at zoom level 3 until showMarkers fits the camera to the loaded
        // pins.
        this.map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(20.5937, 78.9629), 3));

        markerIds.clear();
        // The first page is requested only once the map exists, since drawing the response needs
        // map.
        loadActivities();
    }

    /**
     * One callback serves every request; Retrofit's enqueue runs it on the main thread, so it may
     * change views directly.
     */
    private Callback<PojoActivity> activitiesCallback = new Callback<PojoActivity>() {

        @Override
        public void onFailure(Call<PojoActivity> call, Throwable t) {
            // A failed load more gives its page back, so the next load more asks for it again.
            if (page > 0) {
                page--;
            }
            // The page is rolled back even after the fragment has left its activity; only the
            // progress bar waits for isAdded.
            if(isAdded()) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onResponse(Call<PojoActivity> call, Response<PojoActivity> response) {

            // Once the fragment is detached, a response is ignored entirely: no page rollback,
            // counters or map changes.
            if(isAdded()) {

                if (response != null && response.isSuccessful() && response.body() != null) {
                    PojoActivity pojoActivity = response.body();

                    // Only a result flag of "1", compared ignoring case, counts as success;
                    // anything else leaves the map and counters unchanged and, like a failure,
                    // gives a load more's page back.
                    if (!TextUtils.isEmpty(pojoActivity.get_resultflag()) && pojoActivity.get_resultflag().equalsIgnoreCase("1")) {
                        // An empty page leaves the counters, pins and load-more item untouched and
                        // does not roll page back.
                        if (pojoActivity.getSbactivities().size() > 0) {
                            // Pins are wiped so showMarkers can redraw the full accumulated list;
                            // markerIds goes too, since redrawn markers get fresh ids.
                            map.clear();
                            markerIds.clear();

                            totalCount = pojoActivity.get_totalcount();
                            // For a reported total of 7 arriving as 4 then 3 activities,
                            // loadedCount becomes 4 and then 7.
                            loadedCount = (loadedCount + pojoActivity.getSbactivities().size());

                            activities.addAll(pojoActivity.getSbactivities());

                            showMarkers();

                            // In the 4-then-3 case, load more stays visible after the first page
                            // (4 < 7) and is hidden after the second (7 >= 7).
                            if (loadedCount >= Integer.parseInt(totalCount)) {
                                loadMoreItem.setVisible(false);
                            } else {
                                loadMoreItem.setVisible(true);
                            }
                        }
                    } else if (page > 0) {
                        page--;
                    }
                } else if (page > 0) {
                    page--;
                }

                // Hidden for every outcome while the fragment is added, rejected and empty pages
                // included.
                progressBar.setVisibility(View.GONE);
            }
        }
    };

    /**
     * With no network it returns at once without showing the progress bar; otherwise the answer
     * arrives later in activitiesCallback.
     */
    private void loadActivities() {
        if (application.isNetworkAvailable()) {

            progressBar.setVisibility(View.VISIBLE);

            // page and type are read here, so load more must raise page before calling this
            // method.
            application.getApiInterface().getActivitiesMap("YOUR_API_KEY",
                    type,
                    String.valueOf(page),
                    "500")
                    .enqueue(activitiesCallback);
        }
    }

    // Add marker to google map based on latitude and longitude
    private void addMarker(LatLng position, String name, String id) {
        MarkerOptions options = new MarkerOptions();
        options.position(position);

        Marker marker = map.addMarker(options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mappin)));
        marker.setTitle(name);

        // The info-window listener is given only the Marker, so the activity id is looked up by
        // the map-assigned marker id.
        markerIds.put(marker.getId(), id);
    }

    private void showMarkers() {

        // Get status of Google Play services on the device
        int statusCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(activity);
        // If Play services are unavailable, only the error dialog appears and no pins are drawn,
        // even though onResponse has already cleared the map.
        if (statusCode != ConnectionResult.SUCCESS) // Google Play Services are
            // not available
            GooglePlayServicesUtil.getErrorDialog(statusCode, activity, 10)
                    .show();
        else {
            // if latitude and longitude are available
            // show marker on Google Map

            List<PojoActivityData> locatedActivities = new ArrayList<>();

            for (int i = 0; i < this.activities.size(); i++) {
                // Activities that are null or lack either coordinate are skipped on the map yet
                // remain in activities and in loadedCount.
                if (this.activities.get(i) != null &&
                        !TextUtils.isEmpty(this.activities.get(i).getLatitude()) &&
                        !TextUtils.isEmpty(this.activities.get(i).getLongitude())) {
                    locatedActivities.add(this.activities.get(i));
                }
            }

            // With no located activity the camera is not moved and no listeners are installed.
            if (locatedActivities.size() > 0) {

                // Create LatLngBounds.Builder object
                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                // Both coordinate strings are parsed once for the marker and again for the bounds;
                // non-numeric text throws NumberFormatException.
                for (int i = 0; i < locatedActivities.size(); i++) {
                    // add marker
                    addMarker(
                            new LatLng(
                                    Double.parseDouble(locatedActivities.get(i).getLatitude()),
                                    Double.parseDouble(locatedActivities.get(i).getLongitude())),
                            locatedActivities.get(i).getTitle(),
                            locatedActivities.get(i).getId());

                    // include marker in Lat Lng bounds
                    builder.include(new LatLng(
                            Double.parseDouble(locatedActivities.get(i).getLatitude()),
                            Double.parseDouble(locatedActivities.get(i).getLongitude())
                    ));
                }

                // Moving camera to include all markers into bounds
                // Move camera to show all markers and locations
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));

                // Replaced on every redraw; it looks up markerIds when tapped, so it always
                // matches the pins then on screen.
                map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {

                        String id = markerIds.get(marker.getId());

                        // Create fragment and give it an argument for the selected activity
                        Bundle args = new Bundle();
                        ((ActivityHome) activity).setHeaderText(activity.getResources()
                                .getString(R.string.header_sb_activity_detail));

                        // The detail screen goes on top of the map rather than replacing it, and
                        // is added to the back stack under the detail tag, so Back returns here.
                        // The host must be ActivityHome for the casts to work.
                        Fragment fragment = new ActivityDetailFragment();

                        args.putString("id", id);
                        fragment.setArguments(args);

                        ((ActivityHome) activity).getSupportFragmentManager().beginTransaction()
                                .add(R.id.fragment_content_frame, fragment, activity
                                        .getResources().getString(R.string.tagActivityDetail))
                                .addToBackStack(activity
                                        .getResources().getString(R.string.tagActivityDetail))
                                .commit();
                    }
                });

                // Keeps track of the last zoom level
                map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    // Begins at -1 so the first camera change is stored.
                    private float lastZoom = -1;

                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        if (cameraPosition.zoom != lastZoom) {

                            lastZoom = cameraPosition.zoom;
                        }
                    }
                });
            }
        }
    }

    /**
     * The keyboard is hidden for any selected item before the switch.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Hiding the keyboard
        UiUtils.hideKeyboard(getActivity());

        switch (item.getItemId()) {

            case R.id.action_loadmore:
                application.sendAnalyticsEvent(getString(R.string.ga_category_themeactivitiesmap),
                        getString(R.string.ga_action_loadmore),
                        getString(R.string.ga_action_loadmore));

                // Inactive until a page has set totalCount and after everything has arrived; in
                // the 4-then-3 case, a tap after the first page requests page 1.
                if (loadedCount < Integer.parseInt(totalCount)) {
                    if (application.isNetworkAvailable()) {
                        // Incremented before the call because loadActivities sends the current
                        // page; activitiesCallback undoes it on failure or a rejected result.
                        page++;
                        loadActivities();
                    } else {
                        UiUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.msg_connection));
                    }
                }
                // The tap is consumed even if no page was requested.
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called whenever the menu is prepared: it rebuilds the menu from menu_loadmore and binds
     * loadMoreItem to the new item.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_loadmore, menu);

        loadMoreItem = menu.findItem(R.id.action_loadmore);

        // Only the first preparation fetches the map; later ones keep mapFragment and do not
        // reload activities.
        if (mapFragment == null) {
            // Try to obtain the map from the SupportMapFragment.
            mapFragment = (SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.map_sb_theme_activity);

            // The map arrives asynchronously in onMapReady, which sends the first request.
            mapFragment.getMapAsync(this);
        }

    }
}
