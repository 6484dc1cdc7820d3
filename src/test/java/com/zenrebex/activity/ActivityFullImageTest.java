/*
 * Opens the full-screen image pager with four image extras, the first and fourth empty, plus an
 * extra naming the third slot as the tapped one, then checks the page count, the starting page,
 * the arrow visibility and a tap on the left arrow.
 */
package com.zenrebex.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenrebex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.zenrebex.AppHarness.app;
import static com.zenrebex.AppHarness.string;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ActivityFullImageTest {

    @Test
    public void emptySlotsAreSkippedAndTheTappedImageOpens() {
        // The URLs point at port 1 on localhost; only the pager's counts and positions are
        // checked, not the images.
        Intent intent = new Intent(app(), ActivityFullImage.class)
                .putExtra(string(R.string.image_activity_img_one), "")
                .putExtra(string(R.string.image_activity_img_two), "http://127.0.0.1:1/two.png")
                .putExtra(string(R.string.image_activity_img_three), "http://127.0.0.1:1/three.png")
                .putExtra(string(R.string.image_activity_img_four), "")
                .putExtra(string(R.string.image_activity_img_type), string(R.string.image_activity_img_three));
        ActivityFullImage images = Robolectric.buildActivity(ActivityFullImage.class, intent).setup().get();
        ViewPager pager = (ViewPager) images.findViewById(R.id.pager_photogallery);
        // Two empty slots are dropped, leaving two pages, and slot three becomes page index 1
        // because slot one is gone.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // On the last page the left arrow shows and the right one is hidden.
        assertEquals(View.VISIBLE, images.findViewById(R.id.imageview_fullimage_left).getVisibility());
        assertEquals(View.INVISIBLE, images.findViewById(R.id.imageview_fullimage_right).getVisibility());

        // The left arrow moves back one page, from 1 to 0.
        images.findViewById(R.id.imageview_fullimage_left).performClick();
        assertEquals(0, pager.getCurrentItem());
    }
}
