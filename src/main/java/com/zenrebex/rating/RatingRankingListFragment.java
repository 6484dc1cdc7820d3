/*
 * Shows a paged list of rated entries from a remote API, narrowed to the device location when one
 * can be obtained, and lets the user vote on each row. On startup the code checks network, then
 * the location permission, then the location settings, takes one fused location fix and then
 * loads; if the permission or settings step fails, loadWithoutLocation() zeroes the coordinates
 * and loads anyway. Each entry point (startup, scroll, refresh, broadcast, filter result) sets the
 * shared flag fields before loading, and listCallback reads them when the response arrives. Votes
 * from adapter rows go through submitVote() to voteCallback, which writes the mapped value back
 * into the row.
 */
package com.zenrebex.rating;

import android.Manifest;
import android.app.Activity;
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
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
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
import com.google.gson.JsonObject;
import com.zenrebex.activity.ActivityHome;
import com.zenrebex.R;
import com.zenrebex.adapter.RatingListAdapter;
import com.zenrebex.activity.ActivityRatingAndRankingFilter;
import com.zenrebex.application.MyApplication;
import com.zenrebex.pojo.PojoRatingAndRankingDetail;
import com.zenrebex.pojo.PojoRatingRanking;
import com.zenrebex.pojo.PojoRatingRankingNode;
import com.zenrebex.utils.PrefsHelper;
import com.zenrebex.utils.UiUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Paged list of rating entries loaded near the device location, with an optional building filter
 * and per-row voting. Every list request goes through loadRatingList(), and the flag fields below
 * pick how that request shows progress and what it resets.
 */
public class RatingRankingListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RatingListAdapter.RatingSelectionListener {

    /**
     * Anchor view for every snackbar shown by this fragment.
     */
    private RelativeLayout listLayout;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private TextView noRecordsText;
    private ProgressBar progressBar;
    private RatingListAdapter adapter;
    private LinearLayoutManager layoutManager;
    private View rootView;
    private Context context;
    private PrefsHelper prefs;
    /**
     * Zero-based page index sent as a string. Scrolling raises it before a load-more, freshLoad
     * resets it to 0, and rollbackLoadMore() lowers it again.
     */
    private int page = 0;
    /**
     * Total count reported by the server. Scrolling asks for another page only while the adapter's
     * item count is below it, so with 0 no load-more ever fires.
     */
    private int totalCount = 0;
    /**
     * Row index of the last vote, kept so voteCallback can update that row when the response
     * arrives.
     */
    private int selectedPosition = 0;
    /**
     * 0.0 means no coordinate is known. See the request in loadRatingList().
     */
    private double latitude = 0.0, longitude = 0.0;
    /**
     * Star value of the last vote. voteCallback maps it to the stored vote string a second time.
     */
    private float selectedRating = 0.0f;

    /**
     * Only ratingValue starts as "". radius and userId are read in initViews(), and the building
     * fields are filled by the filter result or cleared by a fresh unfiltered load.
     */
    private String radius, userId, buildingId, buildingTitle, buildingType, ratingValue = "";

    /**
     * loadRatingList() checks pullRefresh first, then showProgress, then loadingMore. Every caller
     * sets all of these flags before a load.
     */
    private boolean loading = false;
    /**
     * When true, loadRatingList() resets page to 0 and a successful response clears the list
     * before adding the new rows.
     */
    private boolean freshLoad = true;
    /**
     * When true, a null footer row is appended before the request, and removeLoadingItem() and
     * rollbackLoadMore() take effect.
     */
    private boolean loadingMore = false;
    /**
     * Selects the centered progress bar, as in the initial load and the filter reload, as long as
     * pullRefresh is false.
     */
    private boolean showProgress = true;
    /**
     * Keeps the building fields through a fresh load. Without it they are blanked, so a pull
     * refresh or broadcast drops an earlier filter.
     */
    private boolean hasFilter = false;
    /**
     * Selects the swipe-refresh spinner as the progress indicator.
     */
    private boolean pullRefresh = false;

