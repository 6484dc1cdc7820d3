/*
 * Loads a bold Lato typeface from assets and applies it to one view if it is a TextView or a
 * subclass. Other views, and any children, are left unchanged.
 */
package com.zenrebex.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

public class FontUtils {
    public static void applyFont(Context context, View v){
        Typeface myfont = Typeface.createFromAsset(context.getAssets(), "Lato-Bold.ttf");

        {
            if (v instanceof TextView) {
                ((TextView) v).setTypeface(myfont);
            }
        }
    }
}
