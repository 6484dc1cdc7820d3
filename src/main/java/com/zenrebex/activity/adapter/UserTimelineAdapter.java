/*
 * Shows a user's timeline entries in a RecyclerView and handles row, like and share taps itself.
 * Non-null entries bind to activity rows, and null entries bind to a footer with an indeterminate
 * progress bar. A like tap stores the row's position in selectedPosition and checks the login
 * preference. sendLikeRequest then posts the like with session values read from PrefsHelper while
 * a modal progress dialog is shown. likeCallback later reads the same selectedPosition to write
 * the returned counter and like state into the list and the local database and redraw the rows. A
 * row tap opens a detail fragment for the entry's id, and a share tap shares its title and link.
 */
package com.zenrebex.activity.adapter;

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

public class UserTimelineAdapter extends RecyclerView.Adapter {

    /**
     * Kept by reference from the constructor; null entries become footer rows, and likeCallback
     * writes like results straight into these records.
     */
    private List<PojoUserTimeline> timeline;
    private LayoutInflater inflater;
    private int activityViewType = 1;
    private MyApplication app;
    private Activity activity;
    private PrefsHelper prefs;
    /**
     * Created once and reused for every like request; it cannot be cancelled by back or outside
     * taps, so it stays up until a callback dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * Index of the row whose like is being sent. The like click writes it, and sendLikeRequest and
     * likeCallback read it, so it must still point at that row when the response arrives. The
     * modal dialog shown during the request blocks taps on other rows in the meantime.
     */
    private int selectedPosition = 0;

    public UserTimelineAdapter(Activity activity, ArrayList<PojoUserTimeline> timelineData) {
        this.app = (MyApplication) activity.getApplicationContext();
        this.activity = activity;
        timeline = timelineData;
        inflater = LayoutInflater.from(activity);
        prefs = new PrefsHelper(activity);

        // The dialog is set up here, before any request, so sendLikeRequest only has to show it.
        progressDialog = new ProgressDialog(activity);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(activity.getResources().getString(R.string.msg_loading));
    }

