/*
 * Settings screen that loads, edits and saves a search radius, a push-notification on/off flag and
 * a location, keeping them in preferences and syncing them with a server. onViewCreated builds the
 * location clients, views and listeners, shows stored values, then either pushes pending offline
 * changes through the application or fetches the server copy, whose reply is written to
 * preferences and shown again. Saving writes the location at once; radius and notification go to
 * the server when online, else to preferences with a pending-update flag. The location button runs
 * permission check, device-settings check, a single location fix, then address lookup into the
 * location field.
 */
package com.zenrebex.home;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.zenrebex.R;
import com.zenrebex.activity.ActivityHome;
import com.zenrebex.application.MyApplication;
import com.zenrebex.pojo.PojoLocation;
import com.zenrebex.pojo.PojoSetSettings;
import com.zenrebex.pojo.PojoSettingsGet;
import com.zenrebex.utils.PrefsHelper;
import com.zenrebex.utils.UiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every callback and helper reads mActivity, mApp, mPrefs and the views, so nothing here may run
 * before onCreateView and initViews have set them.
 */
public class SettingsFragment extends Fragment {

    /**
     * Inflated layout; onCreateView sets it and initViews looks up every view from it.
     */
    private View rootView;
    private PrefsHelper mPrefs;
    private MyApplication mApp;
    private Activity mActivity;

    /**
     * Last location text shown or saved; showLocationError puts it back into the field when an
     * address lookup fails.
     */
    private String address = "";
    /**
     * Coordinates sent with the address on save; 0 until restoreSettings reads stored values or a
     * location fix replaces them.
     */
    private double latitude = 0d, longitude = 0d;
    /**
     * Re-read from preferences on each notification tap, so a login made after the screen opened
     * takes effect.
     */
    private boolean loggedIn = false;
    private Snackbar mSnackbar;
    private LocalBroadcastManager mBroadcastManager;
    /**
     * Notification choice as the server's string form, "1" for on and "0" for off; only
     * togglePushNotification and restoreSettings change it, and it is persisted only when settings
     * are saved.
     */
    private String mPushNotificationFlag = "0";


