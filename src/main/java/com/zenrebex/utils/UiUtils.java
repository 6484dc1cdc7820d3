/*
 * Static helpers for common UI tasks: hiding the soft keyboard, showing toasts and snackbars,
 * sharing text, and checking for a camera or a small file. Link opening goes through openUrl,
 * which on newer APIs builds a styled custom tab. That path falls back to openInBrowser when no
 * installed app matches the package CustomTabsHelper returns, and openInBrowser starts an activity
 * only if one can resolve the intent. The keyboard, toast and snackbar helpers catch and log every
 * exception instead of throwing.
 */
package com.zenrebex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.zenrebex.R;

import java.io.File;
import java.util.List;

public class UiUtils {
    /**
     * hide keyboard
     *
     * @param activity
     */
    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // With no focused view there is no window token to target, so nothing happens.
            if (activity.getCurrentFocus() != null) {
                IBinder binder = activity.getCurrentFocus().getWindowToken();
                    if(binder != null && inputManager != null) {
                        inputManager.hideSoftInputFromWindow(binder,
                                0);
                }
            }
        } catch (Exception e) {
            // Any failure is logged under the activity's class name.
            Logger.logError(activity.getClass().getSimpleName() + " hideKeyBoard", e.toString());
        }
    }

    /**
     * show toast
     * @param context
     * @param message
     */
    public static void showToast(Context context, String message){
        try {
            // Uses the long duration. A failure such as calling from a thread without a Looper is
            // logged, not thrown.
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }catch (Exception e){
            Logger.logError("showToast", e.toString());
        }
    }

    /**
     * show snackbar
     * @param view
     * @param message
     */
    public static void showSnackBar(View view, String message){
        try {
            // Snackbar.make throws when it finds no suitable parent container above the view; that
            // case ends up logged here.
            Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
        }catch (Exception e){
            Logger.logError("showSnackBar", e.toString());
        }
    }

    // opens the url in a custom tab on API 15 and above, otherwise in a browser
    public static void openUrl(String url, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            openCustomTab(url, context);
        } else {
            openInBrowser(url, context);
        }
    }

    public static boolean hasCamera(PackageManager pm) {
        // Needs both a declared camera feature and at least one camera reported by the Camera API.
        // A device that declares the feature but reports zero cameras returns false.
        return (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)
                || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY))
                && (Camera.getNumberOfCameras() > 0);
    }

    // true when the file is not empty and at most 2 MB
    public static boolean isSmallFile(String fileName){
        // File.length returns 0 for a missing path, so a nonexistent file fails the size test.
        File f = new File(fileName);
        // Converts bytes to megabytes with 1024-based units. For example, 1,572,864 bytes gives
        // 1.5 and passes, 2,097,152 bytes gives exactly 2.0 and still passes, and 0 bytes fails.
        float megabytes = (f.length()/1024.0f)/1024.0f;
        // Going through Float.toString keeps the float's shortest decimal form, so the compared
        // double carries no extra digits from widening.
        double fileSize = Double.parseDouble(Float.toString(megabytes));
        if(fileSize > 0.0 && fileSize <= 2.0)
            return true;

        return false;
    }

    public static void shareText(Context context, String content){
        // The share sheet always appears as a chooser, even when only one app could handle it. Its
        // title comes from a string resource, and the subject is the app name.
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
        shareIntent.putExtra(
                Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
        context.startActivity(Intent.createChooser(shareIntent,
                context.getResources().getString(R.string.sbchallenge_mygov_detail)));
    }

    //opens only when an installed app can handle the url
    private static void openInBrowser(String url, Context context) {
        // Uri.parse neither validates the url nor adds a scheme, so the url must be complete for
        // an activity to resolve it.
        Uri webpage = Uri.parse(url);
        Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
        if (myIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(myIntent);
        }
    }

    /**
     * Opens the url in a custom tab when some installed app's package name equals the package from
     * CustomTabsHelper, otherwise in a browser.
     */
    private static void openCustomTab(String url, Context context) {
        // If this returns null, TextUtils.equals matches no installed package and the url goes to
        // openInBrowser.
        String packageName = CustomTabsHelper.getCustomTabsPackage(context);
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

        //modify toolbar color
        int colorInt = ContextCompat.getColor(context, R.color.colorPrimary);
        // The primary color and the launcher icon style the tab. These settings are built before
        // the package check and go unused on the browser fallback.
        builder.setToolbarColor(colorInt).setShowTitle(true);

        //modify close button
        Bitmap closeButtonBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        builder.setCloseButtonIcon(closeButtonBitmap);

        CustomTabsIntent customTabsIntent = builder.build();

        // Scanning installed applications confirms the package is present before setPackage pins
        // the intent to it, so launchUrl targets only that package.
        List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        boolean isChrome = false;
        for (ApplicationInfo packageInfo : packages) {
            if (TextUtils.equals(packageInfo.packageName, packageName)) {
                isChrome = true;
                customTabsIntent.intent.setPackage(packageName);
                break;
            }
        }

        if (isChrome) {
            customTabsIntent.launchUrl(context, Uri.parse(url));
        } else {
            openInBrowser(url, context);
        }
    }
}
