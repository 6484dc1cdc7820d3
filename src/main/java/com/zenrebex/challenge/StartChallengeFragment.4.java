package com.zenrebex.challenge;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenrebex.R;
import com.zenrebex.activity.ActivityHome;
import com.zenrebex.application.MyApplication;
import com.zenrebex.pojo.PojoDistrictList;
import com.zenrebex.pojo.PojoDistrictListDetail;
import com.zenrebex.pojo.PojoStartTheChallengeInviteesDetail;
import com.zenrebex.utils.ResultListener;
import com.zenrebex.utils.PrefsHelper;
import com.zenrebex.utils.UiUtils;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The start a challenge fragment
 */

public class StartChallengeFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,LocationListener,ResultListener
{

    /**
     * Shared by every instance of this fragment, because the field is static. selectedInviteeIndex
     * is used as an index into this list, so the two must stay in step.
     */
    public static ArrayList<PojoStartTheChallengeInviteesDetail> inviteeList;
    /**
     * One request object is shared by all instances. It asks for updates every 5000 ms, accepts
     * them as often as every 16 ms, and uses high-accuracy priority.
     */
    private static final LocationRequest locationRequest = LocationRequest.create().setInterval(5000).setFastestInterval(16).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    // declare all the elements of this view
    private Button nextButton, backButton, nxt_btn_adinvitee;
    private RadioGroup mpmlaRadioGroup,categoryGroup,campaignRadioGroup;
    private String invitedBy;
    private ArrayList<PojoDistrictListDetail> districtList2;
    private ArrayList<String> selectedImageIds;
    private String assemblyConstituencyId;
    private Spinner stateSpinner2,districtSpinner2,ministrySpinner,ministrySubcategorySpinner,districtSpinner3;
    private LinearLayout subCategoryContainer;
    private TextView image1Label, image2Label,image3Label,image4Label;
    private boolean  campaignRequired;
    private Activity activity;
    private MyApplication app;
    private Context context;
    private ScrollView scrollView;
    private PrefsHelper preferenceHelper;
    private EditText videoInput, descriptionInput, addressField, inviteeNameEditText, emailEdit, inviteeMobileEditText, constituencyInput, beneficiaryMobileInput;
    private ImageView image1View, image2View, image3View, image4View;
    private ProgressBar progressBar1,progressBar2,progressBar3,progressBar4;

    /**
     * Per-slot image state for slots 1 to 4. An empty string means "not set".
     * validateImagesPresent looks only at the Fid values, so a slot counts as filled only once its
     * Fid is non-empty.
     */
    private String encodedImage1 = "", image1Fid = "", image1Key = "", image1Path = "";
    private String encodedImage2 = "", image2Fid = "", image2Key = "", image2Path = "";
    private String encodedImage3 = "", image3Fid = "", image3Key = "", image3Path = "";
    private String encodedImage4 = "", image4Fid = "", image4Key = "", image4Path = "";

    private boolean hasPendingChanges = false;

    /**
     * Both stay 0 until something assigns them. With the defaults, fetchLocation sends "0.0,0.0",
     * because String.valueOf(0.0) is "0.0".
     */
    private double latitude = 0,longitude = 0;

    /**
     * An empty string means nothing has been selected yet. validateGovernmentSelection depends on
     * that, through length() <= 0 or isEmpty.
     */
    private String eventType = "", stateId = "", districtId2 = "", challengeId = "";
    private String rlbStateId = "",rlbParliamentaryId = "";
    private int selectedInviteeIndex = 0;
    private String campaignId = "";
    private boolean constituencyRequired = false;
    private String pendingName = "", pendingEmail = "", pendingMobile = "";

    /**
     * Chooses the slot that uploadImage and clearImageSlot act on. Only 1 to 4 match a branch.
     * With any other value, clearImageSlot does nothing and uploadImage sends an empty JsonObject.
     */
    private int imageSlotSelector = 0;
    private boolean isCameraSelected = true;
    private boolean isCameraPermissionGranted = false, initiateCameraPermission = false,isStateCategory = false,assemblyRequired = false;

