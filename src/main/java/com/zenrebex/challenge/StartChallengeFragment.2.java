package com.zenrebex.challenge;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.zenrebex.R;
import com.zenrebex.activity.ActivityHome;
import com.zenrebex.application.MyApplication;
import com.zenrebex.pojo.PojoDistrictList;
import com.zenrebex.pojo.PojoDistrictListDetail;
import com.zenrebex.pojo.PojoInviteeDelete;
import com.zenrebex.pojo.PojoLocation;
import com.zenrebex.pojo.PojoMinistrySubCategory;
import com.zenrebex.pojo.PojoMonistrySubCategoryDetail;
import com.zenrebex.pojo.PojoStartTheChallengeInviteesDetail;
import com.zenrebex.pojo.PojoStateList;
import com.zenrebex.pojo.PojoStateListDetail;
import com.zenrebex.pojo.PojoSubmitActivity;
import com.zenrebex.pojo.PojoUploadImage;
import com.zenrebex.utils.PrefsHelper;
import com.zenrebex.utils.ResultListener;
import com.zenrebex.utils.UiUtils;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the Retrofit callbacks for the challenge form: department, state and district lists, image
 * uploads, location lookup, invitee deletion and the final submit. Each callback ends by hiding
 * the host activity's progress indicator, so every branch reaches that call.
 */
public class StartChallengeFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, ResultListener {
    /**
     * Static, so the invitee list outlives this fragment instance and is shared by all of them. A
     * successful submit clears it.
     */
    public static ArrayList<PojoStartTheChallengeInviteesDetail> inviteeList;
    /**
     * Static like the invitee list, and reset to empty only after a successful submit.
     */
    private static String commentText = "";
    /**
     * Builds the department spinner. Position 0 is always a placeholder with id "0", so server
     * rows start at position 1.
     */
    private final Callback<PojoMinistrySubCategory> ministryCallback = new Callback<PojoMinistrySubCategory>() {
        @Override
        public void onResponse(Call<PojoMinistrySubCategory> call, Response<PojoMinistrySubCategory> response) {
            // A null response, a non-2xx status and an empty body are all handled the same way:
            // reset the role spinner and show the generic error.
            if (response == null || !response.isSuccessful() || response.body() == null) {
                resetRoleSpinner();
                UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
            } else {
                final PojoMinistrySubCategory ministrySubCategory = response.body();
                // Only a result flag of "1" (case-insensitive) counts as success. An empty or any
                // other flag goes to the error branch.
                if (!TextUtils.isEmpty(ministrySubCategory.get_resultflag()) && ministrySubCategory.get_resultflag().equalsIgnoreCase("1")) {
                    final ArrayList<PojoMonistrySubCategoryDetail> ministryList = new ArrayList<>();
                    ArrayAdapter<String> adapter;
                    // The placeholder is compared by its display name in the selection listener.
                    // It must keep the same string resource as that check.
                    final PojoMonistrySubCategoryDetail defaultRole = new PojoMonistrySubCategoryDetail();
                    ArrayList<String> spinnerArray = new ArrayList<>();
                    View roleView = LayoutInflater.from(activity).inflate(R.layout.spinner_layout, null);
                    Spinner roleSpinner1;
                    defaultRole.setId("0");
                    defaultRole.setName(activity.getResources().getString(R.string.spn_select_department));
                    defaultRole.setIsSubCategory("false");
                    ministryList.add(defaultRole);
                    // The server list is appended after the placeholder, so a spinner position
                    // maps straight to a ministryList index.
                    ministryList.addAll(ministrySubCategory.getMinistrylist());
                    categoryContainer.setVisibility(View.VISIBLE);
                    for (int i = 0; i < ministryList.size(); i++) {
                        spinnerArray.add(ministryList.get(i).getName());
                    }
                    adapter = new ArrayAdapter<String>(activity, R.layout.spinner_textview, spinnerArray);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // A newly inflated spinner view is added to the container on every successful
                    // response.
                    categoryContainer.addView(roleView, params);
                    roleSpinner1 = (Spinner) roleView.findViewById(R.id.spn_fragment_submit_activity_next_organizationinfo_type_extended);
                    roleSpinner1.setAdapter(adapter);
                    roleSpinner1.setSelection(0);
                    roleSpinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int pos, long id) {
                            // Selecting the placeholder drops only the entry at index 1, and only
                            // when the list holds more than one entry. Selecting a real department
                            // appends its id. For example, [a, b] becomes [a] on the placeholder,
                            // and [a] becomes [a, d] on department d.
                            if (ministryList.size() > 0) {
                                // Matching is by name, not id. A server row whose name equals the
                                // placeholder label would be treated as the placeholder.
                                if (ministryList.get(pos).getName().equalsIgnoreCase(activity.getResources().getString(R.string.spn_select_department))) {
                                    if (selectedImageIds.size() > 1) {
                                        selectedImageIds.remove(1);
                                    }
                                } else {
                                    selectedImageIds.add(ministryList.get(pos).getId());
                                }
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {

                        }
                    });
                } else {
                    resetRoleSpinner();
                    UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
                }
            }
            ((ActivityHome) getActivity()).setProgressVisible(false);
        }

