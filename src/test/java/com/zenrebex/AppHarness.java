package com.zenrebex;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrebex.activity.ActivityHome;
import com.zenrebex.application.MyApplication;
import com.zenrebex.utils.PrefsHelper;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubserver.Store;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: a fresh backend stand-in on a free port with the app pointed at it, and
 * waiting on the main looper for replies that arrive from the network.
 */
public final class AppHarness {

    private AppHarness() {
    }

    public static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    public static PrefsHelper prefs() {
        return new PrefsHelper(app());
    }

    public static String string(int id) {
        return app().getString(id);
    }

    /** Starts a freshly seeded server and points the app's server setting at it. */
    public static StubServer startServer() {
        StubServer server = StubServer.start(0);
        prefs().putString(string(R.string.pref_server_url), server.url());
        return server;
    }

    /** A rule: a freshly seeded server (startServer) for each test, stopped after it. */
    public static final class Server extends ExternalResource {
        private StubServer server;

        @Override
        protected void before() {
            server = startServer();
        }

        @Override
        protected void after() {
            server.stop();
        }

        public Store store() { return server.store(); }

        public String url() { return server.url(); }

        public void stop() { server.stop(); }
    }

    /** Runs the main looper until the condition holds, for at most thirty seconds. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met in time");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Logs in as a user does: the drawer's login entry, the two fields, the button; waits for the reply. */
    public static void logIn(ActivityHome home, String name, String password) {
        openDrawerEntry(home, R.id.nav_login);
        View login = home.getSupportFragmentManager().findFragmentByTag(string(R.string.menu_login)).getView();
        ((EditText) login.findViewById(R.id.edittext_login_username)).setText(name);
        ((EditText) login.findViewById(R.id.edittext_login_password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
        waitFor(() -> home.findViewById(R.id.layout_progress).getVisibility() == View.GONE);
    }

    /** Puts the device at a place: location permission granted, GPS on with this fix. */
    public static void deviceAt(double latitude, double longitude) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Opens a drawer entry as a user does. */
    public static void openDrawerEntry(ActivityHome home, int itemId) {
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().findItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The title shown in a list's activity row at that position, the list laid out first ("" when none). */
    public static String rowTitle(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        return row == null ? "" : ((TextView) row.itemView.findViewById(R.id.textview_sb_activity_raw_title)).getText().toString();
    }
}