    // callback for parliamentary constituencies
    private Callback<PojoDistrictList> parliamentaryCallback = new Callback<PojoDistrictList>()
    {
        // On a network failure the RLB district controls are reset and the progress indicator is
        // hidden, just as on a bad response.
        @Override
        public void onFailure(Call<PojoDistrictList> call, Throwable t)
        {
            UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
            resetRlbDistrict();
            ((ActivityHome) getActivity()).setProgressVisible(false);
        }

        @Override
        public void onResponse(Call<PojoDistrictList> call, Response<PojoDistrictList> response)
        {

            // Only a successful HTTP response with a body and a result flag of "1" fills the
            // spinner. Every other outcome resets the RLB district controls and shows the same
            // generic message.
            if (response != null && response.isSuccessful() && response.body() != null)
            {
                PojoDistrictList pdl = response.body();
                if (!TextUtils.isEmpty(pdl.get_resultflag()))
                {
                    if (pdl.get_resultflag().equalsIgnoreCase("1"))
                    {

                        ArrayList<String> districtValues = new ArrayList<String>();
                        PojoDistrictListDetail districtListItem = new PojoDistrictListDetail();

                        // A new list is built on every successful response. Index 0 is a
                        // placeholder with id "0", so spinner positions line up with districtList2
                        // indices and the real entries start at position 1.
                        districtList2 = new ArrayList<PojoDistrictListDetail>();
                        districtListItem.setId("0");
                        districtListItem.setName(activity.getResources().getString(R.string.spn_select_parliamentaryconst));
                        districtListItem.setIsSubCategory("false");
                        districtList2.add(districtListItem);
                        districtList2.addAll(pdl.getDistrictlist());

                        districtSpinner3.setVisibility(View.VISIBLE);

                        for (int i = 0; i < districtList2.size(); i++)
                            districtValues.add(districtList2.get(i).getName());

                        ArrayAdapter<String> districtAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_textview, districtValues);
                        districtAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        districtSpinner3.setAdapter(districtAdapter);
                        // Starts on the placeholder so that no parliamentary constituency counts
                        // as chosen until the user picks one.
                        districtSpinner3.setSelection(0);
                    }
                    else
                    {
                        resetRlbDistrict();
                        UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
                    }
                }
                else
                {
                    resetRlbDistrict();
                    UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
                }
            }
            else
            {
                resetRlbDistrict();
                UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
            }

            ((ActivityHome) getActivity()).setProgressVisible(false);
        }
    };

    // callback for assembly constituencies
    private Callback<PojoDistrictList> assemblyCallback = new Callback<PojoDistrictList>()
    {
        // On a network failure the assembly sub-category controls are reset and the progress
        // indicator is hidden.
        @Override
        public void onFailure(Call<PojoDistrictList> call, Throwable t)
        {
            UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
            resetRlbSubCategory();
            ((ActivityHome) getActivity()).setProgressVisible(false);
        }

        @Override
        public void onResponse(Call<PojoDistrictList> call, Response<PojoDistrictList> response)
        {

            if (response != null && response.isSuccessful() && response.body() != null)
            {
                PojoDistrictList pdl = response.body();
                if (!TextUtils.isEmpty(pdl.get_resultflag()))
                {
                    if (pdl.get_resultflag().equalsIgnoreCase("1"))
                    {
                        // The list is local and captured by the listener below. Each successful
                        // response inflates another spinner and adds it to subCategoryContainer.
                        // Nothing in this method removes earlier spinners.
                        final ArrayList<PojoDistrictListDetail> tempPojoDistrictListDetail = new ArrayList<PojoDistrictListDetail>();
                        PojoDistrictListDetail districtListItem = new PojoDistrictListDetail();
                        final ArrayList<String> assemblyConstituencyValues = new ArrayList<String>();
                        final View spinnerView = LayoutInflater.from(activity).inflate(R.layout.spinner_layout,null);

                        districtListItem.setId("0");
                        districtListItem.setName(activity.getResources().getString(R.string.spn_select_assemblyconst));
                        districtListItem.setIsSubCategory("false");
                        tempPojoDistrictListDetail.add(districtListItem);
                        tempPojoDistrictListDetail.addAll(pdl.getDistrictlist());
                        subCategoryContainer.setVisibility(View.VISIBLE);


                        for (int i = 0; i < tempPojoDistrictListDetail.size(); i++) {
                            assemblyConstituencyValues.add(tempPojoDistrictListDetail.get(i).getName());
                        }

                        final ArrayAdapter<String> districtAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_textview, assemblyConstituencyValues);
                        districtAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        subCategoryContainer.addView(spinnerView, layoutParams);

                        Spinner spinner = (Spinner)spinnerView.findViewById(R.id.spn_fragment_submit_activity_next_organizationinfo_type_extended);
                        spinner.setAdapter(districtAdapter);
                        spinner.setSelection(0);
                        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                                // The placeholder is recognised by its display name, not by its id
                                // "0". Choosing it clears assemblyConstituencyId, so the RLB check
                                // treats the assembly constituency as not selected.
                                if (tempPojoDistrictListDetail.size() > 0) {
                                    if(tempPojoDistrictListDetail.get(i).getName().equalsIgnoreCase(activity.getResources().getString(R.string.spn_select_assemblyconst))){
                                        assemblyConstituencyId = "";
                                    }
                                    else{
                                        assemblyConstituencyId = tempPojoDistrictListDetail.get(i).getId();
                                    }
                                }
                            }
                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });
                    }
                    else
                    {
                        resetRlbSubCategory();
                        UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
                    }
                }
                else
                {
                    resetRlbSubCategory();
                    UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
                }
            }
            else
            {
                resetRlbSubCategory();
                UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
            }

            ((ActivityHome) getActivity()).setProgressVisible(false);
        }
    };



    /**
     * Checked only when constituencyRequired is set. Input that is only whitespace counts as
     * blank.
     */
    private boolean validateConstituencyName() {
        boolean isValid = true;
        if(constituencyRequired){
            if(TextUtils.isEmpty(constituencyInput.getText().toString().trim())){
                UiUtils.showSnackBar(scrollView, activity.getResources().getString(R.string.error_blank_constituencyname));
                isValid = false;
            }
        }


        return isValid;
    }


    /**
     * An empty video field is allowed. Only non-empty trimmed input has to pass isValidYoutubeUrl,
     * and on failure focus moves to the field.
     */
    private boolean validateVideoUrl() {
        boolean isValid = true;


        if (videoInput.getText().toString().trim().length() > 0 && !app.isValidYoutubeUrl(videoInput.getText().toString().trim())) {
            videoInput.requestFocus();
            UiUtils.showSnackBar(scrollView, activity.getResources().getString(R.string.sbactivity_errormsg_videourl));
            isValid = false;
        }


        return isValid;
    }


    /**
     * At least one of the four slots needs a Fid. Encoded data or a path alone does not count.
     */
    private boolean validateImagesPresent()
    {
        boolean isValid = true;
        if (TextUtils.isEmpty(image1Fid) && TextUtils.isEmpty(image2Fid) && TextUtils.isEmpty(image3Fid) && TextUtils.isEmpty(image4Fid))
        {
            UiUtils.showSnackBar(scrollView, activity.getResources().getString(R.string.sbactivity_errormsg_imageblank));
            isValid = false;
        }

        return isValid;
    }

    /**
     * Stops at the first failing rule and shows only that rule's message. The ministry, state and
     * district rules apply only while the matching spinner is visible. eventType is compared
     * ignoring case. The RLB rules build on each other: state first, then the parliamentary
     * constituency when isStateCategory is set, then the assembly constituency when
     * assemblyRequired is set. Any other event type passes.
     */
    private boolean validateGovernmentSelection()
    {
        boolean isValid = true;

        if (eventType.equalsIgnoreCase("Central Government") && ministrySpinner.getVisibility() == View.VISIBLE && challengeId.length() <= 0)
        {
            UiUtils.showSnackBar(scrollView, activity.getResources().getString(R.string.sbchallenge_ministry_errormsg));
            isValid = false;
        }
        else if (eventType.equalsIgnoreCase("Central Government") && ministrySubcategorySpinner.getVisibility() == View.VISIBLE && selectedImageIds.size() <= 0)
        {
            UiUtils.showSnackBar(scrollView, activity.getResources().getString(R.string.sbchallenge_subministry_errormsg));
            isValid = false;
        }
        else if (eventType.equalsIgnoreCase("State Government") && stateSpinner2.getVisibility() == View.VISIBLE && stateId.length() <= 0)
        {
            UiUtils.showSnackBar(scrollView, activity.getResources().getString(R.string.sbchallenge_state_errormsg));
            isValid = false;
        }
        else if (eventType.equalsIgnoreCase("State Government") && districtSpinner2.getVisibility() == View.VISIBLE && districtId2.length() <= 0)
        {
            UiUtils.showSnackBar(scrollView, activity.getResources().getString(R.string.sbchallenge_district_errormsg));
            isValid = false;
        }
        else {
            if (eventType.equalsIgnoreCase("RLB")) {

                if (TextUtils.isEmpty(rlbStateId)) {
                    UiUtils.showSnackBar(scrollView, activity.getResources().getString(R.string.error_select_state));
                    isValid = false;
                } else {
                    if (isStateCategory) {
                        if (TextUtils.isEmpty(rlbParliamentaryId)) {
                            UiUtils.showSnackBar(scrollView, activity.getResources().getString(R.string.error_select_parliaconst));
                            isValid = false;
                        } else {
                            if (assemblyRequired && TextUtils.isEmpty(assemblyConstituencyId)) {
                                UiUtils.showSnackBar(scrollView, activity.getResources().getString(R.string.error_select_assemblyconst));
                                isValid = false;
                            } else {
                                isValid = true;
                            }
                        }
                    } else {
                        isValid = true;
                    }
                }
            } else {
                isValid = true;
            }
        }
        // Passing validation also starts the submission here. A caller that gets true back must
        // not call submitActivity again.
        if(isValid) {
            submitActivity();
        }
        return isValid;
    }

    //*****Function for validate Beneficiary mobile number ********
    private boolean validateCampaignMobile() {

        // Starts as false. Each failure path shows its own message and leaves it false, so the
        // snackbar and the false result always go together.
        boolean isValidCampaignMobile = false;
        if (campaignRequired) {
            if (!TextUtils.isEmpty(campaignId)) {
                // The beneficiary mobile number is checked only for this one campaign id. Every
                // other non-empty campaign id passes without a check.
                if(campaignId.equals("34841")) {
                    // The field is optional; an empty field passes. Otherwise the trimmed length
                    // must be 10 to 12 characters. For example, "9876543210" (10) passes and
                    // "987654321" (9) fails. Only leading and trailing spaces are removed, so
                    // inner spaces count, and digits are not checked.
                    if (beneficiaryMobileInput.getText().toString().trim().length() > 0) {
                        if (beneficiaryMobileInput.getText().toString().trim().length() < 10) {
                            UiUtils.showSnackBar(scrollView, activity.getResources().getString(R.string.scchallenge_mobilenumber_lessthan10_errormsg));
                        } else if (beneficiaryMobileInput.getText().toString().trim().length() > 12) {
                            UiUtils.showSnackBar(scrollView, activity.getResources().getString(R.string.scchallenge_mobilenumber_morethan12_errormsg));
                        } else {
                            isValidCampaignMobile = true;
                        }
                    } else {
                        isValidCampaignMobile = true;
                    }

                }else {
                    isValidCampaignMobile = true;
                }
            }
            else
                UiUtils.showSnackBar(scrollView, activity.getResources().getString(R.string.sbactivity_errormsg_campaign));

        }
        else
            isValidCampaignMobile = true;

        return isValidCampaignMobile;
    }

    /**
     * function for uploading the image of the selected slot
     */
    private void uploadImage() {
        // Shows the chosen slot's progress bar before building the payload from that slot's key,
        // encoded data and path. When offline, nothing is shown except the connection message.
        if (app.isNetworkAvailable()) {
            JsonObject payload = new JsonObject();
            if (imageSlotSelector == 1)
            {
                progressBar1.setVisibility(View.VISIBLE);
                payload = app.createUploadPayload(image1Key,encodedImage1,image1Path);
            }
            else if (imageSlotSelector == 2)
            {
                progressBar2.setVisibility(View.VISIBLE);
                payload = app.createUploadPayload(image2Key,encodedImage2,image2Path);
            }
            else if (imageSlotSelector == 3)
            {
                progressBar3.setVisibility(View.VISIBLE);
                payload = app.createUploadPayload(image3Key,encodedImage3,image3Path);
            }
            else if (imageSlotSelector == 4)
            {
                progressBar4.setVisibility(View.VISIBLE);
                payload = app.createUploadPayload(image4Key,encodedImage4,image4Path);
            }

            // The session cookie has the form "<session name>=<session id>". The stored session
            // name and token are also sent as separate arguments.
            String sessionId = (preferenceHelper.getEncryptedString(context.getResources().getString(R.string.pref_session_name))
                    + "=" + preferenceHelper.getEncryptedString(context.getResources().getString(R.string.pref_session_id)));
            app.getApiInterface().postImage(preferenceHelper.getEncryptedString(activity.getResources().getString(R.string.pref_session_name)),
                    preferenceHelper.getEncryptedString(activity.getResources().getString(R.string.pref_session_token)),sessionId,payload).enqueue(uploadImageCallback);
        }
        else
        {
            UiUtils.showSnackBar(scrollView, context.getResources().getString(R.string.msg_connection));
        }
    }

    /**
     * Resets every field of the selected slot to empty, which makes the slot count as having no
     * image. The bitmap is cleared before the placeholder drawable is set, and the label is shown
     * again.
     */
    private void clearImageSlot()
    {
        if (imageSlotSelector == 1)
        {
            encodedImage1 = "";
            image1Fid = "";
            image1Key = "";
            image1Path = "";
            image1Label.setVisibility(View.VISIBLE);
            image1View.setImageBitmap(null);
            image1View.setImageResource(R.drawable.placeholder_user_addactivity);
        }
        else if (imageSlotSelector == 2)
        {
            encodedImage2 = "";
            image2Fid = "";
            image2Key = "";
            image2Path = "";
            image2Label.setVisibility(View.VISIBLE);
            image2View.setImageBitmap(null);
            image2View.setImageResource(R.drawable.placeholder_user_addactivity);
        }
        else if (imageSlotSelector == 3)
        {
            encodedImage3 = "";
            image3Fid = "";
            image3Key = "";
            image3Path = "";
            image3Label.setVisibility(View.VISIBLE);
            image3View.setImageBitmap(null);
            image3View.setImageResource(R.drawable.placeholder_user_addactivity);
        }
        else if (imageSlotSelector == 4)
        {
            encodedImage4 = "";
            image4Fid = "";
            image4Key = "";
            image4Path = "";
            image4Label.setVisibility(View.VISIBLE);
            image4View.setImageBitmap(null);
            image4View.setImageResource(R.drawable.placeholder_user_addactivity);
        }
    }

    /**
     * function for getting location
     */
    private void fetchLocation() {
        if (app.isNetworkAvailable()) {
            ((ActivityHome) getActivity()).setProgressVisible(true);
            // Sends the coordinates as one "latitude,longitude" string, for example "28.6,77.2",
            // with "true" as the second argument. The progress indicator is shown only when the
            // request is actually made.
            app.getMapsInterface().getLocation(String.valueOf(latitude) + "," +  String.valueOf(longitude), "true").enqueue(locationCallback);
        } else {
            UiUtils.showSnackBar(scrollView, activity.getResources().getString(R.string.msg_connection));
        }
    }

    // function for reseting location controls
    private void resetLocationField() {

        // Shows the location error, then makes the address field editable and focusable again and
        // clears it, so the address can be typed in by hand.
        UiUtils.showSnackBar(scrollView, activity.getResources().getString(R.string.sbactivity_errormsg_locationenter));
        addressField.setEnabled(true);
        addressField.setFocusable(true);
        addressField.setFocusableInTouchMode(true);
        addressField.setText("");
    }

    private void showDeleteInviteeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.msg_alert));
        builder.setMessage(activity.getResources().getString(R.string.scchallenge_next_invitee_delete));
        builder.setIcon(R.drawable.ic_vector_alert);
        // The dialog can't be dismissed by tapping outside it or pressing back, so one of the two
        // buttons must be chosen.
        builder.setCancelable(false);
        // The negative button carries the "yes" label and performs the delete. The positive button
        // carries "no" and only dismisses the dialog.
        builder.setNegativeButton(activity.getResources().getString(R.string.msg_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cleared as soon as "yes" is tapped, before the list and network checks, so it
                // stays cleared even if nothing gets deleted.
                hasPendingChanges = false;
                if (inviteeList.size() > 0) {

                    if(app.isNetworkAvailable())
                    {
                        app.sendAnalyticsEvent(getString(R.string.ga_action_addactivity),getString(R.string.ga_action_alertclick_inviteedelete),getString(R.string.ga_label_yes));
                        nxt_btn_adinvitee.setText(activity.getResources().getString(R.string.scchallenge_next_inviteeaddmore));
                        // Deletes the invitee at selectedInviteeIndex. The only guard is that the
                        // list is not empty, so the index must already point inside inviteeList.
                        deleteInvite(inviteeList.get(selectedInviteeIndex).getInvitee_id());
                    }
                    else
                        UiUtils.showSnackBar(scrollView, getString(R.string.msg_connection));
                }

            }
        });
        builder.setPositiveButton(activity.getResources().getString(R.string.msg_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                app.sendAnalyticsEvent(getString(R.string.ga_action_addactivity),getString(R.string.ga_action_alertclick_inviteedelete),getString(R.string.ga_label_no));
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * function for adding invitee
     */
    private void addInvitee() {
        // Sends the pendingName, pendingEmail and pendingMobile fields, not what the edit texts
        // currently hold. Those fields must be set before this runs.
        if (app.isNetworkAvailable())
        {
            app.sendAnalyticsEvent(getString(R.string.ga_action_addactivity),getString(R.string.ga_action_invitee),getString(R.string.ga_label_addinvitee));
            ((ActivityHome) getActivity()).setProgressVisible(true);
            String sessionId = (preferenceHelper.getEncryptedString(context.getResources().getString(R.string.pref_session_name))
                    + "=" + preferenceHelper.getEncryptedString(context.getResources().getString(R.string.pref_session_id)));

            app.getApiInterface().getInviteeId(preferenceHelper.getEncryptedString(activity.getResources().getString(R.string.pref_session_name)),
                    preferenceHelper.getEncryptedString(activity.getResources().getString(R.string.pref_session_token)),sessionId,
                    buildInviteJson(pendingName, pendingEmail, pendingMobile)).enqueue(inviteeIdCallback);
        }
        else
            UiUtils.showSnackBar(scrollView, context.getResources().getString(R.string.msg_connection));
    }

    /**
     * Returns a new object {"und": []} on every call, so callers can change it without affecting
     * each other.
     */
    private JsonObject emptyUndLocaleJson() {
        JsonObject jsonObject = new JsonObject();
        JsonArray jsonArray = new JsonArray();
        jsonObject.add("und", jsonArray);
        return jsonObject;
    }

    /**
     * Produces the same {"und": []} structure as emptyUndLocaleJson.
     */
    private JsonObject blankUndLocaleJson() {
        JsonObject jsonObject = new JsonObject();
        JsonArray jsonArray = new JsonArray();
        jsonObject.add("und", jsonArray);
        return jsonObject;
    }

    /**
     * Checks are ordered, and the first failure shows its message. Name and email are required,
     * and the email must be valid. The email is rejected if it matches the signed-in user's stored
     * email, ignoring case, but that comparison is skipped when no email is stored. The mobile
     * number is optional, with the same 10 to 12 length rule as the beneficiary number.
     */
    private boolean validateInviteeForm() {
        String ownEmail = preferenceHelper.getEncryptedString(activity.getResources().getString(R.string.pref_useremailid));
        boolean isValid = false;

        if (inviteeNameEditText.getText().toString().trim().length() <= 0)
            UiUtils.showSnackBar(scrollView, activity.getResources().getString(R.string.scchallenge_next_name_nonempty));

        else if (emailEdit.getText().toString().trim().length() <= 0)
            UiUtils.showSnackBar(scrollView,activity.getResources().getString(R.string.scchallenge_next_email_nonempty));

        else if (!((MyApplication) activity.getApplicationContext()).isValidEmail(emailEdit.getText().toString().trim()))
            UiUtils.showSnackBar(scrollView, activity.getResources().getString(R.string.userlogin_email_errormsg));

        else if (ownEmail.length() > 0 && emailEdit.getText().toString().trim().equalsIgnoreCase(ownEmail))
            UiUtils.showSnackBar(scrollView, activity.getResources().getString(R.string.userlogin_email_errormsg_self));

        else if (inviteeMobileEditText.getText().toString().trim().length() > 0)
        {
            if (inviteeMobileEditText.getText().toString().trim().length() < 10)
                UiUtils.showSnackBar(scrollView, activity.getResources().getString(R.string.scchallenge_mobilenumber_lessthan10_errormsg));

            else if (inviteeMobileEditText.getText().toString().trim().length() > 12)
                UiUtils.showSnackBar(scrollView, activity.getResources().getString(R.string.scchallenge_mobilenumber_morethan12_errormsg));

            else
                isValid = true;
        }
        else
            isValid = true;

        return isValid;
    }

    /**
     * Passes this screen's back-stack name and tag along with the session-expired message, so the
     * login prompt knows where it was raised from.
     */
    private void redirectToLogin() {
        ((ActivityHome) activity).showLoginPrompt(activity.getResources().getString(R.string.backstack_login_startchallengenext), activity.getResources().getString(R.string.tag_startchallenge_next), activity.getResources().getString(R.string.session_expired), true);
    }

    private void fetchActivitiesTheme() {
        if (app.isNetworkAvailable()) {
            ((ActivityHome) getActivity()).setProgressVisible(true);
            app.getApiInterface().getActivitiesThemeNode("API_KEY_PLACEHOLDER").enqueue(themeCallback);
        } else {

            UiUtils.showSnackBar(scrollView, context.getResources().getString(R.string.msg_connection));
        }
    }

    private void fetchInvitedBy() {
        if (app.isNetworkAvailable()) {
            ((ActivityHome) getActivity()).setProgressVisible(true);
            app.getApiInterface().getInvitedBy(invitedBy,"API_KEY_PLACEHOLDER").enqueue(invitedListCallback);
        } else {
            UiUtils.showSnackBar(scrollView, context.getResources().getString(R.string.msg_connection));
        }

    }

    /**
     * The list preselects item 0 (camera), so isCameraSelected is set back to true before the
     * dialog is shown. Otherwise a gallery choice from an earlier dialog would carry over while
     * the camera row appears selected.
     */
    private void showImageSourceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.mipmap.ic_launcher_round);
        builder.setCancelable(false);

        ArrayList<String> imageSource = new ArrayList<>();
        imageSource.add(context.getResources().getString(R.string.camera));
        imageSource.add(context.getResources().getString(R.string.gallery));
        builder.setTitle(getString(R.string.selectImageFrom));

        ArrayAdapter<String> imageSourceDataAdapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_singlechoice, imageSource);
        builder.setSingleChoiceItems(imageSourceDataAdapter, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which==0)
                    isCameraSelected = true;
                else
                    isCameraSelected = false;
            }
        });

        builder.setNegativeButton(context.getResources().getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.setPositiveButton(context.getResources().getString(R.string.msg_btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if(isCameraSelected)
                {
                    checkImagePermissions();
                }
                else {
                    pickImageFromGallery();
                }
            }
        });
        // Has to run on every call, because the listener above changes the flag only when the user
        // taps a row.
        isCameraSelected = true;
        builder.show();
    }

    /**
     * If both storage and camera permissions are missing, both are requested together. If only one
     * is missing, only that one is requested. The camera opens directly only when both are already
     * granted. In every request path the flags record that a camera launch is waiting on
     * permission.
     */
    private void checkImagePermissions() {

        if(ActivityCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            isCameraPermissionGranted = false;
            initiateCameraPermission = true;
            requestStorageAndCameraPermissions();
        }
        else if(ActivityCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            isCameraPermissionGranted = false;
            initiateCameraPermission = true;
            requestStoragePermission(getResources().getString(R.string.permission_externalstorage_camera));
        }

        else if(ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            isCameraPermissionGranted = false;
            initiateCameraPermission = true;
            requestCameraPermission();
        }
        else {
            openCamera();
        }
    }

}
