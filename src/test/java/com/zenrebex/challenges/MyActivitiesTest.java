/*
 * Robolectric tests for the My Activities screen, which lists the logged-in user's own activities.
 * One test checks the seeded rows and their order and opens a detail from a row. The other fills a
 * first page, stops the server and scrolls, then checks that the failed next-page load leaves the
 * rows and the main layout shown.
 */
package com.zenrebex.challenges;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenrebex.AppHarness;
import com.zenrebex.R;
import com.zenrebex.activity.ActivityHome;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

import static com.zenrebex.AppHarness.logIn;
import static com.zenrebex.AppHarness.openDrawerEntry;
import static com.zenrebex.AppHarness.rowTitle;
import static com.zenrebex.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyActivitiesTest {

    @Rule
    public final AppHarness.Server server = new AppHarness.Server();

    @Test
    public void myActivitiesListsTheUsersOwnActivitiesAndOpensTheirDetail() {
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        logIn(home, "asha", "asha123");
        openDrawerEntry(home, R.id.nav_my_activities);
        RecyclerView list = (RecyclerView) home.findViewById(R.id.recyclerview_activity_invitees);
        // The seed gives this user two activities, listed in the order asserted below.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Cleaning drive at India Gate lawns", rowTitle(list, 0));
        assertEquals("Market waste segregation demo", rowTitle(list, 1));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The detail view appears before its text is filled, so the wait also requires a non-empty
        // title.
        waitFor(() -> home.findViewById(R.id.textview_sb_activity_detail_title) != null
                && ((TextView) home.findViewById(R.id.textview_sb_activity_detail_title)).getText().length() > 0);
        assertEquals("Market waste segregation demo",
                ((TextView) home.findViewById(R.id.textview_sb_activity_detail_title)).getText().toString());
    }

    @Test
    public void aFailedNextPageKeepsTheProfileShown() {
        synchronized (server.store()) {
            for (int i = 0; i < 10; i++) {
                Store.Activity a = new Store.Activity();
                // Ten more activities owned by uid "1" with fresh nids; together with the seeded
                // ones the first page fills to 10 rows.
                a.nid = server.store().newNid();
                a.uid = "1";
                server.store().activities.put(a.nid, a);
            }
        }
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        logIn(home, "asha", "asha123");
        openDrawerEntry(home, R.id.nav_my_activities);
        RecyclerView list = (RecyclerView) home.findViewById(R.id.recyclerview_activity_invitees);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // With the server stopped, the next-page request fails. scrollBy adds a loading row at
        // once (11 rows); the failure removes it again (10 rows), and the main layout must stay
        // visible with the no-records text hidden.
        server.stop();
        list.scrollBy(0, 10000);
        assertEquals(11, list.getAdapter().getItemCount());
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals(View.VISIBLE, home.findViewById(R.id.relative_activity_invitees_main).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.textview_activity_invitees_no_records).getVisibility());
    }
}
