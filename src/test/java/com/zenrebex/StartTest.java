/*
 * Drives the splash screen under Robolectric and checks where it leads: which activity it starts,
 * the device token it stores in preferences, and the one-time logout of a session kept by an older
 * install. runSplash builds the splash, advances the main looper in steps and polls for the next
 * started activity, so each test reads preferences only after the splash has handed off.
 * Preferences come from AppHarness.prefs(), so values put before runSplash are the ones the splash
 * reads, and values it writes are visible to the assertions afterwards.
 */
package com.zenrebex;

import android.content.Intent;
import android.os.Looper;

import com.zenrebex.activity.ActivityHome;
import com.zenrebex.activity.ActivitySplash;
import com.zenrebex.utils.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static com.zenrebex.AppHarness.prefs;
import static com.zenrebex.AppHarness.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Runs the splash until it has started the next activity, and returns that intent. */
    private Intent runSplash() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        // Up to 300 rounds, each advancing 100 ms of looper time and then sleeping 20 ms of real
        // time so any other thread can progress between steps; if nothing has started after all
        // rounds the test fails instead of hanging.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // getNextStartedActivity removes the intent it returns, so only the first activity the
            // splash starts is handed back.
            Intent next = shadow.getNextStartedActivity();
            if (next != null) {
                return next;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("the splash opened nothing");
    }

    @Test
    public void firstStartRegistersForPushStoresTheTokenAndOpensHome() {
        Intent next = runSplash();
        assertEquals(ActivityHome.class.getName(), next.getComponent().getClassName());
        String token = prefs().getStringOrEmpty(string(R.string.pref_device_token));
        // An empty string here means the splash stored no token on first start.
        assertFalse(token.isEmpty());
        // Building home from the returned intent checks that the intent can actually launch it.
        assertNotNull(Robolectric.buildActivity(ActivityHome.class, next).setup().get());
    }

    @Test
    public void storedTokenSkipsRegistration() {
        // A token already stored before the splash runs must come back unchanged, so registration
        // is skipped.
        prefs().putString(string(R.string.pref_device_token), "kept-token");
        Intent next = runSplash();
        assertEquals(ActivityHome.class.getName(), next.getComponent().getClassName());
        assertEquals("kept-token", prefs().getStringOrEmpty(string(R.string.pref_device_token)));
    }

    @Test
    public void userOfAnOlderVersionIsLoggedOutOnce() {
        PrefsHelper prefs = prefs();
        prefs.putBoolean(string(R.string.pref_login), true);
        // Logged-in state with a session, as an older version would leave it, while the migration
        // flag is still unset.
        prefs.putEncryptedString(string(R.string.pref_session_id), "old-session");
        runSplash();
        assertFalse(prefs.getBoolean(string(R.string.pref_login)));
        assertEquals("", prefs.getEncryptedString(string(R.string.pref_session_id)));
        // The flag is set in the same start that logs the user out, and it is what keeps later
        // starts from doing so again.
        assertTrue(prefs.getBoolean(string(R.string.prefMigrationDone)));

        // Once migrated, a later login survives the next start.
        prefs.putBoolean(string(R.string.pref_login), true);
        // The second start sees the flag and leaves the new login in place.
        runSplash();
        assertTrue(prefs.getBoolean(string(R.string.pref_login)));
    }
}
