/*
 * Runs a filter screen of three linked spinners (state, then parliamentary constituency, then
 * assembly constituency) plus a free-text title field. States load when the screen is created.
 * Picking a real state requests its parliamentary list, and picking one of those requests its
 * assembly list; each list starts with a prompt entry. The chosen ids live in string fields where
 * an empty string means "none chosen". Apply checks that the chain is either empty or complete,
 * saves the assembly id and title to preferences, returns result code 200 and finishes. One
 * progress dialog is shared by all three requests.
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
import com.zenrebex.pojo.PojoDistrictList;
import com.zenrebex.pojo.PojoDistrictListDetail;
import com.zenrebex.pojo.PojoRLBState;
import com.zenrebex.utils.PrefsHelper;
import com.zenrebex.utils.UiUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each request callback below runs on the main thread, as Retrofit does on Android, so the
 * callbacks touch views and fields directly without locking.
 */
public class ActivityRlbFilter extends AppCompatActivity {
    // PRIVATE MEMBERS
    private EditText searchEditText;
    private Button applyButton, resetButton;
    private RelativeLayout rootLayout;
    private Spinner stateSpinner, parliamentSpinner, assemblySpinner;
    private TextView parliamentLabel, assemblyLabel;
    private PrefsHelper prefs;
    private ArrayList<PojoRLBState.PojoRLBStateData> states;
    /**
     * Each list holds a prompt entry at index 0 followed by the server entries, in spinner order.
     * A list is null while its parent spinner is on its prompt, and the select listeners ignore
     * events while it is null or empty.
     */
    private ArrayList<PojoDistrictListDetail> parliamentConsts, assemblyConsts;
    /**
     * An empty string means no choice at that level. stateId, parliamentId and assemblyId are set
     * by the spinner listeners; filterId is set only by validateSelection and is read by
     * applyFilter.
     */
    private String stateId = "", parliamentId = "", assemblyId = "",
            filterId = "";
    /**
     * Shared by the state, parliament and assembly loads; onPause sets it to null, after which
     * every show and dismiss below is skipped by its null check.
     */
    private ProgressDialog progressDialog;
    /**
     * stateNames backs the state spinner's adapter and is filled in the same order as states, so a
     * spinner position indexes the same entry in states.
     */
    private ArrayList<String> stateNames = new ArrayList<>(), nameList = new ArrayList<>();
    private MyApplication app;

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_rlb_filter);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.textview_title_toolbar);
        // app must already be assigned, which is why onCreate sets it before calling this method.
        toolbarTitle.setTypeface(app.getTypefaceCache().getTypeface("Lato-Bold.ttf", ActivityRlbFilter.this));
        toolbarTitle.setText(getString(R.string.select_state_rlb));
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // The custom TextView inside the toolbar shows the title, so the default action-bar
            // title is hidden to avoid showing it twice.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Function calls the district list API.
     */
    private void loadParliamentConsts(String stateId) {
        // The network is checked before the dialog is shown, so an offline tap never leaves a
        // non-cancelable dialog on screen.
        if (app.isNetworkAvailable()) {
            if (progressDialog != null) {
                progressDialog.show();
            }
            // Sends the state id as the parent id; parliamentCallback builds the parliament
            // spinner from the reply.
            app.getApiInterface().getDistrictList
                    (stateId,
                            "YOUR_API_KEY")
                    .enqueue(parliamentCallback);
        } else {
            // With no network no request is made and the dialog is not shown, so nothing is left
            // to dismiss; as on a failed load, the previous state's lists are cleared.
            UiUtils.showSnackBar(rootLayout, getString(R.string.msg_connection));
            resetParliamentFilter();
        }
    }

    /**
     * Function binds the views.
     */
    private void bindViews() {
        prefs = new PrefsHelper(ActivityRlbFilter.this);
        // The dialog is non-cancelable and ignores outside touches, so only the callbacks or
        // onPause can remove it; this keeps spinners from being changed while a list is loading.
        progressDialog = new ProgressDialog(ActivityRlbFilter.this);
        progressDialog.setMessage(getResources().getString(R.string.msg_loading));
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        TextView searchByTitle = (TextView) findViewById(R.id.textview_rlb_filter_search_by_title);
        searchEditText = (EditText) findViewById(R.id.edittext_rlb_filter_search_by_title);
        applyButton = (Button) findViewById(R.id.button_rlb_filter_apply);
        resetButton = (Button) findViewById(R.id.button_rlb_filter_reset);
        rootLayout = (RelativeLayout) findViewById(R.id.relative_rlb_filter);
        stateSpinner= (Spinner) findViewById(R.id.spinner_rlb_filter_state);
        parliamentSpinner = (Spinner) findViewById(R.id.spinner_rlb_filter_parconst);
        assemblySpinner = (Spinner) findViewById(R.id.spinner_rlb_filter_assemblyconst);
        parliamentLabel= (TextView) findViewById(R.id.textview_rlb_filter_parconst);
        assemblyLabel= (TextView) findViewById(R.id.textview_rlb_filter_assemblyconst);

        parliamentLabel.setTypeface
                (app.getTypefaceCache().getTypeface("Lato-Regular.ttf", ActivityRlbFilter.this));

        assemblyLabel.setTypeface
                (app.getTypefaceCache().getTypeface("Lato-Regular.ttf", ActivityRlbFilter.this));

        applyButton.setTypeface
                (app.getTypefaceCache().getTypeface("Lato-Bold.ttf", ActivityRlbFilter.this));

        resetButton.setTypeface
                (app.getTypefaceCache().getTypeface("Lato-Bold.ttf", ActivityRlbFilter.this));

        searchEditText.setTypeface
                (app.getTypefaceCache().getTypeface("Lato-Regular.ttf", ActivityRlbFilter.this));

        searchByTitle.setTypeface
                (app.getTypefaceCache().getTypeface("Lato-Regular.ttf", ActivityRlbFilter.this));
    }

    /**
     * Function calls the district list API.
     */
    private void loadAssemblyConsts(String parliamentId) {
        // Mirrors loadParliamentConsts one level down: it uses the same district-list request,
        // keyed by the parliament id instead of a state id.
        if (app.isNetworkAvailable()) {
            if (progressDialog != null) {
                progressDialog.show();
            }
            app.getApiInterface().getDistrictList
                    (parliamentId,
                            "YOUR_API_KEY")
                    .enqueue(assemblyCallback);
        } else {
            UiUtils.showSnackBar(rootLayout, getString(R.string.msg_connection));
            // Offline, this hides the assembly views and moves the parliament spinner back to its
            // prompt, as a failed load does.
            resetAssemblyFilter();
        }
    }
    /**
     * Function sets the listeners.
     */
    private void setListeners() {
        // Both buttons share one listener, which tells them apart by comparing the clicked view
        // with the fields.
        applyButton.setOnClickListener(clickListener);
        resetButton.setOnClickListener(clickListener);
        stateSpinner.setOnItemSelectedListener(stateSelectListener);
        parliamentSpinner.setOnItemSelectedListener(parliamentSelectListener);
        assemblySpinner.setOnItemSelectedListener(assemblySelectListener);
    }

    /*CLICK LISTENER------------------
    --------------------------------
    /**
     * Click listener of the views.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (view == applyButton) {
                // validateSelection shows its own snackbar when the chain is incomplete, so on
                // false this does nothing more and the screen stays open.
                if (validateSelection()) {
                    app.sendAnalyticsEvent(getString(R.string.ga_category_rlbfilter),
                            getString(R.string.ga_action_filter),
                            getString(R.string.ga_label_apply));
                    applyFilter();
                }
            } else if (view == resetButton) {
                app.sendAnalyticsEvent(getString(R.string.ga_category_rlbfilter),
                        getString(R.string.ga_action_filter),
                        getString(R.string.ga_label_reset));
                // Only clears the form; nothing is saved and the screen stays open until Apply is
                // pressed.
                resetFilters();
            }
        }
    };
    /**
     * Select listener of state spinner.
     */
    private AdapterView.OnItemSelectedListener stateSelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            UiUtils.hideKeyboard(ActivityRlbFilter.this);

            // Until the states reply has arrived, states is null and selection events are ignored.
            if ((states != null) && (states.size() > 0)) {
                // Any entry whose name equals the state prompt text, ignoring case, counts as "no
                // state"; the entry's id is not checked.
                if (states.get(position).getName().equalsIgnoreCase(getResources().getString(R.string.spn_select_state)))   {
                    //default item is selected
                    parliamentLabel.setVisibility(View.GONE);
                    parliamentSpinner.setVisibility(View.GONE);
                    assemblyLabel.setVisibility(View.GONE);
                    assemblySpinner.setVisibility(View.GONE);
                    parliamentId = "";
                    assemblyId = "";

                    // Dropping both child lists makes the parliament and assembly listeners ignore
                    // any events until a new list is loaded.
                    if (parliamentConsts != null) {
                        parliamentConsts = null;
                    }

                    if (assemblyConsts != null) {
                        assemblyConsts = null;
                    }
                    // With stateId empty, validateSelection accepts Apply and saves an empty
                    // filter id, meaning no filter.
                    stateId = "";
                }  else {
                    //load parliament consts
                    stateId = states.get(position).getId();
                    parliamentId = "";
                    assemblyId = "";
                    loadParliamentConsts(states.get(position).getId());
                }
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    /**
     * Select listener of parliament const spinner.
     */
    private AdapterView.OnItemSelectedListener parliamentSelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            UiUtils.hideKeyboard(ActivityRlbFilter.this);

            // Null after the state prompt is chosen, so parliament events are ignored until
            // parliamentCallback fills the list again.
            if ((parliamentConsts != null) && (parliamentConsts.size() > 0)) {
                if (parliamentConsts.get(position).getName().equalsIgnoreCase(getResources()
                        .getString(R.string.spn_select_parliamentaryconst)))   {
                    //default item is selected
                    assemblyLabel.setVisibility(View.GONE);
                    assemblySpinner.setVisibility(View.GONE);
                    parliamentId = "";
                    assemblyId = "";
                    if (assemblyConsts != null) {
                        assemblyConsts = null;
                    }
                } else {
                    //load assembly consts
                    parliamentId = parliamentConsts.get(position).getId();
                    assemblyId = "";

                    loadAssemblyConsts(parliamentId);
                }
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    /**
     * Select listener of assembly const spinner.
     */
    private AdapterView.OnItemSelectedListener assemblySelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            UiUtils.hideKeyboard(ActivityRlbFilter.this);

            // assemblyId changes only here; choosing the prompt clears it, so validateSelection
            // then asks for an assembly.
            if ((assemblyConsts != null) && (assemblyConsts.size() > 0)) {
                if (assemblyConsts.get(position).getName().equalsIgnoreCase(getResources()
                        .getString(R.string.spn_select_assemblyconst)))   {
                    //default item is selected
                    assemblyId = "";
                } else {
                    //remember selected assembly const
                    assemblyId = assemblyConsts.get(position).getId();
                }
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    /* CALL BACKS----------------
     ---------------------------
     /**
      * Callback of states.
      */
    private final Callback<PojoRLBState> stateCallback = new Callback<PojoRLBState>() {
         @Override
         public void onFailure(Call<PojoRLBState> call, Throwable t) {
             UiUtils.showSnackBar(rootLayout, getString(R.string.message_something_wrong));

             // Dismissed only if showing, since the dialog may already be gone or nulled by
             // onPause.
             if ((progressDialog != null) && (progressDialog.isShowing())) {
                 progressDialog.dismiss();
             }
         }

         @Override
         public void onResponse(Call<PojoRLBState> call, Response<PojoRLBState> response) {
             // A reply counts only if it arrived, has a 2xx status and has a parsed body; anything
             // else falls through to the error snackbar.
             if (response != null && response.isSuccessful() && response.body() != null) {
                 PojoRLBState rlbStates = response.body();

                 // A result flag of "1", compared ignoring case, marks a usable reply; an empty or
                 // other flag shows the error snackbar.
                 if ((! TextUtils.isEmpty(rlbStates.getResultflag())) && (rlbStates.getResultflag().equalsIgnoreCase("1")))   {
                     PojoRLBState stateOuter = new PojoRLBState();
                     PojoRLBState.PojoRLBStateData stateInner = stateOuter.new PojoRLBStateData();
                     states = new ArrayList<>();

                     // The prompt gets id "0", but the listeners recognise it by its name, not by
                     // this id.
                     stateInner.setId("0");
                     stateInner.setName(getResources().getString(R.string.spn_select_state));

                     states.add(stateInner);
                     states.addAll(rlbStates.getList());

                     for (int i = 0; i < states.size(); i++) {
                         stateNames.add(states.get(i).getName());
                     }

                     ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(ActivityRlbFilter.this, R.layout.spinner_textview, stateNames);
                     spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                     stateSpinner.setAdapter(spinnerAdapter);
                     // Starts on the prompt entry, so nothing is filtered until the user picks a
                     // state.
                     stateSpinner.setSelection(0);
                 } else {
                     UiUtils.showSnackBar(rootLayout, getString(R.string.message_something_wrong));
                 }
             } else {
                 UiUtils.showSnackBar(rootLayout, getString(R.string.message_something_wrong));
             }

             // Runs after both the success and error branches, so the dialog closes however the
             // reply turned out.
             if ((progressDialog != null) && (progressDialog.isShowing())) {
                 progressDialog.dismiss();
             }
         }
     };

    /**
     * Callback of parliament consts.
     */
    private final Callback<PojoDistrictList> parliamentCallback = new Callback<PojoDistrictList>() {
        @Override
        public void onFailure(Call<PojoDistrictList> call, Throwable t) {
            UiUtils.showSnackBar(rootLayout, getString(R.string.message_something_wrong));
            // A failed load hides the parliament views and returns the state spinner to its
            // prompt. When that changes the selection, the state listener's prompt branch clears
            // the ids and lists.
            resetParliamentFilter();

            if ((progressDialog != null) && (progressDialog.isShowing())) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onResponse(Call<PojoDistrictList> call, Response<PojoDistrictList> response) {
            if (response != null && response.isSuccessful() && response.body() != null) {
                PojoDistrictList parliamentDetails = response.body();

                // Same success test as the states reply: the flag must be non-empty and equal "1",
                // ignoring case.
                if ((! TextUtils.isEmpty(parliamentDetails.get_resultflag())) && (parliamentDetails.get_resultflag().equalsIgnoreCase("1")))   {
                    PojoDistrictListDetail placeholder = new PojoDistrictListDetail();
                    // This local name list backs the new adapter, so each successful load starts
                    // from an empty list.
                    ArrayList<String> nameList = new ArrayList<>();

                    parliamentConsts = new ArrayList<PojoDistrictListDetail>();
                    placeholder.setId("0");
                    placeholder.setName(getResources().getString(R.string.spn_select_parliamentaryconst));
                    parliamentConsts.add(placeholder);
                    // The prompt is added first so the list positions match the spinner positions;
                    // for example, position 2 is the second server entry.
                    parliamentConsts.addAll(parliamentDetails.getDistrictlist());
                    parliamentLabel.setVisibility(View.VISIBLE);
                    parliamentSpinner.setVisibility(View.VISIBLE);

                    for (int i = 0; i < parliamentConsts.size(); i++) {
                        nameList.add(parliamentConsts.get(i).getName());
                    }

                    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(ActivityRlbFilter.this, R.layout.spinner_textview, nameList);
                    spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    parliamentSpinner.setAdapter(spinnerAdapter);
                    // Resetting to the prompt leaves parliamentId empty until the user picks a
                    // constituency, even though the state listener already cleared it.
                    parliamentSpinner.setSelection(0);
                } else {
                    // The error branches reset before the snackbar, so the spinners never show a
                    // list that failed to load.
                    resetParliamentFilter();
                    UiUtils.showSnackBar(rootLayout, getString(R.string.message_something_wrong));
                }
            } else {
                resetParliamentFilter();
                UiUtils.showSnackBar(rootLayout, getString(R.string.message_something_wrong));
            }

            if ((progressDialog != null) && (progressDialog.isShowing())) {
                progressDialog.dismiss();
            }
        }
    };

    /**
     * Callback of assembly consts.
     */
    private final Callback<PojoDistrictList> assemblyCallback = new Callback<PojoDistrictList>() {
        @Override
        public void onFailure(Call<PojoDistrictList> call, Throwable t) {
            UiUtils.showSnackBar(rootLayout, getString(R.string.message_something_wrong));
            // Hides the assembly views and returns the parliament spinner to its prompt, which
            // leaves parliamentId empty when that changes the selection.
            resetAssemblyFilter();

            if ((progressDialog != null) && (progressDialog.isShowing())) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onResponse(Call<PojoDistrictList> call, Response<PojoDistrictList> response) {
            if (response != null && response.isSuccessful() && response.body() != null) {
                PojoDistrictList assemblyDetails = response.body();

                // Assembly replies use the same success test as the parliament replies.
                if ((! TextUtils.isEmpty(assemblyDetails.get_resultflag())) && (assemblyDetails.get_resultflag().equalsIgnoreCase("1")))   {
                    PojoDistrictListDetail placeholder = new PojoDistrictListDetail();
                    ArrayList<String> nameList = new ArrayList<>();

                    assemblyConsts = new ArrayList<PojoDistrictListDetail>();
                    placeholder.setId("0");
                    placeholder.setName(getResources().getString(R.string.spn_select_assemblyconst));
                    assemblyConsts.add(placeholder);
                    // Index 0 is the prompt and later positions are the server entries, matching
                    // the assembly spinner.
                    assemblyConsts.addAll(assemblyDetails.getDistrictlist());
                    assemblyLabel.setVisibility(View.VISIBLE);
                    assemblySpinner.setVisibility(View.VISIBLE);

                    for (int i = 0; i < assemblyConsts.size(); i++) {
                        nameList.add(assemblyConsts.get(i).getName());
                    }

                    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(ActivityRlbFilter.this, R.layout.spinner_textview, nameList);
                    spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    assemblySpinner.setAdapter(spinnerAdapter);
                    // assemblyId stays empty until a real assembly is picked, so Apply keeps
                    // asking for one.
                    assemblySpinner.setSelection(0);
                } else {
                    resetAssemblyFilter();
                    UiUtils.showSnackBar(rootLayout, getString(R.string.message_something_wrong));
                }
            } else {
                resetAssemblyFilter();
                UiUtils.showSnackBar(rootLayout, getString(R.string.message_something_wrong));
            }

            if ((progressDialog != null) && (progressDialog.isShowing())) {
                progressDialog.dismiss();
            }
        }
    };
    /*PRIVATE HELPERS---------------
     -----------------------------*/
    /**
     * Function validates the selection of state.
     */
    private boolean validateSelection() {
        // Examples: with stateId empty, the result is true and filterId is empty; with a state
        // chosen but parliamentId empty, the result is false with a snackbar; with both chosen but
        // assemblyId empty, it is false; with all three chosen, filterId becomes assemblyId and
        // the result is true.
        boolean isValid = false;

        if (! TextUtils.isEmpty(stateId)) {

            if (! TextUtils.isEmpty(parliamentId)) {

                if (TextUtils.isEmpty(assemblyId)) {
                    UiUtils.showSnackBar(rootLayout, getString(R.string.error_select_assemblyconst));
                } else {
                    filterId = assemblyId;
                    isValid = true;
                }
            } else {
                UiUtils.showSnackBar(rootLayout, getString(R.string.error_select_parliaconst));
            }
        }  else {
            // No state means no location filter, which is accepted so the title text alone can be
            // applied.
            filterId = "";
            isValid = true;
        }

        return isValid;
    }

    /**
     * Function loads list of states.
     */
    private void loadStates() {
        // Called once from onCreate. Offline, the state spinner keeps no adapter and there is no
        // retry on this screen.
        if (app.isNetworkAvailable()) {
            if (progressDialog != null) {
                progressDialog.show();
            }
            app.getApiInterface().getRLBOne
                    ("YOUR_API_KEY",
                            "rlb").enqueue(stateCallback);
        } else {
            UiUtils.showSnackBar(rootLayout, getString(R.string.msg_connection));
        }
    }

    /**
     * Function resets parliament filter.
     */
    private void resetParliamentFilter() {
        // Returning the state spinner to its prompt sends control through the state listener's
        // prompt branch whenever the selection changes.
        parliamentLabel.setVisibility(View.GONE);
        parliamentSpinner.setVisibility(View.GONE);
        stateSpinner.setSelection(0);
    }

    /**
     * Function resets assembly filter.
     */
    private void resetAssemblyFilter() {
        // Returns the parliament spinner to its prompt so its listener clears parliamentId and
        // assemblyId.
        assemblyLabel.setVisibility(View.GONE);
        assemblySpinner.setVisibility(View.GONE);
        parliamentSpinner.setSelection(0);
    }

    /**
     * Function applies filters if any.
     */
    private void applyFilter() {
        // The filter id and title are stored under string-resource keys for the caller to read
        // after this screen finishes; the title is stored as typed, including an empty one.
        prefs.putString(getResources().getString(R.string.prefRLBFilterId), filterId);
        prefs.putString(getResources().getString(R.string.prefRLBFilterTitle), searchEditText.getText().toString());
        // The original intent is returned unchanged with code 200; the filter values travel
        // through preferences, not intent extras.
        setResult(200, getIntent());
        finish();
    }

    /**
     * Function resets filters.
     */
    private void resetFilters() {
        // The state spinner is reset first; when that changes the selection, its prompt branch
        // also clears the ids and hides the assembly views.
        stateSpinner.setSelection(0);
        parliamentSpinner.setSelection(0);
        parliamentLabel.setVisibility(View.GONE);
        parliamentLabel.setVisibility(View.GONE);
        parliamentSpinner.setVisibility(View.GONE);
        parliamentSpinner.setVisibility(View.GONE);
        // Clearing the title means a later Apply stores an empty title.
        searchEditText.setText("");
    }

    /**
     * METHODS OF ACTIVITY
     * ------------------------
     * Activity lifecycle method
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initToolbar and bindViews look up views.
        setContentView(R.layout.activity_rlb_filter);

        // Assigned first because initToolbar and bindViews read the typeface cache through app.
        app = (MyApplication) getApplicationContext();
        initToolbar();
        bindViews();
        // Listeners need the fields that bindViews assigns, and loadStates comes last because it
        // uses the dialog and rootLayout.
        setListeners();
        loadStates();

        app.sendAnalyticsEvent(getString(R.string.ga_category_rlbfilter), getString(R.string.ga_action_onload),
                getString(R.string.ga_label_create));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow acts like the back button, so it leaves without saving a
            // filter.
            case android.R.id.home: onBackPressed();
                break;
            default:
                break;
        }
        // Returns true for every item, including ones not handled here.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closes the dialog so it does not stay attached to a screen that is no longer in the
        // foreground.
        if ((progressDialog != null)  && (progressDialog.isShowing())) {
            progressDialog.dismiss();
        }

        // Later loads and callbacks skip the dialog through their null checks, so no dialog is
        // shown again on this screen.
        progressDialog = null;
    }
}
