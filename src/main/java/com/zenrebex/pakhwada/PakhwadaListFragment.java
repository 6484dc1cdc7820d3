/*
 * Shows a paged list of records from an API, optionally narrowed by the device location, a radius
 * preference and filter values. onViewCreated builds the views, listeners and location objects,
 * then starts loading. The location step either takes one location fix or falls back to
 * useDefaultLocation, and in most outcomes it ends in loadPakhwada. Each request goes through the
 * shared responseCallback, which replaces or appends rows and then calls finishLoading. Scrolling
 * near the end, pull-to-refresh and the filter screen's result each set the mode flags (page,
 * resetList, isLoadingMore, isInitialLoad, hasFilter, isPullRefresh) before they reach the load
 * path, and the callback reads those same flags to decide what to do with the reply.
 */
package com.zenrebex.pakhwada;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.zenrebex.activity.ActivityHome;
import com.zenrebex.R;
import com.zenrebex.activity.ActivityPakhwadaFilter;
import com.zenrebex.adapter.PakhwadaListAdapter;
import com.zenrebex.application.MyApplication;
import com.zenrebex.pojo.PojoPakhwada;
import com.zenrebex.pojo.PojoPakhwadaDetailData;
import com.zenrebex.utils.PrefsHelper;
import com.zenrebex.utils.UiUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implementing OnRefreshListener lets setupListeners register this fragment, so a swipe-down
 * gesture calls onRefresh.
 */
