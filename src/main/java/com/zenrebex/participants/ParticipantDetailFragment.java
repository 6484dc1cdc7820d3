/*
 * Shows one participant's activity timeline in a vertical list, loaded page by page from the API,
 * with pull-to-refresh and a fallback to the locally stored profile when there is no network.
 * onCreateView reads the arguments, builds the views and listeners, then starts the first load.
 * fetchTimeline sends each request, and the shared profileCallback merges the reply into the list
 * and the database. The fields page, totalCount, resetList, loadingMore, loadingInProgress and
 * showProgress carry the pending request's state from the caller that sets them to the callback
 * that reads them. hideLoading and revertPage restore that state after each reply or failure.
 */
package com.zenrebex.participants;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrebex.R;
import com.zenrebex.adapter.ActivityTimelineAdapter;
import com.zenrebex.activity.ActivityHome;
import com.zenrebex.application.MyApplication;
import com.zenrebex.pojo.PojoUserProfile;
import com.zenrebex.pojo.PojoUserTimeline;
import com.zenrebex.utils.PrefsHelper;
import com.zenrebex.utils.UiUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ParticipantDetailFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private View rootView;
    private Context context;
    private MyApplication app;
    private Activity activity;
    private String userId;
    private RelativeLayout parentLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ProgressBar progressBar;
    private TextView noRecordsText;
    private ActivityTimelineAdapter adapter;
    private ArrayList<PojoUserTimeline> timeline;
    private PrefsHelper preferences;
    /**
     * page is the zero-based page index sent to the API. totalCount is the server's total row
     * count; paging stops once the adapter holds that many items.
     */
    private int page = 0, totalCount = 0;
    /**
     * showProgress starts true and the first hideLoading sets it false, so the full-screen spinner
     * appears only for the first request. Later page loads show a null footer row instead, but
     * only while loadingMore is set.
     */
    private boolean showProgress = true, loadingInProgress = false, resetList = true, loadingMore = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        rootView = inflater.inflate(R.layout.fragment_participant_detail, container, false);
        // The application object must be MyApplication, because it supplies the network check,
        // API, analytics and typeface cache used throughout.
        app = (MyApplication) getActivity().getApplicationContext();
        context = getActivity();
        activity = getActivity();
        // readArguments runs first so that userId is set before loadData uses it. initViews must
        // come before setListeners and loadData, because both use the views and the adapter.
        readArguments();
        initViews();
        setListeners();
        loadData();
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clearing the menu drops any items the host activity added, so this screen shows no
        // options.
        menu.clear();
    }

    @Override
    public void onRefresh() {
        // A pull while a request is pending only stops the swipe spinner, and the pending request
        // is left to finish.
        if (!loadingInProgress) {
            if (app.isNetworkAvailable()) {
                // Resetting to page 0 with resetList set makes the reply replace the whole list
                // instead of appending to it.
                resetList = true;
                loadingMore = false;
                page = 0;
                totalCount = 0;
                fetchTimeline();
            } else {
                hideLoading();
            }
        } else {
            hideLoading();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        app.sendAnalyticsEvent(getString(R.string.ga_category_participantdetail),
                getString(R.string.ga_action_onload), getString(R.string.ga_label_create));
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        // The fragment must be created with an arguments bundle holding "id". Without a bundle,
        // getString is called on null and throws.
        userId = bundle.getString("id");
        String name = bundle.getString("name");
        // The host must be ActivityHome. A non-empty name is shown on one header line; otherwise
        // the header shows the generic participant title.
        if (!TextUtils.isEmpty(name)) {
            ((ActivityHome) activity).setHeaderText(name);
            ((ActivityHome) activity).setHeaderSingleLine(true);
        } else {
            ((ActivityHome) activity).setHeaderText(activity.getResources().getString(R.string.Sb_Participant));
        }
    }

    private void initViews() {
        noRecordsText = (TextView) rootView.findViewById(R.id.textview_participants_no_records);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh_participants_all);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_participants_all);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_participants_all);
        parentLayout = (RelativeLayout) rootView.findViewById(R.id.relative_all);
        noRecordsText.setTypeface(((MyApplication) activity.getApplicationContext()).getTypefaceCache().getTypeface("Lato-Regular.ttf", activity));

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        // The same list instance is handed to the adapter, so every add, remove or clear below is
        // followed by a notify call.
        timeline = new ArrayList<>();
        adapter = new ActivityTimelineAdapter(activity, timeline);
        recyclerView.setAdapter(adapter);
        preferences = new PrefsHelper(context);

        noRecordsText.setTypeface(app.getTypefaceCache().getTypeface("Lato-Regular.ttf", context));
    }

    private void loadData() {
        if (app.isNetworkAvailable()) {
            fetchTimeline();
        } else {
            // Offline, rows come from the stored profile, and totalCount is set to their count.
            // The scroll check totalItemCount < totalCount then never triggers paging from the
            // cache.
            PojoUserProfile profile = MyApplication.getDatabase().loadUserProfile(userId);
            if (profile != null) {
                timeline.addAll(profile.getUsertimeline());
                adapter.notifyDataSetChanged();
                updateEmptyView();
                totalCount = timeline.size();
            } else {
                updateEmptyView();
            }
        }
        // If no profile is stored, the no-records text is shown at once, whatever the network
        // state. With a network, updateEmptyView hides it again after the reply, if rows arrived.
        PojoUserProfile userProfile = MyApplication.getDatabase().loadUserProfile(userId);
        if (userProfile == null) {
            noRecordsText.setVisibility(View.VISIBLE);
        }
    }

    private void setListeners() {
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // findFirstCompletelyVisibleItemPosition returns -1 for an empty list, so "<= 0"
                // enables pull-to-refresh both at the top and when nothing is shown.
                if (layoutManager.findFirstCompletelyVisibleItemPosition() <= 0) {
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int childCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
                // load the next page when scrolling down near the end of the list
                if (dy > 0) {
                    if (totalItemCount < totalCount
                            && !loadingInProgress) {
                        // With 20 items loaded, 6 attached children and item 13 the last fully
                        // visible, 20 - 6 = 14 is below 13 + 2 = 15, so the next page is
                        // requested.
                        if ((totalItemCount - childCount) < (lastVisiblePosition + 2)) {
                            if (app.isNetworkAvailable()) {
                                // page advances before the request. revertPage steps it back if
                                // the load fails or returns no rows.
                                page++;
                                loadingInProgress = true;
                                resetList = false;
                                loadingMore = true;
                                fetchTimeline();
                            } else {
                                // Offline, nothing is fetched, and hideLoading clears the loading
                                // state and refreshes the empty view.
                                hideLoading();

                            }
                        }
                    }
                }
            }
        });
    }

    private void updateEmptyView() {
        if (timeline.size() <= 0) {
            noRecordsText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            noRecordsText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void fetchTimeline() {
        if (app.isNetworkAvailable()) {
            loadingInProgress = true;
            // The first load shows the progress bar. A page load after that appends a footer row
            // instead.
            if (showProgress) {
                progressBar.setVisibility(View.VISIBLE);
            } else if (loadingMore) {
                // The null entry stands for the loading footer. Both callbacks remove it with
                // removeLoadingItem before touching the list.
                timeline.add(null);
                adapter.notifyItemInserted(timeline.size() - 1);
            }
            String loginUserId;
            // A logged-in user's stored user id is decrypted and sent with the request. Otherwise
            // an empty string is sent.
            boolean isLoggedIn = preferences.getBoolean(activity.getResources().getString(R.string.pref_login));
            if (isLoggedIn)
                loginUserId = preferences.getEncryptedString(activity.getResources()
                        .getString(R.string.pref_userid));
            else
                loginUserId = "";

            // Each request asks for 10 rows of the current page, and the reply always goes to
            // profileCallback.
            app.getApiInterface()
                    .getUserTimeline(userId, String.valueOf(page), "10", loginUserId, "YOUR_API_KEY")
                    .enqueue(profileCallback);
        } else {
            UiUtils.showSnackBar(parentLayout, context.getResources().getString(R.string.msg_connection));
        }
    }

    /**
     * The callback is shared by every request and reads resetList and loadingMore as they are when
     * the reply arrives.
     */
    private Callback<PojoUserProfile> profileCallback = new Callback<PojoUserProfile>() {
        @Override
        public void onFailure(Call<PojoUserProfile> call, Throwable t) {
            // Replies that arrive after the fragment is detached are ignored, since getString and
            // the views need an attached fragment.
            if (isAdded()) {
                removeLoadingItem();
                UiUtils.showSnackBar(parentLayout, getString(R.string.message_something_wrong));
                hideLoading();
                // revertPage runs after removeLoadingItem because it clears loadingMore, which
                // removeLoadingItem checks first.
                revertPage();
            }
        }

        @Override
        public void onResponse(Call<PojoUserProfile> call, Response<PojoUserProfile> response) {
            if (isAdded()) {
                removeLoadingItem();
                if (response != null && response.isSuccessful() && response.body() != null) {
                    PojoUserProfile profile = response.body();
                    // Only a result flag of "1" (case ignored) counts as success. Any other flag
                    // shows the server's message, or a generic error if there is none.
                    if (!TextUtils.isEmpty(profile.get_resultflag())
                            && profile.get_resultflag().equalsIgnoreCase("1")) {
                        // On a reset, the stored timeline and profile for this user are deleted
                        // and the list emptied before the new first page is added.
                        if (resetList) {
                            MyApplication.getDatabase().deleteUserTimeline(userId);
                            MyApplication.getDatabase().deleteUserProfile(userId);
                            timeline.clear();
                            adapter.notifyDataSetChanged();
                        }
                        MyApplication.saveUserProfile(profile);
                        if (profile.getUsertimeline().size() > 0) {
                            timeline.addAll(profile.getUsertimeline());
                            adapter.notifyDataSetChanged();
                            MyApplication.saveUserTimeline(profile, userId);
                            // The server total must parse as an integer. It replaces the previous
                            // totalCount and bounds further paging.
                            totalCount = Integer.valueOf(profile.get_totalcount());
                        } else {
                            // An empty page steps page back, so the next scroll asks for the same
                            // page again.
                            revertPage();
                        }
                    } else {
                        revertPage();
                        if (!TextUtils.isEmpty(profile.getMessage())) {
                            UiUtils.showSnackBar(parentLayout, profile.getMessage());
                        } else {
                            UiUtils.showSnackBar(parentLayout, getString(R.string.message_something_wrong));
                        }
                    }
                } else {
                    revertPage();
                    UiUtils.showSnackBar(parentLayout, getString(R.string.message_something_wrong));
                }
                // hideLoading runs after every reply to an attached fragment, clearing
                // loadingInProgress so paging and refresh can proceed.
                hideLoading();
            }
        }
    };

    private void removeLoadingItem() {
        // The footer row is the last element only while loadingMore is set. For example, at size
        // 11 it removes index 10, and after removal the size (10) is the removed position.
        if (loadingMore && timeline != null && timeline.size() > 0) {
            timeline.remove(timeline.size() - 1);
            adapter.notifyItemRemoved(timeline.size());
        }
    }

    private void hideLoading() {
        loadingInProgress = false;
        showProgress = false;
        swipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        updateEmptyView();
    }

    private void revertPage() {
        // Only page loads step page back. A first load or refresh leaves it at 0.
        if (loadingMore) {
            page--;
            loadingMore = false;
        }
        updateEmptyView();
    }
}
