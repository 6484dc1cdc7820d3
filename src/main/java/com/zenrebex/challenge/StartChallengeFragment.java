package com.zenrebex.challenge;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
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
import com.google.android.gms.location.LocationRequest;
import com.zenrebex.R;
import com.zenrebex.activity.ActivityHome;
import com.zenrebex.application.MyApplication;
import com.zenrebex.pojo.PojoDistrictListDetail;
import com.zenrebex.pojo.PojoInvitedListDetail;
import com.zenrebex.pojo.PojoMinistryCategory;
import com.zenrebex.pojo.PojoMinistryCategoryDetail;
import com.zenrebex.pojo.PojoMinistrySubCategory;
import com.zenrebex.pojo.PojoMonistrySubCategoryDetail;
import com.zenrebex.pojo.PojoRLBState;
import com.zenrebex.pojo.PojoSbThemeDetail;
import com.zenrebex.pojo.PojoStartTheChallengeInviteesDetail;
import com.zenrebex.pojo.PojoStateListDetail;
import com.zenrebex.utils.PrefsHelper;
import com.zenrebex.utils.ResultListener;
import com.zenrebex.utils.UiUtils;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Form for starting a challenge. Spinner choices are kept as string fields: "_none" means a
 * spinner is on its prompt row, and "" means an id has been cleared or not yet chosen.
 */
public class StartChallengeFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, ResultListener {
    /**
     * This field is static, so every instance shares it, and it outlives any single fragment while
     * the class stays loaded.
     */
    public static ArrayList<PojoStartTheChallengeInviteesDetail> inviteeList;
    /**
     * Built once for the class. The intervals are in milliseconds: 5000 ms normally and 16 ms at
     * the fastest.
     */
    private static final LocationRequest locationRequest = LocationRequest.create().setInterval(5000).setFastestInterval(16).setPriority(100);
    /**
     * This field is static and shared by all instances of the fragment.
     */
    private static String commentText = "";
    private Button addButton;
    private Button inviteeCancelButton;
    private Button nextButton;
    private RadioGroup campaignRadioGroup;
    private RadioGroup categoryGroup;
    private RadioGroup mpmlaRadioGroup;
    private String invitedBy;
    private GoogleApiClient googleApiClient;
    private RelativeLayout ministryLayout;
    private RelativeLayout beneficiaryNameLayout;
    private RelativeLayout beneficiaryNumberLayout;
    private ArrayList<PojoStateListDetail> stateList;
    private ArrayList<PojoDistrictListDetail> districtList;
    private ArrayList<PojoMinistryCategoryDetail> ministryCategoryList;
    private ArrayList<PojoRLBState.PojoRLBStateData> rlbStateList;
    private ArrayList<PojoMonistrySubCategoryDetail> ministrySubCategoryList;
    private ArrayList<PojoDistrictListDetail> districtList2;
    private ArrayList<String> selectedImageIds;
    private ArrayList<String> organizationCategories;
    private ArrayList<String> organizationTypes;
    private ArrayList<String> pledgeOptions;
    private String assemblyConstituencyId;
    private LocationManager locationManager;
    private TextView counterText;
    private EditText descriptionInput;
    private Spinner stateSpinner;
    private Spinner districtSpinner;
    private Spinner stateSpinner2;
    private Spinner districtSpinner2;
    private Spinner ministrySpinner;
    private Spinner ministrySubcategorySpinner;
    private Spinner campaignSpinner;
    private Spinner invitedBySpinner;
    private Spinner ministryTypeSpinner;
    private Spinner orgcatOneSpinner;
    private Spinner districtSpinner3;
    private LinearLayout categoryContainer;
    private LinearLayout subCategoryContainer;
    private RelativeLayout stateLayout;
    private RelativeLayout categoryRowLayout;
    private RelativeLayout inputLayout;
    private RelativeLayout campaignLayout;
    private RelativeLayout challengeInviteesLayout;
    private RelativeLayout addInviteeLayout;
    private RelativeLayout mpmlaLayout;
    private View rootView;
    private Uri cameraImageUri;
    private TextView image1Label;
    private TextView image2Label;
    private TextView image3Label;
    private TextView image4Label;
    private ListView inviteeListView;
    private InviteeAdapter inviteeAdapter;
    private ArrayList<PojoSbThemeDetail> themeList;
    private ArrayList<PojoInvitedListDetail> invitedList;
    private ArrayAdapter<String> themeAdapter;
    private ArrayAdapter<String> invitedAdapter;
    private boolean campaignRequired;
    private Activity activity;
    private MyApplication app;
    private Context context;
    private ScrollView scrollView;
    private PrefsHelper preferenceHelper;
    private EditText titleInput;
    private EditText durationInput;
    private EditText activityHoursInput;
    private EditText addressField;
    private EditText addressEditText;
    private EditText descriptionInput2;
    private EditText emailEdit;
    private EditText inviteeMobileEditText;
    private EditText constituencyInput;
    private EditText beneficiaryNameEdit;
    private EditText beneficiaryMobileInput;
    private ImageView cameraIcon;
    private ImageView galleryIcon;
    private ImageView fileIcon;
    private ImageView image4View;
    private ProgressBar progressBar1;
    private ProgressBar progressBar2;
    private ProgressBar progressBar3;
    private ProgressBar progressBar4;
    private String encodedImage1 = "";
    private String districtId = "";
    private String image1Key = "";
    private String image1Path = "";
    private String cityId = "";
    private String emailText = "";
    private String challengeId = "";
    private String categoryId = "";
    private String encodedImage2 = "";
    private String encodedImage3 = "";
    private String image3Fid = "";
    private String image3Key = "";
    private String encodedImage4 = "";
    private String image4Fid = "";
    private String image4Key = "";
    private String image4Path = "";
    private ArrayList<String> attachmentIds = new ArrayList<String>();
    private boolean isLocationFetched = false;
    /**
     * Both coordinates start at 0.0, which is also a real position, so these defaults cannot mark
     * "no fix yet"; that is what isLocationFetched is for.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    private String eventType = "";
    private String stateId = "";
    private String districtId2 = "";
    private String eventReference = "";
    private String corganizationType = "";
    private String cactivityUnder = "";
    private String rlbStateId = "";
    private String rlbParliamentaryId = "";
    private int remainingSummaryChars = 500;
    private int selectedInviteeIndex = 0;
    private int editedInviteeIndex = 0;
    private String campaignId = "";
    private String imageUrl = "";
    private ArrayList<String> themeTitles = new ArrayList<String>();
    private ArrayList<String> invitedTitles = new ArrayList<String>();
    private boolean challengeYes = false;
    private boolean constituencyRequired = false;
    private String pendingName = "";
    private String pendingEmail = "";
    private String pendingMobile = "";
    private int imageSlot = 0;
    private int mpMlaMode = 0;
    private boolean defaultSlotActive = true;
    private boolean cameraPermissionGranted = false;
    private boolean pendingCameraPick = false;
    /**
     * At most one of these four flags is true. photoClickListener sets them before opening the
     * image chooser so the chosen image goes to the right slot.
     */
    private boolean isImage1Pending = false;
    private boolean isImage2Pending = false;
    private boolean isImage3Pending = false;
    private boolean isImage4Pending = false;
    private boolean isStateSubCategory = false;
    private boolean assemblyRequired = false;

