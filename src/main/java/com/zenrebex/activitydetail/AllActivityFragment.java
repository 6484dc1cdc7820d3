package com.zenrebex.activitydetail;

import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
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
import com.zenrebex.R;
import com.zenrebex.activity.ActivityHome;
import com.zenrebex.activity.adapter.ActivityListAdapter;
import com.zenrebex.application.MyApplication;
import com.zenrebex.pojo.PojoLikeDislike;
import com.zenrebex.pojo.activity.PojoActivity;
import com.zenrebex.pojo.activity.PojoActivityData;
import com.zenrebex.utils.PrefsHelper;
import com.zenrebex.utils.UiUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment represents Activities and events list.
 */
public class AllActivityFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        ActivityListAdapter.OnItemClickListener, ActivityListAdapter.OnLikeClickListener,
        ActivityListAdapter.OnShareClickListener {
    private View rootView;
    private Context context;
    private MyApplication app;
    private PrefsHelper prefManager;
    private String userId;
    private String radius, searchQuery = "";
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView emptyText;
    private ActivityListAdapter adapter;
    private LinearLayoutManager layoutManager;
    private RelativeLayout listLayout;
    private Snackbar snackbar;
    private SearchView searchView;
    private MenuItem searchMenuItem;
    private int currentPage = 0;
    private int totalCount = 0;
    private double latitude = 0.0, longitude = 0.0;
    private boolean loading = false, resetList = true, loadingMore = false;
    /**
     * The last page request sent; dropNextPage cancels it.
     */
    private Call<PojoActivity> activityCall;
    private boolean showFullProgress = true;
    private boolean fromSearch = false;
    private boolean refreshing = false;
    private ArrayList<PojoActivityData> activities = new ArrayList<>();

    private FusedLocationProviderClient fusedLocationClient;
    private SettingsClient settingsClient;
    private LocationRequest locationRequest;
    private LocationSettingsRequest locationSettingsRequest;
    private LocationCallback locationCallback;
    private Location lastLocation;

    // Position of the item whose like button was clicked.
    private int selectedPosition = 0;
    private LocalBroadcastManager broadcastManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_activity_list, container, false);

        context = getActivity();
        app = (MyApplication) getActivity().getApplicationContext();
        setHasOptionsMenu(true);
        broadcastManager = app.getBroadcastManager();
        app.sendAnalyticsEvent(getString(R.string.ga_category_menuactivities), getString(R.string.ga_action_onload),
                getString(R.string.ga_label_create));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before initListener and loadFirstPage, which use them.
        init();
        initListener();
        // The location clients must exist before loadFirstPage, because fetchActivities uses
        // settingsClient and locationCallback.
        setLocationAPIClient();
        loadFirstPage();

        // Register broadcast to dismiss snackbar on adding activity.
        broadcastManager.registerReceiver(dismissReceiver, new IntentFilter(getString(R.string.broadcast_addactivity)));
    }

    // Initialize views.
    private void init() {
        listLayout = (RelativeLayout) rootView.findViewById(R.id.relative_activity_listview);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh_all_activity);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_all_activity);
        emptyText = (TextView) rootView.findViewById(R.id.txt_all_activity_no_record);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar_all_activity);

        // Set font to the empty text.
        emptyText.setTypeface(app.getTypefaceCache().getTypeface("Lato-Regular.ttf", context));

        // The recycler view's size does not depend on its content.
        recyclerView.setHasFixedSize(true);

        // Set layout manager to the recycler view.
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // Add adapter to the recyclerview.
        adapter = new ActivityListAdapter(getActivity(), activities);
        recyclerView.setAdapter(adapter);

        // Set various click listeners to the adapter.
        adapter.setOnItemClickListener(this);
        adapter.setOnLikeClickListener(this);
        adapter.setOnShareClickListener(this);

        // Initialize preference manager to get user id and set a radius received from the user.
        prefManager = new PrefsHelper(context);
        userId = prefManager.getEncryptedString(context.getResources().getString(R.string.pref_userid));
        // The radius defaults to "7" when the user has never set one.
        radius = prefManager.getString(context.getResources().getString(R.string.pref_settings_radius), "7");
    }

    // Set listeners to the swipe refresh and recycler view.
    private void initListener() {
        // A listener to perform action on pull to refresh.
        swipeRefresh.setOnRefreshListener(this);

        // On scroll listener to the recycler view to perform various actions.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                // If first item is in the view then show swipe to refresh functionality
                // else hide.
                if (layoutManager.findFirstCompletelyVisibleItemPosition() <= 0)
                    swipeRefresh.setEnabled(true);
                else
                    swipeRefresh.setEnabled(false);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                // Dismiss snackbar if shown.
                if (dy > 0) dismissSnackBar();

                // Load next page if has next page
                if (dy > 0) {
                    // A page is requested only when fewer rows are loaded than the server total,
                    // no request is in flight, and the user is within two rows of the end. For
                    // example, with 10 rows, 5 visible and the first visible at 4, 10 - 5 = 5 < 6,
                    // so page 1 is requested.
                    if (totalItemCount < totalCount && !loading && (totalItemCount - visibleItemCount) < pastVisibleItems + 2) {
                        if (app.isNetworkAvailable()) {
                            // The page number is advanced before the request. decreasePageNumber
                            // rolls it back if the page fails or comes back empty, so the same
                            // page is asked for again on the next scroll.
                            currentPage++;
                            resetList = false;
                            loadingMore = true;
                            showFullProgress = false;
                            fromSearch = false;
                            refreshing = false;
                            fetchActivitiesFromServer();
                        } else {
                            UiUtils.showSnackBar(listLayout, context.getResources().getString(R.string.msg_connection));
                        }
                    }
                }
            }
        });
    }

    /**
     * To dismiss snackbar if it's shown.
     */
    private void dismissSnackBar() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    /**
     * Loads first page of the list.
     */
    private void loadFirstPage() {
        // If the device is connected to the internet then load first page else load records from the database.
        if (app.isNetworkAvailable()) {
            fetchActivities();
        } else {
            // The offline path reads the cache directly and skips the permission and location
            // steps.
            ArrayList<PojoActivityData> activitiesFromDatabase = MyApplication.getDatabase().getActivities();
            if (activitiesFromDatabase.size() > 0) {
                activities.addAll(activitiesFromDatabase);
                adapter.notifyDataSetChanged();
                // Offline, the total is set to the cached size. The scroll condition
                // totalItemCount < totalCount is then false, so no further pages are requested.
                totalCount = activities.size();
            } else {
                UiUtils.showSnackBar(listLayout, context.getResources().getString(R.string.msg_connection));
            }
            showEmptyText();
        }
    }

    /**
     * Starts location updates if the location permission is granted,
     * otherwise requests the location permission.
     */
    private void fetchActivities() {
        if (hasPermission()) {
            startLocationUpdates();
        } else {
            requestPermission();
        }
    }

    /**
     * Fetches activities from the server.
     */
    private void fetchActivitiesFromServer() {
        // Return if already loading.
        if (loading) return;

        // Fetch activities if connected to the network.
        if (app.isNetworkAvailable()) {
            // This flag blocks overlapping requests from scrolling, location and search. Only
            // hideProgress clears it, and both callback branches call hideProgress.
            loading = true;

            // Show progress bar.
            if (refreshing) {
                swipeRefresh.setRefreshing(true);
                progressBar.setVisibility(View.GONE);
            } else if (showFullProgress) {
                swipeRefresh.setRefreshing(false);
                progressBar.setVisibility(View.VISIBLE);
            } else if (loadingMore) {
                // Show pagination progress.
                swipeRefresh.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                // A null entry is appended as the pagination placeholder row. hideLoadMoreProgress
                // removes the last element, so the placeholder must stay at the end until the
                // response arrives.
                activities.add(null);
                adapter.notifyItemInserted(activities.size() - 1);
            }

            // Reset page and search query if resetting list.
            if (resetList) {
                currentPage = 0;
                if (!fromSearch) {
                    searchQuery = "";
                }
            }

            // Ten items are requested per page. A coordinate of 0.0 is treated as "no location"
            // and sent as an empty string, and a blank radius is sent empty too.
            activityCall = app.getApiInterface().getActivities(String.valueOf(currentPage), "10",
                    "YOUR_API_KEY", userId, searchQuery,
                    (latitude == 0.0) ? "" : String.valueOf(latitude),
                    (longitude == 0.0) ? "" : String.valueOf(longitude),
                    (!TextUtils.isEmpty(radius.trim())) ? radius : "");
            activityCall.enqueue(activityCallback);
        } else {
            UiUtils.showSnackBar(listLayout, context.getResources().getString(R.string.msg_connection));
        }
    }

    // Callback to handle server response.
    private Callback<PojoActivity> activityCallback = new Callback<PojoActivity>() {
        @Override
        public void onResponse(Call<PojoActivity> call, Response<PojoActivity> response) {
            // Responses can arrive after the fragment is detached. getString and the view updates
            // need it attached, so they are skipped otherwise.
            if (isAdded()) {
                // Hide pagination progress if shown.
                hideLoadMoreProgress();

                if (response != null && response.isSuccessful() && response.body() != null) {
                    PojoActivity activitiesWrapper = response.body();
                    if (!TextUtils.isEmpty(activitiesWrapper.get_resultflag()) && activitiesWrapper.get_resultflag().equalsIgnoreCase("1")) {
                        // Clear activities list if resetList is set to true.
                        if (resetList) {
                            totalCount = 0;
                            activities.clear();
                            adapter.notifyDataSetChanged();
                            // Clear activities if not from search result.
                            if (!fromSearch) {
                                // The database cache mirrors only unfiltered lists. Search results
                                // are neither saved nor allowed to clear it, so the offline path
                                // always shows the last plain list.
                                MyApplication.getDatabase().deleteActivities();
                            }
                        }

                        if (activitiesWrapper.getSbactivities().size() > 0) {
                            // Add incoming activities in the fragment list.
                            activities.addAll(activitiesWrapper.getSbactivities());

                            // Notify adapter of change in dataset.
                            adapter.notifyDataSetChanged();

                            // Update total count.
                            totalCount = Integer.valueOf(activitiesWrapper.get_totalcount());

                            // Save activities into the database if not from search.
                            if (!fromSearch) {
                                MyApplication.saveActivities(activitiesWrapper);
                            }
                        } else {
                            // Decrease current page number if no items were returned.
                            decreasePageNumber();
                        }
                    } else {
                        // Decrease current page number if request fails.
                        decreasePageNumber();

                        if (!TextUtils.isEmpty(activitiesWrapper.getMessage())) {
                            UiUtils.showSnackBar(listLayout, activitiesWrapper.getMessage());
                        } else {
                            UiUtils.showSnackBar(listLayout, getString(R.string.message_something_wrong));
                        }
                    }
                } else {
                    // Decrease current page number if request fails.
                    decreasePageNumber();

                    UiUtils.showSnackBar(listLayout, getString(R.string.message_something_wrong));
                }

                // Hide progress.
                hideProgress();
            }
        }

        @Override
        public void onFailure(Call<PojoActivity> call, Throwable t) {
            // A request cancelled by dropNextPage was already undone there.
            if (isAdded() && !call.isCanceled()) {
                hideLoadMoreProgress();
                UiUtils.showSnackBar(listLayout, getString(R.string.message_something_wrong));

                hideProgress();

                // Decrease current page number if request fails.
                decreasePageNumber();
            }
        }
    };

    /**
     * After failed attempt to fetch data from the server,
     * decrease current page value by 1.
     */
    private void decreasePageNumber() {
        // Only pagination requests move currentPage, so only they are rolled back. A first-page or
        // reset load always goes out with page 0 and needs no correction.
        if (loadingMore) {
            currentPage--;
            loadingMore = false;
        }
    }

    /**
     * Loading the list anew gives up a next page still loading: its request is cancelled, its
     * placeholder row removed and its page given back, so its reply is not read as the new first
     * page.
     */
    private void dropNextPage() {
        if (loadingMore && loading) {
            activityCall.cancel();
            hideLoadMoreProgress();
            decreasePageNumber();
            loading = false;
        }
        loadingMore = false;
    }

    // A receiver to perform actions after activity has been submitted successfully.
    private final BroadcastReceiver dismissReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dismiss the snackbar.
            dismissSnackBar();
        }
    };

    /**
     * Hides load more progress bar if shown.
     */
    private void hideLoadMoreProgress() {
        if (loadingMore && activities != null && activities.size() > 0) {
            activities.remove(activities.size() - 1);
            // The index passed is the former last position. For example, with 11 entries and the
            // placeholder at 10, the size after removal is 10, which is the index notified.
            adapter.notifyItemRemoved(activities.size());
        }
    }

    /**
     * To hide a simple progress bar if shown.
     */
    private void hideProgress() {
        loading = false;
        swipeRefresh.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        showEmptyText();
    }

    /**
     * Hide empty text view if the list is not empty. Otherwise show empty text.
     */
    private void showEmptyText() {
        if (activities.size() <= 0)
            emptyText.setVisibility(View.VISIBLE);
        else
            emptyText.setVisibility(View.GONE);
    }

    /**
     * Creates a snackbar.
     *
     * @param messageId text to show.
     * @param actionId  action item text to show.
     * @param listener  click event to handle.
     */
    private void showSnackbar(int messageId, int actionId, View.OnClickListener listener) {
        // An indefinite snackbar is kept in a field so scrolling, expanding search, refreshing or
        // the add-activity broadcast can dismiss it.
        snackbar = Snackbar.make(listLayout, getString(messageId), Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(actionId), listener);
        snackbar.show();
    }

    /**
     * Check permissions.
     */
    private boolean hasPermission() {
        return ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Request permissions.
     */
    private void requestPermission() {
        // If location permission is denied once before then show some rational.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            showSnackbar(R.string.rationale_finelocation, R.string.text_request, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Request permission.
                    requestPermissions(
                            new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                            34);
                }
            });

            // Since the location permission is denied so set default location
            // and fetch activities.
            setDefaultLocationAndFetchActivities();
        } else {
            // If location permission is denied once permanently or never then just request the location permission.
            requestPermissions(
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    34);
        }
    }

    /**
     * Builds a location setting request.
     */
    private void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        locationSettingsRequest = builder.build();
    }

    /**
     * Creates a location request.
     */
    private void createLocationRequest() {
        locationRequest = new LocationRequest();

        // Specify the desired interval for location updates.
        // If the update is faster than specified, you might receive updates for less period.
        locationRequest.setInterval(10000);

        // Specify the fastest rate at which your application will receive update, which is
        // limited by the rate at which other apps receive updates.
        locationRequest.setFastestInterval(5000);

        // Set priority for the location request.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Initializes a location callback to perform action when a location is received.
     */
    private void initLocationCallback() {
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // The callback acts on the first result only and then unregisters itself, so each
                // location request triggers exactly one fetch.
                lastLocation = locationResult.getLastLocation();

                if (lastLocation != null) {
                    // Set received location.
                    latitude = lastLocation.getLatitude();
                    longitude = lastLocation.getLongitude();
                } else {
                    // With no location, the fetch still runs using whatever latitude and longitude
                    // are currently held, possibly the 0.0 defaults.
                    UiUtils.showSnackBar(listLayout, context.getResources().getString(R.string.message_unable_to_get_location));
                }

                // Load activities once location is found.
                fetchActivitiesFromServer();

                // Remove location updates.
                fusedLocationClient.removeLocationUpdates(locationCallback);
            }
        };
    }

    /**
     * Sets location API client.
     */
    private void setLocationAPIClient() {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        settingsClient = LocationServices.getSettingsClient(getActivity());

        // Initializes location callback.
        initLocationCallback();

        // Initializes location request.
        createLocationRequest();

        // Builds location settings request.
        buildLocationSettingsRequest();
    }

    /**
     * Sets default location (0.0, 0.0) and fetches activities.
     */
    private void setDefaultLocationAndFetchActivities() {
        latitude = 0.0;
        longitude = 0.0;
        fetchActivitiesFromServer();
    }

    // Checks the location settings and requests location updates if they are satisfied.
    private void startLocationUpdates() {
        settingsClient.checkLocationSettings(locationSettingsRequest)
                .addOnSuccessListener(getActivity(), new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        fusedLocationClient.requestLocationUpdates(locationRequest,
                                locationCallback, Looper.myLooper());
                    }
                })
                .addOnFailureListener(getActivity(), new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Only the two status codes below are handled. Any other failure code
                        // leads to no fetch.
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                try {
                                    // Show the dialog by calling startResolutionForResult(), and check the result in onActivityResult().
                                    ResolvableApiException rae = (ResolvableApiException) e;
                                    // Request code 35 must match the case checked in
                                    // onActivityResult.
                                    rae.startResolutionForResult(getActivity(), ActivityHome.REQUEST_CHECK_SETTINGS);
                                } catch (IntentSender.SendIntentException sie) {
                                    // Location settings are not available. So use default values for lat and lng.
                                    setDefaultLocationAndFetchActivities();
                                }
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                // Location settings are not available. So use default values for lat and lng.
                                setDefaultLocationAndFetchActivities();
                                break;
                        }
                    }
                });
    }

    /**
     * Performs action when someone clicks on an item.
     *
     * @param position clicked item's position.
     */
    @Override
    public void onItemClick(int position) {
        PojoActivityData activity = activities.get(position);

        if (app.isNotEmptyString(activity.getId())) {
            app.sendAnalyticsEvent(getString(R.string.ga_category_menuactivities),
                    getString(R.string.ga_category_activitydetail),
                    getString(R.string.ga_label_listclick));

            ((ActivityHome) context).setHeaderText(context.getResources().getString(R.string.header_sb_activity_detail));
            Fragment fragment = new ActivityDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putString("id",
                    activity.getId());
            fragment.setArguments(bundle);
            // The detail screen is added on top rather than replacing this one, and it is put on
            // the back stack, so Back returns to this list as it was.
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_content_frame, fragment,
                            context.getResources().getString(R.string.tagActivityDetail))
                    .addToBackStack(context.getResources().getString(R.string.tagActivityDetail))
                    .commit();
        }
    }

    /**
     * Performs an action when someone clicks on the like button.
     *
     * @param position clicked item's position.
     */
    @Override
    public void onLikeClick(int position) {
        this.selectedPosition = position;

        // Hit API if logged in, otherwise show a login prompt.
        if (prefManager.getBoolean(context.getResources().getString(R.string.pref_login))) {
            app.sendAnalyticsEvent(getString(R.string.ga_category_menuactivities), getString(R.string.ga_action_activitylike),
                    getString(R.string.ga_label_likedislike));
            likeDislike();
        } else {
            ((ActivityHome) context).showLoginPrompt(
                    context.getResources().getString(R.string.backstack_login_sbchallenge),
                    context.getResources().getString(R.string.sub_menu_all_challenge),
                    context.getResources().getString(R.string.logintolike),
                    false);
        }
    }

    /**
     * Performs task on the share click.
     *
     * @param position clicked item's position.
     */
    @Override
    public void onShareClick(int position) {
        app.sendAnalyticsEvent(getString(R.string.ga_category_menuactivities), getString(R.string.ga_action_shareclick), getString(R.string.ga_label_share));
        PojoActivityData activity = activities.get(position);

        // Build text that needs to be shared using an intent.
        StringBuilder builder = new StringBuilder();
        builder.append(!TextUtils.isEmpty(activity.getTitle()) ? activity.getTitle() : "")
                .append(" #MyCleanIndia @MyGovIndia ")
                .append(!TextUtils.isEmpty(activity.getUrl()) ? activity.getUrl() : "");
        UiUtils.shareText(context, builder.toString());
    }

    /**
     * Performing like and dislike operation.
     */
    private void likeDislike() {
        // If connected to the network then hit an API.
        if (app.isNetworkAvailable()) {
            // Enable like progress in the adapter.
            activities.get(selectedPosition).setLikeProgressToBeShown(true);
            adapter.notifyItemChanged(selectedPosition);
            // Session cookie value.
            String phpSessionId = prefManager.getEncryptedString(context.getResources().getString(R.string.pref_session_name)) + "=" + prefManager.getEncryptedString(context.getResources().getString(R.string.pref_session_id));

            // API call for like dislike.
            app.getApiInterface().likeDislike(prefManager.getEncryptedString(context.getResources().getString(R.string.pref_session_name)),
                    prefManager.getEncryptedString(context.getResources().getString(R.string.pref_session_token)),
                    phpSessionId,
                    prefManager.getEncryptedString(context.getResources().getString(R.string.pref_userid)),
                    activities.get(selectedPosition).getId(),
                    "YOUR_API_KEY").enqueue(likeCallback);
        } else {
            UiUtils.showToast(context, context.getResources().getString(R.string.msg_connection));
        }
    }

    // Callback to handle server response for like dislike functionality.
    private final Callback<PojoLikeDislike> likeCallback = new Callback<PojoLikeDislike>() {
        @Override
        public void onResponse(Call<PojoLikeDislike> call, Response<PojoLikeDislike> response) {
            if (isAdded()) {
                PojoLikeDislike likeDislike;
                // selectedPosition is a fragment-wide field that a later click can overwrite. It
                // serves as the fallback when the response carries no id.
                int position = selectedPosition;

                if (response != null) {
                    // Msg 403 is returned if its been a long time since logged in and the session got expired, so ask user to log in again.
                    if (response.code() == 403) {
                        ((ActivityHome) context).showLoginPrompt(context.getResources().getString(R.string.backstack_login_sbchallenge),
                                context.getResources().getString(R.string.sub_menu_all_challenge),
                                context.getResources().getString(R.string.session_expired), true);
                    } else if (response.isSuccessful() && response.body() != null) {
                        likeDislike = response.body();

                        if (!TextUtils.isEmpty(likeDislike.get_resultflag()) && likeDislike.get_resultflag().equalsIgnoreCase("1")) {
                            // Find the position of the item with the returned id.
                            if (!TextUtils.isEmpty(likeDislike.getId())) {
                                // The item is located again by id because the list may have been
                                // reset or paged between the request and the response. An id no
                                // longer in the list leaves no row to update.
                                position = -1;
                                for (int i = 0; i < activities.size(); i++) {
                                    if (activities.get(i) != null && activities.get(i).getId().equals(likeDislike.getId())) {
                                        position = i;
                                        break;
                                    }
                                }
                            }

                            // Update data.
                            if (position >= 0 && position < activities.size() && activities.get(position) != null) {
                                activities.get(position).setLikes(likeDislike.getCounter());
                                activities.get(position).setIslikes(likeDislike.getIslike());

                                // Update database.
                                MyApplication.getDatabase().updateLikes(activities.get(position).getId(),
                                        likeDislike.getCounter(),
                                        likeDislike.getIslike());
                            }

                            if (context != null)
                                UiUtils.showToast(context, likeDislike.getMessage());
                        } else {
                            if (!TextUtils.isEmpty(likeDislike.getMessage())) {
                                UiUtils.showToast(context, likeDislike.getMessage());
                            } else {
                                UiUtils.showToast(context, context.getResources().getString(R.string.message_something_wrong));
                            }
                        }
                    } else {
                        UiUtils.showToast(context, context.getResources().getString(R.string.message_something_wrong));
                    }
                } else {
                    UiUtils.showToast(context, context.getResources().getString(R.string.message_something_wrong));
                }

                // Disable like progress bar.
                if (position >= 0 && position < activities.size() && activities.get(position) != null) {
                    activities.get(position).setLikeProgressToBeShown(false);
                    adapter.notifyItemChanged(position);
                }
            }
        }

        @Override
        public void onFailure(Call<PojoLikeDislike> call, Throwable t) {
            if (isAdded()) {
                // Disable progress bar.
                for (int i = 0; i < activities.size(); i++) {
                    if (activities.get(i) != null)
                        activities.get(i).setLikeProgressToBeShown(false);
                }

                UiUtils.showToast(context, context.getResources().getString(R.string.message_something_wrong));
                adapter.notifyItemChanged(selectedPosition);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Check for the integer request code originally supplied to startResolutionForResult().
        switch (requestCode) {
            case ActivityHome.REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // Running fetchActivities again re-checks the permission and the location
                        // settings before requesting a location.
                        fetchActivities();
                        break;
                    case Activity.RESULT_CANCELED:
                        // The user was asked to change settings, but chose not to
                        setDefaultLocationAndFetchActivities();
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // This pairs with the registration in onViewCreated, so each created view holds exactly
        // one registration.
        broadcastManager.unregisterReceiver(dismissReceiver);
        super.onDestroyView();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared first so repeated calls do not add a second search item.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_search, menu);
        searchMenuItem = menu.findItem(R.id.action_search);

        // Associate searchable configuration with the SearchView.
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setSubmitButtonEnabled(false);
        searchView.setQueryHint(context.getResources().getString(R.string.menu_search_bytitle));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Returning false leaves typing to the SearchView's default handling. A search
                // runs only on submit.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                UiUtils.hideKeyboard(getActivity());
                boolean handled = false;

                if (query != null) {
                    // An empty submitted query still runs as a search. It reloads the full list
                    // without touching the cache.
                    search(query.trim());
                    handled = true;
                }

                return handled;
            }
        });

        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                // Collapsing reloads the list with an empty query, flagged as a search, so the
                // cache is left as it was.
                search("");
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                dismissSnackBar();
                return true;
            }
        });
    }

    /**
     * Searches by the @query string.
     *
     * @param query query string for search.
     */
    private void search(String query) {
        UiUtils.hideKeyboard(getActivity());

        if (app.isNetworkAvailable()) {
            app.sendAnalyticsEvent(getString(R.string.ga_category_menuactivities), getString(R.string.ga_action_search), getString(R.string.ga_action_search));
            // Settings.
            dropNextPage();
            showFullProgress = true;
            resetList = true;
            fromSearch = true;
            refreshing = false;
            this.searchQuery = query;
            fetchActivitiesFromServer();
        } else {
            UiUtils.showSnackBar(listLayout, context.getResources().getString(R.string.msg_connection));
        }
    }

    @Override
    public void onRefresh() {
        // Collapse search view if expanded.
        if (searchView != null && searchView.isShown()) {
            // Collapsing the item also fires the collapse listener above, which calls search with
            // an empty query.
            searchView.onActionViewCollapsed();
        }

        if (searchMenuItem != null) {
            searchMenuItem.collapseActionView();
        }

        if (searchView != null) {
            searchView.setQuery("", false);
        }

        // Dismiss snack bar if shown.
        dismissSnackBar();

        // If connected to the network, load first page else show a message to user.
        if (app.isNetworkAvailable()) {
            dropNextPage();
            showFullProgress = false;
            resetList = true;
            fromSearch = false;
            refreshing = true;
            fetchActivities();
        } else {
            // hideProgress stops the spinner that the swipe gesture started.
            hideProgress();
            UiUtils.showSnackBar(listLayout, context.getResources().getString(R.string.msg_connection));
        }
    }

    /**
     * Performs actions upon permission result.
     *
     * @param requestCode  an int value represents a permission request.
     * @param permissions  an array of requested permissions.
     * @param grantResults an array of result response of permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // If permissions result is to handle location permission then handle it otherwise not.
        if (requestCode == 34) {
            // An empty result array means the request was interrupted, so loading falls back to no
            // location instead of waiting.
            if (grantResults.length <= 0) {
                // Zero result means the interaction was cancelled so set location values to default
                // and load activities.
                setDefaultLocationAndFetchActivities();
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // If permission granted then fetch location and load activities.
                fetchActivities();
            } else {
                // If permission has been denied, show a snackbar leading to the app settings
                // and load activities without a location.
                showSnackbar(R.string.rationale_finelocation, R.string.msg_settings, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The details screen opened is the one for the package name given here.
                        Uri uri = Uri.fromParts("package", "com.zenrebex", null);
                        intent.setData(uri);
                        // This flag starts the settings screen as its own task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
                setDefaultLocationAndFetchActivities();
            }
        }
    }
}
