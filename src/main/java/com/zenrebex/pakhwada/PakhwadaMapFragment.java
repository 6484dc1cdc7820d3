/*
 * Shows records as pins on a map, loading them in pages of 500 rows. onPrepareOptionsMenu finds
 * the child map fragment once and asks for the map, and onMapReady then sets the starting camera
 * and loads page 0. Each successful reply appends its rows to pakhwadaList, then clears the map
 * and redraws every loaded row through showMarkers. The load-more menu item asks for the next page
 * until loadedCount reaches the server total. markerNids maps each marker's id to its record nid,
 * so tapping an info window opens a detail fragment for that nid.
 */
package com.zenrebex.pakhwada;

import android.app.Activity;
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
import com.zenrebex.pojo.PojoPakhwada;
import com.zenrebex.pojo.PojoPakhwadaDetailData;
import com.zenrebex.utils.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PakhwadaMapFragment extends Fragment implements OnMapReadyCallback {

    private MyApplication app;
    private Activity activity;
    private SupportMapFragment mapFragment;
    private ProgressBar progressBar;
    private MenuItem loadMoreItem;
    private GoogleMap googleMap;
    /**
     * Rebuilt on every redraw so it always matches the markers currently on the map.
     */
    private HashMap<String, String> markerNids = new HashMap<>();
    private int page = 0;
    /**
     * Counts every row received, including rows without coordinates that draw no pin. It is
     * compared with totalCount to decide whether more pages exist.
     */
    private int loadedCount = 0;
    /**
     * Stays empty until the first successful reply, so load-more does nothing before then.
     */
    private String totalCount = "";
    private List<PojoPakhwadaDetailData> pakhwadaList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pakhwada_map, container, false);
        app = (MyApplication) getActivity().getApplicationContext();
        activity = getActivity();
        progressBar = rootView.findViewById(R.id.progressbar_pakhwada_mapview);
        setHasOptionsMenu(true);
        app.sendAnalyticsEvent(getString(R.string.ga_category_pakhwadamap), getString(R.string.ga_action_onload), getString(R.string.ga_label_create));
        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_loadmore, menu);
        loadMoreItem = menu.findItem(R.id.action_loadmore);
        // The map is requested only on the first menu preparation, so onMapReady and the first
        // load happen once even though this method can run many times.
        if (null == mapFragment) {
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_pakhwada);
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        UiUtils.hideKeyboard(getActivity());
        switch (item.getItemId()) {
            case R.id.action_loadmore:
                app.sendAnalyticsEvent(getString(R.string.ga_category_pakhwadamap), getString(R.string.ga_action_loadmore), getString(R.string.ga_action_loadmore));
                // Example: totalCount "1200" and loadedCount 500, so page becomes 1 and rows 500
                // to 999 are requested. The response callback steps page back if that request
                // fails.
                if (!TextUtils.isEmpty(totalCount) && loadedCount < Integer.parseInt(totalCount)) {

                    if (app.isNetworkAvailable()) {
                        page++;
                        loadMarkers();
                    } else {
                        UiUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.msg_connection));
                    }

                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        // Starts from a fixed point at zoom 3. The first page of pins then moves the camera to fit
        // them.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(20.5937, 78.9629), 3.0F));
        markerNids.clear();
        loadMarkers();
    }

    private void loadMarkers() {
        if (app.isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            // Each page asks for up to 500 rows. Unlike the list screen, no location or filter is
            // sent.
            Call<PojoPakhwada> call = app.getApiInterface().getPakhwadaMap("YOUR_API_KEY", String.valueOf(page), "500");
            call.enqueue(responseCallback);
        }
    }

    private void addMarker(LatLng pos, String title, String nid) {
        MarkerOptions options = new MarkerOptions();
        options.position(pos);
        Marker marker = googleMap.addMarker(options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mappin)));
        marker.setTitle(title);
        // The marker id is the key because the info-window click listener receives only the Marker
        // object.
        markerNids.put(marker.getId(), nid);
    }

    private void showMarkers() {
        int googlePlayServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        // If Play Services is unavailable, an error dialog is shown (request code 10) and no pins
        // are drawn.
        if (googlePlayServicesStatus != ConnectionResult.SUCCESS) {
            GooglePlayServicesUtil.getErrorDialog(googlePlayServicesStatus, activity, 10).show();
        } else {
            List<PojoPakhwadaDetailData> list = new ArrayList<>();
            for (int i = 0; i < pakhwadaList.size(); i++) {
                // Rows that are null or lack either coordinate string are skipped, so only rows
                // with both values become pins and widen the bounds.
                if (pakhwadaList.get(i) != null &&
                        !TextUtils.isEmpty(pakhwadaList.get(i).getLatitude()) &&
                        !TextUtils.isEmpty(pakhwadaList.get(i).getLongitude())) {
                    list.add(pakhwadaList.get(i));
                }
            }
            if (list.size() > 0) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (int i = 0; i < list.size(); i++) {
                    addMarker(new LatLng(Double.parseDouble(list.get(i).getLatitude()), Double.parseDouble(list.get(i).getLongitude())), list.get(i).getTitle(), list.get(i).getNid());
                    builder.include(new LatLng(Double.parseDouble(list.get(i).getLatitude()), Double.parseDouble(list.get(i).getLongitude())));
                }
                // Fits the camera to all pins with 100 px padding. Each redraw therefore re-frames
                // the whole loaded set.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
                googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        // The nid is looked up by marker id and passed to the detail fragment as
                        // the "nid" argument.
                        String nid = markerNids.get(marker.getId());
                        Bundle arg = new Bundle();

                        ((ActivityHome) activity).setHeaderText(activity.getResources().getString(R.string.header_sb_pakhwada_detail));

                        Fragment fragment = new PakhwadaDetailFragment();
                        arg.putString("nid", nid);
                        fragment.setArguments(arg);

                        ((ActivityHome) activity).
                                getSupportFragmentManager().
                                beginTransaction().
                                add(R.id.fragment_content_frame, fragment, activity.getResources().getString(R.string.detail_pakhwada)).
                                addToBackStack(activity.getResources().getString(R.string.backstack_sb_pakhwada)).commit();
                    }
                });
                googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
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

    private Callback<PojoPakhwada> responseCallback = new Callback<PojoPakhwada>() {
        @Override
        public void onResponse(Call<PojoPakhwada> call, Response<PojoPakhwada> response) {
            // A reply that arrives after the fragment is detached is ignored.
            if (isAdded()) {
                if (response != null && response.isSuccessful() && response.body() != null) {
                    PojoPakhwada pakhwada = response.body();
                    if (!TextUtils.isEmpty(pakhwada.getResultflag()) && pakhwada.getResultflag().equalsIgnoreCase("1") && pakhwada.getPojoDetailPakhvada().size() > 0) {
                        // Each page clears the map and redraws every row gathered so far, so pins
                        // and the nid lookup always cover all loaded pages. A failed or empty
                        // reply leaves the map unchanged, and a load-more page is asked for again.
                        googleMap.clear();
                        markerNids.clear();
                        totalCount = pakhwada.getTotalCount();
                        loadedCount += pakhwada.getPojoDetailPakhvada().size();
                        pakhwadaList.addAll(pakhwada.getPojoDetailPakhvada());
                        showMarkers();

                        // Example: total "1200" and 1000 rows loaded, so the item stays visible.
                        // At 1200 loaded the item is hidden.
                        if (loadedCount >= Integer.parseInt(totalCount)) {
                            loadMoreItem.setVisible(false);
                        } else {
                            loadMoreItem.setVisible(true);
                        }
                    } else if (page > 0) {
                        page--;
                    }
                } else if (page > 0) {
                    page--;
                }
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFailure(Call<PojoPakhwada> call, Throwable t) {
            if (isAdded()) {
                // A failed load-more steps page back so the next tap asks for the same page. Page
                // 0 is never decremented.
                if (page > 0) {
                    page--;
                }
                progressBar.setVisibility(View.GONE);
            }
        }
    };


}
