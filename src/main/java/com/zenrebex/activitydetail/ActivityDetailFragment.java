/*
 * Shows the detail of one activity, identified by the "id" argument, on a scrolling screen. The
 * screen holds a poster picture, a like count and toggle, title, date, effort hours, a video tile,
 * up to four images, a map tile, a description, an organization and, for challenges, a row of
 * invitees. onViewCreated looks up the views and wires the listeners, then loadSavedDetail binds
 * any copy stored in the local database and asks the server for fresh data. detailCallback rebinds
 * the reply and replaces the stored copy. The shared activityDetail field is what every binder and
 * click handler reads. Likes go through onLikeClick and likeDislike, and likeCallback writes the
 * returned count and state back to the screen and the database.
 */
package com.zenrebex.activitydetail;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrebex.R;
import com.zenrebex.activity.ActivityFullImage;
import com.zenrebex.activity.ActivityHome;
import com.zenrebex.application.MyApplication;
import com.zenrebex.challenge.ActivityInviteesFragment;
import com.zenrebex.challenge.LocateOnMapFragment;
import com.zenrebex.pojo.PojoLikeDislike;
import com.zenrebex.pojo.activity.PojoActivityInvitees;
import com.zenrebex.pojo.activity.detail.PojoActivityDetail;
import com.zenrebex.pojo.activity.detail.PojoActivityDetailData;
import com.zenrebex.utils.PrefsHelper;
import com.zenrebex.utils.TypefaceCache;
import com.zenrebex.utils.UiUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment shown inside ActivityHome: the login prompt, header text and invitee navigation cast
 * the host activity to ActivityHome, so another host would throw a ClassCastException on those
 * paths.
 */
public class ActivityDetailFragment extends Fragment{

    /**
     * Layout inflated in onCreateView; initViews finds every child view through it, so it must be
     * set before onViewCreated runs.
     */
    private View rootView;
    private TextView usernameText,dateText,likesText,titleText,descriptionHeader,descriptionText,hoursText,inviteesHeader,imageTitleText,
                        organizationText,noRecordText;
    private ImageView profileImage,likeButton, image, imageOne, imageTwo, imageThree, shareButton,videoImage;
    private LinearLayout inviteesLayout,imageOneLayout,imageTwoLayout,imageThreeLayout,mapLayout;
    /**
     * Set from the "id" argument in onCreateView and used as the key for the database lookup, the
     * detail request and the stored like update.
     */
    private String activityId = "";
    /**
     * Currently bound detail, null until the database or the server supplies one; while it stays
     * null, updateNoRecordVisibility hides the content and shows the no-record text.
     */
    private PojoActivityDetailData activityDetail = null;
    /**
     * Application object supplying the API interface, typeface cache, Glide options, date
     * formatting, network check and analytics used throughout the fragment.
     */
    private MyApplication app;
    private ProgressBar progressBar;
    /**
     * Host activity cached in onCreateView and used as the context for resources, Glide requests,
     * intents and layout inflation.
     */
    private Activity activity;
    /**
     * Takes the place of the like button while a like request is pending; showLikeButton swaps
     * them back.
     */
    private ProgressBar likeProgressBar;
    private ConstraintLayout videoLayout,imageLayout;
    /**
     * Created in initViews, so login, user id and session lookups only work after initViews has
     * run.
     */
    private PrefsHelper prefs;
    /**
     * Holds the three thumbnails and the map tile; bindDetail hides it when none of them has
     * content.
     */
    private HorizontalScrollView galleryScrollView;
    private RelativeLayout detailLayout;
    private ScrollView scrollView;

