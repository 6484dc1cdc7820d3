package com.zenrebex.challenge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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
import com.zenrebex.fragments.LoginFragment;
import com.zenrebex.pojo.PojoDistrictListDetail;
import com.zenrebex.pojo.PojoMinistryCategoryDetail;
import com.zenrebex.pojo.PojoMonistrySubCategoryDetail;
import com.zenrebex.pojo.PojoRLBState;
import com.zenrebex.pojo.PojoStateListDetail;
import com.zenrebex.utils.PrefsHelper;
import com.zenrebex.utils.ResultListener;
import com.zenrebex.utils.UiUtils;
import java.util.ArrayList;

public class StartChallengeFragment extends Fragment implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener, ResultListener

{

    // Creating the location request to get location updates
    private static final com.google.android.gms.location.LocationRequest REQUEST = com.google.android.gms.location.LocationRequest.create()
            .setInterval(5000)         // 5 seconds, in milliseconds
            .setFastestInterval(16)    // 16 milliseconds
            .setPriority(com.google.android.gms.location.LocationRequest.PRIORITY_HIGH_ACCURACY);
    /**
     * Static, so the text is shared by every instance of this fragment and outlives any one view.
     * It is rewritten on each change to the address field.
     */
    private static String commentText = "";
    private Button m_addInviteTxt;
    private Button m_cancelInviteTxt;
    private Button m_sendTxt;
    private RadioGroup m_activitiesRadioGroup;
    private RadioGroup m_challengeGroup;
    private RadioGroup m_roleGroup;
    private RelativeLayout m_rlbLayout;
    private RelativeLayout m_benifiName;
    private RelativeLayout m_benifiNumb;
    private ArrayList<PojoStateListDetail> stateList;
    private ArrayList<PojoDistrictListDetail> districtList;
    private ArrayList<PojoMinistryCategoryDetail> ministryCategoryList;
    private ArrayList<PojoRLBState.PojoRLBStateData> rlbStateList;
    private ArrayList<PojoMonistrySubCategoryDetail> ministrySubCategoryList;
    private ArrayList<PojoDistrictListDetail> rlbDistrictList;
    private ArrayList<String> selectedSubCategoryIds;
    private String divsnal_id2;
    private LocationManager locationManager;
    private TextView m_counterText;
    private EditText m_desc;
    private Spinner m_orgTypeSpinner;
    private Spinner m_stateSpinner;
    private Spinner m_activitySpinner;
    private Spinner m_subActivitySpinner;
    private Spinner m_ministryCategorySpinner;
    private Spinner m_ministrySubCategorySpinner;
    private Spinner m_activities_theme;
    private Spinner m_invitedby;
    private Spinner m_districtSpinner;
    private Spinner m_rlbStateSpinner;
    private Spinner m_rlbDistrictSpinner;
    private LinearLayout m_subcategories;
    private LinearLayout m_rlbSubLayout;
    private RelativeLayout m_sectionProgress;
    private RelativeLayout m_subSection;
    private RelativeLayout m_textDescrip;
    private RelativeLayout m_invitees;
    private RelativeLayout m_challengeLayout;
    private RelativeLayout m_roleLayout;
    private View rootView;
    private boolean themeCheck;
    private Activity activity;
    private MyApplication app;
    private Context context;
    private ScrollView scrollView;
    private PrefsHelper preferenceHelper;
    private EditText m_activityHeading;
    private EditText m_activityDuration;
    private EditText m_activityHours;
    private EditText m_activityAddress;
    private EditText m_activityLocation;
    private EditText m_inviteEmail;
    private EditText m_inviteMobile;
    private ImageView camera;
    private ImageView gallery;
    private ImageView attachFiles;
    private ImageView attachImage4;
    private String activityLat = "";
    private String activityLong = "";
    private String _embed_video = "";
    private String image3Fid = "";
    private double lattitude = 0.0, longitude = 0.0;
    private String stateId = "";
    private String districtId = "";
    private String eventid = "";
    private String rlb_stateId = "";
    private String rlbministry_sub_id = "";
    private boolean challengeRequired = false;
    private boolean roleRequired = false;
    private int roleMode = 0;
    private boolean rlb_subminis = false;
    private boolean assemb_cons = false;


