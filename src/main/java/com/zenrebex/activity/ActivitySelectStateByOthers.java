/*
 * Lets the user pick a state, then a district of that state, from two spinners filled by network
 * requests, and saves the district id to preferences once the save action passes validation.
 * onCreate loads the states. Choosing a real state calls loadDistricts, whose callback fills and
 * shows the district spinner. Choosing a district records its id in districtSel. Both lists begin
 * with a placeholder entry at position 0 with id "0", so position 0 means nothing is chosen; the
 * listeners and saveSelection both rely on this. One blocking progress dialog is shown before each
 * request and dismissed on every callback path.
 */
package com.zenrebex.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenrebex.R;
import com.zenrebex.application.MyApplication;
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

/**
 * <p> Lets the user choose a state and a district and stores the selected district
 * before returning to the calling activity. </p>
 */

public class ActivitySelectStateByOthers extends AppCompatActivity {
    /**
     * Each spinner shows names in the same order as listStates or listDistrict, so a selected
     * position indexes directly into the matching detail list.
     */
    private Spinner spnStateSel, spnDistrictSel;
    private TextView txtDistrictHeader;
    private RelativeLayout rlContent;

    private MyApplication application;
    private ProgressDialog pdialog;
    private ArrayList<PojoStateListDetail> listStates;
    private ArrayList<PojoDistrictListDetail> listDistrict;
    /**
     * Id of the chosen district, or "" while the placeholder is selected or a new state's
     * districts are pending; saveSelection stores this value.
     */
    private String districtSel = "";
    /**
     * Created with the activity and filled from listStates by the state callback; the state
     * spinner's adapter is built on it.
     */
    private ArrayList<String> listStatesName = new ArrayList<>();

    // Listeners

    private AdapterView.OnItemSelectedListener stateItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        // A state counts as the placeholder when its name matches the placeholder string, ignoring
        // case. The placeholder hides the district views and drops the district list. Any other
        // state clears the district choice and requests that state's districts by id.
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            UiUtils.hideKeyboard(ActivitySelectStateByOthers.this);

