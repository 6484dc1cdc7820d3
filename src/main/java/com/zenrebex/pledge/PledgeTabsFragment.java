/*
 * Hosts three pledge pages in a swipeable pager with matching tabs: take, mass and segregate, in
 * that order. onCreateView inflates the layout, caches the application and activity context, finds
 * the views, then builds the pager. Tab styling has to come after setupWithViewPager, because only
 * then do the tab views exist. Each page change logs an onload analytics event chosen by position,
 * and the options menu is cleared so this screen shows no menu items.
 */
package com.zenrebex.pledge;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrebex.R;
import com.zenrebex.adapter.TabPagerAdapter;
import com.zenrebex.application.MyApplication;
import com.zenrebex.utils.FontUtils;

/**
 * This class contains methods to create TakePledge, MassPledge and SegregatePledge sections
 */

public class PledgeTabsFragment extends Fragment {

    private View rootView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Context context;
    private MyApplication app;

    public PledgeTabsFragment() {

    }

    private void initViews() {
        tabLayout = rootView.findViewById(R.id.tablayout_pledge);
        viewPager = rootView.findViewById(R.id.viewpager_pledge);
    }

    private void setupViewPager() {

        // The child fragment manager makes the three pages belong to this fragment rather than to
        // the activity.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());

        // The order of these calls fixes page positions 0, 1 and 2, which onPageSelected matches
        // by index; reordering them needs the same change in that mapping.
        adapter.addFragment(new TakePledgeFragment(), context.getString(R.string.tab_take_pledge));
        adapter.addFragment(new MassPledgeFragment(), context.getString(R.string.tab_mass_pledge));
        adapter.addFragment(new SegregatePledgeFragment(), context.getString(R.string.tab_segregate_pledge));

        viewPager.setAdapter(adapter);

        // The listener is added only afterwards, so selecting page 0 here never reaches
        // onPageSelected and logs no onload event for the first page.
        viewPager.setCurrentItem(0);

        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each index maps to one page category with the same onload action and label; a
                // position outside 0 to 2 logs nothing.
                if (position == 0) {
                    app.sendAnalyticsEvent(context.getResources().getString(R.string.ga_category_takepledge), context.getResources().getString(R.string.ga_action_onload), context.getResources().getString(R.string.ga_label_create));
                } else if (position == 1) {
                    app.sendAnalyticsEvent(context.getResources().getString(R.string.ga_category_masspledge), context.getResources().getString(R.string.ga_action_onload), context.getResources().getString(R.string.ga_label_create));
                } else if (position == 2) {
                    app.sendAnalyticsEvent(context.getResources().getString(R.string.ga_category_segregatepledge), context.getResources().getString(R.string.ga_action_onload), context.getResources().getString(R.string.ga_label_create));
                }
            }
        });

        styleTabs();
    }

    // Tab title text views sit two levels below the TabLayout
    private void styleTabs() {
        // Child 0 is taken as the strip holding one view per tab; for each tab, only its direct
        // TextView children get the app font, mixed case and the tab colour, and other child types
        // are skipped.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    FontUtils.applyFont(context, tabViewChild);
                    ((TextView) tabViewChild).setAllCaps(false);
                    ((TextView) tabViewChild).setTextColor(ContextCompat.getColor(context, R.color.tab_txt_color));
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_pledge, container, false);

        app = (MyApplication) getActivity().getApplicationContext();
        context = getActivity();

        // initialize views
        initViews();

        // setup view pager
        setupViewPager();

        // Without this, onPrepareOptionsMenu is not called for this fragment, so the menu would
        // not be cleared.
        this.setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing after the super call removes every item present in the menu while this fragment
        // is shown.
        menu.clear();
    }
}
