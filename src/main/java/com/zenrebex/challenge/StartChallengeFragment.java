/*
 * Collects a challenge and submits it. The form holds a title, up to four images, a video link,
 * hours, a summary, a location, organisation details, a campaign and invitees, and it posts them
 * using the session values held in PrefsHelper. Spinner listeners and Retrofit callbacks form
 * chains: each choice clears the levels below it and fetches the next list, and a failed fetch
 * resets a level above, often the government type spinner. Each image goes from the chooser
 * through the permission checks, onActivityResult, decoding and Base64 encoding to an upload, and
 * the returned file id is added to attachmentIds. Invitees are created, edited and deleted on the
 * server one at a time and mirrored in the static inviteeList, which, like the static summaryText,
 * outlives the fragment until a submit succeeds.
 */
package com.zenrebex.challenge;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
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
import com.zenrebex.fragments.LoginFragment;
import com.zenrebex.pojo.PojoDistrictList;
import com.zenrebex.pojo.PojoDistrictListDetail;
import com.zenrebex.pojo.PojoInvitedList;
import com.zenrebex.pojo.PojoInvitedListDetail;
import com.zenrebex.pojo.PojoInviteeDelete;
import com.zenrebex.pojo.PojoInviteeId;
import com.zenrebex.pojo.PojoLocation;
import com.zenrebex.pojo.PojoMinistryCategory;
import com.zenrebex.pojo.PojoMinistryCategoryDetail;
import com.zenrebex.pojo.PojoMinistrySubCategory;
import com.zenrebex.pojo.PojoMonistrySubCategoryDetail;
import com.zenrebex.pojo.PojoRLBState;
import com.zenrebex.pojo.PojoSbTheme;
import com.zenrebex.pojo.PojoSbThemeDetail;
import com.zenrebex.pojo.PojoStartTheChallengeInviteesDetail;
import com.zenrebex.pojo.PojoStateList;
import com.zenrebex.pojo.PojoStateListDetail;
import com.zenrebex.pojo.PojoSubmitActivity;
import com.zenrebex.pojo.PojoUploadImage;
import com.zenrebex.utils.AppConfig;
import com.zenrebex.utils.ExifUtils;
import com.zenrebex.utils.Logger;
import com.zenrebex.utils.PrefsHelper;
import com.zenrebex.utils.ResultListener;
import com.zenrebex.utils.TypefaceCache;
import com.zenrebex.utils.UiUtils;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Form for starting a challenge. Spinner choices are kept as string fields: "_none" means a
 * spinner is on its prompt row, and "" means an id has been cleared or not yet chosen.
 *
 * This fragment holds the start-challenge form: activity details, images, location, organisation
 * category, campaign and invitees. It takes location and connection callbacks and results through
 * ResultListener.
 */
public class StartChallengeFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, ResultListener {
    /**
     * Static, so the invitees added so far survive when a new instance of this fragment is
     * created. bindViews creates the list only when it is null, InviteeAdapter displays this same
     * list object, and a successful submit clears it. Each entry carries the server id returned
     * when that invitee was created, and that id is what buildInviteesJson sends and what the edit
     * and delete calls use.
     */
    public static ArrayList<PojoStartTheChallengeInviteesDetail> inviteeList;
    /**
     * Request codes for startActivityForResult. 10 marks a camera capture and 11 a gallery pick,
     * and onActivityResult uses them to route the result to processSelectedImage or
     * loadSelectedImage.
     */
    private static final int IMAGE_REQUEST_CAMERA = 10;
    private static final int IMAGE_REQUEST_EXTERNAL = 11;
    /**
     * Permission request codes read back in onRequestPermissionsResult and reused by
     * showPermissionAlert: 100 for fine location, 30 for storage alone, 31 for camera alone and 32
     * for storage and camera together. Each branch there resumes the action waiting on that code.
     */
    private static final int REQUEST_ACCESS_FINE_LOCATION = 100;
    private static final int REQUEST_STORAGE = 30;
    private static final int REQUEST_CAMERA = 31;
    private static final int REQUEST_STORAGE_AND_CAMERA = 32;
    /**
     * Fused location settings shared by every instance: an update interval of 5000 ms, accepting
     * updates as often as every 16 ms, at high accuracy. onLocationChanged disconnects the client
     * after the first callback, so each connect takes a single reading.
     */
    private static final LocationRequest locationRequest = LocationRequest.create()
            .setInterval(5000)
            .setFastestInterval(16)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    /**
     * Static copy of the summary text. The summary watcher writes it on every edit and bindViews
     * restores it, so a draft summary survives leaving and reopening the screen. Only a successful
     * submit resets it to empty.
     */
    private static String summaryText = "";
    private Button currentLocationButton;
    private Button mapButton;
    private Button addMoreButton;
    private Button backButton;
    private RadioGroup campaignRadioGroup;
    private RadioGroup inviteesRadioGroup;
    private RadioGroup mpmlaRadioGroup;
    /**
     * The signed-in user's email read from preferences in bindViews. fetchInvitedBy sends it to
     * look up the challenges this user was invited to, so bindViews must run before that fetch.
     */
    private String invitedBy;
    /**
     * Built in onViewCreated and rebuilt in onRequestPermissionsResult after fine location is
     * granted. detectCurrentLocation connects it, and onLocationChanged and onStop disconnect it.
     */
    private GoogleApiClient googleApiClient;
    private RelativeLayout orgcatRlbLayout;
    private RelativeLayout beneficiaryNameLayout;
    private RelativeLayout beneficiaryNumberLayout;
    private ArrayList<PojoStateListDetail> stateList;
    private ArrayList<PojoDistrictListDetail> districtList;
    private ArrayList<PojoMinistryCategoryDetail> ministryCategoryList;
    private ArrayList<PojoRLBState.PojoRLBStateData> rlbStateList;
    private ArrayList<PojoMonistrySubCategoryDetail> ministrySubCategoryList;
    private ArrayList<PojoDistrictListDetail> rlbDistrictList;
    /**
     * Ordered department ids for the Central Government path. Index 0 is the department picked in
     * the sub-category spinner, and index 1, when present, is the deeper choice from the spinner
     * that subCategoryCallback adds. buildTermListJson sends only the last entry, so the deepest
     * level chosen wins.
     */
    private ArrayList<String> departmentIds;
    /**
     * Label lists behind the three fixed spinners built in bindViews. The listeners compare the
     * label at the selected position with string resources, so each list's entries must come from
     * those same resources.
     */
    private ArrayList<String> organizationCategories;
    private ArrayList<String> organizationTypes;
    private ArrayList<String> pledgeOptions;
    /**
     * Id picked in the assembly spinner that assemblyCallback builds. It is empty on that
     * spinner's placeholder and is cleared whenever the RLB state or parliamentary choice changes.
     */
    private String assemblyConstituencyId;
    /**
     * Checked by detectCurrentLocation for an enabled GPS or network provider before the fused
     * client is connected.
     */
    private LocationManager locationManager;
    private TextView counterText;
    private EditText organizationOtherInput;
    private Spinner govTypeSpinner;
    private Spinner orgTypeSpinner;
    private Spinner stateSpinner;
    private Spinner districtSpinner;
    private Spinner ministrySpinner;
    private Spinner ministrySubcategorySpinner;
    private Spinner campaignSpinner;
    private Spinner invitedBySpinner;
    private Spinner pledgeSpinner;
    private Spinner rlbStateSpinner;
    private Spinner rlbDistrictSpinner;
    private LinearLayout ministryExtendedLayout;
    private LinearLayout assemblyLayout;
    private RelativeLayout stateLayout;
    private RelativeLayout ministryRowLayout;
    private RelativeLayout organizationOtherLayout;
    private RelativeLayout campaignLayout;
    private RelativeLayout challengeInviteesLayout;
    private RelativeLayout addInviteeLayout;
    private RelativeLayout mpmlaLayout;
    private View rootView;
    /**
     * MediaStore row created by openCamera as the capture target. processSelectedImage reads the
     * row's file path, decodes it, and then deletes the row.
     */
    private Uri cameraImageUri;
    private TextView image1Label;
    private TextView image2Label;
    private TextView image3Label;
    private TextView image4Label;
    private ListView inviteeListView;
    private InviteeAdapter inviteeAdapter;
    private ArrayList<PojoSbThemeDetail> sbThemeList;
    private ArrayList<PojoInvitedListDetail> invitedList;
    private ArrayAdapter<String> themeAdapter, invitedByAdapter;
    private boolean campaignRequired;
    private Activity activity;
    private MyApplication app;
    private Context context;
    private ScrollView scrollView;
    private PrefsHelper preferenceHelper;
    private EditText titleInput;
    private EditText videoUrlInput;
    private EditText activityHoursInput;
    private EditText summaryInput;
    private EditText addressEditText;
    private EditText nameInput;
    private EditText emailEdit;
    private EditText inviteeMobileEditText;
    private EditText constituencyInput;
    private EditText beneficiaryNameEdit;
    private EditText beneficiaryMobileInput;
    private ImageView image1View;
    private ImageView image2View;
    private ImageView image3View;
    private ImageView image4View;
    private ProgressBar progressBar1;
    private ProgressBar progressBar2;
    private ProgressBar progressBar3;
    private ProgressBar progressBar4;
    /**
     * Per-slot image state, four strings for each of the four slots: Base64 data waiting for
     * upload, the server file id after upload, the file name and the size string. The encoded data
     * is emptied once a file id arrives, and validateImagesPresent looks only at the file ids.
     */
    private String encodedImage1 = "";
    private String image1Fid = "";
    private String image1Name = "";
    private String image1Size = "";
    private String encodedImage2 = "";
    private String image2Fid = "";
    private String image2Name = "";
    private String image2Size = "";
    private String encodedImage3 = "";
    private String image3Fid = "";
    private String image3Name = "";
    private String image3Size = "";
    private String encodedImage4 = "";
    private String image4Fid = "";
    private String image4Name = "";
    private String image4Size = "";
    /**
     * File ids in upload order, sent as the challenge images. Each successful upload appends its
     * id, and clearImageFields removes a slot's old id before a new image replaces it. For
     * example, uploading to slot 3 and then slot 1 gives [fid3, fid1], which buildImageJson
     * captions img1 and img2.
     */
    private ArrayList<String> attachmentIds = new ArrayList<>();
    private boolean isLocationFetched = false;
    /**
     * Coordinates from the fused provider or the map screen. 0.0 means none has been set. Both are
     * sent to the server as strings and handed to the map screen as its starting point.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    /**
     * Category key set by govTypeSelectedListener: a fixed English key such as "Central
     * Government" or "RLB". validateGovernmentSelection and buildChallengeJson compare it ignoring
     * case, so the key and not the displayed label decides which rules and fields apply.
     */
    private String organizationCategory = "";
    private String stateId = "";
    private String districtId = "";
    private String ministryId = "";
    /**
     * Organisation type label read from string resources, or "_none" on the prompt row. It is sent
     * unchanged in field_corganization_type.
     */
    private String corganizationType = "";
    /**
     * Pledge value taken from the *_key string resources rather than from the displayed label, or
     * "_none" on the prompt. It is sent in field_cactivity_under.
     */
    private String cactivityUnder = "";
    /**
     * RLB ids from the state, parliamentary and assembly spinners. buildTidJson sends exactly one
     * of them, picked by assemblyRequired and isStateSubCategory.
     */
    private String rlbStateId = "";
    private String rlbParliamentaryId = "";
    /**
     * Starting value of the counter shown beside the summary. Only bindViews changes it, from a
     * restored draft; after that the summary watcher writes the counter text directly.
     */
    private int remainingSummaryChars = 500;
    /**
     * Row index captured when a remove icon is tapped. The delete dialog sends that row's id, and
     * inviteeDeleteCallback removes the row at this index when the server confirms.
     */
    private int selectedInviteeIndex = 0;
    /**
     * Row index captured when an edit icon is tapped. saveInvitee skips this row in its duplicate
     * check, updateInvitee sends its id, and inviteeEditCallback writes the new values into it.
     */
    private int editedInviteeIndex = 0;
    /**
     * NID of the chosen campaign theme, or empty on the placeholder. hideCampaignChoice leaves it
     * unchanged, but buildChallengeJson sends it only while campaignRequired is true.
     */
    private String campaignId = "";
    /**
     * Id from the invited-by spinner, empty on its placeholder. buildTargetIdJson sends an empty
     * value as target_id "0".
     */
    private String parentChallengeId = "";
    /**
     * Titles shown by the campaign spinner. They are cleared and refilled in place on each theme
     * reply, so index i always matches entry i of sbThemeList.
     */
    private ArrayList<String> themeTitles = new ArrayList<String>();
    /**
     * Titles shown by the invited-by spinner, rebuilt on each reply so index i matches entry i of
     * invitedList.
     */
    private ArrayList<String> invitedTitles = new ArrayList<String>();
    /**
     * Set by the invitees radio group. While it is true, validateInvitees requires at least one
     * invitee in the list.
     */
    private boolean challengeRequired = false;
    /**
     * True while a role other than the first radio option is chosen. It makes
     * validateConstituencyName require the constituency name.
     */
    private boolean roleRequired = false;
    /**
     * Invitee values copied in saveInvitee before the create request. inviteeIdCallback builds the
     * new row from these, so the row shows what was sent even if the fields are edited while the
     * request is pending.
     */
    private String pendingName = "";
    private String pendingEmail = "";
    private String pendingMobile = "";
    /**
     * Slot 1 to 4 of the most recent upload, set by checkImageSelected; it stays 0 until the first
     * upload. The upload callbacks and clearImageSlot read it when the reply arrives to decide
     * which fields and which progress bar to update.
     */
    private int imageSlot = 0;
    /**
     * Child index of the checked role radio button, stored by the role radio listener. Indices 1
     * to 4 map to role codes in getRoleType, and any non-zero value makes buildChallengeJson send
     * the role and constituency fields.
     */
    private int roleMode = 0;
    /**
     * Choice made in the image source dialog. chooseImageSource resets it to true each time it
     * opens the dialog, matching the preselected camera row, so pressing OK without tapping a row
     * opens the camera.
     */
    private boolean isCameraSelected = true;
    /**
     * Record which image action is waiting for a permission answer so that
     * onRequestPermissionsResult can resume it. checkImagePermissions sets the camera flag and
     * pickImageFromGallery sets the gallery flag, each clearing the other.
     */
    private boolean pendingGalleryPick = false;
    private boolean pendingCameraPick = false;
    /**
     * At most one of these four flags is true. formClickListener sets them before opening the
     * image chooser so the chosen image goes to the right slot.
     */
    private boolean isImage1Pending = false;
    private boolean isImage2Pending = false;
    private boolean isImage3Pending = false;
    private boolean isImage4Pending = false;
    /**
     * True when the chosen RLB state has parliamentary constituencies. It makes the parliamentary
     * choice required in validation and makes buildTidJson send that id instead of the state id.
     */
    private boolean isStateSubCategory = false;
    /**
     * True once a parliamentary constituency with assembly constituencies is chosen. It makes the
     * assembly choice required and makes buildTidJson send assemblyConstituencyId.
     */
    private boolean assemblyRequired = false;
    /**
     * Switches saveInvitee between updating and creating an invitee. An edit icon sets it, and it
     * is cleared after a confirmed update or when deletion is confirmed in the delete dialog.
     */
    private boolean isEditingInvitee = false;
    private String defaultValue ="";
    private String imageKey;
    private ArrayList<String> selectedValues = new ArrayList<>();
    private boolean isBusy = false;
    private boolean isFirstLaunch = true;
    private String activityLat = "";
    private String activityLong = "";
    private String _embed_video = "";

