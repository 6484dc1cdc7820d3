/*
 * Reacts to a broadcast by calling MyApplication.updatePNSettings. It does so only when the login
 * flag and the settings-to-update flag are both true in preferences and isNetworkAvailable returns
 * true. Neither flag is changed here.
 */
package com.zenrebex.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenrebex.R;
import com.zenrebex.application.MyApplication;

public class SettingsUpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(new PrefsHelper(context).getBoolean(context.getResources().getString(R.string.pref_login))) {
            if(new PrefsHelper(context).getBoolean(context.getResources().getString(R.string.prefSettingsToUpdate))) {
                // The cast requires the app's Application class to be MyApplication; otherwise it
                // throws ClassCastException.
                if(((MyApplication) context.getApplicationContext()).isNetworkAvailable()) {
                    ((MyApplication) context.getApplicationContext()).updatePNSettings();
                }
            }
        }
    }

}
