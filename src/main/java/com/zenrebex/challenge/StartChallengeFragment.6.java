package com.zenrebex.challenge;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.zenrebex.R;
import com.zenrebex.application.MyApplication;
import com.zenrebex.pojo.PojoInvitedListDetail;
import com.zenrebex.pojo.PojoSbThemeDetail;
import com.zenrebex.pojo.PojoStartTheChallengeInviteesDetail;
import com.zenrebex.utils.AppConfig;
import com.zenrebex.utils.PrefsHelper;
import com.zenrebex.utils.ResultListener;
import com.zenrebex.utils.TypefaceCache;
import com.zenrebex.utils.UiUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

/**
 * This fragment holds the start-challenge form: activity details, images, location, organisation
 * category, campaign and invitees. It takes location and connection callbacks and results through
 * ResultListener.
 */
public class StartChallengeFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, ResultListener {

    /**
     * This list is static, so invitees added earlier survive when the fragment's view is rebuilt.
     * bindViews reuses it whenever it is non-null.
     */
    public static ArrayList<PojoStartTheChallengeInviteesDetail> inviteeList;
    /**
     * This is static so typed summary text can be put back when the view is rebuilt; see
     * bindViews.
     */
    private static String commentText = "";
    private Button currentLocationButton;
    private Button mapButton;
    private Button addMoreButton;
    private RadioGroup campaignRadioGroup;
    private RadioGroup inviteesRadioGroup;
    private RadioGroup mpmlaRadioGroup;
    private String invitedBy;
    private RelativeLayout orgcatRlbLayout;
    private RelativeLayout beneficiaryNameLayout;
    private RelativeLayout beneficiaryNumberLayout;
    private ArrayList<String> selectedImageIds;
    private ArrayList<String> organizationCategories;
    private ArrayList<String> organizationTypes;
    private ArrayList<String> pledgeOptions;
    private EditText organizationOtherInput;
    private Spinner stateSpinner;
    private Spinner districtSpinner;
    private Spinner ministrySpinner;
    private Spinner ministrySubcategorySpinner;
    private Spinner campaignSpinner;
    private Spinner invitedBySpinner;
    private LinearLayout ministryExtendedLayout;
    private LinearLayout rlbThreeLayout;
    private RelativeLayout stateLayout;
    private RelativeLayout ministryRowLayout;
    private RelativeLayout organizationOtherLayout;
    private RelativeLayout campaignLayout;
    private RelativeLayout challengeInviteesLayout;
    private RelativeLayout addInviteeLayout;
    private RelativeLayout mpmlaLayout;
    private ListView inviteeListView;
    private InviteeAdapter inviteeAdapter;
    private ArrayList<PojoSbThemeDetail> themeList;
    private ArrayList<PojoInvitedListDetail> invitedList;
    private MyApplication app;
    private Context context;
    private PrefsHelper preferenceHelper;
    private EditText nameInput;
    private EditText emailEdit;
    private EditText constituencyInput;
    private View rootView;
    private ScrollView scrollView;
    private Activity activity;
    private Spinner govTypeSpinner;
    private Spinner orgTypeSpinner;
    private Spinner pledgeSpinner;
    private Spinner rlbTwoSpinner;
    private Spinner rlbThreeSpinner;
    private EditText titleInput;
    private EditText videoUrlInput;
    private EditText activityHoursInput;
    private EditText summaryInput;
    private EditText addressEditText;
    private EditText inviteeMobileEditText;
    private EditText beneficiaryNameEdit;
    private EditText beneficiaryMobileInput;
    private TextView counterText;
    private TextView image1Label;
    private TextView image2Label;
    private TextView image3Label;
    private TextView image4Label;
    private ImageView image1View;
    private ImageView image2View;
    private ImageView image3View;
    private ImageView image4View;
    private ProgressBar progressBar1;
    private ProgressBar progressBar2;
    private ProgressBar progressBar3;
    private ProgressBar progressBar4;
    /**
     * This counts the characters still allowed in the summary, out of a 500 limit.
     */
    private int remainingSummaryChars = 500;
    private String encodedImage1 = "";
    private String image1Key = "";
    private String image1Path = "";
    private String encodedImage2 = "";
    private String image2Key = "";
    private String image2Path = "";
    private String encodedImage3 = "";
    private String image3Key = "";
    private String image3Path = "";
    private String encodedImage4 = "";
    private String image4Key = "";
    private String image4Path = "";
    private ArrayList<String> selectedValues = new ArrayList<>();
    private boolean isBusy = false;
    private boolean isFirstLaunch = true;

