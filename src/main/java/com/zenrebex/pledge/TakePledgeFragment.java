/*
 * Shows the pledge text in either HI or EN, switched by tapping a language row, and lets a user
 * take the pledge with one button. State lives in language, pledged and userId. updateButtonText
 * reads language and pledged to pick the body typeface and one of four button labels, so both must
 * be set before it runs. A pledge tap sends the stored user id through Retrofit, and the callback
 * sets or clears the pledged flag together with two preference keys. onCreateView must set app and
 * context before initViews, which uses them for preferences, typefaces and strings.
 */
package com.zenrebex.pledge;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
 * This class contains methods to create pledge section
 */

public class TakePledgeFragment extends Fragment {

    private View rootView;
    private RelativeLayout layout;
    private MyApplication app;
    private ProgressBar progressBar;
    private TextView bodyText, pledgeButton;
    private LinearLayout languageLayout;
    private ImageView toggleImage;
    private ScrollView scrollView;
    private Context context;
    private PrefsHelper preferences;
    private String userId = "";
    /**
     * Only "HI" selects the HI text and font. updateButtonText compares ignoring case, while the
     * toggle compares exactly; any other value is handled as EN by both.
     */
    private String language = "HI";
    /**
     * Mirrors pref_takepledge; each path that changes it also calls updateButtonText, directly or
     * through showHindi.
     */
    private boolean pledged = false;

    public TakePledgeFragment() {

    }

    private void initViews() {
        layout = rootView.findViewById(R.id.relative_take_pledge);
        bodyText = rootView.findViewById(R.id.txt_fragment_takepledge_text);
        languageLayout = rootView.findViewById(R.id.ll_takepledge_language);
        TextView englishText = rootView.findViewById(R.id.textview_takepledge_english);
        TextView hindiText = rootView.findViewById(R.id.textview_takepledge_hindi);
        preferences = new PrefsHelper(context);
        scrollView = rootView.findViewById(R.id.scrl_takepledge);
        toggleImage = rootView.findViewById(R.id.imageview_takepledge_slider);
        pledgeButton = rootView.findViewById(R.id.txt_fragment_takepledge);
        progressBar = rootView.findViewById(R.id.progress_fragment_takepledge);
        // A null transformation shows the label exactly as given, with no forced capitals.
        pledgeButton.setTransformationMethod(null);
        showHindi();
        updateButtonText();
        pledged = preferences.getBoolean(context.getResources().getString(R.string.pref_takepledge));
        userId = preferences.getEncryptedString(context.getResources().getString(R.string.pref_userid));
        // Runs again after pledged and userId are read, so the button label reflects the stored
        // pledge; the earlier showHindi and updateButtonText calls ran with pledged still false.
        showHindi();
        toggleImage.setBackgroundResource(R.drawable.toggle_right);
        // bodyText gets Lato last during initViews; the next toggle or relabel replaces it with
        // hindi.ttf or the default typeface.
        bodyText.setTypeface(((MyApplication) getActivity().getApplicationContext()).getTypefaceCache().getTypeface("Lato-Regular.ttf", context));
        englishText.setTypeface(((MyApplication) getActivity().getApplicationContext()).getTypefaceCache().getTypeface("Lato-Regular.ttf", context));
        hindiText.setTypeface(((MyApplication) getActivity().getApplicationContext()).getTypefaceCache().getTypeface("Lato-Regular.ttf", context));
        pledgeButton.setTypeface(((MyApplication) getActivity().getApplicationContext()).getTypefaceCache().getTypeface("Lato-Bold.ttf", context));
    }

