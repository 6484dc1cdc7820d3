/*
 * Robolectric tests of logging in and out from the home activity's drawer, run against a stub
 * server that a JUnit rule provides. Each test builds a fresh ActivityHome and drives it with the
 * AppHarness helpers. It then checks that three places agree: the app preferences, the stub
 * server's session store, and the drawer's header name and login entry. Every read of the store
 * happens inside a synchronized block on the store object, the lock the stub server's replies also
 * wait on.
 */
package com.zenrebex.fragments;

import android.support.design.widget.NavigationView;
import android.view.MenuItem;
import android.view.View;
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

import static com.zenrebex.AppHarness.logIn;
import static com.zenrebex.AppHarness.openDrawerEntry;
import static com.zenrebex.AppHarness.prefs;
import static com.zenrebex.AppHarness.string;
import static com.zenrebex.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * JUnit creates a new test instance per method, so each test gets a new Server rule and its
     * store.
     */
    @Rule
    public final AppHarness.Server server = new AppHarness.Server();
    private ActivityHome home;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so the drawer and the first
        // fragment exist before any test touches them.
        home = Robolectric.buildActivity(ActivityHome.class).setup().get();
    }

    private String drawerName() {
        // Header view 0 holds the name, which is blank after logout and the user's real name once
        // logged in.
        return ((TextView) ((NavigationView) home.findViewById(R.id.navigation_view)).getHeaderView(0)
                .findViewById(R.id.textview_nav_name)).getText().toString();
    }

    private MenuItem drawerEntry() {
        // One menu item serves both actions: its title reads login or logout by state, and
        // selecting it again while logged in logs out.
        return ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.nav_login);
    }

    private int liveSessions() {
        // Locked because the stub server changes the session map while replying, so reading its
        // size outside the lock could race with it.
        synchronized (server.store()) {
            return server.store().sessions.size();
        }
    }

    @Test
    public void logInFromTheDrawerStoresTheSessionEncryptedAndShowsTheName() {
        logIn(home, "asha", "asha123");
        assertTrue(prefs().getBoolean(string(R.string.pref_login)));
        // The encrypted getter decrypts and the plain getter returns the stored text, so the two
        // differing shows the id is not kept in clear.
        String sessionId = prefs().getEncryptedString(string(R.string.pref_session_id));
        assertNotEquals(sessionId, prefs().getStringOrEmpty(string(R.string.pref_session_id)));
        synchronized (server.store()) {
            // The decrypted id must be a key of the server's session map, and that session must
            // belong to user "1".
            assertEquals("1", server.store().sessions.get(sessionId).uid);
        }
        assertEquals("1", prefs().getEncryptedString(string(R.string.pref_userid)));
        assertTrue(prefs().getBoolean(string(R.string.pref_takepledge)));
        assertEquals("Asha Verma", drawerName());
        assertEquals(string(R.string.menu_logout), drawerEntry().getTitle().toString());
        // After a successful login, no fragment tagged with the menu_login string is left in the
        // fragment manager.
        assertNull(home.getSupportFragmentManager().findFragmentByTag(string(R.string.menu_login)));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndEmptyFieldsMakeNoCall() {
        logIn(home, "asha", "wrong");
        // The snackbar carries the text the stub server sent back, not an app string.
        assertEquals("Sorry, unrecognized username or password.",
                ((TextView) home.findViewById(R.id.snackbar_text)).getText().toString());
        assertFalse(prefs().getBoolean(string(R.string.pref_login)));
        assertEquals(0, liveSessions());

        // The login fragment stays on screen after the failed attempt, so its view is reused for
        // the second try.
        View login = home.getSupportFragmentManager().findFragmentByTag(string(R.string.menu_login)).getView();
        ((TextView) login.findViewById(R.id.edittext_login_password)).setText("");
        // With the password blank, the click must stop at field validation: the error is set and
        // the progress layout stays hidden, so no request goes out.
        login.findViewById(R.id.button_login).performClick();
        assertNotNull(((TextView) login.findViewById(R.id.edittext_login_password)).getError());
        assertEquals(View.GONE, home.findViewById(R.id.layout_progress).getVisibility());
    }

    @Test
    public void logOutEndsTheSessionOnTheServerAndBlanksThePreferences() {
        logIn(home, "asha", "asha123");
        // The same entry, now titled logout, is selected again to log out.
        openDrawerEntry(home, R.id.nav_login);
        // The server's session count dropping to zero marks the logout request as arrived, so the
        // preference checks run only after that.
        waitFor(() -> liveSessions() == 0);
        assertFalse(prefs().getBoolean(string(R.string.pref_login)));
        assertEquals("", prefs().getStringOrEmpty(string(R.string.pref_session_id)));
        assertEquals("", prefs().getStringOrEmpty(string(R.string.pref_userrealname)));
        assertEquals("", drawerName());
        assertEquals(string(R.string.menu_login), drawerEntry().getTitle().toString());
    }
}