    private boolean isImage1Pending = false;
    private boolean isImage2Pending = false;
    private boolean isImage3Pending = false;

    /**
     * This needs rootView, app, context and activity to be set before it runs, since every lookup
     * and typeface call uses them.
     */
    private void bindViews() {

        // The ScrollView also serves as the anchor view for snackbars.
        scrollView = (ScrollView) rootView.findViewById(R.id.relative_activity_add);

        TextView titleLabel = (TextView) rootView.findViewById(R.id.txtTitle);
        TextView imagesLabel = (TextView) rootView.findViewById(R.id.txtImages);
        TextView locationLabel = (TextView) rootView.findViewById(R.id.txtLocation);
        TextView underCampaignLabel = (TextView) rootView.findViewById(R.id.txtUnderCompaign);
        TextView challengeInviteesLabel = (TextView) rootView.findViewById(R.id.txtChallengeInviteesHeader);
        TextView addVideoLabel = (TextView) rootView.findViewById(R.id.txtAddVideo);
        TextView videoUrlLabel = (TextView) rootView.findViewById(R.id.txtVideoURL);
        TextView hoursHeaderLabel = (TextView) rootView.findViewById(R.id.txtHoursHeader);
        TextView hoursLabel = (TextView) rootView.findViewById(R.id.txtHours);
        TextView summaryLabel = (TextView) rootView.findViewById(R.id.txtSummary);
        TextView summaryCharactersLabel = (TextView) rootView.findViewById(R.id.txt_fragment_submit_activity_next_summary_characters);
        TextView organizationCategoryLabel = (TextView) rootView.findViewById(R.id.textview_addactivity_organization_category);
        TextView organizationOtherLabel = (TextView) rootView.findViewById(R.id.txt_fragment_submit_activity_next_organizationinfo_other);
        TextView organizationStateLabel = (TextView) rootView.findViewById(R.id.txt_fragment_submit_activity_next_organizationinfo_state_txt);
        TextView organizationMinistryLabel = (TextView) rootView.findViewById(R.id.txt_fragment_submit_activity_next_organizationinfo_ministry_txt);
        TextView orgcatRlbLabel = (TextView) rootView.findViewById(R.id.textview_addactivity_orgcat_rlb_label);
        TextView selectCampaignLabel = (TextView) rootView.findViewById(R.id.txtSelCompaign);
        TextView inviteHeaderLabel = (TextView) rootView.findViewById(R.id.txtInviteHeader);
        TextView nameLabel = (TextView) rootView.findViewById(R.id.txtName);
        TextView emailLabel = (TextView) rootView.findViewById(R.id.txtEmail);
        TextView mobileLabel = (TextView) rootView.findViewById(R.id.txtMobile);
        TextView invitedByLabel = (TextView) rootView.findViewById(R.id.txtInvitedBy);

        image1Label = (TextView) rootView.findViewById(R.id.textview_imgupload1);
        image2Label = (TextView) rootView.findViewById(R.id.textview_imgupload2);
        image3Label = (TextView) rootView.findViewById(R.id.textview_imgupload3);
        image4Label = (TextView) rootView.findViewById(R.id.textview_imgupload4);

        titleInput = (EditText) rootView.findViewById(R.id.edtAddTitle);
        videoUrlInput = (EditText) rootView.findViewById(R.id.edtAddVideo);
        activityHoursInput = (EditText) rootView.findViewById(R.id.edtHours);
        summaryInput = (EditText) rootView.findViewById(R.id.edtSummary);
        addressEditText = (EditText) rootView.findViewById(R.id.edtLocation);

        image1View = (ImageView) rootView.findViewById(R.id.imgUpload1);
        image2View = (ImageView) rootView.findViewById(R.id.imgUpload2);
        image3View = (ImageView) rootView.findViewById(R.id.imgUpload3);
        image4View = (ImageView) rootView.findViewById(R.id.imgUpload4);

        progressBar1 = (ProgressBar) rootView.findViewById(R.id.progressBar1);
        progressBar2 = (ProgressBar) rootView.findViewById(R.id.progressBar2);
        progressBar3 = (ProgressBar) rootView.findViewById(R.id.progressBar3);
        progressBar4 = (ProgressBar) rootView.findViewById(R.id.progressBar4);

        counterText = (TextView) rootView.findViewById(R.id.txt_fragment_submit_activity_next_summary_characters_count);
        organizationOtherInput = (EditText) rootView.findViewById(R.id.edt_fragment_submit_activity_next_organizationinfo_other);

        govTypeSpinner = (Spinner) rootView.findViewById(R.id.spn_fragment_submit_activity_next_organizationinfo_type);
        orgTypeSpinner = (Spinner) rootView.findViewById(R.id.spinner_addactivity_organization_type);
        pledgeSpinner = (Spinner) rootView.findViewById(R.id.spinner_addactivity_pledge);
        stateSpinner = (Spinner) rootView.findViewById(R.id.spn_fragment_submit_activity_next_organizationinfo_state);
        districtSpinner = (Spinner) rootView.findViewById(R.id.spn_fragment_submit_activity_next_organizationinfo_district);
        ministrySpinner = (Spinner) rootView.findViewById(R.id.spn_fragment_submit_activity_next_organizationinfo_ministry);
        ministrySubcategorySpinner = (Spinner) rootView.findViewById(R.id.spn_fragment_submit_activity_next_organizationinfo_ministry_subcategory);

        ministryExtendedLayout = (LinearLayout) rootView.findViewById(R.id.ll_fragment_submit_activity_next_organizationinfo_ministry_extended);
        rlbTwoSpinner = (Spinner) rootView.findViewById(R.id.spinner_addactivity_orgcat_rlb_one);
        rlbThreeSpinner = (Spinner) rootView.findViewById(R.id.spinner_addactivity_orgcat_rlb_two);

        rlbThreeLayout = (LinearLayout) rootView.findViewById(R.id.linear_addactivity_orgcat_rlb_three);
        stateLayout = (RelativeLayout) rootView.findViewById(R.id.rl_fragment_submit_activity_next_organizationinfo_state_dis);
        ministryRowLayout = (RelativeLayout) rootView.findViewById(R.id.rl_fragment_submit_activity_next_organizationinfo_ministry);

        orgcatRlbLayout = (RelativeLayout) rootView.findViewById(R.id.relative_addactivity_orgcat_rlb);

        beneficiaryNameLayout = (RelativeLayout) rootView.findViewById(R.id.relative_addactivity_beneficiaryname);
        beneficiaryNumberLayout = (RelativeLayout) rootView.findViewById(R.id.relative_addactivity_beneficiarynumber);
        organizationOtherLayout = (RelativeLayout) rootView.findViewById(R.id.rl_fragment_submit_activity_next_organizationinfo_other);

        nameInput = (EditText) rootView.findViewById(R.id.edt_fragment_start_challenge_next_name);
        emailEdit = (EditText) rootView.findViewById(R.id.edt_fragment_start_challenge_next_email);
        inviteeMobileEditText = (EditText) rootView.findViewById(R.id.edt_fragment_start_challenge_next_mobno);
        constituencyInput = (EditText) rootView.findViewById(R.id.edittext_addactivity_mpmla_name);

        beneficiaryNameEdit = (EditText) rootView.findViewById(R.id.edittext_addactivity_beneficiaryname);
        beneficiaryMobileInput = (EditText) rootView.findViewById(R.id.edittext_addactivity_beneficiarynumber);

        addMoreButton = (Button) rootView.findViewById(R.id.txt_fragment_start_challenge_next_addmore);
        addInviteeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_fragment_start_challenge_next_invitee);
        campaignLayout = (RelativeLayout) rootView.findViewById(R.id.rlSelectCompaign);
        challengeInviteesLayout = (RelativeLayout) rootView.findViewById(R.id.relative_challenge_invitees);
        mpmlaLayout = (RelativeLayout) rootView.findViewById(R.id.relative_addactivity_mpmla);

