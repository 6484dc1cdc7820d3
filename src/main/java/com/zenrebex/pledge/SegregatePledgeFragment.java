/*
 * Lets a user take the segregation pledge with one button, sending the stored user id to the
 * server and recording the outcome in preferences. onCreateView caches the app and activity
 * context, then initViews restores the pledged flag and user id from preferences and labels the
 * button before the listener is attached. A tap submits the pledge, shows a msg_server alert when
 * no user id is stored, or reports an earlier pledge. The Retrofit callback then sets or clears
 * the pledged flag, the button label and two preference keys together, and hides the progress bar.
 */
package com.zenrebex.pledge;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrebex.R;
import com.zenrebex.application.MyApplication;
import com.zenrebex.pojo.PojoTakePledge;
import com.zenrebex.utils.PrefsHelper;
import com.zenrebex.utils.UiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This class contains methods to create segregation pledge section
 */

public class SegregatePledgeFragment extends Fragment {

    private View rootView;
    private ConstraintLayout layout;
    private MyApplication app;
    private ProgressBar progressBar;
    private Context context;
    private PrefsHelper preferences;
    private TextView statusText, pledgeButton;
    /**
     * Stays empty until initViews reads the stored id; while empty, a tap shows an alert instead
     * of sending a request.
     */
    private String userId = "";
    /**
     * Mirrors the pref_segregatepledge preference and is changed only in initViews, the success
     * branch of onResponse and resetPledgeState.
     */
    private boolean pledged = false;

    public SegregatePledgeFragment() {

    }

    private void initViews() {
        layout = rootView.findViewById(R.id.constraint_segregatepledge);
        statusText = rootView.findViewById(R.id.txt_fragment_segregatepledge_text);
        preferences = new PrefsHelper(context);
        pledgeButton = rootView.findViewById(R.id.txt_fragment_segregatepledge);
        progressBar = rootView.findViewById(R.id.progress_fragment_segregatepledge);
        // A null transformation shows the label exactly as given, with no forced capitals.
        pledgeButton.setTransformationMethod(null);
        // Both values must be loaded before updateButtonText and before any click, because the
        // label and the click branch depend on them.
        pledged = preferences.getBoolean(context.getResources().getString(R.string.pref_segregatepledge));
        userId = preferences.getEncryptedString(context.getResources().getString(R.string.pref_userid));
        updateButtonText();
        // This is applied after updateButtonText has reset the status text to the default
        // typeface, so the status text starts out in Lato.
        statusText.setTypeface(((MyApplication) getActivity().getApplicationContext()).getTypefaceCache().getTypeface("Lato-Regular.ttf", context));
        pledgeButton.setTypeface(((MyApplication) getActivity().getApplicationContext()).getTypefaceCache().getTypeface("Lato-Bold.ttf", context));
    }

