/*
 * A splash screen that does its startup work on the first resume, not in onCreate. It migrates
 * preferences once, then chooses a route to the home screen. With a stored device token it opens
 * home after two seconds. With a network it first checks Google Play Services and registers for
 * GCM. Otherwise it stores an empty token and opens home. When Play Services are unavailable, a
 * stored flag limits the error dialog to one showing, and retryPlayServices makes the next resume
 * check again. The routes end in openHomeDelayed or openHomeAfterRegistration, which start
 * ActivityHome and finish the splash. resetPreferences is also offered as a static helper that
 * logs the user out.
 */
package com.zenrebex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zenrebex.R;
import com.zenrebex.application.MyApplication;
import com.zenrebex.utils.PrefsHelper;

import java.io.IOException;

/**
 * * <p> This is the Activity displayed for initial purpose.
 * This activity checks the preferences and the GCM registration and then opens
 * the {@link com.zenrebex.activity.ActivityHome}.</p>
 */

public class ActivitySplash extends Activity {


    /**
     * Created on the first resume; every other method uses it, so none of them may run before
     * that.
     */
    private PrefsHelper prefs;

    private GoogleCloudMessaging gcm;
    private String gcmToken = "";
    /**
     * Set when the Play Services dialog is shown, so the next onResume, after the user returns
     * from that dialog, calls checkPlayServices again.
     */
    private boolean retryPlayServices = false;
    /**
     * Guards this activity instance; the stored pref_playservice_errorshown flag is checked before
     * it.
     */
    private boolean errorDialogShown = false;
    /**
     * onResume runs each time the activity comes to the front; this flag makes the startup routing
     * run only once.
     */
    private boolean firstResume = true;

    /**
     * Runs until the migration flag is set. A logged-in user is logged out by resetPreferences.
     */
    private void migratePreferences() {
        // The flag is written after any reset, so the block runs until one launch completes it.
        if (!prefs.getBoolean(getString(R.string.prefMigrationDone))) {
            boolean isLoggedIn = prefs.getBoolean(getString(R.string.pref_login));
            if (isLoggedIn) {
                resetPreferences(this, prefs);
            }
            prefs.putBoolean(getString(R.string.prefMigrationDone), true);
        }
    }

