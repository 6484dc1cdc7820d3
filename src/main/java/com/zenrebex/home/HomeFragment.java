/*
 * Shows the home screen: four tappable tiles that open the activities, pledge, pakhwada and rating
 * sections, plus six statistic counters. After the view is created, the views are looked up and
 * styled. The counters are filled first from values kept in preferences and then refreshed by an
 * asynchronous server request, whose callback writes both the views and the preferences. Tile taps
 * go through one shared listener, which logs an analytics event and passes a position code "1" to
 * "4" to openSection, which stacks the matching fragment over the home content. The application,
 * context and preferences fields are set during the lifecycle before any of this runs, so the call
 * order in onCreateView and onViewCreated matters.
 */
package com.zenrebex.home;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrebex.R;
import com.zenrebex.activity.ActivityHome;
import com.zenrebex.application.MyApplication;
import com.zenrebex.challenge.ActivityTabsFragment;
import com.zenrebex.fragments.LoginFragment;
import com.zenrebex.pakhwada.PakhwadaPagerFragment;
import com.zenrebex.pledge.PledgeTabsFragment;
import com.zenrebex.pojo.PojoHomeCount;
import com.zenrebex.pojo.PojoHomeTotalCount;
import com.zenrebex.utils.PrefsHelper;
import com.zenrebex.utils.UiUtils;

import java.text.DecimalFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A support-library fragment that must be hosted by ActivityHome, because the header, logo and
 * navigation code casts the host to that type and would throw ClassCastException under any other
 * activity.
 */
public class HomeFragment extends Fragment{

    /**
     * Inflated layout that every findViewById in initViews searches, so it must be assigned in
     * onCreateView before initViews runs.
     */
    private View rootView;
    /**
     * Application object cast from the host; it supplies the analytics calls, the network check,
     * the typeface cache and the API client used throughout.
     */
    private MyApplication app;
    /**
     * The host activity, kept so that resources, strings and the ActivityHome casts are reachable
     * from the listener and the network callback.
     */
    private Context context;
    /**
     * Created only in initViews, so the click listener and both count methods depend on initViews
     * having run first.
     */
    private PrefsHelper prefs;
    private ProgressBar progressBar;
    /**
     * Set to true by showCachedCounts when no pledge count is cached and never cleared in this
     * class, so once it is true every later request in this instance shows and hides the progress
     * bar.
     */
    private boolean showProgress = false;
    private RelativeLayout homeLayout;
    /**
     * Tile containers that the click listener compares by identity; each one maps to a single
     * openSection position or to the login screen.
     */
    private RelativeLayout activityLayout, pakhwadaLayout, ratingLayout, pledgeLayout;
    /**
     * Value views for the six counters, written both from the cache and from the server response
     * in the same order.
     */
    private TextView pledgesTakenText, challengesDoneText, activitiesDoneText, activeParticipantsText, contributedHoursText, pakhwadaActivitiesText;

    //Click Listener for Activity, Pakhwada, Rating, Pledge
    private View.OnClickListener clickListener = new View.OnClickListener() {
        // Picks the branch by comparing the clicked view reference with the four tile fields, so a
        // view that matches none of them is ignored. Each branch logs its analytics event before
        // it navigates.
        @Override
        public void onClick(View view) {
            //Check for Activity Layout Click
            if (view == activityLayout) {
                //Send Analytics Event
                app.sendAnalyticsEvent(context.getResources().getString(R.string.ga_category_menuhome),
                        context.getResources().getString(R.string.ga_category_activities),
                        context.getResources().getString(R.string.ga_label_click));

                // openSection adds the section fragment over the home content instead of replacing
                // it, and pushes it on the back stack, so Back pops it and shows this screen
                // again.
                openSection("1");
            }
            //Check for Pledge Layout Click
            else if (view == pledgeLayout) {
                //Send Analytics Event
                app.sendAnalyticsEvent(context.getResources().getString(R.string.ga_category_menuhome),
                        context.getResources().getString(R.string.ga_category_menupledge),
                        context.getResources().getString(R.string.ga_label_click));

                //Check for Pledge Login
                if (prefs.getBoolean(context.getResources().getString(R.string.pref_login))) {
                    // The login flag is read from preferences on every tap, so a login finished
                    // elsewhere takes effect on the next click without recreating this fragment.
                    openSection("2");
                } else {
                    // Without a stored login the login screen is stacked instead and the pledge
                    // section is not opened.
                    openLogin();
                }
            }
            //Check for Pakhwada Layout Click
            else if (view == pakhwadaLayout) {
                //Send Analytics Event
                app.sendAnalyticsEvent(context.getResources().getString(R.string.ga_category_menuhome),
                        context.getResources().getString(R.string.ga_category_menupakhwada),
                        context.getResources().getString(R.string.ga_label_click));

                // Position "3" matches the pakhwada branch of openSection, which sets its header
                // and back-stack name.
                openSection("3");
            }
            //Check for Rating Layout Click
            else if (view == ratingLayout) {
                //Send Analytics Event
                app.sendAnalyticsEvent(context.getResources().getString(R.string.ga_category_menurlb),
                        context.getResources().getString(R.string.ga_action_onload),
                        context.getResources().getString(R.string.ga_label_click));

                // Unlike the other tiles, this event is logged under the rating category with the
                // onload action rather than under the home category.
                openSection("4");
            }
        }
    };