        @Override
        public void onFailure(Call<PojoMinistrySubCategory> call, Throwable t) {
            UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
            resetRoleSpinner();
            ((ActivityHome) getActivity()).setProgressVisible(false);
        }
    };
    /**
     * Rebuilds the state spinner with an id "0" placeholder at position 0. On any failure it
     * resets the district selection instead.
     */
    private final Callback<PojoStateList> stateCallback = new Callback<PojoStateList>() {
        @Override
        public void onResponse(Call<PojoStateList> call, Response<PojoStateList> response) {
            if (response == null || !response.isSuccessful() || response.body() == null) {
                resetDistrictSelection();
                UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
            } else {
                final PojoStateList stateListResponse = response.body();
                if (!TextUtils.isEmpty(stateListResponse.get_resultflag()) && stateListResponse.get_resultflag().equalsIgnoreCase("1")) {
                    ArrayList<String> spinnerArray = new ArrayList<>();
                    PojoStateListDetail defaultState = new PojoStateListDetail();
                    ArrayAdapter<String> adapter;
                    defaultState.setId("0");
                    defaultState.setName(activity.getResources().getString(R.string.spn_select_state));
                    // The list is replaced rather than appended, so repeated responses do not
                    // duplicate states.
                    stateList = new ArrayList<>();
                    stateList.add(defaultState);
                    stateList.addAll(stateListResponse.getStatelist());
                    // The state row and its spinner are made visible only once a list has loaded.
                    stateLayout.setVisibility(View.VISIBLE);
                    stateSpinner2.setVisibility(View.VISIBLE);
                    for (int i = 0; i < stateList.size(); i++) {
                        spinnerArray.add(stateList.get(i).getName());
                    }
                    adapter = new ArrayAdapter<>(activity, R.layout.spinner_textview, spinnerArray);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    stateSpinner2.setAdapter(adapter);
                    stateSpinner2.setSelection(0);
                } else {
                    resetDistrictSelection();
                    UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));

                }
            }
            ((ActivityHome) getActivity()).setProgressVisible(false);
        }

        @Override
        public void onFailure(Call<PojoStateList> call, Throwable t) {
            UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
            resetDistrictSelection();
            ((ActivityHome) getActivity()).setProgressVisible(false);
        }
    };
    /**
     * Same pattern as the state list. A district id "0" placeholder sits at position 0, and
     * failures reset the city selection.
     */
    private final Callback<PojoDistrictList> districtCallback = new Callback<PojoDistrictList>() {
        @Override
        public void onResponse(Call<PojoDistrictList> call, Response<PojoDistrictList> response) {
            if (response == null || !response.isSuccessful() || response.body() == null) {
                resetCitySelection();
                UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
            } else {
                final PojoDistrictList districtListResponse = response.body();
                if (!TextUtils.isEmpty(districtListResponse.get_resultflag()) && districtListResponse.get_resultflag().equalsIgnoreCase("1")) {
                    PojoDistrictListDetail defaultDistrict = new PojoDistrictListDetail();
                    ArrayList<String> spinnerArray = new ArrayList<>();
                    ArrayAdapter<String> adapter;
                    // Replaced on each success, so spinner positions always index this response's
                    // districts.
                    districtList = new ArrayList<>();
                    defaultDistrict.setId("0");
                    defaultDistrict.setName(activity.getResources().getString(R.string.spn_select_district));
                    districtList.add(defaultDistrict);
                    districtList.addAll(districtListResponse.getDistrictlist());
                    districtSpinner2.setVisibility(View.VISIBLE);
                    for (int i = 0; i < districtList.size(); i++) {
                        spinnerArray.add(districtList.get(i).getName());
                    }
                    adapter = new ArrayAdapter<>(activity, R.layout.spinner_textview, spinnerArray);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    districtSpinner2.setAdapter(adapter);
                    districtSpinner2.setSelection(0);
                } else {
                    resetCitySelection();
                    UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));

                }
            }
            ((ActivityHome) getActivity()).setProgressVisible(false);
        }

        @Override
        public void onFailure(Call<PojoDistrictList> call, Throwable t) {
            UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
            resetCitySelection();
            ((ActivityHome) getActivity()).setProgressVisible(false);
        }
    };
    private PrefsHelper preferenceHelper;
    private ArrayList<PojoStateListDetail> stateList;
    private Spinner stateSpinner2;
    private Spinner districtSpinner2;
    private LinearLayout categoryContainer;
    private Button nextButton;
    private RelativeLayout stateLayout;
    private View rootView;
    private MyApplication app;
    private EditText descriptionInput2;
    private ArrayList<PojoDistrictListDetail> districtList;
    private Context context;
    private ScrollView scrollView;
    private EditText constituencyInput;
    private ImageView cameraIcon;
    private ProgressBar progressBar1;
    private ProgressBar progressBar2;
    private ProgressBar progressBar3;
    private ProgressBar progressBar4;
    private String encodedImage1 = "";
    private String districtId = "";
    private String image1Key = "";
    private String cityId = "";
    private String emailText = "";
    private ArrayList<String> selectedImageIds;
    private EditText emailEdit;
    private EditText inviteeMobileEditText;
    private String encodedImage3 = "";
    private String image3Fid = "";
    private String encodedImage2 = "";
    private String encodedImage4 = "";
    private String image4Fid = "";
    private Activity activity;
    private EditText addressEditText;
    /**
     * Collects uploaded file ids in the order uploads succeed, not by slot number.
     */
    private ArrayList<String> attachmentIds = new ArrayList<>();
    private ListView inviteeListView;
    private InviteeAdapter inviteeAdapter;
    private RelativeLayout addInviteeLayout;
    /**
     * Index of the invitee whose delete request is in flight. It must point at that row before the
     * delete call, because the success path removes by this index.
     */
    private int selectedInviteeIndex = 0;
    /**
     * Handles the final submit. It acts only while the fragment is attached, so views and
     * resources are available.
     */
    private Callback<PojoSubmitActivity> submitCallback = new Callback<PojoSubmitActivity>() {
        @Override
        public void onResponse(Call<PojoSubmitActivity> call, Response<PojoSubmitActivity> response) {
            if (isAdded()) {
                // The null check comes first and the 403 check second. A 403 is not successful, so
                // it must be caught before the generic failure branch in order to show the
                // session-expired login prompt.
                if (response == null) {
                    UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
                } else if (response.code() == 403) {
                    ((ActivityHome) activity).showLoginPrompt(activity.getResources().getString(R.string.backstack_login_submitactivitynext),
                            activity.getResources().getString(R.string.tag_submitactivity_next), activity.getResources().getString(R.string.session_expired), true);
                } else {
                    if (!response.isSuccessful() || response.body() == null) {
                        UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
                    } else {
                        PojoSubmitActivity pojoSubmitActivityNext = response.body();
                        // Flag "1" means success. Flag "0" shows the server message, or nothing if
                        // that message is empty. Any other non-empty flag shows the generic error.
                        if (!TextUtils.isEmpty(pojoSubmitActivityNext.get_resultflag())) {
                            if (pojoSubmitActivityNext.get_resultflag().equalsIgnoreCase("1")) {
                                String emailId = "";
                                // Joins invitee emails with commas and strips the trailing comma.
                                // Two invitees "a@x" and "b@y" give "a@x,b@y". An empty list
                                // leaves "".
                                if (inviteeList.size() > 0) {
                                    for (int i = 0; i < inviteeList.size(); i++) {
                                        emailId += inviteeList.get(i).getInvitee_email() + ",";
                                    }

                                    emailId = emailId.substring(0, emailId.length() - 1);
                                }
                                // The session name, token and id are read through the encrypted
                                // preference accessor and passed with the joined emails.
                                app.sendPushNotification(emailId, preferenceHelper.getEncryptedString(activity.getResources().getString(R.string.pref_session_name)),
                                        preferenceHelper.getEncryptedString(activity.getResources().getString(R.string.pref_session_token)),
                                        preferenceHelper.getEncryptedString(activity.getResources().getString(R.string.pref_session_id)), activity.getResources().getString(R.string.challenge_invitation_notification));
                                // After a successful submit, the static comment and invitee list
                                // are reset so the next challenge starts empty.
                                commentText = "";
                                if (inviteeList != null)
                                    inviteeList.clear();
                                clearInputFocus();
                                showSuccessDialog();
                            } else if (!pojoSubmitActivityNext.get_resultflag().equalsIgnoreCase("0")) {
                                UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
                            } else if (!TextUtils.isEmpty(pojoSubmitActivityNext.getMessage())) {
                                UiUtils.showSnackBar(scrollView, pojoSubmitActivityNext.getMessage());
                            }
                        } else if (!TextUtils.isEmpty(pojoSubmitActivityNext.getMessage())) {
                            UiUtils.showSnackBar(scrollView, pojoSubmitActivityNext.getMessage());
                        } else {
                            UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
                        }
                    }
                }
                ((ActivityHome) getActivity()).setProgressVisible(false);
            }
        }

        @Override
        public void onFailure(Call<PojoSubmitActivity> call, Throwable t) {
            // Also checks getActivity() for null before the cast, since the activity can be gone
            // when a failure arrives.
            if (isAdded() && getActivity() != null) {
                ((ActivityHome) getActivity()).setProgressVisible(false);
                UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
            }
        }
    };
    // Image slot (1-4) that the current upload belongs to
    private int imageSlot = 0;
    /**
     * Handles an image upload. imageSlot selects which slot's fields receive the returned file id.
     */
    private final Callback<PojoUploadImage> imageUploadCallback = new Callback<PojoUploadImage>() {
        @Override
        public void onResponse(Call<PojoUploadImage> call, Response<PojoUploadImage> response) {
            if (isAdded()) {
                if (response == null) {
                    clearImageSlot();
                    UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
                } else if (response.code() == 403) {
                    ((ActivityHome) activity).showLoginPrompt(activity.getResources().getString(R.string.backstack_login_submitactivity),
                            activity.getResources().getString(R.string.menu_submit_activity), activity.getResources().getString(R.string.session_expired), true);
                } else {
                    if (!response.isSuccessful() || response.body() == null) {
                        clearImageSlot();
                        UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
                    } else {
                        final PojoUploadImage pojoUploadImage = response.body();
                        if (!TextUtils.isEmpty(pojoUploadImage.get_resultflag())) {
                            // Success needs both flag "1" and a non-empty file id. Flag "1" with
                            // an empty id fails the "0" test below, so it clears the slot and
                            // shows the generic error.
                            if (pojoUploadImage.get_resultflag().equalsIgnoreCase("1") && !TextUtils.isEmpty(pojoUploadImage.getFileinfo().getFid())) {
                                UiUtils.showSnackBar(scrollView, context.getResources().getString(R.string.image_uploaded_successfully));
                                // Each slot 1 to 4 stores its file id in its own field and appends
                                // it to attachmentIds. Any other slot value records nothing.
                                if (imageSlot == 1) {
                                    encodedImage1 = "";
                                    // For slot 1 the file id is kept in districtId.
                                    districtId = pojoUploadImage.getFileinfo().getFid();
                                    attachmentIds.add(districtId);
                                } else if (imageSlot == 2) {
                                    cityId = "";
                                    // For slot 2 the file id is kept in emailText.
                                    emailText = pojoUploadImage.getFileinfo().getFid();
                                    attachmentIds.add(emailText);
                                } else if (imageSlot == 3) {
                                    encodedImage3 = "";
                                    image3Fid = pojoUploadImage.getFileinfo().getFid();
                                    attachmentIds.add(image3Fid);
                                } else if (imageSlot == 4) {
                                    encodedImage4 = "";
                                    image4Fid = pojoUploadImage.getFileinfo().getFid();
                                    attachmentIds.add(image4Fid);
                                }
                            } else if (!pojoUploadImage.get_resultflag().equalsIgnoreCase("0")) {
                                clearImageSlot();
                                UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
                            } else {
                                // A "0" flag shows the server message only if one is present, but
                                // always clears the slot.
                                if (!TextUtils.isEmpty(pojoUploadImage.getMessage())) {
                                    UiUtils.showSnackBar(scrollView, pojoUploadImage.getMessage());
                                }
                                clearImageSlot();
                            }
                        } else {
                            if (!TextUtils.isEmpty(pojoUploadImage.getMessage())) {
                                UiUtils.showSnackBar(scrollView, pojoUploadImage.getMessage());
                            } else {
                                UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
                            }
                            clearImageSlot();
                        }
                    }
                }
                // The slot's progress bar is hidden after every outcome, including the 403 prompt.
                // A slot outside 1 to 4 hides none.
                if (imageSlot == 1)
                    progressBar1.setVisibility(View.GONE);
                else if (imageSlot == 2)
                    progressBar2.setVisibility(View.GONE);
                else if (imageSlot == 3)
                    progressBar3.setVisibility(View.GONE);
                else if (imageSlot == 4)
                    progressBar4.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFailure(Call<PojoUploadImage> call, Throwable t) {
            if (isAdded() && getActivity() != null) {
                // The slot is cleared before its progress bar is hidden. A failure never records a
                // file id.
                clearImageSlot();
                if (imageSlot == 1)
                    progressBar1.setVisibility(View.GONE);
                else if (imageSlot == 2)
                    progressBar2.setVisibility(View.GONE);
                else if (imageSlot == 3)
                    progressBar3.setVisibility(View.GONE);
                else if (imageSlot == 4)
                    progressBar4.setVisibility(View.GONE);
                UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
            }
        }
    };

    /**
     * Fills the address field from a location lookup. Only the first result's formatted address is
     * used.
     */
    private final Callback<PojoLocation> locationCallback = new Callback<PojoLocation>() {
        @Override
        public void onResponse(Call<PojoLocation> call, Response<PojoLocation> response) {
            if (isAdded()) {
                if (response == null || !response.isSuccessful() || response.body() == null) {
                    resetLocationField();
                } else {
                    final PojoLocation locationResponse = response.body();
                    // A missing or empty result list resets the field before the status is read.
                    if (locationResponse.getResults() == null || locationResponse.getResults().size() <= 0) {
                        resetLocationField();
                    } else {
                        String status = locationResponse.getStatus();
                        // The status must equal "OK", ignoring case. Any other status, or an empty
                        // address, resets the field.
                        if (!TextUtils.isEmpty(status) && status.equalsIgnoreCase("OK")) {
                            String address = locationResponse.getResults().get(0).getFormattedAddress();
                            if (!TextUtils.isEmpty(address)) {
                                addressEditText.setText(address);
                            } else {
                                resetLocationField();
                            }
                        } else {
                            resetLocationField();
                        }
                    }
                }
                ((ActivityHome) getActivity()).setProgressVisible(false);
            }
        }

        @Override
        public void onFailure(Call<PojoLocation> call, Throwable t) {
            if (isAdded()) {
                resetLocationField();
                ((ActivityHome) getActivity()).setProgressVisible(false);
            }
        }
    };
    /**
     * Handles deletion of one invitee. A 403 sends the user to login instead of showing an error.
     */
    private final Callback<PojoInviteeDelete> inviteeDeleteCallback = new Callback<PojoInviteeDelete>() {
        @Override
        public void onResponse(Call<PojoInviteeDelete> call, Response<PojoInviteeDelete> response) {
            if (isAdded()) {
                if (response == null) {
                    UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
                } else if (response.code() == 403) {
                    redirectToLogin();
                } else {
                    if (!response.isSuccessful() || response.body() == null) {
                        UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
                    } else {
                        final PojoInviteeDelete pojoInviteeDelete = response.body();
                        if (!TextUtils.isEmpty(pojoInviteeDelete.get_resultflag())) {
                            if (pojoInviteeDelete.get_resultflag().equalsIgnoreCase("1")) {
                                // The local row is removed only after the server confirms with
                                // flag "1". Failures leave the list unchanged.
                                inviteeList.remove(selectedInviteeIndex);
                                // The add-invitee row is hidden at 9 or more invitees. Deleting
                                // from 10 to 9 keeps it hidden, and deleting from 9 to 8 shows it
                                // again.
                                if (inviteeList.size() >= 9)
                                    addInviteeLayout.setVisibility(View.GONE);
                                else
                                    addInviteeLayout.setVisibility(View.VISIBLE);
                                // The button label switches between create and add-more depending
                                // on whether any invitee remains.
                                if (inviteeList.size() < 1)
                                    nextButton.setText(activity.getResources().getString(R.string.text_invitee_create));
                                else
                                    nextButton.setText(activity.getResources().getString(R.string.scchallenge_next_inviteeaddmore));
                                // The adapter is notified before the list height is recalculated,
                                // so the height reflects the new row count.
                                inviteeAdapter.notifyDataSetChanged();
                                setListViewHeight(inviteeListView);
                                // The invitee input fields are cleared and unfocused after a
                                // successful delete.
                                emailEdit.setText("");
                                descriptionInput2.setText("");
                                inviteeMobileEditText.setText("");
                                descriptionInput2.clearFocus();
                                emailEdit.clearFocus();
                                inviteeMobileEditText.clearFocus();
                                if (!TextUtils.isEmpty(pojoInviteeDelete.getMessage())) {
                                    UiUtils.showSnackBar(scrollView, pojoInviteeDelete.getMessage());
                                }
                            } else if (!pojoInviteeDelete.get_resultflag().equalsIgnoreCase("0")) {
                                UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
                            } else if (!TextUtils.isEmpty(pojoInviteeDelete.getMessage())) {
                                UiUtils.showSnackBar(scrollView, pojoInviteeDelete.getMessage());
                            }
                        } else if (!TextUtils.isEmpty(pojoInviteeDelete.getMessage())) {
                            UiUtils.showSnackBar(scrollView, pojoInviteeDelete.getMessage());
                        } else {
                            UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
                        }
                    }
                }
                ((ActivityHome) getActivity()).setProgressVisible(false);
            }
        }

        @Override
        public void onFailure(Call<PojoInviteeDelete> call, Throwable t) {
            // Checks getActivity() for null before the cast, as in the other failure handlers.
            if (isAdded() && getActivity() != null) {
                ((ActivityHome) getActivity()).setProgressVisible(false);
                UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
            }
        }
    };
}
