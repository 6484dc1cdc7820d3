/*
 * Binds a list of timeline entries to RecyclerView rows and lets a signed-in user like an entry or
 * share it. Each non-null entry becomes a row showing a title, date, effort hours, image, like
 * icon and like count, while a null entry becomes a footer row with a spinning progress bar. A tap
 * on the like button records the row in selectedPosition, then sendLike posts the request. When
 * the response arrives, likeCallback reads that same field to update the row, the local database
 * and the list. A shared modal progress dialog covers the screen from the request until the
 * callback ends.
 */
package com.zenrebex.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrebex.R;
import com.zenrebex.activity.ActivityHome;
import com.zenrebex.application.MyApplication;
import com.zenrebex.activitydetail.ActivityDetailFragment;
import com.zenrebex.pojo.PojoLikeDislike;
import com.zenrebex.pojo.PojoUserTimeline;
import com.zenrebex.utils.PrefsHelper;
import com.zenrebex.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityTimelineAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private List<PojoUserTimeline> items;
    private LayoutInflater inflater;
    /**
     * View type for real entries; null entries get type 0, which onCreateViewHolder turns into the
     * footer row.
     */
    private int viewTypeItem = 1;
    private ProgressDialog progressDialog;
    private MyApplication application;
    private PrefsHelper prefs;
    /**
     * Row index the current like request belongs to: set from the like button's tag just before
     * sendLike and read again by likeCallback when the response comes back.
     */
    private int selectedPosition = 0;

    /**
     * The activity's application context must be a MyApplication, since it is cast here and used
     * for network checks, the API and formatting. One progress dialog is built here and reused for
     * every like request. Because it cannot be cancelled by back or an outside touch, it blocks
     * further taps until hideProgress dismisses it.
     */
    public ActivityTimelineAdapter(Activity activity, ArrayList<PojoUserTimeline> items) {
        this.activity = activity;
        this.application = (MyApplication) activity.getApplicationContext();
        this.items = items;
        inflater = LayoutInflater.from(activity);
        prefs = new PrefsHelper(activity);

        progressDialog = new ProgressDialog(activity);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(activity.getResources().getString(R.string.msg_loading));
    }

    /**
     * Posts a like request for the entry at selectedPosition. When offline it only shows a
     * connection toast, with no dialog and no request. Otherwise it shows the dialog and queues
     * the call, and the result is handled in likeCallback.
     */
    private void sendLike() {
        if (application.isNetworkAvailable()) {
            progressDialog.show();
            // Joins the stored session name and session id into one name=value string, which is
            // sent alongside the separate name and token arguments.
            String sessionData = prefs.getEncryptedString(activity.getResources().getString(R.string.pref_session_name)) + "=" + prefs.getEncryptedString(activity.getResources().getString(R.string.pref_session_id));
            Call<PojoLikeDislike> call = application.getApiInterface().likeDislike(prefs.getEncryptedString(activity.getResources().getString(R.string.pref_session_name)), prefs.getEncryptedString(activity.getResources().getString(R.string.pref_session_token)), sessionData,
                    prefs.getEncryptedString(activity.getResources().getString(R.string.pref_userid)), items.get(selectedPosition).getId(), "YOUR_API_KEY");
            // The call runs asynchronously; everything after the request, including closing the
            // dialog, happens in likeCallback.
            call.enqueue(likeCallback);
        } else {
            ((MyApplication) activity.getApplicationContext()).showToast(activity.getResources().getString(R.string.msg_connection), activity);
        }
    }

    /**
     * Handles the like result. Every branch ends by dismissing the progress dialog, but only while
     * activity is non-null.
     */
    private final Callback<PojoLikeDislike> likeCallback = new Callback<PojoLikeDislike>() {
        @Override
        public void onFailure(Call<PojoLikeDislike> call, Throwable t) {
            if (activity != null) {
                ((MyApplication) activity.getApplicationContext()).showToast(activity.getResources().getString(R.string.message_something_wrong), activity);
                hideProgress();
            }
        }

        @Override
        public void onResponse(Call<PojoLikeDislike> call, Response<PojoLikeDislike> response) {
            if (activity != null) {
                if (response != null) {
                    // A 403 reply is treated as an expired session: the home activity shows its
                    // login prompt with the session-expired message, and no toast is shown.
                    if (response.code() == 403) {
                        ((ActivityHome) activity).showLoginPrompt(activity.getResources().getString(R.string.backstack_login_sbchallenge), activity.getResources().getString(R.string.sub_menu_all_challenge), activity.getResources().getString(R.string.session_expired), true);
                    } else if (response.isSuccessful()) {
                        if (response.body() != null) {
                            PojoLikeDislike resp = response.body();
                            // Only a result flag of "1" (any case) counts as success. Otherwise
                            // the server's message is shown if there is one, and the generic error
                            // message if not.
                            if (!TextUtils.isEmpty(resp.get_resultflag()) && resp.get_resultflag().equalsIgnoreCase("1")) {
                                // The new like count and like state from the reply overwrite the
                                // entry in memory. The same values are written to the database by
                                // entry id so the stored copy matches the list.
                                items.get(selectedPosition).setLikes(resp.getCounter());
                                items.get(selectedPosition).setIslikes(resp.getIslike());
                                MyApplication.getDatabase().updateLikes(items.get(selectedPosition).getId(), resp.getCounter(), resp.getIslike());
                                // Rebinds every row, so the tapped row redraws its like icon and
                                // count from the updated entry.
                                notifyDataSetChanged();
                                if (activity != null) {
                                    ((MyApplication) activity.getApplicationContext()).showToast(resp.getMessage(), activity);
                                }
                            } else if (!TextUtils.isEmpty(resp.getMessage())) {
                                ((MyApplication) activity.getApplicationContext()).showToast(resp.getMessage(), activity);
                            } else {
                                ((MyApplication) activity.getApplicationContext()).showToast(activity.getResources().getString(R.string.message_something_wrong), activity);
                            }
                        } else {
                            ((MyApplication) activity.getApplicationContext()).showToast(activity.getResources().getString(R.string.message_something_wrong), activity);
                        }
                    } else {
                        ((MyApplication) activity.getApplicationContext()).showToast(activity.getResources().getString(R.string.message_something_wrong), activity);
                    }
                } else {
                    ((MyApplication) activity.getApplicationContext()).showToast(activity.getResources().getString(R.string.message_something_wrong), activity);
                }
                // Reached after every non-null response branch, including the 403 prompt, so the
                // dialog never stays up once a reply arrives.
                hideProgress();
            }
        }
    };

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each null entry in items maps to type 0 and therefore to a footer row.
        return items.get(position) != null ? viewTypeItem : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only item rows are filled here; any other holder is taken to be the footer and just has
        // its progress bar set to indeterminate.
        if (holder instanceof ActivityItemViewHolder) {

            // The item is captured for the share listener. The position is also stored as a tag on
            // the title, share and like views; the like handler reads it back from the tag.
            final PojoUserTimeline item = items.get(position);

            ((ActivityItemViewHolder) holder).title.setText(item.getTitle());
            ((ActivityItemViewHolder) holder).title.setTag(position);
            ((ActivityItemViewHolder) holder).shareButton.setTag(position);
            ((ActivityItemViewHolder) holder).likeButton.setTag(position);
            // With an empty date the date view is removed from the layout (GONE); otherwise the
            // date-colon label is followed by the formatted date.
            if (!TextUtils.isEmpty(item.getDate())) {
                String date = activity.getResources().getString(R.string.text_date_colon) + " " + application.formatDateTime(item.getDate());
                ((ActivityItemViewHolder) holder).date.setText(date);
                ((ActivityItemViewHolder) holder).date.setVisibility(View.VISIBLE);
            } else {
                ((ActivityItemViewHolder) holder).date.setVisibility(View.GONE);
            }
            String hours;
            // An empty effort value is shown as "0" followed by the hours label, so the hours view
            // is never blank.
            if (!TextUtils.isEmpty(item.getEfort())) {
                hours = item.getEfort() + " " + activity.getResources().getString(R.string.text_hrs);
            } else {
                hours = "0 " + activity.getResources().getString(R.string.text_hrs);
            }
            ((ActivityItemViewHolder) holder).hours.setText(hours);

            ImageView listImage = ((ActivityItemViewHolder) holder).listImage;
            // Glide loads the first image into the row using the application's big-placeholder fit
            // options.
            Glide.with(activity).load(item.getImage1()).apply(application.getBigPlaceholderFitOptions()).into(listImage);

            // An islikes value of "true" (any case) shows the dislike icon, meaning the entry is
            // already liked. Every other value, including "false" and empty, shows the like icon.
            if (items.get(position).getIslikes().length() > 0) {
                if (items.get(position).getIslikes().equalsIgnoreCase("false")) {
                    ((ActivityItemViewHolder) holder).likeButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_activity_like));
                } else if (items.get(position).getIslikes().equalsIgnoreCase("true")) {
                    ((ActivityItemViewHolder) holder).likeButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_activity_dislike));
                } else {
                    ((ActivityItemViewHolder) holder).likeButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_activity_like));
                }
            } else {
                ((ActivityItemViewHolder) holder).likeButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_activity_like));
            }

            if (items.get(position).getLikes().length() > 0) {

                // The like count must be a numeric string here. For example, "0" hides the count
                // (INVISIBLE, so it still takes space), "1" shows "1" with the singular label, and
                // "7" shows "7" with the plural label. An empty count is handled like zero.
                int like = Integer.parseInt(items.get(position).getLikes());
                if (like == 0) {
                    ((ActivityItemViewHolder) holder).likes.setVisibility(View.INVISIBLE);
                    ((ActivityItemViewHolder) holder).likes.setText(Html.fromHtml("0 " + activity.getResources().getString(R.string.sbchallenge_like)));
                } else if (like == 1) {
                    ((ActivityItemViewHolder) holder).likes.setVisibility(View.VISIBLE);
                    ((ActivityItemViewHolder) holder).likes.setText(Html.fromHtml(items.get(position).getLikes() + " " + activity.getResources().getString(R.string.sbchallenge_like)));
                } else {
                    ((ActivityItemViewHolder) holder).likes.setText(Html.fromHtml(items.get(position).getLikes() + " " + activity.getResources().getString(R.string.sbchallenge_likes)));
                    ((ActivityItemViewHolder) holder).likes.setVisibility(View.VISIBLE);
                }
            } else {
                ((ActivityItemViewHolder) holder).likes.setVisibility(View.INVISIBLE);
                ((ActivityItemViewHolder) holder).likes.setText(Html.fromHtml("0 " + activity.getResources().getString(R.string.sbchallenge_like)));
            }

            ((ActivityItemViewHolder) holder).mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row tap with a non-empty entry id logs an analytics event and opens the
                    // detail screen. With an empty id the tap does nothing.
                    if (application.isNotEmptyString(items.get(position).getId())) {

                        application.sendAnalyticsEvent(activity.getResources().getString(R.string.ga_category_participantdetail), activity.getResources().getString(R.string.ga_category_activitydetail), activity.getResources().getString(R.string.ga_label_listclick));

                        Fragment fragment = new ActivityDetailFragment();
                        Bundle bundle = new Bundle();

                        // The detail fragment is given only the entry id. It is added on top of
                        // the content frame, not replacing it, and put on the back stack so back
                        // returns to this list.
                        bundle.putString("id", items.get(position).getId());

                        fragment.setArguments(bundle);

                        ((ActivityHome) activity).getSupportFragmentManager().beginTransaction()
                                .add(R.id.fragment_content_frame, fragment, activity.getResources().getString(R.string.tag_sbactivity_detail))
                                .addToBackStack(activity.getResources().getString(R.string.backstack_sb_participants_all)).commit();
                    }
                }
            });

            ((ActivityItemViewHolder) holder).likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The row index comes from the tag set at bind time and is stored before
                    // sendLike runs, because sendLike and likeCallback both read selectedPosition.
                    selectedPosition = Integer.parseInt(view.getTag().toString());
                    // The login flag is read from preferences on each tap. Signed-out users get
                    // the login prompt instead of a request.
                    if (prefs.getBoolean(activity.getResources().getString(R.string.pref_login))) {

                        application.sendAnalyticsEvent(activity.getResources().getString(R.string.ga_category_participantdetail), activity.getResources().getString(R.string.ga_action_activitylike), activity.getResources().getString(R.string.ga_label_likedislike));

                        sendLike();
                    } else {
                        ((ActivityHome) activity).showLoginPrompt(activity.getResources().getString(R.string.backstack_login_sbchallenge), activity.getResources().getString(R.string.sub_menu_all_challenge), activity.getResources().getString(R.string.logintolike), false);
                    }
                }
            });

            ((ActivityItemViewHolder) holder).shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    application.sendAnalyticsEvent(activity.getResources().getString(R.string.ga_category_participantdetail), activity.getResources().getString(R.string.ga_action_shareclick), activity.getResources().getString(R.string.ga_label_share));

                    // The shared text is the title, then a fixed tag text, then the entry URL. A
                    // missing title or URL becomes an empty string, so the fixed text is always
                    // present.
                    StringBuilder sb = new StringBuilder();
                    sb.append(!TextUtils.isEmpty(item.getTitle()) ? item.getTitle() : "");
                    sb.append(" #MyCleanIndia @MyGovIndia ");
                    sb.append(!TextUtils.isEmpty(item.getUrl()) ? item.getUrl() : "");
                    UiUtils.shareText(activity, sb.toString());
                }
            });
        } else {
            ((ActivityFooterViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Type 1 inflates the full activity row; any other type inflates the footer layout.
        if (viewType == viewTypeItem) {
            View v = inflater.inflate(R.layout.fragment_activity_row, parent, false);
            holder = new ActivityItemViewHolder(v);
        } else {
            View v = inflater.inflate(R.layout.footerview_layout, parent, false);
            holder = new ActivityFooterViewHolder(v);
        }
        return holder;
    }

    /**
     * Looks up the row's views once per holder and gives the four text views the cached regular
     * typeface.
     */
    public class ActivityItemViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView likes;
        TextView date;
        TextView hours;
        ImageView listImage;
        LinearLayout mainLayout;
        ImageView shareButton;
        ImageView likeButton;

        public ActivityItemViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.textview_sb_activity_raw_title);
            likes = itemView.findViewById(R.id.textview_sb_activity_raw_likes);
            date = itemView.findViewById(R.id.textview_sb_activity_raw_date);
            hours = itemView.findViewById(R.id.textview_sb_activity_raw_hours);
            mainLayout = itemView.findViewById(R.id.linear_sb_activity_raw_main);
            listImage = itemView.findViewById(R.id.imageview_sb_activity_raw_list);
            likeButton = itemView.findViewById(R.id.imageview_sb_activity_raw_like);
            shareButton = itemView.findViewById(R.id.imageview_sb_activity_raw_share);

            title.setTypeface(application.getTypefaceCache().getTypeface("Lato-Regular.ttf", activity));
            date.setTypeface(application.getTypefaceCache().getTypeface("Lato-Regular.ttf", activity));
            likes.setTypeface(application.getTypefaceCache().getTypeface("Lato-Regular.ttf", activity));
            hours.setTypeface(application.getTypefaceCache().getTypeface("Lato-Regular.ttf", activity));

        }
    }

    /**
     * Holds the footer's progress bar, which the bind step sets to indeterminate.
     */
    public class ActivityFooterViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ActivityFooterViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressbar);
        }
    }
}