    /**
     * Application object that supplies the network check, the API interface, the broadcast
     * manager, the typeface cache and storage for the rating details.
     */
    private MyApplication app;
    /**
     * Kept so onDestroyView() can unregister the receiver that initViews() registers.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Holds only the indefinite permission snackbars from showSnackbar(). Snackbars from UiUtils
     * are not stored here.
     */
    private Snackbar snackbar;

    /**
     * The adapter gets this same list in initViews(), so adding, clearing or editing it followed
     * by a notify call updates the rows. During a load-more it may end with a null footer entry.
     */
    private ArrayList<PojoRatingAndRankingDetail> ratingList = new ArrayList<PojoRatingAndRankingDetail>();

    /**
     * When the broadcast arrives, the list reloads from page 0 as a pull-refresh without a filter.
     * It calls loadRatingList() directly, so the last known coordinates are reused and no new
     * location fix is taken.
     */
    private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Removes a pending permission snackbar before the reload.
            dismissSnackbar();

            if (app.isNetworkAvailable()) {
                loadingMore = false;
                showProgress = false;
                freshLoad = true;
                hasFilter = false;
                pullRefresh = true;
                loadRatingList();
            } else {
                // Clears any spinner and updates the empty view so the screen is not left in a
                // loading state while offline.
                finishLoading();
                UiUtils.showSnackBar(listLayout, RatingRankingListFragment.this.context.getResources().getString(R.string.msg_connection));
            }
        }
    };

    private LocationCallback locationCallback;
    private LocationRequest locationRequest;
    private Location lastLocation;
    private FusedLocationProviderClient locationClient;
    private SettingsClient settingsClient;
    private LocationSettingsRequest settingsRequest;

    /**
     * Handles every list response. It removes the footer, merges or replaces the rows according to
     * freshLoad, undoes a load-more page step on any failure, and finishes with finishLoading().
     */
    private Callback<PojoRatingRanking> listCallback = new Callback<PojoRatingRanking>() {
        @Override
        public void onResponse(Call<PojoRatingRanking> call, Response<PojoRatingRanking> response) {
            // The response can arrive after the fragment has been detached. getString() and the
            // view calls below need an attached fragment, so the whole body is skipped then.
            if (isAdded()) {
                // The footer must leave the list before new rows are appended. Otherwise the null
                // entry would sit between the old page and the new one.
                removeLoadingItem();

                if (response != null && response.isSuccessful() && response.body() != null) {
                    PojoRatingRanking pojoRatingRanking = response.body();

                    // The server signals success with a result flag of "1", compared
                    // case-insensitively. Any other value, or an empty one, takes the error branch
                    // and shows the server's message.
                    if (!TextUtils.isEmpty(pojoRatingRanking.getResultflag()) && pojoRatingRanking.getResultflag().equalsIgnoreCase("1")) { //success
                        // A fresh load replaces the list. totalCount goes back to 0, so an empty
                        // first page leaves paging disabled.
                        if (freshLoad) {
                            totalCount = 0;
                            ratingList.clear();
                            adapter.notifyDataSetChanged();
                        }

                        // totalCount is updated only when rows arrive. For example, if load-more
                        // page 3 returns no rows, page goes back to 2 and loadingMore is cleared.
                        if (pojoRatingRanking.getDetail().size() > 0) {
                            ratingList.addAll(pojoRatingRanking.getDetail());
                            adapter.notifyDataSetChanged();
                            // Hands the whole accumulated list to the application object after
                            // each non-empty page.
                            app.setRatingDetails(ratingList);
                            totalCount = Integer.valueOf(pojoRatingRanking.get_totalcount());
                        } else {
                            rollbackLoadMore();
                        }
                    } else {
                        // A failed result flag also returns a load-more page index, so the next
                        // scroll asks for the same page again.
                        rollbackLoadMore();

                        if (!TextUtils.isEmpty(pojoRatingRanking.getMessage())) {
                            UiUtils.showSnackBar(listLayout, pojoRatingRanking.getMessage());
                        } else {
                            UiUtils.showSnackBar(listLayout, getString(R.string.message_something_wrong));
                        }
                    }
                } else {
                    // An unsuccessful HTTP status or an empty body is handled like a failed result
                    // flag, with a generic message.
                    rollbackLoadMore();
                    UiUtils.showSnackBar(listLayout, getString(R.string.message_something_wrong));
                }

                // finishLoading() runs after the list has changed because updateEmptyView() uses
                // the final list size to show or hide the no-records text.
                finishLoading();
            }

        }

        @Override
        public void onFailure(Call<PojoRatingRanking> call, Throwable t) {
            if (isAdded()) {
                // Footer removal happens here too, because loadingMore is still set when a
                // load-more fails.
                removeLoadingItem();
                UiUtils.showSnackBar(listLayout, getString(R.string.message_something_wrong));
                finishLoading();
                rollbackLoadMore();
            }
        }
    };

    /**
     * Handles the vote response. On success it stores the vote on the row at selectedPosition and
     * refreshes the adapter. In every case it hides the progress bar that submitVote() showed.
     */
    private Callback<PojoRatingRankingNode> voteCallback = new Callback<PojoRatingRankingNode>() {
        @Override
        public void onResponse(Call<PojoRatingRankingNode> call, Response<PojoRatingRankingNode> response) {
            if (isAdded()) {
                if (response != null && response.isSuccessful() && response.body() != null) {
                    PojoRatingRankingNode pojoRatingRankingNode = response.body();

                    // For example, a 3-star vote stores "50" on the row and in ratingValue. A
                    // rating outside 1 to 5 changes no row but still refreshes the adapter.
                    if (!TextUtils.isEmpty(pojoRatingRankingNode.get_resultflag()) && pojoRatingRankingNode.get_resultflag().equalsIgnoreCase("1")) { //success
                        if (selectedRating == 1) {
                            ratingValue = "0";
                            ratingList.get(selectedPosition).setUserIdVote(ratingValue);
                        } else if (selectedRating == 2) {
                            ratingValue = "25";
                            ratingList.get(selectedPosition).setUserIdVote(ratingValue);
                        } else if (selectedRating == 3) {
                            ratingValue = "50";
                            ratingList.get(selectedPosition).setUserIdVote(ratingValue);
                        } else if (selectedRating == 4) {
                            ratingValue = "75";
                            ratingList.get(selectedPosition).setUserIdVote(ratingValue);
                        } else if (selectedRating == 5) {
                            ratingValue = "100";
                            ratingList.get(selectedPosition).setUserIdVote(ratingValue);
                        }

                        adapter.notifyDataSetChanged();
                    } else {
                        if (!TextUtils.isEmpty(pojoRatingRankingNode.getMessage())) {
                            UiUtils.showSnackBar(listLayout, pojoRatingRankingNode.getMessage());
                        } else {
                            UiUtils.showSnackBar(listLayout, getString(R.string.message_something_wrong));
                        }
                    }
                } else {
                    UiUtils.showSnackBar(listLayout, getString(R.string.message_something_wrong));
                }

                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFailure(Call<PojoRatingRankingNode> call, Throwable t) {
            if (isAdded()) {
                // A transport failure leaves the row's stored vote unchanged.
                UiUtils.showSnackBar(listLayout, getString(R.string.message_something_wrong));
                progressBar.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Binds the views, attaches the adapter to the shared list, reads the radius and user id from
     * preferences, and registers the update receiver. app and context must already be set by
     * onCreateView().
     */
    private void initViews() {
        listLayout = rootView.findViewById(R.id.relative_rating_ranking_list);
        swipeRefresh = rootView.findViewById(R.id.swiperefresh_rating_ranking);
        recyclerView = rootView.findViewById(R.id.recyclerview_rating_ranking);
        noRecordsText = rootView.findViewById(R.id.textview_rating_ranking_no_records);
        progressBar = rootView.findViewById(R.id.progressbar_rating_ranking);

        noRecordsText.setTypeface(app.getTypefaceCache().getTypeface("Lato-Regular.ttf", context));

        // Lets the RecyclerView skip relayout of its own size when the adapter contents change.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // Passing this fragment as the selection listener routes star taps in each row to
        // onRatingSelected().
        adapter = new RatingListAdapter(getActivity(), ratingList, this);
        recyclerView.setAdapter(adapter);

        prefs = new PrefsHelper(context);
        // The radius defaults to "7" when no preference is stored.
        radius = prefs.getString(context.getResources().getString(R.string.pref_settings_radius), "7");
        userId = prefs.getEncryptedString(context.getResources().getString(R.string.pref_userid));

        broadcastManager = app.getBroadcastManager();
        // The receiver listens for the app-internal update broadcast and stays registered until
        // onDestroyView().
        broadcastManager.registerReceiver(connectionReceiver,
                new IntentFilter(context.getResources().getString(R.string.broadcastRRUpdate)));
    }

    /**
     * Wires pull-to-refresh and the scroll listener that drives paging and the swipe enablement.
     */
    private void setupListeners() {
        swipeRefresh.setOnRefreshListener(this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                // Any downward scroll dismisses the permission snackbar.
                if (dy > 0) { //check for scroll down
                    dismissSnackbar();
                }

                // Paging needs a downward scroll, fewer items shown than the server total, and no
                // request in flight. The loading guard prevents a second request while the footer
                // is showing.
                if (dy > 0 && totalItemCount < totalCount && !loading) {
                    // Fires when the last visible row is within about two rows of the end. For
                    // example, with 10 items, 6 visible and the first at index 3, 10 - 6 = 4 < 5,
                    // so the next page loads.
                    if ((totalItemCount - visibleItemCount) < (firstVisibleItemPosition + 2)) {
                        if (app.isNetworkAvailable()) {
                            // The page is advanced before the request is sent. rollbackLoadMore()
                            // undoes this if the load-more request fails or returns nothing.
                            page++;
                            freshLoad = false;
                            loadingMore = true;
                            showProgress = false;
                            hasFilter = false;
                            pullRefresh = false;
                            loadRatingList();
                        } else {
                            UiUtils.showSnackBar(listLayout, RatingRankingListFragment.this.context.getResources().getString(R.string.msg_connection));
                        }
                    }

                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Pull-to-refresh is enabled only when the first row is fully visible, or when the
                // list is empty and the result is -1, so a pull in mid-list scrolls instead of
                // refreshing.
                if (layoutManager.findFirstCompletelyVisibleItemPosition() <= 0)
                    swipeRefresh.setEnabled(true);
                else swipeRefresh.setEnabled(false);
            }
        });
    }

    /**
     * context and app are set here because initViews() and the callbacks depend on them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ratingranking_list, container, false);
        context = getActivity();
        app = (MyApplication) getActivity().getApplicationContext();
        // Needed for onPrepareOptionsMenu() to be called, which adds the filter item.
        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Order matters. initViews() binds the views that setupListeners() uses, and
     * initLocationServices() builds the location clients and request that startLoading() ->
     * fetchLocation() -> checkLocationSettings() need.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        setupListeners();
        initLocationServices();
        startLoading();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clearing first drops items that the host activity or an earlier pass inflated, so only
        // the filter menu shows and it is not duplicated.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_filter, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean status;

        switch (item.getItemId()) {
            case R.id.action_filter:
                if (app.isNetworkAvailable()) {
                    // Request code 200 is matched, together with result code 200, in
                    // onActivityResult().
                    startActivityForResult(new Intent(context, ActivityRatingAndRankingFilter.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY), 200);
                } else {
                    UiUtils.showSnackBar(listLayout, RatingRankingListFragment.this.context.getResources().getString(R.string.msg_connection));
                }

                // The filter item counts as handled even when offline and nothing is opened.
                status = true;
                break;

            default:
                status = super.onOptionsItemSelected(item);
                break;
        }

        return status;
    }

    private void dismissSnackbar() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    /**
     * Starting point of the initial load. The flag fields still hold their defaults, so the first
     * request uses the centered progress bar and a fresh load.
     */
    private void startLoading() {
        if (app.isNetworkAvailable()) {
            fetchLocation();
        } else {
            // Offline at startup nothing is requested. A later refresh or the update broadcast has
            // to load the list.
            UiUtils.showSnackBar(listLayout, getString(R.string.msg_connection));
            updateEmptyView();
        }
    }

    /**
     * Each path ends in a load: with permission, through the settings check and the location
     * callback; without it, through the permission flow and its fallbacks.
     */
    private void fetchLocation() {
        if (hasLocationPermission()) {
            checkLocationSettings();
        } else {
            requestLocationPermission();
        }
    }

    private void loadRatingList() {
        // Only one list request may be in flight. loading is set here and cleared only in
        // finishLoading().
        if (!loading) {
            if (app.isNetworkAvailable()) {
                loading = true;

                // The first matching branch decides. pullRefresh wins over showProgress, and if
                // all three are false no progress indicator is shown.
                if (pullRefresh) {
                    swipeRefresh.setRefreshing(true);
                    progressBar.setVisibility(View.GONE);
                } else if (showProgress) {
                    swipeRefresh.setRefreshing(false);
                    progressBar.setVisibility(View.VISIBLE);
                } else if (loadingMore) {
                    swipeRefresh.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                    // null entry acts as the load-more footer row
                    ratingList.add(null);
                    // The footer is the last index after the add. For example, 10 rows make size
                    // 11, and item 10 is inserted.
                    adapter.notifyItemInserted(ratingList.size() - 1);
                }

                // The page reset applies only to fresh loads. A load-more keeps the page that the
                // scroll listener raised.
                if (freshLoad) {
                    page = 0;

                    if (!hasFilter) {
                        buildingId = "";
                        buildingTitle = "";
                        buildingType = "";
                    }
                }

                // Page size is 10. A coordinate of exactly 0.0 is treated as "no location" and sent
                // as an empty string, so loadWithoutLocation() makes the server query
                // location-free.
                app.getApiInterface().ratingAndRankingList(String.valueOf(page),
                        "10",
                        userId,
                        "YOUR_API_KEY",
                        latitude == 0.0 ? "" : String.valueOf(latitude),
                        longitude == 0.0 ? "" : String.valueOf(longitude),
                        !TextUtils.isEmpty(radius.trim()) ? radius : "",
                        !TextUtils.isEmpty(buildingId) ? buildingId : "",
                        !TextUtils.isEmpty(buildingTitle) ? buildingTitle : "",
                        !TextUtils.isEmpty(buildingType) ? buildingType : "")
                        .enqueue(listCallback);
            } else {
                UiUtils.showSnackBar(listLayout, RatingRankingListFragment.this.context.getResources().getString(R.string.msg_connection));
            }
        }
    }

    /**
     * Removes the last entry, which is the footer when loadingMore is set. Removed index equals
     * the new size. For example, size 11 becomes 10, and item 10 is removed.
     */
    private void removeLoadingItem() {
        if (loadingMore && ratingList != null && ratingList.size() > 0) {
            ratingList.remove(ratingList.size() - 1);
            adapter.notifyItemRemoved(ratingList.size());
        }
    }

    /**
     * Resets every progress indicator whichever one was shown, and refreshes the empty text from
     * the current list size.
     */
    private void finishLoading() {
        loading = false;
        swipeRefresh.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        updateEmptyView();
    }

    /**
     * Only a load-more is undone. For example, page 2 fails and becomes 1, so the next scroll
     * requests page 2 again. A fresh load's page 0 is left alone.
     */
    private void rollbackLoadMore() {
        if (loadingMore) {
            page--;
            loadingMore = false;
        }
    }

    /**
     * The callbacks remove the footer before calling this, so a lone footer does not hide the
     * empty text.
     */
    private void updateEmptyView() {
        if (ratingList.size() <= 0) {
            noRecordsText.setVisibility(View.VISIBLE);
        } else {
            noRecordsText.setVisibility(View.GONE);
        }
    }

    private boolean hasLocationPermission() {
        // Only fine location is checked. Coarse location alone counts as not granted.
        return ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The rationale is shown after an earlier denial. While the snackbar waits for the user,
     * loadWithoutLocation() loads the list without location. The result of request code 34 comes
     * back in onRequestPermissionsResult.
     */
    private void requestLocationPermission() {
        // The rationale call is true after an earlier denial that was not permanent. On the first
        // request or after a permanent denial it is false, and the system dialog is asked for
        // directly.
        boolean permissionAsked = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION);

        if (permissionAsked) {
            showSnackbar(R.string.rationale_finelocation, R.string.text_request, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 34);
                }
            });
            loadWithoutLocation();
        } else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 34);
        }
    }

    /**
     * On success, updates are requested on the calling thread's looper, and the location callback
     * performs the load. Tying both listeners to the activity lets them be removed when the
     * activity stops.
     */
    private void checkLocationSettings() {
        settingsClient.checkLocationSettings(settingsRequest)
                .addOnSuccessListener(getActivity(), new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        locationClient.requestLocationUpdates(locationRequest, locationCallback,
                                Looper.myLooper());
                    }
                })
                .addOnFailureListener(getActivity(), new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {
                            // The system dialog lets the user turn on location. Its result code
                            // comes back with ActivityHome.REQUEST_CHECK_SETTINGS and is handled
                            // in onActivityResult().
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                try {
                                    ((ResolvableApiException) e).startResolutionForResult(getActivity(), ActivityHome.REQUEST_CHECK_SETTINGS);
                                } catch (IntentSender.SendIntentException e1) {
                                    // If the dialog cannot be launched, the list still loads,
                                    // without coordinates.
                                    loadWithoutLocation();
                                }
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                loadWithoutLocation();
                                break;
                        }
                    }
                });
    }

    /**
     * Wraps locationRequest, so the settings check asks whether the device can serve high-accuracy
     * updates.
     */
    private void buildSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        settingsRequest = builder.build();
    }

    private void createLocationRequest() {
        // 10 s interval, 5 s fastest interval, high accuracy. Updates are removed after the first
        // result, so each fetchLocation() uses one fix.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private void createLocationCallback() {
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // With no fix, the previous coordinates stay in the fields (0.0 if none was ever
                // taken) and the load still runs with them.
                lastLocation = locationResult.getLastLocation();

                if (lastLocation != null) {
                    latitude = lastLocation.getLatitude();
                    longitude = lastLocation.getLongitude();
                } else {
                    UiUtils.showSnackBar(listLayout, RatingRankingListFragment.this.context.getResources().getString(R.string.message_unable_to_get_location));
                }

                // Removing the updates right after the load makes the request one-shot.
                // loadRatingList() does nothing while another request is in flight.
                loadRatingList();
                locationClient.removeLocationUpdates(locationCallback);
            }
        };
    }

    /**
     * createLocationCallback() and createLocationRequest() must run before buildSettingsRequest(),
     * because buildSettingsRequest() reads locationRequest.
     */
    private void initLocationServices() {
        // Needs an attached activity, which holds in onViewCreated() where this is called.
        locationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        settingsClient = LocationServices.getSettingsClient(getActivity());
        createLocationCallback();
        createLocationRequest();
        buildSettingsRequest();
    }

    /**
     * Sets no flag fields. The load runs with whatever the caller set, so a pull refresh denied
     * location still uses the swipe spinner.
     */
    private void loadWithoutLocation() {
        latitude = 0.0;
        longitude = 0.0;
        loadRatingList();
    }

    /**
     * Kept in a field so that dismissSnackbar() can dismiss it on scroll, refresh or broadcast.
     */
    private void showSnackbar(int msgId, int btnTextId, View.OnClickListener clickListener) {
        // LENGTH_INDEFINITE keeps the prompt until its action is tapped or dismissSnackbar() runs.
        snackbar = Snackbar.make(listLayout, getString(msgId), Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(btnTextId), clickListener);
        snackbar.show();
    }

    /**
     * Reads the ratingValue field, so onRatingSelected() must set it first. For a 4-star vote the
     * body is {"votes":{"0":{"value":"75","entity_id":id,"uid":userId}}}.
     */
    private JsonObject buildVoteBody(String entityId) {
        JsonObject voteObj = new JsonObject();
        voteObj.addProperty("value", ratingValue);
        voteObj.addProperty("entity_id", entityId);
        voteObj.addProperty("uid", userId);

        JsonObject voteMapObj = new JsonObject();
        voteMapObj.add("0", voteObj);

        JsonObject mainObj = new JsonObject();
        mainObj.add("votes", voteMapObj);

        return mainObj;
    }

    /**
     * Uses the same centered progress bar as list loads and does not check the loading flag, so a
     * vote can be in flight during a list request.
     */
    private void submitVote(String entityId) {
        if (app.isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            app.getApiInterface().setRating(buildVoteBody(entityId)).enqueue(voteCallback);
        } else {
            UiUtils.showSnackBar(listLayout, RatingRankingListFragment.this.context.getResources().getString(R.string.msg_connection));
        }
    }

    /**
     * Maps 1 to 5 stars to 0, 25, 50, 75 and 100. Any other rating sends an empty value, which the
     * server refuses. Falls back to the nid when the entity id is empty.
     */
    @Override
    public void onRatingSelected(int position, float rating) {
        // Both values go into fields because voteCallback needs them once the response arrives.
        selectedPosition = position;
        selectedRating = rating;
        ratingValue = "";

        if (rating == 1) {
            ratingValue = "0";
        } else if (rating == 2) {
            ratingValue = "25";
        } else if (rating == 3) {
            ratingValue = "50";
        } else if (rating == 4) {
            ratingValue = "75";
        } else if (rating == 5) {
            ratingValue = "100";
        }

        // position indexes ratingList directly, the same list the adapter shows.
        submitVote(!TextUtils.isEmpty(ratingList.get(position).getEntityId()) ? ratingList.get(position).getEntityId()
                : ratingList.get(position).getNid());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request and result code are both 200 for the filter screen. hasFilter keeps the stored
        // building fields through loadRatingList(). loadWithoutLocation() reloads without location.
        if ((requestCode == 200) && (resultCode == 200)) {
            // The building fields come from preferences, and onActivityResult() then reloads the
            // list with them.
            buildingId = prefs.getStringOrEmpty(context.getResources().getString(R.string.pref_buildingId));
            buildingTitle = prefs.getStringOrEmpty(context.getResources().getString(R.string.pref_buildingTitle));
            buildingType = prefs.getStringOrEmpty(context.getResources().getString(R.string.pref_buildingType));

            // A filtered reload shows the centered progress bar, replaces the list from page 0,
            // and keeps the building fields through loadRatingList().
            showProgress = true;
            loadingMore = false;
            freshLoad = true;
            hasFilter = true;
            pullRefresh = false;
            loadWithoutLocation();
        } else if (requestCode == ActivityHome.REQUEST_CHECK_SETTINGS) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    fetchLocation();
                    break;

                case Activity.RESULT_CANCELED:
                    loadWithoutLocation();
                    break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Matches the registration in initViews(), so broadcasts stop once the views are gone.
        if (connectionReceiver != null)
            broadcastManager.unregisterReceiver(connectionReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 34:
                // An empty result array comes from an interrupted permission request, and the list
                // then loads without location.
                if (grantResults.length <= 0) {
                    loadWithoutLocation();
                } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fetchLocation();
                } else {
                    // On denial, a settings shortcut is shown and the list loads without location.
                    showSnackbar(R.string.rationale_finelocation, R.string.msg_settings, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens the system app-details screen for the "com.zenrebex" package
                            // in a new task, where the user can grant the permission by hand.
                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", "com.zenrebex", null));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    });
                    loadWithoutLocation();
                }
        }
    }

    /**
     * Unlike the broadcast, a refresh goes through fetchLocation() to get a new location first. The
     * actual load then starts from the location callback or from loadWithoutLocation().
     */
    @Override
    public void onRefresh() {
        // Removes the permission snackbar before refreshing.
        dismissSnackbar();

        if (app.isNetworkAvailable()) {
            loadingMore = false;
            showProgress = false;
            freshLoad = true;
            hasFilter = false;
            pullRefresh = true;
            fetchLocation();
        } else {
            // Stops the spinner that the swipe gesture started, because no request will clear it.
            finishLoading();
            UiUtils.showSnackBar(listLayout, RatingRankingListFragment.this.context.getResources().getString(R.string.msg_connection));
        }
    }
}
