/*
 * Hosts a two-tab pager with a list tab and a map tab. Which pair of child fragments it uses
 * depends on the position argument: 1 selects the theme pair, 2 the other pair, and any other
 * value the all-activities pair. onCreateView reads the argument and then calls setupTabs, which
 * fills the adapter, links the tab bar to the pager and restyles the tab labels. onActivityResult
 * forwards settings-check results to the child fragments.
 */
package com.zenrebex.challenge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrebex.activity.ActivityHome;
import com.zenrebex.R;
import com.zenrebex.adapter.TabPagerAdapter;
import com.zenrebex.activitydetail.AllActivityFragment;
import com.zenrebex.activitydetail.AllActivityMapFragment;
import com.zenrebex.map.other.OtherActivitiesFragment;
import com.zenrebex.map.other.OtherActivityMapFragment;
import com.zenrebex.map.theme.ThemeActivityFragment;
import com.zenrebex.map.theme.ThemeActivityMapFragment;
import com.zenrebex.utils.FontUtils;

import java.util.List;

public class ActivityPagerFragment extends Fragment {

    private View rootView;
    private Activity activity;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private int tabPosition = 0;

    private void initViews() {
        tabLayout = (TabLayout) rootView.findViewById(R.id.tablayout_sb_all_activity);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager_sb_all_activity);
    }

    /**
     * The list fragment is added before the map fragment, which fixes the tab order as list first
     * and map second.
     */
    private void setupTabs() {
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        String listTitle = activity.getResources().getString(R.string.tab_list_view);
        String mapTitle = activity.getResources().getString(R.string.tab_map_view);
        if(tabPosition == 1) {
            adapter.addFragment(new ThemeActivityFragment(), listTitle);
            adapter.addFragment(new ThemeActivityMapFragment(), mapTitle);
        }
        else if(tabPosition == 2) {
            adapter.addFragment(new OtherActivitiesFragment(), listTitle);
            adapter.addFragment(new OtherActivityMapFragment(), mapTitle);
        }
        else {
            adapter.addFragment(new AllActivityFragment(), listTitle);
            adapter.addFragment(new AllActivityMapFragment(), mapTitle);
        }
        // setupWithViewPager creates the tabs from the adapter's titles, so it must follow
        // setAdapter. styleTabs must come last because it walks the tab views created here.
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        styleTabs();
    }

    /**
     * Treats the TabLayout's first child as the tab strip and each of its children as a tab view.
     * Every TextView inside gets the app font, mixed case and the tab text colour.
     */
    private void styleTabs() {
        ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = tabStrip.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup tabView = (ViewGroup) tabStrip.getChildAt(j);
            int tabChildsCount = tabView.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = tabView.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    FontUtils.applyFont(activity, tabViewChild);
                    ((TextView)tabViewChild).setAllCaps(false);
                    ((TextView) tabViewChild).setTextColor(activity.getResources().getColor(R.color.tab_txt_color));
                }
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // results of request 35 are passed on to the child fragments
        if (requestCode == ActivityHome.REQUEST_CHECK_SETTINGS) {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                // Each list or map child gets the result directly.
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_activity_pager, container, false);
        activity = getActivity();

        // An absent key reads as 0, which selects the all-activities pair.
        tabPosition = getArguments().getInt(getActivity().getResources().getString(R.string.bundleActivityPagerPosition));

        initViews();
        setupTabs();

        return rootView;
    }
}
