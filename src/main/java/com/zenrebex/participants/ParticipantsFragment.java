/*
 * Lists all participants in a three-column grid, paged from the API, with a search box,
 * pull-to-refresh and a fallback to the stored participant list when offline. onViewCreated builds
 * the views and listeners and starts the first load. Refresh, search and scrolling each set the
 * request flags and call fetchParticipants, whose reply goes to the shared participantsCallback.
 * Results are written to the database only while searching is false, so a search never replaces
 * the cached list. hideLoading and revertPage restore the flags after each reply or failure.
 */
package com.zenrebex.participants;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrebex.R;
import com.zenrebex.adapter.ParticipantsListAdapter;
import com.zenrebex.application.MyApplication;
import com.zenrebex.pojo.PojoParticipants;
import com.zenrebex.pojo.PojoParticipantsList;
import com.zenrebex.utils.UiUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ParticipantsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private View rootView;
    private Context context;
    private MyApplication app;
    private RelativeLayout parentLayout;
    private TextView noRecordsText;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The list is shared with the adapter by reference. While a page load is pending, it ends with
     * one null footer row.
     */
    private ArrayList<PojoParticipantsList> participants = new ArrayList<>();
    private ParticipantsListAdapter adapter;
    /**
     * page is the zero-based page index sent to the API. totalCount is the server's total and
     * bounds scroll paging.
     */
    private int page = 0, totalCount = 0;
    private ProgressBar progressBar;
    private EditText searchEditText;
    private ImageView searchButton, clearButton;
    /**
     * These flags describe the pending request. Each caller sets them before fetchParticipants,
     * and the callback reads them when the response arrives. resetList starts true, so the first
     * load replaces the cached participants.
     */
    private boolean loadingInProgress = false, resetList = true, loadingMore = false, showProgress = true, searching = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // Only inflation happens here. View lookups, listeners and the first load wait until
        // onViewCreated.
        rootView = inflater.inflate(R.layout.fragment_participant, container, false);
        app = (MyApplication) getActivity().getApplicationContext();
        context = getActivity();
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clearing the menu drops any items the host activity added.
        menu.clear();
    }

    @Override
    public void onRefresh() {
        // A refresh keeps the progress bar hidden, since the swipe spinner is showing. With
        // searching false, fetchParticipants empties the search box, and the reply refreshes the
        // cache.
        if (app.isNetworkAvailable()) {
            loadingMore = false;
            showProgress = false;
            searching = false;
            resetList = true;
            fetchParticipants();
        } else {
            // Offline, the swipe spinner is stopped at once, because no request will end it.
            swipeRefreshLayout.setRefreshing(false);
            UiUtils.showSnackBar(parentLayout, getString(R.string.msg_connection));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        setListeners();
        loadData();
        app.sendAnalyticsEvent(getString(R.string.ga_category_menuparticipants),
                getString(R.string.ga_action_onload), getString(R.string.ga_label_create));
    }

    private void initViews() {
        parentLayout = (RelativeLayout) rootView.findViewById(R.id.relative_participants);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh_participants);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_participants);
        noRecordsText = (TextView) rootView.findViewById(R.id.textview_participants_no_records);
        clearButton = (ImageView) rootView.findViewById(R.id.imageview_cancel_participants);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar_participants);
        searchButton = (ImageView) rootView.findViewById(R.id.imageview_search_participants);
        searchEditText = (EditText) rootView.findViewById(R.id.ediitext_search_participants);

        recyclerView.setHasFixedSize(true);
        // Three participants are laid out per row.
        layoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ParticipantsListAdapter(getActivity(), participants);
        recyclerView.setAdapter(adapter);
        // placeholder rows (loading footer) take the whole row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // For example, at a placeholder position this returns the span count of 3, so the
                // footer sits alone under the last row.
                return (adapter.isPlaceholder(position) ? layoutManager.getSpanCount() : 1);
            }
        });

        searchEditText.setTypeface(app.getTypefaceCache().getTypeface("Lato-Regular.ttf", context));
    }

    private void loadData() {
        if (app.isNetworkAvailable()) {
            fetchParticipants();
        } else {
            ArrayList<PojoParticipantsList> cachedParticipants = MyApplication.getDatabase().getParticipants();
            // Offline, cached rows are shown and totalCount is set to their count, so scrolling
            // cannot trigger paging without a network.
            if (cachedParticipants.size() > 0) {
                participants.addAll(cachedParticipants);
                adapter.notifyDataSetChanged();
                totalCount = participants.size();
            } else {
                UiUtils.showSnackBar(parentLayout, getString(R.string.msg_connection));
            }
            updateEmptyView();
        }
    }

    private void setListeners() {
        searchButton.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
        searchEditText.setOnEditorActionListener(editorActionListener);
        swipeRefreshLayout.setOnRefreshListener(this);

        searchEditText.setOnEditorActionListener(editorActionListener);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // An empty list yields -1, so "<= 0" enables pull-to-refresh both at the top and
                // when nothing is shown.
                if (layoutManager.findFirstCompletelyVisibleItemPosition() <= 0) {
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int count = layoutManager.getItemCount();
                int lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();
                // load the next page when scrolling down near the end of the list
                if (dy > 0) {
                    // The threshold scales with page. On page 1, with item 8 the last fully
                    // visible, 1 * 10 = 10 is at most 8 + 2 = 10, so page 2 is requested.
                    // resetList is false here, so the typed query is kept.
                    if (count < totalCount && !loadingInProgress
                            && (page * 10) <= (lastVisible + 2)) {
                        if (app.isNetworkAvailable()) {
                            loadingMore = true;
                            showProgress = false;
                            searching = false;
                            resetList = false;
                            page++;
                            fetchParticipants();
                        } else {
                            UiUtils.showSnackBar(parentLayout, getString(R.string.msg_connection));
                        }
                    }
                }
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the box holds text.
                if (s.toString().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both buttons drop focus and hide the keyboard before acting.
            searchEditText.clearFocus();
            UiUtils.hideKeyboard(getActivity());
            if (view == clearButton) {
                // An empty box followed by a search requests the unfiltered first page. searching
                // stays true, so that reply is not written to the cache.
                searchEditText.setText("");
                adapter.notifyDataSetChanged();
                startSearch();
            } else if (view == searchButton) {
                startSearch();
            }
        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Returning false lets the editor's default handling of the action still run.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                UiUtils.hideKeyboard(getActivity());
                startSearch();
            }
            return false;
        }
    };

    private void startSearch() {
        if (app.isNetworkAvailable()) {
            app.sendAnalyticsEvent(getString(R.string.ga_category_menuparticipants),
                    getString(R.string.ga_action_search),
                    getString(R.string.ga_action_search));
            // A search restarts from page 0 with the full-screen progress bar. searching keeps the
            // typed query from being cleared and stops the reply from touching the cache.
            loadingMore = false;
            showProgress = true;
            searching = true;
            resetList = true;
            fetchParticipants();
        } else {
            UiUtils.showSnackBar(parentLayout, getString(R.string.msg_connection));
        }
    }

    private void updateEmptyView() {
        // Only the no-records text toggles; the list itself stays visible.
        if (participants.size() <= 0) {
            noRecordsText.setVisibility(View.VISIBLE);
        } else {
            noRecordsText.setVisibility(View.GONE);
        }
    }

    private void fetchParticipants() {
        if (app.isNetworkAvailable()) {
            loadingInProgress = true;
            if (showProgress) {
                progressBar.setVisibility(View.VISIBLE);
            } else if (loadingMore) {
                participants.add(null);
                adapter.notifyItemInserted(participants.size() - 1);
            }
            // Any reset restarts at page 0. A reset that is not a search also empties the search
            // box, so the request carries no query.
            if (resetList) {
                page = 0;
                if (!searching)
                    searchEditText.setText("");
            }
            // The query is trimmed, so whitespace-only input is sent as an empty search.
            String search = "";
            if (!TextUtils.isEmpty(searchEditText.getText().toString().trim()))
                search = searchEditText.getText().toString().trim();
            // Each request asks for 12 rows of the current page, and the reply always goes to
            // participantsCallback.
            app.getApiInterface()
                    .getParticipants(String.valueOf(page), "12", search, "YOUR_API_KEY")
                    .enqueue(participantsCallback);
        } else {
            UiUtils.showSnackBar(parentLayout, context.getResources().getString(R.string.msg_connection));
        }
    }

    private final Callback<PojoParticipants> participantsCallback = new Callback<PojoParticipants>() {
        @Override
        public void onFailure(Call<PojoParticipants> call, Throwable t) {
            // Replies after the fragment is detached are ignored, since getString and the views
            // need an attached fragment.
            if (isAdded()) {
                removeLoadingItem();
                UiUtils.showSnackBar(parentLayout, getString(R.string.message_something_wrong));
                hideLoading();
                // revertPage runs after removeLoadingItem because it clears loadingMore, which
                // removeLoadingItem checks.
                revertPage();
            }
        }

        @Override
        public void onResponse(Call<PojoParticipants> call, Response<PojoParticipants> response) {
            if (isAdded()) {
                removeLoadingItem();
                if (response != null && response.isSuccessful() && response.body() != null) {
                    PojoParticipants body = response.body();
                    if (!TextUtils.isEmpty(body.get_resultflag())
                            && body.get_resultflag().equalsIgnoreCase("1")) {
                        // A reset empties the list and totalCount before adding the new rows. The
                        // cached list is deleted only for non-search loads.
                        if (resetList) {
                            totalCount = 0;
                            participants.clear();
                            adapter.notifyDataSetChanged();
                            if (!searching)
                                MyApplication.getDatabase().deleteParticipants();
                        }
                        if (body.getParticipantsuserlist().size() > 0) {
                            participants.addAll(body.getParticipantsuserlist());
                            adapter.notifyDataSetChanged();
                            // The server total must parse as an integer. It replaces totalCount
                            // and bounds further paging.
                            totalCount = Integer.valueOf(body.get_totalcount());
                            if (!searching) {
                                MyApplication.saveParticipants(body.getParticipantsuserlist());
                            }
                        } else {
                            // An empty page steps page back, so a later scroll retries that page.
                            revertPage();
                        }
                    } else {
                        revertPage();
                        if (!TextUtils.isEmpty(body.getMessage())) {
                            UiUtils.showSnackBar(parentLayout, body.getMessage());
                        } else {
                            UiUtils.showSnackBar(parentLayout, getString(R.string.message_something_wrong));
                        }
                    }
                } else {
                    revertPage();
                    UiUtils.showSnackBar(parentLayout, getString(R.string.message_something_wrong));
                }
                // hideLoading always ends an attached reply, so loadingInProgress is cleared for
                // the next request.
                hideLoading();
            }
        }
    };

    private void removeLoadingItem() {
        // The footer is the last element only while loadingMore is set. For example, at size 13 it
        // removes index 12, and the new size (12) is the removed position.
        if (loadingMore && participants != null && participants.size() > 0) {
            participants.remove(participants.size() - 1);
            adapter.notifyItemRemoved(participants.size());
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
        // Only page loads step page back. Searches and refreshes already reset it to 0.
        if (loadingMore) {
            page--;
            loadingMore = false;
        }
        updateEmptyView();
    }
}
