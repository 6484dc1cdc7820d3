/*
 * Robolectric tests for the challenge invitations screen. Each test seeds the stub server's store
 * while holding its lock, builds the home activity, logs in when needed and opens the drawer
 * entry, then drives the take-up and completed pages through their recycler views. The helpers
 * find a page among the child fragments of the tab fragment, so the drawer entry must be open
 * before page, list or pull is called. The tests cover a walk from a completed row into its
 * detail, with a like and the map, then an offline reopen served from the cache; a pull while the
 * next page loads; and a start with no network followed by a refresh.
 */
package com.zenrebex.challenges;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenrebex.AppHarness;
import com.zenrebex.R;
import com.zenrebex.activity.ActivityHome;
import com.zenrebex.activitydetail2.ChallengeTakeupFragment;
import com.zenrebex.activitydetail2.CompletedChallengesFragment;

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
import static com.zenrebex.AppHarness.rowTitle;
import static com.zenrebex.AppHarness.string;
import static com.zenrebex.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChallengesTest {

    /**
     * Gives each test its own stub server. Every read or write of server.store() below holds the
     * store's monitor, so seeding and assertions do not interleave with the app's requests that
     * are handled while waitFor polls.
     */
    @Rule
    public final AppHarness.Server server = new AppHarness.Server();
    /**
     * Set by openChallengeInvitations; a second call replaces it with a new activity, which the
     * offline part of the first test relies on.
     */
    private ActivityHome home;

    /** Opens Challenge Invitations from the drawer of a new home screen. */
    private void openChallengeInvitations() {
        home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        // Login is skipped when the preference says a session exists, e.g. on the second call in
        // the first test, which reuses the login from the first call.
        if (!prefs().getBoolean(string(R.string.pref_login))) {
            logIn(home, "ravi", "ravi123");
        }
        openDrawerEntry(home, R.id.nav_challenge_invitations);
    }

    private Fragment page(Class<? extends Fragment> page) {
        // The tab fragment is tagged with the menu entry's title string; until the drawer entry is
        // opened it is absent and tabs is null.
        Fragment tabs = home.getSupportFragmentManager().findFragmentByTag(string(R.string.menu_challenge_invitations));
        // Returns the first child of the requested class and fails with an AssertionError naming
        // that class when none is attached.
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no page " + page);
    }

    private RecyclerView list(Class<? extends Fragment> page) {
        // Both pages use the same recycler view id, so the lookup is scoped to the page's own
        // view.
        return (RecyclerView) page(page).getView().findViewById(R.id.recyclerview_challenge_comtake);
    }

    /** A pull on the page's list, as the swipe layout reports it. */
    private void pull(Class<? extends Fragment> page) {
        ((SwipeRefreshLayout.OnRefreshListener) page(page)).onRefresh();
    }

    /** A challenge by asha that ravi is invited to, taken up by him or not. */
    private void invite(String nid, boolean takenUp) {
        // The challenge belongs to uid "1" and the invitation links it to the invited email. A
        // taken-up invite also adds a child activity by uid "2" whose parent is the challenge,
        // with nid "9" prepended, e.g. invite("4011", true) stores 4011 and 94011, so the two keys
        // never collide.
        Store.Activity a = new Store.Activity();
        a.nid = nid;
        a.title = "Challenge " + nid;
        a.uid = "1";
        a.type = "challenge";
        server.store().activities.put(nid, a);
        Store.Invitation invitation = new Store.Invitation();
        invitation.challenge = nid;
        invitation.email = "ravi@example.org";
        server.store().invitations.add(invitation);
        if (takenUp) {
            Store.Activity t = new Store.Activity();
            t.nid = "9" + nid;
            t.uid = "2";
            t.parent = nid;
            server.store().activities.put(t.nid, t);
        }
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void takeUpAndCompletedListsOpenTheDetailWhereLikeWorksAndComeFromTheCacheOffline() {
        synchronized (server.store()) {
            // ravi completed the India Gate challenge (seed); he is also invited to the market one.
            Store.Invitation invitation = new Store.Invitation();
            invitation.challenge = "1004";
            invitation.email = "ravi@example.org";
            server.store().invitations.add(invitation);
        }
        openChallengeInvitations();
        // The drawer's entry counts the one not taken up yet.
        NavigationView drawer = (NavigationView) home.findViewById(R.id.navigation_view);
        // The drawer counts invitations not yet taken up: only 1004 here, hence "(1)".
        assertEquals(string(R.string.menu_challenge_invitations) + " (1)",
                drawer.getMenu().findItem(R.id.nav_challenge_invitations).getTitle().toString());
        // Rows arrive from the server asynchronously, so both lists are polled until their first
        // row carries the expected title.
        waitFor(() -> rowTitle(list(ChallengeTakeupFragment.class), 0).equals("Market waste segregation demo"));
        waitFor(() -> rowTitle(list(CompletedChallengesFragment.class), 0).equals("Cleaning drive at India Gate lawns"));

        RecyclerView completed = list(CompletedChallengesFragment.class);
        // Tapping the completed row opens the activity detail in the same home activity.
        completed.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> home.findViewById(R.id.textview_sb_activity_detail_title) != null);
        assertEquals("Cleaning drive at India Gate lawns", text(R.id.textview_sb_activity_detail_title));
        // The seeded challenge starts with 2 likes and uses the plural string.
        assertEquals("2 " + string(R.string.sbchallenge_likes), text(R.id.textview_sb_activity_detail_likes));

        // The like button toggles the user's like off: the count drops to 1 with the singular
        // string, and the store no longer lists uid "2" among the likes of 1001.
        home.findViewById(R.id.imageview_sb_activity_detail_like).performClick();
        waitFor(() -> text(R.id.textview_sb_activity_detail_likes).equals("1 " + string(R.string.sbchallenge_like)));
        synchronized (server.store()) {
            assertFalse(server.store().likesOf("1001").contains("2"));
        }
        // Tapping the image/map area adds a fragment tagged with the map tag.
        home.findViewById(R.id.linear_activity_image_map).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(string(R.string.tagActivityMap)) != null);

        // A null active network reads as offline. Reopening must fill both pages from the cache,
        // and the completed row shows 1 like, which is the count after the unlike, so the cache
        // was updated by the like click.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        openChallengeInvitations();
        assertEquals("Market waste segregation demo", rowTitle(list(ChallengeTakeupFragment.class), 0));
        RecyclerView cached = list(CompletedChallengesFragment.class);
        assertEquals("Cleaning drive at India Gate lawns", rowTitle(cached, 0));
        assertEquals("1 " + string(R.string.sbchallenge_like), ((TextView) cached.findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.textview_sb_activity_raw_likes)).getText().toString());
    }

    @Test
    public void aPullWhileTheNextPageLoadsKeepsEveryRow() {
        synchronized (server.store()) {
            // For i from 10 to 20 this seeds 11 open invites (3010 to 3020) and, from i = 11 on,
            // 10 taken-up ones (4011 to 4020). Each page is then expected to show 10 rows first
            // and 11 in total.
            for (int i = 10; i < 21; i++) {
                invite("30" + i, false);
                if (i > 10) {
                    invite("40" + i, true);
                }
            }
        }
        openChallengeInvitations();
        for (Class<? extends Fragment> page : Arrays.asList(ChallengeTakeupFragment.class, CompletedChallengesFragment.class)) {
            RecyclerView list = list(page);
            waitFor(() -> list.getAdapter().getItemCount() == 10);
            // Measuring and laying out at 480x300 gives the list a real size, so scrollBy reaches
            // the end and asks for the next page; the pull then arrives while that load is
            // pending.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 300);
            list.scrollBy(0, 5000);
            pull(page);
            waitFor(() -> list.getAdapter().getItemViewType(list.getAdapter().getItemCount() - 1) != 0);
            // 11 rows after the pull means the refresh did not drop the rows brought by the next
            // page.
            assertEquals(11, list.getAdapter().getItemCount());
        }
    }

    @Test
    public void listsHiddenByAnEmptyOfflineStartShowTheRowsARefreshBrings() {
        synchronized (server.store()) {
            invite("3010", false);
        }
        ConnectivityManager network = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the screen opens offline.
        NetworkInfo online = network.getActiveNetworkInfo();
        home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        logIn(home, "ravi", "ravi123");
        // Login happens online, but the drawer entry opens with no network, so both pages start
        // empty and hidden. With the network back, a pull must load one row per page and make the
        // list visible.
        shadowOf(network).setActiveNetworkInfo(null);
        openDrawerEntry(home, R.id.nav_challenge_invitations);
        shadowOf(network).setActiveNetworkInfo(online);
        for (Class<? extends Fragment> page : Arrays.asList(ChallengeTakeupFragment.class, CompletedChallengesFragment.class)) {
            pull(page);
            waitFor(() -> list(page).getAdapter().getItemCount() == 1);
            assertEquals(View.VISIBLE, list(page).getVisibility());
        }
    }
}
