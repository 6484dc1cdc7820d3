package com.zenrebex.rating;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenrebex.AppHarness;
import com.zenrebex.R;
import com.zenrebex.activity.ActivityHome;
import com.zenrebex.activity.ActivityRatingAndRankingFilter;
import com.zenrebex.activity.ActivityRlbFilter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import stubserver.Store;

import static com.zenrebex.AppHarness.app;
import static com.zenrebex.AppHarness.deviceAt;
import static com.zenrebex.AppHarness.logIn;
import static com.zenrebex.AppHarness.openDrawerEntry;
import static com.zenrebex.AppHarness.string;
import static com.zenrebex.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    @Rule
    public final AppHarness.Server server = new AppHarness.Server();
    private ActivityHome home;

    @Before
    public void setUp() {
        // The device stands at Connaught Place: the Delhi places are within the 7 km radius,
        // the Noida one is not.
        deviceAt(28.6315, 77.2167);
    }

    /** Opens the section from the drawer, logged in first when a user is given, and returns its pager. */
    private ViewPager openSection(String... user) {
        home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        if (user.length == 2) logIn(home, user[0], user[1]);
        openDrawerEntry(home, R.id.nav_rlb);
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(string(R.string.tagRlb)) != null);
        return (ViewPager) home.findViewById(R.id.view_pager_sb_rating_and_ranking);
    }

    private <T extends Fragment> T page(Class<T> type) {
        for (Fragment f : home.getSupportFragmentManager().findFragmentByTag(string(R.string.tagRlb)).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    private RecyclerView list() {
        return (RecyclerView) page(RatingRankingListFragment.class).getView().findViewById(R.id.recyclerview_rating_ranking);
    }

    /** Lays the view out on a phone-sized area, so that lists make their rows. */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
    }

    /** The titles of the list's rows. */
    private List<String> titles() {
        List<String> out = new ArrayList<>();
        RecyclerView list = list();
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.textview_rating_and_ranking_raw_title)).getText().toString());
        }
        return out;
    }

    /** The row showing a title, or null. */
    private View row(String title) {
        int i = titles().indexOf(title);
        return i < 0 ? null : list().getChildAt(i);
    }

    private float stars(View row) {
        return ((RatingBar) row.findViewById(R.id.ratingbar_rating_and_ranking)).getRating();
    }

    /** Picks the spinner entry with that text, once the spinner holds it. */
    private static void pick(Activity activity, int spinnerId, String text) {
        Spinner spinner = (Spinner) activity.findViewById(spinnerId);
        waitFor(() -> indexOf(spinner, text) >= 0);
        // As a user's pick: the spinner lays the selection out and reports it once, on the looper.
        // (Robolectric's setSelection(int) also reports it at once: twice, with two requests.)
        spinner.setSelection(indexOf(spinner, text), false);
        waitFor(() -> true);
    }

    private static int indexOf(Spinner spinner, String text) {
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            if (text.equals(spinner.getAdapter().getItem(i))) return i;
        }
        return -1;
    }

    /** Taps the filter action, runs the filter screen it starts through pick, and hands its result back. */
    private void filter(Class<? extends Activity> screen, Consumer<Activity> pick, int applyId) {
        shadowOf(home).clickMenuItem(R.id.action_filter);
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        ActivityController<? extends Activity> filter = Robolectric.buildActivity(screen, started.intent).setup();
        pick.accept(filter.get());
        filter.get().findViewById(applyId).performClick();
        ShadowActivity shadowFilter = shadowOf(filter.get());
        shadowOf(home).receiveResult(started.intent, shadowFilter.getResultCode(), shadowFilter.getResultIntent());
    }

    /** Filters the list to the bus stands of Central Delhi. */
    private void filterBusStands() {
        filter(ActivityRatingAndRankingFilter.class, screen -> {
            pick(screen, R.id.spinner_others_activity_filter_state, "Delhi");
            pick(screen, R.id.spinner_others_activity_filter_district, "Central Delhi");
            pick(screen, R.id.spinner_rating_and_ranking_filter_building, "Bus Stand");
        }, R.id.button_rating_and_ranking_filter_apply);
    }

    @Test
    public void listShowsPlacesNearTheDeviceWithTheirRatingAndTheFilterNarrowsIt() {
        openSection();
        waitFor(() -> row("Kendriya Vidyalaya, Gole Market") != null);
        List<String> near = titles();
        assertEquals(4, near.size());
        assertEquals(false, near.contains("Sector 18 Public Toilet"));
        // A guest sees the average: 75 and 100 give 5 stars, a single 50 gives 3.
        assertEquals(5f, stars(row("Kendriya Vidyalaya, Gole Market")), 0f);
        assertEquals(3f, stars(row("Ram Manohar Lohia Hospital")), 0f);

        filterBusStands();
        waitFor(() -> titles().size() == 1);
        assertEquals("ISBT Kashmere Gate", titles().get(0));
    }

    @Test
    public void aRefusedLocationStillLoadsTheList() {
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        openSection();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // Without a location every place is listed, the Noida one too.
        waitFor(() -> titles().size() == 5);
    }

    @Test
    public void aPlaceWithoutAStartDateShowsNoDate() {
        synchronized (server.store()) {
            Store.Place stop = new Store.Place();
            stop.nid = "3006";
            stop.title = "Kashmere Gate Metro Bus Stop";
            stop.state = "10";
            stop.district = "102";
            stop.buildingType = "804";
            stop.lat = 28.6668;
            stop.lng = 77.2283;
            server.store().places.put(stop.nid, stop);
        }
        openSection();
        waitFor(() -> titles().size() == 5);
        filterBusStands();
        waitFor(() -> titles().size() == 2);
        // Its row, reused from the first list, shows no other place's date.
        assertEquals("", ((TextView) row("Kashmere Gate Metro Bus Stop").findViewById(R.id.textview_rating_and_ranking_raw_date)).getText().toString());
    }

    /** The stored vote of a user for a place, or null. */
    private String vote(String nid, String uid) {
        synchronized (server.store()) {
            return server.store().votes.containsKey(nid) && server.store().votes.get(nid).containsKey(uid)
                    ? server.store().votes.get(nid).get(uid).value : null;
        }
    }

    /** Taps a row's rate action, sets the dialog's stars unless stars is null, presses OK and waits for the reply. */
    private void rate(String title, Float stars) {
        row(title).findViewById(R.id.textview_rating_and_ranking_raw_hours).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (stars != null) ((RatingBar) dialog.findViewById(R.id.ratingbar_raw_rating_and_ranking)).setRating(stars);
        dialog.findViewById(R.id.button_ok).performClick();
        ProgressBar progress = (ProgressBar) page(RatingRankingListFragment.class).getView().findViewById(R.id.progressbar_rating_ranking);
        waitFor(() -> progress.getVisibility() == View.GONE);
    }

    @Test
    public void aVoteIsStoredAndChangesTheRatingShown() {
        openSection("asha", "asha123");
        waitFor(() -> row("New Delhi Railway Station") != null);
        // Logged in, a row shows the user's own vote: none yet here, 3 stars (50) on the hospital.
        assertEquals(0f, stars(row("New Delhi Railway Station")), 0f);
        assertEquals(3f, stars(row("Ram Manohar Lohia Hospital")), 0f);

        rate("New Delhi Railway Station", 4f);
        assertEquals("75", vote("3003", "1"));
        waitFor(() -> stars(row("New Delhi Railway Station")) == 4f);

        // OK without moving the stars sends what the dialog shows, not the last dialog's stars:
        // nothing for an unrated place (the server refuses it), the own vote for a rated one.
        rate("Kendriya Vidyalaya, Gole Market", null);
        assertNull(vote("3001", "1"));
        rate("Ram Manohar Lohia Hospital", null);
        assertEquals("50", vote("3002", "1"));

        // A vote keeps the filter the user set: the list is not reloaded.
        filterBusStands();
        waitFor(() -> titles().size() == 1);
        rate("ISBT Kashmere Gate", 5f);
        assertEquals("100", vote("3004", "1"));
        SwipeRefreshLayout reload = (SwipeRefreshLayout) page(RatingRankingListFragment.class).getView().findViewById(R.id.swiperefresh_rating_ranking);
        waitFor(() -> !reload.isRefreshing());
        assertEquals(Arrays.asList("ISBT Kashmere Gate"), titles());
        assertEquals(5f, stars(row("ISBT Kashmere Gate")), 0f);
    }

    @Test
    public void aGuestIsOfferedTheLoginPromptInsteadOfTheStarsAndVotesOnceLoggedIn() {
        openSection();
        waitFor(() -> row("New Delhi Railway Station") != null);
        row("New Delhi Railway Station").findViewById(R.id.textview_rating_and_ranking_raw_hours).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.rating_logintoate), ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(string(R.string.menu_home)) != null);

        // Logged in there, the user is back on the list, which takes the vote.
        View login = home.getSupportFragmentManager().findFragmentByTag(string(R.string.menu_home)).getView();
        ((EditText) login.findViewById(R.id.edittext_login_username)).setText("asha");
        ((EditText) login.findViewById(R.id.edittext_login_password)).setText("asha123");
        login.findViewById(R.id.button_login).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(string(R.string.menu_home)) == null && row("New Delhi Railway Station") != null);
        rate("New Delhi Railway Station", 4f);
        assertEquals("75", vote("3003", "1"));
    }

    /** Taps a row and returns the detail it opens. */
    private View openDetail(String title) {
        row(title).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(string(R.string.tag_rating_and_ranking)) != null);
        View detail = home.getSupportFragmentManager().findFragmentByTag(string(R.string.tag_rating_and_ranking)).getView();
        assertEquals(title, ((TextView) detail.findViewById(R.id.textview_rating_detail_title)).getText().toString());
        return detail;
    }

    /** The detail's number of votes and, per day shown, the day and the counts of the five stars. */
    private static List<String> votes(View detail) {
        List<String> out = new ArrayList<>();
        out.add(((TextView) detail.findViewById(R.id.textview_rating_detail_votes)).getText().toString());
        ExpandableListView days = (ExpandableListView) detail.findViewById(R.id.expandable_rating_detail);
        for (int day = 0; day < days.getExpandableListAdapter().getGroupCount(); day++) {
            days.expandGroup(day);
        }
        layout(days);
        for (int i = 0; i < days.getChildCount(); i++) {
            View v = days.getChildAt(i);
            TextView header = (TextView) v.findViewById(R.id.textview_rating_and_ranking_raw_header);
            String text = header != null ? header.getText().toString() : "";
            for (int id : new int[]{R.id.textview_rating_and_ranking_raw_exp_rate_one, R.id.textview_rating_and_ranking_raw_exp_rate_two,
                    R.id.textview_rating_and_ranking_raw_exp_rate_three, R.id.textview_rating_and_ranking_raw_exp_rate_four,
                    R.id.textview_rating_and_ranking_raw_exp_rate_five}) {
                text += v.findViewById(id) != null ? ((TextView) v.findViewById(id)).getText().toString() : "";
            }
            out.add(text);
        }
        return out;
    }

    @Test
    public void aRowOpensItsDetailWithTheStarVotesPerDay() {
        openSection();
        waitFor(() -> row("Kendriya Vidyalaya, Gole Market") != null);
        // Two days, each with one row of counts: a 5-star vote on the latest, a 4-star one before.
        assertEquals(Arrays.asList("Votes: 2", "2024-10-02", "00001", "2024-10-01", "00010"),
                votes(openDetail("Kendriya Vidyalaya, Gole Market")));
    }

    /** The map page's markers, as their info windows show them (title, then position). */
    private List<String> markers() {
        List<String> out = new ArrayList<>();
        ViewGroup map = (ViewGroup) page(RatingRankingMapFragment.class).getView().findViewById(R.id.map_rating_ranking);
        for (int i = 0; i < map.getChildCount(); i++) {
            out.add(((TextView) map.getChildAt(i)).getText().toString());
        }
        return out;
    }

    @Test
    public void mapShowsThePlacesAndItsFilterNarrowsThem() {
        openSection().setCurrentItem(1);
        waitFor(() -> page(RatingRankingMapFragment.class) != null && markers().size() == 5);

        filter(ActivityRlbFilter.class, screen -> {
            pick(screen, R.id.spinner_rlb_filter_state, "Delhi");
            pick(screen, R.id.spinner_rlb_filter_parconst, "New Delhi");
            pick(screen, R.id.spinner_rlb_filter_assemblyconst, "Kasturba Nagar");
        }, R.id.button_rlb_filter_apply);
        waitFor(() -> markers().size() == 1);
        assertEquals("Ram Manohar Lohia Hospital\n28.6256, 77.201", markers().get(0));

        // Its info window opens the place's detail, loaded by its id.
        ((ViewGroup) page(RatingRankingMapFragment.class).getView().findViewById(R.id.map_rating_ranking)).getChildAt(0).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(string(R.string.tag_rating_and_ranking)) != null
                && "Votes: 1".equals(((TextView) home.findViewById(R.id.textview_rating_detail_votes)).getText().toString()));
        assertEquals("Ram Manohar Lohia Hospital", ((TextView) home.findViewById(R.id.textview_rating_detail_title)).getText().toString());
    }

    @Test
    public void offlineAnotherConstituencyOrStateHidesTheListsOfTheOldOne() {
        openSection().setCurrentItem(1);
        waitFor(() -> page(RatingRankingMapFragment.class) != null);
        shadowOf(home).clickMenuItem(R.id.action_filter);
        Activity screen = Robolectric.buildActivity(ActivityRlbFilter.class, shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        pick(screen, R.id.spinner_rlb_filter_state, "Delhi");
        pick(screen, R.id.spinner_rlb_filter_parconst, "New Delhi");
        pick(screen, R.id.spinner_rlb_filter_assemblyconst, "Kasturba Nagar");
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pick(screen, R.id.spinner_rlb_filter_parconst, "Chandni Chowk");
        assertEquals(View.GONE, screen.findViewById(R.id.spinner_rlb_filter_assemblyconst).getVisibility());
        pick(screen, R.id.spinner_rlb_filter_state, "Uttar Pradesh");
        assertEquals(View.GONE, screen.findViewById(R.id.spinner_rlb_filter_parconst).getVisibility());
    }
}
