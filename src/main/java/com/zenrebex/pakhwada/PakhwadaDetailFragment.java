/*
 * Shows one detail record whose node id arrives in the fragment arguments under "nid".
 * onCreateView inflates the layout and caches the application, the activity and that id.
 * onViewCreated then looks up the views, sets the typefaces, attaches one shared click listener
 * and starts the network request. The Retrofit callback stores the result in detail and calls
 * bindData, which shows or hides each field, loads up to four images with Glide and lays out the
 * gallery row. updateVisibility chooses between the content and the no-record text by whether
 * detail is set, and the click handlers read detail to open a full-size image, a map or a share
 * sheet.
 */
package com.zenrebex.pakhwada;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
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
import com.zenrebex.application.MyApplication;
import com.zenrebex.challenge.LocateOnMapFragment;
import com.zenrebex.pojo.PojoPakhwadaDetail;
import com.zenrebex.pojo.PojoPakhwadaDetailData;
import com.zenrebex.utils.TypefaceCache;
import com.zenrebex.utils.UiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PakhwadaDetailFragment extends Fragment {


    /**
     * Set from the arguments in onCreateView and sent as the record id on the detail request.
     */
    private String nodeId = "";
    /**
     * Stays null until a response with result flag "1" carries a non-null detail object.
     * updateVisibility, bindData and the click handlers all read it.
     */
    private PojoPakhwadaDetailData detail = null;

    private View rootView;
    private RelativeLayout detailLayout;
    private ScrollView scrollView;
    private TextView titleView;
    private TextView startDateView;
    private TextView endDateView;
    private TextView ministryView;
    private RelativeLayout descriptionLayout;
    private TextView descriptionView;
    private ConstraintLayout imageContainer;
    private TextView imageTitleView;
    private ImageView mainImage;
    private ImageView shareButton;
    private ImageView imageOne, imageTwo, imageThree;
    private LinearLayout imageOneLayout, imageTwoLayout, imageThreeLayout;
    private ProgressBar progressBar;
    private TextView noRecordView;
    /**
     * Cached in onCreateView and used for network checks, the API interface, typefaces, Glide
     * options, date formatting and analytics.
     */
    private MyApplication application;
    private Activity activity;
    private LinearLayout mapLayout;
    private HorizontalScrollView galleryScroll;

    /**
     * A response counts only if it is HTTP-successful, has a body and its result flag equals "1"
     * ignoring case. Every path hides the progress bar and recomputes visibility, unless the
     * fragment is no longer added.
     */
    private Callback<PojoPakhwadaDetail> detailCallback = new Callback<PojoPakhwadaDetail>() {
        @Override
        public void onResponse(Call<PojoPakhwadaDetail> call, Response<PojoPakhwadaDetail> response) {
            // A reply after the user has left finds no screen to fill (getString throws then), so
            // it is dropped.
            if (!isAdded()) {
                return;
            }
            // Transport errors go to onFailure. Here a non-2xx status or a missing body only shows
            // the generic message and leaves detail unchanged.
            if (response != null && response.isSuccessful() && response.body() != null) {
                PojoPakhwadaDetail detailData = response.body();
                if (!TextUtils.isEmpty(detailData.getResultflag()) && detailData.getResultflag().
                        equalsIgnoreCase("1")) {
                    // The content is shown before the null check. If the detail object is null,
                    // detail stays null on a first load, and the updateVisibility call below hides
                    // the content again and shows the no-record text.
                    scrollView.setVisibility(View.VISIBLE);
                    if (detailData.getPakhavadaDetail() != null) {
                        detail = detailData.getPakhavadaDetail();
                        bindData();
                    }
                } else {
                    UiUtils.showSnackBar(detailLayout, getString(R.string.message_something_wrong));
                }
            } else {
                UiUtils.showSnackBar(detailLayout, getString(R.string.message_something_wrong));
            }
            progressBar.setVisibility(View.GONE);
            updateVisibility();
        }

        @Override
        public void onFailure(Call<PojoPakhwadaDetail> call, Throwable t) {
            if (!isAdded()) {
                return;
            }
            UiUtils.showSnackBar(detailLayout, getString(R.string.message_something_wrong));
            progressBar.setVisibility(View.GONE);
            updateVisibility();
        }
    };

    /**
     * Needs rootView from onCreateView and also application and activity, because the typeface
     * cache is reached through them. It must therefore run before any callback or bindData touches
     * these fields.
     */
    private void initViews() {
        detailLayout = rootView.findViewById(R.id.relative_pakhwada_detail);
        scrollView = rootView.findViewById(R.id.scrollview_pakhwada_detail);
        titleView = rootView.findViewById(R.id.textview_pakhwada_detail_title);
        startDateView = rootView.findViewById(R.id.textview_pakhwada_detail_startdate);
        endDateView = rootView.findViewById(R.id.textview_pakhwada_detail_enddate);
        ministryView = rootView.findViewById(R.id.textview_pakhwada_detail_ministry);
        descriptionLayout = rootView.findViewById(R.id.relative_pakhwada_detail_description);
        // The header is kept local because it only needs a typeface. It is the only view given the
        // bold face; every other text view gets the regular face.
        TextView descriptionHeader = rootView.findViewById(R.id.textview_pakhwada_detail_description_header);
        descriptionView = rootView.findViewById(R.id.textview_pakhwada_detail_description);
        imageTitleView = rootView.findViewById(R.id.textview_activity_image_title);
        noRecordView = rootView.findViewById(R.id.textview_pakhwada_detail_no_record);
        imageContainer = rootView.findViewById(R.id.constraint_activity_image);
        mainImage = rootView.findViewById(R.id.imageview_activity_image);
        shareButton = rootView.findViewById(R.id.imageview_pakhwada_detail_share);
        imageOne = rootView.findViewById(R.id.imageview_activity_image_one);
        imageTwo = rootView.findViewById(R.id.imageview_activity_image_two);
        imageThree = rootView.findViewById(R.id.imageview_activity_image_three);
        galleryScroll = rootView.findViewById(R.id.horizontalscroll_activity_gallery);
        mapLayout = rootView.findViewById(R.id.linear_activity_image_map);
        imageOneLayout = rootView.findViewById(R.id.linear_activity_image_one);
        imageTwoLayout = rootView.findViewById(R.id.linear_activity_image_two);
        imageThreeLayout = rootView.findViewById(R.id.linear_activity_image_three);
        progressBar = rootView.findViewById(R.id.progress_pakhwada_detail);

        TypefaceCache cache = application.getTypefaceCache();

        titleView.setTypeface(cache.getTypeface("Lato-Regular.ttf", activity));
        startDateView.setTypeface(cache.getTypeface("Lato-Regular.ttf", activity));
        endDateView.setTypeface(cache.getTypeface("Lato-Regular.ttf", activity));
        ministryView.setTypeface(cache.getTypeface("Lato-Regular.ttf", activity));
        imageTitleView.setTypeface(cache.getTypeface("Lato-Regular.ttf", activity));
        descriptionHeader.setTypeface(cache.getTypeface("Lato-Bold.ttf", activity));
        descriptionView.setTypeface(cache.getTypeface("Lato-Regular.ttf", activity));
        noRecordView.setTypeface(cache.getTypeface("Lato-Regular.ttf", activity));
    }

    /**
     * On click listener for clicks on various views.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Matches by identity against the views registered in bindClicks. The thumbnails are
            // numbered one below the detail images: imageOneLayout holds image 2, so it sends the
            // "two" key, and so on up to imageThreeLayout with the "four" key.
            if (view == mainImage) {
                application.sendAnalyticsEvent(getString(R.string.ga_category_pakhwadadetail),
                        getString(R.string.ga_action_imageclick),
                        getString(R.string.ga_label_imageone));
                // The key string passed here is the same resource string openFullImage uses as an
                // extra name, so the full-image screen can tell which of the four URIs was tapped.
                openFullImage(activity.getResources().getString(R.string.image_activity_img_one));
            } else if (view == imageOneLayout) {
                application.sendAnalyticsEvent(getString(R.string.ga_category_pakhwadadetail),
                        getString(R.string.ga_action_imageclick),
                        getString(R.string.ga_label_imagetwo));
                openFullImage(activity.getResources().getString(R.string.image_activity_img_two));
            } else if (view == imageTwoLayout) {
                application.sendAnalyticsEvent(getString(R.string.ga_category_pakhwadadetail),
                        getString(R.string.ga_action_imageclick),
                        getString(R.string.ga_label_imagethree));
                openFullImage(activity.getResources().getString(R.string.image_activity_img_three));
            } else if (view == imageThreeLayout) {
                application.sendAnalyticsEvent(getString(R.string.ga_category_pakhwadadetail),
                        getString(R.string.ga_action_imageclick),
                        getString(R.string.ga_label_imagefour));
                openFullImage(activity.getResources().getString(R.string.image_activity_img_four));
            } else if (view == mapLayout) {
                application.sendAnalyticsEvent(getString(R.string.ga_category_pakhwadadetail),
                        getString(R.string.ga_action_mapclick),
                        getString(R.string.ga_label_map));
                openMap();
            } else if (view == shareButton) {
                application.sendAnalyticsEvent(getString(R.string.ga_category_pakhwadadetail),
                        getString(R.string.ga_action_shareclick),
                        getString(R.string.ga_label_share));
                // The text is the title, then the fixed tag text, then the record URI. A missing
                // title or URI adds an empty string, so the fixed text is still shared on its own.
                StringBuilder shareText = new StringBuilder(
                        !TextUtils.isEmpty(detail.getTitle()) ? detail.getTitle() : "");
                shareText.append(" #MyCleanIndia @MyGovIndia ");
                shareText.append(!TextUtils.isEmpty(detail.getUri()) ? detail.getUri() : "");
                UiUtils.shareText(activity, shareText.toString());
            }
        }
    };

    /**
     * Opening activity to show full image of the particular image selected.
     *
     * @param imageType is the type of the image whose full screen is to be shown.
     */
    private void openFullImage(String imageType) {
        // Before any detail has loaded a tap does nothing.
        if (detail != null) {
            Intent intent = new Intent(activity, ActivityFullImage.class);
            // All four image URIs are always sent, each under its own resource key, so the
            // full-image screen receives the whole set together with the key of the one tapped.
            intent.putExtra(activity.getResources().getString(R.string.image_activity_img_one),
                    detail.getImage1().getUri());
            intent.putExtra(activity.getResources().getString(R.string.image_activity_img_two),
                    detail.getImage2().getUri());
            intent.putExtra(activity.getResources().getString(R.string.image_activity_img_three),
                    detail.getImage3().getUri());
            intent.putExtra(activity.getResources().getString(R.string.image_activity_img_four),
                    detail.getImage4().getUri());
            intent.putExtra(activity.getResources().getString(R.string.image_activity_img_type),
                    imageType);
            startActivity(intent);
        }

    }

    /**
     * Binding click listener to various views.
     */
    private void bindClicks() {
        // Listeners are attached before any data arrives; the views stay clickable while data
        // loads.
        mainImage.setOnClickListener(clickListener);
        imageOneLayout.setOnClickListener(clickListener);
        imageTwoLayout.setOnClickListener(clickListener);
        imageThreeLayout.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        mapLayout.setOnClickListener(clickListener);
    }

    /**
     * Updating visibility of various view based on response of API call.
     */
    private void updateVisibility() {
        // With detail null the no-record text replaces the content. This covers no network, a
        // failed request or a detail object missing from the response.
        if (detail == null) {
            scrollView.setVisibility(View.GONE);
            noRecordView.setVisibility(View.VISIBLE);
        } else {
            scrollView.setVisibility(View.VISIBLE);
            noRecordView.setVisibility(View.GONE);
        }
    }

    /**
     * Loading detail of the pakhwada from the API.
     */
    private void loadDetail() {
        // Without a network no request is made. The snackbar shows, and updateVisibility then
        // finds detail null and shows the no-record text. This method does not retry.
        if (application.isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            // enqueue returns at once. Retrofit on Android delivers detailCallback on the main
            // thread, where it updates the views.
            application.getApiInterface().getPakhwadaDetail(nodeId, "YOUR_API_KEY").enqueue(detailCallback);
        } else {
            UiUtils.showSnackBar(detailLayout, getString(R.string.msg_connection));
            updateVisibility();
        }
    }

    /**
     * Binding data of the model {@link PojoPakhwadaDetailData} to the views
     */
    private void bindData() {
        // Each text field is shown only when its value is non-empty; otherwise its view is set to
        // GONE so the layout closes up. The title fills both the heading and the caption over the
        // main image.
        if (!TextUtils.isEmpty(detail.getTitle())) {
            titleView.setText(detail.getTitle());
            imageTitleView.setText(detail.getTitle());
            titleView.setVisibility(View.VISIBLE);
            imageTitleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
            imageTitleView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(detail.getMinistryName())) {
            // Built as the label resource, a space and the value. The two date fields below follow
            // the same pattern after formatting through application.formatDate.
            String ministry = activity.getResources().getString(R.string.text_ministry_colon)
                    + " " + detail.getMinistryName();
            ministryView.setText(ministry);
            ministryView.setVisibility(View.VISIBLE);
        } else {
            ministryView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(detail.getFromDate())) {
            String date = activity.getResources().getString(R.string.text_startdate_colon)
                    + " " + application.formatDate(detail.getFromDate());
            startDateView.setText(date);
            startDateView.setVisibility(View.VISIBLE);
        } else {
            startDateView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(detail.getToDate())) {
            String date = activity.getResources().getString(R.string.text_enddate_colon)
                    + " " + application.formatDate(detail.getToDate());
            endDateView.setText(date);
            endDateView.setVisibility(View.VISIBLE);
        } else {
            endDateView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(detail.getBody())) {
            descriptionView.setText(detail.getBody());
            descriptionLayout.setVisibility(View.VISIBLE);
        } else {
            descriptionLayout.setVisibility(View.GONE);
        }


        // Image 1 fills the large main image with the big placeholder options. When its URI is
        // empty the whole image container is hidden, caption included.
        if (!TextUtils.isEmpty(detail.getImage1().getUri())) {
            Glide.with(activity).
                    load(detail.getImage1().getUri()).
                    apply(application.getBigPlaceholderFitOptions()).
                    into(mainImage);
            imageContainer.setVisibility(View.VISIBLE);
        } else {
            imageContainer.setVisibility(View.GONE);
        }

        // Images 2 to 4 load into the thumbnails imageOne to imageThree with the thumbnail
        // options. Each thumbnail's layout is hidden when its URI is empty.
        if (!TextUtils.isEmpty(detail.getImage2().getUri())) {
            Glide.with(activity).
                    load(detail.getImage2().getUri()).
                    apply(application.getThumbnailOptions()).
                    into(imageOne);
            imageOneLayout.setVisibility(View.VISIBLE);
        } else {
            imageOneLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(detail.getImage3().getUri())) {
            Glide.with(activity).
                    load(detail.getImage3().getUri()).
                    apply(application.getThumbnailOptions()).
                    into(imageTwo);
            imageTwoLayout.setVisibility(View.VISIBLE);
        } else {
            imageTwoLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(detail.getImage4().getUri())) {
            Glide.with(activity).
                    load(detail.getImage4().getUri()).
                    apply(application.getThumbnailOptions()).
                    into(imageThree);
            imageThreeLayout.setVisibility(View.VISIBLE);
        } else {
            imageThreeLayout.setVisibility(View.GONE);
        }

        // New wrap-content params replace whatever mapLayout had, so the margin set below is the
        // only margin it keeps.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // When at least one thumbnail is present, the map entry gets the margin_four gap on its
        // left so it sits apart from the thumbnails; otherwise it sits flush with zero margins.
        if (!TextUtils.isEmpty(detail.getImage2().getUri())
                || !TextUtils.isEmpty(detail.getImage3().getUri())
                || !TextUtils.isEmpty(detail.getImage4().getUri())) {
            layoutParams.setMargins(activity.getResources()
                    .getDimensionPixelOffset(R.dimen.margin_four), 0, 0, 0);
            // setMarginStart exists only from API 17, so it is guarded. It also sets the start
            // margin so the gap follows right-to-left layouts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                layoutParams.setMarginStart(activity.getResources()
                        .getDimensionPixelOffset(R.dimen.margin_four));
            }
        } else {
            layoutParams.setMargins(0, 0, 0, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                layoutParams.setMarginStart(0);
            }
        }
        mapLayout.setLayoutParams(layoutParams);

        // The map entry needs both coordinates. One coordinate on its own hides it.
        if (!TextUtils.isEmpty(detail.getLatitude())
                && !TextUtils.isEmpty(detail.getLongitude())) {
            mapLayout.setVisibility(View.VISIBLE);
        } else {
            mapLayout.setVisibility(View.GONE);
        }

        // The gallery row is hidden only when all three thumbnail URIs and both coordinates are
        // empty.
        if (TextUtils.isEmpty(detail.getImage2().getUri())
                && TextUtils.isEmpty(detail.getImage3().getUri())
                && TextUtils.isEmpty(detail.getImage4().getUri())
                && TextUtils.isEmpty(detail.getLatitude())
                && TextUtils.isEmpty(detail.getLongitude())) {
            galleryScroll.setVisibility(View.GONE);
        } else {
            galleryScroll.setVisibility(View.VISIBLE);
        }


        // detail is non-null here, so this shows the content and hides the no-record text.
        updateVisibility();
    }

    /**
     * Opening {@link LocateOnMapFragment} to show map of the activity with
     * provided latitude and longitude.
     */
    private void openMap() {
        // The coordinates arrive as strings and are parsed to doubles for the map fragment's
        // arguments, along with the title.
        if (!TextUtils.isEmpty(detail.getLatitude()) && !TextUtils.isEmpty(detail.getLongitude())) {
            LocateOnMapFragment mapFragment = new LocateOnMapFragment();
            Bundle bundle = new Bundle();
            bundle.putDouble(activity.getString(R.string.bundleMapLatitude),
                    Double.parseDouble(detail.getLatitude()));
            bundle.putDouble(activity.getString(R.string.bundleMapLongitude),
                    Double.parseDouble(detail.getLongitude()));
            bundle.putString(activity.getString(R.string.bundleMapTitle), detail.getTitle());
            mapFragment.setArguments(bundle);
            // The map fragment is added over the host activity's content frame rather than
            // replacing it, so this fragment stays underneath. It is pushed on the back stack
            // under the same tag, so Back returns here.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_content_frame, mapFragment,
                            activity.getResources().getString(R.string.tagActivityMap))
                    .addToBackStack(activity.getResources().getString(R.string.tagActivityMap))
                    .commit();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_pakhwada_detail, container, false);
        application = (MyApplication) getActivity().getApplicationContext();
        activity = getActivity();
        Bundle bundle = getArguments();
        // The fragment must be created with an arguments bundle; the id is read from it under
        // "nid".
        nodeId = bundle.getString("nid");
        // Required for onPrepareOptionsMenu below to be called while this fragment is shown.
        setHasOptionsMenu(true);
        return rootView;
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Removes every menu item added by the host or other fragments, so the toolbar shows no
        // actions on this screen.
        menu.clear();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters. initViews fills the view fields that bindClicks and the request
        // callback use, so it must run before loadDetail.
        initViews();
        bindClicks();
        loadDetail();

        // Sends one load event each time the view is created, including when returning from the
        // back stack.
        application.sendAnalyticsEvent(activity.getResources().getString(R.string.ga_category_pakhwadadetail),
                activity.getResources().getString(R.string.ga_action_onload),
                activity.getResources().getString(R.string.ga_label_create));
    }

}
