/*
 * Shows a paged, searchable list of activities for one theme picked from a popup filter menu,
 * optionally narrowed to the device's location and a radius preference. onViewCreated wires the
 * views and the scroll listener, builds the location clients and requests the themes. The theme
 * reply fills the filter menu, selects the first theme and calls ensureLocation, which ends in
 * loadActivities either through a single location fix or through resetLocation. Each entry point
 * (search, filter, pull, scroll) sets the shared flags resetList, loadingMore, showProgress,
 * keepQuery and pullRefresh before loading, and activityCallback reads them to replace or extend
 * the list. A like click sends a request whose reply updates one row and the local database.
 */
package com.zenrebex.map.theme;

import android.Manifest;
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
import android.support.v7.widget.PopupMenu;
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
import com.zenrebex.activitydetail.ActivityDetailFragment;
import com.zenrebex.application.MyApplication;
import com.zenrebex.pojo.PojoLikeDislike;
import com.zenrebex.pojo.PojoSbTheme;
import com.zenrebex.pojo.PojoSbThemeDetail;
import com.zenrebex.pojo.activity.PojoActivity;
import com.zenrebex.pojo.activity.PojoActivityData;
import com.zenrebex.utils.PrefsHelper;
import com.zenrebex.utils.UiUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the swipe layout's refresh listener and as the adapter's item, like and share listener,
 * so row clicks come back here as positions into activities.
 */
