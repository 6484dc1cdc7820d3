/*
 * Exercises the activity detail screen and the list rows that open it, against the server rule:
 * opening a row, its image and map links, an invitee's profile, offline reads from a cache, likes
 * and sharing. Each test starts home with the device at fixed coordinates; helpers open the
 * Activities drawer entry, look up fragments by tag after idling the main looper, and read text
 * views. Several tests hold the server store's monitor in synchronized blocks; as their comments
 * note, replies wait meanwhile, which keeps a request in flight while the UI is changed or the
 * server stopped. Likes are checked on the server through store().likesOf.
 */
package com.zenrebex.activitydetail;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrebex.AppHarness;
import com.zenrebex.R;
import com.zenrebex.activity.ActivityFullImage;
import com.zenrebex.activity.ActivityHome;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Store;

import static com.zenrebex.AppHarness.app;
import static com.zenrebex.AppHarness.deviceAt;
import static com.zenrebex.AppHarness.logIn;
import static com.zenrebex.AppHarness.openDrawerEntry;
import static com.zenrebex.AppHarness.string;
import static com.zenrebex.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An activity's detail from a list row, its images, place and invitees; likes and sharing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class ActivityDetailTest {

    /**
     * One server per test; its url() builds expected links and its store() is read and changed
     * under its monitor.
     */
    @Rule
    public final AppHarness.Server server = new AppHarness.Server();
    private ActivityHome home;

    @Before
    public void setUp() {
        // The same coordinates appear in the map marker text the first test expects.
        deviceAt(28.6129, 77.2295);
        home = Robolectric.buildActivity(ActivityHome.class).setup().get();
    }

    /** Opens the Activities section and waits for its first row (India Gate, 1001). */
    private View firstRow() {
        openDrawerEntry(home, R.id.nav_activities);
        // Rows arrive asynchronously, so the first row is read only once the list has a child.
        waitFor(() -> list().getChildCount() > 0);
        return list().getChildAt(0);
    }

    private RecyclerView list() {
        return home.findViewById(R.id.recyclerview_all_activity);
    }

    private View screen(int tagId) {
        // Idling first lets a pending fragment transaction commit, so the tag lookup finds the
        // fragment just shown.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentByTag(string(tagId)).getView();
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void offline() {
        // A null active network is how these tests put the app offline.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void aRowOpensTheDetailWithItsImagesPlaceAndInvitees() {
        firstRow().performClick();
        View detail = screen(R.string.tagActivityDetail);
        // Detail fields are filled after the reply arrives, so the title is awaited before the
        // other fields are read.
        waitFor(() -> text(detail, R.id.textview_sb_activity_detail_title).equals("Cleaning drive at India Gate lawns"));
        assertEquals("Asha Verma", text(detail, R.id.textview_sb_activity_detail_username));
        assertTrue(text(detail, R.id.textview_sb_activity_detail_description).startsWith("Residents swept the lawns"));

        // The first image view opens the full-image screen; the asserted extras show it receives
        // the second image URL and names slot two as the one to show.
        detail.findViewById(R.id.linear_activity_image_one).performClick();
        Intent fullImage = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityFullImage.class.getName(), fullImage.getComponent().getClassName());
        assertEquals(server.url() + "files/act-1001-b.png", fullImage.getStringExtra(string(R.string.image_activity_img_two)));
        assertEquals(string(R.string.image_activity_img_two), fullImage.getStringExtra(string(R.string.image_activity_img_type)));

        ViewGroup invitees = detail.findViewById(R.id.linear_sb_activity_detail_invitees);
        // Two invitee rows are listed; tapping the first opens a profile whose timeline is
        // expected to hold three entries.
        assertEquals(2, invitees.getChildCount());
        assertEquals("Ravi Kumar", text(invitees.getChildAt(0), R.id.textview_sb_activity_invitees));
        invitees.getChildAt(0).performClick();
        View profile = screen(R.string.tag_sb_challenge_invitee_listview);
        RecyclerView timeline = profile.findViewById(R.id.recyclerview_activity_invitees);
        waitFor(() -> timeline.getChildCount() == 3);
        assertEquals("Ravi Kumar", text(profile, R.id.textview_activity_invitees_username));
        assertEquals("Took up the India Gate challenge", text(timeline.getChildAt(0), R.id.textview_sb_activity_invitee_raw_title));

        // Back returns from the profile to the detail so its map link can be tapped.
        home.onBackPressed();
        detail.findViewById(R.id.linear_activity_image_map).performClick();
        ViewGroup map = screen(R.string.tagActivityMap).findViewById(R.id.map_sb_all_activity);
        waitFor(() -> map.getChildCount() == 1);
        // A marker is shown as a text view of title, newline and coordinates, here the device's
        // own position.
        assertEquals("Cleaning drive at India Gate lawns\n28.6129, 77.2295", ((TextView) map.getChildAt(0)).getText().toString());
    }

    @Test
    public void offlineTheDetailComesFromTheCache() {
        // The first online visit is what fills the cache; waiting for a title means the detail has
        // arrived before going offline.
        firstRow().performClick();
        View online = screen(R.string.tagActivityDetail);
        waitFor(() -> text(online, R.id.textview_sb_activity_detail_title).length() > 0);
        home.onBackPressed();
        offline();

        // Offline, the same row still yields the cached title and both invitees.
        list().getChildAt(0).performClick();
        View detail = screen(R.string.tagActivityDetail);
        assertEquals("Cleaning drive at India Gate lawns", text(detail, R.id.textview_sb_activity_detail_title));
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.linear_sb_activity_detail_invitees)).getChildCount());
    }

    @Test
    public void likeTogglesTheCountOnTheServerAndTheRowAndTheCacheKeepsIt() {
        // Likes need a logged-in user; a guest gets the login prompt instead, as the last test
        // shows.
        logIn(home, "asha", "asha123");
        View likes = firstRow().findViewById(R.id.textview_sb_activity_raw_likes);
        assertEquals("2 Likes", ((TextView) likes).getText().toString());

        // Each tap toggles: 2 Likes becomes 3 and the server's like set for 1001 gains "1"; the
        // next tap brings it back to 2 and removes it.
        list().getChildAt(0).findViewById(R.id.imageview_sb_activity_raw_like).performClick();
        waitFor(() -> text(list().getChildAt(0), R.id.textview_sb_activity_raw_likes).equals("3 Likes"));
        // Store reads take its monitor, the same one the tests hold to keep server replies
        // waiting.
        synchronized (server.store()) {
            assertTrue(server.store().likesOf("1001").contains("1"));
        }
        list().getChildAt(0).findViewById(R.id.imageview_sb_activity_raw_like).performClick();
        waitFor(() -> text(list().getChildAt(0), R.id.textview_sb_activity_raw_likes).equals("2 Likes"));
        synchronized (server.store()) {
            assertFalse(server.store().likesOf("1001").contains("1"));
        }

        list().getChildAt(0).findViewById(R.id.imageview_sb_activity_raw_like).performClick();
        waitFor(() -> text(list().getChildAt(0), R.id.textview_sb_activity_raw_likes).equals("3 Likes"));
        // After a third tap, going offline and reopening the list still shows 3 Likes, so the
        // cached row was updated by the like.
        offline();
        assertEquals("3 Likes", text(firstRow(), R.id.textview_sb_activity_raw_likes));
    }

    @Test
    public void anExpiredSessionOnALikeStopsTheClickedRowsSpinner() {
        synchronized (server.store()) {
            // A second activity with a theme, placed near the device, makes the Theme tab list two
            // rows.
            Store.Activity near = new Store.Activity();
            near.nid = server.store().newNid();
            near.title = "Gate lawns again";
            near.theme = "34841";
            near.lat = 28.6140;
            near.lng = 77.2295;
            server.store().activities.put(near.nid, near);
        }
        logIn(home, "asha", "asha123");
        synchronized (server.store()) {
            // Clearing the server's sessions makes the next like fail as an expired session while
            // the app still counts itself logged in.
            server.store().sessions.clear();
        }
        openDrawerEntry(home, R.id.nav_activities);
        home.findViewById(R.id.button_sb_activity_theme).performClick();
        waitFor(() -> list() != null && list().getChildCount() == 2);
        View second = list().getChildAt(1);
        // The like is on row 1, so the test checks that the clicked row's spinner, not row 0's, is
        // hidden after the error dialog.
        second.findViewById(R.id.imageview_sb_activity_raw_like).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(string(R.string.session_expired), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        waitFor(() -> list().getChildAt(1).findViewById(R.id.progress_activity_row_like).getVisibility() == View.GONE);
    }

    @Test
    public void aLikeAnsweredAfterASearchNarrowedTheListLeavesTheFoundRow() throws Exception {
        logIn(home, "asha", "asha123");
        // firstRow loads the unfiltered list before the search narrows it.
        firstRow();
        MenuItem search = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("plastic", true);
        Thread.sleep(500); // the search's reply is queued first
        // Row 3 of the full list is liked after the search has started; when the list has become
        // the single found row, its spinner must be gone and the like must still have reached
        // activity 1003.
        list().getChildAt(3).findViewById(R.id.imageview_sb_activity_raw_like).performClick();
        waitFor(() -> list().getChildCount() == 1 && text(list().getChildAt(0), R.id.textview_sb_activity_raw_title).startsWith("Plastic"));
        assertEquals(View.GONE, list().getChildAt(0).findViewById(R.id.progress_activity_row_like).getVisibility());
        synchronized (server.store()) {
            assertTrue(server.store().likesOf("1003").contains("1"));
        }
    }

    /** Eight more activities nearby, so the list has a next page. */
    private void addNearActivities() {
        // Eight more activities at the device's position push the list beyond a first page of 10.
        synchronized (server.store()) {
            for (int i = 0; i < 8; i++) {
                Store.Activity near = new Store.Activity();
                near.nid = server.store().newNid();
                near.lat = 28.6129;
                near.lng = 77.2295;
                server.store().activities.put(near.nid, near);
            }
        }
    }

    @Test
    public void aFailedLikeWhileTheNextPageLoadsStopsItsSpinner() {
        addNearActivities();
        logIn(home, "asha", "asha123");
        firstRow();
        // Ten items mean the first page is full and a scroll to the end will ask for the next.
        waitFor(() -> list().getAdapter().getItemCount() == 10);
        // With the server stopped, both the like and the next-page request fail.
        server.stop();
        list().getChildAt(0).findViewById(R.id.imageview_sb_activity_raw_like).performClick();
        list().scrollBy(0, 10000);
        // While the next page loads the adapter holds one extra item for the loading row: 10 + 1 =
        // 11.
        assertEquals(11, list().getAdapter().getItemCount());
        // After both failures the loading row is gone, back to 10, and row 0's like spinner is
        // hidden.
        waitFor(() -> list().getAdapter().getItemCount() == 10 && list().getChildAt(0).findViewById(R.id.progress_activity_row_like).getVisibility() == View.GONE);
    }

    @Test
    public void aSearchWhileTheNextPageLoadsDropsItsLoadingRow() {
        addNearActivities();
        firstRow();
        waitFor(() -> list().getAdapter().getItemCount() == 10);
        MenuItem search = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        synchronized (server.store()) { // the replies wait, then the network drops
            // Inside the lock the scroll starts a next-page request, then the search starts, and
            // the server stops before either is answered.
            list().scrollBy(0, 10000);
            search.expandActionView();
            ((SearchView) search.getActionView()).setQuery("plastic", true);
            server.stop();
        }
        // The list's progress bar hiding marks the end of the failed loads.
        waitFor(() -> home.findViewById(R.id.progressbar_all_activity).getVisibility() == View.GONE);
        // Only the ten loaded rows remain; the loading row added by the scroll has been dropped.
        assertEquals(10, list().getAdapter().getItemCount());
    }

    @Test
    public void shareBeforeTheDetailArrivesDoesNothing() {
        firstRow().performClick();
        synchronized (server.store()) { // holds the detail's reply
            // The tap happens while the detail reply is held, so there is nothing to share yet and
            // no activity starts.
            screen(R.string.tagActivityDetail).findViewById(R.id.imageview_sb_activity_detail_share).performClick();
        }
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aGuestIsOfferedTheLoginAndShareSendsTheText() {
        View row = firstRow();
        // As a guest, a like tap shows the login prompt instead of calling the server.
        row.findViewById(R.id.imageview_sb_activity_raw_like).performClick();
        assertEquals(string(R.string.logintolike), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        row.findViewById(R.id.imageview_sb_activity_raw_share).performClick();
        // Sharing starts a chooser, so the text is read from the intent wrapped in its
        // EXTRA_INTENT.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the title, two fixed tags and the server URL's node path for activity
        // 1001.
        assertEquals("Cleaning drive at India Gate lawns #MyCleanIndia @MyGovIndia " + server.url() + "node/1001",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