        inviteeListView = (ListView) rootView.findViewById(R.id.lst_fragment_start_challenge_next_invitees);
        campaignSpinner = (Spinner) rootView.findViewById(R.id.spnSelCompaign);
        invitedBySpinner = (Spinner) rootView.findViewById(R.id.spnInvitedBy);
        currentLocationButton = (Button) rootView.findViewById(R.id.btnCurLocation);
        mapButton = (Button) rootView.findViewById(R.id.btnSelMap);
        campaignRadioGroup = (RadioGroup) rootView.findViewById(R.id.rgCompaign);
        inviteesRadioGroup = (RadioGroup) rootView.findViewById(R.id.rgChallengeInvitees);
        mpmlaRadioGroup = (RadioGroup) rootView.findViewById(R.id.radiogroup_addactivity_mpmla);

        TypefaceCache cache = app.getAppConfig();

        currentLocationButton.setTypeface(cache.getTypeface("Lato-Bold.ttf", context));
        mapButton.setTypeface(cache.getTypeface("Lato-Bold.ttf", context));
        addMoreButton.setTypeface(cache.getTypeface("Lato-Bold.ttf", context));
        titleInput.setTypeface(cache.getTypeface("Lato-Regular.ttf", context));
        videoUrlInput.setTypeface(cache.getTypeface("Lato-Regular.ttf", context));
        activityHoursInput.setTypeface(cache.getTypeface("Lato-Regular.ttf", context));
        summaryInput.setTypeface(cache.getTypeface("Lato-Regular.ttf", context));
        addressEditText.setTypeface(cache.getTypeface("Lato-Regular.ttf", context));

