/*
 * Shows one user's profile header and a paged list of their timeline, loaded from the server, with
 * the local database as the fallback when offline. onViewCreated reads the user id, builds the
 * views and listeners, then either calls loadTimeline or shows the cached profile. Every request
 * is answered by profileCallback. On a first load or a refresh it replaces the list, and on a page
 * asked for by the scroll listener it appends. stopLoading and onLoadFailed then reset the flags
 * and the visibility of the header and the empty-list text. The flags loading, loadingMore,
 * reloading and firstLoad are shared by the scroll listener, onRefresh and the callback, and both
 * the scroll listener and onRefresh check loading before starting a request.
 */
package com.zenrebex.challenge;

import android.os.Bundle;
import com.bumptech.glide.Glide;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrebex.R;
import com.zenrebex.activity.adapter.UserTimelineAdapter;
import com.zenrebex.adapter.InviteeAdapter;
import com.zenrebex.application.MyApplication;
import com.zenrebex.pojo.PojoUserProfile;
import com.zenrebex.pojo.PojoUserTimeline;
import com.zenrebex.utils.PrefsHelper;
import com.zenrebex.utils.UiUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityInviteesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private View rootView;
    private android.app.Activity activity;
    private RelativeLayout listLayout, mainLayout;
    private TextView noRecordsText, usernameText, noListRecordsText;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private ProgressBar progressBar;
    private LinearLayoutManager layoutManager;
    private ImageView profileImage;

    private MyApplication app;
    /**
     * pageNumber is the zero-based page index sent to the server. totalCount is the total the
     * server reports, and the scroll listener pages only while the list holds fewer items than
     * this.
     */
    private int pageNumber = 0, totalCount = 0;
    private ArrayList<PojoUserTimeline> timelineItems;
    /**
     * loading marks a request in flight. loadingMore marks that the request is for a next page, so
     * a placeholder row was appended and must be removed when the answer comes.
     */
    private boolean loading = false, loadingMore = false;
    /**
     * While reloading is true, a successful response replaces the list instead of appending to it.
     * It starts true, so the first load starts from an empty list.
     */
    private boolean reloading = true;
    /**
     * firstLoad picks the full-screen progress bar instead of the inline placeholder row.
     * stopLoading clears it after the first request ends.
     */
    private boolean firstLoad = true;
    /**
     * Holds the last profile loaded or read from the cache. When it is null,
     * updateProfileVisibility hides the header and shows the no-records text.
     */
    private PojoUserProfile profile;
    private PrefsHelper prefs;
    private String userId;

    /**
     * Must run after app and userId are set, because the adapter choice and the typefaces read
     * them.
     */
    private void initViews() {
        listLayout = (RelativeLayout) rootView.findViewById(R.id.relative_activity_invitees_listview);
        usernameText = (TextView) rootView.findViewById(R.id.textview_activity_invitees_username);
        noRecordsText = (TextView) rootView.findViewById(R.id.textview_activity_invitees_no_records);
        noListRecordsText = (TextView) rootView.findViewById(R.id.textview_activity_list_invitees_no_records);
        mainLayout = (RelativeLayout) rootView.findViewById(R.id.relative_activity_invitees_main);
        profileImage = (ImageView) rootView.findViewById(R.id.imageview_activity_invitees_propic);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar_activity_invitees);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh_activity_invitees);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_activity_invitees);
        prefs = new PrefsHelper(activity);

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        // This list instance is handed to the adapter, and all later changes are made to it in
        // place followed by an adapter notify, so the field must not be reassigned.
        timelineItems = new ArrayList<>();
        // The logged-in user's own timeline is the drawer's "my activities"; anyone else's is an
        // invitee's.
        adapter = userId.equals(prefs.getEncryptedString(activity.getResources().getString(R.string.pref_userid)))
                ? new UserTimelineAdapter(activity, timelineItems) : new InviteeAdapter(activity, timelineItems);
        recyclerView.setAdapter(adapter);

        usernameText.setTypeface(app.getTypefaceCache().getTypeface("Lato-Regular.ttf", getActivity()));
        noListRecordsText.setTypeface(app.getTypefaceCache().getTypeface("Lato-Regular.ttf", getActivity()));
        noRecordsText.setTypeface(app.getTypefaceCache().getTypeface("Lato-Regular.ttf", getActivity()));
    }

    private void setListeners() {
        swipeRefresh.setOnRefreshListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // findFirstCompletelyVisibleItemPosition returns -1 when no item is fully visible,
                // as with an empty list, so pull-to-refresh is enabled then as well as at the top.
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
                int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                // A next page is requested only on downward scrolls, while fewer items are held
                // than the server total, and when no request is in flight.
                if (dy > 0) {
                    if (totalItemCount < totalCount && !loading) {
                        // This fires when the last visible row is near the end. For example, with
                        // 10 items, 5 visible and the first visible at 4, 10 - 5 = 5 is less than
                        // 6, so the next page loads.
                        if (totalItemCount - visibleItemCount < pastVisibleItems + 2) {
                            if (app.isNetworkAvailable()) {
                                // The page is advanced before the request. onLoadFailed steps it
                                // back if the request fails.
                                pageNumber++;
                                loading = true;
                                reloading = false;
                                loadingMore = true;
                                loadTimeline();
                            } else {
                                // Offline, only the loading state is reset and pageNumber is left
                                // as it was.
                                stopLoading();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * When offline it only shows a snackbar and changes no flags.
     */
    private void loadTimeline() {
        if (app.isNetworkAvailable()) {
            loading = true;
            if (firstLoad) {
                progressBar.setVisibility(View.VISIBLE);
            } else if (loadingMore) {
                // a null item shows the loading row at the end of the list
                timelineItems.add(null);
                adapter.notifyItemInserted(timelineItems.size() - 1);
            }
            boolean login = prefs.getBoolean(activity.getResources().getString(R.string.pref_login));
            // A user who is not logged in sends an empty requester id.
            String requesterId = login ? prefs.getEncryptedString(activity.getResources().getString(R.string.pref_userid)) : "";
            // The page number and a fixed page size of 10 are sent as strings, and the answer
            // arrives in profileCallback.
            Call<PojoUserProfile> call = app.getApiInterface().getUserTimeline(userId, String.valueOf(pageNumber), "10", requesterId, "YOUR_API_TOKEN");
            call.enqueue(profileCallback);
        } else {
            UiUtils.showSnackBar(listLayout, activity.getResources().getString(R.string.msg_connection));
        }
    }

    private Callback<PojoUserProfile> profileCallback = new Callback<PojoUserProfile>() {
        @Override
        public void onResponse(Call<PojoUserProfile> call, Response<PojoUserProfile> response) {
            // Responses can arrive after the fragment is detached, and getString and the views are
            // only used while it is still added.
            if (isAdded()) {
                // The placeholder row goes first, so it is removed whatever the outcome.
                removeLoadingItem();
                if (response != null && response.isSuccessful() && response.body() != null) {
                    PojoUserProfile profile = response.body();
                    // Only a result flag equal to "1", ignoring case, counts as success. An empty
                    // or other flag goes to the failure branch.
                    if (!TextUtils.isEmpty(profile.get_resultflag()) && profile.get_resultflag().equalsIgnoreCase("1")) {
                        ActivityInviteesFragment.this.profile = profile;
                        MyApplication.getDatabase().deleteUserProfile(userId);
                        MyApplication.saveUserProfile(profile);
                        usernameText.setText(profile.getName());
                        Glide.with(activity)
                                .load(profile.getImage())
                                .apply(app.getUserGrayCircleOptions())
                                .into(profileImage);
                        // On a first load or a refresh, the cached timeline is deleted and the
                        // list emptied before the new page is added. For a next page both are kept
                        // and the page is appended.
                        if (reloading) {
                            MyApplication.getDatabase().deleteUserProfile(userId);
                            MyApplication.getDatabase().deleteUserTimeline(userId);
                            timelineItems.clear();
                            adapter.notifyDataSetChanged();
                        }

                        MyApplication.saveUserProfile(profile);

                        // An empty page leaves totalCount unchanged. On a first load it stays 0,
                        // so the scroll listener never asks for more.
                        if (profile.getUsertimeline().size() > 0) {
                            timelineItems.addAll(profile.getUsertimeline());
                            adapter.notifyDataSetChanged();
                            MyApplication.saveUserTimeline(profile, userId);
                            // For example, a total of 35 lets paging continue until the list holds
                            // 35 items.
                            totalCount = Integer.valueOf(profile.get_totalcount());
                        }
                    } else {
                        // A failure reported by the server shows its message over the main layout
                        // when it has one, and a generic message otherwise.
                        onLoadFailed();
                        if (!TextUtils.isEmpty(profile.getMessage())) {
                            UiUtils.showSnackBar(mainLayout, profile.getMessage());
                        } else {
                            UiUtils.showSnackBar(listLayout, getString(R.string.message_something_wrong));
                        }
                    }
                } else {
                    onLoadFailed();
                    UiUtils.showSnackBar(listLayout, getString(R.string.message_something_wrong));
                }
                // Runs after both success and failure, clearing loading so the next scroll or
                // refresh can send a request.
                stopLoading();
            }
        }

        @Override
        public void onFailure(Call<PojoUserProfile> call, Throwable t) {
            // Called for network or conversion errors. The placeholder is removed and a failed
            // next page rolls back its page number through onLoadFailed.
            if (isAdded()) {
                removeLoadingItem();
                UiUtils.showSnackBar(listLayout, getString(R.string.message_something_wrong));
                stopLoading();
                onLoadFailed();
            }
        }
    };

    /**
     * Removes the last element only while loadingMore is set, on the assumption that the null
     * placeholder is last. The notify uses the new size, which equals the removed index.
     */
    private void removeLoadingItem() {
        if (loadingMore && timelineItems != null && timelineItems.size() > 0) {
            timelineItems.remove(timelineItems.size() - 1);
            adapter.notifyItemRemoved(timelineItems.size());
        }
    }

    /**
     * Also called on offline paths with no request running. Clearing firstLoad makes later loads
     * use the inline placeholder instead of the progress bar.
     */
    private void stopLoading() {
        loading = false;
        firstLoad = false;
        swipeRefresh.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        updateProfileVisibility();
        updateListEmptyState();
    }

    /**
     * A failed first load or reload clears profile, which hides the header and shows the
     * no-records text. A failed next page keeps the profile and steps pageNumber back, so the same
     * page is requested again.
     */
    private void onLoadFailed() {
        if (!loadingMore)
            profile = null;
        if (loadingMore) {
            pageNumber--;
            // With loadingMore cleared, removeLoadingItem does nothing until the scroll listener
            // sets the flag again.
            loadingMore = false;
        }
        updateProfileVisibility();
        updateListEmptyState();
    }

    private void updateProfileVisibility() {
        if (profile == null) {
            mainLayout.setVisibility(View.GONE);
            noRecordsText.setVisibility(View.VISIBLE);
        } else {
            mainLayout.setVisibility(View.VISIBLE);
            noRecordsText.setVisibility(View.GONE);
        }
    }

    private void updateListEmptyState() {
        if (timelineItems.size() <= 0) {
            noListRecordsText.setVisibility(View.VISIBLE);
        } else {
            noListRecordsText.setVisibility(View.GONE);
        }
    }

    /**
     * Requires a non-null profile. Setting totalCount to the cached item count stops the scroll
     * listener from paging until a refresh resets it.
     */
    private void showCachedProfile() {
        usernameText.setText(profile.getName());
        Glide.with(activity)
                .load(profile.getImage())
                .apply(app.getUserGrayCircleOptions())
                .into(profileImage);
        timelineItems.addAll(profile.getUsertimeline());
        adapter.notifyDataSetChanged();
        totalCount = timelineItems.size();
        updateListEmptyState();
        updateProfileVisibility();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sb_activity_invitees_listview, container, false);
        // app and activity are set here, before onViewCreated calls initViews, which uses both.
        app = (MyApplication) getActivity().getApplicationContext();
        activity = getActivity();

        app.sendAnalyticsEvent(getString(R.string.ga_category_activityinvitees),
                getString(R.string.ga_action_onload), getString(R.string.ga_label_create));

        return rootView;
    }

    @Override
    public void onRefresh() {
        // A refresh restarts at page 0 with reloading set, so the response replaces the list and
        // the cache.
        if (!loading && app.isNetworkAvailable()) {
            reloading = true;
            pageNumber = 0;
            totalCount = 0;
            loadingMore = false;
            loadTimeline();
        } else {
            // When busy or offline, the refresh spinner is only stopped.
            stopLoading();
            updateListEmptyState();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must carry an "id" string before initViews runs, because initViews
        // compares userId.
        userId = getArguments().getString("id");
        initViews();
        setListeners();

        if (app.isNetworkAvailable()) {
            loadTimeline();
        } else {
            // Offline, the profile cached in the database is shown instead. A null result leaves
            // the header hidden.
            profile = MyApplication.getDatabase().loadUserProfile(userId);
            updateProfileVisibility();
            if (profile != null) {
                showCachedProfile();
            } else {
                UiUtils.showSnackBar(listLayout, getString(R.string.msg_connection));
            }
        }
    }
}