    /**
     * Registered in initViews and unregistered in onDestroyView; each broadcast re-fetches the
     * server settings when a network is available, and the reply then overwrites the form.
     */
    private final BroadcastReceiver mSettingsUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (mApp.isNetworkAvailable())
                fetchSettings();
        }
    };

    // Views
    private ImageView mLocationButton, mNotificationButton;
    /**
     * Location is filled by address lookup or typed by hand; radius is checked by validateAndSave
     * before saving.
     */
    private EditText mLocationField, mRadiusField;
    /**
     * Built once in initViews as a modal, title-less, non-cancelable dialog; shown during the save
     * and address-lookup calls and closed by dismissProgress in their callbacks.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Anchor view for every snackbar on this screen.
     */
    private RelativeLayout mSettingsLayout;


    // Click listener
    private View.OnClickListener clickListener = new View.OnClickListener() {

        // Shared by the location and notification buttons, which bindListeners attaches; the view
        // id picks the action.
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.imageview_location:
                    // Logs the tap before the location flow starts, whatever that flow later does.
                    mApp.sendAnalyticsEvent(mActivity.getResources().getString(R.string.ga_category_menusettings), mActivity.getResources().getString(R.string.ga_action_currentlocation), mActivity.getResources().getString(R.string.ga_label_click));
                    // Starts the chain that may ask for permission, then for device location
                    // settings, before any fix is requested.
                    ensureLocationEnabled();
                    break;

                case R.id.imageview_notification:
                    // Only a logged-in user may change the notification flag; others get the login
                    // prompt and the toggle stays as it is.
                    loggedIn = mPrefs.getBoolean(mActivity.getResources().getString(R.string.pref_login));
                    if (loggedIn) {
                        togglePushNotification();
                    } else {
                        ((ActivityHome)mActivity).showLoginPrompt(
                                mActivity.getResources().getString(R.string.backstack_login_sbchallenge),
                                mActivity.getResources().getString(R.string.sub_menu_all_challenge),
                                mActivity.getResources().getString(R.string.settings_logintolike), false);
                    }
                    break;

                default:
                    break;
            }
        }
    };


    // Callbacks
    private final Callback<PojoSettingsGet> mSettingsGetCallback = new Callback<PojoSettingsGet>() {

        @Override
        public void onFailure(Call<PojoSettingsGet> call, Throwable t) {}

        // Handles the settings fetch; a failed call is ignored and the form keeps what
        // restoreSettings loaded from preferences.
        @Override
        public void onResponse(Call<PojoSettingsGet> call, Response<PojoSettingsGet> response) {

            // The reply can arrive after the fragment is detached, when mActivity resources and
            // views must not be touched.
            if (isAdded()) {

                if (response != null && response.isSuccessful() && response.body() != null) {

                    PojoSettingsGet settingsResponse = response.body();

                    // Only a result flag of "1", in any letter case, counts as success; any other
                    // reply leaves preferences and form unchanged.
                    if (!TextUtils.isEmpty(settingsResponse.getResultflag()) && settingsResponse.getResultflag().equalsIgnoreCase("1")) {

                        // applySettings stores the server radius and flag first, so
                        // restoreSettings then reloads the whole form, location included, from
                        // preferences.
                        applySettings(settingsResponse.getRadius(), settingsResponse.getPushNotification());
                        restoreSettings();
                    }
                }
            }
        }
    };


    /**
     * Handles the save call made by updateSettingsRemote, whose progress dialog every path here
     * closes.
     */
    private final Callback<PojoSetSettings> mSetSettingsCallback = new Callback<PojoSetSettings>() {

        @Override
        public void onFailure(Call<PojoSetSettings> call, Throwable t) {

            // Checks mActivity rather than isAdded, since only the resources and layout are needed
            // to report the failure.
            if (mActivity != null) {
                UiUtils.showSnackBar(mSettingsLayout, mActivity.getResources().getString(R.string.message_something_wrong));
                dismissProgress();
            }
        }

        @Override
        public void onResponse(Call<PojoSetSettings> call, Response<PojoSetSettings> response) {

            if (isAdded()) {

                if (response != null) {

                    // An HTTP 403 means the session is no longer accepted, so the login prompt
                    // opens with the session-expired text instead of an error snackbar.
                    if (response.code() == 403) {
                        ((ActivityHome)mActivity).showLoginPrompt(
                                mActivity.getResources().getString(R.string.backstack_login_sbchallenge),
                                mActivity.getResources().getString(R.string.sub_menu_all_challenge),
                                mActivity.getResources().getString(R.string.session_expired), true);

                    } else {

                        if (response.isSuccessful() && response.body() != null) {

                            PojoSetSettings data = response.body();

                            // A flag of "1" makes the server's radius and notification values the
                            // stored ones and clears the pending-update flag inside applySettings.
                            if (!TextUtils.isEmpty(data.getResultflag()) && data.getResultflag().equalsIgnoreCase("1")) {

                                applySettings(data.getRadius(), data.getPushNotification());
                                // The server message is shown if present; showDialog falls back to
                                // the default information text when it is empty.
                                showDialog(data.getMessage());

                            } else {

                                // A rejected save keeps the server's own message when it sent one,
                                // else the generic error.
                                if (!TextUtils.isEmpty(data.getMessage()))
                                    UiUtils.showSnackBar(mSettingsLayout, data.getMessage());
                                else
                                    UiUtils.showSnackBar(mSettingsLayout, mActivity.getResources().getString(R.string.message_something_wrong));
                            }

                        } else {
                            UiUtils.showSnackBar(mSettingsLayout, mActivity.getResources().getString(R.string.message_something_wrong));
                        }
                    }
                } else {
                    UiUtils.showSnackBar(mSettingsLayout, mActivity.getResources().getString(R.string.message_something_wrong));
                }

                // Reached by every response path, so the dialog shown by updateSettingsRemote is
                // never left open while the fragment is added.
                dismissProgress();
            }
        }
    };

    /**
     * Turns the coordinates from the latest location fix into an address line for the location
     * field.
     */
    private final Callback<PojoLocation> mGeocodeCallback = new Callback<PojoLocation>() {

        @Override
        public void onFailure(Call<PojoLocation> call, Throwable t) {

            if (isAdded()) {
                showLocationError();
                dismissProgress();
            }
        }

        @Override
        public void onResponse(Call<PojoLocation> call, Response<PojoLocation> response) {

            if (isAdded()) {

                // Any failure on the way to an address ends in showLocationError, which reopens
                // the field for typing and restores the previous address.
                if (response != null && response.isSuccessful() && response.body() != null) {

                    PojoLocation data = response.body();

                    if (data.getResults() != null && data.getResults().size() > 0) {

                        // The status text must be "OK", in any letter case, and at least one
                        // result must exist before the first result is used.
                        boolean isOK = !TextUtils.isEmpty(data.getStatus()) && data.getStatus().equalsIgnoreCase("OK");

                        if (isOK) {

                            // Only the first result is taken; its formatted address becomes both
                            // the field text and the address that save writes.
                            address = data.getResults().get(0).getFormattedAddress();

                            if (!TextUtils.isEmpty(address)) {
                                // populate the field
                                mLocationField.setText(address);

                            } else {
                                showLocationError();
                            }

                        } else {
                            showLocationError();
                        }

                    } else {
                        showLocationError();
                    }

                } else {
                    showLocationError();
                }

                // dismiss progress
                dismissProgress();
            }
        }
    };


    /* Initialize views */
    private void initViews() {

        // Finds the views, gives the two fields and three labels the same font, builds the
        // progress dialog and registers the update receiver; mPrefs is created here, so
        // restoreSettings and fetchSettings must run after this.
        TextView radiusLabel = (TextView) rootView.findViewById(R.id.textview_radius),
                locationLabel = (TextView) rootView.findViewById(R.id.txtLocation),
                notificationLabel = (TextView) rootView.findViewById(R.id.textview_notification);

        mSettingsLayout = (RelativeLayout) rootView.findViewById(R.id.relative_settings);
        mLocationField = (EditText) rootView.findViewById(R.id.edittext_location);
        mRadiusField = (EditText) rootView.findViewById(R.id.edittext_radius);
        mLocationButton = (ImageView) rootView.findViewById(R.id.imageview_location);
        mNotificationButton = (ImageView) rootView.findViewById(R.id.imageview_notification);

        mPrefs = new PrefsHelper(mActivity);
        // Read once for setup; the notification click reads it again before acting.
        loggedIn = mPrefs.getBoolean(mActivity.getResources().getString(R.string.pref_login));
        mLocationField.setTypeface(mApp.getTypefaceCache().getTypeface("Lato-Regular.ttf", getActivity()));
        mRadiusField.setTypeface(mApp.getTypefaceCache().getTypeface("Lato-Regular.ttf", getActivity()));
        radiusLabel.setTypeface(mApp.getTypefaceCache().getTypeface("Lato-Regular.ttf", getActivity()));
        locationLabel.setTypeface(mApp.getTypefaceCache().getTypeface("Lato-Regular.ttf", getActivity()));
        notificationLabel.setTypeface(mApp.getTypefaceCache().getTypeface("Lato-Regular.ttf", getActivity()));

        // progress dialog
        mProgressDialog = new ProgressDialog(mActivity);
        // requestWindowFeature must come before the dialog is shown, which here happens later in
        // updateSettingsRemote or fetchLocationAddress.
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Non-cancelable, so the user cannot close it while a save or lookup is in progress; only
        // dismissProgress closes it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(mActivity.getResources().getString(R.string.msg_loading));

        // Register local broadcast receiver
        mBroadcastManager = mApp.getBroadcastManager();
        //noinspection ConstantConditions
        mBroadcastManager.registerReceiver(mSettingsUpdateReceiver, new IntentFilter(getString(R.string.broadcastUpdateSettings)));
    }


    /* Snackbar */
    private void showSnackbar(int messageRes, int actionRes, View.OnClickListener clickListener) {

        // Indefinite length keeps the message up until its action is tapped or another snackbar
        // replaces it; the reference is kept in mSnackbar.
        mSnackbar = Snackbar.make(mSettingsLayout, getString(messageRes), Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(actionRes), clickListener);
        mSnackbar.show();
    }


    /* Show Dialog */
    private void showDialog(String msg) {

        // Modal, non-cancelable information dialog closed only by its OK button; used after a
        // successful online save and after an offline save.
        final AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
        dialog.setTitle(mActivity.getString(R.string.settings_popup_header));

        // An empty message, as sent by the offline save path, falls back to the general settings
        // information text.
        if (!TextUtils.isEmpty(msg))
            dialog.setMessage(msg);
        else
            dialog.setMessage(mActivity.getString(R.string.settings_popup_information));

        dialog.setCancelable(false);
        dialog.setIcon(R.drawable.ic_vector_information);
        dialog.setButton(mActivity.getResources().getString(R.string.msg_btn_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /* Apply Settings */
    private void applySettings(String radius, String notification) {

        // An empty server radius is stored as "7", so the field always shows a number after a
        // server reply.
        if (!TextUtils.isEmpty(radius))
            mPrefs.putString(mActivity.getResources().getString(R.string.pref_settings_radius), radius);
        else
            mPrefs.putString(mActivity.getResources().getString(R.string.pref_settings_radius), "7");

        // The field is filled from preferences, not from the parameter, so it shows the "7"
        // default too.
        mRadiusField.setText(mPrefs.getStringOrEmpty(mActivity.getResources().getString(R.string.pref_settings_radius)));
        // Moves the cursor to the end of the text; a radius of "15" puts it at position 2.
        mRadiusField.setSelection(mPrefs.getStringOrEmpty(mActivity.getResources().getString(R.string.pref_settings_radius)).length());

        // Only the exact text "1" stores on; empty, null or any other value such as "true" stores
        // "0".
        if (!TextUtils.isEmpty(notification)){

            if (notification.equals("1"))
                mPrefs.putString(mActivity.getResources().getString(R.string.pref_settings_notification), "1");
            else
                mPrefs.putString(mActivity.getResources().getString(R.string.pref_settings_notification), "0");

        } else {
            mPrefs.putString(mActivity.getResources().getString(R.string.pref_settings_notification), "0");
        }

        // Server and preferences now agree, so the pending-update flag checked in onViewCreated is
        // cleared.
        mPrefs.putBoolean(mActivity.getResources().getString(R.string.prefSettingsToUpdate), false);
    }


    /* Bind listeners */
    private void bindListeners() {

        // Both buttons share clickListener, which tells them apart by view id.
        mLocationButton.setOnClickListener(clickListener);
        mNotificationButton.setOnClickListener(clickListener);

        mRadiusField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // matches() must match the whole text, so only a field reading exactly 0 is
                // cleared; "05" or "10" stay.
                if (mRadiusField.getText().toString().matches("^0"))
                    mRadiusField.setText("");
            }
        });
    }


    /* Validate radius and save */
    private void validateAndSave() {

        // Both checks use trimmed text, so " 0 " is rejected as zero and spaces alone as empty;
        // both alerts reopen the keyboard on the radius field.
        if (TextUtils.isEmpty(mRadiusField.getText().toString().trim())) {
            mRadiusField.requestFocus();
            mApp.showAlertDialogWithKeyboard(mActivity.getResources().getString(R.string.msg_alert),  mActivity.getResources().getString(R.string.sbactivity_errormsg_radiusfield), mActivity, mRadiusField);

        } else if (mRadiusField.getText().toString().trim().equals("0")) {
            mRadiusField.requestFocus();
            mApp.showAlertDialogWithKeyboard(mActivity.getResources().getString(R.string.msg_alert),  mActivity.getResources().getString(R.string.sbactivity_errormsg_valid_radius), mActivity, mRadiusField);

        } else {
            mApp.sendAnalyticsEvent(mActivity.getResources().getString(R.string.ga_category_menusettings), mActivity.getResources().getString(R.string.ga_action_save), mActivity.getResources().getString(R.string.ga_action_save));
            // Reached only with a non-empty, non-zero radius.
            saveToPrefs();
        }
    }

    /* Save to shared preferences */
    private void saveToPrefs() {

        // common to user & app settings; the location is as the field shows it, found or typed
        address = mLocationField.getText().toString();
        // Location and coordinates go to preferences at once, before knowing if the server accepts
        // the rest; latitude and longitude are 0 until a stored value or a fix supplies them.
        mPrefs.putString(mActivity.getResources().getString(R.string.pref_settings_location), address);
        mPrefs.putString(mActivity.getResources().getString(R.string.pref_settings_lat), String.valueOf(latitude));
        mPrefs.putString(mActivity.getResources().getString(R.string.pref_settings_long), String.valueOf(longitude));

        // radius & notification - set to prefs on response
        if (mApp.isNetworkAvailable()) {
            // Online, radius and notification reach preferences only through applySettings in the
            // save callback.
            updateSettingsRemote();

        } else {

            // Offline, the untrimmed field text is stored as typed, unlike the trimmed value sent
            // to the server.
            mPrefs.putString(mActivity.getResources().getString(R.string.pref_settings_radius), mRadiusField.getText().toString());

            if (mPushNotificationFlag.equals("1"))
                mPrefs.putString(mActivity.getResources().getString(R.string.pref_settings_notification), "1");
            else
                mPrefs.putString(mActivity.getResources().getString(R.string.pref_settings_notification), "0");

            // Marks the local radius and notification as pending, so the next onViewCreated with a
            // network calls mApp.updatePNSettings instead of fetching.
            mPrefs.putBoolean(mActivity.getResources().getString(R.string.prefSettingsToUpdate), true);

            // show information dialog
            showDialog("");
        }
    }


    /* Push notification on/off */
    private void togglePushNotification() {

        // Only changes the in-memory flag and the toggle image; nothing is stored or sent until
        // the user saves.
        if (mPushNotificationFlag.equalsIgnoreCase("1")) {

            mApp.sendAnalyticsEvent(mActivity.getResources().getString(R.string.ga_category_menusettings), mActivity.getResources().getString(R.string.ga_action_pn_off), mActivity.getResources().getString(R.string.ga_label_click));

            // Off shows the left toggle image, on the right one, matching restoreSettings.
            mPushNotificationFlag = "0";
            mNotificationButton.setBackgroundResource(R.drawable.toggle_left);

        } else {

            mApp.sendAnalyticsEvent(mActivity.getResources().getString(R.string.ga_category_menusettings), mActivity.getResources().getString(R.string.ga_action_pn_on), mActivity.getResources().getString(R.string.ga_label_click));

            mPushNotificationFlag = "1";
            mNotificationButton.setBackgroundResource(R.drawable.toggle_right);
        }
    }


    /* Read settings from prefs */
    private void restoreSettings() {

        // restore radius
        mRadiusField.setText(mPrefs.getStringOrEmpty(mActivity.getResources().getString(R.string.pref_settings_radius)));
        // Cursor goes to the end of the restored radius, as in applySettings.
        mRadiusField.setSelection(mPrefs.getStringOrEmpty(mActivity.getResources().getString(R.string.pref_settings_radius)).length());

        // restore location
        mLocationField.setText(mPrefs.getStringOrEmpty(mActivity.getResources().getString(R.string.pref_settings_location)));
        // Save writes these back, so they start as stored until a new location fix replaces them.
        address = mLocationField.getText().toString();
        // A missing value defaults to "0", giving 0.0; parseDouble needs the stored text to be a
        // number, which saveToPrefs writes with String.valueOf.
        latitude = Double.parseDouble(mPrefs.getString(mActivity.getResources().getString(R.string.pref_settings_lat), "0"));
        longitude = Double.parseDouble(mPrefs.getString(mActivity.getResources().getString(R.string.pref_settings_long), "0"));

        // restore notification toggle flag
        if ("1".equals(mPrefs.getStringOrEmpty(mActivity.getResources().getString(R.string.pref_settings_notification)))) {
            // Stored "1" means on; anything else, including an empty value, shows off.
            mPushNotificationFlag = "1";
            mNotificationButton.setBackgroundResource(R.drawable.toggle_right);

        } else {
            mPushNotificationFlag = "0";
            mNotificationButton.setBackgroundResource(R.drawable.toggle_left);
        }
    }


    /* Fetch settings from server */
    private void fetchSettings() {

        // The user id is read encrypted and the device token as stored; the reply goes to
        // mSettingsGetCallback.
        if (mApp.isNetworkAvailable()) {

            mApp.getApiInterface().getSettings("YOUR_APP_KEY",
                    mPrefs.getEncryptedString(mActivity.getResources().getString(R.string.pref_userid)),
                    mPrefs.getStringOrEmpty(mActivity.getResources().getString(R.string.pref_device_token))).enqueue(mSettingsGetCallback);

        } else {
            // Offline, only a connection snackbar is shown and the form keeps the stored values.
            UiUtils.showSnackBar(mSettingsLayout, mActivity.getResources().getString(R.string.msg_connection));
        }
    }


    /* Update settings to server */
    private void updateSettingsRemote() {

        // show progress dialog
        mProgressDialog.show();

        // Cookie text joins the stored session name and id as name=id.
        String cookie = mPrefs.getEncryptedString(mActivity.getResources().getString(R.string.pref_session_name)) + "=" + mPrefs.getEncryptedString(mActivity.getResources().getString(R.string.pref_session_id));
        // Sends the trimmed radius and the current notification flag; preferences change only when
        // mSetSettingsCallback gets a success flag.
        mApp.getApiInterface().PNOnOff(
                mPrefs.getEncryptedString(mActivity.getResources().getString(R.string.pref_session_name)),
                mPrefs.getEncryptedString(mActivity.getResources().getString(R.string.pref_session_token)),
                cookie,
                mRadiusField.getText().toString().trim(),
                mPrefs.getEncryptedString(mActivity.getResources().getString(R.string.pref_userid)),
                mPushNotificationFlag, mPrefs.getStringOrEmpty(mActivity.getResources().getString(R.string.pref_device_token))).enqueue(mSetSettingsCallback);
    }


    /* Fetch location from lat, lng */
    private void fetchLocationAddress() {

        // Called from the location callback after latitude and longitude are set; offline, the fix
        // is kept but no address is looked up.
        if (mApp.isNetworkAvailable()) {
            mProgressDialog.show();
            // Coordinates are joined with a comma, so 12.5 and 77.25 give "12.5,77.25".
            String latLng = String.valueOf(latitude) + "," +  String.valueOf(longitude);
            mApp.getMapsInterface().getLocation(latLng, "true").enqueue(mGeocodeCallback);

        } else {
            UiUtils.showSnackBar(mSettingsLayout, mActivity.getResources().getString(R.string.msg_connection));
        }
    }

    /**
     * Called by each failed address lookup; after the alert the field can be typed into and shows
     * the last known address again.
     */
    private void showLocationError() {

        mApp.showAlertDialog(mActivity.getResources().getString(R.string.msg_alert), mActivity.getResources().getString(R.string.sbactivity_errormsg_locationenter), mActivity);
        mLocationField.setEnabled(true);
        mLocationField.setFocusable(true);
        mLocationField.setFocusableInTouchMode(true);
        mLocationField.setText(address);
    }


    /* Dismiss progress */
    private void dismissProgress() {

        // The null check covers calls before initViews has built the dialog.
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }





    /***
     * Location
     **/

    private SettingsClient settingsClient;
    /**
     * Built in createLocationCallback; the same instance is used to request and to remove updates,
     * so removal in the callback and in onDestroyView matches the request.
     */
    private LocationCallback locationCallback;
    /**
     * Most recent fix delivered to locationCallback; null when the result carried none.
     */
    private Location lastLocation;
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Built once by createLocationRequest and used both for the settings check and for the update
     * request.
     */
    private LocationRequest locationRequest;
    /**
     * Wraps locationRequest so checkLocationSettings asks whether the device can meet it.
     */
    private LocationSettingsRequest mSettingsRequest;


    /* Check permission */
    private boolean hasLocationPermission() {
        // Only fine location is checked; coarse-only permission still counts as missing.
        return ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /* Request permission */
    private void requestLocationPermission() {

        // True when the user has declined before without blocking future prompts, so a snackbar
        // explains first and asks only when its action is tapped.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {

            // Explain why the permission is needed and request it from the snackbar action.
            showSnackbar(R.string.rationale_finelocation, R.string.text_request,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Request code 34 is the one onRequestPermissionsResult checks for
                            // this permission.
                            requestPermissions(
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    34);
                        }
                    });

        } else {

            // Request permission. It's possible this can be auto answered if device policy
            // sets the permission in a given state or the user denied the permission
            // previously and checked "Never ask again".
            requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    34);
        }
    }



    /**
     * Entry point for the location button, for a granted permission and for an accepted settings
     * dialog, so each path comes back here and re-checks permission first.
     */
    private void ensureLocationEnabled() {

        if (hasLocationPermission())
            checkLocationSettings();
        else
            requestLocationPermission();
    }

    /* Check location settings on device  */
    private void checkLocationSettings() {

        // Location updates start only when the device settings satisfy locationRequest; otherwise
        // the settings dialog is shown, answered in onActivityResult with REQUEST_CHECK_SETTINGS.
        settingsClient.checkLocationSettings(mSettingsRequest)
                .addOnSuccessListener(getActivity(), new OnSuccessListener<LocationSettingsResponse>() {
                    // Activity-scoped listeners run on the main thread, so Looper.myLooper()
                    // delivers location results there.
                    @Override public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        // Not once the screen is gone: onDestroyView has removed the updates.
                        //noinspection MissingPermission
                        if (isAdded())
                            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
                    }
                })
                .addOnFailureListener(getActivity(), new OnFailureListener() {
                    // Only RESOLUTION_REQUIRED is acted on, by opening the system dialog that can
                    // turn location on; other failures show nothing.
                    @Override public void onFailure(@NonNull Exception e) {
                        if (((ApiException) e).getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                            try {
                                ((ResolvableApiException) e).startResolutionForResult(getActivity(), ActivityHome.REQUEST_CHECK_SETTINGS);
                            } catch (IntentSender.SendIntentException sie) {
                                // Reached only when the settings dialog cannot be started.
                                UiUtils.showSnackBar(mSettingsLayout, mActivity.getResources().getString(R.string.message_unable_to_get_location));
                            }
                        }
                    }
                });
    }


    /* Build GPS settings request */
    private void buildSettingsRequest() {

        // Built from locationRequest, so createLocationRequest must run first, as
        // initLocationClients does.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        mSettingsRequest = builder.build();
    }


    /* Build location request */
    private void createLocationRequest() {

        locationRequest = new LocationRequest();
        // Updates wanted every 10000 ms and accepted as often as every 5000 ms, at high accuracy;
        // the callback removes them after the first result anyway.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }


    /* Callback for location request */
    private void createLocationCallback() {

        // Handles only the first result: it stores the fix, starts the address lookup and removes
        // updates, so one button tap gives one lookup.
        locationCallback = new LocationCallback() {

            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                // set lat, lng
                lastLocation = locationResult.getLastLocation();

                // The coordinates change only with a real fix; without one the old values stay and
                // a snackbar reports the failure.
                if (lastLocation != null) {
                    latitude = lastLocation.getLatitude();
                    longitude = lastLocation.getLongitude();

                    fetchLocationAddress();

                } else {
                    UiUtils.showSnackBar(mSettingsLayout, mActivity.getResources().getString(R.string.message_unable_to_get_location));
                }

                // stop updating the location to save battery
                fusedLocationClient.removeLocationUpdates(locationCallback);
            }
        };
    }


    /* Initialize Location Clients */
    private void initLocationClients() {

        // Creates both clients and the shared request objects; onViewCreated calls this first, and
        // onDestroyView relies on fusedLocationClient and locationCallback being set.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        settingsClient = LocationServices.getSettingsClient(getActivity());

        // Order matters: buildSettingsRequest reads locationRequest, which createLocationRequest
        // must have built.
        createLocationCallback();
        createLocationRequest();
        buildSettingsRequest();
    }


    /* On result of the location settings request */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the answer to the location settings dialog when it is delivered here; only
        // RESULT_OK restarts the flow and a refusal does nothing.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Check for the resultCode with respect to the requestCode
            case ActivityHome.REQUEST_CHECK_SETTINGS:

                switch (resultCode) {
                  case Activity.RESULT_OK:
                      ensureLocationEnabled();
                      break;
                }
                break;
        }
    }




    /***
     * Lifecycle / Overrides
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        // mActivity and mApp are set here, before onViewCreated and every later callback use them.
        mActivity = getActivity();
        // The application context is cast to MyApplication, which supplies the network check, API
        // clients, analytics and broadcast manager.
        mApp = (MyApplication) getActivity().getApplicationContext();

        // Set has options menu as true in case of Fragments
        setHasOptionsMenu(true);
        // setHasOptionsMenu(true) makes onPrepareOptionsMenu and onOptionsItemSelected run for
        // this fragment.
        return rootView;
    }


    /**
     * Undoes what onViewCreated set up: the receiver registered in initViews and any location
     * updates still running.
     */
    @Override
    public void onDestroyView() {

        // Unregister broadcast
        mBroadcastManager.unregisterReceiver(mSettingsUpdateReceiver);
        // A fix that arrives after the screen is gone is not wanted
        fusedLocationClient.removeLocationUpdates(locationCallback);
        super.onDestroyView();
    }


    /**
     * Save hides the keyboard before validateAndSave, so its alerts and dialogs are not hidden
     * behind it; other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_save:

                UiUtils.hideKeyboard(getActivity());
                validateAndSave();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // The menu is cleared first so only the save item shows while this fragment is displayed.
        menu.clear();
        mActivity.getMenuInflater().inflate(R.menu.menu_save, menu);
    }


    /**
     * Results for other request codes, and empty results from an interrupted request, are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // an interrupted request delivers no results
        if (requestCode == 34 && grantResults.length > 0) {

            // Granted goes back to ensureLocationEnabled, which now passes to the settings check;
            // denied shows a snackbar whose action opens this app's system details screen, where
            // permissions can be changed.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // permission granted
                ensureLocationEnabled();

            } else {

                // Permission denied.
                showSnackbar(R.string.rationale_finelocation, R.string.msg_settings,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent intent = new Intent();
                                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The package name is fixed as "com.zenrebex" rather than read
                                // from the context.
                                Uri uri = Uri.fromParts("package", "com.zenrebex", null);
                                intent.setData(uri);
                                // NEW_TASK opens the settings screen as its own task.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        });
            }
        }
    }


    /**
     * Runs the setup in the order the helpers need, shows stored values at once, then syncs with
     * the server when online.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Location clients are set up first so onDestroyView can always remove updates, even if no
        // fix was requested.
        initLocationClients();
        initViews();
        bindListeners();
        // Needs mPrefs and the views from initViews; the form shows stored values until a server
        // reply replaces them.
        restoreSettings();

        // sync fetch settings
        if (mApp.isNetworkAvailable()) {

            // Pending offline changes go to the server through mApp.updatePNSettings instead of
            // being overwritten by a fetch; otherwise the server copy is fetched.
            if (mPrefs.getBoolean(getString(R.string.prefSettingsToUpdate)))
                mApp.updatePNSettings();
            else
                fetchSettings();
        }

        // send analytics event
        mApp.sendAnalyticsEvent(mActivity.getResources().getString(R.string.ga_category_menusettings), mActivity.getResources().getString(R.string.ga_action_onload), mActivity.getResources().getString(R.string.ga_label_create));
    }
}