    /**
     * Method is used to initialize views
     */
    private void initViews() {
        // Every lookup needs rootView, activity and app, which onCreateView sets; all later
        // binding and listener code assumes these fields are non-null once this method returns.
        detailLayout = rootView.findViewById(R.id.relative_activity_detail);
        scrollView = rootView.findViewById(R.id.scrollview_sb_activity_detail);
        noRecordText = rootView.findViewById(R.id.textview_sb_activity_detail_no_record);
        usernameText = rootView.findViewById(R.id.textview_sb_activity_detail_username);
        likesText = rootView.findViewById(R.id.textview_sb_activity_detail_likes);
        titleText = rootView.findViewById(R.id.textview_sb_activity_detail_title);
        imageTitleText = rootView.findViewById(R.id.textview_activity_image_title);
        dateText = rootView.findViewById(R.id.textview_sb_activity_detail_date);
        hoursText = rootView.findViewById(R.id.textview_sb_activity_detail_date_hours);
        descriptionText = rootView.findViewById(R.id.textview_sb_activity_detail_description);
        descriptionHeader = rootView.findViewById(R.id.textview_sb_activity_detail_description_header);
        inviteesHeader = rootView.findViewById(R.id.textview_sb_activity_detail_invitees_header);
        organizationText = rootView.findViewById(R.id.textview_sb_activity_detail_organization);
        imageLayout = rootView.findViewById(R.id.constraint_activity_image);
        shareButton = rootView.findViewById(R.id.imageview_sb_activity_detail_share);
        likeButton = rootView.findViewById(R.id.imageview_sb_activity_detail_like);
        image = rootView.findViewById(R.id.imageview_activity_image);
        profileImage = rootView.findViewById(R.id.imageview_participnat_details_user_profile_pic);
        imageOne = rootView.findViewById(R.id.imageview_activity_image_one);
        imageTwo = rootView.findViewById(R.id.imageview_activity_image_two);
        imageThree = rootView.findViewById(R.id.imageview_activity_image_three);
        videoImage = rootView.findViewById(R.id.imageview_activity_video);
        imageOneLayout = rootView.findViewById(R.id.linear_activity_image_one);
        imageTwoLayout = rootView.findViewById(R.id.linear_activity_image_two);
        imageThreeLayout = rootView.findViewById(R.id.linear_activity_image_three);
        mapLayout = rootView.findViewById(R.id.linear_activity_image_map);
        galleryScrollView = rootView.findViewById(R.id.horizontalscroll_activity_gallery);
        inviteesLayout = rootView.findViewById(R.id.linear_sb_activity_detail_invitees);
        progressBar = rootView.findViewById(R.id.progress_sb_activity_detail);
        likeProgressBar = rootView.findViewById(R.id.progress_sb_activity_detail_like);
        videoLayout = rootView.findViewById(R.id.constraint_activity_video);
        // Preferences are built from the cached host activity, so login state and stored session
        // values can be read by the fetch, like and invitee handlers.
        prefs = new PrefsHelper(activity);

        // Applying typefaces
        TypefaceCache typefaceCache = app.getTypefaceCache();
        // Each label gets a face from the shared cache; the description and invitees headers use
        // the bold file and every other label uses the regular one.
        noRecordText.setTypeface(typefaceCache.getTypeface("Lato-Regular.ttf", activity));
        usernameText.setTypeface(typefaceCache.getTypeface("Lato-Regular.ttf", activity));
        dateText.setTypeface(typefaceCache.getTypeface("Lato-Regular.ttf", activity));
        likesText.setTypeface(typefaceCache.getTypeface("Lato-Regular.ttf", activity));
        imageTitleText.setTypeface(typefaceCache.getTypeface("Lato-Regular.ttf", activity));
        titleText.setTypeface(typefaceCache.getTypeface("Lato-Regular.ttf", activity));
        hoursText.setTypeface(typefaceCache.getTypeface("Lato-Regular.ttf", activity));
        descriptionHeader.setTypeface(typefaceCache.getTypeface("Lato-Bold.ttf", activity));
        descriptionText.setTypeface(typefaceCache.getTypeface("Lato-Regular.ttf", activity));
        organizationText.setTypeface(typefaceCache.getTypeface("Lato-Regular.ttf", activity));
        inviteesHeader.setTypeface(typefaceCache.getTypeface("Lato-Bold.ttf", activity));
    }

    /**
     * Method is used to launch full image screen
     *
     * @param imageType image type
     */
    private void openFullImage(String imageType)
    {
        // Ignores taps until a detail is loaded; the intent then carries all four image URLs, with
        // missing ones sent as empty strings instead of null.
        if(activityDetail!=null)
        {
            Intent intent = new Intent(activity, ActivityFullImage.class);
            intent.putExtra(activity.getResources().getString(R.string.image_activity_img_one),!TextUtils.isEmpty(activityDetail.getImage1())?activityDetail.getImage1():"");
            intent.putExtra(activity.getResources().getString(R.string.image_activity_img_two),!TextUtils.isEmpty(activityDetail.getImage2())?activityDetail.getImage2():"");
            intent.putExtra(activity.getResources().getString(R.string.image_activity_img_three),!TextUtils.isEmpty(activityDetail.getImage3())?activityDetail.getImage3():"");
            intent.putExtra(activity.getResources().getString(R.string.image_activity_img_four),!TextUtils.isEmpty(activityDetail.getImage4())?activityDetail.getImage4():"");
            // imageType is the resource key of the image that was tapped, one of the same four
            // keys used for the URL extras above.
            intent.putExtra(activity.getResources().getString(R.string.image_activity_img_type),imageType);
            startActivity(intent);
        }
    }

    /**
     * Method is used to retrieve and set saved data
     */
    private void loadSavedDetail()
    {
        // Get saved activity detail
        activityDetail=MyApplication.getDatabase().loadActivityDetail(activityId);
        // The cached copy is bound first so content appears before the network reply;
        // fetchActivityDetail is called whether or not a cached copy existed, and its callback
        // rebinds with the server data.
        if(activityDetail!=null) {
            // Set detail
            bindDetail();
        }

        // Fetch detail from server
        fetchActivityDetail();
    }

