/*
 * Hosts a two-button tab bar above a content frame, which holds either a user profile child
 * fragment or a user challenges child fragment. onCreateView binds and styles the buttons, marks
 * the profile tab as selected, wires the shared click listener, and adds the first profile child
 * only when the frame is empty. Each tab click logs an analytics event, recolours the buttons,
 * sets the header text in ActivityHome, and adds a new child on top with a back stack entry.
 * Because children are added and not replaced, repeated taps stack fragments in the frame. The
 * options menu is cleared each time it is prepared.
 */
package com.zenrebex.challenges;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zenrebex.R;
import com.zenrebex.activity.ActivityHome;
import com.zenrebex.application.MyApplication;

public class ProfileFragment extends Fragment {


    private View rootView;
    private Activity activity;
    private MyApplication application;
    private Button profileButton, challengesButton;


    /**
     * Both buttons get the bold typeface from the application's typeface cache.
     */
    private void initViews() {
        profileButton = (Button) rootView.findViewById(R.id.button_profile);
        challengesButton = (Button) rootView.findViewById(R.id.button_challenges);

        profileButton.setTypeface(((MyApplication) getActivity().getApplicationContext()).getTypefaceCache().getTypeface("Lato-Bold.ttf", getActivity()));
        challengesButton.setTypeface(((MyApplication) getActivity().getApplicationContext()).getTypefaceCache().getTypeface("Lato-Bold.ttf", getActivity()));
    }

    private void setListeners() {
        profileButton.setOnClickListener(tabClickListener);
        challengesButton.setOnClickListener(tabClickListener);
    }

    /**
     * Recolours the buttons only; unlike showProfileTab, it adds no fragment and leaves the header
     * alone.
     */
    private void highlightProfileTab() {
        profileButton.setBackgroundColor(ContextCompat.getColor(activity, R.color.tab_sel_color_sb_act));
        challengesButton.setBackgroundColor(ContextCompat.getColor(activity, R.color.actionbar_color));
    }

    /**
     * Uses add, not replace, so earlier children stay beneath the new one; each press pushes one
     * back stack entry that back can pop.
     */
    private void showProfileTab() {
        profileButton.setBackgroundColor(ContextCompat.getColor(activity, R.color.tab_sel_color_sb_act));
        challengesButton.setBackgroundColor(ContextCompat.getColor(activity, R.color.actionbar_color));
        ((ActivityHome) activity).setHeaderText(activity.getResources().getString(R.string.header_user_profile));

        UserProfileFragment userProfileFragment = new UserProfileFragment();
        getChildFragmentManager().beginTransaction().add(R.id.frame_profile_content_frame, userProfileFragment, activity.getResources().getString(R.string.tag_profile)).addToBackStack(activity.getResources().getString(R.string.backstack_profile)).commit();
    }

    /**
     * Mirrors showProfileTab with the colours swapped, adding the challenges child under the
     * tag_settigs tag and the backstack_settigs entry name.
     */
    private void showChallengesTab() {
        profileButton.setBackgroundColor(ContextCompat.getColor(activity, R.color.actionbar_color));
        challengesButton.setBackgroundColor(ContextCompat.getColor(activity, R.color.tab_sel_color_sb_act));
        ((ActivityHome) activity).setHeaderText(activity.getResources().getString(R.string.header_challenges));
        UserChallengesFragment userChallengesFragment = new UserChallengesFragment();
        getChildFragmentManager().beginTransaction().add(R.id.frame_profile_content_frame, userChallengesFragment, activity.getResources().getString(R.string.tag_settigs)).addToBackStack(activity.getResources().getString(R.string.backstack_settigs)).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        application = ((MyApplication) getActivity().getApplicationContext());
        // activity must be set before any click, because the listener and the tab methods read it.
        activity = getActivity();

        initViews();
        highlightProfileTab();
        setListeners();

        // The first profile child is added without a back stack entry, so back never pops it off.
        // A rebuilt view keeps the child restored with it.
        if (getChildFragmentManager().findFragmentById(R.id.frame_profile_content_frame) == null) {
            UserProfileFragment userProfileFragment = new UserProfileFragment();
            getChildFragmentManager().beginTransaction().add(R.id.frame_profile_content_frame, userProfileFragment).commit();
        }

        // Needed so onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Dispatches on the clicked view's id; any other id is ignored.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_profile:

                    application.sendAnalyticsEvent(activity.getResources().getString(R.string.ga_category_profile),
                            activity.getResources().getString(R.string.ga_action_tabprofile),
                            activity.getResources().getString(R.string.ga_label_click));
                    showProfileTab();
                    break;
                case R.id.button_challenges:
                    application.sendAnalyticsEvent(activity.getResources().getString(R.string.ga_category_profile),
                            activity.getResources().getString(R.string.ga_action_tabchallenges),
                            activity.getResources().getString(R.string.ga_label_click));

                    showChallengesTab();

                    break;
            }
        }
    };


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Empties whatever menu the host has built, so this screen shows no options items.
        menu.clear();
    }
}
