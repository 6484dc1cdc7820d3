/*
 * Robolectric tests drive ActivityHome through the Participants drawer entry against the stub
 * server that the `Server` rule provides. Each test seeds or reads that server's store, opens the
 * list, and then waits on adapter counts or attached rows while pages load, searches return or a
 * like goes through. `shown` and `row` read rows by a text view id. `openTimelineOf` leads from a
 * list row to a participant's activity timeline, which the like and paging tests share. Going
 * offline means clearing the shadow ConnectivityManager's active network; the test then reopens
 * the screen and expects the earlier fetched data.
 */
package com.zenrebex.participants;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrebex.AppHarness;
import com.zenrebex.R;
import com.zenrebex.activity.ActivityHome;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
public class ParticipantsTest {

    /**
     * Every read or write of this rule's store in these tests is done inside `synchronized
     * (server.store())`, so all of them share one lock with each other.
     */
    @Rule
    public final AppHarness.Server server = new AppHarness.Server();
    private ActivityHome home;

    @Before
    public void setUp() {
        // Each test starts from a newly built, fully set-up home activity, and every helper below
        // works on it.
        home = Robolectric.buildActivity(ActivityHome.class).setup().get();
    }

    /**
     * Tests call this again after going offline so that the list is loaded anew; the returned view
     * belongs to whatever fragment holds the participants tag at that moment.
     */
    private View openParticipants() {
        openDrawerEntry(home, R.id.nav_participants);
        return home.getSupportFragmentManager().findFragmentByTag(string(R.string.tag_participants)).getView();
    }

