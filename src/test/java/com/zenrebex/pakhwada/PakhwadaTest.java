/*
 * Robolectric tests of the pakhwada section's list tab, filter activity, map tab and detail
 * screen. They run against a stub server from a JUnit rule whose store holds four entries and can
 * be given more through addEntry. setUp fixes the device position before building ActivityHome, so
 * the list loads only entries within its radius, nearest first, ten per page. titles() reads the
 * list by binding every adapter position itself, and tests wait until those titles equal an
 * expected list. The filter activity is built from the intent home started, and its result is
 * handed back by hand, since Robolectric starts no second activity itself.
 */
package com.zenrebex.pakhwada;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenrebex.AppHarness;
import com.zenrebex.R;
import com.zenrebex.activity.ActivityFullImage;
import com.zenrebex.activity.ActivityHome;
import com.zenrebex.activity.ActivityPakhwadaFilter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PakhwadaTest {

    private static final String HOUSING = "Swachhta Pakhwada in housing colonies";
    private static final String VILLAGE = "Village sanitation fortnight";
    private static final String STATION = "Station cleanliness fortnight";
    private static final String SCHOOLS = "Clean school campuses";

    @Rule
    public final AppHarness.Server server = new AppHarness.Server();
    private ActivityHome home;

    @Before
    public void setUp() {
        // Set before the activity is built, so the first list load already has a device location.
        deviceAt(28.6139, 77.2090);
        home = Robolectric.buildActivity(ActivityHome.class).setup().get();
    }

    private void openSection() {
        openDrawerEntry(home, R.id.nav_pakhwada);
        // The recycler view exists only once the list tab is on screen.
        waitFor(() -> home.findViewById(R.id.recyclerview_pakhwada) != null);
    }

    private RecyclerView list() {
        return (RecyclerView) home.findViewById(R.id.recyclerview_pakhwada);
    }

    /** The titles of the list's rows, in order (null for the loading footer). */
    private List<String> titles() {
        List<String> out = new ArrayList<>();
        RecyclerView list = list();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Binding a fresh holder per position reads rows even when they are off screen, where
            // getChildAt would miss them.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(holder, i);
            TextView title = (TextView) holder.itemView.findViewById(R.id.textview_pakhwada_row_title);
            // The loading footer row has no title view, so null stands for it.
            out.add(title == null ? null : title.getText().toString());
        }
        return out;
    }

    private void waitForTitles(final List<String> expected) {
        waitFor(() -> titles().equals(expected));
    }

    private void addEntry(String nid, String title, double lat, double lng) {
        Store.Pakhwada p = new Store.Pakhwada();
        p.nid = nid;
        p.title = title;
        // Every added entry shares this ministry value and period; only nid, title and position
        // vary.
        p.ministry = "720";
        p.from = "2024-11-01";
        p.to = "2024-11-15";
        p.lat = lat;
        p.lng = lng;
        // Locked because the stub server reads this map while replying.
        synchronized (server.store()) {
            server.store().pakhwada.put(nid, p);
        }
    }

    private PakhwadaListFragment listFragment() {
        Fragment pager = home.getSupportFragmentManager().findFragmentByTag(string(R.string.tag_sb_pakhwada));
        // The list tab is a child of the pager fragment, so it is found in the pager's child
        // fragment manager.
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            if (f instanceof PakhwadaListFragment) {
                return (PakhwadaListFragment) f;
            }
        }
        // Throws rather than returning null, so a missing tab fails here with a clear message.
        throw new AssertionError("no list tab");
    }

    @Test
    public void listShowsEntriesNearTheDeviceNearestFirstRefreshesAndPages() {
        openSection();
        assertEquals(string(R.string.header_sb_pakhwada),
                ((TextView) home.findViewById(R.id.textview_header)).getText().toString());
        // Within the 7 km radius of the device: housing colonies (1.8 km), then the station (3.4 km).
        waitForTitles(Arrays.asList(HOUSING, STATION));

        // Nine more entries, 4 to 6 km away: a pull to refresh shows the first ten.
        List<String> all = new ArrayList<>(Arrays.asList(HOUSING, STATION));
        for (int i = 0; i < 9; i++) {
            // Offsets run from 0.036 degrees of latitude for i = 0 to 0.052 for i = 8, in steps of
            // 0.002 (about 0.22 km), so every entry sorts after the station.
            addEntry("60" + i, "Ward drive " + i, 28.6139 + 0.036 + i * 0.002, 77.2090);
            all.add("Ward drive " + i);
        }
        // Calls the refresh callback directly instead of performing the pull gesture.
        listFragment().onRefresh();
        // Eleven entries are now in range and a page holds ten, so Ward drive 8, the farthest,
        // waits for the next page.
        waitForTitles(all.subList(0, 10));

        // Scrolling to the end asks for the next page.
        waitFor(() -> list().getChildCount() > 0);
        // Rows must be laid out before this scroll can reach the end and ask for the next page.
        list().scrollBy(0, 100000);
        waitForTitles(all);
    }

    @Test
    public void aRefusedLocationStillLoadsTheWholeList() {
        // With the permission denied, the section asks for it, and the test answers that request
        // as denied.
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        openSection();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // Without a location there is no radius, so all four stored entries show.
        waitForTitles(Arrays.asList(HOUSING, VILLAGE, STATION, SCHOOLS));
    }

    private ActivityPakhwadaFilter openFilter() {
        shadowOf(home).clickMenuItem(R.id.action_filter);
        // peek leaves the started intent queued, so apply() can later take the same intent with
        // getNextStartedActivity.
        Intent intent = shadowOf(home).peekNextStartedActivityForResult().intent;
        assertEquals(ActivityPakhwadaFilter.class.getName(), intent.getComponent().getClassName());
        // Built from the started intent, so the filter sees whatever extras home passed.
        ActivityPakhwadaFilter filter = Robolectric.buildActivity(ActivityPakhwadaFilter.class, intent).setup().get();
        final Spinner ministries = (Spinner) filter.findViewById(R.id.spinner_pakhwada_filter_ministry);
        // The spinner's adapter appears once the ministry list has loaded, which marks the filter
        // as ready.
        waitFor(() -> ministries.getAdapter() != null);
        return filter;
    }

    private void apply(ActivityPakhwadaFilter filter) {
        filter.findViewById(R.id.button_pakhwada_filter_apply).performClick();
        // Apply must finish the filter activity; its result intent is then delivered to home as if
        // the filter had returned.
        assertTrue(filter.isFinishing());
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), 200, shadowOf(filter).getResultIntent());
    }

    @Test
    public void filterByTitleAndMinistryNarrowsTheListAndResetShowsAll() {
        openSection();
        waitForTitles(Arrays.asList(HOUSING, STATION));

        ActivityPakhwadaFilter filter = openFilter();
        Spinner ministries = (Spinner) filter.findViewById(R.id.spinner_pakhwada_filter_ministry);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < ministries.getAdapter().getCount(); i++) {
            names.add(ministries.getAdapter().getItem(i).toString());
        }
        // The first item is the no-choice prompt, followed by four ministry names.
        assertEquals(Arrays.asList(string(R.string.spn_select_ministry), "Ministry of Housing and Urban Affairs",
                "Ministry of Drinking Water and Sanitation", "Ministry of Railways", "Ministry of Education"), names);
        ((EditText) filter.findViewById(R.id.edittext_pakhwada_filter_search_by_title)).setText("fortnight");
        // Only Station matches both "fortnight" and the chosen ministry; Village matches the title
        // alone.
        ministries.setSelection(names.indexOf("Ministry of Railways"));
        waitFor(() -> true); // the spinner reports the selection on the looper
        apply(filter);
        // The chosen ministry's id is kept in preferences.
        assertEquals("720", prefs().getStringOrEmpty(string(R.string.pakhwada_ministry_id)));
        waitForTitles(Arrays.asList(STATION));

        filter = openFilter();
        // Reset clears the title and ministry before apply, so the list goes back to unfiltered.
        filter.findViewById(R.id.button_pakhwada_filter_reset).performClick();
        apply(filter);
        // A filter is fetched without the device location, so every entry shows, newest first.
        waitForTitles(Arrays.asList(HOUSING, VILLAGE, STATION, SCHOOLS));
    }

    @Test
    public void aFilterAppliedWhileTheNextPageLoadsShowsTheFilteredList() {
        // With the two entries already nearby, these make eleven in range, so the first page fills
        // with ten and a second page exists.
        for (int i = 0; i < 9; i++) {
            addEntry("60" + i, "Ward drive " + i, 28.6139 + 0.036 + i * 0.002, 77.2090);
        }
        openSection();
        waitFor(() -> titles().size() == 10);
        ActivityPakhwadaFilter filter = openFilter();
        ((EditText) filter.findViewById(R.id.edittext_pakhwada_filter_search_by_title)).setText("fortnight");
        waitFor(() -> list().getChildCount() > 0);
        list().scrollBy(0, 100000); // the next page is on its way when the filter is applied
        // The filtered reply must replace the list even though the page request sent before it is
        // still out.
        apply(filter);
        // Only the two titles containing fortnight remain, in the same order the unfiltered result
        // gives them.
        waitForTitles(Arrays.asList(VILLAGE, STATION));
    }

    private TextView infoWindow(ViewGroup map, String title) {
        for (int i = 0; i < map.getChildCount(); i++) {
            TextView marker = (TextView) map.getChildAt(i);
            // Marker text is the title, a newline and the position, so matching the title plus a
            // newline keeps one title from matching another that starts with it.
            if (marker.getText().toString().startsWith(title + "\n")) {
                return marker;
            }
        }
        return null;
    }

    private TextView text(int id) {
        return (TextView) home.findViewById(id);
    }

    @Test
    public void mapTabShowsAMarkerPerEntryAndItsInfoWindowOpensTheDetail() {
        openSection();
        ((ViewPager) home.findViewById(R.id.view_pager_sb_pakhwada)).setCurrentItem(1);
        final ViewGroup map = (ViewGroup) home.getSupportFragmentManager().findFragmentByTag(string(R.string.tag_sb_pakhwada))
                .getView().findViewById(R.id.map_pakhwada);
        // The map tab shows all four entries, not only the two inside the list's radius.
        waitFor(() -> map.getChildCount() == 4);
        assertEquals(STATION + "\n28.643, 77.219", infoWindow(map, STATION).getText().toString());

        // Clicking an info window opens that entry's detail.
        infoWindow(map, STATION).performClick();
        waitFor(() -> text(R.id.textview_pakhwada_detail_title) != null
                && STATION.equals(text(R.id.textview_pakhwada_detail_title).getText().toString()));
        assertEquals(string(R.string.header_sb_pakhwada_detail), text(R.id.textview_header).getText().toString());
    }

    @Test
    public void aMapPageThatFailedIsLoadedByTheNextLoadMore() {
        for (int i = 0; i < 497; i++) {
            // These 497 plus the four stored entries make 501, and the first map page holds 500,
            // so one entry is left for the next load more.
            addEntry("7" + i, "Drive " + i, 27.0 + i * 0.001, 77.0);
        }
        openSection();
        ((ViewPager) home.findViewById(R.id.view_pager_sb_pakhwada)).setCurrentItem(1);
        final View tab = home.getSupportFragmentManager().findFragmentByTag(string(R.string.tag_sb_pakhwada)).getView();
        final ViewGroup map = (ViewGroup) tab.findViewById(R.id.map_pakhwada);
        waitFor(() -> map.getChildCount() == 500);

        prefs().putString(string(R.string.pref_server_url), "http://127.0.0.1:1/"); // the server can't be reached
        // This load more fails, and the map spinner going away shows the failure was handled.
        shadowOf(home).clickMenuItem(R.id.action_loadmore);
        waitFor(() -> tab.findViewById(R.id.progressbar_pakhwada_mapview).getVisibility() == View.GONE);
        // With the server back, the page that failed must be asked for again rather than skipped,
        // which the 501st marker proves.
        prefs().putString(string(R.string.pref_server_url), server.url());
        shadowOf(home).clickMenuItem(R.id.action_loadmore);
        waitFor(() -> map.getChildCount() == 501);
    }

    @Test
    public void detailShowsTheEntryItsImagesFullScreenAndItsPlaceOnAMap() {
        openSection();
        waitForTitles(Arrays.asList(HOUSING, STATION));
        waitFor(() -> list().getChildCount() > 0);
        // Row 0 is the nearest entry, Housing.
        list().getChildAt(0).findViewById(R.id.linear_pakhwada_row_main).performClick();
        waitFor(() -> text(R.id.textview_pakhwada_detail_title) != null
                && HOUSING.equals(text(R.id.textview_pakhwada_detail_title).getText().toString()));
        // Each date follows its label as a two-digit day, short month name and four-digit year.
        assertEquals(string(R.string.text_startdate_colon) + " 01 Oct 2024", text(R.id.textview_pakhwada_detail_startdate).getText().toString());
        assertEquals(string(R.string.text_enddate_colon) + " 15 Oct 2024", text(R.id.textview_pakhwada_detail_enddate).getText().toString());
        assertEquals("Cleanliness drives in government housing colonies across Delhi.",
                text(R.id.textview_pakhwada_detail_description).getText().toString());
        // Despite its id this view shows the second image, and a BitmapDrawable there means the
        // download finished.
        final ImageView second = (ImageView) home.findViewById(R.id.imageview_activity_image_one);
        waitFor(() -> second.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        // The entry has two images, so this tile stays hidden.
        assertEquals(View.GONE, home.findViewById(R.id.linear_activity_image_two).getVisibility());

        // The second image opens full screen on itself.
        home.findViewById(R.id.linear_activity_image_one).performClick();
        Intent full = shadowOf(home).getNextStartedActivity();
        ActivityFullImage images = Robolectric.buildActivity(ActivityFullImage.class, full).setup().get();
        ViewPager pager = (ViewPager) images.findViewById(R.id.pager_photogallery);
        // Two images in the gallery, opened at index 1, the one that was tapped.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // The map tile shows the place.
        home.findViewById(R.id.linear_activity_image_map).performClick();
        // The detail's map tile opens the activity map fragment, found by its tag.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(string(R.string.tagActivityMap)) != null);
        final ViewGroup map = (ViewGroup) home.getSupportFragmentManager().findFragmentByTag(string(R.string.tagActivityMap))
                .getView().findViewById(R.id.map_sb_all_activity);
        // Exactly one marker, for this entry.
        waitFor(() -> map.getChildCount() == 1);
        assertEquals(HOUSING + "\n28.6, 77.2", ((TextView) map.getChildAt(0)).getText().toString());
    }

    @Test
    public void leavingADetailBeforeItsReplyKeepsTheList() {
        openSection();
        waitForTitles(Arrays.asList(HOUSING, STATION));
        waitFor(() -> list().getChildCount() > 0);
        prefs().putString(string(R.string.pref_server_url), "http://127.0.0.1:1/"); // the reply will be a failure
        // The detail opens, and its request goes to the unreachable URL.
        list().getChildAt(0).findViewById(R.id.linear_pakhwada_row_main).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        // Back leaves the detail before the failing reply arrives, and that reply must not change
        // the list.
        home.onBackPressed();
        final long end = System.currentTimeMillis() + 1000;
        // A one-second wait gives the failed reply time to arrive and be handled before the list
        // is read again.
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(Arrays.asList(HOUSING, STATION), titles());
    }
}
