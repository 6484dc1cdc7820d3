/*
 * Feeds a RecyclerView with challenge rows and, for null entries in the list, a footer holding an
 * indeterminate progress bar. onCreateViewHolder picks the layout from getItemViewType, and
 * onBindViewHolder fills each row, loads its image with Glide and wires three click handlers: open
 * the detail fragment, like, and share. A like tap stores the row index in selectedPosition.
 * likeChallenge then sends the Retrofit request, and likeCallback writes the returned count and
 * state back into that list entry and the local database before redrawing. The progress dialog is
 * shown before each request and dismissed in both callback paths, and the activity must be an
 * ActivityHome because login prompts and fragment transactions cast to it.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrebex.R;
import com.zenrebex.activity.ActivityHome;
import com.zenrebex.application.MyApplication;
import com.zenrebex.activitydetail2.ActivityDetailFragment;
import com.zenrebex.pojo.PojoChallengeInvitationChallenges;
import com.zenrebex.pojo.PojoLikeDislike;
import com.zenrebex.utils.PrefsHelper;
import com.zenrebex.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChallengeAdapter extends RecyclerView.Adapter {
    //Vars
    private List<PojoChallengeInvitationChallenges> challenges = new ArrayList<PojoChallengeInvitationChallenges>();
    /**
     * View type for real rows. getItemViewType returns 0 for null entries, which
     * onCreateViewHolder turns into the footer, so this value must stay different from 0.
     */
    private int itemViewType = 1;
    private Activity activity;
    private LayoutInflater inflater;
    private MyApplication app;
    private PrefsHelper prefManager;
    private ProgressDialog progressDialog;
    /**
     * Index of the row whose like button was tapped last. The like click handler writes it and
     * likeCallback reads it later, so the list must still hold the same item at this index when
     * the response arrives.
     */
    private int selectedPosition = 0;


    //Constructor
    public ChallengeAdapter(Activity activity, ArrayList<PojoChallengeInvitationChallenges> challenges) {
        // The cast only succeeds when the application object is a MyApplication, which supplies
        // the network check, API client, toasts, date formatting and the placeholder options used
        // below.
        app = (MyApplication) activity.getApplicationContext();
        this.activity = activity;
        // The list is kept by reference, not copied, so the caller and likeCallback change the
        // same objects, and the identity check in the row click handler compares against this
        // exact instance.
        this.challenges = challenges;
        this.inflater = LayoutInflater.from(activity);
        this.prefManager = new PrefsHelper( activity);
        // One dialog is built up front and reused for every like request. It cannot be cancelled
        // by back or by touching outside, so the user cannot tap again until a callback dismisses
        // it.
        progressDialog = new ProgressDialog(activity);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(activity.getResources().getString(R.string.msg_loading));
    }

    /**
     * When offline it only shows the connection toast. Otherwise it shows the dialog and sends the
     * like request for the challenge at selectedPosition; the result arrives asynchronously in
     * likeCallback, which is the only place the dialog is dismissed.
     */
    private void likeChallenge() {
        if(app.isNetworkAvailable()) {

            progressDialog.show();
            // Builds the cookie as name=value from the stored session name and id; for example, a
            // name SID and an id abc123 give SID=abc123.
            String cookie = prefManager.getEncryptedString(activity.getResources().getString(R.string.pref_session_name)) + "=" + prefManager.getEncryptedString(activity.getResources().getString(R.string.pref_session_id));

            // Sends the session name, session token, cookie, user id and challenge id, reading the
            // preferences on every call so the current session is used.
            app.getApiInterface().likeDislike(prefManager.getEncryptedString(activity.getResources().getString(R.string.pref_session_name)),
                    prefManager.getEncryptedString(activity.getResources().getString(R.string.pref_session_token)), cookie, prefManager.getEncryptedString(activity.getResources().getString(R.string.pref_userid)), challenges.get(selectedPosition).getId(), "YOUR_APPLICATION_KEY").enqueue(likeCallback);
        }else{
            ((MyApplication)activity.getApplicationContext()).showToast(activity.getResources().getString(R.string.msg_connection), activity);
        }
    }

    /**
     * Null-guarded dismiss, called at the end of both callback paths.
     */
    private void hideProgress(){
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
    }

    //Callbacks
    private final Callback<PojoLikeDislike> likeCallback = new Callback<PojoLikeDislike>() {
        @Override
        public void onFailure(Call<PojoLikeDislike> call, Throwable t) {
            // On failure the user gets the generic error toast, and the dialog is dismissed only
            // while the activity field is set.
            if(activity!=null) {
                ((MyApplication) activity.getApplicationContext()).showToast(activity.getResources().getString(R.string.message_something_wrong), activity);
                hideProgress();
            }
        }

        @Override
        public void onResponse(Call<PojoLikeDislike> call, Response<PojoLikeDislike> response) {
            if(activity!=null) {
                // Every branch below falls through to hideProgress at the end, so the dialog
                // closes whatever the response was.
                if (response != null) {
                    // 403: session expired
                    if (response.code() == 403) {
                        ((ActivityHome) activity).showLoginPrompt(activity.getResources().getString(R.string.backstack_login_sbchallenge), activity.getResources().getString(R.string.sub_menu_all_challenge), activity.getResources().getString(R.string.session_expired), true);

                    } else if (response.isSuccessful() && response.body() != null) {
                        PojoLikeDislike data = response.body();
                        // A result flag of "1" in any case means success. Any other flag,
                        // including an empty one, shows the server message, or the generic error
                        // if that message is empty.
                        if (!TextUtils.isEmpty(data.get_resultflag()) && data.get_resultflag().equalsIgnoreCase("1")) {

                            // The returned counter and like state replace the local values and the
                            // database copy is updated to match. notifyDataSetChanged then redraws
                            // every row so onBindViewHolder picks up the new icon and count.
                            challenges.get(selectedPosition).setLikes(data.getCounter());
                            challenges.get(selectedPosition).setIsaccepted(data.getIslike());

                                MyApplication.getDatabase().updateLikes(challenges.get(selectedPosition).getId(), data.getCounter(), data.getIslike());

                            notifyDataSetChanged();
                            if(activity!=null) {
                                ((MyApplication)activity.getApplicationContext()).showToast(data.getMessage(), activity);
                            }
                        }else{
                            if(!TextUtils.isEmpty(data.getMessage())){
                                ((MyApplication)activity.getApplicationContext()).showToast(data.getMessage(), activity);
                            }else{
                                ((MyApplication)activity.getApplicationContext()).showToast(activity.getResources().getString(R.string.message_something_wrong), activity);
                            }
                        }

                    } else {
                        ((MyApplication)activity.getApplicationContext()).showToast(activity.getResources().getString(R.string.message_something_wrong), activity);
                    }
                } else {
                    ((MyApplication)activity.getApplicationContext()).showToast(activity.getResources().getString(R.string.message_something_wrong), activity);
                }
                hideProgress();
            }
        }
    };

    @Override
    public int getItemCount() {
        // The count includes any null footer entries as well as real rows.
        return challenges.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the footer slot. For a list [a, b, null], positions 0 and 1 return 1
        // (rows) and position 2 returns 0 (footer).
        return ((challenges.get(position) != null)) ? itemViewType : 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Footer holders go to the else branch at the end, which only starts the progress
        // animation. The user picture, activity type and row layout are hidden on every row bind,
        // so recycled views never show them.
        if (holder instanceof ChallengeViewHolder) {
            ((ChallengeViewHolder) holder).userPic.setVisibility(View.GONE);
            ((ChallengeViewHolder) holder).activityType.setVisibility(View.GONE);
            ((ChallengeViewHolder) holder).rowLayout.setVisibility(View.GONE);
            // The challenge and position are captured as finals for the row and share listeners,
            // while the like listener reads the position back from the tag set just below.
            final PojoChallengeInvitationChallenges challenge = challenges.get(position);

            ((ChallengeViewHolder) holder).title.setText(challenge.getTitle());
            ((ChallengeViewHolder) holder).title.setTag(position);
            ((ChallengeViewHolder) holder).shareButton.setTag(position);
            ((ChallengeViewHolder) holder).likeButton.setTag(position);

            // The date line is the text_date_colon string, a space and the date formatted by
            // app.formatDate. With no date the view is hidden so no empty label remains.
            if (!TextUtils.isEmpty(challenge.getDate())) {
                String date = activity.getResources().getString(R.string.text_date_colon) + " " + app.formatDate(challenge.getDate());
                ((ChallengeViewHolder) holder).date.setText(date);
                ((ChallengeViewHolder) holder).date.setVisibility(View.VISIBLE);
            } else {
                ((ChallengeViewHolder) holder).date.setVisibility(View.GONE);
            }

            String hrs;
            // A missing hour count is shown as 0 followed by the hrs label.
            if (!TextUtils.isEmpty(challenge.getNoOfHours())) {
                hrs = challenge.getNoOfHours() + " " + activity.getResources().getString(R.string.text_hrs);
            } else {
                hrs = "0 " + activity.getResources().getString(R.string.text_hrs);
            }
            ((ChallengeViewHolder) holder).hours.setText(hrs);


            ImageView challengeImage = ((ChallengeViewHolder) holder).image;

            // Loads image1 with the application's big placeholder options. Glide binds the request
            // to the target view, so a recycled row's earlier load is replaced rather than shown.
            Glide.with(activity)
                    .load(challenge.getImage1())
                    .apply(app.getBigPlaceholderFitOptions())
                    .into(challengeImage);

            // The isaccepted value picks the icon: "true" in any case shows the dislike icon,
            // while "false", any other text or an empty value shows the like icon.
            if (!TextUtils.isEmpty(challenges.get(position).getIsaccepted())) {
                if (challenges.get(position).getIsaccepted().equalsIgnoreCase("false")) {
                    ((ChallengeViewHolder) holder).likeButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_activity_like));

                } else if (challenges.get(position).getIsaccepted().equalsIgnoreCase("true")) {
                    ((ChallengeViewHolder) holder).likeButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_activity_dislike));

                }else{
                    ((ChallengeViewHolder) holder).likeButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_activity_like));

                }
            } else {
                ((ChallengeViewHolder) holder).likeButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_activity_like));
            }

            // The count is shown only when isaccepted is set. A count of 0 hides the view with
            // INVISIBLE, which keeps its space; 1 uses the singular label; anything else uses the
            // plural, so "5" shows 5 and the plural label. Text is set even while hidden so a
            // recycled view never keeps an old count.
            if (!TextUtils.isEmpty(challenges.get(position).getIsaccepted())) {
                if (!TextUtils.isEmpty(challenges.get(position).getLikes())) {
                    int likeCount = Integer.parseInt(challenges.get(position).getLikes());
                    if(likeCount==0){
                        ((ChallengeViewHolder) holder).likes.setVisibility(View.INVISIBLE);
                        ((ChallengeViewHolder) holder).likes.setText(Html.fromHtml(0+" "+activity.getResources().getString(R.string.sbchallenge_like)));
                    }else if(likeCount==1){
                        ((ChallengeViewHolder) holder).likes.setVisibility(View.VISIBLE);
                        ((ChallengeViewHolder) holder).likes.setText(Html.fromHtml(challenges.get(position).getLikes()+" "+activity.getResources().getString(R.string.sbchallenge_like)));
                    }else {
                        ((ChallengeViewHolder) holder).likes.setText(Html.fromHtml(challenges.get(position).getLikes()+" "+activity.getResources().getString(R.string.sbchallenge_likes)));
                        ((ChallengeViewHolder) holder).likes.setVisibility(View.VISIBLE);
                    }

                }else{
                    ((ChallengeViewHolder) holder).likes.setVisibility(View.INVISIBLE);
                    ((ChallengeViewHolder) holder).likes.setText(Html.fromHtml(0+" "+activity.getResources().getString(R.string.sbchallenge_like)));
                }
            } else {
                ((ChallengeViewHolder) holder).likes.setVisibility(View.INVISIBLE);
                ((ChallengeViewHolder) holder).likes.setText(Html.fromHtml(0+" "+activity.getResources().getString(R.string.sbchallenge_like)));
            }


            ((ChallengeViewHolder) holder).mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps on rows without an id do nothing.
                    if (app.isNotEmptyString(challenge.getId())) {

                        app.sendAnalyticsEvent(activity.getResources().getString(R.string.ga_category_userchallenges_takeup), activity.getResources().getString(R.string.ga_category_activitydetail), activity.getResources().getString(R.string.ga_label_listclick));

                        // The detail fragment gets only the adapter position and the completed
                        // flag through its arguments.
                        Fragment fragment = new ActivityDetailFragment();
                        Bundle arguments = new Bundle();
                        arguments.putInt("position", position);


                        // A row of the completed list (the one kept as the invitation challenges)
                        // opens the detail on that list; a take-up row on the pending one.
                        arguments.putBoolean(activity.getResources().getString(R.string.bundleChallengeIsCompleted), challenges == app.getCompletedChallenges());
                        // The fragment is added over the content frame rather than replacing it,
                        // and the back stack entry lets back return to this list.
                        fragment.setArguments(arguments);
                        ((ActivityHome) activity).getSupportFragmentManager().beginTransaction().add(
                                R.id.fragment_content_frame, fragment, activity.getResources()
                                        .getString(R.string.tag_user_challenge_detail))
                                .addToBackStack(activity.getResources()
                                        .getString(R.string.backstack_user_challenge_detail)).commit();
                    }
                }
            });

            ((ChallengeViewHolder) holder).likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the position from the tag set during bind and keeps it in
                    // selectedPosition for likeCallback to use when the response comes back.
                    selectedPosition = Integer.parseInt(view.getTag().toString());
                    // Only logged-in users send the request. Others get the login prompt with the
                    // log-in-to-like message and the false flag, unlike the true flag used for an
                    // expired session.
                    if(prefManager.getBoolean(activity.getResources().getString(R.string.pref_login))){
                        app.sendAnalyticsEvent(activity.getResources().getString(R.string.ga_category_userchallenges_takeup) , activity.getResources().getString(R.string.ga_action_activitylike) , activity.getResources().getString(R.string.ga_label_likedislike));
                        likeChallenge();
                    }else {
                        ((ActivityHome) activity).showLoginPrompt(activity.getResources().getString(R.string.backstack_login_sbchallenge), activity.getResources().getString(R.string.sub_menu_all_challenge), activity.getResources().getString(R.string.logintolike), false);
                    }
                }
            });

            ((ChallengeViewHolder) holder).shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    app.sendAnalyticsEvent(activity.getResources().getString(R.string.ga_category_userchallenges_takeup) , activity.getResources().getString(R.string.ga_action_shareclick) , activity.getResources().getString(R.string.ga_label_share));

                    // The share text is the title, the fixed tag text with a space on each side,
                    // then the URL. A missing title or URL is left out, so the tag text alone is
                    // always present.
                    String shareData = "";
                    if (!TextUtils.isEmpty(challenge.getTitle())) {
                        shareData += challenge.getTitle();
                    }

                    shareData += " #MyCleanIndia @MyGovIndia ";

                    if (!TextUtils.isEmpty(challenge.getUrl())) {
                        shareData += challenge.getUrl();
                    }


                    UiUtils.shareText(activity, shareData);
                }
            });

        } else {
            ((FooterViewHolder) holder).progressBar.setIndeterminate(true);
        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // Only the row type gets the challenge row layout. Every other value, in practice the 0
        // returned for null entries, gets the footer. Both layouts are inflated with attachToRoot
        // false because RecyclerView attaches the views itself.
        if (viewType == itemViewType) {
            View view = inflater.inflate(R.layout.fragment_activity_row, parent, false);
            holder = new ChallengeViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.footerview_layout, parent, false);
            holder = new FooterViewHolder(view);
        }
        return holder;
    }

    /**
     * Holder for the footer slot, holding only the progress bar found in the footer layout.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public FooterViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressbar);
        }
    }

    /**
     * An inner, non-static class so its constructor can reach the adapter's activity for the
     * typeface cache. Holders are only created after the adapter constructor has set that field.
     */
    public class ChallengeViewHolder extends RecyclerView.ViewHolder {
        //View
        private TextView title, likes, date, hours, activityType;
        private LinearLayout mainLayout;
        private ImageView likeButton, shareButton;
        private ImageView image, userPic;
        private RelativeLayout rowLayout;

        public ChallengeViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.textview_sb_activity_raw_title);
            likes = itemView.findViewById(R.id.textview_sb_activity_raw_likes);
            date = itemView.findViewById(R.id.textview_sb_activity_raw_date);
            hours = itemView.findViewById(R.id.textview_sb_activity_raw_hours);
            mainLayout = itemView.findViewById(R.id.linear_sb_activity_raw_main);
            image = itemView.findViewById(R.id.imageview_sb_activity_raw_list);
            likeButton = itemView.findViewById(R.id.imageview_sb_activity_raw_like);
            shareButton = itemView.findViewById(R.id.imageview_sb_activity_raw_share);
            userPic = itemView.findViewById(R.id.imageview_sb_activity_raw_activity_user_pic);
            activityType = itemView.findViewById(R.id.textview_sb_activity_raw_activity_type);
            rowLayout = itemView.findViewById(R.id.relative_activity_row_myactivity);

            // All text views in the row use the same typeface loaded through the typeface cache.
            title.setTypeface(((MyApplication) activity.getApplicationContext()).getTypefaceCache().getTypeface("Lato-Regular.ttf", activity));
            date.setTypeface(((MyApplication) activity.getApplicationContext()).getTypefaceCache().getTypeface("Lato-Regular.ttf", activity));
            likes.setTypeface(((MyApplication) activity.getApplicationContext()).getTypefaceCache().getTypeface("Lato-Regular.ttf", activity));
            hours.setTypeface(((MyApplication) activity.getApplicationContext()).getTypefaceCache().getTypeface("Lato-Regular.ttf", activity));
            activityType.setTypeface(((MyApplication) activity.getApplicationContext()).getTypefaceCache().getTypeface("Lato-Regular.ttf", activity));

        }
    }


}