    /**
     * Holder for the footer row; onBindViewHolder only sets its bar to indeterminate.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressbar);
        }
    }


    // like click
    private void sendLikeRequest() {

        // Without a network the request is skipped with a toast, and the dialog is never shown, so
        // there is nothing to dismiss.
        if (app.isNetworkAvailable()) {
            progressDialog.show();
            // Session cookie in the form "<session name>=<session id>"
            String sessionIdCookieValue = prefs.getEncryptedString(activity.getResources().getString(R.string.pref_session_name)) + "=" + prefs.getEncryptedString(activity.getResources().getString(R.string.pref_session_id));

            // Sends the session name, session token, the combined cookie, the stored user id, the
            // selected entry's id and a fixed key. enqueue runs the call asynchronously and
            // reports to likeCallback.
            Call<PojoLikeDislike> call = app.getApiInterface().likeDislike(
                    prefs.getEncryptedString(activity.getResources().getString(R.string.pref_session_name)),
                    prefs.getEncryptedString(activity.getResources().getString(R.string.pref_session_token)),
                    sessionIdCookieValue,
                    prefs.getEncryptedString(activity.getResources().getString(R.string.pref_userid)),
                    timeline.get(selectedPosition).getId(),
                    "YOUR_API_KEY"
            );
            call.enqueue(likeCallback);

        } else {
            ((MyApplication) activity.getApplicationContext()).showToast(activity.getResources().getString(R.string.msg_connection), activity);
        }
    }

    /**
     * Guarded so a missing dialog never throws when a callback tries to close it.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * One callback instance serves every like request; it acts on whatever selectedPosition holds
     * when the response comes back.
     */
    private final Callback<PojoLikeDislike> likeCallback = new Callback<PojoLikeDislike>() {
        @Override
        public void onResponse(Call<PojoLikeDislike> call, Response<PojoLikeDislike> response) {

            // Nothing is shown or dismissed when the adapter holds no activity.
            if (activity != null) {
                if (response == null) {
                    ((MyApplication) activity.getApplicationContext()).showToast(activity.getResources().getString(R.string.message_something_wrong), activity);
                } else {
                    // 403: the session has expired, ask the user to log in again
                    if (response.code() == 403) {
                        ((ActivityHome) activity).showLoginPrompt(activity.getResources().getString(R.string.backstack_login_sbchallenge),
                                activity.getResources().getString(R.string.sub_menu_all_challenge),
                                activity.getResources().getString(R.string.session_expired), true);

                    } else if (response.isSuccessful() && response.body() != null) {
                        // Reached only for a 2xx response with a parsed body; a 403 is handled
                        // above, and other failures fall to the generic toast.
                        PojoLikeDislike result = response.body();

                        // A result flag of "1", ignoring case, counts as success; any other flag
                        // shows the server's message, or the generic error when that message is
                        // empty.
                        if (!TextUtils.isEmpty(result.get_resultflag()) && result.get_resultflag().equalsIgnoreCase("1")) {

                            // The in-memory record and the local database both get the new counter
                            // and like state, and notifyDataSetChanged rebinds every row so the
                            // icon and count update.
                            timeline.get(selectedPosition).setLikes(result.getCounter());
                            timeline.get(selectedPosition).setIslikes(result.getIslike());
                            MyApplication.getDatabase().updateLikes(timeline.get(selectedPosition).getId(),
                                    result.getCounter(), result.getIslike());
                            UserTimelineAdapter.this.notifyDataSetChanged();

                            if (activity != null) {
                                ((MyApplication) activity.getApplicationContext()).showToast(result.getMessage(), activity);
                            }
                        } else {
                            if (!TextUtils.isEmpty(result.getMessage())) {
                                ((MyApplication) activity.getApplicationContext()).showToast(result.getMessage(), activity);
                            } else {
                                ((MyApplication) activity.getApplicationContext()).showToast(activity.getResources().getString(R.string.message_something_wrong), activity);
                            }
                        }
                    } else {
                        ((MyApplication) activity.getApplicationContext()).showToast(activity.getResources().getString(R.string.message_something_wrong), activity);
                    }
                }

                // Runs after every response branch, including the 403 login prompt, so the dialog
                // opened by sendLikeRequest is closed.
                dismissProgress();
            }
        }

        @Override
        public void onFailure(Call<PojoLikeDislike> call, Throwable t) {

            if (activity != null) {
                ((MyApplication) activity.getApplicationContext()).showToast(activity.getResources().getString(R.string.message_something_wrong), activity);
                // A network failure also closes the dialog after the error toast.
                dismissProgress();
            }
        }
    };


    @Override
    public int getItemCount() {
        return timeline.size();
    }