        nameInput.setTypeface(cache.getTypeface("Lato-Regular.ttf", context));
        emailEdit.setTypeface(cache.getTypeface("Lato-Regular.ttf", context));
        inviteeMobileEditText.setTypeface(cache.getTypeface("Lato-Regular.ttf", context));
        organizationOtherInput.setTypeface(cache.getTypeface("Lato-Regular.ttf", context));

        // Setting font colors
        titleLabel.setText(Html.fromHtml("<font color=#1E7FBD>Activity Title</font> <font color=#CC0000>*</font>"));
        imagesLabel.setText(Html.fromHtml("<font color=#1E7FBD>Activity Images</font> <font color=#CC0000>*</font>"));
        underCampaignLabel.setText(Html.fromHtml("<font color=#1E7FBD>Activity Under Campaign</font> <font color=#CC0000>*</font>"));
        challengeInviteesLabel.setText(Html.fromHtml("<font color=#1E7FBD>Challenge Invitees</font> <font color=#CC0000>*</font>"));

        // Setting default images
        image1View.setImageResource(R.drawable.placeholder_user_addactivity);
        image2View.setImageResource(R.drawable.placeholder_user_addactivity);
        image3View.setImageResource(R.drawable.placeholder_user_addactivity);
        image4View.setImageResource(R.drawable.placeholder_user_addactivity);
        image1View.destroyDrawingCache();
        image2View.destroyDrawingCache();
        image3View.destroyDrawingCache();
        image4View.destroyDrawingCache();

        // Clearing the transformation method stops the default all-caps styling, so button labels
        // show as written.
        addMoreButton.setTransformationMethod(null);
        currentLocationButton.setTransformationMethod(null);
        mapButton.setTransformationMethod(null);

