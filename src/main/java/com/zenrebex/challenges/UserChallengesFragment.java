/*
 * Shows a two-page ViewPager with tabs: take-up challenges first and CompletedChallengesFragment
 * second. onCreateView binds the views, builds the pager, and then restyles the tab text.
 * Selecting page 0 logs a take-up analytics event, and selecting any other page logs a completed
 * event. Tab styling works by walking the TabLayout's child views, so it can only run after
 * setupWithViewPager has created the tabs. The options menu is cleared each time it is prepared.
 */
package com.zenrebex.challenges;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrebex.R;
import com.zenrebex.activitydetail2.ChallengeTakeupFragment;
import com.zenrebex.activitydetail2.CompletedChallengesFragment;
import com.zenrebex.adapter.TabPagerAdapter;
import com.zenrebex.application.MyApplication;
import com.zenrebex.utils.FontUtils;

public class UserChallengesFragment extends Fragment {


    private View rootView;
    private Activity activity;
    private TabLayout tabLayout;
    private ViewPager viewPager;


    private void initViews() {
        tabLayout = (TabLayout) rootView.findViewById(R.id.tablayout_user_challenges);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager_user_challenges);
    }

    private void setupViewPager() {
        // The child fragment manager nests the pages inside this fragment. The order of
        // addFragment sets page indexes 0 and 1, which onPageSelected relies on.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new ChallengeTakeupFragment(), activity.getString(R.string.tab_take_up));
        adapter.addFragment(new CompletedChallengesFragment(), activity.getString(R.string.tab_completed));
        viewPager.setAdapter(adapter);
        // Creates one tab per adapter page from its titles; applyTabStyling depends on these tab
        // views existing.
        tabLayout.setupWithViewPager(viewPager);
        // The listener is attached after this call, so the initial selection sends no analytics
        // event.
        viewPager.setCurrentItem(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    ((MyApplication) getActivity().getApplicationContext()).sendAnalyticsEvent(activity.getResources().getString(R.string.ga_category_userchallenges_takeup),
                            activity.getResources().getString(R.string.ga_action_onload),
                            activity.getResources().getString(R.string.ga_label_create));
                } else {
                    ((MyApplication) getActivity().getApplicationContext()).sendAnalyticsEvent(activity.getResources().getString(R.string.ga_category_userchallenges_completed),
                            activity.getResources().getString(R.string.ga_action_onload),
                            activity.getResources().getString(R.string.ga_label_create));
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        applyTabStyling();
    }

    private void applyTabStyling() {

        // Treats the TabLayout's first child as the strip of tab views. Every TextView directly
        // inside each tab gets the app font, mixed case and the tab text colour.
        ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = tabStrip.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup tabView = (ViewGroup) tabStrip.getChildAt(j);
            int tabChildCount = tabView.getChildCount();
            for (int i = 0; i < tabChildCount; i++) {
                View tabViewChild = tabView.getChildAt(i);

                if (tabViewChild instanceof TextView) {
                    FontUtils.applyFont(activity, tabViewChild);
                    ((TextView) tabViewChild).setAllCaps(false);
                    ((TextView) tabViewChild).setTextColor(activity.getResources().getColor(R.color.tab_txt_color));
                }
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_challenges, container, false);
        activity = getActivity();

        initViews();
        setupViewPager();
        // Needed so onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
        return rootView;
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Empties the host's menu, so this screen shows no options items.
        menu.clear();
    }
}
