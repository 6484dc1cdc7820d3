/*
 * Robolectric tests of the settings screen, opened from the home activity's drawer and run against
 * a stub server from a JUnit rule. They cover loading and saving the server's settings record, and
 * holding a save made offline until a connectivity broadcast finds the network back. They also
 * cover the session-expired and guest prompts, radius validation, and filling the location field
 * from the device. Dialogs are read from the latest alert the shadow recorded, and server state is
 * changed or read only while holding the store's lock.
 */
package com.zenrebex.home;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import static com.zenrebex.AppHarness.app;
import static com.zenrebex.AppHarness.deviceAt;
import static com.zenrebex.AppHarness.logIn;
import static com.zenrebex.AppHarness.openDrawerEntry;
import static com.zenrebex.AppHarness.prefs;
import static com.zenrebex.AppHarness.string;
import static com.zenrebex.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public final AppHarness.Server server = new AppHarness.Server();
    private ActivityHome activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(ActivityHome.class).setup().get();
    }

    /** Opens Settings from the drawer and waits for a radius to show. */
    private void openSettings() {
        openDrawerEntry(activity, R.id.nav_settings);
        // A non-empty radius marks the screen as loaded; a guest gets one too, as the guest and
        // radius tests rely on.
        waitFor(() -> field(R.id.edittext_radius).length() > 0);
    }

    private EditText field(int id) {
        return (EditText) activity.findViewById(id);
    }

    private String latestAlertTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no alert has been shown, so callers put the expected string first in
        // equals() and a null simply keeps waitFor waiting.
        return dialog == null ? null : shadowOf(dialog).getTitle().toString();
    }

    private String latestAlertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // android.R.id.message is the platform's message view inside an AlertDialog.
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private int toggleShown() {
        // The drawable resource the toggle's background was created from tells the on and off
        // images apart.
        return shadowOf(activity.findViewById(R.id.imageview_notification).getBackground()).getCreatedFromResId();
    }

    @Test
    public void loggedInShowsTheServersSettingsAndSavesChanges() {
        logIn(activity, "meena", "meena123");
        synchronized (server.store()) {
            // Changed before the screen opens, so the screen must show the server's values rather
            // than the default radius of 15 that the expired-session test sees.
            server.store().settingsFor("3", "").radius = "20";
            server.store().settingsFor("3", "").push = "1";
        }
        // Location values kept beforehand, so the test can check that a save without a new
        // location reading leaves them as they are.
        prefs().putString(string(R.string.pref_settings_location), "Janpath, New Delhi");
        prefs().putString(string(R.string.pref_settings_lat), "28.61");
        openSettings();
        waitFor(() -> field(R.id.edittext_radius).getText().toString().equals("20"));
        // A push value of "1" shows as toggle_right.
        assertEquals(R.drawable.toggle_right, toggleShown());

        field(R.id.edittext_radius).setText("25");
        // The click flips push from "1" to "0" before saving.
        activity.findViewById(R.id.imageview_notification).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_save);
        // The popup titled settings_popup_header appearing marks the save reply as arrived.
        waitFor(() -> string(R.string.settings_popup_header).equals(latestAlertTitle()));
        synchronized (server.store()) {
            assertEquals("25", server.store().settingsFor("3", "").radius);
            assertEquals("0", server.store().settingsFor("3", "").push);
        }
        // Saving without a new location fix keeps the stored one.
        assertEquals("Janpath, New Delhi", prefs().getStringOrEmpty(string(R.string.pref_settings_location)));
        assertEquals("28.61", prefs().getStringOrEmpty(string(R.string.pref_settings_lat)));
    }

    private void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Builds a Wi-Fi network info whose detailed and coarse states are both connected or both
        // disconnected, read by the app through the shadowed ConnectivityManager.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void savedOfflineWaitsAndIsSentWhenTheNetworkReturns() {
        logIn(activity, "meena", "meena123");
        synchronized (server.store()) {
            server.store().settingsFor("3", "").radius = "20";
        }
        openSettings();
        waitFor(() -> field(R.id.edittext_radius).getText().toString().equals("20"));

        setOnline(false);
        field(R.id.edittext_radius).setText("30");
        // Saved while offline, the app shows settings_popup_information and holds the radius of
        // 30.
        shadowOf(activity).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(string(R.string.settings_popup_information), latestAlertMessage());
        // A connectivity broadcast while still offline must send nothing, so the server keeps 20.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        synchronized (server.store()) {
            assertEquals("20", server.store().settingsFor("3", "").radius);
        }

        setOnline(true);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // prefSettingsToUpdate marks a held save; once it reads false the save was sent, and the
        // server holds 30.
        waitFor(() -> !prefs().getBoolean(string(R.string.prefSettingsToUpdate)));
        synchronized (server.store()) {
            assertEquals("30", server.store().settingsFor("3", "").radius);
        }
    }

    @Test
    public void savingWithAnExpiredSessionOffersTheLoginAgain() {
        logIn(activity, "meena", "meena123");
        openSettings();
        synchronized (server.store()) {
            // With every session cleared, the session id the app still keeps is unknown to the
            // server.
            server.store().sessions.clear();
        }
        shadowOf(activity).clickMenuItem(R.id.action_save);
        waitFor(() -> string(R.string.session_expired).equals(latestAlertMessage()));
        synchronized (server.store()) {
            // The refused save leaves the server's radius at its default of 15.
            assertEquals("15", server.store().settingsFor("3", "").radius);
        }
    }

    @Test
    public void guestIsOfferedTheLoginPromptForPushNotifications() {
        openSettings();
        // A guest tapping the push toggle gets the login prompt.
        activity.findViewById(R.id.imageview_notification).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(string(R.string.settings_logintolike), latestAlertMessage());
    }

    @Test
    public void emptyRadiusIsRefusedWithItsMessage() {
        openSettings();
        // A radius of only spaces counts as empty.
        field(R.id.edittext_radius).setText("  ");
        shadowOf(activity).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(string(R.string.sbactivity_errormsg_radiusfield), latestAlertMessage());
    }

    @Test
    public void currentLocationFillsTheAddressFromTheDevice() {
        // The device location is set before opening, so a reading is available when the location
        // icon is tapped.
        deviceAt(28.6131, 77.2290);

        openSettings();
        activity.findViewById(R.id.imageview_location).performClick();
        waitFor(() -> field(R.id.edittext_location).getText().length() > 0);
        assertEquals("Rajpath, India Gate, New Delhi, Delhi 110001, India", field(R.id.edittext_location).getText().toString());
    }

    @Test
    public void currentLocationWithLocationOffOpensTheDeviceSettingsThenFillsTheAddress() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // With permission granted but both providers off, the tap sends the user to the system
        // location settings.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        openSettings();
        activity.findViewById(R.id.imageview_location).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings screen is started for a result, which is how the return is delivered.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());

        // The user switches location on and comes back.
        deviceAt(28.6131, 77.2290);
        // Delivering RESULT_OK for that intent resumes the location flow, now with a device
        // reading available.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        waitFor(() -> field(R.id.edittext_location).getText().length() > 0);
        assertEquals("Rajpath, India Gate, New Delhi, Delhi 110001, India", field(R.id.edittext_location).getText().toString());
    }

    @Test
    public void aLocationTypedByHandIsSaved() {
        openSettings();
        field(R.id.edittext_location).setText("Connaught Place, New Delhi");
        shadowOf(activity).clickMenuItem(R.id.action_save);
        // Checked right after the click with no looper idle, so the typed text must be written to
        // preferences during the save itself.
        assertEquals("Connaught Place, New Delhi", prefs().getStringOrEmpty(string(R.string.pref_settings_location)));
    }

    @Test
    public void leavingBeforeTheLocationFixLeavesNoProgressShowing() {
        deviceAt(28.6131, 77.2290);
        openSettings();
        activity.findViewById(R.id.imageview_location).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask(); // the settings check passes; the fix is on its way
        // Navigating home through the drawer listener removes the settings screen while the
        // location request is still out.
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.nav_home));
        // executePendingTransactions removes the fragment now, and the idle then delivers the
        // reading, which must leave no progress dialog showing.
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        // Passes when no dialog was ever shown or when the latest one is dismissed.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }
}
