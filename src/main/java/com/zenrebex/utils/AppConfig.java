/*
 * Holds app-wide static settings: a hidden dot-prefixed folder path on external storage, and a
 * width bucket that updateWidthBucket sets from the default display's pixel width.
 */
package com.zenrebex.utils;

import android.content.Context;
import android.os.Environment;
import android.view.Display;
import android.view.WindowManager;

public class AppConfig {
    public static final String storageDir = Environment.getExternalStorageDirectory() + "/.ZenreBex/";
    /**
     * Stays 0 until updateWidthBucket has been called with a context.
     */
    public static int widthBucket = 0;

    public static void updateWidthBucket(Context context){
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Thresholds are tested from widest down and the first match wins. A 1080-wide display
        // gives 540, an 800-wide one gives 399, and anything under 600 gives 240.
        if (display.getWidth() >= 1200) {
            widthBucket = 597;
        } else if (display.getWidth() >= 1080) {
            widthBucket = 540;
        } else if (display.getWidth() >= 800) {
            widthBucket = 399;
        } else if (display.getWidth() >= 720) {
            widthBucket = 360;
        } else if (display.getWidth() >= 600) {
            widthBucket = 300;
        } else if (display.getWidth() >= 480) {
            widthBucket = 240;
        } else {
            widthBucket = 240;
        }
    }
}