    private void checkPlayServices() {
        // Worked example: on a first launch without Play Services, both flags are false, so the
        // stored flag is set and the dialog appears. On the resume that follows, the stored flag
        // is true and home opens with no token.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (!prefs.getBoolean(getString(R.string.pref_playservice_errorshown))) {
                if (!errorDialogShown) {
                    prefs.putBoolean(getString(R.string.pref_playservice_errorshown), true);
                    retryPlayServices = true;
                    errorDialogShown = true;
                    if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                        // Request code 9000 goes with the resolution; the follow-up check happens
                        // through retryPlayServices in onResume.
                        GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000,
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        dialog.dismiss();
                                        showPlayServicesCancelledDialog();
                                    }
                                }).show();
                    } else {
                        openHomeDelayed();
                    }
                } else {
                    showPlayServicesCancelledDialog();
                }
            } else {
                openHomeDelayed();
            }

        } else {
            // Play Services are available, so the instance is prepared before registration starts.
            gcm = GoogleCloudMessaging.getInstance(this);
            registerGcm();
        }
    }

    /**
     * Shown after the Play Services dialog is cancelled; the only button dismisses it and
     * continues to home, and the dialog cannot be cancelled any other way.
     */
    private void showPlayServicesCancelledDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(getString(R.string.msg_alert));
        dialog.setMessage(getString(R.string.playservice_cancelled));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setIcon(R.drawable.ic_vector_information);
        dialog.setButton(getString(R.string.msg_btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
                openHomeDelayed();
            }
        });
        dialog.show();
    }

    /**
     * Registration blocks, so it runs in doInBackground. On IOException the token keeps its
     * previous value, "" on a fresh start, and onPostExecute still opens home on the main thread.
     */
    private void registerGcm() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(ActivitySplash.this);
                }
                try {
                    gcmToken = gcm.register(getString(R.string.gcm_senderid));
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                return gcmToken;
            }

            @Override
            protected void onPostExecute(String result) {
                openHomeAfterRegistration();
            }
        }.execute(null, null, null);
    }

    // Stores the GCM token and opens the home screen after a delay.
    private void openHomeAfterRegistration() {
        // Created on the thread that calls this method, which is the main thread from
        // onPostExecute, so the delayed task runs there; the extra thread only posts it.
        final Handler handlerSplash = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                handlerSplash.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Stores whatever registration produced, an empty string included, before
                        // opening home.
                        prefs.putString(getString(R.string.pref_device_token), gcmToken);
                        //Open home activity
                        Intent in = new Intent(ActivitySplash.this, ActivityHome.class);
                        startActivity(in);
                        finish();
                    }
                }, 2000);
            }
        }).start();
    }

    /**
     * Waits two seconds on a background thread, so the main thread is not blocked, then starts
     * home and finishes from that thread.
     */
    private void openHomeDelayed() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    ((MyApplication) getApplicationContext()).logError(e);
                }
                //Open home activity
                Intent in = new Intent(ActivitySplash.this, ActivityHome.class);
                startActivity(in);
                finish();
            }
        }).start();
    }


    /**
     * Logs the user out by blanking the stored session and profile values.
     */
    public static void resetPreferences(Context context, PrefsHelper prefs) {
        //All old version settings are moved to default
        prefs.putBoolean(context.getString(R.string.pref_notification), false);
        // Notifications are turned off, the cookie-clear flag is set, and pref_login false marks
        // the user as logged out.
        prefs.putString(context.getString(R.string.pref_challengeinvitation_notification), "0");
        prefs.putBoolean(context.getString(R.string.pref_clearCookie), true);
        prefs.putBoolean(context.getString(R.string.pref_login), false);
        prefs.putBoolean(context.getString(R.string.pref_islisttoupdate), true);
        //Login details
        prefs.putEncryptedString(context.getString(R.string.pref_accesstoken), "");
        prefs.putEncryptedString(context.getString(R.string.pref_session_id), "");
        prefs.putEncryptedString(context.getString(R.string.pref_session_name), "");
        prefs.putEncryptedString(context.getString(R.string.pref_session_token), "");
        prefs.putEncryptedString(context.getString(R.string.pref_userid), "");
        prefs.putEncryptedString(context.getString(R.string.pref_username), "");
        prefs.putEncryptedString(context.getString(R.string.pref_userrealname), "");
        prefs.putEncryptedString(context.getString(R.string.pref_userphonenumber), "");
        prefs.putEncryptedString(context.getString(R.string.pref_useremailid), "");
        prefs.putEncryptedString(context.getString(R.string.pref_userimage), "");
        // Pledge flags and the cached home-screen counters are also returned to false or empty.
        prefs.putBoolean(context.getString(R.string.pref_takepledge), false);
        prefs.putBoolean(context.getString(R.string.pref_segregatepledge), false);
        prefs.putString(context.getString(R.string.pref_rating_status), "");
        prefs.putString(context.getString(R.string.pref_home_pledge_count), "");
        prefs.putString(context.getString(R.string.pref_home_challenges_done), "");
        prefs.putString(context.getString(R.string.pref_home_activities_done), "");
        prefs.putString(context.getString(R.string.pref_home_active_participants), "");
        prefs.putString(context.getString(R.string.pref_home_contributed_hours), "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No layout is set; all startup work waits for onResume.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
            prefs = new PrefsHelper(this);
            migratePreferences();
            ((MyApplication) getApplicationContext()).currentSectionTag = "";
            // A stored token means registration has already happened, so Play Services and the
            // network are not checked.
            if (!TextUtils.isEmpty(prefs.getStringOrEmpty(getString(R.string.pref_device_token)))) {
                openHomeDelayed();
            } else if (((MyApplication) getApplicationContext()).isNetworkAvailable()) {
                checkPlayServices();
            } else {
                // An empty token counts as absent in the check above, so a later launch with a
                // network still goes through checkPlayServices.
                prefs.putString(getString(R.string.pref_device_token), "");
                openHomeDelayed();
            }
        } else if (retryPlayServices) {
            retryPlayServices = false;
            checkPlayServices();
        }

        ((MyApplication) getApplicationContext()).
                sendAnalyticsEvent(getString(R.string.ga_category_splash),
                        getString(R.string.ga_action_onload), getString(R.string.ga_label_create));
    }
}
