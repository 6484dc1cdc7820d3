/*
 * The top-level activities screen, with three tab buttons and an add-activity button. A tab click
 * recolours the buttons, sets the header and swaps a new ActivityPagerFragment into the child
 * container with pager position 0, 1 or 2. It also records the choice in the static selectedTab.
 * The add button sends a broadcast and then either asks for login or opens StartChallengeFragment
 * on the activity's back stack. onCreateView opens the theme tab when the bundleIsForTheme
 * argument is true and the all tab otherwise.
 */
package com.zenrebex.challenge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.zenrebex.R;
import com.zenrebex.activity.ActivityHome;
import com.zenrebex.application.MyApplication;
import com.zenrebex.utils.PrefsHelper;

import java.util.List;

public class ActivityTabsFragment extends Fragment {

    /**
     * Static and shared by all instances. Its values are 1 for all, 2 for theme and 3 for others,
     * one more than the pager position each tab sends. It stays 0 until a tab is first shown.
     */
    public static int selectedTab = 0;
    private View rootView;
    private Button allButton, themeButton, othersButton;
    private Activity activity;
    private ImageView addActivityFab;
    private PrefsHelper prefs;
    private MyApplication app;

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fab_addactivity:
                    app.sendAnalyticsEvent(getString(R.string.ga_category_activities), getString(R.string.ga_action_addactivity), getString(R.string.ga_label_click));
                    // The broadcast is sent before the login check, so it goes out for both guests
                    // and logged-in users.
                    app.getBroadcastManager().sendBroadcast(
                            new Intent(activity.getResources().getString(R.string.broadcast_addactivity)));
                    onAddActivityClicked();
                    break;
                case R.id.button_sb_activity_all:
                    // The selected tab's button is disabled, so clicking it again does not rebuild
                    // the pager. Either way, the other two buttons are re-enabled so that either
                    // can be chosen next.
                    if(allButton.isEnabled()) {
                        allButton.setEnabled(false);
                        app.sendAnalyticsEvent(getString(R.string.ga_category_activities), getString(R.string.ga_action_alltab), getString(R.string.ga_label_click));
                        showAllTab();
                    }
                    themeButton.setEnabled(true);
                    othersButton.setEnabled(true);
                    break;
                case R.id.button_sb_activity_theme:
                    // Same pattern as the all tab: switch only if this button is enabled, then
                    // enable the other two.
                    if(themeButton.isEnabled()) {
                        themeButton.setEnabled(false);
                        app.sendAnalyticsEvent(getString(R.string.ga_category_activities), getString(R.string.ga_action_themetab), getString(R.string.ga_label_click));
                        showThemeTab();
                    }
                    allButton.setEnabled(true);
                    othersButton.setEnabled(true);
                    break;
                case R.id.button_sb_activity_others:
                    // Here the analytics event is sent before the button is disabled, but the
                    // result is the same as for the other tabs.
                    if(othersButton.isEnabled()) {
                        app.sendAnalyticsEvent(getString(R.string.ga_category_activities), getString(R.string.ga_action_othertab), getString(R.string.ga_label_click));
                        othersButton.setEnabled(false);
                        showOthersTab();
                    }
                    allButton.setEnabled(true);
                    themeButton.setEnabled(true);
                    break;
            }
        }
    };

    private void initViews() {
        addActivityFab = (ImageView) rootView.findViewById(R.id.fab_addactivity);
        allButton = (Button) rootView.findViewById(R.id.button_sb_activity_all);
        themeButton = (Button) rootView.findViewById(R.id.button_sb_activity_theme);
        othersButton = (Button) rootView.findViewById(R.id.button_sb_activity_others);

        allButton.setTypeface(((MyApplication) getActivity().getApplicationContext()).getTypefaceCache().getTypeface("Lato-Bold.ttf", getActivity()));
        themeButton.setTypeface(((MyApplication) getActivity().getApplicationContext()).getTypefaceCache().getTypeface("Lato-Bold.ttf", getActivity()));
        othersButton.setTypeface(((MyApplication) getActivity().getApplicationContext()).getTypefaceCache().getTypeface("Lato-Bold.ttf", getActivity()));
    }

    private void setListeners() {
        allButton.setOnClickListener(tabClickListener);
        themeButton.setOnClickListener(tabClickListener);
        othersButton.setOnClickListener(tabClickListener);
        addActivityFab.setOnClickListener(tabClickListener);
    }

    /**
     * Clears StartChallengeFragment's static invitee list first, so a new activity does not carry
     * over earlier invitees.
     */
    private void onAddActivityClicked() {
        boolean loggedIn = prefs.getBoolean(activity.getResources().getString(R.string.pref_login));
        if (StartChallengeFragment.inviteeList != null)
            StartChallengeFragment.inviteeList.clear();
        // A guest gets the login prompt, tagged with the add-activity back-stack name.
        if (!loggedIn) {
            ((ActivityHome) activity).showLoginPrompt(
                    activity.getResources().getString(R.string.backstack_login_addactivity),
                    "",
                    activity.getResources().getString(R.string.sbactivity_addactivitylogin),
                    false);
        } else {
            ((ActivityHome) activity).setHeaderText(activity.getResources().getString(R.string.header_add_activity));
            // Added on top through the activity's fragment manager and put on the back stack, so
            // pressing back returns to these tabs.
            Fragment fragment = new StartChallengeFragment();
            ((ActivityHome) activity)
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_content_frame, fragment,
                            activity.getResources().getString(R.string.tag_sb_activity))
                    .addToBackStack(activity.getResources().getString(R.string.backstack_sb_activity))
                    .commit();
        }
    }

    /**
     * replace with the same tag leaves a single pager in the child container. Pager position 0
     * selects the all-activities list and map.
     */
    private void showAllTab() {
        selectedTab = 1;
        allButton.setBackgroundColor(activity.getResources().getColor(R.color.tab_sel_color_sb_act));
        themeButton.setBackgroundColor(activity.getResources().getColor(R.color.actionbar_color));
        othersButton.setBackgroundColor(activity.getResources().getColor(R.color.actionbar_color));
        ((ActivityHome) activity).setHeaderText(activity.getResources().getString(R.string.header_sb_activities));
        Fragment fragment = new ActivityPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(activity.getResources().getString(R.string.bundleActivityPagerPosition), 0);
        fragment.setArguments(bundle);
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_content_frame, fragment,
                        activity.getResources().getString(R.string.tagActivityPager))
                .commit();

    }

    /**
     * Pager position 1 selects the theme list and map.
     */
    private void showThemeTab() {
        selectedTab = 2;
        allButton.setBackgroundColor(activity.getResources().getColor(R.color.actionbar_color));
        themeButton.setBackgroundColor(activity.getResources().getColor(R.color.tab_sel_color_sb_act));
        othersButton.setBackgroundColor(activity.getResources().getColor(R.color.actionbar_color));
        ((ActivityHome) activity).setHeaderText(activity.getResources().getString(R.string.header_sb_theme_activities));
        Fragment fragment = new ActivityPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(activity.getResources().getString(R.string.bundleActivityPagerPosition), 1);
        fragment.setArguments(bundle);
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_content_frame, fragment,
                        activity.getResources().getString(R.string.tagActivityPager))
                .commit();
    }

    /**
     * Pager position 2 selects the list and map of other activities.
     */
    private void showOthersTab() {
        selectedTab = 3;
        allButton.setBackgroundColor(activity.getResources().getColor(R.color.actionbar_color));
        themeButton.setBackgroundColor(activity.getResources().getColor(R.color.actionbar_color));
        othersButton.setBackgroundColor(activity.getResources().getColor(R.color.tab_sel_color_sb_act));
        ((ActivityHome) activity).setHeaderText(activity.getResources().getString(R.string.header_sb_other_activities));
        Fragment fragment = new ActivityPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(activity.getResources().getString(R.string.bundleActivityPagerPosition), 2);
        fragment.setArguments(bundle);
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_content_frame, fragment,
                        activity.getResources().getString(R.string.tagActivityPager))
                .commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // results of request 35 are passed on to the child fragments
        if (requestCode == ActivityHome.REQUEST_CHECK_SETTINGS) {
            // The children here are the pagers added by the show methods, and each one forwards
            // the result again to its own list and map fragments.
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sb_activity, container, false);
        app = (MyApplication) getActivity().getApplicationContext();
        activity = getActivity();
        prefs = new PrefsHelper(activity);

        initViews();
        setListeners();

        // With no arguments or a false flag, the all tab opens.
        if(getArguments() != null && getArguments().getBoolean(activity.getResources().getString(R.string.bundleIsForTheme))) {
            showThemeTab();
        }
        else {
            showAllTab();
        }

        return rootView;
    }
}
