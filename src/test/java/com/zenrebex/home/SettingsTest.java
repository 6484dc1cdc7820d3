package com.zenrebex.home;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrebex.R;
import com.zenrebex.activity.ActivityHome;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

import static com.zenrebex.AppHarness.app;
import static com.zenrebex.AppHarness.startServer;
import static com.zenrebex.AppHarness.string;
import static com.zenrebex.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private StubServer server;
    private ActivityHome activity;

    @Before
    public void setUp() {
        server = startServer();
        activity = Robolectric.buildActivity(ActivityHome.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens Settings from the drawer. */
    private void openSettings() {
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.navigation_view);
        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_settings));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EditText field(int id) {
        return (EditText) activity.findViewById(id);
    }

    private String latestAlertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void emptyRadiusIsRefusedWithItsMessage() {
        openSettings();
        field(R.id.edittext_radius).setText("  ");
        shadowOf(activity).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(string(R.string.sbactivity_errormsg_radiusfield), latestAlertMessage());
    }

    @Test
    public void currentLocationFillsTheAddressFromTheDevice() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(28.6131);
        here.setLongitude(77.2290);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        openSettings();
        activity.findViewById(R.id.imageview_location).performClick();
        waitFor(() -> field(R.id.edittext_location).getText().length() > 0);
        assertEquals("Rajpath, India Gate, New Delhi, Delhi 110001, India", field(R.id.edittext_location).getText().toString());
    }
}
