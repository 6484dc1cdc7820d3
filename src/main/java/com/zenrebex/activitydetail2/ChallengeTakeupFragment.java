/*
 * Shows a paged list of challenge invitations loaded from the server, and falls back to
 * invitations stored locally when offline. onViewCreated wires up the views, then either enqueues
 * the first request or reads the database. Scrolling near the end and swipe-to-refresh call
 * fetchInvitations again. responseCallback merges each reply into the invitations list, saves it
 * to the database and the application, and stops the spinners. The fields page, loading,
 * refreshing, loadingMore and showProgressBar are shared state: callers set them before
 * fetchInvitations, and the callback reads them to decide whether to replace the list, drop the
 * footer row or roll the page back.
 */
package com.zenrebex.activitydetail2;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrebex.R;
import com.zenrebex.adapter.ChallengeAdapter;
import com.zenrebex.activity.ActivityHome;
import com.zenrebex.application.MyApplication;
import com.zenrebex.pojo.PojoChallengeInvitation;
import com.zenrebex.pojo.PojoChallengeInvitationChallenges;
import com.zenrebex.utils.PrefsHelper;
import com.zenrebex.utils.UiUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registered as its own swipe listener in setListeners, so onRefresh runs on each pull-down
 * gesture.
 */
public class ChallengeTakeupFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private View rootView;
    private MyApplication application;
    private Context context;
    private RelativeLayout rootLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private TextView noRecordText;
    private ProgressBar progressBar;
    private LinearLayoutManager layoutManager;
    private ChallengeAdapter adapter;
    private PrefsHelper preferences;

    /**
     * Zero-based page index sent with each request; it is advanced before a load-more request and
     * put back by decrementPage when that request brings nothing.
     */
    private int page = 0;
    /**
     * Total reported by the server. Scroll paging runs only while the adapter holds fewer items
     * than this, so the starting zero, and the zero set after an offline load, keep paging off.
     */
    private int totalCount = 0;
    private boolean loading = false;
    /**
     * Starts true so the first request asks for page 0 and, on success, replaces stored data
     * instead of appending to it.
     */
    private boolean refreshing = true;
    /**
     * True while a load-more request owns the null footer row; removeLoadingItem and decrementPage
     * act only when it is set.
     */
    private boolean loadingMore = false;
    /**
     * Starts true so only the first load uses the centred progress bar; scroll and swipe loads
     * clear it.
     */
    private boolean showProgressBar = true;
    /**
     * Backing list handed to the adapter and, after loads, to the application as pending
     * challenges; during a load-more it ends with a null footer entry.
     */
    private ArrayList<PojoChallengeInvitationChallenges> invitations = new ArrayList<PojoChallengeInvitationChallenges>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_challenge_received_takeup, container, false);
        // context and application are set here, before onViewCreated runs initViews, which reads
        // both.
        context = getActivity();
        application = (MyApplication) getActivity().getApplicationContext();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initViews assigns the views and the layout manager that setListeners and
        // loadData use.
        initViews();
        setListeners();
        loadData();
    }

    private void initViews() {
        rootLayout = rootView.findViewById(R.id.relative_challenge_comtake);
        swipeRefreshLayout = rootView.findViewById(R.id.swiperefresh_challenge_comtake);
        recyclerView = rootView.findViewById(R.id.recyclerview_challenge_comtake);
        noRecordText = rootView.findViewById(R.id.textview_challenge_comtake_no_record);
        progressBar = rootView.findViewById(R.id.progressbar_challenge_comtake);

        noRecordText.setTypeface(application.getTypefaceCache().getTypeface("Lato-Regular.ttf", context));
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ChallengeAdapter(getActivity(), invitations);
        recyclerView.setAdapter(adapter);
        // Read by fetchInvitations for the session name, id, token and login state.
        preferences = new PrefsHelper(context);
    }

    private void redirectToLogin(String message) {
        // Updates the empty text and list first; the cast requires the host activity to be
        // ActivityHome.
        updateListVisibility();
        ((ActivityHome) context).showLoginPrompt(context.getResources().getString(R.string.backstack_login_challengeinvitation),
                context.getResources().getString(R.string.menu_challenge_invitations),
                message,
                true);
    }

    private void setListeners() {
        swipeRefreshLayout.setOnRefreshListener(this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Swipe refresh is allowed only when the first item is fully visible, or when none
                // is (position -1). A drag in the middle of the list therefore scrolls instead of
                // refreshing.
                if (layoutManager.findFirstCompletelyVisibleItemPosition() <= 0) {
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItems = layoutManager.getChildCount();
                int totalItems = layoutManager.getItemCount();
                int firstVisibleItems = layoutManager.findFirstVisibleItemPosition();

                // Worked case for the trigger: with 10 items loaded, 6 on screen and the first
                // visible at position 3, 10 - 6 = 4 is below 3 + 2 = 5, so the next page is
                // requested. At position 2 it is not, since 4 is not below 4. Only downward
                // scrolls count.
                if (dy > 0) {
                    if (totalItems < totalCount) {
                        if (!loading && (totalItems - visibleItems) < (firstVisibleItems + 2)) {
                            if (application.isNetworkAvailable()) {
                                // The page is advanced before the request, and decrementPage
                                // restores it if the request yields nothing.
                                page++;
                                refreshing = false;
                                loadingMore = true;
                                showProgressBar = false;
                                fetchInvitations();
                            } else {
                                UiUtils.showSnackBar(rootLayout, context.getResources().getString(R.string.msg_connection));
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // A request still pending runs on; its reply stops the spinner.
        if (loading) {
            return;
        }
        if (application.isNetworkAvailable()) {
            // A refresh uses only the swipe spinner, and refreshing makes fetchInvitations reset
            // page to 0 and the reply replace the list.
            loadingMore = false;
            showProgressBar = false;
            refreshing = true;
            fetchInvitations();
        } else {
            // No request is made, so the swipe spinner is stopped here directly.
            stopRefreshing();
            UiUtils.showSnackBar(rootLayout, context.getResources().getString(R.string.msg_connection));
        }
    }

    private void loadData() {
        if (application.isNetworkAvailable()) {
            fetchInvitations();
        } else {
            // offline: show the invitations stored locally
            ArrayList<PojoChallengeInvitationChallenges> offlineInvitations =MyApplication.getDatabase().getChallenges(context.getResources().getString(R.string.typeInviteeFromInvitation));
            // An empty database result changes nothing; updateListVisibility then shows the empty
            // text.
            if (offlineInvitations.size()>0){
                invitations.addAll(offlineInvitations);
                adapter.notifyDataSetChanged();
                // A zero total keeps scroll paging off while offline data is shown.
                totalCount=0;
                application.setPendingChallenges(invitations);
            }
            updateListVisibility();
        }
    }

    private void fetchInvitations() {
        // Only one request runs at a time. The flag is set here and cleared by every reply, in
        // stopRefreshing while the fragment is added.
        if (!loading) {
            if (application.isNetworkAvailable()) {
                loading = true;

                // At most one indicator is shown: the centred bar for the first load, the footer
                // row for load-more, or none for a swipe refresh, whose own spinner is already
                // visible.
                if (showProgressBar) {
                    progressBar.setVisibility(View.VISIBLE);
                } else if (loadingMore) {
                    // null entry acts as the loading footer
                    invitations.add(null);
                    adapter.notifyItemInserted(invitations.size() - 1);
                }

                if (refreshing) {
                    page = 0;
                }

                // The cookie is the session name, "=", then the session id; loginId stays empty
                // unless the login preference is true.
                String cookie = preferences.getEncryptedString(context.getResources().getString(R.string.pref_session_name)) + "=" + preferences.getEncryptedString(context.getResources().getString(R.string.pref_session_id));
                String loginId = "";
                if (preferences.getBoolean(context.getResources().getString(R.string.pref_login)))
                    loginId = preferences.getEncryptedString(context.getResources().getString(R.string.pref_userid));

                // Asks for a page size of "10" at the current page, both as strings; the reply
                // goes to responseCallback.
                Call<PojoChallengeInvitation> call = application.getApiInterface().invitedChallenge(preferences.getEncryptedString(context.getResources().getString(R.string.pref_session_name)), preferences.getEncryptedString(context.getResources().getString(R.string.pref_session_token)), cookie, String.valueOf(page), "10", "YOUR_API_KEY", "0", loginId);
                call.enqueue(responseCallback);
            } else {
                UiUtils.showSnackBar(rootLayout, context.getResources().getString(R.string.msg_connection));
            }
        }
    }

    private Callback<PojoChallengeInvitation> responseCallback = new Callback<PojoChallengeInvitation>() {
        @Override
        public void onResponse(Call<PojoChallengeInvitation> call, Response<PojoChallengeInvitation> response) {
            // The response can arrive after the fragment is detached. Touching views or getString
            // at that point would fail, so the result is dropped and only the loading flag cleared.
            loading = false;
            if (isAdded()) {
                // The footer is removed before any list change, so new items are appended after
                // real entries and not after the null.
                removeLoadingItem();

                if (response != null) {
                    // A 403 sends the user to the login prompt; the page is not rolled back on
                    // this path.
                    if (response.code() == 403) {
                        redirectToLogin(context.getResources().getString(R.string.session_expired));
                    } else if (!response.isSuccessful() || response.body() == null) {
                        decrementPage();
                        UiUtils.showSnackBar(rootLayout, getString(R.string.message_something_wrong));
                    } else {
                        PojoChallengeInvitation body = response.body();
                        // A result flag of "1", compared case-insensitively, marks a usable body.
                        // Anything else is treated as an error, and the body's message is shown if
                        // it has one.
                        if (!TextUtils.isEmpty(body.get_resultflag()) && body.get_resultflag().equalsIgnoreCase("1")) {

                            // A refresh clears the stored invitation-type challenges and invitees
                            // and the on-screen list before adding page 0, so entries from before
                            // do not survive.
                            if (refreshing) {
                                MyApplication.getDatabase().deleteChallenges(context.getResources().getString(R.string.typeInviteeFromInvitation));
                                MyApplication.getDatabase().deleteInvitees("", context.getResources().getString(R.string.typeInviteeFromInvitation));
                                totalCount = 0;
                                invitations.clear();
                                adapter.notifyDataSetChanged();
                            }

                            if (body.getSbchallenges().size() > 0) {
                                MyApplication.saveChallengeInvitation(body, context.getResources().getString(R.string.typeInviteeFromInvitation));
                                invitations.addAll(body.getSbchallenges());
                                application.setPendingChallenges(invitations);
                                adapter.notifyDataSetChanged();
                                // The server total must parse as a decimal integer; each page's
                                // reply replaces the earlier total.
                                totalCount = Integer.valueOf(body.get_totalcount());
                                // Challenged users are saved per challenge, and only for
                                // challenges whose list is non-null and non-empty.
                                for (int i = 0; i < body.getSbchallenges().size(); i++) {
                                    if (body.getSbchallenges().get(i).getChallangedusers() != null && body.getSbchallenges().get(i).getChallangedusers().size() > 0) {
                                        MyApplication.saveChallengedUsers(body.getSbchallenges().get(i).getId(), body.getSbchallenges().get(i).getChallangedusers(), context.getResources().getString(R.string.typeInviteeFromInvitation));
                                    }
                                }


                            } else {
                                // An empty page means nothing more came back, so a load-more puts
                                // the page back.
                                decrementPage();
                            }
                        } else {
                            decrementPage();
                            if (!TextUtils.isEmpty(body.getMessage())) {
                                UiUtils.showSnackBar(rootLayout, body.getMessage());
                            } else {
                                UiUtils.showSnackBar(rootLayout, getString(R.string.message_something_wrong));
                            }
                        }
                    }
                } else {
                    decrementPage();
                    UiUtils.showSnackBar(rootLayout, getString(R.string.message_something_wrong));
                }

                // Every reply handled while added ends by clearing the flag, hiding both spinners,
                // and updating the empty text and list visibility.
                stopRefreshing();
                updateListVisibility();
            }
        }

        @Override
        public void onFailure(Call<PojoChallengeInvitation> call, Throwable t) {
            loading = false;
            if (isAdded()) {
                removeLoadingItem();
                // Unlike onResponse, only the empty text is updated here; list visibility stays as
                // it was.
                updateEmptyView();
                UiUtils.showSnackBar(rootLayout, getString(R.string.message_something_wrong));
                stopRefreshing();
                decrementPage();
            }
        }
    };

    private void removeLoadingItem() {
        if (loadingMore) {
            if (invitations != null && invitations.size() > 0) {
                // The footer is the last entry, because nothing is appended between
                // fetchInvitations adding it and this removal. After the removal, size equals the
                // footer's old index, which is the position notifyItemRemoved needs.
                invitations.remove(invitations.size() - 1);
                adapter.notifyItemRemoved(invitations.size());
            }
        }
    }

    private void stopRefreshing() {
        loading = false;
        swipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        updateEmptyView();
    }

    private void decrementPage() {
        if (loadingMore) {
            // Only a load-more advanced the page, so only it is rolled back. Clearing loadingMore
            // stops a second call from decrementing twice.
            page--;
            loadingMore = false;
        }
    }

    private void updateEmptyView() {
        if (invitations.size() <= 0) {
            noRecordText.setVisibility(View.VISIBLE);
        } else {
            noRecordText.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike updateEmptyView, this also hides the list when it is empty.
     */
    private void updateListVisibility() {
        if (invitations.size() <= 0) {
            noRecordText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            noRecordText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }
}