        themeList = new ArrayList<PojoSbThemeDetail>();
        invitedList = new ArrayList<PojoInvitedListDetail>();
        if (commentText.length() > 0) {
            summaryInput.setText(commentText);
            // The counter is recomputed from the text actually set. For example, a 120-character
            // comment leaves 380.
            remainingSummaryChars = 500 - summaryInput.getText().toString().length();
        }
        if (inviteeList == null)
            inviteeList = new ArrayList<PojoStartTheChallengeInviteesDetail>();

        inviteeAdapter = new InviteeAdapter(activity, inviteeList);
        inviteeListView.setAdapter(inviteeAdapter);
        // The list sits inside a ScrollView, so its height is set explicitly once it has rows. An
        // empty list is left at its layout height.
        if (inviteeList.size() > 0)
            setListViewHeight(inviteeListView);

        // The leading space separates the count from its label.
        counterText.setText(" " + remainingSummaryChars);

        preferenceHelper = new PrefsHelper(activity);
        // The current user's email, read from preferences, becomes the default "invited by" value.
        invitedBy = preferenceHelper.getEncryptedString(activity.getResources().getString(R.string.pref_useremailid));

        organizationCategories = new ArrayList<String>();
        organizationCategories.add(activity.getResources().getString(R.string.spn_select_one));
        organizationCategories.add(activity.getResources().getString(R.string.spn_central_gov));
        organizationCategories.add(activity.getResources().getString(R.string.spn_state_gov));
        organizationCategories.add(activity.getResources().getString(R.string.spn_ulb));
        organizationCategories.add(activity.getResources().getString(R.string.spn_rlb));
        organizationCategories.add(activity.getResources().getString(R.string.spn_privateorg));
        organizationCategories.add(activity.getResources().getString(R.string.spn_individual));
        organizationCategories.add(activity.getResources().getString(R.string.spn_others));

