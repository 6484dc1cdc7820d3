/*
 * Sets up the state the screens share across the process. A local database is opened once in
 * onCreate and written through static save methods. Retrofit services for the backend and the
 * geocoder come from a single Retrofit instance built when first needed. In-memory lists are
 * stored by a list screen and read back by position on a detail screen. The rest are stateless
 * helpers: network check, dialogs, server date formatting, Glide image options, bitmap scaling and
 * saving for uploads, input checks, and two calls that push settings and notifications. The static
 * save methods write through the database field that onCreate sets, so they need onCreate to have
 * run first.
 */
package com.zenrebex.application;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonObject;

import com.zenrebex.R;
import com.zenrebex.api.ApiInterface;
import com.zenrebex.api.MapsInterface;
import com.zenrebex.database.DatabaseHelper;
import com.zenrebex.pojo.PojoParticipantsList;
import com.zenrebex.pojo.PojoChallengeInvitation;
import com.zenrebex.pojo.PojoChallengeInvitationChallenges;
import com.zenrebex.pojo.PojoSendPN;
import com.zenrebex.pojo.PojoUserProfile;
import com.zenrebex.pojo.PojoUserTimeline;
import com.zenrebex.pojo.activity.PojoActivity;
import com.zenrebex.pojo.activity.PojoActivityData;
import com.zenrebex.pojo.activity.PojoActivityInvitees;
import com.zenrebex.pojo.activity.detail.PojoActivityDetailData;
import com.zenrebex.utils.AppConfig;
import com.zenrebex.pojo.PojoRatingAndRankingDetail;
import com.zenrebex.pojo.PojoSetSettings;
import com.zenrebex.utils.Logger;
import com.zenrebex.utils.PrefsHelper;
import com.zenrebex.utils.TypefaceCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * <p>The application: opens the local cache once, builds the Retrofit services for the backend
 * whose address is the server-url setting, and holds the helpers the screens share.</p>
 */
public class MyApplication extends Application {

    /**
     * Static so the static save methods can reach it without an application instance; it stays
     * null until onCreate assigns it.
     */
    private static DatabaseHelper database;

    /**
     * Tag or title of the current top-level section.
     */
    public String currentSectionTag;