    //Initialize View
    private void initViews() {
        //Get RelativeLayout of Activity
        activityLayout = (RelativeLayout) rootView.findViewById(R.id.relative_activity);

        //Get RelativeLayout of Pakhwada
        pakhwadaLayout = (RelativeLayout) rootView.findViewById(R.id.relative_pakhwada);
        //Get RelativeLayout of Rating
        ratingLayout = (RelativeLayout) rootView.findViewById(R.id.relative_rating);
        //Get RelativeLayout of Pledge
        pledgeLayout = (RelativeLayout) rootView.findViewById(R.id.linear_pledge);

        // Counter value views; they are stored in fields because both the cache path and the
        // network callback write to them later.
        pledgesTakenText = (TextView) rootView.findViewById(R.id.textview_pledges_taken);
        challengesDoneText = (TextView) rootView.findViewById(R.id.textview_challenges_done);
        activitiesDoneText = (TextView) rootView.findViewById(R.id.textview_activities_done);
        activeParticipantsText = (TextView) rootView.findViewById(R.id.textview_active_participants);
        contributedHoursText = (TextView) rootView.findViewById(R.id.textview_contributed_hours);
        pakhwadaActivitiesText = (TextView) rootView.findViewById(R.id.textview_pakhwada_activities);

        // Labels are only styled once, so they stay local rather than becoming fields.
        TextView pledgesTakenLabel = (TextView) rootView.findViewById(R.id.textview_pledges_taken_label);
        TextView challengesDoneLabel = (TextView) rootView.findViewById(R.id.textview_challenges_done_label);
        TextView activitiesDoneLabel = (TextView) rootView.findViewById(R.id.textview_activities_done_label);
        TextView activeParticipantsLabel = (TextView) rootView.findViewById(R.id.textview_active_participants_label);
        TextView contributedHoursLabel = (TextView) rootView.findViewById(R.id.textview_contributed_hours_label);
        TextView pakhwadaActivitiesLabel = (TextView) rootView.findViewById(R.id.textview_pakhwada_activities_label);

        // Made visible only during a fetch when nothing was cached, and hidden again by both
        // callback paths.
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar_home);
        // Root layout used as the anchor for every snackbar this fragment shows.
        homeLayout = (RelativeLayout) rootView.findViewById(R.id.relative_home);

        //Initialize Preference Object with Context
        prefs = new PrefsHelper(context);

