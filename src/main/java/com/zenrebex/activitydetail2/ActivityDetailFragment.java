/*
 * Shows the details of one challenge, picked from the application's completed or pending list by a
 * position passed in the fragment arguments, and lets the user act on it. onCreateView inflates
 * the layout and captures the application and host activity. onViewCreated then picks the
 * challenge and runs initViews, bindClickListeners and bindChallengeData in that order. One shared
 * click listener sends each tap to the full-screen image viewer, the like request, the map,
 * sharing or the video. A like goes from onLikeClicked through sendLike to a Retrofit callback
 * that updates the count, the icon and the local database. For challenge-type items, one row is
 * inflated per invitee, and tapping a row opens that invitee's fragment.
 */
package com.zenrebex.activitydetail2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.zenrebex.pojo.PojoChallengeInvitationChallenges;
import com.zenrebex.pojo.PojoLikeDislike;
import com.zenrebex.pojo.activity.PojoActivityInvitees;
import com.zenrebex.utils.PrefsHelper;
import com.zenrebex.utils.TypefaceCache;
import com.zenrebex.utils.UiUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityDetailFragment extends Fragment {

    /**
     * Assigned in onCreateView and null before then, so every method that uses it must run after
     * the view is created.
     */
    private MyApplication application = null;
    /**
     * The host captured in onCreateView. Several methods cast it to ActivityHome, so this fragment
     * only works inside that host.
     */
    private Activity activity;
    /**
     * Built once in the constructor and reused as the callback for every like request this
     * fragment sends.
     */
    private Callback<PojoLikeDislike> sendCallback;

    /**
     * All view fields below are assigned by initViews and are only usable after onViewCreated has
     * run it.
     */
    private TextView tvNoRecord, tvUsername, tvActivityTitle, tvUserLikesCount;
    private TextView tvDate, tvActivityDescriptionHeader, tvActivityDescription;
    private TextView tvNameOfOrg, tvParticipantHeader, tvImageTitle, tvHours;

    private ImageView ivAvatar, ivThumbActivityImageOne, ivThumbActivityImageTwo;
    private ImageView ivThumbActivityImageThree, ivShare, ivActivityImage;
    private ImageView ivUserLike, ivActivityVideo;
    private ProgressBar likeProgress;
    private View view;
    private ConstraintLayout clActivityImage, clActivityVideo;

    private LinearLayout llImageOne, llImageTwo, llImageThree, llMap;
    private LinearLayout llInvitees;
    private ScrollView scrollview;
    private RelativeLayout relativeLayout;
    private PrefsHelper prefsHelper;
    private HorizontalScrollView horizontalActivityGallery;
    /**
     * The item on display, read from the application's list in onViewCreated. Every bind and click
     * path reads its fields from here.
     */
    private PojoChallengeInvitationChallenges challenge;

    /**
     * Looks up every view in the inflated layout, creates the preferences helper and applies
     * typefaces. It reads view, activity and application, so it must run after onCreateView.
     */
    private void initViews() {

        relativeLayout = (RelativeLayout) view.findViewById(R.id.relative_activity_detail);
        scrollview = (ScrollView) view.findViewById(R.id.scrollview_sb_activity_detail);
        tvNoRecord = (TextView) view.findViewById(R.id.textview_sb_activity_detail_no_record);
        tvUsername = (TextView) view.findViewById(R.id.textview_sb_activity_detail_username);
        tvUserLikesCount = (TextView) view.findViewById(R.id.textview_sb_activity_detail_likes);
        tvActivityTitle = (TextView) view.findViewById(R.id.textview_sb_activity_detail_title);
        tvImageTitle = (TextView) view.findViewById(R.id.textview_activity_image_title);
        tvDate = (TextView) view.findViewById(R.id.textview_sb_activity_detail_date);
        tvHours = (TextView) view.findViewById(R.id.textview_sb_activity_detail_date_hours);
        tvActivityDescription = (TextView) view.findViewById(R.id.textview_sb_activity_detail_description);
        tvActivityDescriptionHeader = (TextView) view.findViewById(R.id.textview_sb_activity_detail_description_header);
        tvParticipantHeader = (TextView) view.findViewById(R.id.textview_sb_activity_detail_invitees_header);
        tvNameOfOrg = (TextView) view.findViewById(R.id.textview_sb_activity_detail_organization);
        clActivityImage = (ConstraintLayout) view.findViewById(R.id.constraint_activity_image);
        ivShare = (ImageView) view.findViewById(R.id.imageview_sb_activity_detail_share);
        ivUserLike = (ImageView) view.findViewById(R.id.imageview_sb_activity_detail_like);
        ivActivityImage = (ImageView) view.findViewById(R.id.imageview_activity_image);
        ivAvatar = (ImageView) view.findViewById(R.id.imageview_participnat_details_user_profile_pic);
        ivThumbActivityImageOne = (ImageView) view.findViewById(R.id.imageview_activity_image_one);
        ivThumbActivityImageTwo = (ImageView) view.findViewById(R.id.imageview_activity_image_two);
        ivThumbActivityImageThree = (ImageView) view.findViewById(R.id.imageview_activity_image_three);
        ivActivityVideo = (ImageView) view.findViewById(R.id.imageview_activity_video);

        llImageOne = (LinearLayout) view.findViewById(R.id.linear_activity_image_one);
        llImageTwo = (LinearLayout) view.findViewById(R.id.linear_activity_image_two);
        llImageThree = (LinearLayout) view.findViewById(R.id.linear_activity_image_three);
        llMap = (LinearLayout) view.findViewById(R.id.linear_activity_image_map);
        horizontalActivityGallery = (HorizontalScrollView) view.findViewById(R.id.horizontalscroll_activity_gallery);
        llInvitees = (LinearLayout) view.findViewById(R.id.linear_sb_activity_detail_invitees);
        likeProgress = (ProgressBar) view.findViewById(R.id.progress_sb_activity_detail_like);
        clActivityVideo = (ConstraintLayout) view.findViewById(R.id.constraint_activity_video);

        // Created here rather than at construction because it needs the host activity. The like
        // flow and the invitee taps depend on it.
        prefsHelper = new PrefsHelper(activity);

        // set fonts
        TypefaceCache typefaceCache = application.getTypefaceCache();
        tvNoRecord.setTypeface(typefaceCache.getTypeface("Lato-Regular.ttf", activity));
        tvUsername.setTypeface(typefaceCache.getTypeface("Lato-Regular.ttf", activity));
        tvDate.setTypeface(typefaceCache.getTypeface("Lato-Regular.ttf", activity));
        tvUserLikesCount.setTypeface(typefaceCache.getTypeface("Lato-Regular.ttf", activity));
        tvImageTitle.setTypeface(typefaceCache.getTypeface("Lato-Regular.ttf", activity));
        tvActivityTitle.setTypeface(typefaceCache.getTypeface("Lato-Regular.ttf", activity));
        tvHours.setTypeface(typefaceCache.getTypeface("Lato-Regular.ttf", activity));
        // Only the two section headers use the bold face; all other text uses the regular face.
        tvActivityDescriptionHeader.setTypeface(typefaceCache.getTypeface("Lato-Bold.ttf", activity));
        tvActivityDescription.setTypeface(typefaceCache.getTypeface("Lato-Regular.ttf", activity));
        tvNameOfOrg.setTypeface(typefaceCache.getTypeface("Lato-Regular.ttf", activity));
        tvParticipantHeader.setTypeface(typefaceCache.getTypeface("Lato-Bold.ttf", activity));
    }


    /**
     * Passes all four image URLs, with an empty string for any missing one, plus a type value
     * naming which image was tapped. The extra keys and the type values come from the same string
     * resources, so the receiver can match the type against the keys. Does nothing when no
     * challenge is loaded.
     */
    private void openFullImage(String imgType) {
        if (challenge != null) {
            Intent openFullImage = new Intent(activity, ActivityFullImage.class);
            openFullImage.putExtra(activity.getResources().getString(R.string.image_activity_img_one), !TextUtils.isEmpty(challenge.getImage1()) ? challenge.getImage1() : "");
            openFullImage.putExtra(activity.getResources().getString(R.string.image_activity_img_two), !TextUtils.isEmpty(challenge.getImage2()) ? challenge.getImage2() : "");
            openFullImage.putExtra(activity.getResources().getString(R.string.image_activity_img_three), !TextUtils.isEmpty(challenge.getImage3()) ? challenge.getImage3() : "");
            openFullImage.putExtra(activity.getResources().getString(R.string.image_activity_img_four), !TextUtils.isEmpty(challenge.getImage4()) ? challenge.getImage4() : "");
            openFullImage.putExtra(activity.getResources().getString(R.string.image_activity_img_type), imgType);
            startActivity(openFullImage);
        }
    }

    /**
     * Routes every tappable element to the one shared listener. The large image is bound through
     * its ImageView, not the surrounding clActivityImage.
     */
    private void bindClickListeners() {
        ivActivityImage.setOnClickListener(mClickListener);
        ivShare.setOnClickListener(mClickListener);
        llImageOne.setOnClickListener(mClickListener);
        llImageTwo.setOnClickListener(mClickListener);
        llImageThree.setOnClickListener(mClickListener);
        ivUserLike.setOnClickListener(mClickListener);
        clActivityVideo.setOnClickListener(mClickListener);
        llMap.setOnClickListener(mClickListener);
    }

    /**
     * Identifies the tapped view by reference comparison against the view fields. Each branch logs
     * an analytics event before acting. The fields are read at click time, so initViews has filled
     * them even though this initializer runs at construction.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The large image always shows image1, so its tap opens the viewer on image one.
            if (v == ivActivityImage) {
                application.sendAnalyticsEvent(getString(R.string.ga_category_activitydetail), getString(R.string.ga_action_imageclick), getString(R.string.ga_label_imageone));
                openFullImage(activity.getResources().getString(R.string.image_activity_img_one));
            } else if (v == llImageOne) {
                application.sendAnalyticsEvent(getString(R.string.ga_category_activitydetail), getString(R.string.ga_action_imageclick), getString(R.string.ga_label_imagetwo));
                openFullImage(activity.getResources().getString(R.string.image_activity_img_two));
            } else if (v == llImageTwo) {
                application.sendAnalyticsEvent(getString(R.string.ga_category_activitydetail), getString(R.string.ga_action_imageclick), getString(R.string.ga_label_imagethree));
                openFullImage(activity.getResources().getString(R.string.image_activity_img_three));
            } else if (v == llImageThree) {
                application.sendAnalyticsEvent(getString(R.string.ga_category_activitydetail), getString(R.string.ga_action_imageclick), getString(R.string.ga_label_imagefour));
                openFullImage(activity.getResources().getString(R.string.image_activity_img_four));
            } else if (v == ivUserLike) {
                application.sendAnalyticsEvent(getString(R.string.ga_category_activitydetail), getString(R.string.ga_action_activitylike), getString(R.string.ga_label_likedislike));
                onLikeClicked();
            } else if (v == llMap) {
                application.sendAnalyticsEvent(getString(R.string.ga_category_activitydetail), getString(R.string.ga_action_mapclick), getString(R.string.ga_label_map));
                openMap();
            } else if (v == ivShare) {
                application.sendAnalyticsEvent(getString(R.string.ga_category_activitydetail), getString(R.string.ga_action_shareclick), getString(R.string.ga_label_share));
                UiUtils.shareText(activity, (!TextUtils.isEmpty(challenge.getTitle()) ? challenge.getTitle() : "")
                        + " #MyCleanIndia @MyGovIndia " + (!TextUtils.isEmpty(challenge.getUrl()) ? challenge.getUrl() : ""));
            } else if (v == clActivityVideo && challenge.getVideoURL().length() > 0) {
                application.sendAnalyticsEvent(getString(R.string.ga_category_activitydetail), getString(R.string.ga_action_videoclick), getString(R.string.ga_label_video));
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(challenge.getVideoURL())));
            }
        }
    };

    /**
     * Hides the spinner first so the icon is visible again. A value of "true" in any letter case
     * shows the dislike drawable, and every other string, including empty, shows the like
     * drawable. The argument must not be null because length() is called on it.
     */
    private void updateLikeIcon(String isLike) {
        hideLikeProgress();
        if (isLike.length() > 0 && isLike.equalsIgnoreCase("true")) {
            ivUserLike.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_activity_dislike));
        } else {
            ivUserLike.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_activity_like));
        }
    }

    /**
     * Acts only when a challenge with a non-empty id is loaded. Logged-in users send the like.
     * Otherwise the host shows a login prompt with this screen's back-stack name and tag, a
     * login-to-like message and false as the last argument. The 403 path in the callback passes
     * true there instead.
     */
    private void onLikeClicked() {
        boolean isLoggedIn = prefsHelper.getBoolean(activity.getResources().getString(R.string.pref_login));
        if (challenge != null && !TextUtils.isEmpty(challenge.getId())) {
            if (isLoggedIn) {
                sendLike();
            } else {
                ((ActivityHome) activity).showLoginPrompt(activity.getResources().getString(R.string.backstack_login_sbchallengedetail),
                        activity.getResources().getString(R.string.tag_sbchallenge_detail),
                        activity.getResources().getString(R.string.logintolike), false);
            }
        }
    }

    /**
     * Works on the count as text. Null, empty or "0" hides the label, "1" uses the singular word
     * and anything else uses the plural. For example, "5" becomes "5 " plus the plural word.
     * Because the comparison is by string, "00" would show the plural form.
     */
    private void updateLikeCount(String sbLikeCounts) {
        if (!TextUtils.isEmpty(sbLikeCounts)) {
            if (sbLikeCounts.equalsIgnoreCase("0")) {
                tvUserLikesCount.setVisibility(View.GONE);
            } else if (sbLikeCounts.equalsIgnoreCase("1")) {
                tvUserLikesCount.setVisibility(View.VISIBLE);
                tvUserLikesCount.setText(sbLikeCounts + " " + activity.getResources().getString(R.string.sbchallenge_like));
            } else {
                tvUserLikesCount.setVisibility(View.VISIBLE);
                tvUserLikesCount.setText(sbLikeCounts + " " + activity.getResources().getString(R.string.sbchallenge_likes));
            }
        } else {
            tvUserLikesCount.setVisibility(View.GONE);
        }
    }

    /**
     * Shows either the scrolling details or the no-record message, never both, depending on
     * whether a challenge is loaded.
     */
    private void updateContentVisibility() {
        if (challenge == null) {
            scrollview.setVisibility(View.GONE);
            tvNoRecord.setVisibility(View.VISIBLE);
        } else {
            scrollview.setVisibility(View.VISIBLE);
            tvNoRecord.setVisibility(View.GONE);
        }
    }

    /**
     * Fills every section from the challenge and hides each section whose source field is empty,
     * so the layout collapses around missing data. Needs both the views from initViews and a
     * loaded challenge. It ends by updating the content visibility.
     */
    private void bindChallengeData() {
        // update user profile image
        Glide.with(activity).load(challenge.getUserimage()).apply(application.getUserGrayCircleOptions()).into(ivAvatar);

        // update like count and like icon
        updateLikeCount(challenge.getLikes());
        // The starting icon state comes from the challenge's accepted flag, while later updates
        // use the liked flag returned by the like request.
        updateLikeIcon(challenge.getIsaccepted());

        tvUsername.setText(!TextUtils.isEmpty(challenge.getUsername()) ? challenge.getUsername() : "");

        // Titles go through Html.fromHtml so markup in them renders. The same text fills both the
        // detail title and the image caption.
        tvActivityTitle.setText(Html.fromHtml(!TextUtils.isEmpty(challenge.getTitle()) ? challenge.getTitle() : ""));
        tvImageTitle.setText(Html.fromHtml(!TextUtils.isEmpty(challenge.getTitle()) ? challenge.getTitle() : ""));
        ((ActivityHome) getActivity()).setHeaderText(challenge.getTitle());

        // The raw date is passed through the application's formatter and shown after a date label.
        // The whole line is hidden when there is no date.
        if (!TextUtils.isEmpty(challenge.getDate())) {
            String formattedDate = application.formatDate(challenge.getDate());
            tvDate.setVisibility(View.VISIBLE);
            tvDate.setText(activity.getResources().getString(R.string.text_date_colon) + " " + formattedDate);
        } else {
            tvDate.setVisibility(View.GONE);
        }

        // set Hours View
        if (!TextUtils.isEmpty(challenge.getNoOfHours())) {
            // Appends the hours label to the stored value. For example, "3" becomes "3 " plus that
            // label.
            String hours = challenge.getNoOfHours() + " " + activity.getResources().getString(R.string.text_hrs);
            tvHours.setText(hours);
            tvHours.setVisibility(View.VISIBLE);
        } else {
            tvHours.setVisibility(View.GONE);
        }

        // check activity has video link
        if (!TextUtils.isEmpty(challenge.getVideoURL())) {
            // Visibility depends on the video URL, but the thumbnail shown is loaded from the
            // separate video image field.
            Glide.with(activity).load(challenge.getVideoImage()).apply(application.getLargeImageOptions()).into(ivActivityVideo);
            clActivityVideo.setVisibility(View.VISIBLE);
        } else {
            clActivityVideo.setVisibility(View.GONE);
        }

        // image1 is the only image shown large. image2 to image4 below use thumbnail options in
        // the gallery strip.
        if (!TextUtils.isEmpty(challenge.getImage1())) {
            Glide.with(activity).load(challenge.getImage1())
                    .apply(application.getLargeImageOptions()).into(ivActivityImage);
            clActivityImage.setVisibility(View.VISIBLE);
        } else {
            clActivityImage.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(challenge.getImage2())) {
            Glide.with(activity).load(challenge.getImage2())
                    .apply(application.getThumbnailOptions()).into(ivThumbActivityImageOne);
            llImageOne.setVisibility(View.VISIBLE);
        } else {
            llImageOne.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(challenge.getImage3())) {
            Glide.with(activity).load(challenge.getImage3())
                    .apply(application.getThumbnailOptions()).into(ivThumbActivityImageTwo);
            llImageTwo.setVisibility(View.VISIBLE);
        } else {
            llImageTwo.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(challenge.getImage4())) {
            Glide.with(activity).load(challenge.getImage4())
                    .apply(application.getThumbnailOptions()).into(ivThumbActivityImageThree);
            llImageThree.setVisibility(View.VISIBLE);
        } else {
            llImageThree.setVisibility(View.GONE);
        }

        // The map tile needs both coordinates; with either one missing, openMap could not build a
        // location anyway.
        if (!TextUtils.isEmpty(challenge.getLatitude()) && !TextUtils.isEmpty(challenge.getLongitude())) {
            llMap.setVisibility(View.VISIBLE);
        } else {
            llMap.setVisibility(View.GONE);
        }

        // Sets the gap before the map tile. With no thumbnails the tile sits at the start with no
        // margin; otherwise a margin_four gap separates it from the last thumbnail.
        LinearLayout.LayoutParams llmapParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        if ((TextUtils.isEmpty(challenge.getImage2())) && (TextUtils.isEmpty(challenge.getImage3()))
                && (TextUtils.isEmpty(challenge.getImage4()))) {

            llmapParam.setMargins(0, 0, 0, 0);
            // setMarginStart exists only from API 17 and gives a direction-aware start margin. The
            // left margin from setMargins covers older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                llmapParam.setMarginStart(0);
            }
        } else {
            llmapParam.setMargins(activity.getResources().getDimensionPixelOffset(R.dimen.margin_four), 0, 0, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                llmapParam.setMarginStart(activity.getResources().getDimensionPixelOffset(R.dimen.margin_four));
            }
        }

        // Replaces the tile's params with fresh WRAP_CONTENT ones, so any size or margins set for
        // it in XML are overwritten here.
        llMap.setLayoutParams(llmapParam);
        // The whole gallery strip is hidden only when all three thumbnails and both coordinates
        // are empty, so no empty strip takes up space.
        if (TextUtils.isEmpty(challenge.getImage2()) && TextUtils.isEmpty(challenge.getImage3())
                && TextUtils.isEmpty(challenge.getImage4()) && TextUtils.isEmpty(challenge.getLatitude())
                && TextUtils.isEmpty(challenge.getLongitude())) {

            horizontalActivityGallery.setVisibility(View.GONE);
        } else {
            horizontalActivityGallery.setVisibility(View.VISIBLE);
        }

        // The description is rendered as HTML, and its header shares the same visibility so a
        // header never appears without body text.
        if (!TextUtils.isEmpty(challenge.getDescription())) {
            tvActivityDescription.setText(Html.fromHtml(challenge.getDescription()));
            tvActivityDescription.setVisibility(View.VISIBLE);
            tvActivityDescriptionHeader.setVisibility(View.VISIBLE);
        } else {
            tvActivityDescription.setVisibility(View.GONE);
            tvActivityDescriptionHeader.setVisibility(View.GONE);
        }

        // The label and the organization name are joined before Html.fromHtml, so markup in either
        // one renders.
        if (!TextUtils.isEmpty(challenge.getOrganization())) {
            tvNameOfOrg.setText(Html.fromHtml(activity.getResources().getString(R.string.sbactivity_detail_nameoforg)
                    + " " + challenge.getOrganization()));
            tvNameOfOrg.setVisibility(View.VISIBLE);
        } else {
            tvNameOfOrg.setVisibility(View.GONE);
        }

        // The participant section is handled only for the type "challenge", compared
        // case-insensitively. For other types the header and invitee list are left as the layout
        // defines them.
        if (!TextUtils.isEmpty(challenge.getType()) && challenge.getType().equalsIgnoreCase(
                "challenge")) {

            // The header is hidden when the invitees string is empty. Otherwise the count comes
            // from the user list, or 0 when that list is null. For example, three users give the
            // header text followed by " (3)".
            if (challenge.getInvitees().equalsIgnoreCase("")) {
                tvParticipantHeader.setVisibility(View.GONE);
            } else {
                tvParticipantHeader.setVisibility(View.VISIBLE);
                String header = activity.getResources().getString(R.string.sb_challenge_detail_participants_header) +
                        " (" +
                        (challenge.getChallangedusers() != null ? challenge.getChallangedusers().size() : 0) +
                        ")";
                tvParticipantHeader.setText(header);
            }

            // Add Invitee Images
            if ((challenge.getChallangedusers() != null) && (challenge.getChallangedusers().size() > 0)) {
                // Clears earlier rows first so that binding again does not duplicate invitees.
                llInvitees.removeAllViews();
                final ArrayList<PojoActivityInvitees> invitees = challenge.getChallangedusers();

                for (int i = 0; i < invitees.size(); i++) {

                    // Inflated with a null parent, so the row's root layout params from XML are
                    // not applied and addView supplies default ones.
                    final View invitee = activity.getLayoutInflater().inflate
                            (R.layout.raw_sb_challenge_invitees, null);
                    invitee.setTag(i);
                    llInvitees.addView(invitee);

                    // Falls back from the username to the title, and then to an empty string.
                    String inviteeName = "";
                    if (!TextUtils.isEmpty(invitees.get(i).getUsername())) {
                        inviteeName = invitees.get(i).getUsername();
                    } else if (!TextUtils.isEmpty(invitees.get(i).getTitle())) {
                        inviteeName = invitees.get(i).getTitle();
                    }

                    ((TextView) invitee.findViewById(R.id.textview_sb_activity_invitees)).
                            setText(Html.fromHtml(inviteeName));

                    ((TextView) invitee.findViewById(R.id.textview_sb_activity_invitees)).
                            setTypeface(application.getTypefaceCache().getTypeface("Lato-Regular.ttf", activity));

                    ImageView ivChallengeInviteeImage = (ImageView) invitee.findViewById(R.id
                            .imageview_sb_activity_invitees);
                    final LinearLayout llInviteeDetail = (LinearLayout) invitee
                            .findViewById(R.id.relative_sb_activity_invitees);
                    // Every row except the last gets an end margin of margin_eight, which spaces
                    // the rows without leaving a trailing gap. With three invitees, rows 0 and 1
                    // get the margin. The params are set on the inner detail layout, not the row
                    // root.
                    if (i != invitees.size() - 1) {
                        LinearLayout.LayoutParams inviteeLayout = new LinearLayout.LayoutParams
                                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams
                                        .WRAP_CONTENT);
                        inviteeLayout.setMargins(0, 0, activity.getResources()
                                .getDimensionPixelOffset
                                (R.dimen.margin_eight), 0);
                        // As with the map tile, the end margin uses the direction-aware setter on
                        // API 17 and above, and setMargins' right value covers older versions.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            inviteeLayout.setMarginEnd(activity.getResources()
                                    .getDimensionPixelOffset
                                            (R.dimen.margin_eight));
                        }
                        llInviteeDetail.setLayoutParams(inviteeLayout);
                    }

                    // Invitee pictures use the same gray circular options as the main user avatar.
                    Glide.with(activity).load(invitees.get(i).getImage())
                            .apply(application.getUserGrayCircleOptions()).into(ivChallengeInviteeImage);

                    // Only invitees with a non-empty id become tappable; the id must not be null
                    // because equalsIgnoreCase is called on it.
                    if (!invitees.get(i).getId().equalsIgnoreCase("")) {
                        // A final copy of the loop index lets the anonymous listener read the
                        // right invitee when it is tapped later.
                        final int pos = i;
                        llInviteeDetail.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Compares the stored user id with the invitee's id, so
                                        // tapping your own entry does nothing.
                                        if (!(prefsHelper.getEncryptedString(activity.getResources().getString(R
                                                        .string.pref_userid)).equalsIgnoreCase
                                                (invitees.get(pos).getId()))
                                                ) {
                                            application.sendAnalyticsEvent(getString(R.string.ga_category_activitydetail), getString(R.string.ga_action_participantclick), getString(R.string.ga_label_particpiant));
                                            Fragment fragment;
                                            Bundle bundleDetail;
                                            bundleDetail = new Bundle();
                                            // Opens the invitee fragment with the invitee's id
                                            // under "id". The header text is set first. The
                                            // fragment is added over the content frame rather than
                                            // replacing it and is pushed to the back stack, so
                                            // Back returns to this screen.
                                            fragment = new ActivityInviteesFragment();
                                            ((ActivityHome) activity)
                                                    .setHeaderText(activity.getResources().getString(R.string
                                                            .header_sb_activity_detail));
                                            bundleDetail.putString("id", invitees.get(pos).getId
                                                    ());
                                            fragment.setArguments(bundleDetail);
                                            FragmentManager fragmentManager;
                                            fragmentManager = ((ActivityHome) activity)
                                                    .getSupportFragmentManager();
                                            fragmentManager.beginTransaction().add(R.id
                                                    .fragment_content_frame, fragment, activity
                                                    .getResources().getString(R.string
                                                            .tag_sb_challenge_invitee_listview))
                                                    .addToBackStack(activity.getResources()
                                                            .getString(R.string
                                                                    .backstack_sb_challenge_invitee_listview)).commit();



                                        }
                                    }
                                }
                        );
                    }
                }
            } else {
                llInvitees.removeAllViews();
            }
        }
        updateContentVisibility();
    }

    /**
     * Sends a like request only when the network is available; offline, it shows a connection
     * message and never shows the spinner. Otherwise it swaps the icon for the spinner and builds
     * a "name=id" session cookie from the stored session name and id. It then passes the session
     * name, token, cookie, user id and challenge id to the API. The result arrives in
     * sendCallback.
     */
    private void sendLike() {
        if (application.isNetworkAvailable()) {
            // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift
            // while the spinner shows.
            ivUserLike.setVisibility(View.INVISIBLE);
            likeProgress.setVisibility(View.VISIBLE);

            String sessionCookie = prefsHelper.getEncryptedString(activity.getResources().getString(R.string.pref_session_name))
                    + "=" + prefsHelper.getEncryptedString(activity.getResources().getString(R.string.pref_session_id));

            application.getApiInterface().likeDislike(
                    prefsHelper.getEncryptedString(activity.getResources().getString(R.string.pref_session_name)),
                    prefsHelper.getEncryptedString(activity.getResources().getString(R.string.pref_session_token)),
                    sessionCookie,
                    prefsHelper.getEncryptedString(activity.getResources().getString(R.string.pref_userid)),
                    challenge.getId(), "YOUR_API_KEY").enqueue(sendCallback);
        } else {
            UiUtils.showSnackBar(relativeLayout, activity.getResources().getString(R.string.msg_connection));
        }
    }

    /**
     * Undoes the icon and spinner swap that sendLike makes.
     */
    private void hideLikeProgress() {
        ivUserLike.setVisibility(View.VISIBLE);
        likeProgress.setVisibility(View.GONE);
    }

    /**
     * Acts only when both coordinates are present. They must be numeric text, because
     * Double.parseDouble throws NumberFormatException otherwise. The title goes along as the map
     * label.
     */
    private void openMap() {
        if (!TextUtils.isEmpty(challenge.getLatitude()) && !TextUtils.isEmpty(challenge.getLongitude())) {
            LocateOnMapFragment mapFragment = new LocateOnMapFragment();

            Bundle bundle = new Bundle();
            bundle.putDouble(activity.getString(R.string.bundleMapLatitude), Double.parseDouble(challenge.getLatitude()));
            bundle.putDouble(activity.getString(R.string.bundleMapLongitude), Double.parseDouble(challenge.getLongitude()));
            bundle.putString(activity.getString(R.string.bundleMapTitle), challenge.getTitle());

            mapFragment.setArguments(bundle);
            // Uses one string as both the fragment tag and the back-stack name. The map is added
            // over the content frame so Back returns here.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_content_frame, mapFragment,
                            activity.getResources().getString(R.string.tagActivityMap))
                    .addToBackStack(activity.getResources().getString(R.string.tagActivityMap)).commit();
        }
    }


    /**
     * Only sets up the like callback. Views and the host are assigned later, in the lifecycle
     * methods, and the callback reads them only when a response arrives.
     */
    public ActivityDetailFragment() {
        sendCallback = new Callback<PojoLikeDislike>() {
            @Override
            public void onResponse(Call<PojoLikeDislike> call, Response<PojoLikeDislike> response) {
                // A response can arrive after the fragment has left its activity. isAdded skips
                // all UI work in that case, because views and host may no longer be valid.
                if (isAdded()) {
                    if (response != null) {
                        // A 403 means the session is no longer accepted, so the host shows the
                        // login prompt with a session-expired message.
                        if (response.code() == 403) {
                            // if not authenticated then load login page
                            ((ActivityHome) activity).showLoginPrompt(activity.getResources().getString(R.string.backstack_login_sbchallengedetail),
                                    activity.getResources().getString(R.string.tag_sbchallenge_detail), activity.getResources().getString(R.string.session_expired), true);
                        } else if (response.isSuccessful() && response.body() != null) {
                            // check whether the like was accepted; on success the like count is updated
                            PojoLikeDislike likeDislike = response.body();
                            // A result flag of "1" means the server applied the change. The count
                            // and icon then come from the server's values, not from a local
                            // toggle.
                            if (!TextUtils.isEmpty(likeDislike.get_resultflag()) && likeDislike.get_resultflag().equalsIgnoreCase("1")) {
                                // update challenge for like count and like icon
                                updateLikeCount(likeDislike.getCounter());
                                updateLikeIcon(likeDislike.getIslike());

                                // update database values
                                MyApplication.getDatabase().updateLikes(challenge.getId(), likeDislike.getCounter(), likeDislike.getIslike());


                                if (!TextUtils.isEmpty(likeDislike.getMessage())) {
                                    UiUtils.showSnackBar(relativeLayout, likeDislike.getMessage());
                                }
                            } else if (!TextUtils.isEmpty(likeDislike.getMessage())) {
                                UiUtils.showSnackBar(relativeLayout, likeDislike.getMessage());
                            } else {
                                UiUtils.showSnackBar(relativeLayout, activity.getResources().getString(R.string.message_something_wrong));
                            }
                        } else {
                            UiUtils.showSnackBar(relativeLayout, activity.getResources().getString(R.string.message_something_wrong));
                        }
                    } else {
                        UiUtils.showSnackBar(relativeLayout, activity.getResources().getString(R.string.message_something_wrong));
                    }
                    // Runs after every branch, so the spinner is cleared even on error paths where
                    // updateLikeIcon was not called.
                    hideLikeProgress();
                }
            }

            @Override
            public void onFailure(Call<PojoLikeDislike> call, Throwable t) {
                // Transport failures show the generic error and restore the icon, but only while
                // the fragment is still added.
                if (isAdded()) {
                    UiUtils.showSnackBar(relativeLayout, activity.getResources().getString(R.string.message_something_wrong));
                    hideLikeProgress();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view = inflater.inflate(R.layout.fragment_activity_detail, container, false); //Inflate layout
        // application and activity are captured here rather than in the constructor because getActivity()
        // is only non-null once the fragment is attached.
        application = (MyApplication) getActivity().getApplicationContext();
        activity = getActivity();
        return view;
    }

    /**
     * Chooses the completed or pending list by a boolean argument and reads the item at the
     * "position" argument, so both arguments must be set when the fragment is created.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // update challenge to display details
        if (getArguments().getBoolean(activity.getResources().getString(R.string.bundleChallengeIsCompleted))) {
            challenge = application.getCompletedChallenges().get(getArguments().getInt("position"));
        } else {
            challenge = application.getPendingChallenges().get(getArguments().getInt("position"));
        }

        // Order matters: initViews needs application and activity set in onCreateView, listeners need the
        // views found, and bindChallengeData needs both the views and the challenge.
        initViews();
        bindClickListeners();
        bindChallengeData();

        // Logged after binding, so the load event is sent once the screen has been filled.
        application.sendAnalyticsEvent(getString(R.string.ga_category_activitydetail), getString(R.string.ga_action_onload), getString(R.string.ga_label_create));
    }
}
