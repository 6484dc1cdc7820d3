/*
 * Hosts a two-tab pager of rating and ranking content, a list tab and a map tab, under a
 * TabLayout. onCreateView inflates the layout, builds the pager on the child fragment manager,
 * styles the tab labels and enables the options menu, whose items are then cleared. Activity
 * results carrying the settings-check request code are passed on to the tab fragments.
 */
package com.zenrebex.home;

import android.content.Context;
import android.content.Intent;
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
import com.zenrebex.activity.ActivityHome;
import com.zenrebex.adapter.TabPagerAdapter;
import com.zenrebex.rating.RatingRankingListFragment;
import com.zenrebex.rating.RatingRankingMapFragment;
import com.zenrebex.utils.FontUtils;

public class RlbFragment extends Fragment {
    private View rootView;
    private Context context;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ratingranking, container, false);
        context = getActivity();


        initViews();
        setupViewPager();
        // Enables onPrepareOptionsMenu, which clears the menu so no items show while this fragment
        // is active.
        setHasOptionsMenu(true);

        return rootView;
    }

    private void initViews() {
        tabLayout = rootView.findViewById(R.id.tab_layout_sb_rating_and_ranking);
        viewPager = rootView.findViewById(R.id.view_pager_sb_rating_and_ranking);
    }

    private void setupViewPager() {
        // Uses the child fragment manager so the tab fragments are nested in this one and can be
        // reached again in onActivityResult.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new RatingRankingListFragment(), context.getResources().getString(R.string.tab_list_view));
        adapter.addFragment(new RatingRankingMapFragment(), context.getResources().getString(R.string.tab_map_view));
        viewPager.setAdapter(adapter);
        // setupWithViewPager creates one tab per page title, so styleTabs must run after it.
        tabLayout.setupWithViewPager(viewPager);

        styleTabs();
    }

    private void styleTabs() {
        // The TabLayout's first child holds one view group per tab, and each tab's TextView gets
        // the font, mixed-case text and tab colour.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();

        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);

            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    FontUtils.applyFont(getActivity(), tabViewChild);
                    ((TextView) tabViewChild).setAllCaps(false);
                    ((TextView) tabViewChild).setTextColor(ContextCompat.getColor(context, R.color.tab_txt_color));
                }
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.clear();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // this request code is handed on to the tab fragments
        if (requestCode == ActivityHome.REQUEST_CHECK_SETTINGS) {
            // Every child fragment receives the result, not only the visible tab.
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