    /**
     * Method is used to set like icon
     *
     * @param isLike like state
     */
    private void setLikeIcon(String isLike)
    {
        // Show like button
        showLikeButton();

        // Set like icon
        if (isLike.length() > 0 && isLike.equalsIgnoreCase("true")) {
            // The value "true", in any case, selects the dislike drawable; any other value,
            // including an empty string, selects the like drawable. The button is made visible and
            // its progress bar hidden before the icon is chosen.
            likeButton.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.ic_activity_dislike));
        } else {
            likeButton.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.ic_activity_like));
        }
    }

    /**
     * Method is used to set listeners
     */
    private void setListeners() {
        // All eight views share one clickListener, which tells them apart by object identity
        // rather than by view id.
        image.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        imageOneLayout.setOnClickListener(clickListener);
        imageTwoLayout.setOnClickListener(clickListener);
        imageThreeLayout.setOnClickListener(clickListener);
        likeButton.setOnClickListener(clickListener);
        videoLayout.setOnClickListener(clickListener);
        mapLayout.setOnClickListener(clickListener);
    }

    /**
     * Method is used to set count of likes
     *
     * @param counter count of likes
     */
    private void setLikeCount(String counter)
    {
        // Set like count
        if (!TextUtils.isEmpty(counter)) {
            // The count is compared as text: empty or "0" hides the label, "1" uses the singular
            // string and anything else the plural, so "12" shows "12 " followed by the plural
            // likes string. A value such as "00" is not treated as zero.
            if (counter.equalsIgnoreCase("0"))
                likesText.setVisibility(View.GONE);
            else if (counter.equalsIgnoreCase("1")) {
                likesText.setVisibility(View.VISIBLE);
                likesText.setText(counter + " " + activity.getResources().getString(R.string.sbchallenge_like));
            }
            else {
                likesText.setVisibility(View.VISIBLE);
                likesText.setText(counter + " " + activity.getResources().getString(R.string.sbchallenge_likes));
            }
        } else
            likesText.setVisibility(View.GONE);
    }

    /**
     * Method is used to like or dislike activity based on user logged in or not
     */
    private void onLikeClick() {

        // The login flag decides between sending the request and showing the login prompt.
        boolean loggedIn = prefs.getBoolean(activity.getResources().getString(R.string.pref_login));

        // Nothing happens until a detail with an id is loaded. A logged-in user sends the request;
        // others get the host's login prompt, whose last argument is false here and true for the
        // expired-session case in likeCallback.
        if (activityDetail != null && !TextUtils.isEmpty(activityDetail.getId())) {
            // Check user is loggedIn or not
            if (loggedIn)
                // Request to like this activity
                likeDislike();
            else
                // Launch login screen
                ((ActivityHome) activity).showLoginPrompt(activity.getResources().getString(R.string.backstack_login_sbchallengedetail),
                        activity.getResources().getString(R.string.tag_sbchallenge_detail), activity.getResources().getString(R.string.logintolike), false);
        }
    }

    /**
     * Method is used to display no result find text if data is not available
     */
    private void updateNoRecordVisibility() {
        // Called at the end of every bind, server reply, failure and offline check, so the screen
        // shows either the scroll content or the no-record text, never both.
        if (activityDetail == null) {
            // Display no data found text
            scrollView.setVisibility(View.GONE);
            noRecordText.setVisibility(View.VISIBLE);
        } else {
            // Hide no data found message
            scrollView.setVisibility(View.VISIBLE);
            noRecordText.setVisibility(View.GONE);
        }
    }

    /**
     * Method is used to fetch activity detail
     */
    private void fetchActivityDetail() {
        // Offline, no request is made: a snackbar reports the missing connection, and the
        // no-record text appears only if no cached detail was bound. Online, the user id is sent
        // only when logged in, otherwise an empty string, and detailCallback handles the reply.
        if (app.isNetworkAvailable()) {
            // Display progress bar
            progressBar.setVisibility(View.VISIBLE);

            // Get logged in or not
            boolean loggedIn = prefs.getBoolean(activity.getResources().getString(R.string.pref_login));

            // Fetch activity data
            app.getApiInterface().getActivityDetail(activityId,loggedIn ? prefs.getEncryptedString(activity.getResources().getString(R.string.pref_userid)) : "", "YOUR_API_KEY").enqueue(detailCallback);
        } else {
            // Display no internet connection message
            UiUtils.showSnackBar(detailLayout, activity.getResources().getString(R.string.msg_connection));

            // Update visibility
            updateNoRecordVisibility();
        }
    }

    /**
     * Method is used to bind activity detail data
     */
    private void bindDetail() {
        // Set User Image
        Glide.with(activity)
                .load(activityDetail.getUserimage())
                .apply(app.getUserGrayCircleOptions())
                .into(profileImage);

        // Set like
        setLikeCount(activityDetail.getLikes());

        //Set Like and Dislike
        setLikeIcon(activityDetail.getIslikes());

        // Set username
        usernameText.setText(!TextUtils.isEmpty(activityDetail.getUsername()) ? activityDetail.getUsername() : "");

        // Set title
        titleText.setText(Html.fromHtml(!TextUtils.isEmpty(activityDetail.getTitle()) ? activityDetail.getTitle() : ""));

        // Set title
        imageTitleText.setText(Html.fromHtml(!TextUtils.isEmpty(activityDetail.getTitle()) ? activityDetail.getTitle() : ""));

        // Set date
        if (!TextUtils.isEmpty(activityDetail.getDate())) {
            // The raw date is reformatted by the application object and prefixed with the date
            // label; an empty date hides the line entirely.
            String formattedDate = app.formatDate(activityDetail.getDate());
            dateText.setVisibility(View.VISIBLE);
            dateText.setText(activity.getResources().getString(R.string.text_date_colon) + " " + formattedDate);
        } else
            dateText.setVisibility(View.GONE);

        // Set efforts
        String effortText = !TextUtils.isEmpty(activityDetail.getEfort()) ? activityDetail.getEfort() + " "+ activity.getResources().getString(R.string.text_hrs) :"0 " + activity.getResources().getString(R.string.text_hrs);
        // Effort falls back to "0" when empty, so "3" shows "3 " plus the hours label and an empty
        // value shows "0 " plus the same label.
        hoursText.setText(effortText);

        // The video tile appears only when a video URL exists; its thumbnail comes from the
        // separate video image field, and a tap on the tile opens the URL through an ACTION_VIEW
        // intent.
        if (!TextUtils.isEmpty(activityDetail.getVideoURL())) {
            // Load video thumbnail
            Glide.with(activity)
                    .load(activityDetail.getVideoImage())
                    .apply(app.getLargeImageOptions())
                    .into(videoImage);

            // Set video visibility
            videoLayout.setVisibility(View.VISIBLE);
        } else
            // Set video visibility
            videoLayout.setVisibility(View.GONE);

        // Set first image
        if (!TextUtils.isEmpty(activityDetail.getImage1())) {
            // Load image
            Glide.with(activity)
                    .load(activityDetail.getImage1())
                    .apply(app.getLargeImageOptions())
                    .into(image);

            // Set Image visibility
            imageLayout.setVisibility(View.VISIBLE);
        }
        else
            // Set Image visibility
            imageLayout.setVisibility(View.GONE);

        // Set second image
        if(!TextUtils.isEmpty(activityDetail.getImage2()))
        {
            // Load image
            Glide.with(activity)
                    .load(activityDetail.getImage2())
                    .apply(app.getThumbnailOptions())
                    .into(imageOne);

            // Set visibility
            imageOneLayout.setVisibility(View.VISIBLE);
        }
        else
            imageOneLayout.setVisibility(View.GONE);

        // Set third image
        if(!TextUtils.isEmpty(activityDetail.getImage3()))
        {
            // Load image
            Glide.with(activity)
                    .load(activityDetail.getImage3())
                    .apply(app.getThumbnailOptions())
                    .into(imageTwo);

            // Set visibility
            imageTwoLayout.setVisibility(View.VISIBLE);
        }
        else
            imageTwoLayout.setVisibility(View.GONE);

        // Set fourth image
        if(!TextUtils.isEmpty(activityDetail.getImage4()))
        {
            // Load image
            Glide.with(activity)
                    .load(activityDetail.getImage4())
                    .apply(app.getThumbnailOptions())
                    .into(imageThree);

            // Set visibility
            imageThreeLayout.setVisibility(View.VISIBLE);
        }
        else
            imageThreeLayout.setVisibility(View.GONE);

        // Set map location image
        if (!TextUtils.isEmpty(activityDetail.getLatitude())&&!TextUtils.isEmpty(activityDetail.getLongitude()))
            mapLayout.setVisibility(View.VISIBLE);
        else
            mapLayout.setVisibility(View.GONE);

        // The map tile's layout params are rebuilt on each bind, so margins from an earlier bind
        // never carry over.
        LinearLayout.LayoutParams mapLayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // With no thumbnails the map tile sits flush at the start of the gallery; with at least
        // one thumbnail it gets margin_four on its start side to separate it from the thumbnail
        // before it.
        if(TextUtils.isEmpty(activityDetail.getImage2())&&TextUtils.isEmpty(activityDetail.getImage3())&&TextUtils.isEmpty(activityDetail.getImage4())) {
            mapLayoutParams.setMargins(0, 0, 0, 0);

            // setMarginStart exists only from API 17 (JELLY_BEAN_MR1); older devices rely on the
            // left margin set in setMargins.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                mapLayoutParams.setMarginStart(0/*size in px*/);
        }
        else
        {
            // The left margin and the start margin both use margin_four, so left-to-right layouts
            // get the same gap on every API level.
            mapLayoutParams.setMargins(activity.getResources().getDimensionPixelOffset(R.dimen.margin_four), 0, 0, 0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                mapLayoutParams.setMarginStart(activity.getResources().getDimensionPixelOffset(R.dimen.margin_four)/*size in px*/);
        }

        // The new params replace whatever the tile had before, including values from the layout
        // file.
        mapLayout.setLayoutParams(mapLayoutParams);

        // Set visibility of horizontal scrollview
        if(TextUtils.isEmpty(activityDetail.getImage2())&&TextUtils.isEmpty(activityDetail.getImage3())&&TextUtils.isEmpty(activityDetail.getImage4())&&
                TextUtils.isEmpty(activityDetail.getLatitude())&&TextUtils.isEmpty(activityDetail.getLongitude()))
            galleryScrollView.setVisibility(View.GONE);
        else galleryScrollView.setVisibility(View.VISIBLE);

        // Set description
        if (!TextUtils.isEmpty(activityDetail.getDescription())) {
            // The description is parsed as HTML; its header is shown and hidden together with it.
            descriptionText.setText(Html.fromHtml(activityDetail.getDescription()));
            descriptionText.setVisibility(View.VISIBLE);
            descriptionHeader.setVisibility(View.VISIBLE);
        } else {
            descriptionText.setVisibility(View.GONE);
            descriptionHeader.setVisibility(View.GONE);
        }

        // Set organization
        if (!TextUtils.isEmpty(activityDetail.getOrganization())) {
            // The organization label and the name are joined before HTML parsing, so markup in the
            // name is rendered as well.
            organizationText.setText(Html.fromHtml(activity.getResources().getString(R.string.sbactivity_detail_nameoforg)+" "+activityDetail.getOrganization()));
            organizationText.setVisibility(View.VISIBLE);
        } else
            organizationText.setVisibility(View.GONE);

        // Set invitees
        if (!TextUtils.isEmpty(activityDetail.getType()) && activityDetail.getType().equalsIgnoreCase("challenge")) {

            // Set visibility of invitees
            if (activityDetail.getInvitees().equalsIgnoreCase("")) {
                // Disable visibility of invitees
                inviteesHeader.setVisibility(View.GONE);
            } else {
                // Enable visibility of invitees
                inviteesHeader.setVisibility(View.VISIBLE);
                // The header count is the size of the challenged user list, or 0 when the list is
                // null, so three users give the header followed by " (3)". The header depends on
                // the invitees string, while the rows below depend on the list.
                inviteesHeader.setText(activity.getResources().getString(R.string.sb_challenge_detail_participants_header)+" (" + (activityDetail.getChallangedusers() != null ? activityDetail.getChallangedusers().size() : 0) + ")");
            }

            // Rows are rebuilt from scratch because bindDetail runs once for the cached copy and
            // again for the server reply; without removeAllViews each rebind would append
            // duplicates. For types other than challenge this block is skipped and existing rows
            // stay.
            if (activityDetail.getChallangedusers() != null && activityDetail.getChallangedusers().size() > 0) {

                // Remove old views
                inviteesLayout.removeAllViews();

                // Get invitees
                final ArrayList<PojoActivityInvitees> invitees = activityDetail.getChallangedusers();

                // Iterate through invitees
                for (int index = 0; index < invitees.size(); index++) {
                    // Inflate view
                    final View inviteeView = activity.getLayoutInflater().inflate(R.layout.raw_sb_challenge_invitees, null);
                    // The tag holds the row's position in the invitees list.
                    inviteeView.setTag(index);
                    // The row is attached before its text, image and click handler are filled in.
                    inviteesLayout.addView(inviteeView);

                    // Set invitee name
                    String name = "";
                    // The display name prefers the username, then the title, else stays empty; it
                    // is parsed as HTML before display.
                    if (!TextUtils.isEmpty(invitees.get(index).getUsername()))
                        name = invitees.get(index).getUsername();
                    else if (!TextUtils.isEmpty(invitees.get(index).getTitle()))
                        name = invitees.get(index).getTitle();
                    ((TextView) inviteeView.findViewById(R.id.textview_sb_activity_invitees)).setText(Html.fromHtml(name));
                    ((TextView) inviteeView.findViewById(R.id.textview_sb_activity_invitees)).setTypeface(app.getTypefaceCache().getTypeface("Lato-Regular.ttf", activity));

                    // Get image view
                    ImageView inviteeImage = inviteeView.findViewById(R.id.imageview_sb_activity_invitees);

                    // The row container gets the spacing margin and the click handler; the image
                    // and name live inside it.
                    LinearLayout inviteeRow = inviteeView.findViewById(R.id.relative_sb_activity_invitees);

                    // Every row except the last gets margin_eight on its end side, so n invitees
                    // produce n-1 gaps; with three rows, the first two are spaced and the third
                    // stays flush.
                    if(index != (invitees.size()-1)) {
                        LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        rowLayoutParams.setMargins(0, 0, activity.getResources().getDimensionPixelOffset(R.dimen.margin_eight), 0);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                            rowLayoutParams.setMarginEnd(activity.getResources().getDimensionPixelOffset(R.dimen.margin_eight)/*size in px*/);
                        inviteeRow.setLayoutParams(rowLayoutParams);
                    }
                    // Set user image
                    Glide.with(activity)
                            .load(invitees.get(index).getImage())
                            .apply(app.getUserGrayCircleOptions())
                            .into(inviteeImage);

                    // Rows whose invitee id is empty get no click handler and do nothing when
                    // tapped.
                    if (!invitees.get(index).getId().equalsIgnoreCase("")) {

                        // The loop index is copied into a final local so the listener keeps this
                        // row's position after the loop moves on.
                        final int position = index;

                        inviteeRow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Tapping the logged-in user's own row does nothing: the stored
                                // user id is compared, ignoring case, with the invitee's id.
                                if (!prefs.getEncryptedString(activity.getResources().getString(R.string.pref_userid)).equalsIgnoreCase(invitees.get(position).getId())) {

                                    app.sendAnalyticsEvent(getString(R.string.ga_category_activitydetail), getString(R.string.ga_action_participantclick), getString(R.string.ga_label_particpiant));

                                    // The bundle carries only the invitee id under "id"; the host
                                    // header text is set before the new fragment is added.
                                    Bundle bundle = new Bundle();
                                    ((ActivityHome) activity).setHeaderText(activity.getResources().getString(R.string.header_sb_activity_detail));
                                    // The invitee screen is added on top of this fragment and
                                    // pushed on the back stack, so Back returns here with the
                                    // current views intact.
                                    Fragment fragment = new ActivityInviteesFragment();

                                    bundle.putString("id", invitees.get(position).getId());
                                    fragment.setArguments(bundle);

                                    // Add fragment
                                    ((ActivityHome) activity).getSupportFragmentManager()
                                            .beginTransaction()
                                            .add(R.id.fragment_content_frame, fragment, activity.getResources().getString(R.string.tag_sb_challenge_invitee_listview))
                                            .addToBackStack(activity.getResources().getString(R.string.backstack_sb_challenge_invitee_listview))
                                            .commit();
                                }
                            }
                        });
                    }
                }
            } else {
                // Remove old views
                inviteesLayout.removeAllViews();
            }
        }

        // Update visibility
        updateNoRecordVisibility();
    }

    /**
     * Method is used to like or dislike activity
     */
    private void likeDislike() {
        // Offline, only a snackbar is shown and the button stays as it was. Online, the button
        // becomes INVISIBLE, keeping its space, and the progress bar shows until likeCallback
        // calls showLikeButton. The session value is built as the stored session name, "=", and
        // the session id.
        if (app.isNetworkAvailable()) {
            // Hide like button
            likeButton.setVisibility(View.INVISIBLE);

            // Display progress bar
            likeProgressBar.setVisibility(View.VISIBLE);

            // Fetch session
            String session = prefs.getEncryptedString(activity.getResources().getString(R.string.pref_session_name)) + "=" + prefs.getEncryptedString(activity.getResources().getString(R.string.pref_session_id));


            // Like this activity
            app.getApiInterface().likeDislike(prefs.getEncryptedString(activity.getResources().getString(R.string.pref_session_name)),
                    prefs.getEncryptedString(activity.getResources().getString(R.string.pref_session_token)),session,
                    prefs.getEncryptedString(activity.getResources().getString(R.string.pref_userid)),
                    activityDetail.getId(),
                    "YOUR_API_KEY").enqueue(likeCallback);
        } else
            // Show no internet connection message
            UiUtils.showSnackBar(detailLayout, activity.getResources().getString(R.string.msg_connection));

    }

    /**
     * Method is used to show like button
     */
    private void showLikeButton() {
        // Show like button
        likeButton.setVisibility(View.VISIBLE);

        // Hide progress bar
        likeProgressBar.setVisibility(View.GONE);
    }

    /**
     * Method is used to launch map fragment and display location on map
     */
    private void openMap()
    {
        // Coordinates are checked for emptiness, parsed as doubles and passed with the title to
        // the map fragment.
        if(!TextUtils.isEmpty(activityDetail.getLatitude())&&!TextUtils.isEmpty(activityDetail.getLongitude())) {
            LocateOnMapFragment mapFragment = new LocateOnMapFragment();
            Bundle bundle = new Bundle();
            bundle.putDouble(activity.getString(R.string.bundleMapLatitude), Double.parseDouble(activityDetail.getLatitude()));
            bundle.putDouble(activity.getString(R.string.bundleMapLongitude), Double.parseDouble(activityDetail.getLongitude()));
            bundle.putString(activity.getString(R.string.bundleMapTitle), activityDetail.getTitle());
            mapFragment.setArguments(bundle);
            // The map fragment is added over this one and recorded on the back stack under
            // tagActivityMap, so Back returns to the detail.
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_content_frame, mapFragment, activity.getResources().getString(R.string.tagActivityMap))
                    .addToBackStack(activity.getResources().getString(R.string.tagActivityMap))
                    .commit();
        }
    }

    /**
     * Only inflates the layout and reads fields here; view lookup and data loading wait for
     * onViewCreated. The arguments bundle must carry the activity id under "id".
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Getting the rootView
        rootView = inflater.inflate(R.layout.fragment_activity_detail, container, false);

        // Get application class
        app=(MyApplication)getActivity().getApplicationContext();

        // Cached for use as the context in every later method and callback.
        activity = getActivity();

        // Get id of activity
        activityId = getArguments().getString("id");

        // Display menu options
        setHasOptionsMenu(true);

        // Returned without a parent attachment, since inflate was called with attachToRoot false.
        return rootView;
    }

    /**
     * setHasOptionsMenu(true) in onCreateView makes this run; clearing the menu removes every item
     * while this fragment is shown.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.clear();
    }

    /**
     * Order matters: initViews must run before setListeners and loadSavedDetail, which use the
     * found views and prefs; analytics is sent once per view creation.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Initialize views
        initViews();

        // Set view listeners
        setListeners();

        // Send analytics
        app.sendAnalyticsEvent(getString(R.string.ga_category_activitydetail), getString(R.string.ga_action_onload), getString(R.string.ga_label_create));

        // Set data
        loadSavedDetail();
    }

    /**
     * View listeners
     */
    private View.OnClickListener clickListener=new View.OnClickListener() {
        // Each branch sends its analytics event and then acts. The three thumbnail containers open
        // image keys two to four, because the main image is key one.
        @Override
        public void onClick(View v) {
            if (v == image) {
                // Send analytics
                app.sendAnalyticsEvent(getString(R.string.ga_category_activitydetail), getString(R.string.ga_action_imageclick), getString(R.string.ga_label_imageone));
                // The main image opens the full-screen view with the first image key.
                openFullImage(activity.getResources().getString(R.string.image_activity_img_one));
            } else if (v == imageOneLayout) {
                // Send analytics
                app.sendAnalyticsEvent(getString(R.string.ga_category_activitydetail), getString(R.string.ga_action_imageclick), getString(R.string.ga_label_imagetwo));
                openFullImage(activity.getResources().getString(R.string.image_activity_img_two));
            } else if (v == imageTwoLayout) {
                // Send analytics
                app.sendAnalyticsEvent(getString(R.string.ga_category_activitydetail), getString(R.string.ga_action_imageclick), getString(R.string.ga_label_imagethree));
                openFullImage(activity.getResources().getString(R.string.image_activity_img_three));
            } else if (v == imageThreeLayout) {
                // Send analytics
                app.sendAnalyticsEvent(getString(R.string.ga_category_activitydetail), getString(R.string.ga_action_imageclick), getString(R.string.ga_label_imagefour));
                openFullImage(activity.getResources().getString(R.string.image_activity_img_four));
            } else if (v == likeButton) {
                // Send analytics for like
                app.sendAnalyticsEvent(getString(R.string.ga_category_activitydetail), getString(R.string.ga_action_activitylike), getString(R.string.ga_label_likedislike));

                // Like activity
                onLikeClick();
            } else if(v==mapLayout) {
                // Send analytics
                app.sendAnalyticsEvent(getString(R.string.ga_category_activitydetail), getString(R.string.ga_action_mapclick), getString(R.string.ga_label_map));
                // The map tile only opens a map when both coordinates are present.
                openMap();
            } else if(v==shareButton && activityDetail!=null) {
                // Send analytics
                app.sendAnalyticsEvent(getString(R.string.ga_category_activitydetail), getString(R.string.ga_action_shareclick), getString(R.string.ga_label_share));
                // Share text is the title, a fixed hashtag string, then the URL, with empty parts
                // replaced by empty strings; it is skipped until a detail is loaded.
                UiUtils.shareText(activity,(!TextUtils.isEmpty(activityDetail.getTitle())? activityDetail.getTitle():"")+" #MyCleanIndia @MyGovIndia "+(!TextUtils.isEmpty(activityDetail.getUrl())? activityDetail.getUrl():""));
            } else if (v==videoLayout && activityDetail.getVideoURL().length() > 0) {
                //Send analytics
                app.sendAnalyticsEvent(getString(R.string.ga_category_activitydetail), getString(R.string.ga_action_videoclick), getString(R.string.ga_label_video));
                    // The system chooses which app handles the video URL.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activityDetail.getVideoURL())));
            }
        }
    };

    /**
     * Callback associate with activity detail
     */
    private Callback<PojoActivityDetail> detailCallback=new Callback<PojoActivityDetail>() {
        // isAdded guards all UI work because the reply can arrive after the fragment has been
        // detached. Every path below ends by hiding the progress bar and refreshing the no-record
        // visibility.
        @Override
        public void onResponse(Call<PojoActivityDetail> call, Response<PojoActivityDetail> response) {
            if (isAdded()) {
                // A null response, an HTTP error or a missing body all end in the generic error
                // snackbar.
                if(response!=null&&response.isSuccessful()&&response.body()!=null)
                {
                    PojoActivityDetail detail=response.body();

                    // A result flag of "1" means success; any other flag shows the server's
                    // message, or the generic one when the message is empty.
                    if(!TextUtils.isEmpty(detail.get_resultflag())&&detail.get_resultflag().equalsIgnoreCase("1"))
                    {
                        if(detail.getActivitydetail()!=null)
                        {
                            // Get latest detail
                            activityDetail=detail.getActivitydetail();

                            // Set data
                            bindDetail();

                            // Update stored activity data
                            MyApplication.getDatabase().deleteInvitees(activityDetail.getId(),"");

                            // The stored copy is replaced: invitees and detail for this id are
                            // deleted first, then the new detail is saved and, when the list is
                            // non-empty, its challenged users.
                            MyApplication.getDatabase().deleteActivityDetail(activityDetail.getId());

                            MyApplication.setActivityDetail(activityDetail);

                            if(activityDetail.getChallangedusers()!=null&&activityDetail.getChallangedusers().size()>0)
                                MyApplication.saveChallengedUsers(activityDetail.getId(),activityDetail.getChallangedusers(),"");
                        }
                        else UiUtils.showSnackBar(detailLayout, getString(R.string.message_something_wrong));
                    }
                    else {
                        if(!TextUtils.isEmpty(detail.getMessage()))
                            UiUtils.showSnackBar(detailLayout, detail.getMessage());
                        else UiUtils.showSnackBar(detailLayout, getString(R.string.message_something_wrong));
                    }
                }
                else UiUtils.showSnackBar(detailLayout, getString(R.string.message_something_wrong));

                // Hide progress bar
                progressBar.setVisibility(View.GONE);

                // Update visibility
                updateNoRecordVisibility();
            }
        }

        @Override
        public void onFailure(Call<PojoActivityDetail> call, Throwable t) {
            // A network failure keeps any cached detail on screen; the no-record text appears only
            // if nothing was bound.
            if (isAdded()) {
                // Hide progress bar
                progressBar.setVisibility(View.GONE);

                // Display error message
                UiUtils.showSnackBar(detailLayout, getString(R.string.message_something_wrong));

                // Update visibility
                updateNoRecordVisibility();
            }
        }
    };

    /**
     * Callback associate with like and dislike
     */
    private Callback<PojoLikeDislike> likeCallback=new Callback<PojoLikeDislike>() {
        // Like replies are handled only while the fragment is attached; every attached path ends
        // with showLikeButton restoring the button.
        @Override
        public void onResponse(Call<PojoLikeDislike> call, Response<PojoLikeDislike> response) {
            if (isAdded()) {
                if(response!=null) {
                    // HTTP 403 means the stored session is no longer accepted, so the login prompt
                    // opens with true as its last argument instead of updating the like.
                    if(response.code()==403)
                        // User session is expired or invalid
                        // Move to login screen
                        ((ActivityHome) activity).showLoginPrompt(activity.getResources().getString(R.string.backstack_login_sbchallengedetail),
                                activity.getResources().getString(R.string.tag_sbchallenge_detail), activity.getResources().getString(R.string.session_expired), true);
                    else if(response.isSuccessful()&&response.body()!=null){
                        // The reply carries the new counter, the like state and an optional
                        // message.
                        PojoLikeDislike like=response.body();

                        // On success the count and icon come from the server rather than being
                        // toggled locally, and the stored detail for activityId is updated so a
                        // later cached load matches.
                        if(!TextUtils.isEmpty(like.get_resultflag())&&like.get_resultflag().equalsIgnoreCase("1"))
                        {
                            // Set like
                            setLikeCount(like.getCounter());

                            //Set like and dislike
                            setLikeIcon(like.getIslike());

                            // Update stored like state
                            MyApplication.getDatabase().updateLikes(activityId,like.getCounter(),like.getIslike());

                            // A non-empty server message is shown even when the like succeeded.
                            if(!TextUtils.isEmpty(like.getMessage()))
                                UiUtils.showSnackBar(detailLayout, like.getMessage());
                        }
                        else {
                            if(!TextUtils.isEmpty(like.getMessage()))
                                UiUtils.showSnackBar(detailLayout, like.getMessage());
                            else UiUtils.showSnackBar(detailLayout, activity.getResources().getString(R.string.message_something_wrong));
                        }
                    }
                    else UiUtils.showSnackBar(detailLayout, activity.getResources().getString(R.string.message_something_wrong));
                }
                else UiUtils.showSnackBar(detailLayout, activity.getResources().getString(R.string.message_something_wrong));

                // Show like button
                showLikeButton();
            }
        }

        @Override
        public void onFailure(Call<PojoLikeDislike> call, Throwable t) {
            // A failed request leaves the count and icon unchanged and only brings the button
            // back.
            if (isAdded()) {
                // Display error message
                UiUtils.showSnackBar(detailLayout, activity.getResources().getString(R.string.message_something_wrong));

                // Show like button
                showLikeButton();
            }
        }
    };
}