public class PakhwadaListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private View rootView;
    private Context context;
    private RelativeLayout listLayout;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private PakhwadaListAdapter adapter;

    private MyApplication app;
    private LinearLayoutManager layoutManager;
    private Snackbar snackbar;
    /**
     * Zero-based page index sent to the API. Load-more increments it, a reset sets it back to 0,
     * and rollbackLoadMore undoes a failed increment.
     */
    private int page = 0;
    /**
     * The server's total row count. Scrolling only asks for another page while the adapter holds
     * fewer items than this.
     */
    private int totalCount = 0;
    /**
     * A value of 0 means "no location": loadPakhwada then sends an empty string instead of the
     * coordinate.
     */
    private double latitude = 0;
    private double longitude = 0;
    private String title;
    /**
     * Read once in initViews from preferences, with "7" as the default. A blank value is sent to
     * the API as an empty string.
     */
    private String radius;
    private String ministryId;
    /**
     * isLoading is true from enqueue until finishLoading and blocks any second request; a refresh
     * or a filter first cancels the one in flight (cancelLoading). resetList makes the next
     * request fetch page 0 and replace the list, and hasFilter keeps title and
     * ministryId through that reset. isPullRefresh, isInitialLoad and isLoadingMore pick the
     * progress indicator; isLoadingMore also means a null footer row sits at the end of the list.
     */
    private boolean isLoading = false;
    private boolean resetList = true;
    private boolean isLoadingMore = false;
    private boolean isInitialLoad = true;
    private boolean hasFilter = false;
    private boolean isPullRefresh = false;
    /**
     * Holds the request most recently enqueued, so that cancelLoading can cancel it when a refresh
     * or a filter replaces it.
     */
    private Call<PojoPakhwada> call;

    /**
     * The adapter receives this same list object, so changes made here followed by a notify call
     * are what the RecyclerView shows. Null entries are load-more footer rows.
     */
    private ArrayList<PojoPakhwadaDetailData> pakhwadaList = new ArrayList<>();

    private ProgressBar progressBar;
    private SettingsClient settingsClient;
    private LocationRequest locationRequest;
    private LocationSettingsRequest locationSettingsRequest;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;
    private Location currentLocation;

    private PrefsHelper prefs;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pakhwada_list, container, false);
        // context and app are captured here because initViews and the callbacks use them later.
        context = getActivity();
        app = (MyApplication) getActivity().getApplicationContext();
        // Without this call onPrepareOptionsMenu is never invoked, and the filter action would not
        // appear.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters here. Views must exist before listeners are attached to them.
        // initLocationServices must run before startLoading, because fetchLocation uses
        // settingsClient, locationSettingsRequest and locationCallback.
        initViews();
        setupListeners();
        initLocationServices();
        startLoading();

    }

    private void initViews() {
        listLayout = rootView.findViewById(R.id.relative_pakhwada_listview);
        swipeRefresh = rootView.findViewById(R.id.swiperefresh_pakhwada);
        recyclerView = rootView.findViewById(R.id.recyclerview_pakhwada);
        emptyView = rootView.findViewById(R.id.textview_pakhwada_no_records);
        progressBar = rootView.findViewById(R.id.progressbar_pakhwada_listview);

        emptyView.setTypeface(app.getTypefaceCache().getTypeface("Lato-Regular.ttf", context));

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter shares pakhwadaList, so this fragment never hands it a new list. It only
        // mutates the one shared list and notifies.
        adapter = new PakhwadaListAdapter(getActivity(), pakhwadaList);
        recyclerView.setAdapter(adapter);

        prefs = new PrefsHelper(context);
        radius = prefs.getString(context.getResources().getString(R.string.pref_settings_radius), "7");
    }

    private void showSnackbar(int msgRes, int actRes, View.OnClickListener clickListener) {
        // The snackbar is kept in a field so dismissSnackbar can close it. LENGTH_INDEFINITE keeps
        // it visible until its action runs or it is dismissed.
        snackbar = Snackbar.make(listLayout, getString(msgRes), Snackbar.LENGTH_INDEFINITE).setAction(getString(actRes), clickListener);
        snackbar.show();
    }

    private void setupListeners() {
        swipeRefresh.setOnRefreshListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Pull-to-refresh is allowed only when the top row is fully visible (position 0)
                // or no row is (-1). This stops the swipe gesture from taking over while the user
                // scrolls mid-list.
                if (layoutManager.findFirstCompletelyVisibleItemPosition() <= 0) {
                    swipeRefresh.setEnabled(true);
                } else {
                    swipeRefresh.setEnabled(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                if (dy > 0) {
                    dismissSnackbar();
                }
                // Loads the next page only when scrolling down, when no request is in flight, when
                // fewer rows are shown than the server total, and when the remaining rows are
                // within reach. Example: 10 rows, 5 visible, first visible at 4, so 10 - 5 = 5 < 4
                // + 2 = 6, and the load triggers.
                if (dy > 0 && totalItemCount < totalCount && !isLoading && (totalItemCount - visibleItemCount < firstVisibleItem + 2)) {
                    if (app.isNetworkAvailable()) {
                        // Append mode: resetList false keeps the current rows, title and
                        // ministryId. isLoadingMore makes loadPakhwada add a footer row.
                        page++;
                        resetList = false;
                        isLoadingMore = true;
                        isInitialLoad = false;
                        hasFilter = false;
                        isPullRefresh = false;
                        loadPakhwada();
                    } else {
                        UiUtils.showSnackBar(listLayout, context.getResources().getString(R.string.msg_connection));
                    }

                }
            }
        });
    }

    private void dismissSnackbar() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    /**
     * When offline, no location or request is attempted and the empty view reflects the current
     * list. The analytics event is sent in both cases.
     */
    private void startLoading() {
        if (app.isNetworkAvailable()) {
            fetchLocation();
        } else {
            UiUtils.showSnackBar(listLayout, getString(R.string.msg_connection));
            updateEmptyView();
        }
        app.sendAnalyticsEvent(context.getResources().getString(R.string.ga_category_menupakhwada), context.getResources().getString(R.string.ga_action_onload), context.getResources().getString(R.string.ga_label_create));
    }

    private void fetchLocation() {
        // With permission, the settings check leads to a location fix. Without it, the permission
        // flow continues in requestLocationPermission and onRequestPermissionsResult.
        if (hasLocationPermission()) {
            checkLocationSettings();
        } else {
            requestLocationPermission();
        }
    }

    private void loadPakhwada() {
        // A second call while a request is pending does nothing. Callers that need a new request
        // first run cancelLoading to clear isLoading.
        if (!isLoading) {
            if (app.isNetworkAvailable()) {

                isLoading = true;
                // Only one indicator is chosen, in priority order: pull refresh spinner, then the
                // centre progress bar for an initial load, then a footer row for load-more.
                if (isPullRefresh) {
                    swipeRefresh.setRefreshing(true);
                    progressBar.setVisibility(View.GONE);
                } else if (isInitialLoad) {
                    swipeRefresh.setRefreshing(false);
                    progressBar.setVisibility(View.VISIBLE);
                } else if (isLoadingMore) {
                    swipeRefresh.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                    // a null item shows the loading footer
                    pakhwadaList.add(null);
                    // The footer sits at index size - 1. removeLoadingItem relies on it still
                    // being the last element when the reply arrives.
                    adapter.notifyItemInserted(pakhwadaList.size() - 1);
                }
                // A reset always asks for page 0. Unless the reset came from the filter screen
                // (hasFilter), it also clears title and ministryId, so a pull-to-refresh drops any
                // filter.
                if (resetList) {
                    page = 0;
                    if (!hasFilter) {
                        title = "";
                        ministryId = "";
                    }
                }

                // Asks for 10 rows of the given page. Each optional parameter becomes an empty
                // string when it is unset: coordinates when 0, radius when blank, and title and
                // ministryId when empty.
                call = app.getApiInterface().getPakhwada(String.valueOf(page), "10", "YOUR_API_KEY", latitude == 0 ? "" : String.valueOf(latitude),
                        longitude == 0 ? "" : String.valueOf(longitude), !TextUtils.isEmpty(radius.trim()) ? radius : "", !TextUtils.isEmpty(title) ? title : "", !TextUtils.isEmpty(ministryId) ? ministryId : "");
                call.enqueue(responseCallback);
            } else {
                UiUtils.showSnackBar(listLayout, context.getResources().getString(R.string.msg_connection));
            }
        }

    }

    /**
     * One callback instance serves every request. It learns which mode the reply belongs to only
     * from the fragment's flags at the time the reply arrives.
     */
    private Callback<PojoPakhwada> responseCallback = new Callback<PojoPakhwada>() {
        @Override
        public void onResponse(Call<PojoPakhwada> call, Response<PojoPakhwada> response) {
            // A reply that arrives after the fragment has left its activity is ignored, so views
            // and resources are not touched while detached.
            if (isAdded()) {
                // The footer is removed first, so new rows are appended after the last real row
                // rather than after the null entry.
                removeLoadingItem();
                if (response != null && response.isSuccessful() && response.body() != null) {
                    PojoPakhwada pakhwada = response.body();
                    if (!TextUtils.isEmpty(pakhwada.getResultflag()) && pakhwada.getResultflag().equalsIgnoreCase("1")) {
                        // On a reset, the old rows and the total are cleared only after a
                        // successful reply. A failed refresh therefore keeps the list already
                        // shown.
                        if (resetList) {
                            totalCount = 0;
                            pakhwadaList.clear();
                            adapter.notifyDataSetChanged();
                        }
                        // An empty page adds nothing and undoes the load-more page step, so a
                        // later scroll asks for the same page again.
                        if (pakhwada.getPojoDetailPakhvada().size() > 0) {
                            pakhwadaList.addAll(pakhwada.getPojoDetailPakhvada());
                            adapter.notifyDataSetChanged();
                            totalCount = Integer.valueOf(pakhwada.getTotalCount());
                        } else {
                            rollbackLoadMore();
                        }

                    } else {
                        rollbackLoadMore();
                        if (!TextUtils.isEmpty(pakhwada.getMessage())) {
                            UiUtils.showSnackBar(listLayout, pakhwada.getMessage());
                        } else {
                            UiUtils.showSnackBar(listLayout, getString(R.string.message_something_wrong));
                        }

                    }
                } else {
                    rollbackLoadMore();
                    UiUtils.showSnackBar(listLayout, getString(R.string.message_something_wrong));
                }
                // Runs for every attached reply, success or not, so isLoading is cleared and both
                // progress indicators are hidden.
                finishLoading();
            }
        }

        @Override
        public void onFailure(Call<PojoPakhwada> call, Throwable t) {
            // A cancelled request was replaced by a newer one (cancelLoading), so its failure is
            // not shown.
            if (isAdded() && !call.isCanceled()) {
                // The order here is remove footer, reset state, then roll back the page. Removing
                // the footer uses isLoadingMore, so it must happen before rollbackLoadMore clears
                // that flag.
                removeLoadingItem();
                UiUtils.showSnackBar(listLayout, getString(R.string.message_something_wrong));
                finishLoading();
                rollbackLoadMore();
            }
        }
    };

    /**
     * A refresh or a filter replaces the page still in flight: its request is cancelled and its
     * footer row removed, so its reply is not taken for the new list.
     */
    private void cancelLoading() {
        if (isLoading) {
            // Cancelling makes onFailure see isCanceled and return early. That is why isLoading is
            // reset here instead of through finishLoading.
            call.cancel();
            removeLoadingItem();
            isLoading = false;
        }
    }

    private void removeLoadingItem() {
        // Removes the last element only in load-more mode, when that element is the null footer.
        // Example: 11 items with the footer at 10; after removal the size is 10, so position 10 is
        // reported as removed.
        if (isLoadingMore) {
            if (pakhwadaList != null && pakhwadaList.size() > 0) {
                pakhwadaList.remove(pakhwadaList.size() - 1);
                adapter.notifyItemRemoved(pakhwadaList.size());
            }
        }
    }

    private void finishLoading() {
        isLoading = false;
        swipeRefresh.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        updateEmptyView();
    }

    private void rollbackLoadMore() {
        // Only load-more increments page, so only that mode steps it back, for example from 2 to
        // 1. Clearing isLoadingMore keeps a later removeLoadingItem from deleting a real row.
        if (isLoadingMore) {
            page--;
            isLoadingMore = false;
        }
    }

    private void updateEmptyView() {
        // The "no records" text shows whenever the list is empty, including after an offline start
        // or a failed first load.
        if (pakhwadaList.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared before inflating, so this fragment shows only the filter action and
        // never a duplicate of it.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_filter, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_filter:
                if (app.isNetworkAvailable()) {
                    // Request code 200 is matched in onActivityResult, where the filter values are
                    // applied only if the result code is also 200. NO_HISTORY keeps the filter
                    // screen off the back stack once the user leaves it.
                    startActivityForResult(new Intent(context, ActivityPakhwadaFilter.class).setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY), 200);
                } else {
                    UiUtils.showSnackBar(listLayout, context.getResources().getString(R.string.msg_connection));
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
    public void onRefresh() {
        dismissSnackbar();
        if (app.isNetworkAvailable()) {
            cancelLoading();
            isLoadingMore = false;
            isInitialLoad = false;
            resetList = true;
            hasFilter = false;
            isPullRefresh = true;
            fetchLocation();
        } else {
            finishLoading();
            UiUtils.showSnackBar(listLayout, context.getResources().getString(R.string.msg_connection));
        }
    }

    private boolean hasLocationPermission() {
        return ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED;
    }

    private void requestLocationPermission() {
        // If the rationale should be shown, a snackbar offers the request and the list loads
        // without location in the meantime. Otherwise the system dialog opens directly. Both
        // routes use request code 34, which onRequestPermissionsResult checks.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            showSnackbar(R.string.rationale_finelocation, R.string.text_request,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request the permission
                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    34);
                        }
                    });
            useDefaultLocation();
        } else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    34);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        if (requestCode == 34) {
            // An empty result array means the request was interrupted, so the list loads without
            // location.
            if (grantResults.length <= 0) {
                useDefaultLocation();
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // After a grant, fetchLocation now passes its permission check and continues to
                // the settings check.
                fetchLocation();
            } else {
                // After a denial the list loads without location; the snackbar offers a shortcut
                // to the app details settings screen.
                showSnackbar(R.string.rationale_finelocation, R.string.msg_settings,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent();
                                intent.setAction(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package",
                                        "com.zenrebex", null);
                                intent.setData(uri);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        });
                useDefaultLocation();
            }
        }
    }

    private void checkLocationSettings() {
        // On success, location updates are requested on the current thread's looper, and the first
        // result triggers the load. On failure, only two statuses are handled: a resolvable one
        // opens the system settings dialog, whose result is matched as REQUEST_CHECK_SETTINGS in
        // onActivityResult, and an unavailable change loads without location.
        settingsClient.checkLocationSettings(locationSettingsRequest)
                .addOnSuccessListener(getActivity(), new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
                    }
                })
                .addOnFailureListener(getActivity(), new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // The settings task's failures are treated as ApiException to read the
                        // status code.
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {
                            case CommonStatusCodes.RESOLUTION_REQUIRED:
                                try {
                                    ResolvableApiException resolvable = (ResolvableApiException) e;
                                    resolvable.startResolutionForResult(getActivity(),
                                            ActivityHome.REQUEST_CHECK_SETTINGS);
                                } catch (IntentSender.SendIntentException sie) {
                                    useDefaultLocation();
                                }
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                useDefaultLocation();
                                break;
                        }
                    }
                });
    }

    private void buildSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        locationSettingsRequest = builder.build();
    }

    private void createLocationRequest() {
        locationRequest = new LocationRequest();
        // Updates are asked for every 10 s and at most every 5 s at high accuracy. The callback
        // removes updates after the first result, so each fetchLocation uses one fix.
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(5000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private void createLocationCallback() {
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // If the fix has no location, a message is shown and the load still runs with
                // whatever coordinates were stored before (0 on the first run).
                currentLocation = locationResult.getLastLocation();
                if (currentLocation != null) {
                    latitude = currentLocation.getLatitude();
                    longitude = currentLocation.getLongitude();
                } else {
                    UiUtils.showSnackBar(listLayout, context.getResources().getString(R.string.message_unable_to_get_location));
                }
                loadPakhwada();
                // Removing updates here makes the callback fire once per request. Without it, each
                // new fix would call loadPakhwada again.
                fusedLocationClient.removeLocationUpdates(locationCallback);
            }
        };
    }

    private void initLocationServices() {
        // Must run before any fetchLocation, because checkLocationSettings and the location
        // callback use the objects built here.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        settingsClient = LocationServices.getSettingsClient(getActivity());
        createLocationCallback();
        createLocationRequest();
        buildSettingsRequest();
    }

    private void useDefaultLocation() {
        // Zeroed coordinates make loadPakhwada send empty strings, so the server gets no location
        // for this request.
        latitude = 0;
        longitude = 0;
        loadPakhwada();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The filter result reads title and ministryId from preferences under these keys.
            // hasFilter keeps them through the page-0 reset, isInitialLoad shows the centre
            // progress bar, and the request goes out without location.
            case 200:
                if (resultCode == 200) {
                    cancelLoading();
                    title = prefs.getStringOrEmpty(context.getResources().getString(R.string.pakhwada_title));
                    ministryId = prefs.getStringOrEmpty(context.getResources().getString(R.string.pakhwada_ministry_id));
                    isInitialLoad = true;
                    isLoadingMore = false;
                    resetList = true;
                    hasFilter = true;
                    isPullRefresh = false;
                    useDefaultLocation();
                }
                break;
            case ActivityHome.REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // After the user accepts the settings dialog, fetchLocation runs the
                        // settings check again, which now succeeds and requests updates.
                        fetchLocation();
                        break;
                    case Activity.RESULT_CANCELED:
                        useDefaultLocation();
                        break;
                }
                break;
        }
    }

}