            // Skips selections made before the state list exists, so get(position) cannot run on a
            // missing list.
            if (listStates != null && listStates.size() > 0) {
                PojoStateListDetail currentState = listStates.get(position);
                if (currentState.getName().equalsIgnoreCase(getResources().getString(R.string.spn_select_state))) {
                    txtDistrictHeader.setVisibility(View.GONE);
                    spnDistrictSel.setVisibility(View.GONE);
                    districtSel = "";
                    if (listDistrict != null) {
                        // With listDistrict null, the district listener ignores selections until a
                        // new list arrives.
                        listDistrict = null;
                    }
                } else {
                    // Cleared before the request, so a district of the previously chosen state
                    // cannot be saved while the new list loads or if loading fails.
                    districtSel = "";
                    loadDistricts(listStates.get(position).getId());
                }

            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private AdapterView.OnItemSelectedListener districtItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        // Applies the same name test as the state listener: the placeholder gives "" and any real
        // district gives its id.
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            UiUtils.hideKeyboard(ActivitySelectStateByOthers.this);

            if (listDistrict != null && listDistrict.size() > 0) {
                PojoDistrictListDetail currentDist = listDistrict.get(position);
                if (currentDist.getName().equalsIgnoreCase(
                        getResources().getString(R.string.spn_select_district))) {
                    districtSel = "";
                } else {
                    districtSel = listDistrict.get(position).getId();
                }

            }


        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }


    };

    /**
     * Handles the state request. Only a successful response whose result flag is "1" fills the
     * spinner. Every other outcome, including a network failure, shows a generic message and
     * leaves the state spinner without items.
     */
    private final Callback<PojoStateList> onStatesLoaded = new Callback<PojoStateList>() {

        @Override
        public void onFailure(Call<PojoStateList> call, Throwable t) {

            UiUtils.showSnackBar(rlContent,
                    getString(R.string.message_something_wrong));
            if (pdialog != null && pdialog.isShowing())
                pdialog.dismiss();
        }

        @Override
        public void onResponse(Call<PojoStateList> call, Response<PojoStateList> response) {
            if (response != null && response.isSuccessful() && response.body() != null) {
                PojoStateList stateList = response.body();

                // An HTTP success alone is not enough; a missing or empty flag, or any value other
                // than "1", takes the error branch.
                if (!TextUtils.isEmpty(stateList.get_resultflag()) && stateList.get_resultflag().equalsIgnoreCase("1")) {
                    PojoStateListDetail defaultState = new PojoStateListDetail();
                    listStates = new ArrayList<>();
                    // The placeholder's id "0" and its position 0 are what saveSelection treats as
                    // no state. Example: the server returns states A and B, so listStates becomes
                    // [placeholder, A, B] at positions 0 to 2.
                    defaultState.setId("0");
                    defaultState.setName(getResources().getString(R.string.spn_select_state));

                    listStates.add(defaultState);
                    listStates.addAll(stateList.getStatelist());

                    for (int i = 0; i < listStates.size(); i++) {
                        listStatesName.add(listStates.get(i).getName());
                    }

                    final ArrayAdapter<String> adapterStates = new ArrayAdapter<>(ActivitySelectStateByOthers.this, R.layout
                            .spinner_textview, listStatesName);
                    adapterStates
                            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spnStateSel.setAdapter(adapterStates);
                    // start with the placeholder entry selected
                    spnStateSel.setSelection(0);

                } else {
                    UiUtils.showSnackBar(rlContent,
                            getString(R.string.message_something_wrong));
                }

            } else {
                UiUtils.showSnackBar(rlContent,
                        getString(R.string.message_something_wrong));
            }


            // Reached on every outcome of onResponse, so the dialog shown by loadStates does not
            // stay up.
            if (pdialog != null && pdialog.isShowing())
                pdialog.dismiss();

        }


    };

    /**
     * Handles the district request with the same rules as the state callback. On every error path,
     * resetDistrictSpinner hides the district views and puts the state spinner back on its
     * placeholder, so the user has to pick a state again.
     */
    private final Callback<PojoDistrictList> onDistrictsLoaded = new Callback<PojoDistrictList>() {

        @Override
        public void onFailure(Call<PojoDistrictList> call, Throwable t) {
            UiUtils.showSnackBar(rlContent,
                    getString(R.string.message_something_wrong));
            resetDistrictSpinner();

            if (pdialog != null && pdialog.isShowing())
                pdialog.dismiss();

        }

        @Override
        public void onResponse(Call<PojoDistrictList> call, Response<PojoDistrictList> response) {

            if (response != null && response.isSuccessful() && response.body() != null) {
                PojoDistrictList districtList = response.body();

                if (!TextUtils.isEmpty(districtList.get_resultflag()) && districtList.get_resultflag().equalsIgnoreCase("1")) {
                    PojoDistrictListDetail defaultDist = new PojoDistrictListDetail();

                    ArrayList<String> listDistrictName = new ArrayList<>();
                    // Replaced rather than merged, so district positions always refer to the most
                    // recently loaded state.
                    listDistrict = new ArrayList<>();

                    defaultDist.setId("0");
                    defaultDist.setName(getResources().getString(R.string.spn_select_district));

                    listDistrict.add(defaultDist);
                    listDistrict.addAll(districtList.getDistrictlist());

                    // show the district selection
                    txtDistrictHeader.setVisibility(View.VISIBLE);
                    // The district views become visible only here, after a successful load.
                    spnDistrictSel.setVisibility(View.VISIBLE);

                    for (int i = 0; i < listDistrict.size(); i++) {
                        listDistrictName.add(listDistrict.get(i).getName());
                    }

                    final ArrayAdapter<String> adapterDist = new ArrayAdapter<>(ActivitySelectStateByOthers.this, R.layout
                            .spinner_textview, listDistrictName);
                    adapterDist
                            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spnDistrictSel.setAdapter(adapterDist);
                    // start with the placeholder entry selected
                    spnDistrictSel.setSelection(0);

                } else {
                    resetDistrictSpinner();
                    UiUtils.showSnackBar(rlContent,
                            getString(R.string.message_something_wrong));
                }

            } else {
                resetDistrictSpinner();
                UiUtils.showSnackBar(rlContent,
                        getString(R.string.message_something_wrong));
            }

            // Dismissed on every path of onResponse, matching the show() in loadDistricts.
            if (pdialog != null && pdialog.isShowing())
                pdialog.dismiss();
        }

    };

    /**
     * Needs the application field already set, because the title typeface comes from its cache. A
     * custom TextView replaces the default title, and the up arrow it enables is handled as back
     * in onOptionsItemSelected.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_statebyothers);
        TextView textTitle = (TextView) toolbar.findViewById(R.id.textview_title_toolbar);
        textTitle.setTypeface(application.getTypefaceCache().getTypeface("Lato-Bold.ttf", this));
        textTitle.setText(getString(R.string.select_state_activity_header));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Shows the blocking dialog, which both district callbacks dismiss. Without a network no
     * request is made: a message is shown and the pickers are reset, as after a failed load.
     */
    private void loadDistricts(String id) {
        // The id is the state's id from listStates; onDistrictsLoaded handles both the response
        // and the failure.
        if (application.isNetworkAvailable()) {

            pdialog.show();
            Call<PojoDistrictList> districtCall = application.getApiInterface().
                    getDistrictList(id, "YOUR_API_KEY");
            districtCall.enqueue(onDistrictsLoaded);
        } else {
            UiUtils.showSnackBar(rlContent, getString(R.string.msg_connection));
            resetDistrictSpinner();
        }
    }

    /**
     * Finds the views and prepares the shared progress dialog used by both loaders.
     */
    private void initViews() {
        spnStateSel = (Spinner) findViewById(R.id.spinner_others_activity_filter_state);
        spnDistrictSel = (Spinner) findViewById(R.id.spinner_others_activity_filter_district);
        txtDistrictHeader = (TextView) findViewById(R.id.textview_others_activity_filter_district);

        rlContent = (RelativeLayout) findViewById(R.id.relative_sel_state_by_others);

        TextView txtHeader = (TextView) findViewById(R.id.textview_others_activity_filter_state);

        txtDistrictHeader.setTypeface(((MyApplication) getApplicationContext()).getTypefaceCache().getTypeface("Lato-Regular.ttf", this));
        txtHeader.setTypeface(((MyApplication) getApplicationContext()).getTypefaceCache().getTypeface("Lato-Regular.ttf", this));

        pdialog = new ProgressDialog(this);
        pdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the spinners stay blocked until a callback dismisses the dialog.
        pdialog.setCancelable(false);
        pdialog.setMessage(getResources()
                .getString(R.string.msg_loading));
    }

    private void setListeners() {
        spnStateSel.setOnItemSelectedListener(stateItemSelectedListener);
        spnDistrictSel.setOnItemSelectedListener(districtItemSelectedListener);
    }

    private void loadStates() {
        // Without a network no request is made, and the state spinner stays empty, because only
        // onCreate calls this method.
        if (application.isNetworkAvailable()) {

            pdialog.show();

            Call<PojoStateList> stateCall = application.getApiInterface().getStateList("YOUR_API_KEY");

            stateCall.enqueue(onStatesLoaded);
        } else {
            UiUtils.showSnackBar(rlContent, getString(R.string.msg_connection));
        }
    }

    /**
     * Setting the state spinner to position 0 makes saveSelection reject the form until a state is
     * chosen again.
     */
    private void resetDistrictSpinner() {
        txtDistrictHeader.setVisibility(View.GONE);
        spnDistrictSel.setVisibility(View.GONE);
        spnStateSel.setSelection(0);
    }

    /**
     * Validates by spinner position, not by districtSel. Position 0 of either spinner is the
     * placeholder, so each one gets its own alert. Only when both checks pass is districtSel
     * stored under pref_districtId and the activity finished.
     */
    private void saveSelection() {
        // Validation
        if (spnStateSel.getSelectedItemPosition() == 0) {
            application.showAlertDialog(
                    getResources().getString(R.string.msg_alert),
                    getResources().getString(R.string.other_errormsg_stateblank),
                    this);
        } else if (spnDistrictSel.getSelectedItemPosition() == 0) {
            application.showAlertDialog(
                    getResources().getString(R.string.msg_alert),
                    getResources().getString(R.string.other_errormsg_districtblank),
                    this);
        } else {
            PrefsHelper prefsHelper = new PrefsHelper(this);
            prefsHelper.putString(getResources().getString(R.string.pref_districtId), districtSel);
            // return to the calling activity

            setResult(200, getIntent());
            ActivitySelectStateByOthers.this.finish();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sel_state_by_others);

        // Must be set before setupToolbar, which reads the typeface from the app's typeface cache.
        application = (MyApplication) getApplicationContext();
        setupToolbar();
        // initViews must run before setListeners and loadStates, which use the spinners and the
        // dialog it creates.
        initViews();
        setListeners();
        loadStates();
        application.sendAnalyticsEvent(getString(R.string.ga_category_otheractivityfilter),
                getString(R.string.ga_action_onload), getString(R.string.ga_label_create));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that holds action_save, which onOptionsItemSelected turns into
        // saveSelection.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_save:
                application.sendAnalyticsEvent(getString(R.string.ga_category_otheractivityfilter),
                        getString(R.string.ga_action_save), getString(R.string.ga_action_save));
                saveSelection();
                break;
        }

        // Returns true for every item, including ids that neither case handles.
        return true;
    }
}
