/*
 * Robolectric tests of the pledge section against the stub server. Each test builds a fresh
 * ActivityHome, may log in, opens the section from the drawer on a ViewPager tab, and idles the
 * looper. The tests use tab 0 for the pledge, tab 1 for the mass pledge link and tab 2 for the
 * segregation pledge. They check results in three places: the server's pledge set per uid and
 * kind, the button text, and the latest alert dialog. A failed request is produced by stopping the
 * server.
 */
package com.zenrebex.pledge;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.customtabs.CustomTabsService;
import android.support.v4.view.ViewPager;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import static com.zenrebex.AppHarness.app;
import static com.zenrebex.AppHarness.logIn;
import static com.zenrebex.AppHarness.openDrawerEntry;
import static com.zenrebex.AppHarness.prefs;
import static com.zenrebex.AppHarness.string;
import static com.zenrebex.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PledgeTest {

    @Rule
    public final AppHarness.Server server = new AppHarness.Server();

    /**
     * Every call builds a separate activity; pledgeAndReopen uses a second one to show that the
     * pledge state outlives the first.
     */
    private static ActivityHome home() {
        return Robolectric.buildActivity(ActivityHome.class).setup().get();
    }

    private static ActivityHome loggedIn(String name) {
        ActivityHome activity = home();
        // Every test account here uses its name followed by "123" as its password, for example
        // "meena123".
        logIn(activity, name, name + "123");
        return activity;
    }

    /** Opens the pledge section from the drawer on the given tab. */
    private static ActivityHome openPledge(ActivityHome activity, int tab) {
        openDrawerEntry(activity, R.id.nav_pledge);
        ((ViewPager) activity.findViewById(R.id.viewpager_pledge)).setCurrentItem(tab);
        // Idling after setCurrentItem lets the selected tab's fragment build its views before
        // tests look them up by id.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(ActivityHome activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * This reads the store under the same lock that the rule's store is read with in the other
     * tests.
     */
    private boolean pledged(String uid, String kind) {
        synchronized (server.store()) {
            return server.store().pledgesOf(uid).contains(kind);
        }
    }

    /** Pledges on the open tab, then reopens the section: the pledge is kept and not sent again. */
    private void pledgeAndReopen(int tab, String kind, int buttonId, int progressId, String before, String after) {
        ActivityHome activity = openPledge(loggedIn("meena"), tab);
        assertEquals(before, text(activity, buttonId));
        activity.findViewById(buttonId).performClick();
        // The progress view going back to GONE marks the end of the request; the store, button
        // text and thanks dialog are checked only after that.
        waitFor(() -> activity.findViewById(progressId).getVisibility() == View.GONE);
        // The pledge is expected under uid "3", the id the stub store gives "meena".
        assertTrue(pledged("3", kind));
        assertEquals(after, text(activity, buttonId));
        assertTrue(dialogMessage().startsWith("Thank you"));

        // The second activity is never logged in again, yet it must show the pledged text.
        ActivityHome reopened = openPledge(home(), tab);
        assertEquals(after, text(reopened, buttonId));
        AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
        reopened.findViewById(buttonId).performClick();
        // A second tap must not start a request (the progress view stays GONE) and must open a new
        // dialog saying the pledge was already taken.
        assertEquals(View.GONE, reopened.findViewById(progressId).getVisibility());
        assertNotSame(thanks, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(string(R.string.takepledge_alreadypledged), dialogMessage());
    }

    @Test
    public void takePledgeIsRecordedAndKept() {
        // The pledge tab's button uses the Hindi strings by default, while the segregation tab
        // uses the English ones.
        pledgeAndReopen(0, "pledge", R.id.txt_fragment_takepledge, R.id.progress_fragment_takepledge,
                string(R.string.takepledge_ipledge_hindi), string(R.string.takepledge_ipledged_hindi));
    }

    @Test
    public void segregationPledgeIsRecordedAndKept() {
        pledgeAndReopen(2, "segregation", R.id.txt_fragment_segregatepledge, R.id.progress_fragment_segregatepledge,
                string(R.string.takepledge_ipledge), string(R.string.takepledge_ipledged));
    }

    @Test
    public void pledgeNeedsLoginAndLoginBringsThePledgesTaken() {
        ActivityHome activity = home();
        openDrawerEntry(activity, R.id.nav_pledge);
        // Without a login, the drawer entry shows the login fragment and no pledge pager at all.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(string(R.string.menu_login)));
        assertNull(activity.findViewById(R.id.viewpager_pledge));

        // On logging in as "asha", the pledge taken earlier is loaded for tab 0, while the
        // segregation button stays untaken.
        activity = openPledge(loggedIn("asha"), 2);
        assertEquals(string(R.string.takepledge_ipledged_hindi), text(activity, R.id.txt_fragment_takepledge));
        assertEquals(string(R.string.takepledge_ipledge), text(activity, R.id.txt_fragment_segregatepledge));
    }

    @Test
    public void pledgeTextSwitchesLanguage() {
        ActivityHome activity = openPledge(loggedIn("meena"), 0);
        assertEquals(string(R.string.takepledge_text_hindi), text(activity, R.id.txt_fragment_takepledge_text));
        // Each tap on the language row toggles both the pledge text and the button between Hindi
        // and English.
        activity.findViewById(R.id.ll_takepledge_language).performClick();
        assertEquals(string(R.string.takepledge_text), text(activity, R.id.txt_fragment_takepledge_text));
        assertEquals(string(R.string.takepledge_ipledge), text(activity, R.id.txt_fragment_takepledge));
        activity.findViewById(R.id.ll_takepledge_language).performClick();
        assertEquals(string(R.string.takepledge_text_hindi), text(activity, R.id.txt_fragment_takepledge_text));
        assertEquals(string(R.string.takepledge_ipledge_hindi), text(activity, R.id.txt_fragment_takepledge));
    }

    @Test
    public void failedPledgeStaysUntaken() {
        ActivityHome activity = openPledge(loggedIn("meena"), 0);
        // The server is stopped after the section is open, so the pledge request fails; the button
        // must stay untaken and pref_takepledge stay false.
        server.stop();
        activity.findViewById(R.id.txt_fragment_takepledge).performClick();
        waitFor(() -> activity.findViewById(R.id.progress_fragment_takepledge).getVisibility() == View.GONE);
        assertEquals(string(R.string.takepledge_ipledge_hindi), text(activity, R.id.txt_fragment_takepledge));
        assertFalse(prefs().getBoolean(string(R.string.pref_takepledge)));
    }

    /** Installs a browser, offering Custom Tabs or not, taps the mass pledge link and returns what it opened. */
    private static Intent massPledgeLinkOpened(boolean customTabs) {
        String browser = "org.example.browser";
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = browser;
        // The browser package gets an activity that handles http VIEW intents; only when
        // customTabs is true does it also get a service for the Custom Tabs connection action.
        pm.installPackage(info);
        ComponentName page = new ComponentName(browser, browser + ".Page");
        pm.addActivityIfNotPresent(page);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        pm.addIntentFilterForActivity(page, web);
        if (customTabs) {
            ComponentName tabs = new ComponentName(browser, browser + ".Tabs");
            pm.addServiceIfNotPresent(tabs);
            pm.addIntentFilterForService(tabs, new IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION));
        }

        ActivityHome activity = openPledge(loggedIn("meena"), 1);
        activity.findViewById(R.id.textview_mass_pledge_url).performClick();
        // The tapped link must start a VIEW intent for the expected data string; callers then
        // check which package it targets.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://bit.ly/2a9O4dS", opened.getDataString());
        return opened;
    }

    @Test
    public void massPledgeLinkOpensInACustomTab() {
        assertEquals("org.example.browser", massPledgeLinkOpened(true).getPackage());
    }

    @Test
    public void massPledgeLinkOpensInABrowserWithoutCustomTabs() {
        // With no Custom Tabs service present, the intent names no package, so any handler of http
        // VIEW intents may open it.
        assertNull(massPledgeLinkOpened(false).getPackage());
    }
}