    /**
     * One click handler for the four image views and three buttons. Each case picks its action by
     * view id, and the keyboard is hidden before any of them runs.
     */
    private View.OnClickListener formClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UiUtils.hideKeyboard(getActivity());
            switch (v.getId()) {
                case R.id.imgUpload1:
                    isImage1Pending = true;
                    isImage2Pending = false;
                    isImage3Pending = false;
                    isImage4Pending = false;
                    // chooseImageSource only opens a dialog. The raised slot flag stays set until
                    // another image view is tapped, so the result that comes back later still
                    // finds its slot.
                    chooseImageSource();
                    break;
                case R.id.imgUpload2:
                    isImage1Pending = false;
                    isImage2Pending = true;
                    isImage3Pending = false;
                    isImage4Pending = false;
                    chooseImageSource();
                    break;
                case R.id.imgUpload3:
                    isImage1Pending = false;
                    isImage2Pending = false;
                    isImage3Pending = true;
                    isImage4Pending = false;
                    chooseImageSource();
                    break;
                case R.id.imgUpload4:
                    isImage1Pending = false;
                    isImage2Pending = false;
                    isImage3Pending = false;
                    isImage4Pending = true;
                    chooseImageSource();
                    break;
                // The add-more button both creates new invitees and saves edits. saveInvitee
                // chooses between them by isEditingInvitee.
                case R.id.txt_fragment_start_challenge_next_addmore:
                    StartChallengeFragment.this.saveInvitee();
                    break;
                // Starts the fused-location path. The map button below opens the map screen
                // instead, and its result arrives in onResult.
                case R.id.btnCurLocation:
                    StartChallengeFragment.this.detectCurrentLocation();
                    break;
                case R.id.btnSelMap:
                    StartChallengeFragment.this.openLocationMap();
                    break;
            }
        }
    };

    /**
     * Sets organizationCategory from the chosen government type, then clears dependent fields and loads the
     * data that type needs.
     */
    private AdapterView.OnItemSelectedListener govTypeSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            StartChallengeFragment.this.clearInputFocus();
            // Each branch compares the label at the chosen position with a string resource,
            // ignoring case, so matching follows the labels built in bindViews rather than fixed
            // positions.
            if (StartChallengeFragment.this.organizationCategories.get(position).equalsIgnoreCase(StartChallengeFragment.this.activity.getResources().getString(R.string.spn_select_one))) {
                // The prompt row clears the free-text name, the state level and the ministry
                // level. The RLB fields are not reset on this path.
                StartChallengeFragment.this.organizationCategory = "_none";
                StartChallengeFragment.this.hideTextInput();
                StartChallengeFragment.this.resetPlaceFields();
                StartChallengeFragment.this.resetCategories();
            } else if (StartChallengeFragment.this.organizationCategories.get(position).equalsIgnoreCase(StartChallengeFragment.this.activity.getResources().getString(R.string.spn_central_gov))) {
                // Central Government clears the state and RLB levels and starts the ministry
                // fetch. loadCategories sets this spinner back to position 0 when offline, which
                // runs this listener again with the prompt.
                StartChallengeFragment.this.organizationCategory = "Central Government";
                StartChallengeFragment.this.hideTextInput();
                StartChallengeFragment.this.resetPlaceFields();
                StartChallengeFragment.this.resetRlbFields();
                StartChallengeFragment.this.loadCategories();
            } else if (StartChallengeFragment.this.organizationCategories.get(position).equalsIgnoreCase(StartChallengeFragment.this.activity.getResources().getString(R.string.spn_state_gov))) {
                // State Government clears the ministry and RLB levels. The state level is rebuilt
                // from scratch by stateCallback when the list arrives.
                StartChallengeFragment.this.organizationCategory = "State Government";
                StartChallengeFragment.this.hideTextInput();
                StartChallengeFragment.this.resetRlbFields();
                StartChallengeFragment.this.resetCategories();
                // States load only when a network is available. Offline, the government type spinner goes
                // back to its first row so no stale state stays selected.
                if (StartChallengeFragment.this.app.isNetworkAvailable()) {
                    StartChallengeFragment.this.loadStates();
                } else {
                    UiUtils.showSnackBar(StartChallengeFragment.this.scrollView, StartChallengeFragment.this.getString(R.string.msg_connection));
                    StartChallengeFragment.this.govTypeSpinner.setSelection(0);
                }
            } else if (StartChallengeFragment.this.organizationCategories.get(position).equalsIgnoreCase(StartChallengeFragment.this.activity.getResources().getString(R.string.spn_ulb))) {
                // ULB only records the category. No level is reset, so any levels left from an
                // earlier choice stay as they are.
                StartChallengeFragment.this.organizationCategory = "ULB";
            } else if (StartChallengeFragment.this.organizationCategories.get(position).equalsIgnoreCase(StartChallengeFragment.this.activity.getResources().getString(R.string.spn_rlb))) {
                // RLB clears the state and ministry levels and starts the RLB state fetch.
                // rlbStateCallback shows the RLB section only after a "1" reply.
                StartChallengeFragment.this.organizationCategory = "RLB";
                StartChallengeFragment.this.hideTextInput();
                StartChallengeFragment.this.resetPlaceFields();
                StartChallengeFragment.this.resetCategories();
                // loadRlbStates resets this spinner to position 0 when offline, which runs this
                // listener again with the prompt.
                StartChallengeFragment.this.loadRlbStates();
            } else if (StartChallengeFragment.this.organizationCategories.get(position).equalsIgnoreCase(StartChallengeFragment.this.activity.getResources().getString(R.string.spn_privateorg))) {
                // Private organisation also only records the category, with no reset of other
                // levels.
                StartChallengeFragment.this.organizationCategory = "private_organization";
            } else if (StartChallengeFragment.this.organizationCategories.get(position).equalsIgnoreCase(StartChallengeFragment.this.activity.getResources().getString(R.string.spn_others))) {
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private AdapterView.OnItemSelectedListener orgTypeSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            StartChallengeFragment.this.clearInputFocus();
            // Each organisation type stores its display string from resources, so the value sent
            // is the label in the app's current language.
            if (StartChallengeFragment.this.organizationTypes.get(position).equalsIgnoreCase(StartChallengeFragment.this.activity.getResources().getString(R.string.spn_select_orgtype))) {
                StartChallengeFragment.this.corganizationType = "_none";
            } else if (StartChallengeFragment.this.organizationTypes.get(position).equalsIgnoreCase(StartChallengeFragment.this.activity.getResources().getString(R.string.spn_womenorg))) {
                // For each matching label the stored value is the same resource string that
                // matched.
                StartChallengeFragment.this.corganizationType = StartChallengeFragment.this.activity.getResources().getString(R.string.spn_womenorg);
            } else if (StartChallengeFragment.this.organizationTypes.get(position).equalsIgnoreCase(StartChallengeFragment.this.activity.getResources().getString(R.string.spn_medical))) {
                StartChallengeFragment.this.corganizationType = StartChallengeFragment.this.activity.getResources().getString(R.string.spn_medical);
            } else if (StartChallengeFragment.this.organizationTypes.get(position).equalsIgnoreCase(StartChallengeFragment.this.activity.getResources().getString(R.string.spn_armedforces))) {
                StartChallengeFragment.this.corganizationType = StartChallengeFragment.this.activity.getResources().getString(R.string.spn_armedforces);
            } else if (StartChallengeFragment.this.organizationTypes.get(position).equalsIgnoreCase(StartChallengeFragment.this.activity.getResources().getString(R.string.spn_paramilforce))) {
                StartChallengeFragment.this.corganizationType = StartChallengeFragment.this.activity.getResources().getString(R.string.spn_paramilforce);
            } else if (StartChallengeFragment.this.organizationTypes.get(position).equalsIgnoreCase(StartChallengeFragment.this.activity.getResources().getString(R.string.spn_eduinsti))) {
                StartChallengeFragment.this.corganizationType = StartChallengeFragment.this.activity.getResources().getString(R.string.spn_eduinsti);
            } else if (StartChallengeFragment.this.organizationTypes.get(position).equalsIgnoreCase(StartChallengeFragment.this.activity.getResources().getString(R.string.spn_youth))) {
                StartChallengeFragment.this.corganizationType = StartChallengeFragment.this.activity.getResources().getString(R.string.spn_youth);
            } else if (StartChallengeFragment.this.organizationTypes.get(position).equalsIgnoreCase(StartChallengeFragment.this.activity.getResources().getString(R.string.spn_sports))) {
                StartChallengeFragment.this.corganizationType = StartChallengeFragment.this.activity.getResources().getString(R.string.spn_sports);
            } else if (StartChallengeFragment.this.organizationTypes.get(position).equalsIgnoreCase(StartChallengeFragment.this.activity.getResources().getString(R.string.spn_others))) {
                StartChallengeFragment.this.corganizationType = StartChallengeFragment.this.activity.getResources().getString(R.string.spn_others);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private AdapterView.OnItemSelectedListener pledgeSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            StartChallengeFragment.this.clearInputFocus();
            // The prompt maps to "_none". The two pledges map to their separate *_key resources
            // instead of the labels shown.
            if (StartChallengeFragment.this.pledgeOptions.get(position).equalsIgnoreCase(StartChallengeFragment.this.activity.getResources().getString(R.string.spn_select_pledge))) {
                StartChallengeFragment.this.cactivityUnder = "_none";
            } else {
                if (StartChallengeFragment.this.pledgeOptions.get(position).equalsIgnoreCase(StartChallengeFragment.this.activity.getResources().getString(R.string.spn_swachhpledge))) {
                    // The early return ends the checks once the first pledge matches.
                    StartChallengeFragment.this.cactivityUnder = StartChallengeFragment.this.activity.getResources().getString(R.string.spn_swachhpledge_key);
                    return;
                }
                if (StartChallengeFragment.this.pledgeOptions.get(position).equalsIgnoreCase(StartChallengeFragment.this.activity.getResources().getString(R.string.spn_segregatepledge))) {
                    StartChallengeFragment.this.cactivityUnder = StartChallengeFragment.this.activity.getResources().getString(R.string.spn_segregatepledge_key);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private AdapterView.OnItemSelectedListener stateSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The guard skips events that arrive before stateCallback has built stateList. The
            // position indexes stateList because the spinner labels were built from it in the same
            // order.
            if (StartChallengeFragment.this.stateList != null && StartChallengeFragment.this.stateList.size() > 0) {
                // The prompt is recognised by its name. Choosing it hides the district spinner and
                // clears both ids, so the district rule in validation no longer applies.
                if (StartChallengeFragment.this.stateList.get(position).getName().equalsIgnoreCase(StartChallengeFragment.this.activity.getResources().getString(R.string.spn_select_state))) {
                    StartChallengeFragment.this.districtSpinner.setVisibility(View.GONE);
                    StartChallengeFragment.this.stateId = "";
                    StartChallengeFragment.this.districtId = "";
                    if (StartChallengeFragment.this.districtList != null) {
                        StartChallengeFragment.this.districtList = null;
                    }
                } else {
                    // Choosing a state clears districtId before the district list loads, so a
                    // district from another state cannot pass validation.
                    StartChallengeFragment.this.stateId = StartChallengeFragment.this.stateList.get(position).getId();
                    StartChallengeFragment.this.districtId = "";
                    if (StartChallengeFragment.this.app.isNetworkAvailable()) {
                        StartChallengeFragment.this.loadDistricts(StartChallengeFragment.this.stateList.get(position).getId());
                    } else {
                        UiUtils.showSnackBar(StartChallengeFragment.this.scrollView, StartChallengeFragment.this.getString(R.string.msg_connection));
                    }
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private AdapterView.OnItemSelectedListener districtSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the placeholder added by districtCallback and is recognised by its
            // name, so it clears districtId.
            if (StartChallengeFragment.this.districtList != null && StartChallengeFragment.this.districtList.size() > 0) {
                if (StartChallengeFragment.this.districtList.get(position).getName().equalsIgnoreCase(StartChallengeFragment.this.activity.getResources().getString(R.string.spn_select_district))) {
                    StartChallengeFragment.this.districtId = "";
                } else {
                    StartChallengeFragment.this.districtId = StartChallengeFragment.this.districtList.get(position).getId();
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Keeps ministryId and the department and category views in step with the chosen ministry.
     */
    private AdapterView.OnItemSelectedListener ministrySelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Skips events that arrive before ministryCallback has filled the list. The position
            // indexes ministryCategoryList directly.
            if (StartChallengeFragment.this.ministryCategoryList != null && StartChallengeFragment.this.ministryCategoryList.size() > 0) {
                if (StartChallengeFragment.this.ministryCategoryList.get(position).getName().equalsIgnoreCase(StartChallengeFragment.this.activity.getResources().getString(R.string.spn_select_ministry))) {
                    StartChallengeFragment.this.ministrySubcategorySpinner.setVisibility(View.GONE);
                    // The prompt removes the sub-category list and any added spinner, so neither
                    // level is validated or sent.
                    StartChallengeFragment.this.ministryId = "";
                    if (StartChallengeFragment.this.ministrySubCategoryList != null) {
                        StartChallengeFragment.this.ministrySubCategoryList = null;
                    }
                    StartChallengeFragment.this.ministryExtendedLayout.setVisibility(View.GONE);
                    StartChallengeFragment.this.ministryExtendedLayout.removeAllViews();
                } else {
                    // Choosing a ministry records its id and empties departmentIds, so ids from
                    // another ministry are not sent. With no sub-categories, buildTermListJson
                    // falls back to ministryId.
                    StartChallengeFragment.this.ministryId = StartChallengeFragment.this.ministryCategoryList.get(position).getId();
                    StartChallengeFragment.this.departmentIds.clear();
                    // isSubCategory is a string. Only "true", in any case, loads the department
                    // list; any other value hides the lower levels.
                    if (StartChallengeFragment.this.ministryCategoryList.get(position).getIsSubCategory().equalsIgnoreCase("true")) {
                        StartChallengeFragment.this.loadMinistrySubCategory(StartChallengeFragment.this.ministryCategoryList.get(position).getId());
                    } else {
                        StartChallengeFragment.this.ministrySubcategorySpinner.setVisibility(View.GONE);
                        if (StartChallengeFragment.this.ministrySubCategoryList != null) {
                            StartChallengeFragment.this.ministrySubCategoryList = null;
                        }
                        StartChallengeFragment.this.ministryExtendedLayout.setVisibility(View.GONE);
                        StartChallengeFragment.this.ministryExtendedLayout.removeAllViews();
                    }
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Adds department ids to departmentIds and loads deeper categories when a department has
     * them.
     */
    private AdapterView.OnItemSelectedListener subCategorySelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (StartChallengeFragment.this.ministrySubCategoryList != null && StartChallengeFragment.this.ministrySubCategoryList.size() > 0) {
                if (StartChallengeFragment.this.ministrySubCategoryList.get(position).getName().equalsIgnoreCase(StartChallengeFragment.this.activity.getResources().getString(R.string.spn_select_department))) {
                    StartChallengeFragment.this.departmentIds.clear();
                    StartChallengeFragment.this.ministryExtendedLayout.setVisibility(View.GONE);
                    StartChallengeFragment.this.ministryExtendedLayout.removeAllViews();
                } else {
                    // Each department pick replaces the ids collected so far, so departmentIds
                    // starts with the chosen department.
                    StartChallengeFragment.this.departmentIds.clear();
                    StartChallengeFragment.this.departmentIds.add(StartChallengeFragment.this.ministrySubCategoryList.get(position).getId());
                    // A department that has its own children gets a second spinner from
                    // subCategoryCallback. Otherwise any added spinner is removed, and
                    // departmentIds keeps its single entry.
                    if (StartChallengeFragment.this.ministrySubCategoryList.get(position).getIsSubCategory().equalsIgnoreCase("true")) {
                        StartChallengeFragment.this.loadSubCategory(StartChallengeFragment.this.ministrySubCategoryList.get(position).getId());
                    } else {
                        StartChallengeFragment.this.ministryExtendedLayout.setVisibility(View.GONE);
                        StartChallengeFragment.this.ministryExtendedLayout.removeAllViews();
                    }
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Handles the ministry list request. Every path, failure included, ends by hiding the host's
     * progress indicator, so a new early return must also hide it. A reply that arrives after
     * detach, when getActivity() returns null, only hides it through the kept activity.
     */
    private final Callback<PojoMinistryCategory> ministryCallback = new Callback<PojoMinistryCategory>() {
        @Override
        public void onFailure(Call<PojoMinistryCategory> call, Throwable t) {
            if (!isAdded()) { ((ActivityHome) activity).setProgressVisible(false); return; }
            UiUtils.showSnackBar(StartChallengeFragment.this.scrollView, StartChallengeFragment.this.getString(R.string.message_something_wrong));
            // resetMinistrySelection sets the government type spinner back to position 0, which
            // clears the other levels through govTypeSelectedListener.
            StartChallengeFragment.this.resetMinistrySelection();
            ((ActivityHome) StartChallengeFragment.this.getActivity()).setProgressVisible(false);
        }

        @Override
        public void onResponse(Call<PojoMinistryCategory> call, Response<PojoMinistryCategory> response) {
            if (!isAdded()) { ((ActivityHome) activity).setProgressVisible(false); return; }
            if (response == null || !response.isSuccessful() || response.body() == null) {
                StartChallengeFragment.this.resetMinistrySelection();
                UiUtils.showSnackBar(StartChallengeFragment.this.scrollView, StartChallengeFragment.this.getString(R.string.message_something_wrong));
            } else {
                PojoMinistryCategory pojoMinistryCategory = response.body();
                // A reply counts as success only when _resultflag is "1", ignoring case. An empty
                // or different flag is handled like a failed call.
                if (TextUtils.isEmpty(pojoMinistryCategory.get_resultflag()) || !pojoMinistryCategory.get_resultflag().equalsIgnoreCase("1")) {
                    StartChallengeFragment.this.resetMinistrySelection();
                    UiUtils.showSnackBar(StartChallengeFragment.this.scrollView, StartChallengeFragment.this.getString(R.string.message_something_wrong));
                } else {
                    // The prompt entry is put into the list itself, with id "0" and isSubCategory
                    // "false". This keeps spinner positions equal to list indices and stops the
                    // prompt from loading sub-categories.
                    PojoMinistryCategoryDetail defaultMinistry = new PojoMinistryCategoryDetail();
                    ArrayList spinnerArray = new ArrayList();
                    StartChallengeFragment.this.ministryCategoryList = new ArrayList();
                    defaultMinistry.setId("0");
                    defaultMinistry.setName(StartChallengeFragment.this.activity.getResources().getString(R.string.spn_select_ministry));
                    defaultMinistry.setIsSubCategory("false");
                    StartChallengeFragment.this.ministryCategoryList.add(defaultMinistry);
                    // The ministry rows from the reply follow the prompt, so the first real
                    // ministry is at position 1.
                    StartChallengeFragment.this.ministryCategoryList.addAll(pojoMinistryCategory.getMinistrylist());
                    StartChallengeFragment.this.ministryRowLayout.setVisibility(View.VISIBLE);
                    StartChallengeFragment.this.ministrySpinner.setVisibility(View.VISIBLE);
                    for (int i=0;i<StartChallengeFragment.this.ministryCategoryList.size(); i++) {
                        spinnerArray.add(StartChallengeFragment.this.ministryCategoryList.get(i).getName());
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter(StartChallengeFragment.this.activity, R.layout.spinner_textview, spinnerArray);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    StartChallengeFragment.this.ministrySpinner.setAdapter(adapter);
                    // Selecting position 0 makes ministrySelectedListener see the prompt and clear
                    // ministryId and the lower levels.
                    StartChallengeFragment.this.ministrySpinner.setSelection(0);
                }
            }
            ((ActivityHome) StartChallengeFragment.this.getActivity()).setProgressVisible(false);
        }
    };

    /**
     * Handles the department list for the chosen ministry. It follows the same rules as
     * ministryCallback, but errors reset only the sub-category spinner. Progress is hidden on
     * every path, after detach too.
     */
    private final Callback<PojoMinistrySubCategory> ministrySubCategoryCallback = new Callback<PojoMinistrySubCategory>() {
        @Override
        public void onFailure(Call<PojoMinistrySubCategory> call, Throwable t) {
            if (!isAdded()) { ((ActivityHome) activity).setProgressVisible(false); return; }
            UiUtils.showSnackBar(StartChallengeFragment.this.scrollView, StartChallengeFragment.this.getString(R.string.message_something_wrong));
            StartChallengeFragment.this.resetSubCategorySpinner();
            ((ActivityHome) StartChallengeFragment.this.getActivity()).setProgressVisible(false);
        }

        @Override
        public void onResponse(Call<PojoMinistrySubCategory> call, Response<PojoMinistrySubCategory> response) {
            if (!isAdded()) { ((ActivityHome) activity).setProgressVisible(false); return; }
            if (response == null || !response.isSuccessful() || response.body() == null) {
                StartChallengeFragment.this.resetSubCategorySpinner();
                UiUtils.showSnackBar(StartChallengeFragment.this.scrollView, StartChallengeFragment.this.getString(R.string.message_something_wrong));
            } else {
                PojoMinistrySubCategory pojoMinistrySubCategory = response.body();
                if (TextUtils.isEmpty(pojoMinistrySubCategory.get_resultflag()) || !pojoMinistrySubCategory.get_resultflag().equalsIgnoreCase("1")) {
                    StartChallengeFragment.this.resetSubCategorySpinner();
                    UiUtils.showSnackBar(StartChallengeFragment.this.scrollView, StartChallengeFragment.this.getString(R.string.message_something_wrong));
                } else {
                    ArrayList spinnerArray = new ArrayList();
                    PojoMonistrySubCategoryDetail defaultDepartment = new PojoMonistrySubCategoryDetail();
                    // Each reply replaces the department list. Index 0 is the department prompt,
                    // which subCategorySelectedListener recognises by its name.
                    StartChallengeFragment.this.ministrySubCategoryList = new ArrayList();
                    defaultDepartment.setId("0");
                    defaultDepartment.setName(StartChallengeFragment.this.activity.getResources().getString(R.string.spn_select_department));
                    defaultDepartment.setIsSubCategory("false");
                    StartChallengeFragment.this.ministrySubCategoryList.add(defaultDepartment);
                    StartChallengeFragment.this.ministrySubCategoryList.addAll(pojoMinistrySubCategory.getMinistrylist());

                    StartChallengeFragment.this.ministrySubcategorySpinner.setVisibility(View.VISIBLE);
                    for (int i=0; i<StartChallengeFragment.this.ministrySubCategoryList.size(); i++) {
                        spinnerArray.add(StartChallengeFragment.this.ministrySubCategoryList.get(i).getName());
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter(StartChallengeFragment.this.activity, R.layout.spinner_textview, spinnerArray);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    StartChallengeFragment.this.ministrySubcategorySpinner.setAdapter(adapter);
                    // Position 0 triggers the prompt branch of subCategorySelectedListener, which
                    // empties departmentIds and removes any deeper spinner.
                    StartChallengeFragment.this.ministrySubcategorySpinner.setSelection(0);
                }
            }
            ((ActivityHome) StartChallengeFragment.this.getActivity()).setProgressVisible(false);
        }
    };

    /**
     * Builds a third level below the chosen department: a spinner inflated into
     * ministryExtendedLayout, whose list and listener belong to this reply only. Errors hide that
     * level and reset the department spinner. The host's progress indicator is hidden on every
     * path.
     */
    private final Callback<PojoMinistrySubCategory> subCategoryCallback = new Callback<PojoMinistrySubCategory>() {
        @Override
        public void onResponse(Call<PojoMinistrySubCategory> call, Response<PojoMinistrySubCategory> response) {
            if (!isAdded()) { ((ActivityHome) activity).setProgressVisible(false); return; }
            if (response == null || !response.isSuccessful() || response.body() == null) {
                // resetRoleSpinner hides the added level and returns the department spinner to its
                // prompt, which in turn empties departmentIds.
                resetRoleSpinner();
                UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
            } else {
                final PojoMinistrySubCategory ministrySubCategory = response.body();
                if (!TextUtils.isEmpty(ministrySubCategory.get_resultflag()) && ministrySubCategory.get_resultflag().equalsIgnoreCase("1")) {
                    final ArrayList<PojoMonistrySubCategoryDetail> ministryList = new ArrayList<>();
                    ArrayAdapter<String> adapter;
                    final PojoMonistrySubCategoryDetail defaultRole = new PojoMonistrySubCategoryDetail();
                    ArrayList<String> spinnerArray = new ArrayList<>();
                    // Inflated without a parent, so the MATCH_PARENT params passed to addView
                    // below decide its size in the container.
                    View roleView = LayoutInflater.from(activity).inflate(R.layout.spinner_layout, null);
                    Spinner roleSpinner1;
                    defaultRole.setId("0");
                    defaultRole.setName(activity.getResources().getString(R.string.spn_select_department));
                    defaultRole.setIsSubCategory("false");
                    ministryList.add(defaultRole);
                    ministryList.addAll(ministrySubCategory.getMinistrylist());
                    ministryExtendedLayout.setVisibility(View.VISIBLE);
                    for (int i = 0; i < ministryList.size(); i++) {
                        spinnerArray.add(ministryList.get(i).getName());
                    }
                    adapter = new ArrayAdapter<String>(activity, R.layout.spinner_textview, spinnerArray);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // A newly inflated spinner view replaces the container's one on every successful
                    // response.
                    ministryExtendedLayout.removeAllViews();
                    ministryExtendedLayout.addView(roleView, params);
                    roleSpinner1 = (Spinner) roleView.findViewById(R.id.spn_fragment_submit_activity_next_organizationinfo_type_extended);
                    roleSpinner1.setAdapter(adapter);
                    roleSpinner1.setSelection(0);
                    roleSpinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int pos, long id) {
                            // Selecting the placeholder drops only the entry at index 1, and only
                            // when the list holds more than one entry. Selecting a real department
                            // puts its id at index 1. For example, [a, b] becomes [a] on the
                            // placeholder, and [a] or [a, b] becomes [a, d] on department d.
                            if (ministryList.size() > 0) {
                                if (ministryList.get(pos).getName().equalsIgnoreCase(activity.getResources().getString(R.string.spn_select_department))) {
                                    if (departmentIds.size() > 1) {
                                        departmentIds.remove(1);
                                    }
                                } else if (departmentIds.size() > 1) {
                                    departmentIds.set(1, ministryList.get(pos).getId());
                                } else {
                                    departmentIds.add(ministryList.get(pos).getId());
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
            if (!isAdded()) { ((ActivityHome) activity).setProgressVisible(false); return; }
            UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
            resetRoleSpinner();
            ((ActivityHome) getActivity()).setProgressVisible(false);
        }
    };
    /**
     * Rebuilds the state spinner with an id "0" placeholder at position 0. On any failure it
     * resets the state selection instead.
     */
    private final Callback<PojoStateList> stateCallback = new Callback<PojoStateList>() {
        @Override
        public void onResponse(Call<PojoStateList> call, Response<PojoStateList> response) {
            if (!isAdded()) { ((ActivityHome) activity).setProgressVisible(false); return; }
            if (response == null || !response.isSuccessful() || response.body() == null) {
                resetStateSelection();
                UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
            } else {
                final PojoStateList stateListResponse = response.body();
                if (!TextUtils.isEmpty(stateListResponse.get_resultflag()) && stateListResponse.get_resultflag().equalsIgnoreCase("1")) {
                    ArrayList<String> spinnerArray = new ArrayList<>();
                    PojoStateListDetail defaultState = new PojoStateListDetail();
                    ArrayAdapter<String> adapter;
                    defaultState.setId("0");
                    defaultState.setName(activity.getResources().getString(R.string.spn_select_state));
                    stateList = new ArrayList<>();
                    stateList.add(defaultState);
                    stateList.addAll(stateListResponse.getStatelist());
                    // The state row and spinner become visible only here.
                    // validateGovernmentSelection checks the state rule only while this spinner is
                    // visible, so the rule applies only after a list has loaded.
                    stateLayout.setVisibility(View.VISIBLE);
                    stateSpinner.setVisibility(View.VISIBLE);
                    for (int i = 0; i < stateList.size(); i++) {
                        spinnerArray.add(stateList.get(i).getName());
                    }
                    adapter = new ArrayAdapter<>(activity, R.layout.spinner_textview, spinnerArray);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    stateSpinner.setAdapter(adapter);
                    // Selecting the prompt makes stateSelectedListener clear stateId and
                    // districtId and hide the district spinner.
                    stateSpinner.setSelection(0);
                } else {
                    resetStateSelection();
                    UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));

                }
            }
            ((ActivityHome) getActivity()).setProgressVisible(false);
        }

        @Override
        public void onFailure(Call<PojoStateList> call, Throwable t) {
            if (!isAdded()) { ((ActivityHome) activity).setProgressVisible(false); return; }
            UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
            resetStateSelection();
            ((ActivityHome) getActivity()).setProgressVisible(false);
        }
    };
    /**
     * Same pattern as the state list. A district id "0" placeholder sits at position 0, and
     * failures reset the district selection.
     */
    private final Callback<PojoDistrictList> districtCallback = new Callback<PojoDistrictList>() {
        @Override
        public void onResponse(Call<PojoDistrictList> call, Response<PojoDistrictList> response) {
            if (!isAdded()) { ((ActivityHome) activity).setProgressVisible(false); return; }
            if (response == null || !response.isSuccessful() || response.body() == null) {
                // resetDistrictSelection hides the district spinner and returns the state spinner
                // to its prompt, which clears stateId through the state listener.
                resetDistrictSelection();
                UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
            } else {
                final PojoDistrictList districtListResponse = response.body();
                if (!TextUtils.isEmpty(districtListResponse.get_resultflag()) && districtListResponse.get_resultflag().equalsIgnoreCase("1")) {
                    PojoDistrictListDetail defaultDistrict = new PojoDistrictListDetail();
                    ArrayList<String> spinnerArray = new ArrayList<>();
                    ArrayAdapter<String> adapter;
                    districtList = new ArrayList<>();
                    defaultDistrict.setId("0");
                    defaultDistrict.setName(activity.getResources().getString(R.string.spn_select_district));
                    districtList.add(defaultDistrict);
                    districtList.addAll(districtListResponse.getDistrictlist());
                    // Showing the district spinner turns on the district rule in validation, so
                    // once a list has loaded a district must be chosen.
                    districtSpinner.setVisibility(View.VISIBLE);
                    for (int i = 0; i < districtList.size(); i++) {
                        spinnerArray.add(districtList.get(i).getName());
                    }
                    adapter = new ArrayAdapter<>(activity, R.layout.spinner_textview, spinnerArray);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    districtSpinner.setAdapter(adapter);
                    districtSpinner.setSelection(0);
                } else {
                    resetDistrictSelection();
                    UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));

                }
            }
            ((ActivityHome) getActivity()).setProgressVisible(false);
        }

        @Override
        public void onFailure(Call<PojoDistrictList> call, Throwable t) {
            if (!isAdded()) { ((ActivityHome) activity).setProgressVisible(false); return; }
            UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
            resetDistrictSelection();
            ((ActivityHome) getActivity()).setProgressVisible(false);
        }
    };
    /**
     * Handles the reply to the challenge post. A 403 opens the login prompt, flag "1" notifies the
     * invitees and shows the success dialog, flag "0" shows the server message, and anything else
     * shows the generic error. Progress is hidden only while the fragment is added.
     */
    private Callback<PojoSubmitActivity> submitCallback = new Callback<PojoSubmitActivity>() {
        @Override
        public void onResponse(Call<PojoSubmitActivity> call, Response<PojoSubmitActivity> response) {
            if (isAdded()) {
                if (response == null) {
                    UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
                } else if (response.code() == 403) {
                    ((ActivityHome) activity).showLoginPrompt(activity.getResources().getString(R.string.backstack_login_submitactivitynext),
                            activity.getResources().getString(R.string.tag_submitactivity_next), activity.getResources().getString(R.string.session_expired), true);
                } else {
                    if (!response.isSuccessful() || response.body() == null) {
                        UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
                    } else {
                        PojoSubmitActivity pojoSubmitActivity = response.body();
                        if (!TextUtils.isEmpty(pojoSubmitActivity.get_resultflag())) {
                            if (pojoSubmitActivity.get_resultflag().equalsIgnoreCase("1")) {
                                String inviteeEmails = "";
                                // Builds a comma list of invitee emails. For invitees a and b the
                                // loop gives "a,b," and the substring drops the trailing comma,
                                // giving "a,b". With no invitees the string stays empty.
                                if (inviteeList.size() > 0) {
                                    for (int i = 0; i < inviteeList.size(); i++) {
                                        inviteeEmails += inviteeList.get(i).getInvitee_email() + ",";
                                    }

                                    inviteeEmails = inviteeEmails.substring(0, inviteeEmails.length() - 1);
                                }
                                // The push request reuses the stored session name, token and id
                                // along with the invitation text resource.
                                app.sendPushNotification(inviteeEmails, preferenceHelper.getEncryptedString(activity.getResources().getString(R.string.pref_session_name)),
                                        preferenceHelper.getEncryptedString(activity.getResources().getString(R.string.pref_session_token)),
                                        preferenceHelper.getEncryptedString(activity.getResources().getString(R.string.pref_session_id)), activity.getResources().getString(R.string.challenge_invitation_notification));
                                // After a successful submit, the static summary and invitee list
                                // are reset so the next challenge starts empty.
                                summaryText = "";
                                if (inviteeList != null)
                                    inviteeList.clear();
                                clearInputFocus();
                                showSuccessDialog();
                            } else if (!pojoSubmitActivity.get_resultflag().equalsIgnoreCase("0")) {
                                UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
                            } else if (!TextUtils.isEmpty(pojoSubmitActivity.getMessage())) {
                                UiUtils.showSnackBar(scrollView, pojoSubmitActivity.getMessage());
                            }
                        } else if (!TextUtils.isEmpty(pojoSubmitActivity.getMessage())) {
                            UiUtils.showSnackBar(scrollView, pojoSubmitActivity.getMessage());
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
            if (isAdded() && getActivity() != null) {
                ((ActivityHome) getActivity()).setProgressVisible(false);
                UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
            }
        }
    };
    /**
     * Handles the upload for the slot in imageSlot. On success it keeps the returned file id and
     * drops the Base64 data. Any failure other than 403 empties the slot and restores its
     * placeholder. Every handled reply hides that slot's progress bar.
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
                            // Success requires flag "1" and a non-empty fid. Any other flag, or a
                            // missing fid with flag "1", goes to the failure branches below.
                            if (pojoUploadImage.get_resultflag().equalsIgnoreCase("1") && !TextUtils.isEmpty(pojoUploadImage.getFileinfo().getFid())) {
                                UiUtils.showSnackBar(scrollView, context.getResources().getString(R.string.image_uploaded_successfully));
                                if (imageSlot == 1) {
                                    // The Base64 data is dropped because the server now holds the
                                    // file; only the file id is needed for the challenge post.
                                    encodedImage1 = "";
                                    // For slot 1 the file id is kept in image1Fid.
                                    image1Fid = pojoUploadImage.getFileinfo().getFid();
                                    // The id is appended to the list, so attachmentIds records the
                                    // images in upload order rather than slot order.
                                    attachmentIds.add(image1Fid);
                                } else if (imageSlot == 2) {
                                    encodedImage2 = "";
                                    // For slot 2 the file id is kept in image2Fid.
                                    image2Fid = pojoUploadImage.getFileinfo().getFid();
                                    attachmentIds.add(image2Fid);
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
                // The slot's progress bar is hidden on every path here, including the 403 path,
                // which does not clear the slot.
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
                // clearImageSlot runs before the bar is hidden. Neither step changes imageSlot.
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
     * Fills the address from a reverse-geocoding reply. Only status "OK" with at least one result
     * and a non-empty formatted address is used; every other case shows the manual-entry message
     * and unlocks the address field.
     */
    private final Callback<PojoLocation> locationCallback = new Callback<PojoLocation>() {
        @Override
        public void onResponse(Call<PojoLocation> call, Response<PojoLocation> response) {
            if (isAdded()) {
                if (response == null || !response.isSuccessful() || response.body() == null) {
                    resetLocationField();
                } else {
                    final PojoLocation locationResponse = response.body();
                    if (locationResponse.getResults() == null || locationResponse.getResults().size() <= 0) {
                        resetLocationField();
                    } else {
                        String status = locationResponse.getStatus();
                        if (!TextUtils.isEmpty(status) && status.equalsIgnoreCase("OK")) {
                            // Only the first result's formatted address is used; any further
                            // results are ignored.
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
     * Handles the invitee delete reply. On a confirmed delete the row at selectedInviteeIndex is
     * removed, the add row reappears below nine invitees, the button label follows the remaining
     * count, and the entry fields are cleared.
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
                                // The index was captured when the remove icon was tapped, so the
                                // row removed is the one whose id was sent.
                                inviteeList.remove(selectedInviteeIndex);
                                // Nine invitees is the point at which the add row hides. For
                                // example, deleting one of 9 leaves 8 and shows the row again.
                                if (inviteeList.size() >= 9)
                                    addInviteeLayout.setVisibility(View.GONE);
                                else
                                    addInviteeLayout.setVisibility(View.VISIBLE);
                                // With no invitees left the button switches to its create label;
                                // otherwise it keeps the add-more label.
                                if (inviteeList.size() < 1)
                                    addMoreButton.setText(activity.getResources().getString(R.string.text_invitee_create));
                                else
                                    addMoreButton.setText(activity.getResources().getString(R.string.scchallenge_next_inviteeaddmore));
                                inviteeAdapter.notifyDataSetChanged();
                                // The list height is recomputed from its rows after every change
                                // so that all rows are shown at full height.
                                setListViewHeight(inviteeListView);
                                emailEdit.setText("");
                                nameInput.setText("");
                                inviteeMobileEditText.setText("");
                                nameInput.clearFocus();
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
            if (isAdded() && getActivity() != null) {
                ((ActivityHome) getActivity()).setProgressVisible(false);
                UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
            }
        }
    };

    /**
     * Handles the invitee update reply. A 403 opens the login prompt, flag "1" writes the change
     * into the edited row, a "0" shows the server message, and other replies show the generic
     * error. Progress is hidden on every handled reply.
     */
    private final Callback<PojoInviteeDelete> inviteeEditCallback = new Callback<PojoInviteeDelete>() {
        @Override
        public void onFailure(Call<PojoInviteeDelete> call, Throwable t) {
            if (isAdded() && getActivity() != null) {
                ((ActivityHome) getActivity()).setProgressVisible(false);
                UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
            }
        }

        @Override
        public void onResponse(Call<PojoInviteeDelete> call, Response<PojoInviteeDelete> response) {
            if (isAdded()) {
                if (response != null) {
                    if (response.code() == 403) {
                        redirectToLogin();
                    } else if (response.isSuccessful() && response.body() != null) {
                        PojoInviteeDelete pojoInviteeDelete = response.body();
                        if (!TextUtils.isEmpty(pojoInviteeDelete.get_resultflag())) {
                            if (pojoInviteeDelete.get_resultflag().equalsIgnoreCase("1")) {
                                // The row takes the field contents as they are when the reply
                                // arrives, not necessarily the values that were sent.
                                inviteeList.get(editedInviteeIndex).setInvitee_email(emailEdit.getText().toString().trim());
                                inviteeList.get(editedInviteeIndex).setInvitee_mobnumber(inviteeMobileEditText.getText().toString().trim());
                                inviteeList.get(editedInviteeIndex).setInvitee_name(nameInput.getText().toString().trim());
                                if (inviteeList.size() >= 9) {
                                    addInviteeLayout.setVisibility(View.GONE);
                                } else {
                                    addInviteeLayout.setVisibility(View.VISIBLE);
                                }
                                inviteeAdapter.notifyDataSetChanged();

                                // The button returns to the add-more label, since an edit always
                                // leaves at least one invitee in the list.
                                addMoreButton.setText(activity.getResources().getString(R.string.scchallenge_next_inviteeaddmore));

                                setListViewHeight(inviteeListView);
                                emailEdit.setText("");
                                nameInput.setText("");
                                inviteeMobileEditText.setText("");
                                nameInput.clearFocus();
                                emailEdit.clearFocus();
                                inviteeMobileEditText.clearFocus();
                                // Only a confirmed save clears the editing flag. A "0" or
                                // unknown flag leaves it set, along with the field contents.
                                isEditingInvitee = false ;
                                if (!TextUtils.isEmpty(pojoInviteeDelete.getMessage())) {
                                    UiUtils.showSnackBar(scrollView, pojoInviteeDelete.getMessage());
                                }
                            } else if (pojoInviteeDelete.get_resultflag().equalsIgnoreCase("0")) {
                                if (!TextUtils.isEmpty(pojoInviteeDelete.getMessage())) {
                                    UiUtils.showSnackBar(scrollView, pojoInviteeDelete.getMessage());
                                }
                            } else {
                                UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
                            }
                        } else {
                            if (!TextUtils.isEmpty(pojoInviteeDelete.getMessage())) {
                                UiUtils.showSnackBar(scrollView, pojoInviteeDelete.getMessage());
                            } else {
                                UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
                            }
                        }
                    } else {
                        UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
                    }
                } else {
                    UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
                }
                ((ActivityHome) getActivity()).setProgressVisible(false);
            }
        }
    };

    /**
     * Handles the reply to creating an invitee. On flag "1" it appends a row built from the server
     * node id and the pending values copied in saveInvitee, then resets the entry fields.
     */
    private final Callback<PojoInviteeId> inviteeIdCallback = new Callback<PojoInviteeId>() {
        @Override
        public void onFailure(Call<PojoInviteeId> call, Throwable t) {
            if (isAdded() && getActivity() != null) {
                ((ActivityHome) getActivity()).setProgressVisible(false);
                UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
            }
        }

        @Override
        public void onResponse(Call<PojoInviteeId> call, Response<PojoInviteeId> response) {
            if (isAdded()) {
                if (response != null) {
                    if (response.code() == 403) {
                        redirectToLogin();
                    } else if (response.isSuccessful() && response.body() != null) {
                        PojoInviteeId pojoInviteeId = response.body();
                        if (!TextUtils.isEmpty(pojoInviteeId.get_resultflag())) {
                            if (pojoInviteeId.get_resultflag().equalsIgnoreCase("1")) {
                                PojoStartTheChallengeInviteesDetail inviteesDetail = new PojoStartTheChallengeInviteesDetail();
                                // The server node id is stored as the invitee id that later edits,
                                // deletes and the challenge post use.
                                inviteesDetail.setInvitee_id(pojoInviteeId.getNode().getNid());
                                inviteesDetail.setInvitee_name(pendingName);
                                inviteesDetail.setInvitee_email(pendingEmail);
                                inviteesDetail.setInvitee_mobnumber(pendingMobile);
                                inviteeList.add(inviteesDetail);
                                // Reaching nine invitees hides the add row; below that it stays
                                // visible.
                                if (inviteeList.size() >= 9) {
                                    addInviteeLayout.setVisibility(View.GONE);
                                } else {
                                    addInviteeLayout.setVisibility(View.VISIBLE);
                                }
                                addMoreButton.setText(activity.getResources().getString(R.string.scchallenge_next_inviteeaddmore));
                                inviteeAdapter.notifyDataSetChanged();
                                setListViewHeight(inviteeListView);
                                emailEdit.setText("");
                                nameInput.setText("");
                                inviteeMobileEditText.setText("");
                                nameInput.clearFocus();
                                emailEdit.clearFocus();
                                inviteeMobileEditText.clearFocus();
                                if (!TextUtils.isEmpty(pojoInviteeId.getMessage())) {
                                    UiUtils.showSnackBar(scrollView, pojoInviteeId.getMessage());
                                }
                            } else if (pojoInviteeId.get_resultflag().equalsIgnoreCase("0")) {
                                if (!TextUtils.isEmpty(pojoInviteeId.getMessage())) {
                                    UiUtils.showSnackBar(scrollView, pojoInviteeId.getMessage());
                                }
                            } else {
                                UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
                            }
                        } else {
                            if (!TextUtils.isEmpty(pojoInviteeId.getMessage())) {
                                UiUtils.showSnackBar(scrollView, pojoInviteeId.getMessage());
                            } else {
                                UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
                            }
                        }
                    } else {
                        UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
                    }
                } else {
                    UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
                }
                ((ActivityHome) getActivity()).setProgressVisible(false);
            }
        }
    };

    /**
     * Maps the campaign spinner position to campaignId and shows the beneficiary rows only for one
     * particular campaign id.
     */
    private AdapterView.OnItemSelectedListener themeSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Skips events that arrive before themeCallback has filled sbThemeList.
            if( sbThemeList != null && sbThemeList.size() > 0 ) {
                // The placeholder is recognised by its title, so campaignId becomes empty and
                // validateCampaignMobile will ask for a campaign.
                if (sbThemeList.get(position).getTitle().equalsIgnoreCase(activity.getResources().getString(R.string.spn_select_compaign_none))) {

                    campaignId = "";
                    beneficiaryNameLayout.setVisibility(View.GONE);
                    beneficiaryNumberLayout.setVisibility(View.GONE);
                } else {
                    campaignId = sbThemeList.get(position).getNID() ;
                    // Only this campaign id shows the beneficiary name and number rows. Every other
                    // selection hides them.
                    if (campaignId.equals("34841")) {
                        beneficiaryNameLayout.setVisibility(View.VISIBLE);
                        beneficiaryNumberLayout.setVisibility(View.VISIBLE);
                    } else {
                        beneficiaryNameLayout.setVisibility(View.GONE);
                        beneficiaryNumberLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    } ;

    /**
     * Same placeholder rule as the theme spinner. Choosing "none" leaves parentChallengeId empty, otherwise
     * parentChallengeId takes the selected entry's id.
     */
    private AdapterView.OnItemSelectedListener invitedBySelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if( invitedList != null && invitedList.size() > 0 ) {
                if (invitedList.get(position).getname().equalsIgnoreCase(activity.getResources().getString(R.string.spn_select_compaign_none))) {
                    parentChallengeId = "";
                } else {
                    parentChallengeId = invitedList.get(position).getid() ;
                }
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    } ;

    /**
     * Fills the campaign spinner from the theme reply, with an NID "0" placeholder first. On a
     * flag other than "1" it shows the server message or the generic error, and the spinner keeps
     * its current adapter.
     */
    private final Callback<PojoSbTheme> themeCallback = new Callback<PojoSbTheme>() {
                @Override
                public void onFailure(Call<PojoSbTheme> call, Throwable t) {
                    if (isAdded() && getActivity() != null) {
                        ((ActivityHome) getActivity()).setProgressVisible(false);
                        UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
                    }
                }

                @Override
                public void onResponse(Call<PojoSbTheme> call, Response<PojoSbTheme> response) {
                    if (isAdded()) {
                        if (response != null && response.isSuccessful() && response.body() != null) {
                            PojoSbTheme pojoTheme = response.body();
                            if (!TextUtils.isEmpty(pojoTheme.get_resultflag()) && pojoTheme.get_resultflag().equalsIgnoreCase("1")) {
                                PojoSbThemeDetail pojoDetail = new PojoSbThemeDetail();

                                sbThemeList = new ArrayList<PojoSbThemeDetail>();
                                // themeTitles is cleared and refilled while sbThemeList is
                                // replaced, so the labels and entries stay in the same order.
                                themeTitles.clear();

                                pojoDetail.setNID("0");
                                pojoDetail.setTitle(activity.getResources().getString(R.string.spn_select_compaign_none));
                                sbThemeList.add(pojoDetail);

                                sbThemeList.addAll(pojoTheme.getThemeDetails());
                                for (int i = 0; i < sbThemeList.size(); i++) {
                                    themeTitles.add(sbThemeList.get(i).getTitle());
                                }
                                themeAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_textview, themeTitles);
                                themeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                campaignSpinner.setAdapter(themeAdapter);
                                // Selecting index 0 fires themeSelectedListener with the
                                // placeholder, which resets campaignId and hides the extra
                                // sections.
                                campaignSpinner.setSelection(0);
                            } else if (!TextUtils.isEmpty(pojoTheme.getMessage())) {
                                UiUtils.showSnackBar(scrollView, pojoTheme.getMessage());
                            } else {
                                UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
                            }
                        } else {
                            UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
                        }
                        ((ActivityHome) getActivity()).setProgressVisible(false);
                    }
                }
};

    /**
     * Fills the invited-by spinner. A "1" reply gives the placeholder plus the server entries. Any
     * other flag still installs a spinner holding only the placeholder, so parentChallengeId ends
     * up empty.
     */
    private final Callback<PojoInvitedList> invitedListCallback = new Callback<PojoInvitedList>() {
        @Override
        public void onFailure(Call<PojoInvitedList> call, Throwable t) {
            if (isAdded() && getActivity() != null) {
                ((ActivityHome) getActivity()).setProgressVisible(false);
                UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
            }
        }

        @Override
        public void onResponse(Call<PojoInvitedList> call, Response<PojoInvitedList> response) {
            if (isAdded()) {
                if (response != null && response.isSuccessful() && response.body() != null) {
                    PojoInvitedList pojoInvitedList = response.body();
                    invitedTitles.clear();
                    if (!TextUtils.isEmpty(pojoInvitedList.get_resultflag()) && pojoInvitedList.get_resultflag().equalsIgnoreCase("1")) {
                        // The old list is cleared and then replaced with a new one, which the
                        // spinner positions then index.
                        invitedList.clear();
                        invitedList = new ArrayList<PojoInvitedListDetail>();

                        // With a placeholder plus N server entries, the spinner shows N + 1 rows
                        // and index 0 maps to an empty parentChallengeId.
                        PojoInvitedListDetail pojoDetail = new PojoInvitedListDetail();

                        pojoDetail.setid("0");
                        pojoDetail.setname(activity.getResources().getString(R.string.spn_select_compaign_none));
                        invitedList.add(pojoDetail);
                        invitedList.addAll(pojoInvitedList.getInvitedListDetails());

                        for (int i = 0; i < invitedList.size(); i++) {
                            invitedTitles.add(invitedList.get(i).getname());
                        }
                        invitedByAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_textview, invitedTitles);
                        invitedByAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        invitedBySpinner.setAdapter(invitedByAdapter);
                        invitedBySpinner.setSelection(0);

                    } else {
                        // On a non-"1" flag the placeholder alone is shown, so the user can still
                        // continue with no parent challenge.
                        invitedList.clear();
                        PojoInvitedListDetail pojoDetail = new PojoInvitedListDetail();
                        pojoDetail.setid("0");
                        pojoDetail.setname(activity.getResources().getString(R.string.spn_select_compaign_none));
                        invitedList.add(pojoDetail);
                        for (int i = 0; i < invitedList.size(); i++) {
                            invitedTitles.add(invitedList.get(i).getname());
                        }
                        invitedByAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_textview, invitedTitles);
                        invitedByAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        invitedBySpinner.setAdapter(invitedByAdapter);
                        invitedBySpinner.setSelection(0);
                    }
                } else {
                    UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
                }
                ((ActivityHome) getActivity()).setProgressVisible(false);
            }
        }
    };

    /**
     * Keeps the RLB ids, the two flags and the lower spinners in step with the chosen RLB state.
     */
    private AdapterView.OnItemSelectedListener rlbStateSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if( rlbStateList != null && rlbStateList.size() > 0 ) {
                if (rlbStateList.get(position).getName().equalsIgnoreCase(activity.getResources().getString(R.string.spn_select_state))) {
                    rlbDistrictSpinner.setVisibility(View.GONE);
                    // The prompt clears every RLB id and both flags and removes the lower levels,
                    // so validation then asks only for a state.
                    rlbStateId =  "";
                    rlbParliamentaryId = "";
                    assemblyConstituencyId = "";
                    isStateSubCategory = false;
                    assemblyRequired = false;
                    rlbDistrictSpinner.setAdapter(null);
                    if( rlbDistrictList != null) {
                        rlbDistrictList = null ;
                    }
                    assemblyLayout.setVisibility(View.GONE);
                    assemblyLayout.removeAllViews();
                } else {
                    // A new state clears the parliamentary and assembly ids. An isSubCategory of
                    // "true" loads parliamentary constituencies; otherwise the state id alone is
                    // sent.
                    rlbStateId =  rlbStateList.get(position).getId() ;
                    rlbParliamentaryId = "";
                    assemblyConstituencyId = "";
                    assemblyRequired = false;
                    if(rlbStateList.get(position).getIssubcategory().equalsIgnoreCase("true")) {
                        isStateSubCategory = true;
                        loadParliamentaryList(rlbStateList.get(position).getId());
                    } else {
                        rlbDistrictSpinner.setVisibility(View.GONE);
                        isStateSubCategory = false;
                        rlbDistrictSpinner.setAdapter(null);
                        if( rlbDistrictList != null) {
                            rlbDistrictList = null ;
                        }
                        assemblyLayout.setVisibility(View.GONE);
                        assemblyLayout.removeAllViews();
                    }
                }
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    } ;

    /**
     * Records the parliamentary constituency and decides whether an assembly choice is also
     * needed.
     */
    private AdapterView.OnItemSelectedListener rlbDistrictSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if( rlbDistrictList != null && rlbDistrictList.size() > 0 ) {
                // The placeholder clears the parliamentary and assembly ids and removes the
                // assembly level.
                if (rlbDistrictList.get(position).getName().equalsIgnoreCase(activity.getResources().getString(R.string.spn_select_parliamentaryconst))) {
                    rlbParliamentaryId = "";
                    assemblyConstituencyId = "";
                    assemblyRequired = false;
                    assemblyLayout.setVisibility(View.GONE);
                    assemblyLayout.removeAllViews();
                } else {
                    rlbParliamentaryId =  rlbDistrictList.get(position).getId() ;
                    // assemblyRequired is raised before the assembly fetch starts, so the assembly
                    // choice counts as required even while that list is still loading.
                    if(rlbDistrictList.get(position).getIsSubCategory().equalsIgnoreCase("true")) {
                        assemblyRequired = true;
                        loadAssemblyList(rlbDistrictList.get(position).getId());
                    } else {
                        assemblyConstituencyId = "";
                        assemblyRequired = false;
                        assemblyLayout.setVisibility(View.GONE);
                        assemblyLayout.removeAllViews();
                    }
                }
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    } ;

    /**
     * Loads the state list. Every non-success path calls resetRlbState() and shows the generic error.
     * The progress indicator is hidden in all paths.
     */
    private Callback<PojoRLBState> rlbStateCallback = new Callback<PojoRLBState>() {
        @Override
        public void onFailure(Call<PojoRLBState> call, Throwable t) {
            if (!isAdded()) { ((ActivityHome) activity).setProgressVisible(false); return; }
            UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
            resetRlbState();
            ((ActivityHome) getActivity()).setProgressVisible(false);
        }

        @Override
        public void onResponse(Call<PojoRLBState> call, Response<PojoRLBState> response) {
            if (!isAdded()) { ((ActivityHome) activity).setProgressVisible(false); return; }
            if (response != null && response.isSuccessful() && response.body() != null) {
                PojoRLBState pojoRLBState = response.body();
                if (!TextUtils.isEmpty(pojoRLBState.getResultflag())) {
                    if (pojoRLBState.getResultflag().equalsIgnoreCase("1")) {
                        // A new PojoRLBState is created only because the inner PojoRLBStateData
                        // placeholder needs an outer instance to be constructed.
                        PojoRLBState pojoState = new PojoRLBState();
                        PojoRLBState.PojoRLBStateData pojoStateData = pojoState.new PojoRLBStateData();
                        ArrayList<String> stateTitles = new ArrayList<String>();
                        rlbStateList = new ArrayList<PojoRLBState.PojoRLBStateData>();
                        pojoStateData.setId("0");
                        pojoStateData.setName(activity.getResources().getString(R.string.spn_select_state));
                        pojoStateData.setIssubcategory("false");
                        rlbStateList.add(pojoStateData);
                        rlbStateList.addAll(pojoRLBState.getList());
                        // The state section and spinner become visible only after a "1" reply.
                        // Otherwise they are left to resetRlbState().
                        orgcatRlbLayout.setVisibility(View.VISIBLE);
                        rlbStateSpinner.setVisibility(View.VISIBLE);
                        for(int i = 0 ; i < rlbStateList.size() ; i++) {
                            stateTitles.add(rlbStateList.get(i).getName());
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.spinner_textview, stateTitles);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        rlbStateSpinner.setAdapter(adapter);
                        // Selecting the placeholder makes rlbStateSelectedListener clear all state,
                        // district and assembly ids.
                        rlbStateSpinner.setSelection(0);
                    }  else {
                        resetRlbState();
                        UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
                    }
                } else {
                    resetRlbState();
                    UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
                }
            } else {
                resetRlbState();
                UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
            }
            ((ActivityHome) getActivity()).setProgressVisible(false);
        }
    };

    // callback for parliamentary constituencies
    private Callback<PojoDistrictList> parliamentaryCallback = new Callback<PojoDistrictList>()
    {
        @Override
        public void onFailure(Call<PojoDistrictList> call, Throwable t)
        {
            if (!isAdded()) { ((ActivityHome) activity).setProgressVisible(false); return; }
            UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
            // resetRlbDistrict hides the constituency spinner and returns the RLB state spinner to
            // its prompt, which clears every RLB id below the state.
            resetRlbDistrict();
            ((ActivityHome) getActivity()).setProgressVisible(false);
        }

        @Override
        public void onResponse(Call<PojoDistrictList> call, Response<PojoDistrictList> response)
        {
            if (!isAdded()) { ((ActivityHome) activity).setProgressVisible(false); return; }

            // Success needs a non-null body with flag "1". Every other reply resets this level and
            // shows the generic error.
            if (response != null && response.isSuccessful() && response.body() != null)
            {
                PojoDistrictList districtListResponse = response.body();
                if (!TextUtils.isEmpty(districtListResponse.get_resultflag()))
                {
                    if (districtListResponse.get_resultflag().equalsIgnoreCase("1"))
                    {

                        ArrayList<String> districtValues = new ArrayList<String>();
                        PojoDistrictListDetail districtListItem = new PojoDistrictListDetail();

                        // A new list is built on every successful response. Index 0 is a
                        // placeholder with id "0", so spinner positions line up with rlbDistrictList
                        // indices and the real entries start at position 1.
                        rlbDistrictList = new ArrayList<PojoDistrictListDetail>();
                        districtListItem.setId("0");
                        districtListItem.setName(activity.getResources().getString(R.string.spn_select_parliamentaryconst));
                        districtListItem.setIsSubCategory("false");
                        rlbDistrictList.add(districtListItem);
                        rlbDistrictList.addAll(districtListResponse.getDistrictlist());

                        rlbDistrictSpinner.setVisibility(View.VISIBLE);

                        for (int i = 0; i < rlbDistrictList.size(); i++)
                            districtValues.add(rlbDistrictList.get(i).getName());

                        ArrayAdapter<String> districtAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_textview, districtValues);
                        districtAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        rlbDistrictSpinner.setAdapter(districtAdapter);
                        rlbDistrictSpinner.setSelection(0);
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
        @Override
        public void onFailure(Call<PojoDistrictList> call, Throwable t)
        {
            if (!isAdded()) { ((ActivityHome) activity).setProgressVisible(false); return; }
            UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
            // resetRlbSubCategory hides the assembly level and returns the parliamentary spinner
            // to its prompt, which clears its id.
            resetRlbSubCategory();
            ((ActivityHome) getActivity()).setProgressVisible(false);
        }

        @Override
        public void onResponse(Call<PojoDistrictList> call, Response<PojoDistrictList> response)
        {
            if (!isAdded()) { ((ActivityHome) activity).setProgressVisible(false); return; }

            if (response != null && response.isSuccessful() && response.body() != null)
            {
                PojoDistrictList districtListResponse = response.body();
                if (!TextUtils.isEmpty(districtListResponse.get_resultflag()))
                {
                    if (districtListResponse.get_resultflag().equalsIgnoreCase("1"))
                    {
                        // The list is local and captured by the listener below. Each successful
                        // response replaces the spinner in assemblyLayout with a new one.
                        final ArrayList<PojoDistrictListDetail> assemblyList = new ArrayList<PojoDistrictListDetail>();
                        PojoDistrictListDetail districtListItem = new PojoDistrictListDetail();
                        final ArrayList<String> assemblyConstituencyValues = new ArrayList<String>();
                        // Inflated without a parent. It replaces any earlier assembly spinner in
                        // assemblyLayout below.
                        final View spinnerView = LayoutInflater.from(activity).inflate(R.layout.spinner_layout,null);

                        districtListItem.setId("0");
                        districtListItem.setName(activity.getResources().getString(R.string.spn_select_assemblyconst));
                        districtListItem.setIsSubCategory("false");
                        assemblyList.add(districtListItem);
                        assemblyList.addAll(districtListResponse.getDistrictlist());
                        assemblyLayout.setVisibility(View.VISIBLE);


                        for (int i = 0; i < assemblyList.size(); i++) {
                            assemblyConstituencyValues.add(assemblyList.get(i).getName());
                        }

                        final ArrayAdapter<String> assemblyAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_textview, assemblyConstituencyValues);
                        assemblyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        assemblyLayout.removeAllViews();
                        assemblyLayout.addView(spinnerView, layoutParams);

                        Spinner spinner = (Spinner)spinnerView.findViewById(R.id.spn_fragment_submit_activity_next_organizationinfo_type_extended);
                        spinner.setAdapter(assemblyAdapter);
                        spinner.setSelection(0);
                        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                                if (assemblyList.size() > 0) {
                                    if(assemblyList.get(i).getName().equalsIgnoreCase(activity.getResources().getString(R.string.spn_select_assemblyconst))){
                                        // Position i indexes assemblyList because the labels were
                                        // built from it in the same order. The prompt is
                                        // recognised by its name.
                                        assemblyConstituencyId = "";
                                    }
                                    else{
                                        assemblyConstituencyId = assemblyList.get(i).getId();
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
     * Checked only when roleRequired is set. Input that is only whitespace counts as
     * blank.
     */
    private boolean validateConstituencyName() {
        boolean isValid = true;
        if(roleRequired){
            if(TextUtils.isEmpty(constituencyInput.getText().toString().trim())){
                UiUtils.showSnackBar(scrollView, activity.getResources().getString(R.string.error_blank_constituencyname));
                isValid = false;
            }
        }


        return isValid;
    }


    /**
     * An empty link passes. A non-empty link must pass isValidYoutubeUrl after trimming; otherwise
     * the field takes focus and the error shows.
     */
    private boolean validateVideoUrl() {
        boolean isValid = true;


        if (videoUrlInput.getText().toString().trim().length() > 0 && !app.isValidYoutubeUrl(videoUrlInput.getText().toString().trim())) {
            videoUrlInput.requestFocus();
            UiUtils.showSnackBar(scrollView, activity.getResources().getString(R.string.sbactivity_errormsg_videourl));
            isValid = false;
        }


        return isValid;
    }


    /**
     * Passes when at least one slot holds a file id from a finished upload. An image still
     * uploading, which has only Base64 data, does not count.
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
     * district rules apply only while the matching spinner is visible. organizationCategory is compared
     * ignoring case. The RLB rules build on each other: state first, then the parliamentary
     * constituency when isStateSubCategory is set, then the assembly constituency when
     * assemblyRequired is set. Any other event type passes.
     */
    private boolean validateGovernmentSelection()
    {
        boolean isValid = true;

        // Example: Central Government with the ministry spinner visible and ministryId "" fails
        // here. Once a ministry is picked, a visible department spinner still needs departmentIds
        // to be non-empty.
        if (organizationCategory.equalsIgnoreCase("Central Government") && ministrySpinner.getVisibility() == View.VISIBLE && ministryId.length() <= 0)
        {
            UiUtils.showSnackBar(scrollView, activity.getResources().getString(R.string.sbchallenge_ministry_errormsg));
            isValid = false;
        }
        else if (organizationCategory.equalsIgnoreCase("Central Government") && ministrySubcategorySpinner.getVisibility() == View.VISIBLE && departmentIds.size() <= 0)
        {
            UiUtils.showSnackBar(scrollView, activity.getResources().getString(R.string.sbchallenge_subministry_errormsg));
            isValid = false;
        }
        else if (organizationCategory.equalsIgnoreCase("State Government") && stateSpinner.getVisibility() == View.VISIBLE && stateId.length() <= 0)
        {
            UiUtils.showSnackBar(scrollView, activity.getResources().getString(R.string.sbchallenge_state_errormsg));
            isValid = false;
        }
        else if (organizationCategory.equalsIgnoreCase("State Government") && districtSpinner.getVisibility() == View.VISIBLE && districtId.length() <= 0)
        {
            UiUtils.showSnackBar(scrollView, activity.getResources().getString(R.string.sbchallenge_district_errormsg));
            isValid = false;
        }
        else {
            if (organizationCategory.equalsIgnoreCase("RLB")) {

                if (TextUtils.isEmpty(rlbStateId)) {
                    UiUtils.showSnackBar(scrollView, activity.getResources().getString(R.string.error_select_state));
                    isValid = false;
                } else {
                    if (isStateSubCategory) {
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
        // The submit starts from inside this check, so it runs only after every earlier validator
        // in onOptionsItemSelected has passed. A true result means submitActivity was called, not
        // that the post succeeded.
        if(isValid) {
            submitActivity();
        }
        return isValid;
    }

    //*****Function for validate Beneficiary mobile number ********
    private boolean validateCampaignMobile() {

        // Only the campaign that shows the beneficiary rows has its number checked, and an empty
        // number passes. Trimmed lengths 10 to 12 pass: "98765" gives the under-10 message and a
        // 13-character number the over-12 message.
        boolean isValidCampaignMobile = false;
        // When no campaign is required the check passes at once. When one is required, an empty
        // campaignId fails with the campaign message.
        if (campaignRequired) {
            if (!TextUtils.isEmpty(campaignId)) {
                if(campaignId.equals("34841")) {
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
        // Builds the upload payload from the slot's name, Base64 data and size and shows that
        // slot's progress bar before sending. imageUploadCallback handles the reply.
        if (app.isNetworkAvailable()) {
            JsonObject payload = new JsonObject();
            // imageSlot is 1 to 4 here because checkImageSelected sets it first. Any other value
            // leaves the payload as an empty JSON object and shows no progress bar.
            if (imageSlot == 1)
            {
                progressBar1.setVisibility(View.VISIBLE);
                payload = app.createUploadPayload(image1Name,encodedImage1,image1Size);
            }
            else if (imageSlot == 2)
            {
                progressBar2.setVisibility(View.VISIBLE);
                payload = app.createUploadPayload(image2Name,encodedImage2,image2Size);
            }
            else if (imageSlot == 3)
            {
                progressBar3.setVisibility(View.VISIBLE);
                payload = app.createUploadPayload(image3Name,encodedImage3,image3Size);
            }
            else if (imageSlot == 4)
            {
                progressBar4.setVisibility(View.VISIBLE);
                payload = app.createUploadPayload(image4Name,encodedImage4,image4Size);
            }

            // The cookie-style session string is "name=id", built from the stored session name and
            // id, and sent together with the session name and token.
            String sessionId = (preferenceHelper.getEncryptedString(context.getResources().getString(R.string.pref_session_name))
                    + "=" + preferenceHelper.getEncryptedString(context.getResources().getString(R.string.pref_session_id)));
            app.getApiInterface().postImage(preferenceHelper.getEncryptedString(activity.getResources().getString(R.string.pref_session_name)),
                    preferenceHelper.getEncryptedString(activity.getResources().getString(R.string.pref_session_token)),sessionId,payload).enqueue(imageUploadCallback);
        }
        else
        {
            // Offline, no upload starts and no progress bar is shown. The slot keeps its Base64
            // data and preview.
            UiUtils.showSnackBar(scrollView, context.getResources().getString(R.string.msg_connection));
        }
    }

    /**
     * Empties the slot given by imageSlot and puts back its placeholder image and label.
     * attachmentIds is not changed here.
     */
    private void clearImageSlot()
    {
        if (imageSlot == 1)
        {
            encodedImage1 = "";
            image1Fid = "";
            image1Name = "";
            image1Size = "";
            image1Label.setVisibility(View.VISIBLE);
            image1View.setImageBitmap(null);
            image1View.setImageResource(R.drawable.placeholder_user_addactivity);
        }
        else if (imageSlot == 2)
        {
            encodedImage2 = "";
            image2Fid = "";
            image2Name = "";
            image2Size = "";
            image2Label.setVisibility(View.VISIBLE);
            image2View.setImageBitmap(null);
            image2View.setImageResource(R.drawable.placeholder_user_addactivity);
        }
        else if (imageSlot == 3)
        {
            encodedImage3 = "";
            image3Fid = "";
            image3Name = "";
            image3Size = "";
            image3Label.setVisibility(View.VISIBLE);
            image3View.setImageBitmap(null);
            image3View.setImageResource(R.drawable.placeholder_user_addactivity);
        }
        else if (imageSlot == 4)
        {
            encodedImage4 = "";
            image4Fid = "";
            image4Name = "";
            image4Size = "";
            image4Label.setVisibility(View.VISIBLE);
            image4View.setImageBitmap(null);
            image4View.setImageResource(R.drawable.placeholder_user_addactivity);
        }
    }

    /**
     * function for getting location
     */
    private void fetchLocation() {
        // Shows the host's progress indicator and sends the coordinates as one "lat,lng" string,
        // for example "12.5,77.25", with a second argument "true". locationCallback fills the
        // address.
        if (app.isNetworkAvailable()) {
            ((ActivityHome) getActivity()).setProgressVisible(true);
            app.getMapsInterface().getLocation(String.valueOf(latitude) + "," +  String.valueOf(longitude), "true").enqueue(locationCallback);
        } else {
            UiUtils.showSnackBar(scrollView, activity.getResources().getString(R.string.msg_connection));
        }
    }

    // function for reseting location controls
    private void resetLocationField() {

        // Used for every geocoding failure. The message asks for manual entry, and the field is
        // made editable and focusable and then emptied.
        UiUtils.showSnackBar(scrollView, activity.getResources().getString(R.string.sbactivity_errormsg_locationenter));
        addressEditText.setEnabled(true);
        addressEditText.setFocusable(true);
        addressEditText.setFocusableInTouchMode(true);
        addressEditText.setText("");
    }

    /**
     * Confirms removal of the invitee at selectedInviteeIndex. The "yes" label is on the negative
     * button and "no" on the positive one, so the actions follow the labels rather than the button
     * roles.
     */
    private void showDeleteInviteeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.msg_alert));
        builder.setMessage(activity.getResources().getString(R.string.scchallenge_next_invitee_delete));
        builder.setIcon(R.drawable.ic_vector_alert);
        builder.setCancelable(false);
        builder.setNegativeButton(activity.getResources().getString(R.string.msg_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming also ends edit mode, so the next save creates a new invitee.
                isEditingInvitee = false;
                if (inviteeList.size() > 0) {

                    if(app.isNetworkAvailable())
                    {
                        app.sendAnalyticsEvent(getString(R.string.ga_action_addactivity),getString(R.string.ga_action_alertclick_inviteedelete),getString(R.string.ga_label_yes));
                        // The button label changes before the reply arrives; inviteeDeleteCallback
                        // sets it again from the remaining count.
                        addMoreButton.setText(activity.getResources().getString(R.string.scchallenge_next_inviteeaddmore));
                        deleteInvitee(inviteeList.get(selectedInviteeIndex).getInvitee_id());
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
        // Creates an invite node on the server from the pending values. inviteeIdCallback adds the
        // row once an id comes back.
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
     * Returns {"und":[]}, an empty value list, used for the user reference field of a new invite.
     */
    private JsonObject emptyUndLocaleJson() {
        JsonObject jsonObject = new JsonObject();
        JsonArray jsonArray = new JsonArray();
        jsonObject.add("und", jsonArray);
        return jsonObject;
    }

    /**
     * Returns the same {"und":[]} shape, used for the challenge reference field of a new invite.
     */
    private JsonObject blankUndLocaleJson() {
        JsonObject jsonObject = new JsonObject();
        JsonArray jsonArray = new JsonArray();
        jsonObject.add("und", jsonArray);
        return jsonObject;
    }

    /**
     * Checks in order: name present, email present, email format, email not the user's own, and an
     * optional mobile of 10 to 12 characters after trimming. Only the first failure is shown.
     */
    private boolean validateInviteeForm() {
        // The user's own email is compared ignoring case, and only when a non-empty value is
        // stored.
        String ownEmail = preferenceHelper.getEncryptedString(activity.getResources().getString(R.string.pref_useremailid));
        boolean isValid = false;

        if (nameInput.getText().toString().trim().length() <= 0)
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
     * Shown on a 403 from the invitee calls. It passes the start-challenge back-stack name, tag
     * and session-expired message to the host's login prompt.
     */
    private void redirectToLogin() {
        ((ActivityHome) activity).showLoginPrompt(activity.getResources().getString(R.string.backstack_login_startchallengenext), activity.getResources().getString(R.string.tag_startchallenge_next), activity.getResources().getString(R.string.session_expired), true);
    }

    /**
     * Loads the campaign themes into campaignSpinner through themeCallback, showing the host's
     * progress indicator meanwhile.
     */
    private void fetchActivitiesTheme() {
        if (app.isNetworkAvailable()) {
            ((ActivityHome) getActivity()).setProgressVisible(true);
            app.getApiInterface().getActivitiesThemeNode("API_KEY_PLACEHOLDER").enqueue(themeCallback);
        } else {

            UiUtils.showSnackBar(scrollView, context.getResources().getString(R.string.msg_connection));
        }
    }

    /**
     * Loads the challenges the user was invited to. invitedBy must already be set by bindViews.
     */
    private void fetchInvitedBy() {
        if (app.isNetworkAvailable()) {
            ((ActivityHome) getActivity()).setProgressVisible(true);
            app.getApiInterface().getInvitedBy(invitedBy,"API_KEY_PLACEHOLDER").enqueue(invitedListCallback);
        } else {
            UiUtils.showSnackBar(scrollView, context.getResources().getString(R.string.msg_connection));
        }

    }

    /**
     * Asks whether to use the camera or the gallery. Tapping a row only records the choice; OK
     * runs the camera permission path or the gallery path, and cancel does nothing.
     */
    private void chooseImageSource() {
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
                // The camera path starts with the permission checks; the gallery path checks
                // storage access itself.
                if(isCameraSelected)
                {
                    checkImagePermissions();
                }
                else {
                    pickImageFromGallery();
                }
            }
        });
        // Reset before showing so that OK without a tap matches the preselected camera row.
        isCameraSelected = true;
        builder.show();
    }

    /**
     * Each branch marks a camera pick as pending so the permission answer can resume it. Both
     * missing asks for both, then storage alone, then camera alone; with both granted the camera
     * opens at once.
     */
    private void checkImagePermissions() {

        if(ActivityCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            pendingGalleryPick = false;
            pendingCameraPick = true;
            requestStorageAndCameraPermissions();
        }
        else if(ActivityCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            pendingGalleryPick = false;
            pendingCameraPick = true;
            requestStoragePermission(getResources().getString(R.string.permission_externalstorage_camera));
        }

        else if(ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            pendingGalleryPick = false;
            pendingCameraPick = true;
            requestCameraPermission();
        }
        else {
            openCamera();
        }
    }

    /**
     * Opens the image gallery by intents
     */
    private void pickImageFromGallery() {
        // Without storage access the gallery pick waits for the permission answer. Otherwise the
        // picker opens only when some app can handle ACTION_PICK, and nothing happens when none
        // can.
        if (ActivityCompat
                .checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            pendingGalleryPick = true;
            pendingCameraPick = false;
            requestStoragePermission(getResources().getString
                    (R.string.permission_externalstorage_photogallery));
        } else {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            if (photoPickerIntent.resolveActivity(context.getPackageManager()) != null) {
                // Start an activity for the intent
                startActivityForResult(photoPickerIntent, IMAGE_REQUEST_EXTERNAL);
            }
        }
    }

    /**
     * Requests permission for storage and camera
     */
    private void requestStorageAndCameraPermissions() {
        // The rationale dialog is shown only when the system recommends one for both permissions.
        // Otherwise both are requested directly under the combined code.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.CAMERA)) {
            showPermissionAlert(getResources().getString(R.string.permission_camera_external), REQUEST_STORAGE_AND_CAMERA);
        } else {
            // Permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission
                    .WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, REQUEST_STORAGE_AND_CAMERA);
        }
    }

    /**
     * Requests permission for  camera
     */
    private void requestCameraPermission() {
        // Camera only: shows the rationale when the system recommends one, and otherwise requests
        // directly under REQUEST_CAMERA.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.CAMERA)) {
            showPermissionAlert(getResources().getString(R.string.permission_camera),
                    REQUEST_CAMERA);

        } else {
            // Permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA);
        }
    }


    /**
     * Calls the device camera applicaion and and fetches device camera activity
     */
    private void openCamera() {
        // Inserts an empty MediaStore row and asks the camera app to write into it, keeping the
        // uri for processSelectedImage. The title uses the current time in ms so each capture gets
        // its own name.
        try {
// check for a camera on the device
            if (UiUtils.hasCamera(context.getPackageManager())) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "picture_" + System.currentTimeMillis() + ".png");
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes to this uri, so the result intent carries no image data.
                cameraImageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                startActivityForResult(cameraIntent, IMAGE_REQUEST_CAMERA);
            } else {
                UiUtils.showSnackBar(scrollView, getResources()
                        .getString(R.string.message_camera_absent));
            }
        } catch (Resources.NotFoundException exception) {
            // Only a missing resource is caught. It is logged and no capture starts.
            Logger.logError(this.getClass().getSimpleName() + " openCamera", exception.toString());
        }
    }

    /**
     * Clears the image fields of the active image slot
     */
    private void clearImageFields() {
        // Runs before a new image is decoded. It drops the slot's earlier file id from
        // attachmentIds so a replaced image is not sent. With no flag set, the last branch treats
        // it as slot 4.
        if (isImage1Pending) {
            encodedImage1 = "";
            attachmentIds.remove(image1Fid);
            image1Fid = "";
            image1Name = "";
            image1Size = "";
        } else if (isImage2Pending) {
            // Slot 2 keeps its image data in encodedImage2, image2Fid, image2Name and image2Size, the
            // same fields processSelectedImage fills for that slot.
            encodedImage2 = "";
            attachmentIds.remove(image2Fid);
            image2Fid = "";
            image2Name = "";
            image2Size = "";
        } else if (isImage3Pending) {
            encodedImage3 = "";
            attachmentIds.remove(image3Fid);
            image3Fid = "";
            image3Name = "";
            image3Size = "";
        } else {
            encodedImage4 = "";
            attachmentIds.remove(image4Fid);
            image4Fid = "";
            image4Name = "";
            image4Size = "";
        }
    }

    /**
     * Checks that the active image slot holds an image and uploads it,
     * otherwise shows an error message
     */
    private void checkImageSelected() {
        // Sets imageSlot only when the pending slot has both a name and Base64 data, then starts
        // the upload. Otherwise imageSlot keeps its previous value and an error shows.
        boolean valid = false;
        if (isImage1Pending) {
            if (!TextUtils.isEmpty(image1Name) && !TextUtils.isEmpty(encodedImage1)) {
                imageSlot = 1;
                valid = true;
            }
        } else if (isImage2Pending) {
            // For slot 2 the file name is in image2Name and the Base64 data in encodedImage2.
            if (!TextUtils.isEmpty(image2Name) && !TextUtils.isEmpty(encodedImage2)) {
                valid = true;
                imageSlot = 2;
            }
        } else if (isImage3Pending) {
            if (!TextUtils.isEmpty(image3Name) && !TextUtils.isEmpty(encodedImage3)) {
                valid = true;
                imageSlot = 3;
            }
        } else {
            if (!TextUtils.isEmpty(image4Name) && !TextUtils.isEmpty(encodedImage4)) {
                valid = true;
                imageSlot = 4;
            }
        }

        // Only one upload per call, for the slot just filled.
        if (valid) {
            uploadImage();
        } else {
            UiUtils.showSnackBar(scrollView, activity.getResources().getString(R.string.sbactivity_imagenotavailable_error));
        }
    }

    /**
     * Processes the image selected before uplaod to server
     */
    private void processSelectedImage() {
        // Prepares a camera capture: reads its file path, checks the size, decodes at half size,
        // turns the image upright, caps it near 1000 px, encodes PNG bytes as Base64 into the
        // pending slot and starts the upload.
        Matrix matrix = new Matrix();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media._ID};
        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        // The slot's old data and file id are dropped before any check, so a failed capture leaves
        // the slot's fields empty.
        clearImageFields();

        if (cameraImageUri != null) {// Image captured by the camera
            Cursor cursor = context.getContentResolver().query(cameraImageUri, projection, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // projection[0] is the DATA column, which holds the file path. Index 2, the _ID,
                // is used below to delete the row.
                String imagePath = cursor.getString(cursor.getColumnIndex(projection[0]));
                if (!TextUtils.isEmpty(imagePath)) {
                    // The size limit is checked on the original capture before decoding. A file
                    // that is too large shows the size error.
                    if (UiUtils.isSmallFile(imagePath)) {
                        bmpFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                        // inSampleSize 2 halves each side, so a 4000 x 3000 capture decodes to
                        // 2000 x 1500, and RGB_565 takes two bytes per pixel.
                        bmpFactoryOptions.inSampleSize = 2;
                        Bitmap bmpSelected = BitmapFactory.decodeFile(imagePath, bmpFactoryOptions);
                        float rotation = ExifUtils.getExifRotation(imagePath);
                        // The EXIF rotation is applied through the matrix, so the upright image is
                        // what gets scaled, encoded and shown.
                        matrix.postRotate(rotation);
                        bmpSelected = Bitmap.createBitmap(bmpSelected, 0, 0,
                                bmpSelected.getWidth(), bmpSelected.getHeight(), matrix, true);
                        // Either side over 1000 px sends the bitmap to scaleBitmap; for the
                        // example above, 2000 x 1500 is scaled.
                        if (bmpSelected.getWidth() > 1000 || bmpSelected.getHeight() > 1000) {
                            bmpSelected = app.scaleBitmap(bmpSelected);
                        }
                        File savedFile = app.saveBitmap(bmpSelected);
                        // The capture's MediaStore row is deleted by its _ID once the bitmap is in
                        // memory.
                        context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Images.Media._ID + "=" + cursor.getString(2), null);
                        cursor.close();

                        // PNG is lossless, so the quality value of 100 does not change the bytes.
                        bmpSelected.compress(Bitmap.CompressFormat.PNG, 100, bytes);

                        if (savedFile != null) {
                            String newPhotoPath = savedFile.getAbsolutePath();
                            String newFileName = newPhotoPath.substring(newPhotoPath.lastIndexOf("/") + 1);
                            byte[] imageData = bytes.toByteArray();
                            // The preview is a square of AppConfig.widthBucket on each side. The
                            // encoded data keeps the full processed bitmap.
                            Bitmap newBitMap = Bitmap.createScaledBitmap(bmpSelected, AppConfig.widthBucket, AppConfig.widthBucket, true);
                            if (isImage1Pending) {
                                image1Name = newFileName;
                                image1Size = app.getFileSize(newPhotoPath);
                                encodedImage1 = Base64.encodeToString(imageData, Base64.DEFAULT);
                                image1View.setImageBitmap(newBitMap);
                                image1Label.setVisibility(View.GONE);
                            } else if (isImage2Pending) {
                                // Slot 2 stores the file name in image2Name, the size in
                                // image2Size and the Base64 data in encodedImage2.
                                image2Name = newFileName;
                                image2Size = app.getFileSize(newPhotoPath);
                                encodedImage2 = Base64.encodeToString(imageData, Base64.DEFAULT);
                                image2View.setImageBitmap(newBitMap);
                                image2Label.setVisibility(View.GONE);
                            } else if (isImage3Pending) {
                                image3Name = newFileName;
                                image3Size = app.getFileSize(newPhotoPath);
                                encodedImage3 = Base64.encodeToString(imageData, Base64.DEFAULT);
                                image3View.setImageBitmap(newBitMap);
                                image3Label.setVisibility(View.GONE);
                            } else {
                                image4Name = newFileName;
                                image4Size = app.getFileSize(newPhotoPath);
                                encodedImage4 = Base64.encodeToString(imageData, Base64.DEFAULT);
                                image4View.setImageBitmap(newBitMap);
                                image4Label.setVisibility(View.GONE);
                            }
                            // The upload starts before the temporary file is deleted; the Base64
                            // string already holds the data.
                            checkImageSelected();
                            savedFile.delete();
                        } else {
                            UiUtils.showSnackBar(scrollView, getString(R.string.sbchallenge_unabletoChooseImage));
                        }
                    } else {
                        UiUtils.showSnackBar(scrollView, getString(R.string.changeprofile_filesize_exceed_error));
                    }
                } else {
                    UiUtils.showSnackBar(scrollView, getString(R.string.sbchallenge_unabletoChooseImage));
                }

            } else {
                UiUtils.showSnackBar(scrollView, getString(R.string.sbchallenge_unabletoChooseImage));
            }
        } else {
            UiUtils.showSnackBar(scrollView, getString(R.string.sbchallenge_unabletoChooseImage));
        }
    }

    /**
     * Builds a one-element array holding an object that maps each index to the invitee id
     */
    private JsonArray buildInviteesJson(ArrayList<PojoStartTheChallengeInviteesDetail> invitees) {
        JsonArray array = new JsonArray();
        JsonObject object = new JsonObject();
        if (invitees != null && invitees.size() > 0) {
            for (int index = 0; index < invitees.size(); index++) {
                // Keys are the list positions as strings, so two invitees give
                // [{"0":id0,"1":id1}]. A null or empty list gives [{}].
                object.addProperty("" + index, invitees.get(index).getInvitee_id());
            }
        }
        array.add(object);
        return array;
    }

    /**
     * Builds a term reference, preferring the child term id when it is not empty
     */
    private JsonObject buildTermJson(String parentTid, String childTid) {
        JsonObject object = new JsonObject();
        JsonArray array = new JsonArray();
        JsonObject term = new JsonObject();
        // Example: state "7" with district "" sends tid "7", and with district "42" it sends "42".
        if (childTid.length() > 0) {
            term.addProperty("tid", childTid);
        } else {
            term.addProperty("tid", parentTid);
        }
        array.add(term);
        object.add("und", array);
        return object;
    }

    /**
     * Builds a term reference from the last term id of the list, or the default one when the list is empty
     */
    private JsonObject buildTermListJson(String defaultTid, ArrayList<String> tids) {
        JsonObject object = new JsonObject();
        JsonArray array = new JsonArray();
        JsonObject term = new JsonObject();
        if (tids != null && tids.size() > 0) {
            // Example: departmentIds [12, 45] sends "45". An empty or null list sends the ministry
            // id.
            term.addProperty("tid", tids.get(tids.size() - 1));
        } else {
            term.addProperty("tid", defaultTid);
        }
        array.add(term);
        object.add("und", array);
        return object;
    }

    /**
     * Builds the request body for creating a challenge
     */
    private JsonObject buildChallengeJson(String title, ArrayList<String> images, String youtubeUrl, String activityHours,
            String body, String address, String latitude, String longitude, String organizationType,
            String institutionName, String stateTid, String districtTid, String ministryTid,
            ArrayList<String> departmentTids, String parentChallengeId) {
        // Most fields follow the shape {"und":[{...}]} built by the helpers below. Images come
        // from the list passed in, invitees from the static inviteeList, and the campaign, pledge
        // and role fields from this fragment's own fields rather than parameters.
        JsonObject object = new JsonObject();
        object.addProperty("token", "YOUR_API_TOKEN");
        object.addProperty("title", title);
        object.addProperty("type", "challenge");
        object.add("field_challenge_duration", buildDateRangeField());
        object.add("field_challenge_image", buildImageJson(images));
        object.add("field_youtube_video", buildInputJson(youtubeUrl));
        object.add("field_activities_no_of_hours", buildSafeValueJson(activityHours));
        object.add("body", buildValueJson(body));
        object.add("field_challenge_invitees", buildInviteesJson(inviteeList));
        object.add("field_organization_type", buildTextJson(organizationType));
        // Only one organisation-specific field is added, chosen by the category string ignoring
        // case. "_none", "ULB" and "private_organization" add none.
        if (organizationType.equalsIgnoreCase("Central Government")) {
            object.add("field_ministry_department", buildTermListJson(ministryTid, departmentTids));
        } else if (organizationType.equalsIgnoreCase("State Government")) {
            object.add("field_state_district", buildTermJson(stateTid, districtTid));
        } else if (organizationType.equalsIgnoreCase("Others")) {
            object.add("field_name_of_the_institution", buildPlainJson(institutionName));
        } else if (organizationType.equalsIgnoreCase("RLB")) {
            object.add("field_state_parliament", buildTidJson());
        }
        object.add("field_geo_location", buildAddressJson(address, latitude, longitude));
        object.add("field_activity_under_compaign", buildYesNoField());
        object.add("field_corganization_type", buildValueField(corganizationType));
        // Campaign data is sent only while the campaign option is on, and the beneficiary fields
        // only when non-empty after trimming. Otherwise field_compaign_list is stored as JSON
        // null.
        if (campaignRequired) {
            object.add("field_compaign_list", buildTargetField());
            if (!TextUtils.isEmpty(beneficiaryNameEdit.getText().toString().trim())) {
                object.add("field_beneficiary_name", buildValueField(beneficiaryNameEdit.getText().toString().trim()));
            }
            if (!TextUtils.isEmpty(beneficiaryMobileInput.getText().toString().trim())) {
                object.add("field_beneficiary_mobile_number", buildValueField(beneficiaryMobileInput.getText().toString().trim()));
            }
        } else {
            object.add("field_compaign_list", null);
        }
        // The pledge is always sent, including the "_none" value when no pledge was chosen.
        object.add("field_cactivity_under", buildValueField(cactivityUnder));
        // Any non-zero roleMode sends both the role and the constituency text. When it is zero,
        // only a null role field is sent.
        if (roleMode != 0) {
            object.add("field_are_you_a_mp_mla", buildValueField(getRoleType()));
            object.add("field_name_of_your_constituency_", buildValueField(constituencyInput.getText().toString().trim()));
        } else {
            object.add("field_are_you_a_mp_mla", null);
        }
        // The parent challenge is always sent; an empty id becomes "0".
        object.add("field_parent_challenge", buildTargetIdJson(parentChallengeId));
        return object;
    }

    /**
     * Formats a timestamp as yyyy-MM-dd HH:mm:ss
     * * @param timeValue
     *
     * @return String of the formated date, or an empty string on failure
     */
    private String formatTimestamp(long timeValue) {
        // Uses the default time zone with a 24-hour clock. A formatting failure is logged and
        // yields an empty string.
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        String formattedDate;
        try {
            calendar.setTimeInMillis(timeValue);
            formattedDate = DateFormat.format("yyyy-MM-dd HH:mm:ss", calendar).toString();
        } catch (Exception e) {
            ((MyApplication) activity.getApplicationContext()).logError(e);
            formattedDate = "";
        }
        return formattedDate;
    }

    /**
     * Finds every view, applies fonts and labels, restores the saved summary and invitee list, and
     * fills the fixed spinners. It must run before setListeners and before any fetch, since those
     * use the views, preferenceHelper and invitedBy set here.
     */
    private void bindViews() {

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
        rlbStateSpinner = (Spinner) rootView.findViewById(R.id.spinner_addactivity_orgcat_rlb_one);
        rlbDistrictSpinner = (Spinner) rootView.findViewById(R.id.spinner_addactivity_orgcat_rlb_two);

        assemblyLayout = (LinearLayout) rootView.findViewById(R.id.linear_addactivity_orgcat_rlb_three);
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

        // One cache is used for all fonts, with bold for buttons and headers and regular
        // elsewhere.
        TypefaceCache cache = app.getTypefaceCache();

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

        addMoreButton.setTransformationMethod(null);
        currentLocationButton.setTransformationMethod(null);
        mapButton.setTransformationMethod(null);

        // Start empty, so the selection listeners' size checks skip any events until the replies
        // arrive.
        sbThemeList = new ArrayList<PojoSbThemeDetail>();
        invitedList = new ArrayList<PojoInvitedListDetail>();
        // A summary saved by an earlier instance is put back.
        if (summaryText.length() > 0) {
            summaryInput.setText(summaryText);
            // The counter is recomputed from the text actually set. For example, a 120-character
            // summary leaves 380.
            remainingSummaryChars = 500 - summaryInput.getText().toString().length();
        }
        // Created only on first use; otherwise the list from an earlier instance, with its
        // invitees, is kept.
        if (inviteeList == null)
            inviteeList = new ArrayList<PojoStartTheChallengeInviteesDetail>();

        // The adapter holds the same list object as the static field, so later adds and removes
        // appear after notifyDataSetChanged.
        inviteeAdapter = new InviteeAdapter(activity, inviteeList);
        inviteeListView.setAdapter(inviteeAdapter);
        if (inviteeList.size() > 0)
            setListViewHeight(inviteeListView);

        counterText.setText(" " + remainingSummaryChars);

        // preferenceHelper is created here. Every later API call reads the session values through
        // it.
        preferenceHelper = new PrefsHelper(activity);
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
                // Positions 6 and 7 follow the add order above, so inserting an entry earlier
                // means these numbers must change too.
                if (position == 6 || position == 7) {
                    return false;
                } else {
                    return true;
                }
            }
        };
        orgArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        govTypeSpinner.setAdapter(orgArrayAdapter);
        // Position 0 is the prompt. The listener is attached later, in setListeners.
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

        // Created here because resetCategories and the ministry listeners call clear() on it
        // without a null check.
        departmentIds = new ArrayList<String>();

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
     * Prepares a gallery image for the pending slot: checks the type, decodes at half size, turns
     * it upright, caps it near 1000 px, checks the processed size, then encodes and uploads. Any
     * exception is logged and shown as a generic pick failure.
     */
    private void loadSelectedImage(final Uri selectedImageUri) {

        // The slot is emptied first, so a failed pick leaves its fields empty.
        clearImageFields();

        Bitmap originalBitmap;

        try {

            // The full-size bitmap is saved to a file first, so the extension can be read from a
            // real path. That file is deleted at the end of the try block.
            originalBitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), selectedImageUri);
            File fileForRead = app.saveBitmap(originalBitmap);

            String filePath = fileForRead.getAbsolutePath();
            // For a path like /dir/img.png, the extension is ".png" and the name is "img.png". A
            // path with no dot makes substring throw, which ends in the catch block.
            String extension = filePath.substring(filePath.lastIndexOf("."));
            String desFileName = filePath.substring(filePath.lastIndexOf("/") + 1);

            // isImageFile decides from the extension alone; a rejected type shows the file type
            // error.
            if (app.isImageFile(extension)) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inSampleSize = 2;

                ByteArrayOutputStream out = new ByteArrayOutputStream();

                Matrix matrix = new Matrix();
                // The stream is decoded again at half size for processing. The full-size bitmap
                // only served to produce the first file.
                Bitmap orgImage = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(selectedImageUri), null, options);

                // The rotation of the picked file is applied through the matrix, so the upright
                // image is what gets sized, encoded and shown. The saved copy holds no EXIF data.
                int rotation = ExifUtils.getExifRotation(activity, selectedImageUri);
                matrix.postRotate(rotation);

                Bitmap bm = Bitmap.createBitmap(orgImage, 0, 0, orgImage.getWidth(), orgImage.getHeight(), matrix, true);
                // Either side over 1000 px is scaled by scaleBitmap, as in the camera path.
                if (bm.getWidth() > 1000 || bm.getHeight() > 1000)
                    bm = app.scaleBitmap(bm);

                File processedFile = app.saveBitmap(bm);

                // A ".png" extension keeps PNG output. Every other extension becomes JPEG at
                // quality 100.
                if (extension.contains(".png") || extension.contains(".PNG"))
                    bm.compress(Bitmap.CompressFormat.PNG, 100, out);
                else
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, out);

                String desFileSize = "";
                boolean isSmallFile = false;
                // The size limit applies to the processed image when it could be saved, and
                // otherwise to the first saved copy. The processed file is deleted right after
                // measuring.
                if (processedFile != null) {
                    desFileSize = app.getFileSize(processedFile.getAbsolutePath());
                    isSmallFile = UiUtils.isSmallFile(processedFile.getAbsolutePath());
                    processedFile.delete();
                } else {
                    desFileSize = app.getFileSize(filePath);
                    isSmallFile = UiUtils.isSmallFile(filePath);
                }

                if (isSmallFile) {

                    // The encoded bytes come from the processed bitmap, while the preview is a
                    // widthBucket square.
                    byte[] imageData = out.toByteArray();
                    bm = Bitmap.createScaledBitmap(bm, AppConfig.widthBucket, AppConfig.widthBucket, true);

                    if (isImage1Pending) {

                        image1Name = desFileName;
                        // The imageNSize fields receive the size string from getFileSize, not a
                        // file path.
                        image1Size = desFileSize;
                        encodedImage1 = Base64.encodeToString(imageData, Base64.DEFAULT);

                        image1View.setImageBitmap(bm);
                        image1Label.setVisibility(View.GONE);

                    } else if (isImage2Pending) {

                        image2Name = desFileName;
                        image2Size = desFileSize;
                        encodedImage2 = Base64.encodeToString(imageData, Base64.DEFAULT);

                        image2View.setImageBitmap(bm);
                        image2Label.setVisibility(View.GONE);

                    } else if (isImage3Pending) {

                        image3Name = desFileName;
                        image3Size = desFileSize;
                        encodedImage3 = Base64.encodeToString(imageData, Base64.DEFAULT);

                        image3View.setImageBitmap(bm);
                        image3Label.setVisibility(View.GONE);

                    } else {

                        image4Name = desFileName;
                        image4Size = desFileSize;
                        encodedImage4 = Base64.encodeToString(imageData, Base64.DEFAULT);

                        image4View.setImageBitmap(bm);
                        image4Label.setVisibility(View.GONE);
                    }

                    // Starts the upload for the slot just filled.
                    checkImageSelected();

                } else {

                    UiUtils.showSnackBar(scrollView, getString(R.string.changeprofile_filesize_exceed_error));
                }

            } else {
                UiUtils.showSnackBar(scrollView, activity.getResources().getString(R.string.change_profile_filetype_errormsg));
            }
            // The first saved copy is deleted only when no exception occurred earlier in the
            // block.
            fileForRead.delete();

        } catch (Exception e) {
            // Any failure, including a null file from saveBitmap, ends here with the generic pick
            // message.
            app.logError(e);
            UiUtils.showSnackBar(scrollView, activity.getResources().getString(R.string.sbchallenge_unabletoChooseImage));
        }
    }

    /**
     * Explains a permission and, on the request button, asks again under the same code, so the
     * answer returns to the matching branch of onRequestPermissionsResult. Cancel just closes the
     * dialog.
     */
    private void showPermissionAlert(String msg, final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.AppCompatAlertDialogStyle);
        builder.setTitle(getResources().getString(R.string.msg_alert));
        builder.setMessage(msg);
        builder.setCancelable(true);
        builder.setIcon(R.drawable.ic_vector_alert);
        // An unknown code only closes the dialog and requests nothing.
        builder.setPositiveButton(getResources().getString(R.string.text_request), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (requestCode == REQUEST_CAMERA) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.CAMERA}, REQUEST_CAMERA);
                } else if (requestCode == REQUEST_STORAGE) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
                } else if (requestCode == REQUEST_STORAGE_AND_CAMERA) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA}, REQUEST_STORAGE_AND_CAMERA);
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.msg_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Sends the edited values with the invitee's server id. inviteeEditCallback updates the row
     * only after a "1" reply.
     */
    private void updateInvitee(String name, String email, String mobile, String inviteeId) {
        if (app.isNetworkAvailable()) {
            app.sendAnalyticsEvent(getString(R.string.ga_action_addactivity), getString(R.string.ga_action_invitee), getString(R.string.ga_label_updateinvitee));
            ((ActivityHome) getActivity()).setProgressVisible(true);
            String sessionId = preferenceHelper.getEncryptedString(context.getResources().getString(R.string.pref_session_name))
                    + "=" + preferenceHelper.getEncryptedString(context.getResources().getString(R.string.pref_session_id));
            app.getApiInterface().editInv(preferenceHelper.getEncryptedString(activity.getResources().getString(R.string.pref_session_name)),
                    preferenceHelper.getEncryptedString(activity.getResources().getString(R.string.pref_session_token)), sessionId,
                    name, email, mobile, inviteeId, "YOUR_ACCESS_TOKEN").enqueue(inviteeEditCallback);

        } else {
            UiUtils.showSnackBar(scrollView, context.getResources().getString(R.string.msg_connection));
        }
    }

    /**
     * Enables or disables the invitees option. Turning it off also checks the No button, which
     * runs the invitees radio listener and clears challengeRequired if the selection changed.
     */
    private void setChallengeOptionsEnabled(boolean canAccess) {
        // Enable or disable the challenge radio buttons
        for (int i = 0; i < inviteesRadioGroup.getChildCount(); i++) {
            inviteesRadioGroup.getChildAt(i).setEnabled(canAccess);
        }
        if (!canAccess) {
            challengeInviteesLayout.setVisibility(View.GONE);
            inviteesRadioGroup.check(R.id.rdChallengeNo);
        }
        // The invited-by spinner follows the same access setting.
        invitedBySpinner.setEnabled(canAccess);
    }

    /**
     * Offline, the government type spinner goes back to position 0. If that changes the selection, the
     * government type listener runs again.
     */
    private void loadRlbStates() {
        if (app.isNetworkAvailable()) {
            ((ActivityHome) getActivity()).setProgressVisible(true);
            // rlbStateCallback fills the RLB state spinner and shows its section.
            app.getApiInterface().getRLBOne("YOUR_ACCESS_TOKEN","rlb").enqueue(rlbStateCallback);
        } else {
            govTypeSpinner.setSelection(0);
            UiUtils.showSnackBar(scrollView, getString(R.string.msg_connection));
        }
    }

    /**
     * Hides the state row and returns government type to its first entry, which can run the type
     * listener again.
     */
    private void resetRlbState() {
        orgcatRlbLayout.setVisibility(View.GONE);
        rlbStateSpinner.setVisibility(View.GONE);
        govTypeSpinner.setSelection(0);
    }

    /**
     * Hides the parliamentary spinner and returns the RLB state spinner to its prompt, which
     * clears every RLB id through rlbStateSelectedListener.
     */
    private void resetRlbDistrict() {
        rlbDistrictSpinner.setVisibility(View.GONE);
        rlbStateSpinner.setSelection(0);
    }

    /**
     * Hides the assembly level and returns the parliamentary spinner to its prompt, which clears
     * its id and the assembly requirement.
     */
    private void resetRlbSubCategory() {
        assemblyLayout.setVisibility(View.GONE);
        rlbDistrictSpinner.setSelection(0);
    }

    /**
     * Maps the role radio index stored in roleMode to the value sent to the server. This depends
     * on the child order of mpmlaRadioGroup; index 0 or any other value yields "".
     */
    private String getRoleType() {
        String role = "";
        if (roleMode == 1) {
            role = "mp";
        } else if (roleMode == 2) {
            role = "mla";
        } else if (roleMode == 3) {
            role = "mbr";
        } else if (roleMode == 4) {
            role = "pr";
        }
        return role;
    }

    /**
     * Exactly one tid is sent, chosen in a fixed order: assemblyRequired wins over isStateSubCategory, and
     * rlbStateId is the fallback. The result looks like {"und":[{"tid":"<id>"}]}. Gson stores a
     * null id as JSON null.
     */
    private JsonObject buildTidJson() {
        JsonObject rootObject = new JsonObject();
        JsonArray undArray = new JsonArray();
        JsonObject undObject = new JsonObject();
        if (assemblyRequired) {
            undObject.addProperty("tid", assemblyConstituencyId);
        } else if (isStateSubCategory) {
            undObject.addProperty("tid", rlbParliamentaryId);
        } else {
            undObject.addProperty("tid", rlbStateId);
        }
        undArray.add(undObject);
        rootObject.add("und", undArray);
        return rootObject;
    }

    /**
     * Builds {"und":[{"address":{"field":address},"lat":latitude,"lng":longitude}]}, with coordinates
     * sent as strings.
     */
    private JsonObject buildAddressJson(String address, String latitude, String longitude) {
        JsonObject rootObject = new JsonObject();
        JsonArray undArray = new JsonArray();
        JsonObject undObject = new JsonObject();
        JsonObject fieldObject = new JsonObject();
        fieldObject.addProperty("field", address);
        undObject.add("address", fieldObject);
        undObject.addProperty("lat", latitude);
        undObject.addProperty("lng", longitude);
        undArray.add(undObject);
        rootObject.add("und", undArray);
        return rootObject;
    }

    /**
     * fids is the list of file ids. One node
     * is built per fid, in list order, with captions "img1", "img2" and so on and a fixed 400 x
     * 300 size. An empty list gives "und":[].
     */
    private JsonObject buildImageJson(ArrayList<String> fids) {
        JsonObject root = new JsonObject();
        JsonArray imgArray = new JsonArray();
        JsonObject mainNode;
        for (int i = 0; i < fids.size(); i++) {
            mainNode = new JsonObject();
            mainNode.addProperty("fid", fids.get(i));
            mainNode.addProperty("display", "1");
            mainNode.addProperty("width", "400");
            mainNode.addProperty("height", "300");
            JsonObject fieldObject = new JsonObject();
            fieldObject.addProperty("value", "img" + (i + 1));
            fieldObject.addProperty("format", "filtered_html");
            mainNode.add("image_field_caption", fieldObject);
            mainNode.addProperty("description", "");
            mainNode.addProperty("upload_button", "");
            mainNode.addProperty("remove_button", "");
            mainNode.addProperty("upload", "");
            mainNode.addProperty("alt", "");
            mainNode.addProperty("title", "");
            imgArray.add(mainNode);
        }
        root.add("und", imgArray);
        return root;
    }


    /**
     * Wires every listener to the views from bindViews. It must run after bindViews, which creates
     * every view and adapter used here.
     */
    private void setListeners() {
        UiUtils.hideKeyboard(activity);
        image1View.setOnClickListener(formClickListener);
        image2View.setOnClickListener(formClickListener);
        image3View.setOnClickListener(formClickListener);
        image4View.setOnClickListener(formClickListener);
        currentLocationButton.setOnClickListener(formClickListener);
        mapButton.setOnClickListener(formClickListener);
        addMoreButton.setOnClickListener(formClickListener);

        // Lets a multi-line summary scroll inside the outer ScrollView. The parent is blocked from
        // taking the gesture until the finger lifts. Returning false leaves normal EditText touch
        // handling in place.
        summaryInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow ScrollView to intercept touch events.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;

                }
                return false;
            }
        });

        // Watches the hours field after each change.
        activityHoursInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String zeroFilter = activityHoursInput.getText().toString();
                // String.matches needs the whole text to match, so only the exact text "0" is
                // cleared. For example, "05" stays, while "0" becomes empty.
                if (zeroFilter.matches("^0")) {
                    activityHoursInput.setText("");
                }
            }
        });


        // The spinner listeners are attached after the adapters and position 0 were set in
        // bindViews.
        govTypeSpinner.setOnItemSelectedListener(govTypeSelectedListener);
        orgTypeSpinner.setOnItemSelectedListener(orgTypeSelectedListener);
        pledgeSpinner.setOnItemSelectedListener(pledgeSelectedListener);
        stateSpinner.setOnItemSelectedListener(stateSelectedListener);
        districtSpinner.setOnItemSelectedListener(districtSelectedListener);
        ministrySpinner.setOnItemSelectedListener(ministrySelectedListener);
        ministrySubcategorySpinner.setOnItemSelectedListener(subCategorySelectedListener);
        rlbStateSpinner.setOnItemSelectedListener(rlbStateSelectedListener);
        rlbDistrictSpinner.setOnItemSelectedListener(rlbDistrictSelectedListener);
        campaignSpinner.setOnItemSelectedListener(themeSelectedListener);
        invitedBySpinner.setOnItemSelectedListener(invitedBySelectedListener);


        summaryInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                int summaryLength = summaryInput.getText().toString().length();
                // Each keystroke copies the text into the static summaryText, so a new instance
                // restores the draft.
                summaryText = summaryInput.getText().toString();
                // Shows the characters left out of 500; for example, a 120-character summary shows
                // 380.
                counterText.setText(String.valueOf(500 - summaryLength));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        campaignRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Options are told apart by child index, so the Yes button must be the first child
                // and No the second.
                final View radioButton = campaignRadioGroup.findViewById(checkedId);
                final int index = campaignRadioGroup.indexOfChild(radioButton);
                switch (index) {
                    case 0:
                        // Yes: Show campaign choice
                        showCampaignChoice();
                        break;
                    case 1:
                        // No: Hide campaign choice, lists and clear selections
                        hideCampaignChoice();
                        break;
                }

            }
        });

        inviteesRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Index 0 requires invitees and shows their section; index 1 drops the requirement
                // and hides it.
                final View radioButton = inviteesRadioGroup.findViewById(checkedId);
                final int index = inviteesRadioGroup.indexOfChild(radioButton);
                switch (index) {
                    case 0:
                        //yes
                        challengeRequired = true;
                        challengeInviteesLayout.setVisibility(View.VISIBLE);

                        break;

                    case 1:
                        //no
                        challengeRequired = false;
                        challengeInviteesLayout.setVisibility(View.GONE);
                        break;

                }
            }
        });

        mpmlaRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                final View radioButton = mpmlaRadioGroup.findViewById(checkedId);
                final int index = mpmlaRadioGroup.indexOfChild(radioButton);
                // The raw child index is stored before the switch. Indices 1 to 4 make the
                // constituency required and visible.
                roleMode = index;
                switch (index) {
                    case 0:
                        roleRequired = false;
                        mpmlaLayout.setVisibility(View.GONE);
                        break;

                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        roleRequired = true;
                        mpmlaLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

    }

    /**
     * Measures each row with no size limit and sums the heights plus the dividers between rows,
     * then fixes the list to that height. For 3 rows of 80 px with 2 px dividers the height is 240
     * + 4 = 244.
     */
    private static void setListViewHeight(ListView listView){
        ListAdapter adapter = listView.getAdapter();   //get adapter

        if (adapter != null) {

            int height = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                View listItem = adapter.getView(i, null,listView);
                if (listItem instanceof ViewGroup) {
                    // Rows that are ViewGroups get wrap-content params, so measure(0, 0), an
                    // unspecified spec, reports their natural height.
                    listItem.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                listItem.measure(0, 0);
                height += listItem.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // There are count minus one dividers, one between each pair of rows.
            params.height = height + (listView.getDividerHeight() * (adapter.getCount() - 1));
            listView.setLayoutParams(params);
        }
    }


    /**
     * This uses the same endpoint as loadSubCategory but delivers to ministrySubCategoryCallback. Offline, the
     * government type selection is reset.
     */
    private void loadMinistrySubCategory(String ministryId) {
        // On success ministrySubCategoryCallback fills the department spinner; offline the
        // government type returns to its prompt.
        if (app.isNetworkAvailable()) {
            ((ActivityHome) getActivity()).setProgressVisible(true);
            app.getApiInterface().getMinistrySubCat(ministryId, "YOUR_ACCESS_TOKEN").enqueue(ministrySubCategoryCallback);
        } else {
            govTypeSpinner.setSelection(0);
            UiUtils.showSnackBar(scrollView, getString(R.string.msg_connection));
        }
    }

    /**
     * Choosing Yes turns off the challenge options, which forces challenge to No. campaignRequired is
     * set before the theme fetch starts.
     */
    private void showCampaignChoice() {
        campaignRequired = true;
        campaignLayout.setVisibility(View.VISIBLE);
        if (app.isNetworkAvailable()) {
            fetchActivitiesTheme();
        } else {
            UiUtils.showSnackBar(scrollView, getString(R.string.msg_connection));
        }
        setChallengeOptionsEnabled(false);
    }

    /**
     * This uses the same endpoint as loadMinistrySubCategory but delivers to subCategoryCallback.
     */
    private void loadSubCategory(String departmentId) {
        // On success subCategoryCallback adds the third-level spinner; offline the government type
        // returns to its prompt.
        if (app.isNetworkAvailable()) {
            ((ActivityHome) getActivity()).setProgressVisible(true);
            app.getApiInterface().getMinistrySubCat(departmentId,"YOUR_ACCESS_TOKEN").enqueue(subCategoryCallback);
        } else {
            govTypeSpinner.setSelection(0);
            UiUtils.showSnackBar(scrollView, getString(R.string.msg_connection));
        }
    }

    /**
     * Used when the login preference is false. Online it logs the user and session out; offline it
     * clears preferences and the local database. Then it offers to open LoginFragment.
     */
    private void showNavigationDialog(final String backStackName, final String tag, String msg) {
    if (app.isNetworkAvailable()){
        ((ActivityHome) getActivity()).logoutUser(false);
        ((ActivityHome) getActivity()).logoutSession(false);
    }
    else {
        ((ActivityHome) getActivity()).clearPreferences();
        MyApplication.getDatabase().clearAll();
    }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.msg_alert));
        builder.setMessage(msg);
        builder.setIcon(R.drawable.ic_vector_alert);
        builder.setCancelable(false);
        builder.setNegativeButton(activity.getResources().getString(R.string.msg_yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        MyApplication application = (MyApplication) activity.getApplicationContext();
                        if (application.isNetworkAvailable()) {
                            UiUtils.hideKeyboard(getActivity());
                            // LoginFragment is added rather than replacing this fragment. It
                            // receives the caller's tag in "fragmentTag", and the transaction goes
                            // on the back stack under the given name.
                            Fragment fr = new LoginFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("fragmentTag", tag);
                            fr.setArguments(bundle);
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            FragmentTransaction ft = fragmentManager.beginTransaction();
                            ft.add(R.id.fragment_content_frame, fr, activity.getResources().getString(R.string.menu_home)).addToBackStack(backStackName).commit();
                        } else {
                            UiUtils.showSnackBar(scrollView, getString(R.string.msg_connection));
                        }

                    }
                });


        builder.setPositiveButton(activity.getResources().getString(R.string.msg_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    /**
     * Body of a new invite node: the name as title, the email and mobile fields, and empty user
     * and challenge references.
     */
    private JsonObject buildInviteJson(String name, String email, String mobile) {
        JsonObject invites = new JsonObject();
        invites.addProperty("title", name);
        invites.addProperty("type", "invite");
        invites.add("field_invitee_email", buildEmailJson(email));
        invites.add("field_invitee_mobile", buildMobileJson(mobile));
        invites.add("field_user_reference", emptyUndLocaleJson());
        invites.add("field_challenge_reference", blankUndLocaleJson());
        invites.addProperty("token", "YOUR_ACCESS_TOKEN");
        return invites;
    }

    /**
     * Turning the campaign off re-enables the invitees option and hides the beneficiary rows.
     */
    private void hideCampaignChoice() {
        campaignRequired = false;
        campaignLayout.setVisibility(View.GONE);
        setChallengeOptionsEnabled(true);
        beneficiaryNameLayout.setVisibility(View.GONE);
        beneficiaryNumberLayout.setVisibility(View.GONE);
        // Removing the adapter empties the campaign spinner until themes are loaded again.
        campaignSpinner.setAdapter(null);
    }

    /**
     * Unlike the other loaders, this leaves every spinner unchanged when offline, so the state
     * stays chosen with no district list.
     */
    private void loadDistricts(String id) {
        if (app.isNetworkAvailable()) {
            ((ActivityHome) getActivity()).setProgressVisible(true);
            app.getApiInterface().getDistrictList(id, "YOUR_ACCESS_TOKEN").enqueue(districtCallback);
        } else {
            UiUtils.showSnackBar(scrollView, getString(R.string.msg_connection));
        }
    }


    /**
     * Builds {"und":[{"input":input}]}, the shape used for the video link.
     */
    private JsonObject buildInputJson(String input) {
        JsonObject rootObject = new JsonObject();
        JsonArray undArray = new JsonArray();
        JsonObject undObject = new JsonObject();
        undObject.addProperty("input", input);
        undArray.add(undObject);
        rootObject.add("und", undArray);
        return rootObject;
    }

    /**
     * Called before spinner and list actions so that no text field keeps focus.
     */
    private void clearInputFocus() {
        if (summaryInput.hasFocus()) {
            summaryInput.clearFocus();
        }
        if (addressEditText.hasFocus()) {
            addressEditText.clearFocus();
        }
        if (organizationOtherInput.hasFocus()) {
            organizationOtherInput.clearFocus();
        }
    }

    /**
     * Sends "0" when isNotEmptyString rejects the value; for example, an empty hours field goes
     * out as "0".
     */
    private JsonObject buildSafeValueJson(String value) {
        JsonObject rootObject = new JsonObject();
        JsonArray undArray = new JsonArray();
        JsonObject undObject = new JsonObject();
        undObject.addProperty("value", !((MyApplication) activity.getApplicationContext()).isNotEmptyString(value) ? "0" : value);
        undArray.add(undObject);
        rootObject.add("und", undArray);
        return rootObject;
    }

    /**
     * Clears the state level. The spinners keep their adapters, but the lists become null, so
     * their listeners skip any later events.
     */
    private void resetPlaceFields() {
        stateId = "";
        districtId = "";
        stateLayout.setVisibility(View.GONE);
        if (stateList != null) {
            stateList = null;
        }
        if (districtList != null) {
            districtList = null;
        }
    }

    /**
     * An empty parentChallengeId is sent as target_id "0".
     */
    private JsonObject buildTargetIdJson(String tid) {
        JsonObject rootObject = new JsonObject();
        JsonArray undArray = new JsonArray();
        JsonObject undObject = new JsonObject();
        undObject.addProperty("target_id", !((MyApplication) activity.getApplicationContext()).isNotEmptyString(tid) ? "0" : tid);
        undArray.add(undObject);
        rootObject.add("und", undArray);
        return rootObject;
    }

    /**
     * departmentIds must already be non-null, because clear() is called without a check.
     * The list and its child views are emptied together so they stay in step.
     */
    private void resetCategories() {
        ministryId = "";
        departmentIds.clear();
        ministryRowLayout.setVisibility(View.GONE);
        if (ministryCategoryList != null) {
            ministryCategoryList = null;
        }
        if (ministrySubCategoryList != null) {
            ministrySubCategoryList = null;
        }
        ministryExtendedLayout.setVisibility(View.GONE);
        ministryExtendedLayout.removeAllViews();
    }

    /**
     * Builds {"und":[{"value":value}]}, used for the body text.
     */
    private JsonObject buildValueJson(String value) {
        JsonObject rootObject = new JsonObject();
        JsonArray undArray = new JsonArray();
        JsonObject undObject = new JsonObject();
        undObject.addProperty("value", value);
        undArray.add(undObject);
        rootObject.add("und", undArray);
        return rootObject;
    }

    /**
     * Clears the ids that buildTidJson reads. After this, with neither flag set, the tid falls
     * back to an empty rlbStateId.
     */
    private void resetRlbFields() {
        rlbStateId = "";
        rlbParliamentaryId = "";
        assemblyConstituencyId = "";
        orgcatRlbLayout.setVisibility(View.GONE);
        rlbStateSpinner.setAdapter(null);
        if (rlbStateList != null) {
            rlbStateList = null;
        }
        rlbDistrictSpinner.setAdapter(null);
        if (rlbDistrictList != null) {
            rlbDistrictList = null;
        }
        assemblyLayout.setVisibility(View.GONE);
        assemblyLayout.removeAllViews();

    }

    /**
     * Same value shape, used for the organisation category.
     */
    private JsonObject buildTextJson(String text) {
        JsonObject rootObject = new JsonObject();
        JsonArray undArray = new JsonArray();
        JsonObject undObject = new JsonObject();
        undObject.addProperty("value", text);
        undArray.add(undObject);
        rootObject.add("und", undArray);
        return rootObject;
    }

    /**
     * Hides and empties the free-text organisation name, so an old value is not sent.
     */
    private void hideTextInput() {
        organizationOtherLayout.setVisibility(View.GONE);
        organizationOtherInput.setVisibility(View.GONE);
        organizationOtherInput.setText("");
    }

    /**
     * Same value shape, used for the institution name.
     */
    private JsonObject buildPlainJson(String value) {
        JsonObject rootObject = new JsonObject();
        JsonArray undArray = new JsonArray();
        JsonObject undObject = new JsonObject();
        undObject.addProperty("value", value);
        undArray.add(undObject);
        rootObject.add("und", undArray);
        return rootObject;
    }


    /**
     * Fetches the ministries into ministrySpinner. Offline, the government type returns to its
     * prompt, which clears the Central Government choice.
     */
    private void loadCategories() {
        if (app.isNetworkAvailable()) {
            ((ActivityHome) getActivity()).setProgressVisible(true);
            app.getApiInterface().getMinistryCategory("YOUR_ACCESS_TOKEN").enqueue(ministryCallback);
        } else {
            govTypeSpinner.setSelection(0);
            UiUtils.showSnackBar(scrollView, getString(R.string.msg_connection));
        }
    }

    /**
     * Hides the category level and resets government type to its first entry.
     */
    private void resetMinistrySelection() {
        ministryRowLayout.setVisibility(View.GONE);
        ministrySpinner.setVisibility(View.GONE);
        govTypeSpinner.setSelection(0);
    }

    /**
     * Deletes the invitee by its server id. The local row is removed only when
     * inviteeDeleteCallback gets a "1" reply.
     */
    private void deleteInvitee(String inviteeId) {
        if (app.isNetworkAvailable()) {
            ((ActivityHome) getActivity()).setProgressVisible(true);
            String sessionId = preferenceHelper.getEncryptedString(context.getResources().getString(R.string.pref_session_name)) + "=" + preferenceHelper.getEncryptedString(context.getResources().getString(R.string.pref_session_id));
            app.getApiInterface().deleteInv(preferenceHelper.getEncryptedString(activity.getResources().getString(R.string.pref_session_name)),
                    preferenceHelper.getEncryptedString(activity.getResources().getString(R.string.pref_session_token)),
                    sessionId, inviteeId, "YOUR_ACCESS_TOKEN").enqueue(inviteeDeleteCallback);
        } else {
            UiUtils.showSnackBar(scrollView, context.getResources().getString(R.string.msg_connection));
        }

    }

    /**
     * Builds {"und":[{"email":email}]} for the invitee email field.
     */
    private JsonObject buildEmailJson(String email) {
        JsonObject rootObject = new JsonObject();
        JsonArray undArray = new JsonArray();
        JsonObject undObject = new JsonObject();
        undObject.addProperty("email", email);
        undArray.add(undObject);
        rootObject.add("und", undArray);
        return rootObject;
    }

    /**
     * Hides the department spinner and returns the ministry spinner to its prompt, which clears
     * ministryId.
     */
    private void resetSubCategorySpinner() {
        ministrySubcategorySpinner.setVisibility(View.GONE);
        ministrySpinner.setSelection(0);
    }

    /**
     * Same value shape, used for the invitee mobile number, which may be empty.
     */
    private JsonObject buildMobileJson(String mobile) {
        JsonObject rootObject = new JsonObject();
        JsonArray undArray = new JsonArray();
        JsonObject undObject = new JsonObject();
        undObject.addProperty("value", mobile);
        undArray.add(undObject);
        rootObject.add("und", undArray);
        return rootObject;
    }

    /**
     * Hides the added third level and returns the department spinner to its prompt, which empties
     * departmentIds.
     */
    private void resetRoleSpinner() {
        ministryExtendedLayout.setVisibility(View.GONE);
        ministrySubcategorySpinner.setSelection(0);
    }

    /**
     * Unlike the category loaders, this leaves the government type spinner unchanged when offline.
     */
    private void loadStates() {
        if (app.isNetworkAvailable()) {
            ((ActivityHome) getActivity()).setProgressVisible(true);
            app.getApiInterface().getStateList("YOUR_ACCESS_TOKEN").enqueue(stateCallback);
        } else {
            UiUtils.showSnackBar(scrollView, getString(R.string.msg_connection));
        }
    }

    // Asks for storage access, showing an explanation first when the system recommends one.
    private void requestStoragePermission(String message) {
        // The rationale check and the request use WRITE_EXTERNAL_STORAGE under the code
        // REQUEST_STORAGE, so the answer is handled by that branch of
        // onRequestPermissionsResult.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showPermissionAlert(message, REQUEST_STORAGE);
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }
    }

    /**
     * Hides the state row and returns the government type to its prompt, which clears the other
     * levels.
     */
    private void resetStateSelection() {
        stateLayout.setVisibility(View.GONE);
        stateSpinner.setVisibility(View.GONE);
        govTypeSpinner.setSelection(0);
    }

    /**
     * Fetches the parliamentary constituencies of an RLB state into rlbDistrictSpinner through
     * parliamentaryCallback.
     */
    private void loadParliamentaryList(String parentId) {
        if (app.isNetworkAvailable()) {
            ((ActivityHome) getActivity()).setProgressVisible(true);
            app.getApiInterface().getDistrictList(parentId, "YOUR_API_KEY").enqueue(parliamentaryCallback);
        } else {
            // Without network the government type spinner goes back to its first entry, so the chosen state
            // does not stay on screen without its list loaded.
            govTypeSpinner.setSelection(0);
            UiUtils.showSnackBar(scrollView, getString(R.string.msg_connection));
        }
    }

    /**
     * Hides the district spinner and returns the state spinner to its prompt, which clears
     * stateId.
     */
    private void resetDistrictSelection() {
        districtSpinner.setVisibility(View.GONE);
        stateSpinner.setSelection(0);
    }

    /**
     * Fetches the assembly constituencies of a parliamentary constituency into a new spinner
     * through assemblyCallback.
     */
    private void loadAssemblyList(String parentId) {
        if (app.isNetworkAvailable()) {
            ((ActivityHome) getActivity()).setProgressVisible(true);
            app.getApiInterface().getDistrictList(parentId, "YOUR_API_KEY").enqueue(assemblyCallback);
        } else {
            // The assembly load also resets the government type spinner, not the parliamentary one, when
            // offline.
            govTypeSpinner.setSelection(0);
            UiUtils.showSnackBar(scrollView, getString(R.string.msg_connection));
        }
    }

    /**
     * A title that is only whitespace counts as blank.
     */
    private boolean validateTitle() {
        boolean isValid = true;
        if (TextUtils.isEmpty(titleInput.getText().toString().trim())) {
            isValid = false;
            UiUtils.showSnackBar(scrollView, activity.getResources().getString(R.string.sbactivity_errormsg_titleblank));
        }
        return isValid;
    }

    /**
     * Invitees are needed only while the invitees option is Yes; a null or empty list then fails.
     */
    private boolean validateInvitees() {
        boolean isValid = true;
        if (challengeRequired && (inviteeList == null || inviteeList.size() <= 0)) {
            isValid = false;
            UiUtils.showSnackBar(scrollView, activity.getResources().getString(R.string.sbchallenge_invitee_notadded_errormsg));
        }
        return isValid;
    }

    // Activity date range: from now until one week later.
    private JsonObject buildDateRangeField() {
        // The range runs from the current time to one week later, and show_todate "1" is sent with
        // both ends.
        JsonObject dateRange = new JsonObject();
        JsonArray languageArray = new JsonArray();
        JsonObject dateValues = new JsonObject();
        Long startTime = System.currentTimeMillis();
        // DateUtils.WEEK_IN_MILLIS is 604,800,000 ms. Both ends go through formatTimestamp, so a
        // formatting failure sends an empty string.
        Long endTime = startTime + DateUtils.WEEK_IN_MILLIS;
        String formattedStart = formatTimestamp(startTime);
        String formattedEnd = formatTimestamp(endTime);
        dateValues.addProperty("value", formattedStart);
        dateValues.addProperty("value2", formattedEnd);
        dateValues.addProperty("show_todate", "1");
        languageArray.add(dateValues);
        dateRange.add("und", languageArray);
        return dateRange;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Coordinates are reset first, so only a fix with both values non-zero is kept and
        // geocoded. A fix at 0.0 on either axis leaves both at 0.0.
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
        // Disconnecting after the first callback ends the updates, so each connect gives one
        // reading.
        googleApiClient.disconnect();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases the location client when the fragment stops, if it is connected.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    /**
     * Builds {"und":[{"value":text}]}, used for the organisation type, pledge, role, constituency
     * and beneficiary fields.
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

    /**
     * Sends campaignId as the campaign reference; buildChallengeJson calls this only while
     * campaignRequired is true.
     */
    private JsonObject buildTargetField() {
        JsonObject campaignReference = new JsonObject();
        JsonArray languageArray = new JsonArray();
        JsonObject targetValues = new JsonObject();
        targetValues.addProperty("target_id", campaignId);
        languageArray.add(targetValues);
        campaignReference.add("und", languageArray);
        return campaignReference;
    }

    /**
     * Sends "yes" while the campaign option is on and "no" otherwise.
     */
    private JsonObject buildYesNoField() {
        JsonObject yesNoRoot = new JsonObject();
        JsonArray languageArray = new JsonArray();
        JsonObject yesNoValues = new JsonObject();
        if (campaignRequired) {
            yesNoValues.addProperty("value", "yes");
        } else {
            yesNoValues.addProperty("value", "no");
        }
        languageArray.add(yesNoValues);
        yesNoRoot.add("und", languageArray);
        return yesNoRoot;
    }

    /**
     * Logs the tap, then starts the fused-location path.
     */
    private void detectCurrentLocation() {
        app.sendAnalyticsEvent(
                getString(R.string.ga_action_addactivity),
                getString(R.string.ga_action_currentlocation),
                getString(R.string.ga_label_click)
        );
        // With neither GPS nor network location enabled, the settings dialog is shown. Otherwise
        // connecting leads to onConnected, which checks permission and requests updates.
        if (!(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            ((MyApplication) activity.getApplicationContext()).showLocationSettingsDialog(activity.getResources().getString(R.string.msg_location), activity);
        } else {
            googleApiClient.connect();
        }
    }

    /**
     * Opens the map screen with the current coordinates and address as its starting values.
     */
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
        // Registers this fragment as the map screen's static listener; the chosen point comes back
        // in onResult.
        ActivitySelectLocationMap.setLocationListener(this);
    }

    /**
     * Builds the request from the trimmed fields, attachmentIds and the current selections, then
     * posts it. submitCallback handles the reply.
     */
    private void submitActivity() {
        if (app.isNetworkAvailable()) {
            ((ActivityHome) getActivity()).setProgressVisible(true);
            String sessionId = preferenceHelper.getEncryptedString(context.getResources().getString(R.string.pref_session_name)) + "=" + preferenceHelper.getEncryptedString(context.getResources().getString(R.string.pref_session_id));
            // organizationCategory is passed as the organisation type, which decides the
            // organisation-specific field.
            JsonObject challengeObject = buildChallengeJson(titleInput.getText().toString().trim(), attachmentIds, videoUrlInput.getText().toString().trim(), activityHoursInput.getText().toString().trim(), summaryInput.getText().toString().trim(), addressEditText.getText().toString().trim(), String.valueOf(latitude), String.valueOf(longitude), organizationCategory, organizationOtherInput.getText().toString().trim(), stateId, districtId, ministryId, departmentIds, parentChallengeId);
            app.getApiInterface()
                    .postActivity(preferenceHelper.getEncryptedString(activity.getResources().getString(R.string.pref_session_name)),
                            preferenceHelper.getEncryptedString(activity.getResources().getString(R.string.pref_session_token)), sessionId, challengeObject)
                    .enqueue(submitCallback);
        } else {
            UiUtils.showSnackBar(scrollView, context.getResources().getString(R.string.msg_connection));
        }
    }

    /**
     * Shows the success message. Its only button leaves for the activities screen.
     */
    private void showSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.text_information));
        builder.setMessage(getString(R.string.message_addactivity_success));
        builder.setIcon(R.drawable.ic_vector_alert);
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.msg_btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ((ActivityHome) activity).setHeaderText(activity.getResources().getString(R.string.header_sb_activities));
                app.currentSectionTag = getResources().getString(R.string.menu_sb_activity);
                // Clearing the back stack detaches this fragment, so the activity's manager is
                // taken first.
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                ((ActivityHome) activity).clearBackStack();
                fragmentManager.beginTransaction().replace(R.id.fragment_content_frame, new ActivityTabsFragment(), activity.getString(R.string.menu_sb_activity)).commit();
            }
        });
        builder.create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera results carry no data because the image was written to cameraImageUri; gallery
        // results carry the picked uri. Both paths need a network because they end in an upload.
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
        // Keeps the host activity and application for the callbacks, which use them even after the
        // fragment is detached.
        rootView = inflater.inflate(R.layout.fragment_sb_add_activity, container, false);
        activity = getActivity();
        context = getActivity();
        app = (MyApplication) getActivity().getApplicationContext();
        // Enables onPrepareOptionsMenu, which supplies the save item.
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
            // Save first checks the login preference. It then runs the validators left to right
            // with &&, stopping at the first false, each showing its own message;
            // validateGovernmentSelection runs last and starts the submit itself.
            case R.id.action_save:
                boolean isLoggedIn = preferenceHelper.getBoolean(activity.getResources().getString(R.string.pref_login));
                UiUtils.hideKeyboard(activity);
                if (!isLoggedIn) {
                    showNavigationDialog(activity.getResources().getString(R.string.backstack_login_submitactivity), activity.getResources().getString(R.string.menu_submit_activity), activity.getResources().getString(R.string.session_expired));
                }
                else if (validateTitle() && validateImagesPresent() && validateVideoUrl() && validateConstituencyName() && validateCampaignMobile() && validateInvitees() && validateGovernmentSelection()) {
                    // Logged only when every validator passed, which includes the submit having
                    // started.
                    app.sendAnalyticsEvent(
                            getString(R.string.ga_action_addactivity),
                            getString(R.string.ga_action_save),
                            getString(R.string.ga_action_save)
                    );
                }
                // The save item is always consumed, whether or not anything was sent.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clears the existing items first so that only the save menu shows.
        menu.clear();
        activity.getMenuInflater().inflate(R.menu.menu_save_text, menu);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Updates are requested when fine or coarse location is granted. With neither, fine
        // location is requested, and a grant rebuilds the client in onRequestPermissionsResult.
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
        // Only a fine-location grant rebuilds and connects the client; coarse location alone does
        // not continue.
        if (requestCode == REQUEST_ACCESS_FINE_LOCATION) {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                googleApiClient = new GoogleApiClient.Builder(activity).addApi(LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
                googleApiClient.connect();
            }
        } else if (requestCode == REQUEST_STORAGE_AND_CAMERA) {
            // Results are read in request order, storage first and camera second; any other length
            // is handled like both being denied.
            if (grantResults.length == 2) {
                boolean isCameraPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                boolean isExternalStoragePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (isCameraPermission && isExternalStoragePermission) {
                    openCamera();
                } else if (isExternalStoragePermission) {
                    showPermissionAlert(getResources().getString(R.string.permission_camera), REQUEST_CAMERA);
                } else if (isCameraPermission) {
                    showPermissionAlert(getResources().getString(R.string.permission_externalstorage_camera), REQUEST_STORAGE);
                } else {
                    showPermissionAlert(getResources().getString(R.string.permission_camera_external), REQUEST_STORAGE_AND_CAMERA);
                }
            } else {
                // Any result length other than 2 asks for both again.
                showPermissionAlert(getResources().getString(R.string.permission_camera_external), REQUEST_STORAGE_AND_CAMERA);
            }
        } else if (requestCode == REQUEST_STORAGE) {
            // This code is shared by three flows: the storage rationale, a camera pick waiting on
            // storage (pendingCameraPick), and a gallery pick (pendingGalleryPick). The
            // camera flag is checked first.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (pendingCameraPick) {
                    pendingCameraPick = false;
                    openCamera();
                } else if (pendingGalleryPick) {
                    pendingGalleryPick = false;
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), IMAGE_REQUEST_EXTERNAL);
                }
            } else if (pendingCameraPick) {
                showPermissionAlert(getResources().getString(R.string.permission_externalstorage_camera), REQUEST_STORAGE);
            } else if (pendingGalleryPick) {
                showPermissionAlert(getResources().getString(R.string.permission_externalstorage_photogallery), REQUEST_STORAGE);
            }
        } else if (requestCode == REQUEST_CAMERA) {
            // A camera-only grant opens the camera; a denial explains and offers to ask again.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                showPermissionAlert(getResources().getString(R.string.permission_camera), REQUEST_CAMERA);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Shows invitee names with edit and remove icons. It holds the static list object itself, so
     * changes made by the callbacks appear after notifyDataSetChanged.
     */
    public class InviteeAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<PojoStartTheChallengeInviteesDetail> invitees;

        public InviteeAdapter(Context context, ArrayList<PojoStartTheChallengeInviteesDetail> list) {
            inflater = LayoutInflater.from(context);
            invitees = list;
        }

        @Override
        public int getCount() {
            // The row count follows the shared list directly.
            return invitees.size();
        }

        @Override
        public Object getItem(int position) {
            return invitees.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids; the position is used.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled through the view holder stored in the tag.
            InviteeViewHolder holder;
            if (convertView == null) {
                holder = new InviteeViewHolder();
                convertView = inflater.inflate(R.layout.fragment_start_challenge_invitee, parent, false);
                holder.editButton = (ImageView) convertView.findViewById(R.id.imageview_start_the_challenge_invitee_edit);
                holder.removeButton = (ImageView) convertView.findViewById(R.id.imageview_start_the_challenge_invitee_remove);
                holder.nameView = (TextView) convertView.findViewById(R.id.textview_start_the_challenge_invitee_name);
                holder.nameView.setTypeface(((MyApplication) activity.getApplicationContext()).getTypefaceCache().getTypeface("Lato-Regular.ttf", activity));
                convertView.setTag(holder);
            } else {
                holder = (InviteeViewHolder) convertView.getTag();
            }
            // The row position goes into each icon's tag, so a recycled row's listeners read its
            // current position.
            holder.editButton.setTag(position);
            holder.removeButton.setTag(position);
            // Names are shown through Html.fromHtml, so any markup in a name is rendered as
            // markup.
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
                    // The tapped row's index is kept for the dialog and the delete reply.
                    selectedInviteeIndex = Integer.parseInt(v.getTag().toString());
                    showDeleteInviteeDialog();
                }
            });
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearInputFocus();
                    // Editing fills the entry fields from that row and switches the button to
                    // update. The request is sent only when the button is pressed.
                    editedInviteeIndex = Integer.parseInt(v.getTag().toString());
                    addMoreButton.setText(activity.getResources().getString(R.string.scchallenge_next_update));
                    nameInput.setText(Html.fromHtml(invitees.get(editedInviteeIndex).getInvitee_name()));
                    emailEdit.setText(Html.fromHtml(invitees.get(editedInviteeIndex).getInvitee_email()));
                    inviteeMobileEditText.setText(Html.fromHtml(invitees.get(editedInviteeIndex).getInvitee_mobnumber()));
                    addInviteeLayout.setVisibility(View.VISIBLE);
                    isEditingInvitee = true;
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
            // Only defers to the base class.
            super.notifyDataSetChanged();
        }
    }

    /**
     * Creates or updates the invitee in the entry fields after validation. Emails must be unique
     * in the list, ignoring case; when editing, the edited row is skipped, so keeping the same
     * email is allowed.
     */
    private void saveInvitee() {
        UiUtils.hideKeyboard(activity);
        boolean isDuplicateEmail = false;
        if (isEditingInvitee) {
            if (validateInviteeForm()) {
                for (int i = 0; i < inviteeList.size(); i++) {
                    // Example: editing row 1 with the email of row 0 is rejected, while keeping
                    // row 1's own email passes.
                    if (i != editedInviteeIndex && (inviteeList.get(i).getInvitee_email()).equalsIgnoreCase(emailEdit.getText().toString().trim())) {
                        isDuplicateEmail = true;
                        break;
                    }
                }
                if (!isDuplicateEmail) {
                    updateInvitee(nameInput.getText().toString().trim(), emailEdit.getText().toString().trim(), inviteeMobileEditText.getText().toString().trim(), inviteeList.get(editedInviteeIndex).getInvitee_id());
                } else {
                    UiUtils.showSnackBar(scrollView, activity.getResources().getString(R.string.scchallenge_next_same_email));
                }
            }
        } else {
            if (validateInviteeForm()) {
                isDuplicateEmail = false;
                for (int i = 0; i < inviteeList.size(); i++) {
                    // When adding, every existing row is compared.
                    if ((inviteeList.get(i).getInvitee_email()).equalsIgnoreCase(emailEdit.getText().toString().trim())) {
                        isDuplicateEmail = true;
                        break;
                    }
                }
                if (!isDuplicateEmail) {
                    // The values are copied into the pending fields before the request, for
                    // inviteeIdCallback to use.
                    if (((MyApplication) activity.getApplicationContext()).isNetworkAvailable()) {
                        pendingName = nameInput.getText().toString().trim();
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
        // Location objects come first, so detectCurrentLocation can use them from the first click.
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        googleApiClient = new GoogleApiClient.Builder(activity)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // The width bucket is set before any preview is scaled to it.
        AppConfig.updateWidthBucket(context);
        // bindViews must come before setListeners and fetchInvitedBy, which use its views,
        // preferenceHelper and invitedBy.
        bindViews();
        setListeners();
        // The invited-by list is requested on every view creation.
        fetchInvitedBy();
        // The campaign choice is shown only if the network is up when the view is created.
        if (app.isNetworkAvailable()) showCampaignChoice();
        else hideCampaignChoice();
    }

    @Override
    public void onResult(String latitudeText, String longitudeText, String address) {
        // Coordinates are reset, then parsed only when both strings are non-empty. Otherwise the
        // earlier point is lost and the address stays as it was.
        latitude = 0.0d;
        longitude = 0.0d;

        if (latitudeText != null && longitudeText != null) {
            if (!latitudeText.equalsIgnoreCase("") && !longitudeText.equalsIgnoreCase("")) {
                latitude = Double.parseDouble(latitudeText);
                longitude = Double.parseDouble(longitudeText);
                // A non-empty address fills the field. An empty one makes the field editable and
                // clears it for manual entry.
                if (address.length() > 0) {
                    addressEditText.setVisibility(View.VISIBLE);
                    addressEditText.setText(address);
                } else {
                    addressEditText.setVisibility(View.VISIBLE);
                    addressEditText.setEnabled(true);
                    addressEditText.setFocusable(true);
                    addressEditText.setFocusableInTouchMode(true);
                    addressEditText.setText(address);
                }
            }
        }
    }
}