    /** The texts of the rows on screen, read from the view of the given id in each. */
    private static List<String> shown(RecyclerView list, int textId) {
        // Only attached children are read, not every adapter item, so rows scrolled off screen are
        // absent; rows without the given view are skipped.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(textId);
            if (text != null) out.add(text.getText().toString());
        }
        return out;
    }

    /**
     * Returns the first attached row whose text matches exactly; if none matches it fails with the
     * visible texts instead of returning null.
     */
    private static View row(RecyclerView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = (TextView) list.getChildAt(i).findViewById(textId);
            if (view != null && view.getText().toString().equals(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text + " in " + shown(list, textId));
    }

    /** Eleven more participants, walker10 to walker20: fifteen in all, more than the first page of twelve. */
    private void addWalkers() {
        // The loop runs i = 10 to 20, adding eleven users with uids "10" to "20"; with the four
        // participants the other tests count, that gives fifteen.
        synchronized (server.store()) {
            for (int i = 10; i < 21; i++) {
                Store.User u = new Store.User();
                u.uid = String.valueOf(i);
                u.name = "walker" + i;
                server.store().users.put(u.uid, u);
            }
        }
    }

    @Test
    @Config(qualifiers = "w320dp-h320dp")
    public void listPagesSearchesClearsAndComesFromTheCacheOffline() {
        addWalkers();
        View screen = openParticipants();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_participants);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        // Only the first three visible rows are compared, in the order the list shows them.
        assertEquals(Arrays.asList("Asha Verma", "john", "Meena Iyer"), shown(list, R.id.textview_participants_raw_username).subList(0, 3));

        // The first scroll triggers the second page, taking the count from 12 to 15; the second
        // scroll brings the end into view so that walker20 is the last attached row.
        list.scrollBy(0, 2000);
        waitFor(() -> list.getAdapter().getItemCount() == 15);
        list.scrollBy(0, 2000);
        List<String> end = shown(list, R.id.textview_participants_raw_username);
        assertEquals("walker20", end.get(end.size() - 1));

        ((EditText) screen.findViewById(R.id.ediitext_search_participants)).setText("ravi");
        screen.findViewById(R.id.imageview_search_participants).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Ravi Kumar"), shown(list, R.id.textview_participants_raw_username));

        // Cancelling the search brings back only the first page of 12, not all 15.
        screen.findViewById(R.id.imageview_cancel_participants).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 12);

        // A null active network counts as offline; the reopened list must then hold all 15
        // participants fetched earlier, not the 12 last shown.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        screen = openParticipants();
        RecyclerView cached = (RecyclerView) screen.findViewById(R.id.recycler_participants);
        waitFor(() -> cached.getChildCount() > 0);
        assertEquals(15, cached.getAdapter().getItemCount());
        assertEquals("Asha Verma", shown(cached, R.id.textview_participants_raw_username).get(0));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void onAPhoneEachCardShowsThePictureAboveTheNameAndScrollingLoadsTheNextPage() {
        addWalkers();
        RecyclerView list = (RecyclerView) openParticipants().findViewById(R.id.recycler_participants);
        // Waiting for attached children as well as the count ensures card 0 has been laid out
        // before its view bounds are compared.
        waitFor(() -> list.getAdapter().getItemCount() == 12 && list.getChildCount() > 0);
        View card = list.getChildAt(0);
        // A picture bottom at or above the name's top means the picture is stacked above the name
        // on this 360x640 screen.
        assertTrue(card.findViewById(R.id.imageview_participants_raw_user_pic).getBottom()
                <= card.findViewById(R.id.textview_participants_raw_username).getTop());
        list.scrollBy(0, 2000);
        waitFor(() -> list.getAdapter().getItemCount() == 15);
    }

    @Test
    public void openedTwiceOnlineEachParticipantShowsOnceOffline() {
        // Two online loads of the same four participants must not leave eight in the cache, which
        // the offline count of 4 checks.
        for (int i = 0; i < 2; i++) {
            RecyclerView list = (RecyclerView) openParticipants().findViewById(R.id.recycler_participants);
            waitFor(() -> list.getAdapter().getItemCount() == 4);
        }
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RecyclerView cached = (RecyclerView) openParticipants().findViewById(R.id.recycler_participants);
        waitFor(() -> cached.getChildCount() > 0);
        assertEquals(4, cached.getAdapter().getItemCount());
    }

    /** Opens Participants from the drawer and the named participant from the grid. */
    private RecyclerView openTimelineOf(String name) {
        RecyclerView list = (RecyclerView) openParticipants().findViewById(R.id.recycler_participants);
        waitFor(() -> list.getChildCount() > 0);
        row(list, R.id.textview_participants_raw_username, name).performClick();
        // Idling the main looper lets the click's fragment transaction run before the detail
        // fragment is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        View detail = home.getSupportFragmentManager().findFragmentByTag(string(R.string.tag_individual_main_fragment)).getView();
        RecyclerView timeline = (RecyclerView) detail.findViewById(R.id.recyclerview_participants_all);
        waitFor(() -> timeline.getChildCount() > 0);
        return timeline;
    }

    @Test
    public void participantOpensTheirActivitiesAndAnActivityItsDetail() {
        RecyclerView timeline = openTimelineOf("Ravi Kumar");
        assertEquals("Ravi Kumar", ((TextView) home.findViewById(R.id.textview_header)).getText().toString());
        assertEquals(3, timeline.getAdapter().getItemCount());
        assertEquals("Took up the India Gate challenge", shown(timeline, R.id.textview_sb_activity_raw_title).get(0));

        // The click goes to the row's inner layout, not to the row view itself; the detail title
        // is then waited on because it fills in asynchronously.
        row(timeline, R.id.textview_sb_activity_raw_title, "Took up the India Gate challenge")
                .findViewById(R.id.linear_sb_activity_raw_main).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = (TextView) home.getSupportFragmentManager().findFragmentByTag(string(R.string.tag_sbactivity_detail))
                .getView().findViewById(R.id.textview_sb_activity_detail_title);
        waitFor(() -> title.getText().toString().equals("Took up the India Gate challenge"));
    }

    @Test
    public void participantWithoutANameGetsTheFallbackHeader() {
        synchronized (server.store()) {
            Store.User u = new Store.User();
            u.uid = "9";
            // The nameless participant has uid "9"; the test clicks row 0 and expects the fallback
            // header, so this participant must be listed first.
            u.name = "";
            server.store().users.put(u.uid, u);
        }
        RecyclerView list = (RecyclerView) openParticipants().findViewById(R.id.recycler_participants);
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(string(R.string.Sb_Participant), ((TextView) home.findViewById(R.id.textview_header)).getText().toString());
    }

    @Test
    public void likeFromTheRowIsStoredCountedAndCached() {
        logIn(home, "asha", "asha123");
        RecyclerView timeline = openTimelineOf("Ravi Kumar");
        View row = row(timeline, R.id.textview_sb_activity_raw_title, "Took up the India Gate challenge");
        row.findViewById(R.id.imageview_sb_activity_raw_like).performClick();
        // Only child 0 is read, so the India Gate activity must be the first row, as the previous
        // test asserts.
        waitFor(() -> "1 Like".equals(((TextView) timeline.getChildAt(0).findViewById(R.id.textview_sb_activity_raw_likes)).getText().toString()));
        synchronized (server.store()) {
            // After one like, activity "1006" holds exactly one liker id, "1".
            assertEquals(Arrays.asList("1"), new ArrayList<>(server.store().likesOf("1006")));
        }

        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Offline, the reopened timeline must still show "1 Like", so the new count reached the
        // cache.
        RecyclerView cached = openTimelineOf("Ravi Kumar");
        assertEquals("1 Like", ((TextView) row(cached, R.id.textview_sb_activity_raw_title, "Took up the India Gate challenge")
                .findViewById(R.id.textview_sb_activity_raw_likes)).getText().toString());
    }

    private static String dialogMessage() {
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void likeWithAnExpiredSessionOrLoggedOutAsksToLogIn() {
        logIn(home, "asha", "asha123");
        synchronized (server.store()) {
            // Clearing the server's sessions makes the app's stored login invalid: the first like
            // gets the session-expired dialog and pref_login becomes false.
            server.store().sessions.clear();
        }
        RecyclerView timeline = openTimelineOf("Ravi Kumar");
        View like = timeline.getChildAt(0).findViewById(R.id.imageview_sb_activity_raw_like);
        like.performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && dialogMessage().equals(string(R.string.session_expired)));
        assertFalse(prefs().getBoolean(string(R.string.pref_login)));

        // Now logged out, a second tap shows the log-in-to-like message after only a looper idle,
        // and no like is stored.
        like.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(string(R.string.logintolike), dialogMessage());
        synchronized (server.store()) {
            assertTrue(server.store().likesOf("1006").isEmpty());
        }
    }

    @Test
    public void aPullAfterAPageWasAddedShowsNoPageFooter() {
        synchronized (server.store()) {
            // Eight extra activities for uid "2" ("300" to "307") are added to the timeline, whose
            // first page the test then waits to hold 10 items.
            for (int i = 0; i < 8; i++) {
                Store.Activity a = new Store.Activity();
                a.nid = "30" + i;
                a.uid = "2";
                server.store().activities.put(a.nid, a);
            }
        }
        RecyclerView timeline = openTimelineOf("Ravi Kumar");
        waitFor(() -> timeline.getAdapter().getItemCount() == 10);
        timeline.scrollBy(0, 5000);
        // After the scroll, the count must reach 11 with the item at position 10 having a view
        // type other than 0.
        waitFor(() -> timeline.getAdapter().getItemCount() == 11 && timeline.getAdapter().getItemViewType(10) != 0);
        ((ParticipantDetailFragment) home.getSupportFragmentManager().findFragmentByTag(string(R.string.tag_individual_main_fragment))).onRefresh();
        // onRefresh is called directly: the count is still 11 right after the call and only drops
        // back to 10 once the reload completes.
        assertEquals(11, timeline.getAdapter().getItemCount());
        waitFor(() -> timeline.getAdapter().getItemCount() == 10);
    }
}
