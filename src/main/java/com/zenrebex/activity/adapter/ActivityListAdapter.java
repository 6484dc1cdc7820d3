/*
 * Shows a list of activity records in a RecyclerView. Each non-null entry becomes an activity row,
 * and each null entry becomes a footer row that holds a progress bar. getItemViewType picks the
 * row type, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills activity
 * rows from the record at that position. The adapter does not act on taps itself: the row holder
 * passes row, like and share taps, as the row's layout position, to whichever of the three
 * listeners the owner has set. The owner also sets the per-record like-progress flag that the bind
 * step reads.
 */
package com.zenrebex.activity.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrebex.R;
import com.zenrebex.application.MyApplication;
import com.zenrebex.pojo.activity.PojoActivityData;

import java.util.ArrayList;
import java.util.List;

public class ActivityListAdapter extends RecyclerView.Adapter {

    /**
     * Kept by reference, so the caller's list is the data source: changes made there and then
     * notified to the adapter show up, and a null entry stands for the footer.
     */
    private List<PojoActivityData> activities;
    private LayoutInflater inflater;
    /**
     * View type for activity rows; getItemViewType returns 0 for null entries, and
     * onCreateViewHolder turns any type other than this one into the footer.
     */
    private int activityViewType = 1;
    private MyApplication app;
    private Activity activity;
    /**
     * Each of the three listeners may stay null; a tap of that kind is then ignored by onClick.
     */
    private OnItemClickListener itemClickListener;
    private OnLikeClickListener likeClickListener;
    private OnShareClickListener shareClickListener;