    /**
     * One click handler for the image slots, the add-more button and the two location buttons,
     * chosen by view id.
     */
    private View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The soft keyboard is closed before any chooser, location lookup or map opens.
            UiUtils.hideKeyboard(getActivity());
            switch (v.getId()) {
                // All four flags are set on every tap. A true flag left from an earlier tap would
                // otherwise send the image to the wrong slot.
                case R.id.imgUpload1:
                    isImage1Pending = true;
                    isImage2Pending = false;
                    isImage3Pending = false;
                    isImage4Pending = false;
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
                case R.id.txt_fragment_start_challenge_next_addmore:
                    // Saving the invitee leaves the image slot flags as they were.
                    StartChallengeFragment.this.saveInvitee();
                    break;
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
     * Sets eventType from the chosen government type, then clears dependent fields and loads the
     * data that type needs.
     */
    private AdapterView.OnItemSelectedListener govTypeSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            StartChallengeFragment.this.clearInputFocus();
            // The spinner position is used as an index into organizationCategories, so that list
            // must hold the same items in the same order as the spinner's adapter. Matching is by
            // label text with case ignored, so the string resources must equal the labels shown.
            if (((String) StartChallengeFragment.this.organizationCategories.get(position)).equalsIgnoreCase(StartChallengeFragment.this.activity.getResources().getString(R.string.spn_select_one))) {
                // "_none" records that the prompt row is selected, as opposed to an empty value.
                StartChallengeFragment.this.eventType = "_none";
                StartChallengeFragment.this.hideTextInput();
                StartChallengeFragment.this.resetPlaceFields();
                StartChallengeFragment.this.resetCategories();
            } else if (((String) StartChallengeFragment.this.organizationCategories.get(position)).equalsIgnoreCase(StartChallengeFragment.this.activity.getResources().getString(R.string.spn_central_gov))) {
                StartChallengeFragment.this.eventType = "Central Government";
                StartChallengeFragment.this.hideTextInput();
                StartChallengeFragment.this.resetPlaceFields();
                // Central Government clears the state and RLB choices before loading categories,
                // so fields from an earlier type are not sent with it.
                StartChallengeFragment.this.resetAll();
                StartChallengeFragment.this.loadCategories();
            } else if (((String) StartChallengeFragment.this.organizationCategories.get(position)).equalsIgnoreCase(StartChallengeFragment.this.activity.getResources().getString(R.string.spn_state_gov))) {
                StartChallengeFragment.this.eventType = "State Government";
                StartChallengeFragment.this.hideTextInput();
                StartChallengeFragment.this.resetAll();
                StartChallengeFragment.this.resetCategories();
                // States load only when a network is available. Offline, the state spinner goes
                // back to its first row so no stale state stays selected.
                if (StartChallengeFragment.this.app.isNetworkAvailable()) {
                    StartChallengeFragment.this.loadStates();
                } else {
                    UiUtils.showSnackBar((View) StartChallengeFragment.this.scrollView, StartChallengeFragment.this.getString(R.string.msg_connection));
                    StartChallengeFragment.this.stateSpinner.setSelection(0);
                }
            } else if (((String) StartChallengeFragment.this.organizationCategories.get(position)).equalsIgnoreCase(StartChallengeFragment.this.activity.getResources().getString(R.string.spn_ulb))) {
                // ULB and private organization only set the type. Fields filled under a previous
                // type are left as they were.
                StartChallengeFragment.this.eventType = "ULB";
            } else if (((String) StartChallengeFragment.this.organizationCategories.get(position)).equalsIgnoreCase(StartChallengeFragment.this.activity.getResources().getString(R.string.spn_rlb))) {
                StartChallengeFragment.this.eventType = "RLB";
                StartChallengeFragment.this.hideTextInput();
                StartChallengeFragment.this.resetPlaceFields();
                StartChallengeFragment.this.resetCategories();
                StartChallengeFragment.this.loadRlbOne();
            } else if (((String) StartChallengeFragment.this.organizationCategories.get(position)).equalsIgnoreCase(StartChallengeFragment.this.activity.getResources().getString(R.string.spn_privateorg))) {
                StartChallengeFragment.this.eventType = "private_organization";
            } else if (((String) StartChallengeFragment.this.organizationCategories.get(position)).equalsIgnoreCase(StartChallengeFragment.this.activity.getResources().getString(R.string.spn_others))) {
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Unlike the government type, the value stored here is the label itself from string resources,
     * so it follows the device language. A change of language changes what is stored.
     */
    private AdapterView.OnItemSelectedListener orgTypeSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            StartChallengeFragment.this.clearInputFocus();
            if (((String) StartChallengeFragment.this.organizationTypes.get(position)).equalsIgnoreCase(StartChallengeFragment.this.activity.getResources().getString(R.string.spn_select_orgtype))) {
                StartChallengeFragment.this.corganizationType = "_none";
            } else if (((String) StartChallengeFragment.this.organizationTypes.get(position)).equalsIgnoreCase(StartChallengeFragment.this.activity.getResources().getString(R.string.spn_womenorg))) {
                StartChallengeFragment.this.corganizationType = StartChallengeFragment.this.activity.getResources().getString(R.string.spn_womenorg);
            } else if (((String) StartChallengeFragment.this.organizationTypes.get(position)).equalsIgnoreCase(StartChallengeFragment.this.activity.getResources().getString(R.string.spn_medical))) {
                StartChallengeFragment.this.corganizationType = StartChallengeFragment.this.activity.getResources().getString(R.string.spn_medical);
            } else if (((String) StartChallengeFragment.this.organizationTypes.get(position)).equalsIgnoreCase(StartChallengeFragment.this.activity.getResources().getString(R.string.spn_armedforces))) {
                StartChallengeFragment.this.corganizationType = StartChallengeFragment.this.activity.getResources().getString(R.string.spn_armedforces);
            } else if (((String) StartChallengeFragment.this.organizationTypes.get(position)).equalsIgnoreCase(StartChallengeFragment.this.activity.getResources().getString(R.string.spn_paramilforce))) {
                StartChallengeFragment.this.corganizationType = StartChallengeFragment.this.activity.getResources().getString(R.string.spn_paramilforce);
            } else if (((String) StartChallengeFragment.this.organizationTypes.get(position)).equalsIgnoreCase(StartChallengeFragment.this.activity.getResources().getString(R.string.spn_eduinsti))) {
                StartChallengeFragment.this.corganizationType = StartChallengeFragment.this.activity.getResources().getString(R.string.spn_eduinsti);
            } else if (((String) StartChallengeFragment.this.organizationTypes.get(position)).equalsIgnoreCase(StartChallengeFragment.this.activity.getResources().getString(R.string.spn_youth))) {
                StartChallengeFragment.this.corganizationType = StartChallengeFragment.this.activity.getResources().getString(R.string.spn_youth);
            } else if (((String) StartChallengeFragment.this.organizationTypes.get(position)).equalsIgnoreCase(StartChallengeFragment.this.activity.getResources().getString(R.string.spn_sports))) {
                StartChallengeFragment.this.corganizationType = StartChallengeFragment.this.activity.getResources().getString(R.string.spn_sports);
            } else if (((String) StartChallengeFragment.this.organizationTypes.get(position)).equalsIgnoreCase(StartChallengeFragment.this.activity.getResources().getString(R.string.spn_others))) {
                StartChallengeFragment.this.corganizationType = StartChallengeFragment.this.activity.getResources().getString(R.string.spn_others);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Sets cactivityUnder from the chosen pledge.
     */
    private AdapterView.OnItemSelectedListener pledgeSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            StartChallengeFragment.this.clearInputFocus();
            if (((String) StartChallengeFragment.this.pledgeOptions.get(position)).equalsIgnoreCase(StartChallengeFragment.this.activity.getResources().getString(R.string.spn_select_pledge))) {
                // "_none" marks the prompt row, in the same way as the government type spinner.
                StartChallengeFragment.this.cactivityUnder = "_none";
            } else {
                if (((String) StartChallengeFragment.this.pledgeOptions.get(position)).equalsIgnoreCase(StartChallengeFragment.this.activity.getResources().getString(R.string.spn_swachhpledge))) {
                    // The pledge stores the matching *_key resource instead of the shown label.
                    // The early return has the same effect as an else-if before the next check.
                    StartChallengeFragment.this.cactivityUnder = StartChallengeFragment.this.activity.getResources().getString(R.string.spn_swachhpledge_key);
                    return;
                }
                if (((String) StartChallengeFragment.this.pledgeOptions.get(position)).equalsIgnoreCase(StartChallengeFragment.this.activity.getResources().getString(R.string.spn_segregatepledge))) {
                    StartChallengeFragment.this.cactivityUnder = StartChallengeFragment.this.activity.getResources().getString(R.string.spn_segregatepledge_key);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * The null and empty checks let this run safely when the spinner reports a selection before
     * any states have loaded. The position indexes stateList, so the list and the adapter must
     * keep the same order.
     */
    private AdapterView.OnItemSelectedListener stateSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (StartChallengeFragment.this.stateList != null && StartChallengeFragment.this.stateList.size() > 0) {
                if (((PojoStateListDetail) StartChallengeFragment.this.stateList.get(position)).getName().equalsIgnoreCase(StartChallengeFragment.this.activity.getResources().getString(R.string.spn_select_state))) {
                    StartChallengeFragment.this.districtSpinner2.setVisibility(View.GONE);
                    // Going back to the prompt clears both the state and the district ids and
                    // drops the district list. An old district can then never go out without its
                    // state.
                    StartChallengeFragment.this.stateId = "";
                    StartChallengeFragment.this.districtId2 = "";
                    if (StartChallengeFragment.this.districtList != null) {
                        StartChallengeFragment.this.districtList = null;
                    }
                } else {
                    StartChallengeFragment.this.stateId = ((PojoStateListDetail) StartChallengeFragment.this.stateList.get(position)).getId();
                    // The district is cleared before the new state's districts load, so a district
                    // from the previous state is not kept.
                    StartChallengeFragment.this.districtId2 = "";
                    if (StartChallengeFragment.this.app.isNetworkAvailable()) {
                        StartChallengeFragment.this.loadDistricts(((PojoStateListDetail) StartChallengeFragment.this.stateList.get(position)).getId());
                    } else {
                        UiUtils.showSnackBar((View) StartChallengeFragment.this.scrollView, StartChallengeFragment.this.getString(R.string.msg_connection));
                    }
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Stores the chosen district's id, or "" when the prompt row is selected.
     */
    private AdapterView.OnItemSelectedListener districtSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The guard covers selection events that fire while no district list exists, for
            // example after the state prompt has set it to null.
            if (StartChallengeFragment.this.districtList != null && StartChallengeFragment.this.districtList.size() > 0) {
                if (((PojoDistrictListDetail) StartChallengeFragment.this.districtList.get(position)).getName().equalsIgnoreCase(StartChallengeFragment.this.activity.getResources().getString(R.string.spn_select_district))) {
                    StartChallengeFragment.this.districtId2 = "";
                } else {
                    StartChallengeFragment.this.districtId2 = ((PojoDistrictListDetail) StartChallengeFragment.this.districtList.get(position)).getId();
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Keeps eventReference and the department and category views in step with the chosen ministry.
     */
    private AdapterView.OnItemSelectedListener ministrySelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The guard covers selection events that arrive before the ministry list has loaded.
            if (StartChallengeFragment.this.ministryCategoryList != null && StartChallengeFragment.this.ministryCategoryList.size() > 0) {
                if (((PojoMinistryCategoryDetail) StartChallengeFragment.this.ministryCategoryList.get(position)).getName().equalsIgnoreCase(StartChallengeFragment.this.activity.getResources().getString(R.string.spn_select_ministry))) {
                    StartChallengeFragment.this.ministrySubcategorySpinner.setVisibility(View.GONE);
                    // With the prompt selected, no ministry reference is kept and the department
                    // and category views are emptied.
                    StartChallengeFragment.this.eventReference = "";
                    if (StartChallengeFragment.this.ministrySubCategoryList != null) {
                        StartChallengeFragment.this.ministrySubCategoryList = null;
                    }
                    StartChallengeFragment.this.categoryContainer.setVisibility(View.GONE);
                    StartChallengeFragment.this.categoryContainer.removeAllViews();
                } else {
                    StartChallengeFragment.this.eventReference = ((PojoMinistryCategoryDetail) StartChallengeFragment.this.ministryCategoryList.get(position)).getId();
                    // Ids collected under the previous ministry are cleared before the new
                    // ministry's departments load.
                    StartChallengeFragment.this.selectedImageIds.clear();
                    // The sub-category flag is a string compared to "true" with case ignored. Any
                    // other value is treated as having no departments.
                    if (((PojoMinistryCategoryDetail) StartChallengeFragment.this.ministryCategoryList.get(position)).getIsSubCategory().equalsIgnoreCase("true")) {
                        StartChallengeFragment.this.loadMinistrySubCategory(((PojoMinistryCategoryDetail) StartChallengeFragment.this.ministryCategoryList.get(position)).getId());
                    } else {
                        StartChallengeFragment.this.ministrySubcategorySpinner.setVisibility(View.GONE);
                        if (StartChallengeFragment.this.ministrySubCategoryList != null) {
                            StartChallengeFragment.this.ministrySubCategoryList = null;
                        }
                        StartChallengeFragment.this.categoryContainer.setVisibility(View.GONE);
                        StartChallengeFragment.this.categoryContainer.removeAllViews();
                    }
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Adds department ids to selectedImageIds and loads deeper categories when a department has
     * them.
     */
    private AdapterView.OnItemSelectedListener subCategorySelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The guard ignores selection events while no department list is loaded.
            if (StartChallengeFragment.this.ministrySubCategoryList != null && StartChallengeFragment.this.ministrySubCategoryList.size() > 0) {
                if (((PojoMonistrySubCategoryDetail) StartChallengeFragment.this.ministrySubCategoryList.get(position)).getName().equalsIgnoreCase(StartChallengeFragment.this.activity.getResources().getString(R.string.spn_select_department))) {
                    // Choosing the prompt drops every id collected so far and empties the category
                    // container.
                    StartChallengeFragment.this.selectedImageIds.clear();
                    StartChallengeFragment.this.categoryContainer.setVisibility(View.GONE);
                    StartChallengeFragment.this.categoryContainer.removeAllViews();
                } else {
                    // Each department pick is added to the end of selectedImageIds. The list is
                    // cleared only by the prompt row or by a change of ministry, so repeated picks
                    // add up.
                    StartChallengeFragment.this.selectedImageIds.add(((PojoMonistrySubCategoryDetail) StartChallengeFragment.this.ministrySubCategoryList.get(position)).getId());
                    if (((PojoMonistrySubCategoryDetail) StartChallengeFragment.this.ministrySubCategoryList.get(position)).getIsSubCategory().equalsIgnoreCase("true")) {
                        StartChallengeFragment.this.loadSubCategory(((PojoMonistrySubCategoryDetail) StartChallengeFragment.this.ministrySubCategoryList.get(position)).getId());
                    } else {
                        StartChallengeFragment.this.categoryContainer.setVisibility(View.GONE);
                        StartChallengeFragment.this.categoryContainer.removeAllViews();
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
     * progress indicator, so a new early return must also hide it. The cast needs the fragment to
     * be attached to an ActivityHome when the reply arrives, since getActivity() returns null
     * after detach.
     */
    private final Callback<PojoMinistryCategory> ministryCallback = new Callback<PojoMinistryCategory>() {
        @Override
        public void onFailure(Call<PojoMinistryCategory> call, Throwable t) {
            UiUtils.showSnackBar((View) StartChallengeFragment.this.scrollView, StartChallengeFragment.this.getString(R.string.message_something_wrong));
            StartChallengeFragment.this.resetSubCategoryView();
            ((ActivityHome) StartChallengeFragment.this.getActivity()).setProgressVisible(false);
        }

        @Override
        public void onResponse(Call<PojoMinistryCategory> call, Response<PojoMinistryCategory> response) {
            // A reply counts as usable only if it exists, has an HTTP success status and carries a
            // body; anything else resets the sub-category views.
            if (response == null || !response.isSuccessful() || response.body() == null) {
                StartChallengeFragment.this.resetSubCategoryView();
                UiUtils.showSnackBar((View) StartChallengeFragment.this.scrollView, StartChallengeFragment.this.getString(R.string.message_something_wrong));
            } else {
                PojoMinistryCategory pojoMinistryCategory = (PojoMinistryCategory) response.body();
                // The server's own result flag must be exactly "1" (case ignored). A missing,
                // empty or other flag is handled like a failed call.
                if (TextUtils.isEmpty(pojoMinistryCategory.get_resultflag()) || !pojoMinistryCategory.get_resultflag().equalsIgnoreCase("1")) {
                    StartChallengeFragment.this.resetSubCategoryView();
                    UiUtils.showSnackBar((View) StartChallengeFragment.this.scrollView, StartChallengeFragment.this.getString(R.string.message_something_wrong));
                } else {
                    // A prompt entry goes first with id "0" and no sub-category. Its name must
                    // match spn_select_ministry, because ministrySelectedListener finds the prompt
                    // by name, not by position.
                    PojoMinistryCategoryDetail pojoMinistryCategoryDetail = new PojoMinistryCategoryDetail();
                    ArrayList arrayList = new ArrayList();
                    StartChallengeFragment.this.ministryCategoryList = new ArrayList();
                    pojoMinistryCategoryDetail.setId("0");
                    pojoMinistryCategoryDetail.setName(StartChallengeFragment.this.activity.getResources().getString(R.string.spn_select_ministry));
                    pojoMinistryCategoryDetail.setIsSubCategory("false");
                    StartChallengeFragment.this.ministryCategoryList.add(pojoMinistryCategoryDetail);
                    StartChallengeFragment.this.ministryCategoryList.addAll(pojoMinistryCategory.getMinistrylist());
                    StartChallengeFragment.this.categoryRowLayout.setVisibility(View.VISIBLE);
                    StartChallengeFragment.this.ministrySpinner.setVisibility(View.VISIBLE);
                    // Labels are built in the same order as ministryCategoryList, so spinner
                    // position i is list entry i. For example, 3 ministries from the server give 4
                    // rows: position 0 is the prompt and position 2 is the second ministry.
                    for (int a=0;a<StartChallengeFragment.this.ministryCategoryList.size(); a++) {
                        arrayList.add(((PojoMinistryCategoryDetail) StartChallengeFragment.this.ministryCategoryList.get(a)).getName());
                    }
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter(StartChallengeFragment.this.activity, R.layout.spinner_textview, arrayList);
                    arrayAdapter.setDropDownViewResource(17367049);
                    StartChallengeFragment.this.ministrySpinner.setAdapter(arrayAdapter);
                    // Starting on the prompt means the listener's first call takes the prompt
                    // branch and keeps the sub-category views hidden.
                    StartChallengeFragment.this.ministrySpinner.setSelection(0);
                }
            }
            ((ActivityHome) StartChallengeFragment.this.getActivity()).setProgressVisible(false);
        }
    };

    /**
     * Handles the department list for the chosen ministry. It follows the same rules as
     * ministryCallback, but errors reset only the sub-category spinner. Progress is hidden on
     * every path, and the fragment must still be attached to an ActivityHome.
     */
    private final Callback<PojoMinistrySubCategory> subCategoryCallback = new Callback<PojoMinistrySubCategory>() {
        @Override
        public void onFailure(Call<PojoMinistrySubCategory> call, Throwable t) {
            UiUtils.showSnackBar((View) StartChallengeFragment.this.scrollView, StartChallengeFragment.this.getString(R.string.message_something_wrong));
            StartChallengeFragment.this.resetSubCategorySpinner();
            ((ActivityHome) StartChallengeFragment.this.getActivity()).setProgressVisible(false);
        }

        @Override
        public void onResponse(Call<PojoMinistrySubCategory> call, Response<PojoMinistrySubCategory> response) {
            if (response == null || !response.isSuccessful() || response.body() == null) {
                StartChallengeFragment.this.resetSubCategorySpinner();
                UiUtils.showSnackBar((View) StartChallengeFragment.this.scrollView, StartChallengeFragment.this.getString(R.string.message_something_wrong));
            } else {
                PojoMinistrySubCategory pojoMinistrySubCategory = (PojoMinistrySubCategory) response.body();
                // Only a result flag of "1" is accepted. Otherwise the spinner is reset and an
                // error is shown.
                if (TextUtils.isEmpty(pojoMinistrySubCategory.get_resultflag()) || !pojoMinistrySubCategory.get_resultflag().equalsIgnoreCase("1")) {
                    StartChallengeFragment.this.resetSubCategorySpinner();
                    UiUtils.showSnackBar((View) StartChallengeFragment.this.scrollView, StartChallengeFragment.this.getString(R.string.message_something_wrong));
                } else {
                    ArrayList arrayList = new ArrayList();
                    // A prompt row named spn_select_department and with id "0" goes first.
                    // subCategorySelectedListener finds it by that name, so the two must match.
                    PojoMonistrySubCategoryDetail pojoMonistrySubCategoryDetail = new PojoMonistrySubCategoryDetail();
                    StartChallengeFragment.this.ministrySubCategoryList = new ArrayList();
                    pojoMonistrySubCategoryDetail.setId("0");
                    pojoMonistrySubCategoryDetail.setName(StartChallengeFragment.this.activity.getResources().getString(R.string.spn_select_department));
                    pojoMonistrySubCategoryDetail.setIsSubCategory("false");
                    StartChallengeFragment.this.ministrySubCategoryList.add(pojoMonistrySubCategoryDetail);
                    StartChallengeFragment.this.ministrySubCategoryList.addAll(pojoMinistrySubCategory.getMinistrylist());

                    // The spinner is shown only after its list is rebuilt, so it never appears
                    // with the previous ministry's departments.
                    StartChallengeFragment.this.ministrySubcategorySpinner.setVisibility(View.VISIBLE);
                    // The labels keep the order of ministrySubCategoryList, so a spinner position
                    // indexes that list directly.
                    for (int a=0; a<StartChallengeFragment.this.ministrySubCategoryList.size(); a++) {
                        arrayList.add(((PojoMonistrySubCategoryDetail) StartChallengeFragment.this.ministrySubCategoryList.get(a)).getName());
                    }
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter(StartChallengeFragment.this.activity, R.layout.spinner_textview, arrayList);
                    arrayAdapter.setDropDownViewResource(17367049);
                    StartChallengeFragment.this.ministrySubcategorySpinner.setAdapter(arrayAdapter);
                    StartChallengeFragment.this.ministrySubcategorySpinner.setSelection(0);
                }
            }
            ((ActivityHome) StartChallengeFragment.this.getActivity()).setProgressVisible(false);
        }
    };

}