    @Override
    public int getItemViewType(int position) {
        // As in the footer convention above, a null entry maps to type 0 and gets the progress
        // footer.
        return ((timeline.get(position) != null) ? activityViewType : 0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UserTimelineViewHolder) {
            // Final so that the click listeners created below can capture this record. Those
            // listeners are rebuilt on every bind, replacing the ones left on a recycled holder.
            // The bound position is also stored as a tag on the title and the buttons.
            final PojoUserTimeline listData = timeline.get(position);
            ((UserTimelineViewHolder) holder).title.setText(listData.getTitle());
            ((UserTimelineViewHolder) holder).title.setTag(position);
            ((UserTimelineViewHolder) holder).shareButton.setTag(position);
            ((UserTimelineViewHolder) holder).likeButton.setTag(position);

            if (!TextUtils.isEmpty(listData.getDate())) {
                String date = activity.getResources().getString(R.string.text_date_colon)
                        + " " + app.formatDateTime(listData.getDate());
                ((UserTimelineViewHolder) holder).date.setText(date);
                ((UserTimelineViewHolder) holder).date.setVisibility(View.VISIBLE);
            } else {
                ((UserTimelineViewHolder) holder).date.setVisibility(View.GONE);
            }

            String time;
            // Example: an effort of "3" shows "3 " plus the hours string; a null or empty effort
            // shows "0 " plus the same string.
            if (!TextUtils.isEmpty(listData.getEfort())) {
                time = listData.getEfort() + " " + activity.getResources().getString(R.string.text_hrs);
            } else {
                time = "0" + " " + activity.getResources().getString(R.string.text_hrs);
            }
            ((UserTimelineViewHolder) holder).hours.setText(time);

            Glide.with(activity)
                    .load(listData.getImage1())
                    .apply(app.getBigPlaceholderFitOptions()).into(((UserTimelineViewHolder) holder).listImage);


            // Same mapping as the list adapter: only "true", ignoring case, shows the dislike
            // drawable, and every other value, including empty, shows the like drawable.
            if (timeline.get(position).getIslikes().length() > 0) {
                if (timeline.get(position).getIslikes().equalsIgnoreCase("false")) {
                    ((UserTimelineViewHolder) holder).likeButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_activity_like));
                } else if (timeline.get(position).getIslikes().equalsIgnoreCase("true")) {
                    ((UserTimelineViewHolder) holder).likeButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_activity_dislike));
                } else {
                    ((UserTimelineViewHolder) holder).likeButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_activity_like));
                }
            } else {
                ((UserTimelineViewHolder) holder).likeButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_activity_like));
            }

            // Parsed count: zero or empty hides the label but keeps its space, 1 uses the singular
            // word, and any other count uses the plural.
            if (timeline.get(position).getLikes().length() > 0) {
                int likes = Integer.parseInt(timeline.get(position).getLikes());
                if (likes == 0) {
                    ((UserTimelineViewHolder) holder).likes.setVisibility(View.INVISIBLE);
                    ((UserTimelineViewHolder) holder).likes.setText(Html.fromHtml("0" + " " + activity.getResources().getString(R.string.sbchallenge_like)));
                } else if (likes == 1) {
                    ((UserTimelineViewHolder) holder).likes.setVisibility(View.VISIBLE);
                    ((UserTimelineViewHolder) holder).likes.setText(Html.fromHtml(timeline.get(position).getLikes() + " " + activity.getResources().getString(R.string.sbchallenge_like)));
                } else {
                    ((UserTimelineViewHolder) holder).likes.setText(Html.fromHtml(timeline.get(position).getLikes() + " " + activity.getResources().getString(R.string.sbchallenge_likes)));
                    ((UserTimelineViewHolder) holder).likes.setVisibility(View.VISIBLE);
                }
            } else {
                ((UserTimelineViewHolder) holder).likes.setVisibility(View.INVISIBLE);
                ((UserTimelineViewHolder) holder).likes.setText(Html.fromHtml("0" + " " + activity.getResources().getString(R.string.sbchallenge_like)));
            }

            ((UserTimelineViewHolder) holder).linearMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen opens only when app.isNotEmptyString accepts the entry's
                    // id, and the tap is logged as an analytics event first.
                    if (app.isNotEmptyString(listData.getId())) {
                        app.sendAnalyticsEvent(activity.getResources().getString(R.string.ga_category_menumyactivities),
                                activity.getResources().getString(R.string.ga_category_activitydetail),
                                activity.getResources().getString(R.string.ga_label_listclick));
                        ((ActivityHome) activity).setHeaderText(activity.getResources().getString(R.string.header_sb_activity_detail));
                        // The fragment gets the entry id under the "id" argument. It is added on
                        // top of the current content rather than replacing it, and pushed to the
                        // back stack under the same tag, so back returns to the timeline.
                        Fragment fragment = new ActivityDetailFragment();
                        Bundle b = new Bundle();
                        b.putString("id", listData.getId());
                        fragment.setArguments(b);
                        ((ActivityHome) activity).getSupportFragmentManager().beginTransaction()
                                .add(R.id.fragment_content_frame, fragment, activity.getResources().getString(R.string.tagActivityDetail))
                                .addToBackStack(activity.getResources().getString(R.string.tagActivityDetail))
                                .commit();
                    }

                }
            });

            ((UserTimelineViewHolder) holder).likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Reads the position stored as the button's tag at bind time. Example: a row
                    // bound at position 3 has tag 3, whose string "3" parses back to 3.
                    selectedPosition = Integer.parseInt(v.getTag().toString());

                    // Only a logged-in user sends a like; otherwise the login prompt is shown with
                    // false as its last argument, where the 403 path passes true.
                    if (prefs.getBoolean(activity.getResources().getString(R.string.pref_login))) {
                        app.sendAnalyticsEvent(
                                activity.getResources().getString(R.string.ga_category_menumyactivities),
                                activity.getResources().getString(R.string.ga_action_activitylike),
                                activity.getResources().getString(R.string.ga_label_likedislike));

                        sendLikeRequest();

                    } else {
                        ((ActivityHome) activity).showLoginPrompt(
                                activity.getResources().getString(R.string.backstack_login_sbchallenge),
                                activity.getResources().getString(R.string.sub_menu_all_challenge),
                                activity.getResources().getString(R.string.logintolike), false);
                    }
                }
            });

            ((UserTimelineViewHolder) holder).shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    app.sendAnalyticsEvent(
                            activity.getResources().getString(R.string.ga_category_menumyactivities),
                            activity.getResources().getString(R.string.ga_action_shareclick),
                            activity.getResources().getString(R.string.ga_label_share));

                    // The shared text is the title, a fixed hashtag suffix, then the URL; a
                    // missing title or URL becomes an empty string, so the suffix is always
                    // present.
                    UiUtils.shareText(activity, (!TextUtils.isEmpty(listData.getTitle())
                            ? listData.getTitle() : "") + " #MyCleanIndia @MyGovIndia "
                            + (!TextUtils.isEmpty(listData.getUrl()) ? listData.getUrl() : ""));
                }
            });

        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        // Any view type other than the activity type inflates the footer layout.
        if (viewType == activityViewType) {

            // The timeline rows reuse the activity row layout, so the view ids below match those
            // used by the list adapter.
            View v = inflater.inflate(R.layout.fragment_activity_row, parent, false);
            vh = new UserTimelineViewHolder(v);
        } else {

            View v = inflater.inflate(R.layout.footerview_layout, parent, false);
            vh = new ProgressViewHolder(v);
        }

        return vh;

    }

    /**
     * Caches the row's views. Unlike the list adapter's holder, it registers no click handling
     * itself, because onBindViewHolder attaches fresh listeners on each bind.
     */
    private class UserTimelineViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private TextView date;
        private TextView hours;
        private ImageView listImage;
        private ImageView likeButton;
        private ImageView shareButton;
        private TextView likes;
        private LinearLayout linearMain;

        UserTimelineViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.textview_sb_activity_raw_title);
            likes = itemView.findViewById(R.id.textview_sb_activity_raw_likes);
            date = itemView.findViewById(R.id.textview_sb_activity_raw_date);
            hours = itemView.findViewById(R.id.textview_sb_activity_raw_hours);
            linearMain = itemView.findViewById(R.id.linear_sb_activity_raw_main);
            listImage = itemView.findViewById(R.id.imageview_sb_activity_raw_list);
            likeButton = itemView.findViewById(R.id.imageview_sb_activity_raw_like);
            shareButton = itemView.findViewById(R.id.imageview_sb_activity_raw_share);

            // Only four text views get the cached font here, because this holder has no type
            // label.
            title.setTypeface(((MyApplication) activity.getApplicationContext()).getTypefaceCache().getTypeface("Lato-Regular.ttf", activity));
            date.setTypeface(((MyApplication) activity.getApplicationContext()).getTypefaceCache().getTypeface("Lato-Regular.ttf", activity));
            likes.setTypeface(((MyApplication) activity.getApplicationContext()).getTypefaceCache().getTypeface("Lato-Regular.ttf", activity));
            hours.setTypeface(((MyApplication) activity.getApplicationContext()).getTypefaceCache().getTypeface("Lato-Regular.ttf", activity));
        }

    }

}