    public ActivityListAdapter(Activity activity, ArrayList<PojoActivityData> activityData) {
        // Assumes the application context is MyApplication, which supplies the date formatting and
        // the Glide request options used in binding.
        this.app = (MyApplication) activity.getApplicationContext();
        this.activity = activity;
        activities = activityData;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Receives the layout position of the tapped row, which the owner can use as an index into the
     * list it passed in.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnLikeClickListener {
        void onLikeClick(int position);
    }

    public interface OnShareClickListener {
        void onShareClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnLikeClickListener(OnLikeClickListener listener) {
        likeClickListener = listener;
    }

    public void setOnShareClickListener(OnShareClickListener listener) {
        shareClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return activities.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: for [a, b, null] the types are 1, 1, 0, so the third row is inflated as the
        // footer.
        return ((activities.get(position) != null) ? activityViewType : 0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders need no binding, so only activity rows are filled here.
        if (holder instanceof ActivityViewHolder) {
            ActivityViewHolder viewHolder = ((ActivityViewHolder) holder);
            PojoActivityData listData = activities.get(position);

            // Each optional field sets visibility in both branches because holders are recycled,
            // and a hidden view would otherwise stay hidden for the next record bound to it.
            if (!TextUtils.isEmpty(listData.getTitle())) {
                viewHolder.title.setText(listData.getTitle());
                viewHolder.title.setVisibility(View.VISIBLE);
            } else {
                viewHolder.title.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(listData.getDate())) {
                // The text is the localized date label, a space, then app.formatDateTime applied
                // to the raw date string.
                String date = activity.getResources().getString(R.string.text_date_colon)
                        + " " + app.formatDateTime(listData.getDate());
                viewHolder.date.setText(date);
                viewHolder.date.setVisibility(View.VISIBLE);
            } else {
                viewHolder.date.setVisibility(View.GONE);
            }

            String time;
            // Example: an effort of "2" gives "2 " plus the hours string; a null or empty effort
            // gives "0 " plus the same string.
            if (!TextUtils.isEmpty(listData.getEffort())) {
                time = listData.getEffort() + " " + activity.getResources().getString(R.string.text_hrs);
            } else {
                time = "0" + " " + activity.getResources().getString(R.string.text_hrs);
            }
            viewHolder.hours.setText(time);

            // The image loads asynchronously with the big-placeholder options, so the placeholder
            // shows until the picture arrives.
            Glide.with(activity)
                    .load(listData.getImage1())
                    .apply(app.getBigPlaceholderFitOptions()).into(viewHolder.listImage);

            // The user's own activities show the user picture and the "my activity" header
            if(listData.getMyActivity().contains("1")){
                Glide.with(activity)
                        .load(listData.getUserimage())
                        .apply(app.getUserGrayCircleOptions()).into(viewHolder.userPic);
                viewHolder.typeText.setText(activity.getResources().getString(R.string.sb_my_activity_header));
                viewHolder.myActivityLayout.setVisibility(View.VISIBLE);
            }else if(listData.getMyActivity().contains("0")) {
               viewHolder.myActivityLayout.setVisibility(View.GONE);
            }

            // Only an isLikes value equal to "true", ignoring case, shows the dislike drawable;
            // "false", an empty value or any other text shows the like drawable.
            if (activities.get(position).getIslikes().length() > 0) {
                if (activities.get(position).getIslikes().equalsIgnoreCase("false")) {
                    viewHolder.likeButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_activity_like));
                } else if (activities.get(position).getIslikes().equalsIgnoreCase("true")) {
                    viewHolder.likeButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_activity_dislike));
                } else {
                    viewHolder.likeButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_activity_like));
                }
            } else {
                viewHolder.likeButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_activity_like));
            }

            // The count string is parsed as an int. Zero or an empty value makes the label
            // INVISIBLE, which keeps its space in the row. Exactly 1 uses the singular word, and
            // any other count uses the plural, so "5" becomes "5 " plus the plural string.
            if (activities.get(position).getLikes().length() > 0) {
                int likes = Integer.parseInt(activities.get(position).getLikes());
                if (likes == 0) {
                    viewHolder.likes.setVisibility(View.INVISIBLE);
                    viewHolder.likes.setText(Html.fromHtml("0" + " " + activity.getResources().getString(R.string.sbchallenge_like)));
                } else if (likes == 1) {
                    viewHolder.likes.setVisibility(View.VISIBLE);
                    viewHolder.likes.setText(Html.fromHtml(activities.get(position).getLikes() + " " + activity.getResources().getString(R.string.sbchallenge_like)));
                } else {
                    viewHolder.likes.setText(Html.fromHtml(activities.get(position).getLikes() + " " + activity.getResources().getString(R.string.sbchallenge_likes)));
                    viewHolder.likes.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.likes.setVisibility(View.INVISIBLE);
                viewHolder.likes.setText(Html.fromHtml("0" + " " + activity.getResources().getString(R.string.sbchallenge_like)));
            }

            // While the record's like-progress flag is set, the spinner takes the like button's
            // place, which also keeps the button from being tapped again.
            if (listData.isLikeProgressToBeShown()) {
                viewHolder.likeProgress.setVisibility(View.VISIBLE);
                viewHolder.likeButton.setVisibility(View.GONE);
            } else {
                viewHolder.likeProgress.setVisibility(View.GONE);
                viewHolder.likeButton.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        if (viewType == activityViewType) {

            // attachToRoot is false because the RecyclerView adds the row view itself; parent is
            // passed only so layout params are built.
            View v = inflater.inflate(R.layout.fragment_activity_row, parent, false);
            vh = new ActivityViewHolder(v);
        } else {

            View v = inflater.inflate(R.layout.footerview_layout, parent, false);
            vh = new FooterViewHolder(v);
        }
        return vh;
    }

    /**
     * Caches the row's views once per inflated row and serves as the click listener for the whole
     * row and its like and share buttons.
     */
    private class ActivityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView title;
        private TextView date;
        private TextView hours;
        private ImageView listImage;
        private ImageView likeButton;
        private ImageView shareButton;
        private ProgressBar likeProgress;
        private TextView likes;
        private TextView typeText;
        private ImageView userPic;
        private RelativeLayout myActivityLayout;


        ActivityViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.textview_sb_activity_raw_title);
            likes = itemView.findViewById(R.id.textview_sb_activity_raw_likes);
            date = itemView.findViewById(R.id.textview_sb_activity_raw_date);
            hours = itemView.findViewById(R.id.textview_sb_activity_raw_hours);
            listImage = itemView.findViewById(R.id.imageview_sb_activity_raw_list);
            likeButton = itemView.findViewById(R.id.imageview_sb_activity_raw_like);
            shareButton = itemView.findViewById(R.id.imageview_sb_activity_raw_share);
            likeProgress = itemView.findViewById(R.id.progress_activity_row_like);
            userPic = itemView.findViewById(R.id.imageview_sb_activity_raw_activity_user_pic);
            typeText = itemView.findViewById(R.id.textview_sb_activity_raw_activity_type);
            myActivityLayout = itemView.findViewById(R.id.relative_activity_row_myactivity);


            // All five text views get the same font from the application's typeface cache.
            title.setTypeface(((MyApplication) activity.getApplicationContext()).getTypefaceCache().getTypeface("Lato-Regular.ttf", activity));
            date.setTypeface(((MyApplication) activity.getApplicationContext()).getTypefaceCache().getTypeface("Lato-Regular.ttf", activity));
            likes.setTypeface(((MyApplication) activity.getApplicationContext()).getTypefaceCache().getTypeface("Lato-Regular.ttf", activity));
            hours.setTypeface(((MyApplication) activity.getApplicationContext()).getTypefaceCache().getTypeface("Lato-Regular.ttf", activity));
            typeText.setTypeface(((MyApplication) activity.getApplicationContext()).getTypefaceCache().getTypeface("Lato-Regular.ttf", activity));

            // One listener serves three views; onClick tells them apart by comparing the clicked
            // view's identity against the cached buttons.
            itemView.setOnClickListener(this);
            likeButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // getLayoutPosition gives the row's current position on screen, so the index reported
            // to a listener matches what the user tapped.
            if (v == likeButton) {
                if (likeClickListener != null) {
                    likeClickListener.onLikeClick(getLayoutPosition());
                }
            } else if (v == shareButton) {
                if (shareClickListener != null) {
                    shareClickListener.onShareClick(getLayoutPosition());
                }
            } else {
                if (itemClickListener != null) {

                    itemClickListener.onItemClick(getLayoutPosition());
                }
            }
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        FooterViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressbar);
        }
    }
}
