package com.zenrebex.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

// TEMP placeholder until the pakhwada issue (6) lands; reverted before merging main.
public class TouchImageView extends ImageView {
    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
