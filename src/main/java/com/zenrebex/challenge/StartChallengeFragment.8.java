package com.zenrebex.challenge;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenrebex.R;
import com.zenrebex.activity.ActivityHome;
import com.zenrebex.activity.ActivitySelectLocationMap;
import com.zenrebex.application.MyApplication;
import com.zenrebex.pojo.PojoStartTheChallengeInviteesDetail;
import com.zenrebex.utils.AppConfig;
import com.zenrebex.utils.PrefsHelper;
import com.zenrebex.utils.ResultListener;
import com.zenrebex.utils.UiUtils;
import java.util.ArrayList;

// Form for adding a Swachh Bharat activity, with optional challenge invitees and a location lookup.
public class StartChallengeFragment extends Fragment implements
        LocationListener, ResultListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * The image request codes (10, 11) and the permission codes (30, 31, 32, 100) are all
     * distinct, so each callback can tell its flows apart.
     */
    private static final int IMAGE_REQUEST_CAMERA = 10;
    private static final int IMAGE_REQUEST_EXTERNAL = 11;
    /**
     * Shared by every instance. Because the client disconnects after the first update, only the
     * first fix matters and the 5000 ms interval is rarely reached.
     */
    private static final LocationRequest locationRequest = LocationRequest.create()
            .setInterval(5000)
            .setFastestInterval(16)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    private static final int REQUEST_ACCESS_FINE_LOCATION = 100;
    private static final int REQUEST_READ_EXTERNAL_STORAGE = 30;
    private static final int REQUEST_EXTERNAL_STORAGE_CAMERA = 31;
    private static final int REQUEST_CAMERA_EXTERNAL = 32;
    private View rootView;
    private Activity activity;
    private Context context;
    private MyApplication app;
    private PrefsHelper preferenceHelper;
    private ArrayList<String> attachmentIds = new ArrayList<>();
    private GoogleApiClient googleApiClient;
    private LocationManager locationManager;
    private String categoryId = "";
    private String stateId = "";
    private String districtId = "";
    private String districtId2 = "";
    private String cityId = "";
    private int selectedInviteeIndex = 0;
    private int editedInviteeIndex = 0;
    private boolean challengeYes = false;
    private String eventType = "";
    private String eventReference = "";
    private String imageUrl = "";
    private String image1Path = "";
    private String image2Key = "";
    private String image3Key = "";
    private ArrayList<String> selectedImageIds;
    private boolean campaignRequired;
    private String campaignId = "";
    private EditText titleInput;
    private EditText descriptionInput;
    private EditText descriptionInput2;
    private EditText durationInput;
    private EditText activityHoursInput;
    private EditText emailEdit;
    private EditText constituencyInput;
    private EditText inviteeMobileEditText;
    private EditText addressField;
    private EditText addressEditText;
    private EditText beneficiaryMobileInput;
    private EditText beneficiaryNameEdit;
    private Button addButton;
    private Button inviteeCancelButton;
    private Button nextButton;
    private RadioGroup campaignRadioGroup;
    private Spinner stateSpinner;
    private RelativeLayout addInviteeLayout;
    private RelativeLayout constituencyLayout;
    private RadioGroup categoryGroup;
    private Spinner parliamentarySpinner;
    private Spinner assemblySpinner;
    private ImageView fileIcon;
    private ImageView galleryIcon;
    private ImageView cameraIcon;
    private ProgressBar progressBar1;
    private ProgressBar progressBar2;
    private ProgressBar progressBar3;
    private ProgressBar progressBar4;
    private ImageView image4View;
    private double latitude = 0.0d;
    private double longitude = 0.0d;
    private String invitedBy;
    private boolean hasPendingChanges = false;
    private String pendingName = "";
    private String pendingEmail = "";
    private String pendingMobile = "";
    /**
     * Static, so the invitee list is shared by every instance of this fragment and outlives a
     * recreated view.
     */
    public static ArrayList<PojoStartTheChallengeInviteesDetail> inviteeList;
    private boolean cameraPermissionGranted = false;
    private boolean pendingCameraPick = false;
    private ScrollView scrollView;

    // Asks for storage access, showing an explanation first when the system recommends one.
    private void requestStoragePermission(String message) {
        // The rationale check and the request use WRITE_EXTERNAL_STORAGE but the code
        // REQUEST_READ_EXTERNAL_STORAGE, so the answer is handled by that branch of
        // onRequestPermissionsResult.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showPermissionAlert(message, REQUEST_READ_EXTERNAL_STORAGE);
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_READ_EXTERNAL_STORAGE);
        }
    }

    private void resetStateSelection() {
        constituencyLayout.setVisibility(View.GONE);
        parliamentarySpinner.setVisibility(View.GONE);
        stateSpinner.setSelection(0);
    }

    private void loadParliamentaryList(String parentId) {
        if (app.isNetworkAvailable()) {
            ((ActivityHome) getActivity()).setProgressVisible(true);
            // The API key argument is passed as a literal string.
            app.getApiInterface().getDistrictList(parentId, "YOUR_API_KEY").enqueue(parliamentaryCallback);
        } else {
            // Without network the state spinner goes back to its first entry, so the chosen state
            // does not stay on screen without its list loaded.
            stateSpinner.setSelection(0);
            UiUtils.showSnackBar(scrollView, getString(R.string.msg_connection));
        }
    }

    private void resetParliamentarySelection() {
        assemblySpinner.setVisibility(View.GONE);
        parliamentarySpinner.setSelection(0);
    }

    private void loadAssemblyList(String parentId) {
        if (app.isNetworkAvailable()) {
            ((ActivityHome) getActivity()).setProgressVisible(true);
            app.getApiInterface().getDistrictList(parentId, "YOUR_API_KEY").enqueue(assemblyCallback);
        } else {
            // The assembly load also resets the state spinner, not the parliamentary one, when
            // offline.
            stateSpinner.setSelection(0);
            UiUtils.showSnackBar(scrollView, getString(R.string.msg_connection));
        }
    }

    private boolean validateTitle() {
        boolean isValid = true;
        if (TextUtils.isEmpty(titleInput.getText().toString().trim())) {
            isValid = false;
            UiUtils.showSnackBar(scrollView, activity.getResources().getString(R.string.sbactivity_errormsg_titleblank));
        }
        return isValid;
    }

    private boolean validateInvitees() {
        boolean isValid = true;
        // Only checked when the activity is a challenge; a null or empty invitee list then fails.
        if (challengeYes && (inviteeList == null || inviteeList.size() <= 0)) {
            isValid = false;
            UiUtils.showSnackBar(scrollView, activity.getResources().getString(R.string.sbchallenge_invitee_notadded_errormsg));
        }
        return isValid;
    }

    // Activity date range: from now until one week later.
    private JsonObject buildDateRangeField() {
        JsonObject dateRange = new JsonObject();
        JsonArray languageArray = new JsonArray();
        JsonObject dateValues = new JsonObject();
        Long startTime = System.currentTimeMillis();
        // Example: a start of 1,000,000,000,000 ms gives an end of 1,000,604,800,000 ms, one week
        // later.
        Long endTime = startTime + DateUtils.WEEK_IN_MILLIS;
        String formattedStart = formatTimestamp(startTime);
        String formattedEnd = formatTimestamp(endTime);
        dateValues.addProperty("value", formattedStart);
        dateValues.addProperty("value2", formattedEnd);
        // "1" tells the receiver to use value2 as the end date.
        dateValues.addProperty("show_todate", "1");
        languageArray.add(dateValues);
        dateRange.add("und", languageArray);
        return dateRange;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Coordinates are reset before every fix, so a fix whose latitude or longitude is exactly
        // 0.0 is treated as no fix and leaves both at 0.0 without a lookup.
        latitude = 0.0;
        longitude = 0.0;
        if (location != null) {
            if (location.getLatitude() != 0.0 && location.getLongitude() != 0.0) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                fetchLocation();
            }
        } else {
            UiUtils.showSnackBar(scrollView, activity.getResources().getString(R.string.sbactivity_errormsg_locationenter));
            addressEditText.setEnabled(true);
            addressEditText.setFocusable(true);
            addressEditText.setFocusableInTouchMode(true);
            addressEditText.setText("");
        }
        // Disconnecting after the first callback makes this a one-shot lookup, whether or not a
        // usable fix arrived; each tap on current location connects again.
        googleApiClient.disconnect();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a connected client is disconnected; a client that was never connected is left as it
        // is.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    /**
     * Wraps a single value as {"und":[{"value":text}]}; the date, target and yes/no fields use the
     * same "und" array shape.
     */
    private JsonObject buildValueField(String text) {
        JsonObject root = new JsonObject();
        JsonArray languageArray = new JsonArray();
        JsonObject values = new JsonObject();
        values.addProperty("value", text);
        languageArray.add(values);
        root.add("und", languageArray);
        return root;
    }

    private JsonObject buildTargetField() {
        JsonObject campaignReference = new JsonObject();
        JsonArray languageArray = new JsonArray();
        JsonObject targetValues = new JsonObject();
        // Sends an empty target id when no campaign was chosen.
        targetValues.addProperty("target_id", campaignId);
        languageArray.add(targetValues);
        campaignReference.add("und", languageArray);
        return campaignReference;
    }

    private JsonObject buildYesNoField() {
        JsonObject yesNoRoot = new JsonObject();
        JsonArray languageArray = new JsonArray();
        JsonObject yesNoValues = new JsonObject();
        // The campaign flag is sent as the strings "yes" or "no", not as a boolean.
        if (campaignRequired) {
            yesNoValues.addProperty("value", "yes");
        } else {
            yesNoValues.addProperty("value", "no");
        }
        languageArray.add(yesNoValues);
        yesNoRoot.add("und", languageArray);
        return yesNoRoot;
    }

    private void detectCurrentLocation() {
        app.sendAnalyticsEvent(
                getString(R.string.ga_action_addactivity),
                getString(R.string.ga_action_currentlocation),
                getString(R.string.ga_label_click)
        );
        // The settings dialog is shown only when both GPS and network providers are off; otherwise
        // the fix arrives through onConnected and onLocationChanged.
        if (!(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            ((MyApplication) activity.getApplicationContext()).showLocationSettingsDialog(activity.getResources().getString(R.string.msg_location), activity);
        } else {
            googleApiClient.connect();
        }
    }

    private void openLocationMap() {
        app.sendAnalyticsEvent(
                getString(R.string.ga_action_addactivity),
                getString(R.string.ga_category_selectlocationmap),
                getString(R.string.ga_label_click)
        );
        Intent intent = new Intent(activity, ActivitySelectLocationMap.class);
        Bundle bundle = new Bundle();
        bundle.putDouble("latitude", latitude);
        bundle.putDouble("longitude", longitude);
        bundle.putString("address", addressEditText.getText().toString().trim());
        intent.putExtras(bundle);
        startActivity(intent);
        // The listener is a static hook on the map screen. The chosen point comes back through
        // onResult, not through onActivityResult.
        ActivitySelectLocationMap.setLocationListener(this);
    }

    private void submitActivity() {
        if (app.isNetworkAvailable()) {
            ((ActivityHome) getActivity()).setProgressVisible(true);
            // The session header is built as "<session name>=<session id>", both read through
            // getEncryptedString.
            String sessionId = preferenceHelper.getEncryptedString(context.getResources().getString(R.string.pref_session_name)) + "=" + preferenceHelper.getEncryptedString(context.getResources().getString(R.string.pref_session_id));
            // Coordinates go as text, so an activity with no fix is sent with "0.0" for both.
            JsonObject challengeObject = buildChallengeJson(titleInput.getText().toString().trim(), attachmentIds, durationInput.getText().toString().trim(), activityHoursInput.getText().toString().trim(), addressField.getText().toString().trim(), addressEditText.getText().toString().trim(), String.valueOf(latitude), String.valueOf(longitude), eventType, descriptionInput.getText().toString().trim(), stateId, districtId2, eventReference, selectedImageIds, imageUrl);
            app.getApiInterface()
                    .postActivity(preferenceHelper.getEncryptedString(activity.getResources().getString(R.string.pref_session_name)),
                            preferenceHelper.getEncryptedString(activity.getResources().getString(R.string.pref_session_token)), sessionId, challengeObject)
                    .enqueue(submitCallback);
        } else {
            UiUtils.showSnackBar(scrollView, context.getResources().getString(R.string.msg_connection));
        }
    }

    private void showSuccessDialog() {
        AlertDialog.Builder stateDialogBuilder = new AlertDialog.Builder(context);
        stateDialogBuilder.setTitle(getString(R.string.text_information));
        stateDialogBuilder.setMessage(getString(R.string.message_addactivity_success));
        stateDialogBuilder.setIcon(R.drawable.ic_vector_alert);
        // Not cancelable, so leaving the dialog always goes through OK, which clears the back
        // stack and shows the activity tabs.
        stateDialogBuilder.setCancelable(false);
        stateDialogBuilder.setPositiveButton(getResources().getString(R.string.msg_btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ((ActivityHome) activity).setHeaderText(activity.getResources().getString(R.string.header_sb_activities));
                app.emptyText = getResources().getString(R.string.menu_sb_activity);
                ((ActivityHome) activity).clearBackStack();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // The tag is the menu title string, so the tabs fragment can be found by that
                // name.
                fragmentManager.beginTransaction().replace(R.id.fragment_content_frame, new ActivityTabsFragment(), getString(R.string.menu_sb_activity)).commit();
            }
        });
        AlertDialog stateAlertDialog = stateDialogBuilder.create();
        stateAlertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A camera result does not need the returned intent; only a gallery result reads
        // data.getData(). Results that are not RESULT_OK are ignored without a message.
        if (requestCode == IMAGE_REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            if (app.isNetworkAvailable()) processSelectedImage();
            else UiUtils.showSnackBar(scrollView,context.getResources().getString(R.string.msg_connection));
        } else if (requestCode == IMAGE_REQUEST_EXTERNAL && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (app.isNetworkAvailable()) loadSelectedImage(data.getData());
                else UiUtils.showSnackBar(scrollView,context.getResources().getString(R.string.msg_connection));
            }
            else UiUtils.showSnackBar(scrollView,getString(R.string.sbchallenge_unabletoChooseImage));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sb_add_activity, container, false);
        activity = getActivity();
        context = getActivity();
        app = (MyApplication) getActivity().getApplicationContext();
        setHasOptionsMenu(true);
        app.sendAnalyticsEvent(
                getString(R.string.ga_action_addactivity),
                getString(R.string.ga_action_onload),
                getString(R.string.ga_label_create)
        );
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        UiUtils.hideKeyboard(activity);
        switch (item.getItemId()) {
            case R.id.action_save:
                boolean isLoggedIn = preferenceHelper.getBoolean(activity.getResources().getString(R.string.pref_login));
                UiUtils.hideKeyboard(activity);
                if (!isLoggedIn) {
                    showNavigationDialog(activity.getResources().getString(R.string.backstack_login_submitactivity), activity.getResources().getString(R.string.menu_submit_activity), activity.getResources().getString(R.string.session_expired));
                }
                else if (validateTitle() && validateImagesPresent() && validateVideoUrl() && validateConstituencyName() && validateCampaignMobile() && validateInvitees() && validateGovernmentSelection()) {
                    app.sendAnalyticsEvent(
                            getString(R.string.ga_action_addactivity),
                            getString(R.string.ga_action_save),
                            getString(R.string.ga_action_save)
                    );
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Cleared first so items from the host activity or an earlier prepare are not shown next
        // to the save item.
        menu.clear();
        activity.getMenuInflater().inflate(R.menu.menu_save_text, menu);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Updates are requested when either fine or coarse access is held; the prompt appears only
        // when both are denied, and it asks for fine access alone.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_ACCESS_FINE_LOCATION);
        } else {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_ACCESS_FINE_LOCATION) {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Builds a fresh client in place of the one from onViewCreated; its onConnected
                // checks permission again before requesting updates.
                googleApiClient = new GoogleApiClient.Builder(activity).addApi(LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
                googleApiClient.connect();
            }
        } else if (requestCode == REQUEST_CAMERA_EXTERNAL) {
            // Results are read in request order, camera first and storage second; any other length
            // is handled like both being denied.
            if (grantResults.length == 2) {
                boolean isCameraPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean isExternalStoragePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                if (isCameraPermission && isExternalStoragePermission) {
                    openCamera();
                } else if (isCameraPermission) {
                    showPermissionAlert(getResources().getString(R.string.permission_camera), REQUEST_EXTERNAL_STORAGE_CAMERA);
                } else if (isExternalStoragePermission) {
                    showPermissionAlert(getResources().getString(R.string.permission_externalstorage_camera), REQUEST_READ_EXTERNAL_STORAGE);
                } else {
                    showPermissionAlert(getResources().getString(R.string.permission_camera_external), REQUEST_CAMERA_EXTERNAL);
                }
            } else {
                showPermissionAlert(getResources().getString(R.string.permission_camera_external), REQUEST_CAMERA_EXTERNAL);
            }
        } else if (requestCode == REQUEST_READ_EXTERNAL_STORAGE) {
            // This code is shared by three flows: the storage rationale, a camera pick waiting on
            // storage (pendingCameraPick), and a gallery pick (cameraPermissionGranted). The
            // camera flag is checked first.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (pendingCameraPick) {
                    // Each flag is cleared before launching, so a later grant under this code does
                    // not launch the camera or picker a second time.
                    pendingCameraPick = false;
                    openCamera();
                } else if (cameraPermissionGranted) {
                    cameraPermissionGranted = false;
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), IMAGE_REQUEST_EXTERNAL);
                }
            } else if (pendingCameraPick) {
                showPermissionAlert(getResources().getString(R.string.permission_externalstorage_camera), REQUEST_READ_EXTERNAL_STORAGE);
            } else if (cameraPermissionGranted) {
                showPermissionAlert(getResources().getString(R.string.permission_externalstorage_photogallery), REQUEST_READ_EXTERNAL_STORAGE);
            }
        } else if (requestCode == REQUEST_EXTERNAL_STORAGE_CAMERA) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                showPermissionAlert(getResources().getString(R.string.permission_camera), REQUEST_EXTERNAL_STORAGE_CAMERA);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public class InviteeAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<PojoStartTheChallengeInviteesDetail> invitees;

        public InviteeAdapter(Context context, ArrayList<PojoStartTheChallengeInviteesDetail> list) {
            inflater = LayoutInflater.from(context);
            invitees = list;
        }

        @Override
        public int getCount() {
            return invitees.size();
        }

        @Override
        public Object getItem(int position) {
            return invitees.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            InviteeViewHolder holder;
            if (convertView == null) {
                holder = new InviteeViewHolder();
                convertView = inflater.inflate(R.layout.fragment_start_challenge_invitee, parent, false);
                holder.editButton = (ImageView) convertView.findViewById(R.id.imageview_start_the_challenge_invitee_edit);
                holder.removeButton = (ImageView) convertView.findViewById(R.id.imageview_start_the_challenge_invitee_remove);
                holder.nameView = (TextView) convertView.findViewById(R.id.textview_start_the_challenge_invitee_name);
                holder.nameView.setTypeface(((MyApplication) activity.getApplicationContext()).getAppConfig().getTypeface("Lato-Regular.ttf", activity));
                convertView.setTag(holder);
            } else {
                holder = (InviteeViewHolder) convertView.getTag();
            }
            // Tags are reset on every bind because rows are recycled; the click handlers read the
            // position from the tag, not from the captured argument.
            holder.editButton.setTag(position);
            holder.removeButton.setTag(position);
            holder.nameView.setText(Html.fromHtml(invitees.get(position).getInvitee_name()));
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    app.sendAnalyticsEvent(
                            getString(R.string.ga_action_addactivity),
                            getString(R.string.ga_action_invitee),
                            getString(R.string.ga_label_deleteinvitee)
                    );
                    clearInputFocus();
                    // The tag always holds an Integer set in getView, so parsing its string form
                    // gives the row position.
                    selectedInviteeIndex = Integer.parseInt(v.getTag().toString());
                    showDeleteInviteeDialog();
                }
            });
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearInputFocus();
                    editedInviteeIndex = Integer.parseInt(v.getTag().toString());
                    nextButton.setText(activity.getResources().getString(R.string.scchallenge_next_update));
                    descriptionInput2.setText(Html.fromHtml(invitees.get(editedInviteeIndex).getInvitee_name()));
                    emailEdit.setText(Html.fromHtml(invitees.get(editedInviteeIndex).getInvitee_email()));
                    inviteeMobileEditText.setText(Html.fromHtml(invitees.get(editedInviteeIndex).getInvitee_mobnumber()));
                    addInviteeLayout.setVisibility(View.VISIBLE);
                    // Switches saveInvitee into update mode for editedInviteeIndex.
                    hasPendingChanges = true;
                }
            });
            return convertView;
        }

        public class InviteeViewHolder {
            ImageView editButton;
            ImageView removeButton;
            TextView nameView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }

    private void saveInvitee() {
        UiUtils.hideKeyboard(activity);
        boolean isDuplicateEmail = false;
        if (hasPendingChanges) {
            if (validateInviteeForm()) {
                for (int i = 0; i < inviteeList.size(); i++) {
                    // In edit mode the row being edited is skipped, so keeping its own email is
                    // not a duplicate. Emails are compared case-insensitively after trimming.
                    if (i != editedInviteeIndex && (inviteeList.get(i).getInvitee_email()).equalsIgnoreCase(emailEdit.getText().toString().trim())) {
                        isDuplicateEmail = true;
                        break;
                    }
                }
                if (!isDuplicateEmail) {
                    // The update is keyed by the stored invitee id, not by list position.
                    sendInvite(inviteeList.get(editedInviteeIndex).getInvitee_id(), descriptionInput2.getText().toString().trim(), emailEdit.getText().toString().trim(), inviteeMobileEditText.getText().toString().trim());
                } else {
                    UiUtils.showSnackBar(scrollView, activity.getResources().getString(R.string.scchallenge_next_same_email));
                }
            }
        } else {
            if (validateInviteeForm()) {
                isDuplicateEmail = false;
                for (int i = 0; i < inviteeList.size(); i++) {
                    // In add mode every existing row counts, so any case-insensitive email match
                    // blocks the add.
                    if ((inviteeList.get(i).getInvitee_email()).equalsIgnoreCase(emailEdit.getText().toString().trim())) {
                        isDuplicateEmail = true;
                        break;
                    }
                }
                if (!isDuplicateEmail) {
                    if (((MyApplication) activity.getApplicationContext()).isNetworkAvailable()) {
                        // The trimmed form values are kept before the add call, so the add works
                        // from the text as it was at save time.
                        pendingName = descriptionInput2.getText().toString().trim();
                        pendingEmail = emailEdit.getText().toString().trim();
                        pendingMobile = inviteeMobileEditText.getText().toString().trim();
                        addInvitee();
                    } else {
                        UiUtils.showSnackBar(scrollView, getString(R.string.msg_connection));
                    }
                } else {
                    UiUtils.showSnackBar(scrollView, activity.getResources().getString(R.string.scchallenge_next_same_email));
                }
            }
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The client is built here but only connected when current location is requested or after
        // location permission is granted.
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        googleApiClient = new GoogleApiClient.Builder(activity)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        AppConfig.updateWidthBucket(context);
        bindViews();
        setListeners();
        fetchInvitedBy();
        // The invite form is shown only if the network is up when the view is created.
        if (app.isNetworkAvailable()) showInviteForm();
        else hideInviteForm();
    }

    @Override
    public void onResult(String str1, String str2, String str3) {
        // Coordinates are cleared first, so a result with a null or empty latitude or longitude
        // leaves them at 0.0.
        latitude = 0.0d;
        longitude = 0.0d;

        if (str1 != null && str2 != null) {
            if (!str1.equalsIgnoreCase("") && !str2.equalsIgnoreCase("")) {
                // Double.parseDouble throws NumberFormatException on non-numeric text.
                latitude = Double.parseDouble(str1);
                longitude = Double.parseDouble(str2);
                if (str3.length() > 0) {
                    addressEditText.setVisibility(View.VISIBLE);
                    addressEditText.setText(str3);
                } else {
                    // With no address returned, the field is made editable so the user can type
                    // one.
                    addressEditText.setVisibility(View.VISIBLE);
                    addressEditText.setEnabled(true);
                    addressEditText.setFocusable(true);
                    addressEditText.setFocusableInTouchMode(true);
                    addressEditText.setText(str3);
                }
            }
        }
    }

}
