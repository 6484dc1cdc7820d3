/*
 * Hosts two tab pages, a list and a map of records, in a ViewPager linked to a TabLayout.
 * onCreateView inflates the layout, caches the activity, finds both views and builds the pager.
 * setupViewPager fills the adapter and links the tabs, then styleTabs restyles the tab text views
 * that step created. Settings-check activity results are passed down to the page fragments.
 */
package com.zenrebex.pakhwada;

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
import com.zenrebex.utils.FontUtils;

public class PakhwadaPagerFragment extends Fragment{




    /**
     * {@link Fragment}, containing {@link ViewPager} with {@link TabLayout} for showing
     * list of "SbPakhwada".
     */



    private View rootView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Activity activity;


    /**
     * Initializing views.
     */
    private void initViews() {
        tabLayout = rootView.findViewById(R.id.tab_layout_sb_pakhwada);
        viewPager = rootView.findViewById(R.id.view_pager_sb_pakhwada);
    }


    /**
     * Setting up {@link ViewPager} with {@link TabLayout}.
     */
    private void setupViewPager() {
        // The child fragment manager is used because the pages are nested inside this fragment.
        // The pages are added list first, then map, with titles from resources.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new PakhwadaListFragment(),
                activity.getResources().getString(R.string.tab_list_view));
        adapter.addFragment(new PakhwadaMapFragment(),
                activity.getResources().getString(R.string.tab_map_view));
        viewPager.setAdapter(adapter);
        // Creates one tab per adapter page using the page titles. It must run before styleTabs,
        // which walks the tab views created here.
        tabLayout.setupWithViewPager(viewPager);
        styleTabs();
    }


    /**
     * Applying font and changing color of {@link TabLayout}'s {@link TextView}.
     */
    private void styleTabs() {
        // Relies on the TabLayout's first child being the strip that holds one view per tab. Every
        // TextView inside each tab gets the app font, mixed case and the tab text color.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    FontUtils.applyFont(activity, tabViewChild);
                    ((TextView) tabViewChild).setAllCaps(false);
                    ((TextView) tabViewChild)
                            .setTextColor(activity.getResources().getColor(R.color.tab_txt_color));
                }
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding this request's result to the child fragments of the pager.
        if (requestCode == ActivityHome.REQUEST_CHECK_SETTINGS) {
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pakhwada_pager, container, false);
        // Cached before setupViewPager and styleTabs, which read resources through it.
        activity = getActivity();
        initViews();
        setupViewPager();
        return rootView;
    }
}
