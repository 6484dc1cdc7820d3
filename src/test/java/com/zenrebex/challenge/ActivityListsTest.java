/*
 * Covers the Activities section's tabs, all, theme and others, and the map page behind each,
 * against the server rule with the device at fixed coordinates. Tab buttons switch what the
 * pager's first page lists, while markers() selects the pager's second tab and waits for marker
 * views to appear in the given map container. Extra activities are put straight into the server's
 * store under its monitor before the screen asks for them. Tests cover list order near the device,
 * paging with a loading row, search, the state and district filter activity, a refused location,
 * and a map page that failed to load.
 */
package com.zenrebex.challenge;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenrebex.AppHarness;
import com.zenrebex.R;
import com.zenrebex.activity.ActivityHome;
import com.zenrebex.activity.ActivitySelectStateByOthers;
import com.zenrebex.adapter.TabPagerAdapter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Store;

import static com.zenrebex.AppHarness.app;
import static com.zenrebex.AppHarness.deviceAt;
import static com.zenrebex.AppHarness.openDrawerEntry;
import static com.zenrebex.AppHarness.prefs;
import static com.zenrebex.AppHarness.string;
import static com.zenrebex.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Activities section's three tabs: lists near the device, search, paging, filter, maps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class ActivityListsTest {

    /**
     * One server per test; its store is changed under its monitor and its url() is restored into
     * preferences.
     */
    @Rule
    public final AppHarness.Server server = new AppHarness.Server();
    private ActivityHome home;

    @Before
    public void setUp() {
        deviceAt(28.6129, 77.2295);
        home = Robolectric.buildActivity(ActivityHome.class).setup().get();
    }

    /**
     * Index 0 is the list page and index 1 the map page in these tests.
     */
    private Fragment page(int index) {
        return ((TabPagerAdapter) ((ViewPager) home.findViewById(R.id.viewpager_sb_all_activity)).getAdapter()).getItem(index);
    }

    private RecyclerView list() {
        // The list is always read from page 0, whichever tab button was pressed.
        return page(0).getView().findViewById(R.id.recyclerview_all_activity);
    }

    /** The titles of the rows on screen. */
    private List<String> titles() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            // Children without a title view are skipped, so only real rows are listed.
            TextView title = list().getChildAt(i).findViewById(R.id.textview_sb_activity_raw_title);
            if (title != null) out.add(title.getText().toString());
        }
        return out;
    }

    private void showsRows(String... expected) {
        // Equality of lists, so both the rows and their order must match.
        waitFor(() -> titles().equals(Arrays.asList(expected)));
    }

    private MenuItem menuItem(int id) {
        return ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    private void tab(int buttonId) {
        home.findViewById(buttonId).performClick();
        // Idling lets work posted by the tab switch run before the caller reads the list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The map page's markers (their info windows) once it shows some. */
    private ViewGroup markers(int mapId) {
        ((TabLayout) home.findViewById(R.id.tablayout_sb_all_activity)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        // Each marker shows as one child view of the map container once the page has loaded.
        ViewGroup map = page(1).getView().findViewById(mapId);
        waitFor(() -> map.getChildCount() > 0);
        return map;
    }

    private void addFarActivities(int count) {
        synchronized (server.store()) {
            for (int i = 0; i < count; i++) {
                Store.Activity a = new Store.Activity();
                a.nid = server.store().newNid();
                a.title = "Ward sweep " + i;
                // Latitude 28.65 lies about 0.037 degrees north of the device, farther than the
                // first rows the first test expects on top.
                a.date = "2024-01-01 10:00:00";
                a.theme = "901";
                a.lat = 28.65;
                a.lng = 77.2295;
                server.store().activities.put(a.nid, a);
            }
        }
    }

    @Test
    public void allListsTheActivitiesNearTheDeviceSearchesAndLoadsTheNextPage() {
        addFarActivities(12);
        openDrawerEntry(home, R.id.nav_activities);
        // With 12 added, the first page stops at 10 items.
        waitFor(() -> list().getAdapter().getItemCount() == 10);
        assertEquals(Arrays.asList("Cleaning drive at India Gate lawns", "Took up the India Gate challenge",
                "Plastic collection at Connaught Place", "School toilet repainting"), titles().subList(0, 4));

        // Scrolling to the end asks for the next page; a count of 16 shows it was appended.
        list().scrollBy(0, 10000);
        waitFor(() -> list().getAdapter().getItemCount() == 16);

        menuItem(R.id.action_search).expandActionView();
        ((SearchView) menuItem(R.id.action_search).getActionView()).setQuery("plastic", true);
        // The search replaces the list with the one matching row.
        showsRows("Plastic collection at Connaught Place");
    }

    @Test
    public void themeListsTheFirstThemeAndOthersNarrowsByTheChosenDistrict() {
        openDrawerEntry(home, R.id.nav_activities);
        tab(R.id.button_sb_activity_theme);
        showsRows("Cleaning drive at India Gate lawns");

        tab(R.id.button_sb_activity_others);
        // Others lists two rows before any filter is applied.
        showsRows("Took up the India Gate challenge", "School toilet repainting");
        shadowOf(home).clickMenuItem(R.id.action_searchfilter_filter);
        Intent filterIntent = shadowOf(home).getNextStartedActivity();
        // The filter activity is built from the intent home started, so it receives whatever home
        // put in it.
        ActivitySelectStateByOthers filter = Robolectric.buildActivity(ActivitySelectStateByOthers.class, filterIntent).setup().get();
        Spinner states = filter.findViewById(R.id.spinner_others_activity_filter_state);
        Spinner districts = filter.findViewById(R.id.spinner_others_activity_filter_district);
        waitFor(() -> states.getCount() > 1);
        states.setSelection(1, false); // Delhi
        waitFor(() -> districts.getCount() > 1);
        districts.setSelection(3, false); // South Delhi
        shadowOf(Looper.getMainLooper()).idle();
        // Saving with a state and district chosen finishes the filter activity with a result
        // intent.
        shadowOf(filter).clickMenuItem(R.id.action_save);
        assertTrue(filter.isFinishing());
        // receiveResult hands the filter's result intent to home as if the filter had returned;
        // the list then narrows to the one row in the chosen district.
        shadowOf(home).receiveResult(filterIntent, 200, shadowOf(filter).getResultIntent());
        showsRows("School toilet repainting");
    }

    @Test
    public void aStatePickedOfflineLeavesNoDistrictToSave() {
        openDrawerEntry(home, R.id.nav_activities);
        tab(R.id.button_sb_activity_others);
        shadowOf(home).clickMenuItem(R.id.action_searchfilter_filter);
        ActivitySelectStateByOthers filter = Robolectric.buildActivity(ActivitySelectStateByOthers.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        Spinner states = filter.findViewById(R.id.spinner_others_activity_filter_state);
        Spinner districts = filter.findViewById(R.id.spinner_others_activity_filter_district);
        waitFor(() -> states.getCount() > 1);
        states.setSelection(1, false);
        waitFor(() -> districts.getCount() > 1);
        districts.setSelection(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Going offline before picking another state means that state's districts cannot be
        // loaded.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        states.setSelection(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(filter).clickMenuItem(R.id.action_save);
        // With no district to go with the new state, save is refused and the activity stays open.
        assertFalse(filter.isFinishing());
    }

    @Test
    public void eachMapShowsItsActivitiesAndAMarkerOpensTheDetail() {
        openDrawerEntry(home, R.id.nav_activities);
        // The All tab's map shows 6 markers; the theme and others tabs below show 3 each.
        assertEquals(6, markers(R.id.map_sb_theme_activity).getChildCount());
        tab(R.id.button_sb_activity_theme);
        assertEquals(3, markers(R.id.map_sb_theme_activity).getChildCount());
        tab(R.id.button_sb_activity_others);
        ViewGroup others = markers(R.id.map_sb_other_activity);
        assertEquals(3, others.getChildCount());
        TextView marker = (TextView) others.getChildAt(0);
        // 77.2290 prints as 77.229, so coordinates appear without trailing zeros.
        assertEquals("Took up the India Gate challenge\n28.6135, 77.229", marker.getText().toString());

        // Tapping a marker opens the detail fragment for that activity.
        marker.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = home.getSupportFragmentManager().findFragmentByTag(string(R.string.tagActivityDetail)).getView()
                .findViewById(R.id.textview_sb_activity_detail_title);
        waitFor(() -> title.getText().toString().equals("Took up the India Gate challenge"));
    }

    @Test
    public void aRefusedLocationStillLoadsTheList() {
        // Denying fine location before the section opens makes it ask, and the answer below is a
        // refusal.
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        openDrawerEntry(home, R.id.nav_activities);
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // The refusal is delivered by hand with the request's own code and permissions; the list
        // must still load, here with 7 items.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        waitFor(() -> list().getAdapter().getItemCount() == 7);
    }

    @Test
    public void aMapPageThatFailedLoadsOnTheNextLoadMore() {
        // 500 extra activities fill the theme map's first load, so a load-more has another page to
        // fetch.
        addFarActivities(500);
        openDrawerEntry(home, R.id.nav_activities);
        tab(R.id.button_sb_activity_theme);
        ViewGroup map = markers(R.id.map_sb_theme_activity);
        waitFor(() -> map.getChildCount() == 500);
        View progress = page(1).getView().findViewById(R.id.progress_sb_theme_activity_mapview);
        // Pointing the server URL preference at port 1 makes the first load-more fail; its spinner
        // must still stop.
        prefs().putString(string(R.string.pref_server_url), "http://127.0.0.1:1/"); // unreachable
        shadowOf(home).clickMenuItem(R.id.action_loadmore);
        waitFor(() -> progress.getVisibility() == View.GONE);
        // Restoring the URL lets the second load-more fetch the page that failed, giving 500 + 3 =
        // 503 markers.
        prefs().putString(string(R.string.pref_server_url), server.url());
        shadowOf(home).clickMenuItem(R.id.action_loadmore);
        waitFor(() -> map.getChildCount() == 503);
    }

    @Test
    public void aSearchWhileTheNextPageLoadsDropsItsLoadingRow() {
        addFarActivities(12);
        synchronized (server.store()) {
            // Moving the added rows into the stored theme row's theme gives the Theme tab more
            // than one page.
            for (Store.Activity a : server.store().activities.values()) if (a.title.startsWith("Ward")) a.theme = "34841";
        }
        openDrawerEntry(home, R.id.nav_activities);
        tab(R.id.button_sb_activity_theme);
        waitFor(() -> list().getAdapter().getItemCount() == 10);
        synchronized (server.store()) { // the replies wait, then the network drops
            list().scrollBy(0, 10000);
            // 11 is ten rows plus the loading row.
            assertEquals(11, list().getAdapter().getItemCount());
            menuItem(R.id.action_searchfilter_search).expandActionView();
            ((SearchView) menuItem(R.id.action_searchfilter_search).getActionView()).setQuery("sweep", true);
            server.stop();
        }
        waitFor(() -> page(0).getView().findViewById(R.id.progressbar_all_activity).getVisibility() == View.GONE);
        // The loading row is dropped and the ten rows remain.
        assertEquals(10, list().getAdapter().getItemCount());
    }
}