    private TypefaceCache typefaceCache = new TypefaceCache();
    /**
     * The user's challenge lists as last shown, which the challenge detail reads by position: the
     * take-up (pending) list and the completed list.
     */
    private ArrayList<PojoChallengeInvitationChallenges> pendingChallenges = new ArrayList<>();
    private ArrayList<PojoChallengeInvitationChallenges> completedChallenges = new ArrayList<>();
    /**
     * The last Retrofit built, reused until the configured server address no longer equals its
     * base URL.
     */
    private Retrofit retrofit;
    private ArrayList<PojoRatingAndRankingDetail> ratingDetails = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Opened right away, so the save methods can insert without opening the helper themselves.
        database = new DatabaseHelper(this);
        database.open();
    }

    public static DatabaseHelper getDatabase() {
        return database;
    }

    public TypefaceCache getTypefaceCache() {
        return typefaceCache;
    }

    public LocalBroadcastManager getBroadcastManager() {
        return LocalBroadcastManager.getInstance(this);
    }

    // Built on first use from the server address: the preference pref_server_url when set,
    // else the resource server_url. Replies are handed to the main thread, as on a phone.
    private Retrofit getRetrofit() {
        // Read on every call, so a change to the server-url preference takes effect the next time
        // a service is obtained.
        String url = new PrefsHelper(this).getString(getString(R.string.pref_server_url), getString(R.string.server_url));
        // A new instance is built only when none exists or its base URL, as text, differs from the
        // current address; otherwise the instance with its converter and executor is reused.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(url)) {
            // The executor captures this handler, and posting through it is what lets callbacks
            // touch views directly.
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder().baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable runnable) {
                            mainHandler.post(runnable);
                        }
                    }).build();
        }
        return retrofit;
    }

    public ApiInterface getApiInterface() {
        // Creates a new service proxy on each call; a proxy obtained earlier keeps the base URL it
        // was built with, even after the address changes.
        return getRetrofit().create(ApiInterface.class);
    }

    public MapsInterface getMapsInterface() {
        return getRetrofit().create(MapsInterface.class);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated like having no active network, so the result
        // is false rather than an exception.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // No analytics library is part of the app, so events are only logged.
    public void sendAnalyticsEvent(String category, String action, String label) {
        Log.i("Analytics", category + " / " + action + " / " + label);
    }

    public void logError(Exception e) {
        // String.valueOf gives the exception's toString (class name and message), or "null" for a
        // null argument; the tag is the runtime class name.
        Logger.logError(getClass().getSimpleName(), String.valueOf(e));
    }

    public boolean isNotEmptyString(String value) {
        // True only for a non-null string with at least one character; a string of spaces counts
        // as not empty.
        return !TextUtils.isEmpty(value);
    }

    public void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public void showAlertDialog(String title, String message, Context context) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(getString(R.string.msg_btn_ok), null).show();
    }

    // An alert whose dismissal puts the keyboard back on the field that was refused.
    public void showAlertDialogWithKeyboard(String title, String message, Activity activity, final EditText field) {
        // Built with create instead of show, so the dismiss listener is attached before the dialog
        // appears.
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(getString(R.string.msg_btn_ok), null).create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Runs on any dismissal: the button, back, or a touch outside. Focus is requested
                // first because showSoftInput acts on the focused view.
                field.requestFocus();
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        dialog.show();
    }

    // Sends the settings saved while offline (radius, push flag) for the logged-in user and this
    // device. Once the server has them the pending flag is cleared and the settings screen is told
    // to refetch; on failure they stay pending.
    public void updatePNSettings() {
        final PrefsHelper prefs = new PrefsHelper(this);
        // Read once because it is sent both on its own and as the left side of the name=id pair in
        // the third argument.
        String sessionName = prefs.getEncryptedString(getString(R.string.pref_session_name));
        getApiInterface().PNOnOff(sessionName,
                prefs.getEncryptedString(getString(R.string.pref_session_token)),
                sessionName + "=" + prefs.getEncryptedString(getString(R.string.pref_session_id)),
                prefs.getStringOrEmpty(getString(R.string.pref_settings_radius)).trim(),
                prefs.getEncryptedString(getString(R.string.pref_userid)),
                prefs.getStringOrEmpty(getString(R.string.pref_settings_notification)),
                prefs.getStringOrEmpty(getString(R.string.pref_device_token))).enqueue(new Callback<PojoSetSettings>() {
            @Override
            public void onResponse(Call<PojoSetSettings> call, Response<PojoSetSettings> response) {
                // Only a successful HTTP reply whose body has result flag "1" counts. Any other
                // reply leaves prefSettingsToUpdate set, just as a failure does.
                if (response.isSuccessful() && response.body() != null && "1".equals(response.body().getResultflag())) {
                    prefs.putBoolean(getString(R.string.prefSettingsToUpdate), false);
                    getBroadcastManager().sendBroadcast(new Intent(getString(R.string.broadcastUpdateSettings)));
                }
            }

            // Nothing is done here; the pending flag that stays set is what marks the settings as
            // not yet sent.
            @Override
            public void onFailure(Call<PojoSetSettings> call, Throwable t) {
            }
        });
    }

    // The server sends "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; anything else is shown as it came.
    private Date parseServerDate(String serverDate) {
        // The date-time pattern is tried first because DateFormat.parse does not have to consume
        // the whole string. The date-only pattern would also accept a date-time and drop the time.
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                // A new formatter is made for each attempt; Locale.US keeps the pattern letters
                // and digits fixed whatever the device language.
                return new SimpleDateFormat(pattern, Locale.US).parse(serverDate);
            } catch (ParseException | NullPointerException e) {
                // try the next pattern
            }
        }
        // Reached when neither pattern matches, or when serverDate is null, since parse then
        // throws the NullPointerException caught above.
        return null;
    }

    public String formatDate(String serverDate) {
        Date date = parseServerDate(serverDate);
        // A value in either server form comes out as two-digit day, three-letter month and
        // four-digit year; null or an unparsed value is returned unchanged, so null stays null.
        return date == null ? serverDate : new SimpleDateFormat("dd MMM yyyy", Locale.US).format(date);
    }

    public String formatDateTime(String serverDate) {
        Date date = parseServerDate(serverDate);
        // Uses the 12-hour clock with an AM/PM marker; a date-only input parses to midnight and
        // shows as 12:00 AM.
        return date == null ? serverDate : new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US).format(date);
    }

    // Image options: a plain colour stands in while an image loads or when it fails.
    private RequestOptions placeholder(int color) {
        // The same solid-colour drawable serves as placeholder and as error image, so a failed
        // load looks like one still in progress.
        return new RequestOptions().placeholder(new ColorDrawable(color)).error(new ColorDrawable(color));
    }

    public RequestOptions getBigPlaceholderFitOptions() {
        return placeholder(Color.LTGRAY).fitCenter();
    }

    public RequestOptions getBigPlaceholderOptions() {
        return placeholder(Color.LTGRAY);
    }

    public RequestOptions getLargeImageOptions() {
        return placeholder(Color.LTGRAY).centerCrop();
    }

    public RequestOptions getThumbnailOptions() {
        // override(200) sets both target width and height to 200, so with centerCrop the thumbnail
        // is a 200 by 200 square.
        return placeholder(Color.LTGRAY).centerCrop().override(200);
    }

    public RequestOptions getUserGrayCircleOptions() {
        return placeholder(Color.GRAY).circleCrop();
    }

    public RequestOptions getUserGreenCircleOptions() {
        return placeholder(getResources().getColor(R.color.colorPrimary)).circleCrop();
    }

    // The cache of the activities section: list rows, a detail and its invitees, a user's profile
    // and timeline.
    public static void saveActivities(PojoActivity activities) {
        // Rows are inserted one by one; an empty list writes nothing.
        for (PojoActivityData activity : activities.getSbactivities()) {
            database.insertActivity(activity);
        }
    }

    public static void setActivityDetail(PojoActivityDetailData detail) {
        database.insertActivityDetail(detail);
    }

    public static void saveChallengedUsers(String id, ArrayList<PojoActivityInvitees> invitees, String type) {
        for (PojoActivityInvitees invitee : invitees) {
            // The same id and type are stored with every invitee, tying all of the rows to one
            // parent record.
            database.insertInvitee(invitee, id, type);
        }
    }

    public static void saveParticipants(List<PojoParticipantsList> participants) {
        for (PojoParticipantsList participant : participants) {
            database.insertParticipant(participant);
        }
    }

    public static void saveUserProfile(PojoUserProfile profile) {
        database.insertUserProfile(profile);
    }

    public static void saveUserTimeline(PojoUserProfile profile, String userId) {
        for (PojoUserTimeline item : profile.getUsertimeline()) {
            // Timeline rows are stored under the userId argument, not under an id read from the
            // profile.
            database.insertUserTimeline(item, userId);
        }
    }

    // Image files for upload: scaled to at most 1000 pixels a side, written under the app's
    // storage folder, sent as base64 with their size in bytes.
    public Bitmap scaleBitmap(Bitmap bitmap) {
        // The longer side decides the factor. A 4000 by 3000 bitmap gives 1000/4000 = 0.25 and a
        // 1000 by 750 result; a 500 by 250 bitmap gives 2 and becomes 1000 by 500.
        float scale = 1000f / Math.max(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }

    public File saveBitmap(Bitmap bitmap) {
        File folder = new File(AppConfig.storageDir);
        // The name comes from the current time in milliseconds, so two saves within the same
        // millisecond get the same file name.
        File file = new File(folder, "image_" + System.currentTimeMillis() + ".jpg");
        // mkdirs returns false when the folder already exists; the result is ignored, and a real
        // failure shows up as the IOException below.
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is the highest JPEG setting; try-with-resources closes the stream before
            // the file is returned.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return file;
        } catch (IOException e) {
            logError(e);
            // Callers get null instead of an exception when writing fails.
            return null;
        }
    }

    public String getFileSize(String path) {
        // The length in bytes is printed as a float, so a 2048-byte file gives "2048.0"; a missing
        // file has length 0 and gives "0.0".
        return String.valueOf((float) new File(path).length());
    }

    public boolean isImageFile(String extension) {
        // Expects the extension with its leading dot; case is ignored, so ".PNG" matches but "png"
        // does not.
        return extension.equalsIgnoreCase(".jpg") || extension.equalsIgnoreCase(".jpeg") || extension.equalsIgnoreCase(".png");
    }

    public JsonObject createUploadPayload(String fileName, String encodedImage, String fileSize) {
        JsonObject payload = new JsonObject();
        payload.addProperty("filename", fileName);
        payload.addProperty("target_uri", "public://" + fileName);
        // Only a name ending in .png, in any case, gets image/png; every other name, .jpeg
        // included, is labelled image/jpeg.
        payload.addProperty("filemime", fileName.toLowerCase(Locale.US).endsWith(".png") ? "image/png" : "image/jpeg");
        payload.addProperty("file", encodedImage);
        payload.addProperty("filesize", fileSize);
        payload.addProperty("token", "YOUR_API_TOKEN");
        return payload;
    }

    public boolean isValidEmail(String email) {
        // Null or empty input is rejected before the Android email pattern is tried.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public boolean isValidYoutubeUrl(String url) {
        return url.matches("^(https?://)?(www\\.|m\\.)?(youtube\\.com/(watch\\?v=|embed/|v/)|youtu\\.be/)[\\w-]{11}.*$");
    }

    // Tells the users with these comma-separated e-mails; the reply is only logged.
    public void sendPushNotification(String emails, String sessionName, String sessionToken, String sessionId, String message) {
        // The third argument joins name and id as name=id, the same form that updatePNSettings
        // builds.
        getApiInterface().sendPushNotification(sessionName, sessionToken, sessionName + "=" + sessionId, emails, message)
                .enqueue(new Callback<PojoSendPN>() {
                    @Override
                    public void onResponse(Call<PojoSendPN> call, Response<PojoSendPN> response) {
                        // With no body, as on an HTTP error, the status code is logged instead of
                        // the message.
                        Log.i("Push", response.body() == null ? String.valueOf(response.code()) : response.body().getMessage());
                    }

                    @Override
                    public void onFailure(Call<PojoSendPN> call, Throwable t) {
                        Logger.logError("Push", String.valueOf(t));
                    }
                });
    }

    // Offers the device's location settings.
    public void showLocationSettingsDialog(String message, final Activity activity) {
        new AlertDialog.Builder(activity).setTitle(getString(R.string.msg_alert)).setMessage(message)
                .setPositiveButton(getString(R.string.msg_settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system location settings as a new screen on top of the given
                        // activity.
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(getString(R.string.msg_cancel), null).show();
    }

    // The rating list's rows, for the detail screen opened from a row by its position.
    public void setRatingDetails(ArrayList<PojoRatingAndRankingDetail> ratingDetails) {
        // Keeps the caller's list object itself, not a copy, so later changes to that list are
        // seen by the detail screen.
        this.ratingDetails = ratingDetails;
    }

    public ArrayList<PojoRatingAndRankingDetail> getRatingDetails() {
        return ratingDetails;
    }

    public void setPendingChallenges(ArrayList<PojoChallengeInvitationChallenges> challenges) {
        // Stored by reference like the other lists; positions the detail screen reads are only
        // meaningful while this list is not replaced.
        pendingChallenges = challenges;
    }

    public ArrayList<PojoChallengeInvitationChallenges> getPendingChallenges() {
        return pendingChallenges;
    }

    public void setCompletedChallenges(ArrayList<PojoChallengeInvitationChallenges> challenges) {
        completedChallenges = challenges;
    }

    public ArrayList<PojoChallengeInvitationChallenges> getCompletedChallenges() {
        return completedChallenges;
    }

    // The cache of the user's challenges; type picks the take-up or completed tables.
    public static void saveChallengeInvitation(PojoChallengeInvitation invitation, String type) {
        // Each challenge is inserted separately under the same type.
        for (PojoChallengeInvitationChallenges challenge : invitation.getSbchallenges()) {
            database.insertChallenge(challenge, type);
        }
    }
}
