/*
 * Robolectric tests of the home screen's six counters, its spinner, its tiles and its header, run
 * against a stub server from a JUnit rule. COUNTS and KEYS are parallel arrays: the counter view
 * at index i shows the value kept in preferences under KEYS[i], and keep() and shown() both walk
 * them in that order. Two tests hold the stub store's lock while building the activity, so the
 * screen is checked as it is before the server's reply lands, then released to check the reply.
 * The tile helper opens each section, checks its fragment tag and header, and returns home.
 */
package com.zenrebex.home;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.zenrebex.AppHarness;
import com.zenrebex.R;
import com.zenrebex.activity.ActivityHome;
import com.zenrebex.challenge.ActivityTabsFragment;
import com.zenrebex.fragments.LoginFragment;
import com.zenrebex.pakhwada.PakhwadaPagerFragment;
import com.zenrebex.pledge.PledgeTabsFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubserver.Store;

import static com.zenrebex.AppHarness.app;
import static com.zenrebex.AppHarness.logIn;
import static com.zenrebex.AppHarness.openDrawerEntry;
import static com.zenrebex.AppHarness.prefs;
import static com.zenrebex.AppHarness.string;
import static com.zenrebex.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The order must match KEYS index for index, and the expected strings in the tests list the
     * counts in this order.
     */
    private static final int[] COUNTS = {R.id.textview_pledges_taken, R.id.textview_challenges_done,
            R.id.textview_activities_done, R.id.textview_active_participants, R.id.textview_contributed_hours,
            R.id.textview_pakhwada_activities};
    private static final int[] KEYS = {R.string.pref_home_pledge_count, R.string.pref_home_challenges_done,
            R.string.pref_home_activities_done, R.string.pref_home_active_participants,
            R.string.pref_home_contributed_hours, R.string.pref_home_pakhwada_activities};

    @Rule
    public final AppHarness.Server server = new AppHarness.Server();

    private static String[] shown(ActivityHome home) {
        String[] texts = new String[COUNTS.length];
        for (int i = 0; i < COUNTS.length; i++) {
            texts[i] = ((TextView) home.findViewById(COUNTS[i])).getText().toString();
        }
        return texts;
    }

    /**
     * Takes one value per key in KEYS order; fewer than six arguments throw
     * ArrayIndexOutOfBoundsException, and extra ones are ignored.
     */
    private static void keep(String... counts) {
        for (int i = 0; i < KEYS.length; i++) {
            prefs().putString(string(KEYS[i]), counts[i]);
        }
    }

    private static String header(ActivityHome home) {
        return ((TextView) home.findViewById(R.id.textview_header)).getText().toString();
    }

    private static boolean logoShown(ActivityHome home) {
        return home.findViewById(R.id.imageview_logo).getVisibility() == View.VISIBLE;
    }

    // The server's reply waits while the test holds its store, so what shows before it is the kept counts.
    @Test
    public void startShowsTheKeptCountsThenTheServersFormattedAndKeepsThem() {
        keep("1.5K", "12", "40", "9", "2M", "3");
        final ActivityHome home;
        synchronized (server.store()) {
            for (Store.Activity a : server.store().activities.values()) {
                // Zeroing every activity's effort first makes the contributed hours total exactly
                // the one value set next.
                a.effort = "0";
            }
            // A total of 2340000 is shown formatted as 2.3M in the fifth counter; without the
            // zeroing, the stored efforts total 23, as the next test shows.
            server.store().activities.values().iterator().next().effort = "2340000";
            home = Robolectric.buildActivity(ActivityHome.class).setup().get();
            // Still inside the lock, so these checks see the screen built from the kept
            // preferences alone.
            assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_content_frame) instanceof HomeFragment);
            assertEquals(string(R.string.app_name), header(home));
            assertTrue(logoShown(home));
            assertEquals("[1.5K, 12, 40, 9, 2M, 3]", Arrays.toString(shown(home)));
            // Counts are kept, so no spinner shows while the reply is pending.
            assertEquals(View.GONE, home.findViewById(R.id.progressbar_home).getVisibility());
        }
        // The fifth counter turning to 2.3M marks the reply as arrived; the other counters are the
        // store's own totals.
        waitFor(() -> "2.3M".equals(shown(home)[4]));
        assertEquals("[2, 2, 7, 3, 2.3M, 4]", Arrays.toString(shown(home)));
        // The formatted strings, not the raw numbers, are written back to preferences.
        assertEquals("2.3M", prefs().getStringOrEmpty(string(R.string.pref_home_contributed_hours)));
        assertEquals("7", prefs().getStringOrEmpty(string(R.string.pref_home_activities_done)));
    }

    @Test
    public void withNothingKeptZerosShowAndTheSpinnerRunsUntilTheReply() {
        final ActivityHome home;
        synchronized (server.store()) {
            home = Robolectric.buildActivity(ActivityHome.class).setup().get();
            // With nothing kept, each counter shows 0 and the spinner is visible.
            assertEquals("[0, 0, 0, 0, 0, 0]", Arrays.toString(shown(home)));
            assertEquals(View.VISIBLE, home.findViewById(R.id.progressbar_home).getVisibility());
        }
        waitFor(() -> home.findViewById(R.id.progressbar_home).getVisibility() == View.GONE);
        // The same totals as the first test, except that the unchanged efforts sum to 23, shown
        // without formatting.
        assertEquals("[2, 2, 7, 3, 23, 4]", Arrays.toString(shown(home)));
    }

    @Test
    public void unreachableOrOfflineTheKeptCountsStay() {
        keep("1.5K", "12", "40", "9", "2M", "3");
        // With the server stopped the request fails, and that failure must leave both the shown
        // and the kept counts untouched.
        server.stop();
        final ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        // The snackbar view exists only once a message has been shown, so its appearance marks the
        // failure as handled.
        waitFor(() -> home.findViewById(R.id.snackbar_text) != null);
        assertEquals(string(R.string.message_something_wrong), ((TextView) home.findViewById(R.id.snackbar_text)).getText().toString());
        assertEquals("[1.5K, 12, 40, 9, 2M, 3]", Arrays.toString(shown(home)));
        assertEquals("1.5K", prefs().getStringOrEmpty(string(R.string.pref_home_pledge_count)));

        // A null active network reports no connection, and the second activity must show
        // msg_connection rather than the generic failure text.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityHome offline = Robolectric.buildActivity(ActivityHome.class).setup().get();
        // Idling the main looper runs the posted work that shows the snackbar.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(string(R.string.msg_connection), ((TextView) offline.findViewById(R.id.snackbar_text)).getText().toString());
        assertEquals("[1.5K, 12, 40, 9, 2M, 3]", Arrays.toString(shown(offline)));
    }

    /** Clicks the tile, checks the section on top and its header, then goes back to the home screen, its header and no section's actions. */
    private static Fragment tile(ActivityHome home, int tile, String tag, String header) {
        home.findViewById(tile).performClick();
        // Runs the fragment transaction the click queued, so the section is in the content frame
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment section = home.getSupportFragmentManager().findFragmentById(R.id.fragment_content_frame);
        assertEquals(tag, section.getTag());
        assertEquals(header, header(home));
        assertFalse(logoShown(home));
        // Back must return to HomeFragment; the idle lets that finish before the frame is read.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_content_frame) instanceof HomeFragment);
        assertEquals(string(R.string.app_name), header(home));
        assertTrue(logoShown(home));
        // An empty toolbar menu shows that the section's actions left with it.
        assertEquals(0, ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().size());
        return section;
    }

    @Test
    public void eachTileOpensItsSectionAndThePledgeAsksForALoginFirst() {
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        assertTrue(tile(home, R.id.relative_activity, string(R.string.tag_sb_activity), string(R.string.header_sb_activities)) instanceof ActivityTabsFragment);
        assertTrue(tile(home, R.id.relative_pakhwada, string(R.string.tag_sb_pakhwada), string(R.string.header_sb_pakhwada)) instanceof PakhwadaPagerFragment);
        assertTrue(tile(home, R.id.relative_rating, string(R.string.tagRlb), string(R.string.header_rlb)) instanceof RlbFragment);
        // Logged out, the pledge tile opens the login fragment instead of the pledge section.
        assertTrue(tile(home, R.id.linear_pledge, string(R.string.menu_login), string(R.string.header_login)) instanceof LoginFragment);

        logIn(home, "asha", "asha123");
        // The drawer's home entry brings the home screen back, and its header and logo are checked
        // before the pledge tile is tried again.
        openDrawerEntry(home, R.id.nav_home);
        assertEquals(string(R.string.app_name), header(home));
        assertTrue(logoShown(home));
        // Logged in, the same tile now opens the pledge tabs.
        assertTrue(tile(home, R.id.linear_pledge, string(R.string.tag_pledge), string(R.string.header_pledge)) instanceof PledgeTabsFragment);
    }
}
