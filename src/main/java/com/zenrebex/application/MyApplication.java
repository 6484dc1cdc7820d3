package com.zenrebex.application;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.bumptech.glide.request.RequestOptions;

import com.zenrebex.R;
import com.zenrebex.api.ApiInterface;
import com.zenrebex.api.MapsInterface;
import com.zenrebex.database.DatabaseHelper;
import com.zenrebex.pojo.PojoChallengeInvitation;
import com.zenrebex.pojo.PojoChallengeInvitationChallenges;
import com.zenrebex.pojo.PojoRatingAndRankingDetail;
import com.zenrebex.pojo.PojoSetSettings;
import com.zenrebex.utils.Logger;
import com.zenrebex.utils.PrefsHelper;
import com.zenrebex.utils.TypefaceCache;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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

    private static DatabaseHelper database;

    /**
     * Tag or title of the current top-level section.
     */
    public String emptyText;

    private TypefaceCache typefaceCache = new TypefaceCache();
    /**
     * The user's challenge lists as last shown, which the challenge detail reads by position: the
     * take-up list (stored as the challenge invitations, read as the pending challenges) and the
     * completed list.
     */
    private ArrayList<PojoChallengeInvitationChallenges> pendingChallenges = new ArrayList<>();
    private ArrayList<PojoChallengeInvitationChallenges> invitationChallenges = new ArrayList<>();
    private Retrofit retrofit;
    private ArrayList<PojoRatingAndRankingDetail> ratingDetails = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        database = new DatabaseHelper(this);
        database.open();
    }

    public static DatabaseHelper getDatabase() {
        return database;
    }

    public TypefaceCache getAppConfig() {
        return typefaceCache;
    }

    public LocalBroadcastManager getBroadcastManager() {
        return LocalBroadcastManager.getInstance(this);
    }

    // Built on first use from the server address: the preference pref_server_url when set,
    // else the resource server_url. Replies are handed to the main thread, as on a phone.
    private Retrofit getRetrofit() {
        String url = new PrefsHelper(this).getString(getString(R.string.pref_server_url), getString(R.string.server_url));
        if (retrofit == null || !retrofit.baseUrl().toString().equals(url)) {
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
        return getRetrofit().create(ApiInterface.class);
    }

    public MapsInterface getMapsInterface() {
        return getRetrofit().create(MapsInterface.class);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // No analytics library is part of the app, so events are only logged.
    public void sendAnalyticsEvent(String category, String action, String label) {
        Log.i("Analytics", category + " / " + action + " / " + label);
    }

    public void logError(Exception e) {
        Logger.logError(getClass().getSimpleName(), String.valueOf(e));
    }

    public boolean isNotEmptyString(String value) {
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
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(getString(R.string.msg_btn_ok), null).create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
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
                if (response.isSuccessful() && response.body() != null && "1".equals(response.body().getResultflag())) {
                    prefs.putBoolean2(getString(R.string.prefSettingsToUpdate), false);
                    getBroadcastManager().sendBroadcast(new Intent(getString(R.string.broadcastUpdateSettings)));
                }
            }

            @Override
            public void onFailure(Call<PojoSetSettings> call, Throwable t) {
            }
        });
    }

    // The server sends "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; anything else is shown as it came.
    private Date parseServerDate(String serverDate) {
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(serverDate);
            } catch (ParseException | NullPointerException e) {
                // try the next pattern
            }
        }
        return null;
    }

    public String formatDate(String serverDate) {
        Date date = parseServerDate(serverDate);
        return date == null ? serverDate : new SimpleDateFormat("dd MMM yyyy", Locale.US).format(date);
    }

    public String formatDateTime(String serverDate) {
        Date date = parseServerDate(serverDate);
        return date == null ? serverDate : new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US).format(date);
    }

    // Image options: a plain colour stands in while an image loads or when it fails.
    private RequestOptions placeholder(int color) {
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
        return placeholder(Color.LTGRAY).centerCrop().override(200);
    }

    public RequestOptions getUserGrayCircleOptions() {
        return placeholder(Color.GRAY).circleCrop();
    }

    public RequestOptions getUserGreenCircleOptions() {
        return placeholder(getResources().getColor(R.color.colorPrimary)).circleCrop();
    }

    // The rating list's rows, for the detail screen opened from a row by its position.
    public void setRatingDetails(ArrayList<PojoRatingAndRankingDetail> ratingDetails) {
        this.ratingDetails = ratingDetails;
    }

    public ArrayList<PojoRatingAndRankingDetail> getRatingDetails() {
        return ratingDetails;
    }

    public void setChallengeInvitations(ArrayList<PojoChallengeInvitationChallenges> challenges) {
        pendingChallenges = challenges;
    }

    public ArrayList<PojoChallengeInvitationChallenges> getPendingChallenges() {
        return pendingChallenges;
    }

    public void setInvitationChallenges(ArrayList<PojoChallengeInvitationChallenges> challenges) {
        invitationChallenges = challenges;
    }

    public ArrayList<PojoChallengeInvitationChallenges> getInvitationChallenges() {
        return invitationChallenges;
    }

    // The cache of the user's challenges; type picks the take-up or completed tables.
    public static void saveChallengeInvitation(PojoChallengeInvitation invitation, String type) {
        for (PojoChallengeInvitationChallenges challenge : invitation.getSbchallenges()) {
            database.insertChallenge(challenge, type);
        }
    }
}
