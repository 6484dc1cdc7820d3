/*
 * Receives GCM broadcasts and, only when the "from" extra equals the configured sender id, passes
 * the same intent to GcmIntentService under a wake lock, which that service releases with
 * completeWakefulIntent.
 */
package com.zenrebex.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.zenrebex.R;

/**
 * * <p> This is BroadcastReceiver class to receive the intent sent by the GCM.</p>
 */

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle extras = intent.getExtras();
        Object from = extras.get("from");
        if (from.equals(context.getResources().getString(R.string.gcm_senderid))) {
            ComponentName comp = new ComponentName(context.getPackageName(),
                    GcmIntentService.class.getName());

            startWakefulService(context, (intent.setComponent(comp)));
            setResultCode(0);
        }

    }

}
