/*
 * Shows one rated place from either the shared list or a server request. onCreateView binds every
 * view first and then chooses the source from the arguments bundle. Both sources end in
 * showDetail(), the only method that fills the views. The network path shows the progress bar and
 * hands the reply to detailCallback, which hides the bar again. A reply that arrives after the
 * fragment is detached is dropped.
 */
package com.zenrebex.rating;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrebex.R;
import com.zenrebex.adapter.RatingExpandableAdapter;
import com.zenrebex.application.MyApplication;
import com.zenrebex.pojo.PojoRatingAndRankingDetail;
import com.zenrebex.pojo.PojoRatingRankingDetail;
import com.zenrebex.utils.PrefsHelper;
import com.zenrebex.utils.UiUtils;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One rated place: picture, title, date, overall stars, number of votes, description and the star
 * votes per day. Opened from a list row it shows that row (the list kept by
 * MyApplication.setRatingDetails, at "position"); otherwise it loads the place by its id.
 */
public class RatingDetailFragment extends Fragment {

    private MyApplication app;
    private Context context;
    private View rootView;
    private ImageView image;
    private TextView title, date, votes, body;
    private RatingBar ratingBar;
    private ExpandableListView starVotes;
    private ProgressBar progressBar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view must be bound before the branch below, because the list path calls
        // showDetail() synchronously inside this method.
        rootView = inflater.inflate(R.layout.fragment_rating_detail, container, false);
        context = getActivity();
        app = (MyApplication) getActivity().getApplicationContext();
        image = rootView.findViewById(R.id.imageview_rating_detail);
        title = rootView.findViewById(R.id.textview_rating_detail_title);
        date = rootView.findViewById(R.id.textview_rating_detail_date);
        votes = rootView.findViewById(R.id.textview_rating_detail_votes);
        body = rootView.findViewById(R.id.textview_rating_detail_body);
        ratingBar = rootView.findViewById(R.id.ratingbar_rating_detail);
        starVotes = rootView.findViewById(R.id.expandable_rating_detail);
        progressBar = rootView.findViewById(R.id.progressbar_rating_detail);
        setHasOptionsMenu(true);

        // An arguments bundle is required. The list flag picks the source, and a missing flag
        // reads as false, which leads to the id lookup.
        Bundle args = getArguments();
        if (args.getBoolean(getString(R.string.bundleRatingRankingIsFromList))) {
            // "position" must be a valid index into the list currently held by the application.
            showDetail(app.getRatingDetails().get(args.getInt("position")));
        } else {
            loadDetail(args.getString(getString(R.string.bundleRatingRankingId)));
        }
        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The list's filter action stays hidden while the detail is on top of it.
        menu.clear();
    }

    /**
     * Returns at once. The views are only filled once detailCallback receives a successful reply.
     */
    private void loadDetail(String nid) {
        if (app.isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            String userId = new PrefsHelper(context).getEncryptedString(getString(R.string.pref_userid));
            // The request carries the stored user id along with the place id. Its reply is handled
            // by detailCallback.
            app.getApiInterface().getRatingDetail(nid, userId, "YOUR_API_KEY").enqueue(detailCallback);
        } else {
            // Without a network nothing is requested, so the views stay empty apart from the
            // snackbar.
            UiUtils.showSnackBar(rootView, getString(R.string.msg_connection));
        }
    }

    private void showDetail(PojoRatingAndRankingDetail detail) {
        title.setText(detail.getTitle());
        date.setText(getString(R.string.text_date_colon) + " " + app.formatDateTime(detail.getStartDate()));
        // The overall value is 0, 25, 50, 75 or 100 for 1 to 5 stars; none shows no stars.
        ratingBar.setRating(Arrays.asList("0", "25", "50", "75", "100").indexOf(detail.getValue()) + 1);
        votes.setText(getString(R.string.text_rating_votes, detail.getTotalVote()));
        body.setText(detail.getBodyValue());
        Glide.with(this).load(detail.getImage1()).apply(app.getBigPlaceholderFitOptions()).into(image);
        starVotes.setAdapter(new RatingExpandableAdapter(context, new ArrayList<>(detail.getStar_votes())));
    }

    /**
     * Kept as a field so that the same handler serves every request sent by loadDetail().
     */
    private Callback<PojoRatingRankingDetail> detailCallback = new Callback<PojoRatingRankingDetail>() {
        @Override
        public void onResponse(Call<PojoRatingRankingDetail> call, Response<PojoRatingRankingDetail> response) {
            // getString and the views must not be used once the fragment is detached, so a late
            // reply is ignored.
            if (isAdded()) {
                progressBar.setVisibility(View.GONE);
                // The place is shown only for an HTTP success with result flag "1" and a non-null
                // detail. Otherwise the server's message is shown if it has one, and a generic
                // error if not.
                if (response != null && response.isSuccessful() && response.body() != null
                        && "1".equals(response.body().getResultflag()) && response.body().getRatingRankingDetail() != null) {
                    showDetail(response.body().getRatingRankingDetail());
                } else if (response != null && response.body() != null && !TextUtils.isEmpty(response.body().getMessage())) {
                    UiUtils.showSnackBar(rootView, response.body().getMessage());
                } else {
                    UiUtils.showSnackBar(rootView, getString(R.string.message_something_wrong));
                }
            }
        }

        @Override
        public void onFailure(Call<PojoRatingRankingDetail> call, Throwable t) {
            // The progress bar is hidden here just as in onResponse, so it never stays visible
            // after the request ends.
            if (isAdded()) {
                progressBar.setVisibility(View.GONE);
                UiUtils.showSnackBar(rootView, getString(R.string.message_something_wrong));
            }
        }
    };
}