        //Set Color to Progressbar
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.home_hori_listview), PorterDuff.Mode.MULTIPLY);

        //Get TextView of Activities
        TextView activitiesText = (TextView) rootView.findViewById(R.id.textview_home_activities);
        //Get TextView of Pledge
        TextView pledgeText = (TextView) rootView.findViewById(R.id.textview_home_pledge);
        //Get TextView of Rating
        TextView ratingText = (TextView) rootView.findViewById(R.id.textview_home_rating);
        //Get TextView of Pakhwada
        TextView pakhwadaText = (TextView) rootView.findViewById(R.id.textview_home_pakhwada);

        //Set Lato-Regular Typeface
        activitiesText.setTypeface(app.getTypefaceCache().getTypeface("Lato-Regular.ttf", getActivity()));
        pledgeText.setTypeface(app.getTypefaceCache().getTypeface("Lato-Regular.ttf", getActivity()));
        ratingText.setTypeface(app.getTypefaceCache().getTypeface("Lato-Regular.ttf", getActivity()));
        pakhwadaText.setTypeface(app.getTypefaceCache().getTypeface("Lato-Regular.ttf", getActivity()));
        // Counter values get the bold face while tile titles and labels get the regular face, so
        // the numbers stand out from their captions.
        pledgesTakenText.setTypeface(app.getTypefaceCache().getTypeface("Lato-Bold.ttf", getActivity()));
        challengesDoneText.setTypeface(app.getTypefaceCache().getTypeface("Lato-Bold.ttf", getActivity()));
        activitiesDoneText.setTypeface(app.getTypefaceCache().getTypeface("Lato-Bold.ttf", getActivity()));
        activeParticipantsText.setTypeface(app.getTypefaceCache().getTypeface("Lato-Bold.ttf", getActivity()));
        contributedHoursText.setTypeface(app.getTypefaceCache().getTypeface("Lato-Bold.ttf", getActivity()));
        pakhwadaActivitiesText.setTypeface(app.getTypefaceCache().getTypeface("Lato-Bold.ttf", getActivity()));
        pledgesTakenLabel.setTypeface(app.getTypefaceCache().getTypeface("Lato-Regular.ttf", getActivity()));
        challengesDoneLabel.setTypeface(app.getTypefaceCache().getTypeface("Lato-Regular.ttf", getActivity()));
        activitiesDoneLabel.setTypeface(app.getTypefaceCache().getTypeface("Lato-Regular.ttf", getActivity()));
        activeParticipantsLabel.setTypeface(app.getTypefaceCache().getTypeface("Lato-Regular.ttf", getActivity()));
        contributedHoursLabel.setTypeface(app.getTypefaceCache().getTypeface("Lato-Regular.ttf", getActivity()));
        pakhwadaActivitiesLabel.setTypeface(app.getTypefaceCache().getTypeface("Lato-Regular.ttf", getActivity()));
    }

    //Set Click Listeners
    private void setClickListeners() {
        //Set Click Listener to Activity Layout
        activityLayout.setOnClickListener(clickListener);
        //Set Click Listener to Pakhwada Layout
        pakhwadaLayout.setOnClickListener(clickListener);
        //Set Click Listener to Rating Layout
        ratingLayout.setOnClickListener(clickListener);
        //Set Click Listener to Pledge Layout
        pledgeLayout.setOnClickListener(clickListener);
    }


    // Method to Open Section According to Selection
    private void openSection(String position) {
        //Set Hide Visibility of Logo
        ((ActivityHome) getActivity()).setLogoVisible(false);
        //Get SupportFragmentManager
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        //Check for SB-Activities
        if (position.equalsIgnoreCase("1")) {
            //Set Menu Header Text
            ((ActivityHome) context).setHeaderText(context.getResources().getString(R.string.header_sb_activities));
            //Create Fragment Object
            ActivityTabsFragment activitiesTabs = new ActivityTabsFragment();
            //Add Fragment with Backstack
            fragmentManager.beginTransaction()
                    .add(R.id.fragment_content_frame, activitiesTabs, context.getResources().getString(R.string.tag_sb_activity))
                    .addToBackStack(context.getResources().getString(R.string.backstack_sb_activity)).commit();
        }
        //Check for Pledge
        else if (position.equalsIgnoreCase("2")) {
            //Set Menu Header Text
            ((ActivityHome) context).setHeaderText(context.getResources().getString(R.string.header_pledge));
            //Create Fragment Object
            PledgeTabsFragment pledgeTabs = new PledgeTabsFragment();
            //Add Fragment with Backstack
            fragmentManager.beginTransaction()
                    .add(R.id.fragment_content_frame, pledgeTabs, context.getResources().getString(R.string.tag_pledge))
                    .addToBackStack(context.getResources().getString(R.string.backstack_pledge)).commit();
        }
        //Check for Pakhwada
        else if (position.equalsIgnoreCase("3")) {
            //Set Menu Header Text
            ((ActivityHome) context).setHeaderText(context.getResources().getString(R.string.header_sb_pakhwada));
            //Create Fragment Object
            PakhwadaPagerFragment pagerFragment = new PakhwadaPagerFragment();
            //Add Fragment with Backstack
            fragmentManager.beginTransaction()
                    .add(R.id.fragment_content_frame, pagerFragment, context.getResources().getString(R.string.tag_sb_pakhwada))
                    .addToBackStack(context.getResources().getString(R.string.backstack_sb_pakhwada)).commit();
        }
        //Check for Rating
        else if (position.equalsIgnoreCase("4")) {
            //Set Menu Header Text
            ((ActivityHome) context).setHeaderText(context.getResources().getString(R.string.header_rlb));
            //Create Fragment Object
            RlbFragment rlbFragment = new RlbFragment();
            //Begin Transaction and Add Fragment
            fragmentManager.beginTransaction()
                    .add(R.id.fragment_content_frame, rlbFragment, context.getResources().getString(R.string.tagRlb))
                    .addToBackStack(context.getResources().getString(R.string.backstackRLB)).commit();
        }
    }

    //Method to Format Count (e.g. 1500 -> 1.5K); non-numeric text is returned unchanged
    private static String formatCount(String countText) {
        // A NumberFormatException from parseDouble is caught below and the input is returned as it
        // is. Null is not guarded here, but both callers check for empty text before calling.
        try {
            // Only plain digit strings are scaled. Text with a sign, a decimal point or a suffix,
            // such as a cached "1.5K", skips to the final return unchanged, so an already
            // formatted value is never divided again.
            if (TextUtils.isDigitsOnly(countText)) {
                DecimalFormat decimalFormat;
                String[] suffixes = new String[]{"K", "M", "B"};

                // size is 2, the index of the largest suffix, so the loop starts at billions and
                // works down.
                int size = suffixes.length - 1;
                // The value is parsed as a double so that large digit strings and the later
                // divisions keep their fractional part, for example 1500 / 1000 = 1.5.
                Double count = Double.parseDouble(countText);

                // Values below 1000 need no suffix and take the plain whole-number branch below.
                if (count >= 1000) {
                    String formatted = "";
                    //Divide by each matching power of thousand, largest first
                    for (int i = size; i >= 0; i--) {
                        // For i = 2, 1, 0 the divisor is 1e9, 1e6 and 1e3, largest first. Each
                        // match divides count, so smaller divisors are tested against the
                        // already divided value. For example, 2340000 skips 1e9, becomes 2.34 at
                        // 1e6 ("2.3M"), and then 1000 > 2.34 leaves it alone. 1500 matches only
                        // 1e3 and gives 1.5, so "1.5K".
                        double divisor = Math.pow(10, (i + 1) * 3);
                        if (divisor <= count) {
                            count = count / divisor;
                            decimalFormat = new DecimalFormat("#.#");
                            // The "#.#" pattern keeps at most one fractional digit and drops a
                            // zero one, so 2000 gives 2.0 and prints as "2K". A later match at a
                            // smaller divisor overwrites this text.
                            formatted = decimalFormat.format(count) + suffixes[i];
                        }
                    }

                    // Never empty here, because a count of 1000 or more guarantees that at least
                    // one divisor matches on the first pass.
                    return formatted;
                } else {
                    decimalFormat = new DecimalFormat("#");
                    // The "#" pattern prints no fraction, so a digit string with leading zeros
                    // such as "0042" comes back as "42".
                    return decimalFormat.format(count);
                }
            }
        } catch (NumberFormatException e) {

        }
        // Reached for any text that is not all digits, or when parsing fails.
        return countText;
    }

    //Show Counts Saved in Preferences, then Refresh them from Server
    private void showCachedCounts() {
        // The keys are the same string resources the callback writes. TextUtils.isEmpty below
        // treats both null and empty text as a missing cache entry.
        String pledgeCount = prefs.getStringOrEmpty(context.getResources().getString(R.string.pref_home_pledge_count));
        String challengeCount = prefs.getStringOrEmpty(context.getResources().getString(R.string.pref_home_challenges_done));
        String activityCount = prefs.getStringOrEmpty(context.getResources().getString(R.string.pref_home_activities_done));
        String participantCount = prefs.getStringOrEmpty(context.getResources().getString(R.string.pref_home_active_participants));
        String hourCount = prefs.getStringOrEmpty(context.getResources().getString(R.string.pref_home_contributed_hours));
        String pakhwadaCount = prefs.getStringOrEmpty(context.getResources().getString(R.string.pref_home_pakhwada_activities));

        // A missing value shows "0". Cached values were stored already formatted, so a plain
        // number under 1000 goes through formatCount again with the same result, and a suffixed
        // one comes back unchanged.
        pledgesTakenText.setText(!TextUtils.isEmpty(pledgeCount) ? formatCount(pledgeCount) : "0");
        challengesDoneText.setText(!TextUtils.isEmpty(challengeCount) ? formatCount(challengeCount) : "0");
        activitiesDoneText.setText(!TextUtils.isEmpty(activityCount) ? formatCount(activityCount) : "0");
        activeParticipantsText.setText(!TextUtils.isEmpty(participantCount) ? formatCount(participantCount) : "0");
        contributedHoursText.setText(!TextUtils.isEmpty(hourCount) ? formatCount(hourCount) : "0");
        pakhwadaActivitiesText.setText(!TextUtils.isEmpty(pakhwadaCount) ? formatCount(pakhwadaCount) : "0");

        //Show ProgressBar only when Nothing is Cached yet
        if (TextUtils.isEmpty(pledgeCount)) {
            // The pledge count alone decides whether a cache exists, because the success path of
            // the callback writes all six keys together.
            showProgress = true;
        }
        // The refresh runs on every view creation, whether the cache was shown or not.
        fetchHomeCounts();
    }

    //Request Home Statistics from Server
    private void fetchHomeCounts() {
        // Without a network no request is made and the progress bar is never shown, so the cached
        // values or "0" stay on screen.
        if (app.isNetworkAvailable()) {
            //Check for Progressbar Visibility
            if (showProgress)
                progressBar.setVisibility(View.VISIBLE);

            // Retrofit's enqueue runs the call in the background and delivers homeCountCallback on
            // the Android main thread, which is why the callback can update views directly.
            app.getApiInterface().getHomeStatistics("YOUR_API_KEY").enqueue(homeCountCallback);
        } else {
            // The connection message is anchored to the home layout, as every other snackbar here
            // is.
            UiUtils.showSnackBar(homeLayout, context.getResources().getString(R.string.msg_connection));
        }
    }

    //Callback of Home Counts
    private final Callback<PojoHomeCount> homeCountCallback = new Callback<PojoHomeCount>() {
        @Override
        public void onFailure(Call<PojoHomeCount> call, Throwable t) {
            // The reply can arrive after the fragment has been detached. isAdded skips the view
            // updates and getString in that case, since getString needs an attached fragment.
            if (isAdded()) {
                //Set ProgressBar Gone
                if (showProgress)
                    progressBar.setVisibility(View.GONE);
                //Show Snackbar Message on Failure
                UiUtils.showSnackBar(homeLayout, getString(R.string.message_something_wrong));
            }
        }

        @Override
        public void onResponse(Call<PojoHomeCount> call, Response<PojoHomeCount> response) {
            // The same attachment guard as onFailure. The progress bar is hidden only after every
            // branch below has run, including the error branches.
            if (isAdded()) {
                //Check for Response is not NULL and is Successful and body is not NULL
                if (response != null && response.isSuccessful() && response.body() != null) {
                    PojoHomeCount pojoHome = response.body();
                    // Only a result flag of 1 with a non-null list counts as success. Any other
                    // flag shows the server's message, or the generic error when that message is
                    // empty.
                    if (pojoHome.getResultflag() == 1 && pojoHome.getTotalCount() != null) {
                        // An empty list is treated as success with nothing to show: no view
                        // changes and no snackbar appears.
                        if (pojoHome.getTotalCount().size() > 0) {
                            // Each entry overwrites all six views and all six preference keys, so
                            // when several entries arrive the last one is what stays shown and
                            // cached.
                            for (int i = 0; i < pojoHome.getTotalCount().size(); i++) {
                                PojoHomeTotalCount homeTotalCount = pojoHome.getTotalCount().get(i);
                                String pledgeCount, challengeCount, activityCount, participantCount, hourCount, pakhwadaCount;
                                // A null or empty field becomes "0" instead of being formatted.
                                // For example, a missing pledge count both shows and caches "0".
                                if (!TextUtils.isEmpty(homeTotalCount.getPledgeCount()))
                                    pledgeCount = formatCount(homeTotalCount.getPledgeCount());
                                else
                                    pledgeCount = "0";
                                if (!TextUtils.isEmpty(homeTotalCount.getChallengesCount()))
                                    challengeCount = formatCount(homeTotalCount.getChallengesCount());
                                else
                                    challengeCount = "0";
                                if (!TextUtils.isEmpty(homeTotalCount.getActivitiesDone()))
                                    activityCount = formatCount(homeTotalCount.getActivitiesDone());
                                else
                                    activityCount = "0";
                                if (!TextUtils.isEmpty(homeTotalCount.getActiveParticipants()))
                                    participantCount = formatCount(homeTotalCount.getActiveParticipants());
                                else
                                    participantCount = "0";
                                if (!TextUtils.isEmpty(homeTotalCount.getContributedHours()))
                                    hourCount = formatCount(homeTotalCount.getContributedHours());
                                else
                                    hourCount = "0";
                                if (!TextUtils.isEmpty(homeTotalCount.getPakhwadaActivities()))
                                    pakhwadaCount = formatCount(homeTotalCount.getPakhwadaActivities());
                                else
                                    pakhwadaCount = "0";

                                // The views are updated before the cache, so the screen reflects
                                // the server even if a later write to preferences fails.
                                pledgesTakenText.setText(pledgeCount);
                                challengesDoneText.setText(challengeCount);
                                activitiesDoneText.setText(activityCount);
                                activeParticipantsText.setText(participantCount);
                                contributedHoursText.setText(hourCount);
                                pakhwadaActivitiesText.setText(pakhwadaCount);

                                // The formatted text, such as "1.5K", is cached rather than the
                                // raw number. showCachedCounts relies on formatCount returning
                                // that text unchanged.
                                prefs.putString(context.getResources().getString(R.string.pref_home_pledge_count), pledgeCount);
                                prefs.putString(context.getResources().getString(R.string.pref_home_challenges_done), challengeCount);
                                prefs.putString(context.getResources().getString(R.string.pref_home_activities_done), activityCount);
                                prefs.putString(context.getResources().getString(R.string.pref_home_active_participants), participantCount);
                                prefs.putString(context.getResources().getString(R.string.pref_home_contributed_hours), hourCount);
                                prefs.putString(context.getResources().getString(R.string.pref_home_pakhwada_activities), pakhwadaCount);
                            }
                        }
                    } else {
                        // Non-success replies from the server surface their own message when one
                        // is provided.
                        if (!TextUtils.isEmpty(pojoHome.getMessage()))
                            UiUtils.showSnackBar(homeLayout, pojoHome.getMessage());
                        else
                            UiUtils.showSnackBar(homeLayout, getString(R.string.message_something_wrong));
                    }
                } else {
                    //Show Snackbar Message on Failure
                    UiUtils.showSnackBar(homeLayout, getString(R.string.message_something_wrong));
                }
                //Set ProgressBar Gone
                if (showProgress)
                    progressBar.setVisibility(View.GONE);
            }
        }
    };

    //Method to Open Login
    private void openLogin() {
        //Set Header Text
        ((ActivityHome) context).setHeaderText(context.getResources().getString(R.string.header_login));
        //Set Hide Visibility of Logo
        ((ActivityHome) getActivity()).setLogoVisible(false);
        //Create Fragment Object
        LoginFragment loginFragment = new LoginFragment();
        //Begin Transaction and Add Fragment
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_content_frame, loginFragment, context.getResources().getString(R.string.menu_login))
                .addToBackStack(context.getResources().getString(R.string.menu_login)).commit();
    }

    /**
     * Only inflates the layout and stores references here; view lookups wait for onViewCreated.
     * app and context are taken from the host activity before any method that uses them can run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate HomeFragment Layout
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        //Get MyApplication Instance
        app = (MyApplication) getActivity().getApplicationContext();
        //Get Context from Activity
        context = getActivity();

        //Set Has Options Menu
        setHasOptionsMenu(true);

        // The same view is later passed to onViewCreated, and initViews searches it through
        // rootView.
        return rootView;
    }

    /**
     * The order matters: initViews fills the tile fields and prefs, and setClickListeners and
     * showCachedCounts both dereference them.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The superclass call comes first, so the view is fully attached before the lookups start.
        super.onViewCreated(view, savedInstanceState);

        //Initialize Views
        initViews();

        //Set Click Listeners
        setClickListeners();

        // Cached values appear at once, and the network refresh started from here updates them
        // when the reply arrives.
        showCachedCounts();

        //Send Analytics Event
        app.sendAnalyticsEvent(context.getResources().getString(R.string.ga_category_menuhome),
                context.getResources().getString(R.string.ga_action_onload),
                context.getResources().getString(R.string.ga_label_create));
    }
}
