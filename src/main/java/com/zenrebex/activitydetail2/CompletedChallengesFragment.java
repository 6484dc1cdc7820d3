/*
 * Shows a paged, pull-to-refresh list of challenges of the completed type, fetched from the server
 * ten at a time and copied into the local database. onViewCreated binds the views and attaches the
 * refresh and scroll listeners. It then either requests the first page or, when offline, fills the
 * list from the database. Scrolling down near the end increments pageOffset and requests the next
 * page, showing a null footer entry while it loads. invitationCallback merges the reply, replaces
 * stored rows when it is the first page, and rolls pageOffset back after a failed append. The
 * flags loading, firstPage, appendingItem and initialLoad are shared by these paths and must be
 * set before fetchChallenges runs, because it reads them to choose the spinner, the footer and the
 * offset.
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

public class CompletedChallengesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {


    private View rootView;
    private Context context;
    private MyApplication application;

    private RelativeLayout rootLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView emptyTextView;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ChallengeAdapter adapter;
    /**
     * This same list object is passed to ChallengeAdapter and to
     * application.setCompletedChallenges; while a next page loads it ends with a null footer
     * entry.
     */
    private ArrayList<PojoChallengeInvitationChallenges> challenges = new ArrayList<>();
    /**
     * Zero-based page index sent as the offset parameter. It is reset to 0 for a first page,
     * increased before each append, and decreased again when that append brings nothing or fails.
     */
    private int pageOffset = 0;
    /**
     * Item total reported by the server; the scroll listener asks for more only while the adapter
     * holds fewer items than this. It is set to 0 after an offline load, so paging never starts
     * from the database.
     */
    private int totalCount = 0;
    private PrefsHelper prefs;
    /**
     * Blocks overlapping requests. Every reply clears it, in stopLoading while the fragment is added.
     */
    private boolean loading = false;
    /**
     * When true, the request is sent with offset 0 and a successful reply wipes the list and the
     * stored rows before adding the new ones.
     */
    private boolean firstPage = true;
    /**
     * Marks a next-page request; it drives the footer entry and the offset rollback.
     */
    private boolean appendingItem = false;
    /**
     * Only the first fetch keeps this true, so only that fetch shows the centre progress bar
     * instead of the footer or the swipe spinner.
     */
    private boolean initialLoad = true;

    /**
     * Must run after onCreateView has set rootView, context and application. The adapter is built
     * over challenges, so later list changes only need a notify call.
     */
    private void initViews() {
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.relative_challenge_comtake);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh_challenge_comtake);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_challenge_comtake);
        emptyTextView = (TextView) rootView.findViewById(R.id.textview_challenge_comtake_no_record);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar_challenge_comtake);

        emptyTextView.setTypeface(application.getTypefaceCache().getTypeface("Lato-Regular.ttf", context));

        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ChallengeAdapter(getActivity(), challenges);

        recyclerView.setAdapter(adapter);

        prefs = new PrefsHelper(context);
    }

    /**
     * Called on a 403 reply; ActivityHome must be the host for this cast to succeed.
     */
    private void redirectToLogin(String message) {
        updateListVisibility();
        ((ActivityHome) context).showLoginPrompt(context.getResources().getString(R.string.backstack_login_challengeinvitation), context.getResources().getString(R.string.menu_challenge_invitations), message, true);
    }

    private void setListeners() {
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Pull-to-refresh is enabled only when the first item is fully visible (position
                // 0) or no item is (-1), so a downward swipe in the middle of the list scrolls
                // instead of refreshing.
                if (layoutManager.findFirstCompletelyVisibleItemPosition() <= 0) {
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                // load the next page when scrolling down near the end of the list
                if (dy > 0) {
                    if (totalItemCount < totalCount && !loading) {
                        // Near-end test: with 30 items, 8 on screen and the first visible at 21,
                        // 30-8=22 < 23, so the next page loads; with the first visible at 20, 22 <
                        // 22 is false.
                        if ((totalItemCount - visibleItemCount) < (firstVisibleItemPosition + 2)) {
                            if (application.isNetworkAvailable()) {
                                // The offset is advanced before the request; decrementPageOffset
                                // undoes this if the reply is empty or fails.
                                pageOffset++;
                                firstPage = false;
                                appendingItem = true;
                                initialLoad = false;
                                fetchChallenges();
                            } else {
                                UiUtils.showSnackBar(rootLayout, context.getResources().getString(R.string.msg_connection));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Despite the name, when online this only fetches from the server. The database is read only
     * when offline, using the completed-type key, and totalCount 0 then blocks paging.
     */
    private void loadCachedChallenges() {
        if (application.isNetworkAvailable()) {
            fetchChallenges();
        } else {
            ArrayList<PojoChallengeInvitationChallenges> cachedChallenges = MyApplication.getDatabase().getChallenges(context.getResources().getString(R.string.typeInviteeFromCompleted));
            if (cachedChallenges.size() > 0) {
                challenges.addAll(cachedChallenges);
                adapter.notifyDataSetChanged();
                totalCount = 0;
                application.setCompletedChallenges(challenges);
            }
            updateListVisibility();
        }
    }

    /**
     * Does nothing while another request is pending, so a rapid scroll cannot send the same page
     * twice.
     */
    private void fetchChallenges() {
        if (!loading) {
            if (application.isNetworkAvailable()) {
                loading = true;
                if (initialLoad) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    if (appendingItem) {
                        // a null entry is shown as the loading footer
                        challenges.add(null);
                        // removeLoadingItem later drops the last element while appendingItem is
                        // set, which is this footer.
                        adapter.notifyItemInserted(challenges.size() - 1);
                    }
                }

                // A first page always restarts at offset 0, even after earlier appends.
                if (firstPage) {
                    pageOffset = 0;
                }

                // session cookie in the form name=id
                String cookie = prefs.getEncryptedString(context.getResources().getString(R.string.pref_session_name)) + "=" + prefs.getEncryptedString(context.getResources().getString(R.string.pref_session_id));

                // The arguments are session name, token, cookie, offset, page size "10", key, "1",
                // and the user id when the login flag is set or an empty string otherwise.
                Call<PojoChallengeInvitation> dataCall = application.getApiInterface().invitedChallenge(
                        prefs.getEncryptedString(context.getResources().getString(R.string.pref_session_name)),
                        prefs.getEncryptedString(context.getResources().getString(R.string.pref_session_token)),
                        cookie, String.valueOf(pageOffset), "10", "YOUR_API_KEY",
                        "1",
                        prefs.getBoolean(context.getResources().getString(R.string.pref_login)) ?
                                prefs.getEncryptedString(context.getResources().getString(R.string.pref_userid)) : ""
                );
                dataCall.enqueue(invitationCallback);
            } else {
                UiUtils.showSnackBar(rootLayout, context.getResources().getString(R.string.msg_connection));
            }
        }
    }


    private Callback<PojoChallengeInvitation> invitationCallback = new Callback<PojoChallengeInvitation>() {
        @Override
        public void onResponse(Call<PojoChallengeInvitation> call, Response<PojoChallengeInvitation> response) {
            // The reply can arrive after the fragment is detached. All view work is skipped then,
            // and only the loading flag is cleared.
            loading = false;
            if (isAdded()) {
                removeLoadingItem();
                if (response != null) {

                    // 403 is treated as an expired session and goes to the login prompt without
                    // touching the list or the offset.
                    if (response.code() == 403) {
                        redirectToLogin(context.getResources().getString(R.string.session_expired));
                    } else {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                PojoChallengeInvitation invitation = response.body();
                                // Only a result flag of "1", in any letter case, counts as
                                // success; any other flag shows the server's message, or a generic
                                // one if the message is empty.
                                if (!TextUtils.isEmpty(invitation.get_resultflag()) && invitation.get_resultflag().equalsIgnoreCase("1")) {

                                    // A first-page reply first deletes the stored challenges and
                                    // invitees of this type, so the database mirrors only what the
                                    // server now returns.
                                    if (firstPage) {
                                        MyApplication.getDatabase().deleteChallenges(context.getResources().getString(R.string.typeInviteeFromCompleted));
                                        MyApplication.getDatabase().deleteInvitees("", context.getResources().getString(R.string.typeInviteeFromCompleted));

                                        totalCount = 0;
                                        challenges.clear();
                                        adapter.notifyDataSetChanged();
                                    }

                                    // An empty page on an append rolls the offset back; on a first
                                    // page the list simply stays empty.
                                    if (invitation.getSbchallenges().size() > 0) {

                                        MyApplication.saveChallengeInvitation(invitation, context.getResources().getString(R.string.typeInviteeFromCompleted));

                                        challenges.addAll(invitation.getSbchallenges());
                                        application.setCompletedChallenges(challenges);
                                        adapter.notifyDataSetChanged();

                                        // The total arrives as a string; a non-numeric value makes
                                        // Integer.valueOf throw NumberFormatException.
                                        totalCount = Integer.valueOf(invitation.get_totalcount());

                                        // Challenged users are stored per challenge id, and only
                                        // for challenges that have at least one.
                                        for (int i = 0; i < invitation.getSbchallenges().size(); i++) {
                                            if (invitation.getSbchallenges().get(i).getChallangedusers() != null && invitation.getSbchallenges().get(i).getChallangedusers().size() > 0) {

                                                MyApplication.saveChallengedUsers(invitation.getSbchallenges().get(i).getId(), invitation.getSbchallenges().get(i).getChallangedusers(), context.getResources().getString(R.string.typeInviteeFromCompleted));

                                            }
                                        }

                                    } else {
                                        decrementPageOffset();
                                    }
                                } else {
                                    decrementPageOffset();
                                    if (!TextUtils.isEmpty(invitation.getMessage())) {
                                        UiUtils.showSnackBar(rootLayout, invitation.getMessage());
                                    } else {
                                        UiUtils.showSnackBar(rootLayout, getString(R.string.message_something_wrong));
                                    }
                                }

                            } else {
                                decrementPageOffset();
                                UiUtils.showSnackBar(rootLayout, getString(R.string.message_something_wrong));
                            }
                        } else {
                            decrementPageOffset();
                            UiUtils.showSnackBar(rootLayout, getString(R.string.message_something_wrong));
                        }
                    }
                } else {
                    decrementPageOffset();
                    UiUtils.showSnackBar(rootLayout, getString(R.string.message_something_wrong));
                }
                stopLoading();
                updateListVisibility();
            }
        }

        @Override
        public void onFailure(Call<PojoChallengeInvitation> call, Throwable t) {
            // Unlike onResponse, this path updates only the empty text and leaves the list's own
            // visibility as it was.
            loading = false;
            if (isAdded()) {
                removeLoadingItem();
                updateEmptyView();
                UiUtils.showSnackBar(rootLayout, getString(R.string.message_something_wrong));
                // stopLoading runs before decrementPageOffset; removeLoadingItem must also precede
                // it, since it checks appendingItem, which decrementPageOffset clears.
                stopLoading();
                decrementPageOffset();
            }
        }
    };

    /**
     * Removes the last element, meant to be the footer. With 11 entries, index 10 is removed, the
     * size becomes 10, and notifyItemRemoved(10) names the removed slot.
     */
    private void removeLoadingItem() {
        if (appendingItem) {
            if (challenges != null && challenges.size() > 0) {
                challenges.remove(challenges.size() - 1);
                adapter.notifyItemRemoved(challenges.size());
            }
        }
    }

    /**
     * Resets both spinners so neither keeps turning after a reply, then refreshes the empty text.
     */
    private void stopLoading() {
        loading = false;
        swipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        updateEmptyView();
    }

    /**
     * Acts only for appends, and clears appendingItem so that the same reply cannot roll back
     * twice.
     */
    private void decrementPageOffset() {
        if (appendingItem) {
            pageOffset--;
            appendingItem = false;
        }
    }

    /**
     * Toggles only the empty text, leaving the list's own visibility as it is.
     */
    private void updateEmptyView() {
        if (challenges.size() <= 0) {
            emptyTextView.setVisibility(View.VISIBLE);
        } else {
            emptyTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike updateEmptyView, this also hides or shows the list itself. It is used on the offline
     * and login paths and after each reply.
     */
    private void updateListVisibility() {
        if (challenges.size() <= 0) {
            emptyTextView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyTextView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only inflates the layout and captures context and application; views are bound later, in
     * onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_challenge_received_takeup, container, false);
        context = getActivity();
        application = ((MyApplication) getActivity().getApplicationContext());

        return rootView;
    }

    /**
     * A refresh requests the first page with no footer and no centre bar; only the swipe spinner
     * shows.
     */
    @Override
    public void onRefresh() {
        // A request still pending runs on; its reply stops the spinner.
        if (loading) {
            return;
        }
        if (application.isNetworkAvailable()) {
            appendingItem = false;
            initialLoad = false;
            firstPage = true;
            fetchChallenges();
        } else {
            // Offline: stopLoading hides the swipe spinner that the gesture started.
            stopLoading();
            UiUtils.showSnackBar(rootLayout, context.getResources().getString(R.string.msg_connection));
        }
    }

    /**
     * initViews must precede setListeners and loadCachedChallenges, since both use the bound views
     * and the adapter.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();
        setListeners();
        loadCachedChallenges();
    }
}