    /**
     * Request codes 30, 31 and 32 pick which permissions are requested, and the result comes back
     * to the host activity under the same code. Any other code only shows the dialog; pressing the
     * button then requests nothing.
     */
    private void showPermissionAlert(String msg, final int requestCode) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context,R.style.AppCompatAlertDialogStyle);
        alertDialog.setTitle(getResources().getString(R.string.msg_alert));
        alertDialog.setMessage(msg);
        alertDialog.setCancelable(true);
        alertDialog.setIcon(R.drawable.ic_vector_alert);
        alertDialog.setPositiveButton(getResources().getString(R.string.text_request), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (requestCode == 31) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.CAMERA}, 31);
                } else if (requestCode == 30) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 30);
                } else if (requestCode == 32) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA}, 32);
                }
            }
        });
        alertDialog.setNegativeButton(getResources().getString(R.string.msg_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dial = alertDialog.create();
        // Back still dismisses the dialog because it is cancelable; only a touch outside it is
        // ignored.
        dial.setCanceledOnTouchOutside(false);
        dial.show();
    }

    /**
     * The cookie-style nid is built as "<session name>=<session id>" from stored preferences.
     * Offline, only a snackbar is shown and the progress indicator is not turned on.
     */
    private void sendInvite(String _name, String _email, String _mobile, String uuid) {
        if (app.isNetworkAvailable()) {
            app.trackEvent(getString(R.string.ga_action_addactivity), getString(R.string.ga_action_invitee), getString(R.string.ga_label_updateinvitee));
            ((ActivityHome) getActivity()).setProgressVisible(true);
            String nid = preferenceHelper.getEncryptedString(context.getResources().getString(R.string.pref_session_name))
                    + "=" + preferenceHelper.getEncryptedString(context.getResources().getString(R.string.pref_session_id));
            app.getApiInterface().editInv(preferenceHelper.getEncryptedString(activity.getResources().getString(R.string.pref_session_name)),
                    preferenceHelper.getEncryptedString(activity.getResources().getString(R.string.pref_session_token)), nid,
                    _name, _email, _mobile, uuid, "YOUR_ACCESS_TOKEN").enqueue(inviteeEditCallback);

        } else {
            UiUtils.showSnackBar(scrollView, context.getResources().getString(R.string.msg_connection));
        }
    }

    /**
     * Disabling also forces "No" and hides the challenge layout. The check() call can fire the
     * challenge listener, which clears challengeRequired. Enabling again does not restore an
     * earlier choice.
     */
    private void setChallengeOptionsEnabled(boolean canAccess) {
        // Enable or disable the challenge radio buttons
        for (int i = 0; i < m_challengeGroup.getChildCount(); i++) {
            m_challengeGroup.getChildAt(i).setEnabled(canAccess);
        }
        if (!canAccess) {
            m_challengeLayout.setVisibility(View.GONE);
            m_challengeGroup.check(R.id.rdChallengeNo);
        }
        m_invitedby.setEnabled(canAccess);
    }

    /**
     * Offline, the org type spinner goes back to position 0. If that changes the selection, the
     * org type listener runs again.
     */
    private void loadRlbOne() {
        if (app.isNetworkAvailable()) {
            ((ActivityHome) getActivity()).setProgressVisible(true);
            app.getApiInterface().getRLBOne("YOUR_ACCESS_TOKEN","rlb").enqueue(rlbCallback);
        } else {
            m_orgTypeSpinner.setSelection(0);
            UiUtils.showSnackBar(scrollView, getString(R.string.msg_connection));
        }
    }

    /**
     * Hides the state row and returns org type to its first entry, which can run the org type
     * listener again.
     */
    private void resetState() {
        m_rlbLayout.setVisibility(View.GONE);
        m_rlbStateSpinner.setVisibility(View.GONE);
        m_orgTypeSpinner.setSelection(0);
    }

    /**
     * Hides the district level and resets the state selection above it.
     */
    private void resetRlbDistrict() {
        m_rlbDistrictSpinner.setVisibility(View.GONE);
        m_rlbStateSpinner.setSelection(0);
    }

    /**
     * Hides the sub level and resets the district selection above it.
     */
    private void resetRlbSubCategory() {
        m_rlbSubLayout.setVisibility(View.GONE);
        m_rlbDistrictSpinner.setSelection(0);
    }

    /**
     * Maps the role radio index stored in roleMode to the value sent to the server. This depends
     * on the child order of m_roleGroup; index 0 or any other value yields "".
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
     * Exactly one tid is sent, chosen in a fixed order: assemb_cons wins over rlb_subminis, and
     * rlb_stateId is the fallback. The result looks like {"und":[{"tid":"<id>"}]}. Gson stores a
     * null id as JSON null.
     */
    private JsonObject buildTidJson() {
        JsonObject rootObject = new JsonObject();
        JsonArray undArray = new JsonArray();
        JsonObject undObject = new JsonObject();
        if (assemb_cons) {
            undObject.addProperty("tid", divsnal_id2);
        } else if (rlb_subminis) {
            undObject.addProperty("tid", rlbministry_sub_id);
        } else {
            undObject.addProperty("tid", rlb_stateId);
        }
        undArray.add(undObject);
        rootObject.add("und", undArray);
        return rootObject;
    }

    /**
     * Builds {"und":[{"address":{"field":add},"lat":latitude,"lng":longitude}]}, with coordinates
     * sent as strings.
     */
    private JsonObject buildAddressJson(String add, String latitude, String longitude) {
        JsonObject rootObject = new JsonObject();
        JsonArray undArray = new JsonArray();
        JsonObject undObject = new JsonObject();
        JsonObject fieldObject = new JsonObject();
        fieldObject.addProperty("field", add);
        undObject.add("address", fieldObject);
        undObject.addProperty("lat", latitude);
        undObject.addProperty("lng", longitude);
        undArray.add(undObject);
        rootObject.add("und", undArray);
        return rootObject;
    }

    /**
     * The parameter shadows the eventid field, so eventid here is the list of file ids. One node
     * is built per fid, in list order, with captions "img1", "img2" and so on and a fixed 400 x
     * 300 size. An empty list gives "und":[].
     */
    private JsonObject buildImageJson(ArrayList<String> eventid) {
        JsonObject root = new JsonObject();
        JsonArray imgArray = new JsonArray();
        JsonObject mainNode;
        for (int i = 0; i < eventid.size(); i++) {
            mainNode = new JsonObject();
            mainNode.addProperty("fid", eventid.get(i));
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


    private void setListeners() {
        UiUtils.hideKeyboard(activity);
        camera.setOnClickListener(iconClickListener);
        gallery.setOnClickListener(iconClickListener);
        attachFiles.setOnClickListener(iconClickListener);
        attachImage4.setOnClickListener(iconClickListener);
        m_addInviteTxt.setOnClickListener(iconClickListener);
        m_cancelInviteTxt.setOnClickListener(iconClickListener);
        m_sendTxt.setOnClickListener(iconClickListener);

        // Lets a multi-line address scroll inside the outer ScrollView. The parent is blocked from
        // taking the gesture until the finger lifts. Returning false leaves normal EditText touch
        // handling in place.
        m_activityAddress.setOnTouchListener(new View.OnTouchListener() {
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

        m_activityHours.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String zeroFilter = m_activityHours.getText().toString();
                // String.matches must match the whole text, so only a field holding exactly "0" is
                // cleared; "05" or "10" are kept. Clearing fires this watcher again with "", which
                // does not match, so it does not loop.
                if (zeroFilter.matches("^0")) {
                    m_activityHours.setText("");
                }
            }
        });


        m_orgTypeSpinner.setOnItemSelectedListener(OrgTypeListener);
        m_stateSpinner.setOnItemSelectedListener(StateListener);
        m_districtSpinner.setOnItemSelectedListener(DistrictListener);
        m_activitySpinner.setOnItemSelectedListener(ActivityListener);
        m_subActivitySpinner.setOnItemSelectedListener(SubActivityListener);
        m_ministryCategorySpinner.setOnItemSelectedListener(MinistryCategoryListener);
        m_ministrySubCategorySpinner.setOnItemSelectedListener(MinistrySubCategoryListener);
        m_rlbStateSpinner.setOnItemSelectedListener(RlbStateListener);
        m_rlbDistrictSpinner.setOnItemSelectedListener(RlbDistrictListener);
        m_activities_theme.setOnItemSelectedListener(ThemeListener);
        m_invitedby.setOnItemSelectedListener(InviteByListener);


        m_activityAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                int locationLength = m_activityAddress.getText().toString().length();
                commentText = m_activityAddress.getText().toString();
                // Shows the characters left out of 500; for example, a 120-character address shows
                // 380.
                m_counterText.setText(String.valueOf(500 - locationLength));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        m_activitiesRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Yes must be child 0 and No child 1. A cleared group reports -1, matches no case
                // and changes nothing.
                final View radioButton = m_activitiesRadioGroup.findViewById(checkedId);
                final int index = m_activitiesRadioGroup.indexOfChild(radioButton);
                switch (index) {
                    case 0:
                        // Yes: Show input form
                        showInviteForm();
                        break;
                    case 1:
                        // No: Hide input-form, lists and clear selections
                        hideInviteForm();
                        break;
                }

            }
        });

        m_challengeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup p1, int p2) {
                final View radioButton = m_challengeGroup.findViewById(p2);
                final int index = m_challengeGroup.indexOfChild(radioButton);
                switch (index) {
                    case 0:
                        //yes
                        challengeRequired = true;
                        m_challengeLayout.setVisibility(View.VISIBLE);

                        break;

                    case 1:
                        //no
                        challengeRequired = false;
                        m_challengeLayout.setVisibility(View.GONE);
                        break;

                }
            }
        });

        m_roleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                final View radioButton = m_roleGroup.findViewById(checkedId);
                final int index = m_roleGroup.indexOfChild(radioButton);
                // roleMode is stored before the switch so getRoleType sees the child index. An
                // index above 4, or -1 from a cleared group, leaves roleRequired and the layout as
                // they were.
                roleMode = index;
                switch (index) {
                    case 0:
                        roleRequired = false;
                        m_roleLayout.setVisibility(View.GONE);
                        break;

                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        roleRequired = true;
                        m_roleLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

    }

    /**
     * Sizes the ListView to its full content so it does not scroll inside the outer ScrollView.
     * The height is the sum of the item heights plus one divider between each pair. For example, 3
     * items of 120 px with a 2 px divider give 360 + 4 = 364.
     */
    private static void setListViewHeight(ListView listView){
        ListAdapter adapter = listView.getAdapter();   //get adapter

        if (adapter != null) {

            int height = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                View listItem = adapter.getView(i, null,listView);
                if (listItem instanceof ViewGroup) {
                    // Items that are ViewGroups are given wrap_content params before measure(0,
                    // 0), which measures them unconstrained in both directions.
                    listItem.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                listItem.measure(0, 0);
                height += listItem.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = height + (listView.getDividerHeight() * (adapter.getCount() - 1));
            listView.setLayoutParams(params);
        }
    }


    /**
     * This uses the same endpoint as loadSubCategory but delivers to callbackSubCat. Offline, the
     * org type selection is reset.
     */
    private void loadMinistrySubCategory(String term_id) {
        if (app.isNetworkAvailable()) {
            ((ActivityHome) getActivity()).setProgressVisible(true);
            app.getApiInterface().getMinistrySubCat(term_id, "YOUR_ACCESS_TOKEN").enqueue(callbackSubCat);
        } else {
            m_orgTypeSpinner.setSelection(0);
            UiUtils.showSnackBar(scrollView, getString(R.string.msg_connection));
        }
    }

    /**
     * Choosing Yes turns off the challenge options, which forces challenge to No. themeCheck is
     * set before the theme fetch starts.
     */
    private void showInviteForm() {
        themeCheck = true;
        m_invitees.setVisibility(View.VISIBLE);
        if (app.isNetworkAvailable()) {
            fetchActivitiesTheme();
        } else {
            UiUtils.showSnackBar(scrollView, getString(R.string.msg_connection));
        }
        setChallengeOptionsEnabled(false);
    }

    /**
     * This uses the same endpoint as loadMinistrySubCategory but delivers to callbackSubCategory.
     */
    private void loadSubCategory(String term_id) {
        if (app.isNetworkAvailable()) {
            ((ActivityHome) getActivity()).setProgressVisible(true);
            app.getApiInterface().getMinistrySubCat(term_id,"YOUR_ACCESS_TOKEN").enqueue(callbackSubCategory);
        } else {
            m_orgTypeSpinner.setSelection(0);
            UiUtils.showSnackBar(scrollView, getString(R.string.msg_connection));
        }
    }

    /**
     * The session is ended before the dialog is built, whatever the user picks. Online, the logout
     * calls run; offline, only local preferences and the database are cleared.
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
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(activity.getResources().getString(R.string.msg_alert));
        alertDialog.setMessage(msg);
        alertDialog.setIcon(R.drawable.ic_vector_alert);
        // The dialog is not cancelable, so it closes only through one of its two buttons.
        alertDialog.setCancelable(false);
        // The "yes" label sits on the negative button and "no" on the positive one, so the button
        // slots do not follow the labels. Yes opens LoginFragment on top of the current content,
        // passes tag as "fragmentTag" and records backStackName. Offline it only shows a snackbar.
        alertDialog.setNegativeButton(activity.getResources().getString(R.string.msg_yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        MyApplication application = (MyApplication) activity.getApplicationContext();
                        if (application.isNetworkAvailable()) {
                            UiUtils.hideKeyboard(getActivity());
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


        alertDialog.setPositiveButton(activity.getResources().getString(R.string.msg_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog dial = alertDialog.create();
        dial.show();
    }

    /**
     * Builds an invite node that sets its type to "invite" and carries the email, mobile, user
     * reference and challenge reference.
     */
    private JsonObject buildInviteJson(String _name, String _email, String _mobile) {
        JsonObject invites = new JsonObject();
        invites.addProperty("title", _name);
        invites.addProperty("type", "invite");
        invites.add("field_invitee_email", buildEmailJson(_email));
        invites.add("field_invitee_mobile", buildMobileJson(_mobile));
        invites.add("field_user_reference", buildUserReferenceJson());
        invites.add("field_challenge_reference", buildChallengeReferenceJson());
        invites.addProperty("token", "YOUR_ACCESS_TOKEN");
        return invites;
    }

    /**
     * Removing the theme adapter drops its choices, so the next Yes has to fetch them again.
     */
    private void hideInviteForm() {
        themeCheck = false;
        m_invitees.setVisibility(View.GONE);
        setChallengeOptionsEnabled(true);
        m_benifiName.setVisibility(View.GONE);
        m_benifiNumb.setVisibility(View.GONE);
        m_activities_theme.setAdapter(null);
    }

    /**
     * Offline, only a snackbar is shown and the spinners keep their selection.
     */
    private void loadDistricts(String id) {
        if (app.isNetworkAvailable()) {
            ((ActivityHome) getActivity()).setProgressVisible(true);
            app.getApiInterface().getDistrictList(id, "YOUR_ACCESS_TOKEN").enqueue(districtCallback);
        } else {
            UiUtils.showSnackBar(scrollView, getString(R.string.msg_connection));
        }
    }


    private JsonObject buildInputJson(String input) {
        JsonObject fileObject = new JsonObject();
        JsonArray imgArray = new JsonArray();
        JsonObject imgObject = new JsonObject();
        imgObject.addProperty("input", input);
        imgArray.add(imgObject);
        fileObject.add("und", imgArray);
        return fileObject;
    }

    /**
     * Only fields that currently hold focus are cleared.
     */
    private void clearInputFocus() {
        if (m_activityAddress.hasFocus()) {
            m_activityAddress.clearFocus();
        }
        if (m_activityLocation.hasFocus()) {
            m_activityLocation.clearFocus();
        }
        if (m_desc.hasFocus()) {
            m_desc.clearFocus();
        }
    }

    /**
     * When isNotEmptyString rejects the value, "0" is sent in its place.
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
     * Clears the chosen place ids and drops the cached state and district lists.
     */
    private void resetPlaceFields() {
        stateId = "";
        districtId = "";
        m_sectionProgress.setVisibility(View.GONE);
        if (stateList != null) {
            stateList = null;
        }
        if (districtList != null) {
            districtList = null;
        }
    }

    private JsonObject buildTargetIdJson(String tid) {
        JsonObject root = new JsonObject();
        JsonArray imgArray = new JsonArray();
        JsonObject mainNode = new JsonObject();
        // When isNotEmptyString rejects tid, "0" is sent as target_id.
        mainNode.addProperty("target_id", !((MyApplication) activity.getApplicationContext()).isNotEmptyString(tid) ? "0" : tid);
        imgArray.add(mainNode);
        root.add("und", imgArray);
        return root;
    }

    /**
     * selectedSubCategoryIds must already be non-null, because clear() is called without a check.
     * The list and its child views are emptied together so they stay in step.
     */
    private void resetCategories() {
        eventid = "";
        selectedSubCategoryIds.clear();
        m_subSection.setVisibility(View.GONE);
        if (ministryCategoryList != null) {
            ministryCategoryList = null;
        }
        if (ministrySubCategoryList != null) {
            ministrySubCategoryList = null;
        }
        m_subcategories.setVisibility(View.GONE);
        m_subcategories.removeAllViews();
    }

    private JsonObject buildValueJson(String _role) {
        JsonObject fileObject = new JsonObject();
        JsonArray imgArray = new JsonArray();
        JsonObject imgObject = new JsonObject();
        imgObject.addProperty("value", _role);
        imgArray.add(imgObject);
        fileObject.add("und", imgArray);
        return fileObject;
    }

    /**
     * Clears the ids that buildTidJson reads. After this, with neither flag set, the tid falls
     * back to an empty rlb_stateId.
     */
    private void resetAll() {
        rlb_stateId = "";
        rlbministry_sub_id = "";
        divsnal_id2 = "";
        m_rlbLayout.setVisibility(View.GONE);
        m_rlbStateSpinner.setAdapter(null);
        if (rlbStateList != null) {
            rlbStateList = null;
        }
        m_rlbDistrictSpinner.setAdapter(null);
        if (rlbDistrictList != null) {
            rlbDistrictList = null;
        }
        m_rlbSubLayout.setVisibility(View.GONE);
        m_rlbSubLayout.removeAllViews();

    }

    private JsonObject buildTextJson(String str) {
        JsonObject fileObject = new JsonObject();
        JsonArray imgArray = new JsonArray();
        JsonObject imgObject = new JsonObject();
        imgObject.addProperty("value", str);
        imgArray.add(imgObject);
        fileObject.add("und", imgArray);
        return fileObject;
    }

    /**
     * Clearing the text as well as hiding it means a hidden description is not sent later.
     */
    private void hideTextInput() {
        m_textDescrip.setVisibility(View.GONE);
        m_desc.setVisibility(View.GONE);
        m_desc.setText("");
    }

    private JsonObject buildPlainJson(String evntReferce) {
        JsonObject fileObject = new JsonObject();
        JsonArray imgArray = new JsonArray();
        JsonObject imgObject = new JsonObject();
        imgObject.addProperty("value", evntReferce);
        imgArray.add(imgObject);
        fileObject.add("und", imgArray);
        return fileObject;
    }


    private void loadCategories() {
        if (app.isNetworkAvailable()) {
            ((ActivityHome) getActivity()).setProgressVisible(true);
            app.getApiInterface().getMinistryCategory("YOUR_ACCESS_TOKEN").enqueue(categoryCallback);
        } else {
            m_orgTypeSpinner.setSelection(0);
            UiUtils.showSnackBar(scrollView, getString(R.string.msg_connection));
        }
    }

    /**
     * Hides the category level and resets org type to its first entry.
     */
    private void resetSubCategoryView() {
        m_subSection.setVisibility(View.GONE);
        m_ministryCategorySpinner.setVisibility(View.GONE);
        m_orgTypeSpinner.setSelection(0);
    }

    private void deleteInvite(String _id) {
        if (app.isNetworkAvailable()) {
            ((ActivityHome) getActivity()).setProgressVisible(true);
            String nid = preferenceHelper.getEncryptedString(context.getResources().getString(R.string.pref_session_name)) + "=" + preferenceHelper.getEncryptedString(context.getResources().getString(R.string.pref_session_id));
            app.getApiInterface().deleteInv(preferenceHelper.getEncryptedString(activity.getResources().getString(R.string.pref_session_name)),
                    preferenceHelper.getEncryptedString(activity.getResources().getString(R.string.pref_session_token)),
                    nid, _id, "YOUR_ACCESS_TOKEN").enqueue(inviteeDeleteCallback);
        } else {
            UiUtils.showSnackBar(scrollView, context.getResources().getString(R.string.msg_connection));
        }

    }

    private JsonObject buildEmailJson(String _email) {
        JsonObject fileObject = new JsonObject();
        JsonArray imgArray = new JsonArray();
        JsonObject imgObject = new JsonObject();
        imgObject.addProperty("email", _email);
        imgArray.add(imgObject);
        fileObject.add("und", imgArray);
        return fileObject;
    }

    /**
     * Hides the sub-category spinner and resets the category selection above it.
     */
    private void resetSubCategorySpinner() {
        m_ministrySubCategorySpinner.setVisibility(View.GONE);
        m_ministryCategorySpinner.setSelection(0);
    }

    private JsonObject buildMobileJson(String mobnum) {
        JsonObject fileObject = new JsonObject();
        JsonArray imgArray = new JsonArray();
        JsonObject imgObject = new JsonObject();
        imgObject.addProperty("value", mobnum);
        imgArray.add(imgObject);
        fileObject.add("und", imgArray);
        return fileObject;
    }

    /**
     * Hides the sub-category list and resets the sub-category selection.
     */
    private void resetSubCategoryLayout() {
        m_subcategories.setVisibility(View.GONE);
        m_ministrySubCategorySpinner.setSelection(0);
    }

    /**
     * Unlike the category loaders, this leaves the org type spinner unchanged when offline.
     */
    private void loadStates() {
        if (app.isNetworkAvailable()) {
            ((ActivityHome) getActivity()).setProgressVisible(true);
            app.getApiInterface().getStateList("YOUR_ACCESS_TOKEN").enqueue(callbackState);
        } else {
            UiUtils.showSnackBar(scrollView, getString(R.string.msg_connection));
        }
    }

}