    private void setupListeners() {
        pledgeButton.setOnClickListener(clickListener);
        languageLayout.setOnClickListener(clickListener);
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
                        if (app.isNetworkAvailable()) {
                            app.sendAnalyticsEvent(context.getResources().getString(R.string.ga_category_takepledge), context.getResources().getString(R.string.ga_category_menupledge), context.getResources().getString(R.string.ga_label_ipledge));
                            submitPledge();
                        }
                    } else {
                        app.showAlertDialog(context.getResources().getString(R.string.msg_header), context.getResources().getString(R.string.msg_server), context);
                    }

                } else {
                    app.sendAnalyticsEvent(context.getResources().getString(R.string.ga_category_takepledge), context.getResources().getString(R.string.ga_category_menupledge), context.getResources().getString(R.string.ga_label_ipledged));
                    app.showAlertDialog(context.getResources().getString(R.string.msg_header), context.getResources().getString(R.string.takepledge_alreadypledged), context);
                }

            } else if (view == languageLayout) {

                // The exact comparison makes each tap flip between the two languages; each branch
                // logs its own analytics event before switching.
                if (language.equals("HI")) {
                    app.sendAnalyticsEvent(context.getResources().getString(R.string.ga_category_takepledge), context.getResources().getString(R.string.ga_category_menupledge), context.getResources().getString(R.string.ga_label_ipledged));
                    showEnglish();
                } else {
                    app.sendAnalyticsEvent(context.getResources().getString(R.string.ga_category_takepledge), context.getResources().getString(R.string.ga_action_pledgelanguagehindi), context.getResources().getString(R.string.ga_label_click));
                    showHindi();
                }
            }
        }
    };

    private void submitPledge() {

        // The network is checked again so that any caller gets the connection snackbar. The
        // progress bar is shown only when a request is actually enqueued.
        if (app.isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            app.getApiInterface().takePledge(userId, "YOUR_API_TOKEN").enqueue(callback);
        } else {
            UiUtils.showSnackBar(layout, context.getResources().getString(R.string.msg_connection));
        }
    }

    private final Callback<PojoTakePledge> callback = new Callback<PojoTakePledge>() {
        @Override
        public void onResponse(Call<PojoTakePledge> call, Response<PojoTakePledge> response) {
            // A response that arrives after the fragment is detached is dropped, because getString
            // and the view updates need an attached fragment; in that case the progress bar is not
            // hidden.
            if (isAdded()) {
                if (response != null && response.isSuccessful() && response.body() != null) {
                    PojoTakePledge pledge = response.body();
                    // Success needs a result flag equal to "1", ignoring case. A null or empty
                    // flag, or any other value such as "0", counts as failure.
                    if (!TextUtils.isEmpty(pledge.get_resultflag()) && pledge.get_resultflag().equalsIgnoreCase("1")) {
                        pledged = true;
                        updateButtonText();
                        // On success both keys are set true together; the pledge key is what
                        // initViews reads back on the next creation.
                        preferences.putBoolean(context.getResources().getString(R.string.pref_takepledge), true);
                        preferences.putBoolean(context.getResources().getString(R.string.pref_islisttoupdate), true);
                        app.showAlertDialog(context.getResources().getString(R.string.msg_header), pledge.getMessage(), context);
                    } else {
                        // A server message is preferred for the snackbar; an empty one falls back
                        // to the generic error text.
                        if (!TextUtils.isEmpty(pledge.getMessage())) {
                            UiUtils.showSnackBar(layout, pledge.getMessage());
                        } else {
                            UiUtils.showSnackBar(layout, getString(R.string.message_something_wrong));
                        }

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
            // A network or parsing failure is handled like a refused pledge: the state is reset,
            // the bar hidden and the generic error shown.
            if (isAdded()) {
                resetPledgeState();
                progressBar.setVisibility(View.GONE);
                UiUtils.showSnackBar(layout, getString(R.string.message_something_wrong));
            }
        }
    };

    /**
     * Shared by every failure path, it clears the in-memory flag, relabels the button in the
     * current language and writes false to both preference keys.
     */
    private void resetPledgeState() {
        pledged = false;
        updateButtonText();
        preferences.putBoolean(context.getResources().getString(R.string.pref_takepledge), false);
        preferences.putBoolean(context.getResources().getString(R.string.pref_islisttoupdate), false);
    }

    private void showEnglish() {
        language = "EN";
        // Scrolls back to the top, so the swapped text is shown from its first line.
        scrollView.smoothScrollTo(0, 0);
        bodyText.setTypeface(Typeface.DEFAULT);
        bodyText.setText(context.getResources().getString(R.string.takepledge_text));
        toggleImage.setBackgroundResource(R.drawable.toggle_left);
        updateButtonText();
    }

    private void showHindi() {
        language = "HI";
        scrollView.smoothScrollTo(0, 0);
        // The HI text is drawn with the cached hindi.ttf face rather than the Lato face set in
        // initViews.
        bodyText.setTypeface(app.getTypefaceCache().getTypeface("hindi.ttf", context));
        bodyText.setText(context.getResources().getString(R.string.takepledge_text_hindi));
        toggleImage.setBackgroundResource(R.drawable.toggle_right);
        updateButtonText();
    }

    private void updateButtonText() {
        // Four label cases: HI and pledged gives takepledge_ipledged_hindi, HI and not pledged
        // gives takepledge_ipledge_hindi, and any other language uses the EN pair. The body
        // typeface is set alongside, hindi.ttf for HI and the default otherwise.
        if (language.equalsIgnoreCase("HI")) {
            bodyText.setTypeface(app.getTypefaceCache().getTypeface("hindi.ttf", context));
            if (pledged) {
                pledgeButton.setText(context.getResources().getString(R.string.takepledge_ipledged_hindi));
            } else {
                pledgeButton.setText(context.getResources().getString(R.string.takepledge_ipledge_hindi));
            }
        } else {
            bodyText.setTypeface(Typeface.DEFAULT);
            if (pledged) {
                pledgeButton.setText(context.getResources().getString(R.string.takepledge_ipledged));
            } else {
                pledgeButton.setText(context.getResources().getString(R.string.takepledge_ipledge));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_pledge_take, container, false);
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
