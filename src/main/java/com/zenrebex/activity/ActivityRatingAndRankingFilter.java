/*
 * Lets the user pick a state, optionally a district of that state, a building type and a title
 * search text, then saves those choices to preferences and closes with result code 200. On create
 * it enqueues the state-list and building-list requests one after the other, and both share one
 * progress dialog. Each Retrofit callback puts a placeholder entry with id "0" first, fills its
 * spinner and dismisses the dialog. Picking a real state stores its id and requests that state's
 * districts, which shows the district spinner. The spinner listeners keep stateId, districtId and
 * buildingType in step with the selections, and applyFilter reads those fields rather than the
 * spinners.
 */
package com.zenrebex.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenrebex.R;
import com.zenrebex.application.MyApplication;
import com.zenrebex.pojo.PojoBuildingList;
import com.zenrebex.pojo.PojoDistrictList;
import com.zenrebex.pojo.PojoDistrictListDetail;
import com.zenrebex.pojo.PojoStateList;
import com.zenrebex.pojo.PojoStateListDetail;
import com.zenrebex.utils.PrefsHelper;
import com.zenrebex.utils.UiUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityRatingAndRankingFilter extends AppCompatActivity {

    private RelativeLayout rootLayout;
    private Spinner stateSpinner, districtSpinner, buildingSpinner;
    private TextView districtLabel;
    private EditText searchEditText;
    private Button applyButton, resetButton;
    private MyApplication application;
    private PrefsHelper preferenceHelper;
    /**
     * Id of the chosen district, or "" when no district is chosen; applyFilter prefers it over
     * stateId when it is non-empty.
     */
    private String districtId = "";
    /**
     * Display names backing the state and building spinner adapters, in the same index order as
     * stateList and buildingList.
     */
    private ArrayList<String> stateListString = new ArrayList<>(), buildingTypeListString = new ArrayList<>();
    /**
     * Spinner positions index straight into these lists, so index 0 is always the placeholder
     * added by the callbacks; both stay null until their request succeeds.
     */
    private ArrayList<PojoStateListDetail> stateList, buildingList;
    private ArrayList<PojoDistrictListDetail> districtList;
    /**
     * Shared by all three requests; onPause sets it to null, so later code must check it before
     * use.
     */
    private ProgressDialog progressDialog;
    // Selected state ID and building type
    private String stateId = "", buildingType = "";

    // Set Toolbar and title bar
    private void setupToolbar() {
        // The layout's own title TextView is used with a custom font, so the action bar's built-in
        // title is turned off below.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_rr_filter);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.textview_title_toolbar);
        toolbarTitle.setTypeface(application.getTypefaceCache().getTypeface("Lato-Bold.ttf", this));
        toolbarTitle.setText(getString(R.string.select_state_activity_header));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Method to load states from API
     */
    private void fetchStates() {
        // Without a network, no request is made and the state spinner keeps no adapter, so
        // stateList stays null and the state listener does nothing.
        if (application.isNetworkAvailable()) {
            progressDialog.show();
            application.getApiInterface().getStateList("YOUR_API_KEY").enqueue(stateCallback);
        } else {
            UiUtils.showSnackBar(rootLayout, getString(R.string.msg_connection));
        }
    }

    /**
     * Method to load districts of a state from API
     */
    private void loadDistricts(final String stateId) {
        if (application.isNetworkAvailable()) {
            // The dialog is null after onPause, and the state listener can run at any time, so the
            // check avoids calling show on a missing dialog.
            if (progressDialog != null) {
                progressDialog.show();
            }
            // The response goes to districtCallback, which replaces districtList and the district
            // adapter completely on each success.
            application.getApiInterface().getDistrictList(stateId, "YOUR_API_KEY").enqueue(districtCallback);
        } else {
            UiUtils.showSnackBar(rootLayout, getString(R.string.msg_connection));
        }
    }

    /**
     * Initialize views
     */
    private void initViews() {
        // Creates the helpers and looks up every view; it must run after setContentView and before
        // setListeners, which uses these fields.
        preferenceHelper = new PrefsHelper(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.msg_loading));
        // Asks for a dialog window without a title bar; this has to happen before the dialog is
        // first shown.
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCancelable(false);
        // Together with setCancelable(false), the user cannot dismiss the dialog; only the
        // callbacks or onPause close it.
        progressDialog.setCanceledOnTouchOutside(false);
        TextView searchLabel = (TextView) findViewById(R.id.textview_rating_and_ranking_filter_search_by_title);
        TextView buildingLabel = (TextView) findViewById(R.id.textview_rating_and_ranking_filter_building);
        buildingSpinner = (Spinner) findViewById(R.id.spinner_rating_and_ranking_filter_building);
        searchEditText = (EditText) findViewById(R.id.edittext_rating_and_ranking_filter_search_by_title);
        applyButton = (Button) findViewById(R.id.button_rating_and_ranking_filter_apply);
        resetButton = (Button) findViewById(R.id.button_rating_and_ranking_filter_reset);
        rootLayout = (RelativeLayout) findViewById(R.id.relative_rating_ranking_filter);
        // Spinners
        stateSpinner = (Spinner) findViewById(R.id.spinner_others_activity_filter_state);
        districtSpinner = (Spinner) findViewById(R.id.spinner_others_activity_filter_district);
        districtLabel = (TextView) findViewById(R.id.textview_others_activity_filter_district);
        // Apply fonts
        districtLabel.setTypeface(((MyApplication) getApplicationContext()).getTypefaceCache().getTypeface("Lato-Regular.ttf", this));
        applyButton.setTypeface(((MyApplication) getApplicationContext()).getTypefaceCache().getTypeface("Lato-Bold.ttf", this));
        resetButton.setTypeface(((MyApplication) getApplicationContext()).getTypefaceCache().getTypeface("Lato-Bold.ttf", this));
        searchEditText.setTypeface(((MyApplication) getApplicationContext()).getTypefaceCache().getTypeface("Lato-Regular.ttf", this));
        searchLabel.setTypeface(((MyApplication) getApplicationContext()).getTypefaceCache().getTypeface("Lato-Regular.ttf", this));
        buildingLabel.setTypeface(((MyApplication) getApplicationContext()).getTypefaceCache().getTypeface("Lato-Regular.ttf", this));
    }

    /**
     * Apply event listeners
     */
    private void setListeners() {
        // Both buttons share one listener, which tells them apart by view id.
        applyButton.setOnClickListener(buttonClickListener);
        resetButton.setOnClickListener(buttonClickListener);
        buildingSpinner.setOnItemSelectedListener(buildingSelectedListener);
        stateSpinner.setOnItemSelectedListener(stateSelectedListener);
        districtSpinner.setOnItemSelectedListener(districtSelectedListener);
    }

    /**
     * Callback for getting state list
     */
    private final Callback<PojoStateList> stateCallback = new Callback<PojoStateList>() {
        // A network or conversion failure only shows a message; the state spinner is left without
        // data.
        @Override
        public void onFailure(Call<PojoStateList> call, Throwable t) {
            UiUtils.showSnackBar(rootLayout, getString(R.string.message_something_wrong));
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onResponse(Call<PojoStateList> call, Response<PojoStateList> response) {
            // A body is used only when the HTTP call succeeded, the body is non-null and its
            // result flag equals "1" (case is ignored); every other outcome shows the same error
            // message.
            if (response != null && response.isSuccessful() && response.body() != null) {
                PojoStateList data = response.body();
                if (!TextUtils.isEmpty(data.get_resultflag()) && data.get_resultflag().equalsIgnoreCase("1")) {
                    // Placeholder with id "0" and the "select state" text; the selection listener
                    // recognises it by name, not by id.
                    PojoStateListDetail select = new PojoStateListDetail();
                    stateList = new ArrayList<>();
                    select.setId("0");
                    select.setName(getResources().getString(R.string.spn_select_state));
                    stateList.add(select);
                    stateList.addAll(data.getStatelist());
                    // Copies names in list order, so adapter position n shows stateList.get(n).
                    for (int i = 0; i < stateList.size(); i++) {
                        stateListString.add(stateList.get(i).getName());
                    }
                    // The adapter keeps the stateListString field itself as its data, so later
                    // changes to that list show in the spinner.
                    ArrayAdapter<String> dataAdapterState = new ArrayAdapter<>(ActivityRatingAndRankingFilter.this, R.layout.spinner_textview, stateListString);
                    dataAdapterState.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    stateSpinner.setAdapter(dataAdapterState);
                    // By default  selection to zero position when it starts
                    stateSpinner.setSelection(0);
                } else {
                    UiUtils.showSnackBar(rootLayout, getString(R.string.message_something_wrong));
                }
            } else {
                UiUtils.showSnackBar(rootLayout, getString(R.string.message_something_wrong));
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };

    /**
     * Callback for setting up district spinner
     */
    private final Callback<PojoDistrictList> districtCallback = new Callback<PojoDistrictList>() {
        // On failure, resetDistrictFilter hides the district controls and moves the state spinner
        // back to its placeholder, so the chosen state does not stay without districts.
        @Override
        public void onFailure(Call<PojoDistrictList> call, Throwable t) {
            UiUtils.showSnackBar(rootLayout, getString(R.string.message_something_wrong));
            resetDistrictFilter();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onResponse(Call<PojoDistrictList> call, Response<PojoDistrictList> response) {
            // The same success test as the state callback applies here: HTTP success, a non-null
            // body and result flag "1".
            if (response != null && response.isSuccessful() && response.body() != null) {
                PojoDistrictList data = response.body();
                if (!TextUtils.isEmpty(data.get_resultflag()) && data.get_resultflag().equalsIgnoreCase("1")) {
                    PojoDistrictListDetail select = new PojoDistrictListDetail();
                    // A fresh local list is built on each response, so names from a previously
                    // chosen state never carry over.
                    ArrayList<String> districtListString = new ArrayList<>();
                    districtList = new ArrayList<>();
                    select.setId("0");
                    select.setName(getResources().getString(R.string.spn_select_district));
                    districtList.add(select);
                    districtList.addAll(data.getDistrictlist());
                    // The district controls become visible only after a successful district load;
                    // the other paths go through resetDistrictFilter, which hides them.
                    districtLabel.setVisibility(View.VISIBLE);
                    districtSpinner.setVisibility(View.VISIBLE);
                    for (int i = 0; i < districtList.size(); i++) {
                        districtListString.add(districtList.get(i).getName());
                    }
                    ArrayAdapter<String> dataAdapterDistrict = new ArrayAdapter<>(ActivityRatingAndRankingFilter.this, R.layout.spinner_textview, districtListString);
                    dataAdapterDistrict.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    districtSpinner.setAdapter(dataAdapterDistrict);
                    // By default district selection to zero position when it starts
                    districtSpinner.setSelection(0);
                } else {
                    // An unexpected result flag is handled like a failure: the district controls
                    // are hidden and the state goes back to the placeholder.
                    resetDistrictFilter();
                    UiUtils.showSnackBar(rootLayout, getString(R.string.message_something_wrong));
                }
            } else {
                resetDistrictFilter();
                UiUtils.showSnackBar(rootLayout, getString(R.string.message_something_wrong));
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };

    /**
     * When this moves the state spinner to position 0 from another position, the state listener
     * runs its placeholder branch and clears stateId, districtId and districtList.
     */
    private void resetDistrictFilter() {
        districtLabel.setVisibility(View.GONE);
        districtSpinner.setVisibility(View.GONE);
        stateSpinner.setSelection(0);
    }

    /**
     * Method to load building from API
     */
    private void fetchBuildings() {
        // Runs independently of the state request; if both are pending, whichever callback
        // finishes first dismisses the shared dialog.
        if (application.isNetworkAvailable()) {
            progressDialog.show();
            application.getApiInterface().getBuilding("YOUR_API_KEY").enqueue(buildingCallback);
        } else {
            UiUtils.showSnackBar(rootLayout, getString(R.string.msg_connection));
        }
    }

    /**
     * Callback for setting up building spinner
     */
    private final Callback<PojoBuildingList> buildingCallback = new Callback<PojoBuildingList>() {
        @Override
        public void onFailure(Call<PojoBuildingList> call, Throwable t) {
            UiUtils.showSnackBar(rootLayout, getString(R.string.message_something_wrong));
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onResponse(Call<PojoBuildingList> call, Response<PojoBuildingList> response) {
            // Building types are accepted under the same conditions as states and districts: HTTP
            // success, a non-null body and result flag "1".
            if (response != null && response.isSuccessful() && response.body() != null) {
                PojoBuildingList data = response.body();
                if (!TextUtils.isEmpty(data.get_resultflag()) && data.get_resultflag().equalsIgnoreCase("1")) {
                    // Building entries use the same detail type as states, so the placeholder is
                    // built the same way, with id "0".
                    PojoStateListDetail select = new PojoStateListDetail();
                    buildingList = new ArrayList<>();
                    select.setId("0");
                    select.setName(getResources().getString(R.string.spn_select_building_list));
                    buildingList.add(select);
                    // The placeholder goes at index 0 before the server entries, so spinner
                    // position 0 always maps to "no building type".
                    buildingList.addAll(data.getTypeofbuilding());
                    for (int i = 0; i < buildingList.size(); i++) {
                        buildingTypeListString.add(buildingList.get(i).getName());
                    }
                    ArrayAdapter<String> dataAdapterBuildingtype = new ArrayAdapter<>(ActivityRatingAndRankingFilter.this, R.layout.spinner_textview, buildingTypeListString);
                    dataAdapterBuildingtype.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    buildingSpinner.setAdapter(dataAdapterBuildingtype);
                    // By default building type selection to zero position when it starts
                    buildingSpinner.setSelection(0);
                } else {
                    UiUtils.showSnackBar(rootLayout, getString(R.string.message_something_wrong));
                }
            } else {
                UiUtils.showSnackBar(rootLayout, getString(R.string.message_something_wrong));
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };

    /**
     * Tracks the chosen state and starts the district request; it also runs when code moves the
     * spinner, for example from resetDistrictFilter or resetFilter.
     */
    private AdapterView.OnItemSelectedListener stateSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            UiUtils.hideKeyboard(ActivityRatingAndRankingFilter.this);
            // Before the state list has loaded there is nothing to map the position to, so the
            // event is ignored.
            if (stateList != null && stateList.size() > 0) {
                // The placeholder is found by comparing names with the placeholder text, ignoring
                // case, so any state with that exact name would also count as "no state".
                if (stateList.get(pos).getName().equalsIgnoreCase(getResources().getString(R.string.spn_select_state))) {
                    // If the placeholder is selected then clear state id and hide the district listing
                    districtLabel.setVisibility(View.GONE);
                    districtSpinner.setVisibility(View.GONE);
                    districtId = "";
                    if (districtList != null) {
                        districtList = null;
                    }
                    stateId = "";
                } else {
                    // If state selected  set state id and call district api
                    stateId = stateList.get(pos).getId();
                    // Switching states drops the old district choice at once, before the new
                    // district list arrives.
                    districtId = "";
                    // For example, picking position 2 stores stateList.get(2).getId() in stateId
                    // and requests that id's districts; the reply rebuilds the district spinner.
                    loadDistricts(stateList.get(pos).getId());
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Only districtId is updated here; stateId stays as the state listener set it.
     */
    private AdapterView.OnItemSelectedListener districtSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            UiUtils.hideKeyboard(ActivityRatingAndRankingFilter.this);
            // districtList is null when no state is chosen or after the placeholder state was
            // picked, so stale positions are ignored.
            if (districtList != null && districtList.size() > 0) {
                // As with states, the placeholder is found by name, so choosing it sets districtId
                // to "" and applyFilter falls back to stateId.
                if (districtList.get(pos).getName().equalsIgnoreCase(getResources().getString(R.string.spn_select_district))) {
                    // If the placeholder is selected then clear district id
                    districtId = "";
                } else {
                    // If district selected set district id
                    districtId = districtList.get(pos).getId();
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Unlike the state and district listeners, this one leaves the keyboard as it is.
     */
    private AdapterView.OnItemSelectedListener buildingSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            if (buildingList != null && buildingList.size() > 0) {
                // Position 0 (the placeholder) gives an empty buildingType; any other position
                // stores that entry's id.
                if (buildingList.get(pos).getName().equalsIgnoreCase(getResources().getString(R.string.spn_select_building_list))) {
                    buildingType = "";
                } else {
                    buildingType = buildingList.get(pos).getId();
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Apply the above filters
     */
    private void applyFilter() {
        // For example, with stateId "12" and districtId "" this gives "12"; with districtId "40"
        // it gives "40". With neither chosen it stores "".
        String buildingId = !TextUtils.isEmpty(districtId) ? districtId : stateId;
        // Preference keys come from string resources, so the code that reads these filters must
        // use the same resource strings.
        preferenceHelper.putString(getResources().getString(R.string.pref_buildingId), buildingId);
        preferenceHelper.putString(getResources().getString(R.string.pref_buildingTitle), searchEditText.getText().toString());
        preferenceHelper.putString(getResources().getString(R.string.pref_buildingType), buildingType);
        // The intent that started this activity is returned unchanged with result code 200; the
        // filter values travel only through the preferences.
        setResult(200, getIntent());
        finish();
    }

    /**
     * Reset the above filters
     */
    private void resetFilter() {
        // Spinners
        stateSpinner.setSelection(0);
        // Resetting the district spinner updates districtId only while districtList is still set;
        // the state reset above can already have cleared it.
        districtSpinner.setSelection(0);
        districtLabel.setVisibility(View.GONE);
        districtSpinner.setVisibility(View.GONE);
        // Moving to position 0 makes the building listener set buildingType to "", if the list has
        // loaded.
        buildingSpinner.setSelection(0);
        // Nothing is saved here; the stored preferences change only when Apply is pressed.
        searchEditText.setText("");
    }

    /**
     * Button click listener
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each button sends an analytics event before acting; an id that matches neither
            // button does nothing.
            switch (v.getId()) {
                case R.id.button_rating_and_ranking_filter_apply:
                    application.sendAnalyticsEvent(getString(R.string.ga_category_ratingrankingfilter), getString(R.string.ga_action_filter), getString(R.string.ga_label_apply));
                    applyFilter();
                    break;
                case R.id.button_rating_and_ranking_filter_reset:
                    application.sendAnalyticsEvent(getString(R.string.ga_category_ratingrankingfilter), getString(R.string.ga_action_filter), getString(R.string.ga_label_reset));
                    resetFilter();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The setup steps below must run in this order: the content view first, then the
        // application reference that setupToolbar and initViews use, then listeners before the
        // requests whose callbacks fill the spinners.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating_and_ranking_filter);
        application = (MyApplication) getApplicationContext();
        setupToolbar();
        initViews();
        setListeners();
        // Both list requests start right away; the state and building spinners stay empty until
        // their callbacks run.
        fetchStates();
        fetchBuildings();
        application.sendAnalyticsEvent(getString(R.string.ga_category_ratingrankingfilter), getString(R.string.ga_action_onload), getString(R.string.ga_label_create));
    }

    /**
     * The toolbar's up arrow acts like the back button. Every item, handled or not, reports true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here keeps the dialog from outliving the visible activity; callbacks that
        // arrive later find it null and skip dismissal.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
