/*
 * Forwards a tag and an error message straight to Android's Log.e.
 */
package com.zenrebex.utils;

import android.util.Log;

public class Logger {
    public static void logError(String tag, String msg){
        Log.e(tag, msg);
    }
}