    private void setupListeners() {
        pledgeButton.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            if (view == pledgeButton) {
                if (!pledged) {
                    // With no user id the request is never sent; an alert with the msg_server text
                    // is shown instead.
                    if (userId.length() > 0) {
                        // If the network check fails, this tap does nothing, because no message is
                        // shown from this branch.
                        if (((MyApplication) context.getApplicationContext()).isNetworkAvailable()) {
                            app.sendAnalyticsEvent(context.getResources().getString(R.string.ga_category_segregatepledge), context.getResources().getString(R.string.ga_category_menupledge), context.getResources().getString(R.string.ga_label_ipledge));
                            submitPledge();
                        }
                    } else {
                        ((MyApplication) context.getApplicationContext()).showAlertDialog(context.getResources().getString(R.string.msg_header), context.getResources().getString(R.string.msg_server), context);
                    }

                } else {
                    app.sendAnalyticsEvent(context.getResources().getString(R.string.ga_category_segregatepledge), context.getResources().getString(R.string.ga_category_menupledge), context.getResources().getString(R.string.ga_label_ipledged));
                    ((MyApplication) context.getApplicationContext()).showAlertDialog(context.getResources().getString(R.string.msg_header), context.getResources().getString(R.string.takepledge_alreadypledged), context);
                }
            }
        }
    };

    /**
     * The network is checked again so that any caller gets the connection snackbar. The progress
     * bar is shown only when a request is actually enqueued.
     */
    private void submitPledge() {

        if (app.isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            app.getApiInterface().takePledgeSeg(userId, "YOUR_API_TOKEN").enqueue(callback);
        } else {
            UiUtils.showSnackBar(layout, context.getResources().getString(R.string.msg_connection));
        }
    }

    private final Callback<PojoTakePledge> callback = new Callback<PojoTakePledge>() {
        @Override
        public void onResponse(Call<PojoTakePledge> call, Response<PojoTakePledge> response) {
            // A response that arrives after the fragment is detached is dropped, because getString
            // and the view updates below need an attached fragment; in that case the progress bar
            // is not hidden.
            if (isAdded()) {
                if (response != null && response.isSuccessful() && response.body() != null) {
                    PojoTakePledge pledge = response.body();
                    // Success needs a result flag equal to "1", ignoring case. A null or empty
                    // flag, or any other value such as "0", is treated as failure.
                    if (!TextUtils.isEmpty(pledge.get_resultflag()) && pledge.get_resultflag().equalsIgnoreCase("1")) {
                        pledged = true;
                        updateButtonText();
                        // On success both keys are set true together; the pledge key is what
                        // initViews reads back on the next creation.
                        preferences.putBoolean(context.getResources().getString(R.string.pref_segregatepledge), true);
                        preferences.putBoolean(context.getResources().getString(R.string.pref_islisttoupdate), true);
                        ((MyApplication) context.getApplicationContext()).showAlertDialog(context.getResources().getString(R.string.msg_header), pledge.getMessage(), context);
                    } else {
                        // A server message is preferred for the snackbar; an empty one falls back
                        // to the generic error text.
                        if (!TextUtils.isEmpty(pledge.getMessage())) {
                            UiUtils.showSnackBar(layout, pledge.getMessage());
                        } else {
                            UiUtils.showSnackBar(layout, getString(R.string.message_something_wrong));
                        }

                        // A refusal also writes false to both preference keys.
                        resetPledgeState();
                    }
                } else {
                    resetPledgeState();
                    UiUtils.showSnackBar(layout, getString(R.string.message_something_wrong));
                }

                // Reached on every branch while attached, so the progress bar shown in
                // submitPledge is hidden after each response.
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFailure(Call<PojoTakePledge> call, Throwable t) {
            if (isAdded()) {
                // A network or parsing failure is handled like a refused pledge: the state is
                // reset, the bar hidden and the generic error shown.
                resetPledgeState();
                progressBar.setVisibility(View.GONE);
                UiUtils.showSnackBar(layout, getString(R.string.message_something_wrong));
            }
        }
    };

    /**
     * Shared by every failure path, it clears the in-memory flag, relabels the button and writes
     * false to both preference keys, so the field and the stored value stay equal.
     */
    private void resetPledgeState() {
        pledged = false;
        updateButtonText();
        preferences.putBoolean(context.getResources().getString(R.string.pref_segregatepledge), false);
        preferences.putBoolean(context.getResources().getString(R.string.pref_islisttoupdate), false);
    }

    private void updateButtonText() {
        // On every call after initViews, this resets the status text to the default typeface,
        // replacing the Lato face set there.
        statusText.setTypeface(Typeface.DEFAULT);
        if (pledged) {
            pledgeButton.setText(context.getResources().getString(R.string.takepledge_ipledged));
        } else {
            pledgeButton.setText(context.getResources().getString(R.string.takepledge_ipledge));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_pledge_segregate, container, false);
        // app and context must be set before initViews, which reads preferences, strings and
        // typefaces through them.
        app = (MyApplication) getActivity().getApplicationContext();
        context = getActivity();

        // initialize views
        initViews();
        // setup listener
        setupListeners();

        return rootView;
    }
}