        ArrayAdapter<String> orgArrayAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_textview, organizationCategories){
            // The "individual" and "others" entries cannot be picked
            @Override
            public boolean isEnabled(int position) {
                // Positions 6 and 7 are tied to the order of the adds above, where "individual"
                // and "others" are the seventh and eighth entries. Inserting or reordering
                // categories shifts which entries are disabled.
                if (position == 6 || position == 7) {
                    return false;
                } else {
                    return true;
                }
            }
        };
        orgArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        govTypeSpinner.setAdapter(orgArrayAdapter);
        // Position 0 is the prompt entry, so nothing real is preselected. The same holds for the
        // two spinners below.
        govTypeSpinner.setSelection(0);

        organizationTypes = new ArrayList<String>();
        organizationTypes.add(activity.getResources().getString(R.string.spn_select_orgtype));
        organizationTypes.add(activity.getResources().getString(R.string.spn_womenorg));
        organizationTypes.add(activity.getResources().getString(R.string.spn_medical));
        organizationTypes.add(activity.getResources().getString(R.string.spn_armedforces));
        organizationTypes.add(activity.getResources().getString(R.string.spn_paramilforce));
        organizationTypes.add(activity.getResources().getString(R.string.spn_eduinsti));
        organizationTypes.add(activity.getResources().getString(R.string.spn_youth));
        organizationTypes.add(activity.getResources().getString(R.string.spn_sports));
        organizationTypes.add(activity.getResources().getString(R.string.spn_others));

        ArrayAdapter<String> orgTypeArrayAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_textview, organizationTypes);
        orgTypeArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        orgTypeSpinner.setAdapter(orgTypeArrayAdapter);
        orgTypeSpinner.setSelection(0);

        pledgeOptions = new ArrayList<String>();
        pledgeOptions.add(activity.getResources().getString(R.string.spn_select_pledge));
        pledgeOptions.add(activity.getResources().getString(R.string.spn_swachhpledge));
        pledgeOptions.add(activity.getResources().getString(R.string.spn_segregatepledge));

        ArrayAdapter<String> pledgeAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_textview, pledgeOptions);
        pledgeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pledgeSpinner.setAdapter(pledgeAdapter);
        pledgeSpinner.setSelection(0);

        selectedImageIds = new ArrayList<String>();

        titleLabel.setTypeface(cache.getTypeface("Lato-Regular.ttf", context));
        imagesLabel.setTypeface(cache.getTypeface("Lato-Regular.ttf", context));
        addVideoLabel.setTypeface(cache.getTypeface("Lato-Regular.ttf", context));
        videoUrlLabel.setTypeface(cache.getTypeface("Lato-Regular.ttf", context));
        hoursHeaderLabel.setTypeface(cache.getTypeface("Lato-Bold.ttf", context));
        hoursLabel.setTypeface(cache.getTypeface("Lato-Regular.ttf", context));
        summaryLabel.setTypeface(cache.getTypeface("Lato-Regular.ttf", context));
        summaryCharactersLabel.setTypeface(cache.getTypeface("Lato-Regular.ttf", context));
        counterText.setTypeface(cache.getTypeface("Lato-Regular.ttf", context));
        organizationCategoryLabel.setTypeface(cache.getTypeface("Lato-Regular.ttf", context));
        organizationOtherLabel.setTypeface(cache.getTypeface("Lato-Regular.ttf", context));
        organizationStateLabel.setTypeface(cache.getTypeface("Lato-Regular.ttf", context));
        organizationMinistryLabel.setTypeface(cache.getTypeface("Lato-Regular.ttf", context));
        orgcatRlbLabel.setTypeface(cache.getTypeface("Lato-Regular.ttf", context));
        underCampaignLabel.setTypeface(cache.getTypeface("Lato-Regular.ttf", context));
        selectCampaignLabel.setTypeface(cache.getTypeface("Lato-Regular.ttf", context));
        challengeInviteesLabel.setTypeface(cache.getTypeface("Lato-Regular.ttf", context));
        inviteHeaderLabel.setTypeface(cache.getTypeface("Lato-Bold.ttf", context));
        nameLabel.setTypeface(cache.getTypeface("Lato-Regular.ttf", context));
        emailLabel.setTypeface(cache.getTypeface("Lato-Regular.ttf", context));
        mobileLabel.setTypeface(cache.getTypeface("Lato-Regular.ttf", context));
        invitedByLabel.setTypeface(cache.getTypeface("Lato-Regular.ttf", context));
        locationLabel.setTypeface(cache.getTypeface("Lato-Regular.ttf", context));
    }

    /**
     * This loads one picked image into whichever slot is pending. It keeps the Base64 bytes, file
     * name and size, and a square thumbnail for display.
     */
    private void loadSelectedImage(final Uri selectedImageUri) {

        clearImageFields();

        Bitmap originalBitmap;

        try {

            // The full-size bitmap is saved to a file first, so the extension and EXIF rotation
            // can be read from a real path. That file is deleted at the end of the try block.
            originalBitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), selectedImageUri);
            File fileForRead = app.saveBitmap(originalBitmap);

            String filePath = fileForRead.getAbsolutePath();
            // The extension keeps its leading dot, for example ".jpg". If the path has no dot,
            // lastIndexOf returns -1, substring throws, and the catch below shows the "unable to
            // choose image" message.
            String extension = filePath.substring(filePath.lastIndexOf("."));
            String desFileName = filePath.substring(filePath.lastIndexOf("/") + 1);

            if (app.isImageFile(extension)) {

                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // A sample size of 2 halves each side, so a 4000x3000 photo decodes to 2000x1500.
                // That is a quarter of the pixels, at 4 bytes each under ARGB_8888.
                bounds.inSampleSize = 2;

                ByteArrayOutputStream out = new ByteArrayOutputStream();

                Matrix matrix = new Matrix();
                // The stream is decoded again from the Uri rather than from the saved file, this
                // time with sampling. If decodeStream returns null, orgImage.getWidth() throws and
                // the catch handles it.
                Bitmap orgImage = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(selectedImageUri), null, bounds);

                // The rotation read from the saved file is applied through the matrix, so the
                // upright image is what gets sized, encoded and shown.
                int rotation = app.getImageRotation(filePath);
                matrix.postRotate(rotation);

                Bitmap bm = Bitmap.createBitmap(orgImage, 0, 0, orgImage.getWidth(), orgImage.getHeight(), matrix, true);
                // Only images larger than 1000 on either side go through scaleBitmap; smaller ones
                // keep their decoded size.
                if (bm.getWidth() > 1000 || bm.getHeight() > 1000)
                    bm = app.scaleBitmap(bm);

                // This file is written to measure the processed image's size and is deleted right
                // after. If it is null, the size check falls back to the first saved copy, which
                // is the unrotated and unsampled original.
                File filename = app.saveBitmap(bm);

                // PNG sources stay PNG and everything else becomes JPEG. The quality value of 100
                // has no effect on PNG, which is lossless.
                if (extension.contains(".png") || extension.contains(".PNG"))
                    bm.compress(Bitmap.CompressFormat.PNG, 100, out);
                else
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, out);

                String desFileSize = "";
                boolean isSmallFile = false;
                if (filename != null) {
                    desFileSize = app.getFileSize(filename.getAbsolutePath());
                    isSmallFile = UiUtils.isSmallFile(filename.getAbsolutePath());
                    filename.delete();
                } else {
                    desFileSize = app.getFileSize(filePath);
                    isSmallFile = UiUtils.isSmallFile(filePath);
                }

                // Only images that pass the size check are encoded and stored. Otherwise the slot
                // keeps its previous contents and a snackbar is shown.
                if (isSmallFile) {

                    // These bytes are taken before bm is swapped for the thumbnail on the next
                    // line. The upload therefore carries the full rotated and scaled image, and
                    // the thumbnail is used only for display. Swapping the two lines would upload
                    // the thumbnail.
                    byte[] by = out.toByteArray();
                    // The thumbnail is forced to a square of widthBucket on each side, so its
                    // aspect ratio is not kept.
                    bm = Bitmap.createScaledBitmap(bm, AppConfig.widthBucket, AppConfig.widthBucket, true);

                    // The pending flags pick the target slot, checked in order 1, 2, 3. When none
                    // of them is set, the image always lands in slot 4. A pick with no flag raised
                    // therefore overwrites image 4.
                    if (isImage1Pending) {

                        image1Key = desFileName;
                        // The imageNPath fields receive the size string from getFileSize, not a
                        // file path.
                        image1Path = desFileSize;
                        // Base64.DEFAULT inserts a line break every 76 output characters. Every 3
                        // input bytes become 4 characters, so 30,000 bytes grow to 40,000
                        // characters plus breaks.
                        encodedImage1 = Base64.encodeToString(by, Base64.DEFAULT);

                        image1View.setImageBitmap(bm);
                        image1Label.setVisibility(View.GONE);

                    } else if (isImage2Pending) {

                        image2Key = desFileName;
                        image2Path = desFileSize;
                        encodedImage2 = Base64.encodeToString(by, Base64.DEFAULT);

                        image2View.setImageBitmap(bm);
                        image2Label.setVisibility(View.GONE);

                    } else if (isImage3Pending) {

                        image3Key = desFileName;
                        image3Path = desFileSize;
                        encodedImage3 = Base64.encodeToString(by, Base64.DEFAULT);

                        image3View.setImageBitmap(bm);
                        image3Label.setVisibility(View.GONE);

                    } else {

                        image4Key = desFileName;
                        image4Path = desFileSize;
                        encodedImage4 = Base64.encodeToString(by, Base64.DEFAULT);

                        image4View.setImageBitmap(bm);
                        image4Label.setVisibility(View.GONE);
                    }

                    // This runs only after a slot has been filled, so it sees the new image.
                    checkImageSelected();

                } else {

                    UiUtils.showSnackBar(scrollView, getString(R.string.changeprofile_filesize_exceed_error));
                }

            } else {
                UiUtils.showSnackBar(scrollView, activity.getResources().getString(R.string.change_profile_filetype_errormsg));
            }
            fileForRead.delete();

        } catch (Exception e) {
            app.logError(e);
            UiUtils.showSnackBar(scrollView, activity.getResources().getString(R.string.sbchallenge_unabletoChooseImage));
        }
    }
}
