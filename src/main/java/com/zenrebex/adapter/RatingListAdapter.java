/*
 * Binds rating items to RecyclerView rows, lets signed-in users rate an item in a star dialog, and
 * opens a detail screen or a share sheet on tap. Each row's stars come from a 0-100 value in steps
 * of 25, mapped to 1-5 stars. When the user taps OK in the dialog, the chosen star count goes to
 * the RatingSelectionListener given to the constructor, and the adapter itself sends nothing. A
 * null item becomes a footer row with a spinning progress bar.
 */
package com.zenrebex.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrebex.R;
import com.zenrebex.activity.ActivityHome;
import com.zenrebex.application.MyApplication;
import com.zenrebex.rating.RatingDetailFragment;
import com.zenrebex.pojo.PojoRatingAndRankingDetail;
import com.zenrebex.utils.PrefsHelper;
import com.zenrebex.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class RatingListAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private List<PojoRatingAndRankingDetail> items;
    private LayoutInflater inflater;
    private int viewTypeItem = 1;
    /**
     * Read once in the constructor. It decides whether rows show the user's own vote or the item's
     * overall value, and it does not change when the login state changes later.
     */
    private boolean loggedIn = false;
    private PrefsHelper prefs;
    /**
     * Receives the position and the star count when OK is pressed in the rating dialog.
     */
    private RatingSelectionListener listener;
    /**
     * The stars shown in the open dialog, which OK passes to the listener.
     */
    private float selectedRating;

    /**
     * Implemented by the owner of this adapter to act on a rating chosen in the dialog.
     */
    public interface RatingSelectionListener {
        public void onRatingSelected(int position, float rating);
    }

    /**
     * Stores the listener and takes the login snapshot used by every later bind.
     */
    public RatingListAdapter(Activity activity, ArrayList<PojoRatingAndRankingDetail> items, RatingSelectionListener listener) {
        this.activity = activity;
        this.items = items;
        inflater = LayoutInflater.from(activity);
        this.listener = listener;
        prefs = new PrefsHelper(activity);
        loggedIn = prefs.getBoolean(activity.getResources().getString(R.string.pref_login));
    }

    /**
     * Builds a fresh dialog for each tap from a custom layout, preset to the user's current vote.
     * The selectedRating field tracks the bar, and OK passes it to the listener for this position
     * before closing the dialog.
     */
    private void showRatingDialog(final int position) {
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        View view = LayoutInflater.from(activity).inflate(R.layout.rating_alert_dialog, null);

        dialog.setView(view);
        RatingBar rating = view.findViewById(R.id.ratingbar_raw_rating_and_ranking);
        Button okButton = view.findViewById(R.id.button_ok);
        Button cancelButton = view.findViewById(R.id.button_cancel);
        TextView ratingText = view.findViewById(R.id.textview_dialog_rating);

        ratingText.setTypeface(((MyApplication) activity.getApplicationContext()).getTypefaceCache().getTypeface("Lato-Regular.ttf", activity));
        okButton.setTypeface(((MyApplication) activity.getApplicationContext()).getTypefaceCache().getTypeface("Lato-Bold.ttf", activity));
        cancelButton.setTypeface(((MyApplication) activity.getApplicationContext()).getTypefaceCache().getTypeface("Lato-Bold.ttf", activity));

        // The stored vote (0, 25, 50, 75, 100) maps to 1-5 stars
        if (items.get(position).getUserIdVote().equalsIgnoreCase("0")) {
            // Only the five exact vote strings set a star count; any other vote leaves the bar at
            // the layout's starting value.
            rating.setRating(Integer.valueOf("1"));
        } else if (items.get(position).getUserIdVote().equalsIgnoreCase("25")) {
            rating.setRating(Integer.valueOf("2"));
        } else if (items.get(position).getUserIdVote().equalsIgnoreCase("50")) {
            rating.setRating(Integer.valueOf("3"));
        } else if (items.get(position).getUserIdVote().equalsIgnoreCase("75")) {
            rating.setRating(Integer.valueOf("4"));
        } else if (items.get(position).getUserIdVote().equalsIgnoreCase("100")) {
            rating.setRating(Integer.valueOf("5"));
        }

        // OK without moving the stars sends the preset (none: 0), not an earlier dialog's stars.
        selectedRating = rating.getRating();
        // Every change to the bar, from the user or not, updates selectedRating, so OK sends
        // whatever the bar shows last.
        rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                selectedRating = rating;
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The value passed is the bar's star count, for example 4.0 for four stars, not
                // the 0-100 vote scale.
                listener.onRatingSelected(position, selectedRating);
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each null item maps to type 0 and therefore to a footer row.
        return items.get(position) != null ? viewTypeItem : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RatingItemViewHolder) {

            PojoRatingAndRankingDetail model = items.get(position);

            // formatDateTime runs even when the start date is empty. The result is only shown when
            // the date is non-empty, and otherwise the date view is cleared.
            String date = ((MyApplication) activity.getApplicationContext()).formatDateTime(model.getStartDate());

            ((RatingItemViewHolder) holder).shareButton.setTag(position);
            ((RatingItemViewHolder) holder).mainLayout.setTag(position);
            ((RatingItemViewHolder) holder).ratingBar.setTag(position);
            ((RatingItemViewHolder) holder).hours.setTag(position);

            ((RatingItemViewHolder) holder).title.setText(model.getTitle());
            if (model.getStartDate().length() != 0) {
                ((RatingItemViewHolder) holder).date.setText(activity.getResources().getString(R.string.text_date_colon) + " " + date);
            } else {
                ((RatingItemViewHolder) holder).date.setText("");
            }

            String rating = "";
            // Signed-in users see their own vote and everyone else sees the item's overall value.
            // An empty source leaves the value as "", which gives zero stars.
            if (loggedIn) {
                if (!TextUtils.isEmpty(model.getUserIdVote())) {
                    rating = model.getUserIdVote();
                }
            } else {
                if (!TextUtils.isEmpty(model.getValue())) {
                    rating = model.getValue();
                }
            }

            // Converts the 0-100 value to stars in steps of 25: for example "75" gives 4 stars and
            // "0" gives 1 star. Any other string, including "", gives 0 stars.
            if (rating.equalsIgnoreCase("0")) {
                ((RatingItemViewHolder) holder).ratingBar.setRating(1f);
            } else if (rating.equalsIgnoreCase("25")) {
                ((RatingItemViewHolder) holder).ratingBar.setRating(2f);
            } else if (rating.equalsIgnoreCase("50")) {
                ((RatingItemViewHolder) holder).ratingBar.setRating(3f);
            } else if (rating.equalsIgnoreCase("75")) {
                ((RatingItemViewHolder) holder).ratingBar.setRating(4f);
            } else if (rating.equalsIgnoreCase("100")) {
                ((RatingItemViewHolder) holder).ratingBar.setRating(5f);
            } else {
                ((RatingItemViewHolder) holder).ratingBar.setRating(0f);
            }

            ImageView listImage = ((RatingItemViewHolder) holder).listImage;
            Glide.with(activity).load(model.getImage1()).apply(((MyApplication) activity.getApplicationContext()).getBigPlaceholderFitOptions()).into(listImage);

            ((RatingItemViewHolder) holder).mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment = null;
                    Bundle bundle = new Bundle();
                    fragment = new RatingDetailFragment();
                    // The detail fragment gets the row position, a from-list flag set to true and
                    // the item's nid. It is added above the content frame and put on the back
                    // stack.
                    bundle.putInt("position", position);
                    bundle.putBoolean(activity.getResources().getString(R.string.bundleRatingRankingIsFromList), true);
                    bundle.putString(activity.getResources().getString(R.string.bundleRatingRankingId), items.get(position).getNid());
                    fragment.setArguments(bundle);
                    ((ActivityHome) activity).getSupportFragmentManager().beginTransaction().add(R.id.fragment_content_frame, fragment, activity.getResources().getString(R.string.tag_rating_and_ranking)).addToBackStack(activity.getResources().getString(R.string.backstack_rating_and_ranking)).commit();
                }
            });

            ((RatingItemViewHolder) holder).hours.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row index comes from the tag set at bind time, since the same listener
                    // object serves whichever row the holder is showing.
                    int index = (int) view.getTag();

                    // Login is checked again from preferences at tap time. Signed-out users get a
                    // login prompt instead of the dialog.
                    if (prefs.getBoolean(activity.getResources().getString(R.string.pref_login))) {
                        showRatingDialog(index);
                    } else {
                        ((ActivityHome) activity).showLoginPrompt(activity.getResources().getString(R.string.backstack_login_sbchallenge), activity.getResources().getString(R.string.tagRlb), activity.getResources().getString(R.string.rating_logintoate), false);
                    }
                }
            });
            ((RatingItemViewHolder) holder).shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = (int) view.getTag();

                    // The shared text is the title, a fixed tag text, then the item's URI. A
                    // missing title or URI becomes an empty string.
                    StringBuilder sb = new StringBuilder();
                    sb.append(!TextUtils.isEmpty(items.get(index).getTitle()) ? items.get(index).getTitle() : "");
                    sb.append(" #MyCleanIndia @MyGovIndia ");
                    sb.append(!TextUtils.isEmpty(items.get(index).getUri()) ? items.get(index).getUri() : "");
                    UiUtils.shareText(activity, sb.toString());
                }
            });
        } else {
            ((RatingFooterViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Type 1 inflates the rating row; any other type inflates the footer layout.
        if (viewType == viewTypeItem) {
            View v = inflater.inflate(R.layout.fragment_ratingranking_list_row, parent, false);
            holder = new RatingItemViewHolder(v);
        } else {
            View v = inflater.inflate(R.layout.footerview_layout, parent, false);
            holder = new RatingFooterViewHolder(v);
        }
        return holder;
    }

    /**
     * Holds the footer's progress bar, which the bind step sets to indeterminate.
     */
    public class RatingFooterViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public RatingFooterViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressbar);
        }
    }

    /**
     * Looks up the row's views once per holder; the hours view doubles as the tap target for the
     * rating dialog.
     */
    public class RatingItemViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView date;
        RatingBar ratingBar;
        ImageView listImage;
        LinearLayout mainLayout;
        ImageView shareButton;
        TextView hours;

        public RatingItemViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.textview_rating_and_ranking_raw_title);
            date = itemView.findViewById(R.id.textview_rating_and_ranking_raw_date);
            ratingBar = itemView.findViewById(R.id.ratingbar_rating_and_ranking);
            listImage = itemView.findViewById(R.id.imageview_rating_and_ranking_raw_list);
            mainLayout = itemView.findViewById(R.id.linear_rating_and_ranking_main);
            shareButton = itemView.findViewById(R.id.imageview_rating_and_ranking_raw_share);
            hours = itemView.findViewById(R.id.textview_rating_and_ranking_raw_hours);

            // Only the title, date and hours text views get the cached regular typeface.
            title.setTypeface(((MyApplication) activity.getApplicationContext()).getTypefaceCache().getTypeface("Lato-Regular.ttf", activity));
            date.setTypeface(((MyApplication) activity.getApplicationContext()).getTypefaceCache().getTypeface("Lato-Regular.ttf", activity));
            hours.setTypeface(((MyApplication) activity.getApplicationContext()).getTypefaceCache().getTypeface("Lato-Regular.ttf", activity));

        }
    }
}