public class ThemeActivityFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener, ActivityListAdapter.OnItemClickListener,
        ActivityListAdapter.OnLikeClickListener, ActivityListAdapter.OnShareClickListener {

    private View rootView;

    private RelativeLayout listLayout;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView noRecordText;
    private ProgressBar progressBar;

    private ActivityListAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Backing list shared with the adapter, which reads it directly, so every change here is
     * followed by an adapter notify call. While a next page loads it ends with a null footer
     * entry.
     */
    private ArrayList<PojoActivityData> activities;

    private LocalBroadcastManager localBroadcastManager;

    private Context hostContext;
    private MyApplication app;

    private PrefsHelper prefs;

    /**
     * Read once in initViews; radius defaults to "7" when the preference is unset, and a blank
     * radius is sent as an empty string.
     */
    private String userId;
    private String radius;
    /**
     * page is the zero-based page sent to the server, totalCount the server's total used to stop
     * paging, and clickedPosition the row of the last like click that likeCallback falls back to.
     */
    private int page, totalCount, clickedPosition;
    /**
     * A value of 0.0 means no known location; loadActivities then sends an empty string instead of
     * the number.
     */
    private double latitude, longitude;
    /**
     * themeNid selects the theme sent with each page request; it stays empty until a theme reply
     * that contains themes arrives.
     */
    private String searchQuery,themeNid;

    private SearchView searchView;
    private MenuItem searchMenuItem;
    private Snackbar snackbar;
    private PopupMenu filterMenu;
    /**
     * Kept in the same order as the filter menu items, so theme i corresponds to menu item id i +
     * 100.
     */
    private ArrayList<PojoSbThemeDetail> themeDetails;
    /**
     * isLoading blocks further theme fetches and scroll paging while a request runs; resetList
     * makes the next load start at page 0 and replace the list; loadingMore marks a next-page load
     * with a footer row; showProgress and pullRefresh choose the indicator; keepQuery keeps
     * searchQuery through a reset.
     */
    private boolean isLoading, resetList, loadingMore, showProgress, keepQuery, pullRefresh;

    private FusedLocationProviderClient locationClient;
    private LocationCallback locationCallback;
    private SettingsClient settingsClient;

    /**
     * Built once in setupLocation and reused by every settings check and location update request.
     */
    private LocationRequest locationRequest;
    private LocationSettingsRequest settingsRequest;

    private Location lastLocation;
    /**
     * The last page request sent; dropNextPage cancels it.
     */
    private Call<PojoActivity> activityCall;
    /**
     * Either outcome of the theme request ends with finishLoading(false) and ensureLocation, so
     * the activity list is requested even when no theme could be loaded, in which case themeNid
     * stays empty.
     */
    private final Callback<PojoSbTheme> themeCallback = new Callback<PojoSbTheme>() {
        @Override
        public void onFailure(Call<PojoSbTheme> call, Throwable throwable) {
            if (isAdded() && getActivity() != null) {
                UiUtils.showSnackBar(listLayout, getString(R.string.message_something_wrong));
                finishLoading(false);
                ensureLocation();
            }
        }

        @Override
        public void onResponse(Call<PojoSbTheme> call, Response<PojoSbTheme> response) {
            if (isAdded()) {
                // Cleared first so that a reply without themes leaves no theme selected rather
                // than a stale one.
                themeNid ="";
                if (response != null && response.isSuccessful() && response.body() != null) {
                    PojoSbTheme pojoSbTheme = response.body();
                    if (!TextUtils.isEmpty(pojoSbTheme.get_resultflag()) && pojoSbTheme.get_resultflag().equalsIgnoreCase("1")) {
                        if (pojoSbTheme.getThemeDetails() != null && pojoSbTheme.getThemeDetails().size() > 0) {
                            for (int i = 0; i < pojoSbTheme.getThemeDetails().size(); i++) {
                                // Each theme becomes a checkable item in group 1 with id i + 100
                                // and order i; for example, the third theme gets id 102.
                                filterMenu.getMenu()
                                        .add(1, i + 100, i, pojoSbTheme.getThemeDetails().get(i)
                                                .getTitle())
                                        .setCheckable(true);
                            }
                            // Exclusive checking makes the group behave like radio buttons, so
                            // only one theme shows as checked.
                            filterMenu.getMenu().setGroupCheckable(1, true, true);
                            themeDetails.clear();
                            themeDetails.addAll(pojoSbTheme.getThemeDetails());

                            // The first theme is the default selection, and menu item 0 is checked
                            // below to match it.
                            themeNid =themeDetails.get(0)
                                    .getNID();

                            filterMenu.getMenu().getItem(0).setChecked(true);
                        }

                    } else {
                        if (!TextUtils.isEmpty(pojoSbTheme.getMessage())) {
                            UiUtils.showSnackBar(listLayout, pojoSbTheme.getMessage());
                        } else {
                            UiUtils.showSnackBar(listLayout, getString(R.string.message_something_wrong));
                        }
                    }
                } else {
                    UiUtils.showSnackBar(listLayout, getString(R.string.message_something_wrong));
                }
                finishLoading(false);
                ensureLocation();
            }
        }
    };
    /**
     * Any reply first removes the footer row if one was added; rollbackPage then gives back the
     * page number on every path that adds no rows.
     */
    private Callback<PojoActivity> activityCallback = new Callback<PojoActivity>() {
        @Override
        public void onFailure(Call<PojoActivity> call, Throwable t) {
            // A request cancelled by dropNextPage was already undone there.
            if (isAdded() && !call.isCanceled()) {
                removeLoadingItem();
                UiUtils.showSnackBar(listLayout, getString(R.string.message_something_wrong));
                finishLoading(true);
                rollbackPage();
            }
        }

        @Override
        public void onResponse(Call<PojoActivity> call, Response<PojoActivity> response) {
            if (isAdded()) {
                removeLoadingItem();
                if (response != null && response.isSuccessful() && response.body() != null) {
                    PojoActivity pojoActivity = response.body();
                    if (!TextUtils.isEmpty(pojoActivity.get_resultflag()) && pojoActivity.get_resultflag().equalsIgnoreCase("1")) {
                        // A reset clears both the rows and totalCount before the new rows are
                        // added, so the first page replaces the old list instead of extending it.
                        if (resetList) {
                            totalCount = 0;

                            activities.clear();
                            adapter.notifyDataSetChanged();
                        }
                        // totalCount is taken from the server only when rows arrive, and the
                        // scroll listener stops paging once the item count reaches it.
                        if (pojoActivity.getSbactivities().size() > 0) {
                            activities.addAll(pojoActivity.getSbactivities());
                            adapter.notifyDataSetChanged();
                            totalCount = Integer.valueOf(pojoActivity.get_totalcount());
                        } else {
                            // An empty page gives its page number back, so a later scroll asks for
                            // the same page again.
                            rollbackPage();
                        }

                    } else {
                        rollbackPage();
                        if (!TextUtils.isEmpty(pojoActivity.getMessage())) {
                            UiUtils.showSnackBar(listLayout, pojoActivity.getMessage());
                        } else {
                            UiUtils.showSnackBar(listLayout, getString(R.string.message_something_wrong));
                        }
                    }
                } else {
                    rollbackPage();
                    UiUtils.showSnackBar(listLayout, getString(R.string.message_something_wrong));
                }
                // Clears isLoading and shows the no-record text when the list ended up empty.
                finishLoading(true);
            }
        }
    };
    /**
     * Registered in onViewCreated for the add-activity broadcast and unregistered in
     * onDestroyView; it only closes the current snackbar.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dismissSnackbar();
        }
    };
    /**
     * The spinner is set in likeActivity before the request; both outcomes clear it and redraw a
     * row.
     */
    private final Callback<PojoLikeDislike> likeCallback = new Callback<PojoLikeDislike>() {
        @Override
        public void onFailure(Call<PojoLikeDislike> call, Throwable throwable) {
            if (isAdded()) {
                // The spinner flag is cleared on every row, but only the clicked row is redrawn.
                // The null footer of a next page still loading is no row.
                for (int i = 0; i < activities.size(); i++) {
                    if (activities.get(i) != null) {
                        activities.get(i).setLikeProgressToBeShown(false);
                    }
                }
                UiUtils.showToast(hostContext, hostContext.getResources().getString(R.string.message_something_wrong));
                adapter.notifyItemChanged(clickedPosition);
            }
        }

        @Override
        public void onResponse(Call<PojoLikeDislike> call, Response<PojoLikeDislike> response) {
            if (isAdded()) {
                // Starts at the clicked row but is replaced by the index of the row whose id
                // matches the reply, so a list reloaded since the click still updates the right
                // row; for example, a click on row 3 whose item is now at row 0 updates row 0.
                int itemPosition = clickedPosition;
                if (response != null) {
                    // A 403 reply is read as an expired session and opens the login prompt; the
                    // row's spinner is still cleared below.
                    if (response.code() == 403) {
                        ((ActivityHome) hostContext).showLoginPrompt(hostContext.getResources().getString(R.string.backstack_login_sbchallenge), hostContext
                                .getResources().getString(R.string.sub_menu_all_challenge), hostContext.getResources().getString(R.string
                                .session_expired), true);
                    } else {
                        if (response.isSuccessful() && response.body() != null) {
                            PojoLikeDislike pojoLikeDislike = response.body();
                            if (!TextUtils.isEmpty(pojoLikeDislike.get_resultflag()) && pojoLikeDislike.get_resultflag()
                                    .equalsIgnoreCase("1")) {
                                if (!TextUtils.isEmpty(pojoLikeDislike.getId())) {
                                    for (int i = 0; i < activities.size(); i++) {
                                        if (activities.get(i).getId().equals(pojoLikeDislike.getId())) {
                                            itemPosition = i;
                                            break;
                                        }
                                    }
                                }

                                // The new counter and like state are written to the row in memory
                                // and then to the local database by activity id, so both agree.
                                activities.get(itemPosition).setLikes(pojoLikeDislike.getCounter());
                                activities.get(itemPosition).setIslikes(pojoLikeDislike.getIslike());

                                MyApplication.getDatabase().updateLikes(activities.get(itemPosition).getId(),
                                        pojoLikeDislike.getCounter(), pojoLikeDislike.getIslike());
                                if (hostContext != null) {
                                    UiUtils.showToast(hostContext, pojoLikeDislike.getMessage());
                                }

                            } else if (!TextUtils.isEmpty(pojoLikeDislike.getMessage())) {
                                UiUtils.showToast(hostContext, pojoLikeDislike.getMessage());
                            } else {
                                UiUtils.showToast(hostContext, hostContext.getResources().getString(R.string.message_something_wrong));
                            }
                        } else {
                            UiUtils.showToast(hostContext, hostContext.getResources().getString(R.string.message_something_wrong));
                        }
                    }
                } else {
                    UiUtils.showToast(hostContext, hostContext.getResources().getString(R.string.message_something_wrong));
                }
                // Runs for every reply, including the 403 and error paths, so the row's spinner
                // never stays on after a reply.
                activities.get(itemPosition).setLikeProgressToBeShown(false);
                adapter.notifyItemChanged(itemPosition);
            }
        }
    };

    /**
     * resetList and showProgress start true so the first load replaces the empty list and shows
     * the central progress bar; zero coordinates mean no location until a fix arrives.
     */
    public ThemeActivityFragment() {
        page = 0;
        totalCount = 0;
        latitude = 0.0;
        longitude = 0.0;
        searchQuery = "";
        isLoading = false;
        resetList = true;
        loadingMore = false;
        showProgress = true;
        keepQuery = false;
        pullRefresh = false;
        themeDetails = new ArrayList<>();
        activities = new ArrayList<>();
        themeNid = "";
        clickedPosition = 0;
    }

    /**
     * Needs rootView, hostContext and app from onCreateView, so it runs from onViewCreated before
     * anything else touches the views.
     */
    private void initViews() {
        listLayout = rootView.findViewById(R.id.relative_activity_listview);
        refreshLayout = rootView.findViewById(R.id.swiperefresh_all_activity);
        recyclerView = rootView.findViewById(R.id.recyclerview_all_activity);
        noRecordText = rootView.findViewById(R.id.txt_all_activity_no_record);
        progressBar = rootView.findViewById(R.id.progressbar_all_activity);

        noRecordText.setTypeface(app.getTypefaceCache().getTypeface("Lato-Regular.ttf", hostContext));

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(hostContext);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter gets the same list object, so additions and removals in activities show up
        // after a notify call without handing a new list to the adapter.
        adapter = new ActivityListAdapter(getActivity(), activities);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        adapter.setOnLikeClickListener(this);
        adapter.setOnShareClickListener(this);
        // Made once, so the themes added when they arrive stay when the menu is prepared again.
        filterMenu = new PopupMenu(hostContext, ((ActivityHome) getActivity()).dummyImage);

        prefs = new PrefsHelper(hostContext);

        // The user id is stored encrypted; both values are read once here and not refreshed while
        // the view lives.
        userId = prefs.getEncryptedString(hostContext.getResources().getString(R.string.pref_userid));
        radius = prefs.getString(hostContext.getResources().getString(R.string.pref_settings_radius), "7");
    }

    /**
     * The snackbar stays until dismissed, and it is kept in a field so dismissSnackbar can close
     * it on scroll, search expand, refresh or broadcast.
     */
    private void showSnackbar(int messageResId, int actionResId, View.OnClickListener
            onClickListener) {
        snackbar = Snackbar.make(listLayout, getString(messageResId), Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(actionResId), onClickListener);
        snackbar.show();
    }

    /**
     * An empty searchString, as sent when the search view collapses, reloads the list without a
     * query. keepQuery stops loadActivities' reset from clearing the new query, and the last known
     * coordinates are reused because location is not fetched again.
     */
    private void search(String searchString) {
        // Hide the keyboard
        UiUtils.hideKeyboard(getActivity());
        if (app.isNetworkAvailable()) {
            app.sendAnalyticsEvent(getString(R.string.ga_category_themeactivities), getString(R.string.ga_action_search),
                    getString(R.string.ga_action_search));
            dropNextPage();
            showProgress = true;
            resetList = true;
            keepQuery = true;
            pullRefresh = false;
            searchQuery = searchString;
            loadActivities();
        } else {
            UiUtils.showSnackBar(listLayout, hostContext.getResources().getString(R.string.msg_connection));
        }
    }

    /**
     * list chooses which empty view to update: true checks the activities, false checks the
     * themes.
     */
    private void finishLoading(boolean list) {
        isLoading = false;
        refreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        if (list) {
            updateActivityEmptyView();
        } else {
            updateThemeEmptyView();
        }
    }

    private void setupListeners() {
        refreshLayout.setOnRefreshListener(this);

        // Scroll state controls whether pull-to-refresh is enabled, and scroll movement triggers
        // paging.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // On RecyclerView scroll we will check whether we can
                // enable or disable the swipeRefreshLayout.

                if (layoutManager.findFirstCompletelyVisibleItemPosition() <= 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                // Dismiss current snackbar
                if (dy > 0) {
                    dismissSnackbar();
                }

                // Loads the next page when scrolling down, more rows exist on the server, nothing
                // is loading and fewer than two rows remain below the visible window. For example,
                // with 10 items, 5 visible and the first visible at 4: 10 - 5 = 5 < 6, so it
                // loads; with the first visible at 2: 5 < 4 is false.
                if (dy > 0 && ((totalItemCount < totalCount) && (!isLoading) && ((totalItemCount - visibleItemCount) < (firstVisibleItemPosition +
                        2)))) {
                    if (app.isNetworkAvailable()) {
                        // The page number is advanced before the request; rollbackPage undoes this
                        // if the page brings no rows or fails.
                        page++;
                        // Not resetting list since we want to add incoming items to
                        // list
                        resetList = false;
                        loadingMore = true;
                        showProgress = false;
                        pullRefresh = false;
                        keepQuery = false;
                        loadActivities();
                    } else {
                        UiUtils.showSnackBar(listLayout, hostContext.getResources().getString(R.string.msg_connection));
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
     * Entry point from onViewCreated. Offline, it neither fetches themes nor asks for a location,
     * so no list load starts until a refresh or search.
     */
    protected void loadThemes() {
        if (app.isNetworkAvailable()) {

            fetchTheme();
        } else {
            updateActivityEmptyView();
            UiUtils.showSnackBar(listLayout, getString(R.string.msg_connection));
        }
    }

    /**
     * Leads to loadActivities either through the one-shot location callback, through resetLocation
     * on a refusal, or through a second pass after the settings dialog.
     */
    protected void ensureLocation() {
        if (hasLocationPermission()) {
            checkLocationSettings();
        } else {
            requestLocationPermission();
        }
    }

    /**
     * isLoading stays true from here until themeCallback calls finishLoading, which also holds
     * back scroll paging during the theme request.
     */
    private void fetchTheme() {
        if (!isLoading) {
            if (app.isNetworkAvailable()) {
                isLoading = true;
                progressBar.setVisibility(View.VISIBLE);
                app.getApiInterface()
                        .getActivitiesThemeNode("8e05ef03752a2bb03b844a3bf2d1a06e")
                        .enqueue(themeCallback);
            } else {
                UiUtils.showSnackBar(listLayout, hostContext.getResources().getString(R.string.msg_connection));
            }
        }
    }

    /**
     * Shows the no-record text when no themes were received.
     */
    private void updateThemeEmptyView() {
        if (themeDetails.size() <= 0) {
            noRecordText.setVisibility(View.VISIBLE);
        } else {
            noRecordText.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the indicator in priority order pullRefresh, showProgress, loadingMore; only the
     * next-page path appends the null footer. A reset forces page 0 and clears the query unless
     * keepQuery is set.
     */
    private void loadActivities() {
        if (app.isNetworkAvailable()) {
            isLoading = true;
            if (pullRefresh) {
                refreshLayout.setRefreshing(true);
                progressBar.setVisibility(View.GONE);
            } else if (showProgress) {
                refreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.VISIBLE);
            } else if (loadingMore) {
                refreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                // The null entry is the footer row; removeLoadingItem takes it off again when the
                // reply arrives or when the load is dropped.
                activities.add(null);
                adapter.notifyItemInserted(activities.size() - 1);
            }

            if (resetList) {
                page = 0;
                if (!keepQuery) {
                    searchQuery = "";
                }
            }

            // The call is stored so dropNextPage can cancel it; coordinates of exactly 0.0 and a
            // blank radius go out as empty strings.
            activityCall = getActivities(String.valueOf(page), userId, searchQuery,latitude
                            == 0.0D ? "" : String.valueOf(latitude), longitude == 0.0D ? "" : String
                            .valueOf(longitude),!TextUtils.isEmpty(radius.trim())?radius:"");
            activityCall.enqueue(activityCallback);
        } else {
            UiUtils.showSnackBar(listLayout, hostContext.getResources().getString(R.string.msg_connection));
        }
    }

    /**
     * The page request; OtherActivitiesFragment asks for the activities under no theme instead.
     */
    protected Call<PojoActivity> getActivities(String page, String userId, String searchQuery, String latitude, String longitude,
                                              String radius) {
        // The page size is fixed at 10, and the theme comes from the themeNid field rather than
        // from a parameter.
        return app.getApiInterface()
                .getActivitiesTheme(page, "10", "8e05ef03752a2bb03b844a3bf2d1a06e", userId, searchQuery, latitude, longitude, radius, themeNid);
    }

    /**
     * Removes the last entry, taken to be the footer, only for a next-page load. The index passed
     * to notifyItemRemoved is the new size, which equals the old last index; for example, 11
     * entries with the footer at 10 leave 10, and position 10 is notified.
     */
    private void removeLoadingItem() {
        if (loadingMore && activities != null && activities.size() > 0) {
            activities.remove(activities.size() - 1);
            adapter.notifyItemRemoved(activities.size());
        }
    }

    /**
     * Only a next-page load moved page forward, so a failed first page never drives page to -1.
     * Clearing loadingMore stops a second rollback for the same request.
     */
    private void rollbackPage() {
        if (loadingMore) {
            page--;
            loadingMore = false;
        }
    }

    /**
     * Loading the list anew gives up a next page still loading: its request is cancelled, its
     * footer removed and its page given back, so its reply is not read as the new first page.
     */
    private void dropNextPage() {
        if (loadingMore && isLoading) {
            activityCall.cancel();
            removeLoadingItem();
            rollbackPage();
            isLoading = false;
        }
        // Cleared in every case so that the reset reply's removeLoadingItem does not drop a real
        // last row left over from an earlier successful next page.
        loadingMore = false;
    }

    private void updateActivityEmptyView() {
        if (activities.size() <= 0) {
            noRecordText.setVisibility(View.VISIBLE);
        } else {
            noRecordText.setVisibility(View.GONE);
        }
    }

    /**
     * Checks only the fine location permission; coarse location alone counts as no permission.
     */
    private boolean hasLocationPermission() {
        return ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * After an earlier refusal, the rationale snackbar offers a new request while the list loads
     * without location at once; request code 34 is matched in onRequestPermissionsResult.
     */
    private void requestLocationPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission
                .ACCESS_FINE_LOCATION)) {
            showSnackbar(R.string.rationale_finelocation, R.string.text_request, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestPermissions(new String[]{Manifest.permission
                            .ACCESS_FINE_LOCATION}, 34);
                }
            });
            resetLocation();
        } else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    34);
        }
    }

    /**
     * The listeners are tied to the host activity, so Play services removes them when that
     * activity stops. On success, one update request is registered on the calling thread's looper,
     * and the callback cancels it after the first result. A resolvable failure opens the system
     * settings dialog, whose result goes to REQUEST_CHECK_SETTINGS. Other status codes fall
     * through the switch with no action.
     */
    private void checkLocationSettings() {
        settingsClient.checkLocationSettings(settingsRequest)
                .addOnSuccessListener(getActivity(), new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
                    }
                })
                .addOnFailureListener(getActivity(), new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // The failures from checkLocationSettings are ApiException instances,
                        // which is what makes this cast and the status code read possible.
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                try {
                                    ResolvableApiException rae = (ResolvableApiException) e;
                                    rae.startResolutionForResult(getActivity(), ActivityHome.REQUEST_CHECK_SETTINGS);
                                } catch (IntentSender.SendIntentException sie) {
                                    resetLocation();
                                }
                                break;

                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                resetLocation();
                                break;
                        }
                    }
                });
    }

    private void buildSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        settingsRequest = builder.build();
    }

    /**
     * Asks for high-accuracy fixes every 10 seconds and at most every 5 seconds, although only the
     * first fix is used.
     */
    private void createLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(5000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Takes a single fix and then unregisters itself. A null location shows a message but still
     * loads, using whatever coordinates were kept from before.
     */
    private void createLocationCallback() {
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                lastLocation = locationResult.getLastLocation();
                if (lastLocation != null) {
                    latitude = lastLocation.getLatitude();
                    longitude = lastLocation.getLongitude();
                } else {
                    UiUtils.showSnackBar(listLayout, hostContext.getResources().getString(R.string.message_unable_to_get_location));
                }
                loadActivities();
                locationClient.removeLocationUpdates(locationCallback);
            }
        };
    }

    /**
     * Must run before ensureLocation, which needs these clients and settingsRequest; onViewCreated
     * calls it before loadThemes for that reason.
     */
    private void setupLocation() {
        locationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        settingsClient = LocationServices.getSettingsClient(getActivity());

        createLocationCallback();
        createLocationRequest();
        buildSettingsRequest();
    }

    /**
     * Zero coordinates make loadActivities send empty location fields, so the list loads without a
     * location filter.
     */
    private void resetLocation() {
        latitude = 0.0d;
        longitude = 0.0d;
        loadActivities();
    }

    /**
     * Turns on the clicked row's spinner before the request. The cookie is the session name and
     * session id joined by "="; for example, a name "S" and an id "x" give "S=x".
     */
    private void likeActivity() {
        if (app.isNetworkAvailable()) {
            activities.get(clickedPosition).setLikeProgressToBeShown(true);
            adapter.notifyItemChanged(clickedPosition);

            String cookieValue = prefs.getEncryptedString(hostContext.getResources().getString(R.string.pref_session_name)) + "=" + prefs
                    .getEncryptedString(hostContext.getResources().getString(R.string.pref_session_id));
            app.getApiInterface()
                    .likeDislike(prefs.getEncryptedString(hostContext.getResources().getString(R.string.pref_session_name)),
                            prefs.getEncryptedString(hostContext.getResources().getString(R.string.pref_session_token)), cookieValue,
                            prefs.getEncryptedString(hostContext.getResources().getString(R.string.pref_userid)),
                            activities.get(clickedPosition).getId(), "8e05ef03752a2bb03b844a3bf2d1a06e")
                    .enqueue(likeCallback);
        } else {
            UiUtils.showToast(hostContext, hostContext.getResources().getString(R.string.msg_connection));
        }
    }

    @Override
    public void onItemClick(int position) {
        PojoActivityData activityData = activities.get(position);
        if (app.isNotEmptyString(activityData.getId())) {
            app.sendAnalyticsEvent(getString(R.string.ga_category_themeactivities), getString(R.string.ga_category_activitydetail),
                    getString(R.string.ga_label_listclick));
            String headerText = hostContext.getResources().getString(R.string.header_sb_activity_detail);
            // Set header text
            ((ActivityHome) hostContext).setHeaderText(headerText);
            Fragment fragment = new ActivityDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putString("id", activityData.getId());
            fragment.setArguments(bundle);

            getActivity().getSupportFragmentManager().beginTransaction().add(R.id.fragment_content_frame, fragment, hostContext.getResources()
                    .getString(R.string.tagActivityDetail)).addToBackStack(hostContext.getResources().getString(R.string.tagActivityDetail)).commit();
        }
    }

    @Override
    public void onLikeClick(int position) {
        clickedPosition = position;
        if (prefs.getBoolean(hostContext.getResources().getString(R.string.pref_login))) {
            app.sendAnalyticsEvent(getString(R.string.ga_category_themeactivities), getString(R.string.ga_action_activitylike),
                    getString(R.string.ga_label_likedislike));
            likeActivity();
        } else {
            ((ActivityHome) hostContext).showLoginPrompt(hostContext.getResources().getString(R.string
                    .backstack_login_sbchallenge), hostContext.getResources().getString(R.string.sub_menu_all_challenge), hostContext.getResources()
                    .getString(R.string.logintolike), false);
        }
    }

    @Override
    public void onShareClick(int position) {
        app.sendAnalyticsEvent(getString(R.string.ga_category_themeactivities), getString(R.string.ga_action_shareclick),
                getString(R.string.ga_label_share));
        PojoActivityData activityData = activities.get(position);
        StringBuilder shareText = new StringBuilder();
        shareText.append(TextUtils.isEmpty(activityData.getTitle()) ? "" : activityData.getTitle()).append(" #MyCleanIndia @MyGovIndia ");
        shareText.append(TextUtils.isEmpty(activityData.getUrl()) ? "" : activityData.getUrl());
        UiUtils.shareText(hostContext, shareText.toString());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ActivityHome.REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        ensureLocation();
                        break;

                    case Activity.RESULT_CANCELED:
                        resetLocation();
                        break;
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_activity_list, container, false);
        hostContext = getActivity();
        app = (MyApplication) getActivity().getApplicationContext();
        setHasOptionsMenu(true);
        localBroadcastManager = app.getBroadcastManager();

        app.sendAnalyticsEvent(getString(R.string.ga_category_themeactivities), getString(R.string.ga_action_onload),
                getString(R.string.ga_label_create));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        localBroadcastManager.unregisterReceiver(refreshReceiver);
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.action_searchfilter_filter:
                app.sendAnalyticsEvent(getString(R.string.ga_category_themeactivities), getString(R.string.ga_action_filter),
                        getString(R.string.ga_action_filter));
                filterMenu.show();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        menu.clear();

        getActivity().getMenuInflater().inflate(R.menu.menu_search_filter, menu);
        searchMenuItem = menu.findItem(R.id.action_searchfilter_search);

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        searchView = (SearchView) searchMenuItem.getActionView();

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setSubmitButtonEnabled(false);
        searchView.setQueryHint(hostContext.getResources().getString(R.string.menu_search_bytitle));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                UiUtils.hideKeyboard(getActivity());
                boolean handled = false;
                // Submitting trims the query before searching, so a query of spaces alone searches
                // for the empty string.
                if (query != null) {
                    search(query.trim());
                    handled = true;
                }
                return handled;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                dismissSnackbar();
                menu.findItem(R.id.action_searchfilter_filter).setVisible(false);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                search("");
                menu.findItem(R.id.action_searchfilter_filter).setVisible(true);
                return true;
            }
        });

        filterMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                menuItem.setChecked(true);

                String title = menuItem.getTitle().toString();
                int themeIndex = 0;

                for (int i = 0; i < themeDetails.size(); i++) {
                    if (themeDetails.get(i).getTitle().equals(title)) {
                        themeIndex = i;
                        break;
                    }
                }

                filterMenu.dismiss();
                dropNextPage();
                showProgress = true;
                resetList = true;
                keepQuery = true;
                pullRefresh = false;
                searchQuery = "";

                themeNid = themeDetails.get(themeIndex)
                        .getNID();

                ensureLocation();
                return true;
            }
        });
    }

    @Override
    public void onRefresh() {
        // Clear the search
        if (searchView != null && searchView.isShown()) {
            searchView.onActionViewCollapsed();
        }
        if (searchMenuItem != null) {
            searchMenuItem.collapseActionView();
        }
        if (searchView != null) {
            searchView.setQuery("", false);
        }
        dismissSnackbar();

        if (app.isNetworkAvailable()) {
            dropNextPage();
            showProgress = false;
            resetList = true;
            keepQuery = false;
            pullRefresh = true;
            ensureLocation();
        } else {
            finishLoading(true);
            UiUtils.showSnackBar(listLayout, hostContext.getResources().getString(R.string.msg_connection));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 34) {
            if (grantResults.length <= 0) {
                resetLocation();
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ensureLocation();
            } else {
                showSnackbar(R.string.rationale_finelocation, R.string.msg_settings, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Build intent that displays the App settings screen.
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", "com.zenrebex", null);
                        intent.setData(uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
                resetLocation();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        setupListeners();
        setupLocation();
        loadThemes();
        localBroadcastManager.registerReceiver(refreshReceiver, new IntentFilter(getString(R.string.broadcast_addactivity)));
    }
}
