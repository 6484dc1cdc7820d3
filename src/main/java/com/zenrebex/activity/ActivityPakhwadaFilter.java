/*
 * Lets the user filter a list by a title search string and a ministry picked from a spinner whose
 * entries come from a network request. On create, the screen builds its views and starts the
 * ministry fetch, and the Retrofit callback fills two parallel name and id lists behind the
 * spinner. The spinner's selection listener turns the chosen position into selectedMinistry. Apply
 * stores the title text and that id in PrefsHelper, returns result code 200 with the launching
 * intent and closes the screen. Reset only clears the inputs on screen and stores nothing.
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
import com.zenrebex.pojo.PojoPakhwadaMinistry;
import com.zenrebex.utils.PrefsHelper;
import com.zenrebex.utils.UiUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityPakhwadaFilter extends AppCompatActivity {

    // widgets
    private Spinner ministrySpinner;
    private EditText searchTitleInput;
    private Button applyButton, resetButton;
    private TextView ministryHeader;
    private RelativeLayout rootLayout;

    // application variables
    private MyApplication myApplication;
    /**
     * Written only by applyFilter, under keys taken from string resources.
     */
    private PrefsHelper filterStore;

    // other variables
    private ProgressDialog progressDialog;
    /**
     * Parallel lists: the name at an index belongs to the id at that index. Index 0 is the prompt
     * with an empty id once a fetch succeeds, and both lists are empty until then.
     */
    private ArrayList<String> ministryNames = new ArrayList<>();
    private ArrayList<String> ministryIds = new ArrayList<>();
    /**
     * "" means no ministry filter. The value stored is the id of the ministry shown in the spinner.
     */
    private String selectedMinistry = "";

    // setup toolbar related stuff
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_pakhwada_filter);

        TextView title = (TextView) toolbar.findViewById(R.id.textview_title_toolbar);
        title.setTypeface(myApplication.getTypefaceCache().getTypeface("Lato-Bold.ttf", this));

        title.setText(getString(R.string.header_sb_pakhwada));
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    // bind views
    private void bindViews() {
        // The store is created here, so bindViews must run before any apply.
        filterStore = new PrefsHelper(this);

        rootLayout = (RelativeLayout) findViewById(R.id.relative_pakhwada_filter);

        TextView searchTitleHeader = (TextView) findViewById(R.id.textview_pakhwada_filter_header_search_by_title);
        ministryHeader = (TextView) findViewById(R.id.textview_pakhwada_filter_header_search_by_ministry);

        searchTitleInput = (EditText) findViewById(R.id.edittext_pakhwada_filter_search_by_title);

        applyButton = (Button) findViewById(R.id.button_pakhwada_filter_apply);
        resetButton = (Button) findViewById(R.id.button_pakhwada_filter_reset);

        ministrySpinner = (Spinner) findViewById(R.id.spinner_pakhwada_filter_ministry);

        applyButton.setTypeface(((MyApplication) getApplicationContext()).getTypefaceCache().getTypeface("Lato-Bold.ttf", this));
        resetButton.setTypeface(((MyApplication) getApplicationContext()).getTypefaceCache().getTypeface("Lato-Bold.ttf", this));

        searchTitleInput.setTypeface(((MyApplication) getApplicationContext()).getTypefaceCache().getTypeface("Lato-Regular.ttf", this));
        searchTitleHeader.setTypeface(((MyApplication) getApplicationContext()).getTypefaceCache().getTypeface("Lato-Regular.ttf", this));
        ministryHeader.setTypeface(((MyApplication) getApplicationContext()).getTypefaceCache().getTypeface("Lato-Regular.ttf", this));

        // The dialog cannot be cancelled by the user and only closes when the ministry callback
        // dismisses it. It must exist before fetchMinistries shows it, which is why bindViews runs
        // first in onCreate.
        progressDialog = new ProgressDialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getString(R.string.msg_loading));
    }

    // set the listeners for views
    private void setListeners() {
        applyButton.setOnClickListener(filterClickListener);
        resetButton.setOnClickListener(filterClickListener);
        ministrySpinner.setOnItemSelectedListener(ministrySelectedListener);
    }

    // reset filter
    private void resetFilter() {
        // Nothing is saved here; the stored filter changes only when Apply is pressed.
        searchTitleInput.setText("");

        // The spinner has entries only after a successful fetch, so it is only moved back to the
        // prompt at index 0 when entries exist. The selection listener then maps that prompt to an
        // empty id.
        if (ministryNames != null && ministryNames.size() > 0) {
            ministrySpinner.setSelection(0);
        }
    }

    // apply filter
    private void applyFilter() {
        // Both values are written even when empty, so an empty title or an empty ministry id
        // clears that part of the stored filter.
        UiUtils.hideKeyboard(this);

        filterStore.putString(getResources().getString(R.string.pakhwada_title), searchTitleInput.getText().toString());
        filterStore.putString(getResources().getString(R.string.pakhwada_ministry_id), selectedMinistry);

        // Code 200 is returned along with the intent that started this screen. Leaving through Up
        // or Back sets no result here.
        setResult(200, getIntent());
        finish();
    }

    // fetch ministries
    private void fetchMinistries() {
        // Without a network the request is skipped and a message is shown. When online, the dialog
        // is shown before the call is queued, and both callback methods dismiss it.
        if (myApplication.isNetworkAvailable()) {
            progressDialog.show();
            myApplication.getApiInterface().getMinistryPakhwada("YOUR_API_KEY").enqueue(ministryCallback);
        } else {
            UiUtils.showSnackBar(rootLayout, getString(R.string.msg_connection));
        }
    }

    // hide ministry views
    private void hideMinistryViews() {
        ministrySpinner.setVisibility(View.GONE);
        ministryHeader.setVisibility(View.GONE);
    }

    // filter click listeners
    private View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.button_pakhwada_filter_apply:
                    myApplication.sendAnalyticsEvent(getString(R.string.ga_category_pakhwadafilter), getString(R.string.ga_action_filter), getString(R.string.ga_label_apply));
                    applyFilter();
                    break;
                case R.id.button_pakhwada_filter_reset:
                    myApplication.sendAnalyticsEvent(getString(R.string.ga_category_pakhwadafilter), getString(R.string.ga_action_filter), getString(R.string.ga_label_reset));
                    resetFilter();
                    break;
            }
        }
    };

    // ministry spinner item click listener
    private AdapterView.OnItemSelectedListener ministrySelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
            UiUtils.hideKeyboard(ActivityPakhwadaFilter.this);
            // Before the first fetch the lists are empty, so there is nothing to map. Otherwise
            // the position indexes both lists. For names [prompt, A, C] and ids ["", idA, idC],
            // position 2 gives idC. The prompt is recognised by its text and stored as an empty
            // id.
            if (ministryNames != null && ministryNames.size() > 0) {
                if (ministryNames.get(position).equalsIgnoreCase(getString(R.string.spn_select_ministry))) {
                    selectedMinistry = "";
                } else {
                    selectedMinistry = ministryIds.get(position);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    // ministry callback
    private final Callback<PojoPakhwadaMinistry> ministryCallback = new Callback<PojoPakhwadaMinistry>() {
        @Override
        public void onResponse(Call<PojoPakhwadaMinistry> call, Response<PojoPakhwadaMinistry> response) {
            // A failed HTTP call, an empty body, a result flag other than "1" and an empty detail
            // list all end the same way: the ministry spinner and header are hidden and a generic
            // error message is shown.
            if (response != null && response.isSuccessful() && response.body() != null) {
                PojoPakhwadaMinistry pojoPakhwadaMinistry = response.body();
                // The flag is compared as text, ignoring case, with "1".
                if (!TextUtils.isEmpty(pojoPakhwadaMinistry.getResultflag()) && pojoPakhwadaMinistry.getResultflag().equalsIgnoreCase("1")) {
                    if (pojoPakhwadaMinistry.getDetail() != null && pojoPakhwadaMinistry.getDetail().size() > 0) {
                        // show ministries
                        ministryNames = new ArrayList<>();
                        ministryIds = new ArrayList<>();
                        // The prompt takes index 0, and blank names are dropped below. Spinner
                        // positions therefore do not line up with detail indices: with three
                        // details and one blank name, the spinner holds three entries. The ids
                        // are kept in step with the names.
                        ministryNames.add(getString(R.string.spn_select_ministry));
                        ministryIds.add("");
                        for (int i = 0; i < pojoPakhwadaMinistry.getDetail().size(); i++) {
                            if (!TextUtils.isEmpty(pojoPakhwadaMinistry.getDetail().get(i).getMinistryName())) {
                                ministryNames.add(pojoPakhwadaMinistry.getDetail().get(i).getMinistryName());
                                ministryIds.add(pojoPakhwadaMinistry.getDetail().get(i).getNid());
                            }
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ActivityPakhwadaFilter.this, R.layout.spinner_textview, ministryNames);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        ministrySpinner.setAdapter(adapter);
                        // The spinner starts on the prompt, whose id is the empty string, matching
                        // the default of selectedMinistry.
                        ministrySpinner.setSelection(0);

                        ministrySpinner.setVisibility(View.VISIBLE);
                        ministryHeader.setVisibility(View.VISIBLE);
                    } else {
                        hideMinistryViews();
                        UiUtils.showSnackBar(rootLayout, getString(R.string.message_something_wrong));
                    }
                } else {
                    hideMinistryViews();
                    UiUtils.showSnackBar(rootLayout, getString(R.string.message_something_wrong));
                }
            } else {
                hideMinistryViews();
                UiUtils.showSnackBar(rootLayout, getString(R.string.message_something_wrong));
            }

            // The dialog is dismissed after every branch above, so each response closes it.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onFailure(Call<PojoPakhwadaMinistry> call, Throwable t) {
            // A failed request hides the ministry controls, so the filter can still be applied by
            // title alone.
            UiUtils.showSnackBar(rootLayout, getString(R.string.message_something_wrong));
            hideMinistryViews();

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pakhwada_filter);

        // myApplication must be set before setupToolbar reads the typeface cache from it.
        myApplication = (MyApplication) getApplicationContext();

        setupToolbar();
        bindViews();
        setListeners();
        fetchMinistries();

        // An analytics event is sent when the screen is created.
        myApplication.sendAnalyticsEvent(getString(R.string.ga_category_pakhwadafilter), getString(R.string.ga_action_onload), getString(R.string.ga_label_create));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }
}
