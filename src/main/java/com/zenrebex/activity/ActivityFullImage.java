/*
 * Shows up to four images passed in the launching intent as swipeable, zoomable pages, with left
 * and right arrows to step between them. onCreate reads the four image strings and a type key from
 * the extras. initImages keeps only the non-empty strings in imageUrls and picks the start page
 * from the type key. setupPager then binds that same list to the ViewPager through the inner
 * adapter, which loads each page's image with Glide. Arrow visibility follows the current page and
 * is reset whenever a page is selected. The arrow click handler moves the pager itself.
 */
package com.zenrebex.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrebex.R;
import com.zenrebex.application.MyApplication;
import com.zenrebex.utils.TouchImageView;

import java.util.ArrayList;

public class ActivityFullImage extends AppCompatActivity {

    // widgets
    private ImageView leftArrow, rightArrow;
    private TextView noDataText;

    // application variables
    private MyApplication myApplication;
    private LayoutInflater inflater;

    // variables
    private ArrayList<String> imageUrls = new ArrayList<>();
    /**
     * Filled from the intent extras. imageType is compared against the four key strings to choose
     * which page opens first.
     */
    private String imageOne, imageTwo, imageThree, imageFour, imageType;
    private ViewPager viewPager;

    // read intent extras
    private void readIntentExtras() {
        // Each extra is read under a key held in string resources. initImages reuses the same
        // resource strings to match imageType.
        imageOne = getIntent().getStringExtra(getResources().getString(R.string.image_activity_img_one));
        imageTwo = getIntent().getStringExtra(getResources().getString(R.string.image_activity_img_two));
        imageThree = getIntent().getStringExtra(getResources().getString(R.string.image_activity_img_three));
        imageFour = getIntent().getStringExtra(getResources().getString(R.string.image_activity_img_four));
        imageType = getIntent().getStringExtra(getResources().getString(R.string.image_activity_img_type));
    }

    // setup pager
    private void setupPager(int pos) {
        ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(imageUrls);
        viewPager = (ViewPager) findViewById(R.id.pager_photogallery);
        viewPager.setAdapter(pagerAdapter);
        // The arrows are set here for the start page because the listener is added only after
        // setCurrentItem, so it is not told about this first move. Later swipes and arrow taps
        // reach onPageSelected.
        updateArrowVisibility(pos);
        viewPager.setCurrentItem(pos);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int pos) {
                updateArrowVisibility(pos);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    // bind views
    private void bindViews() {
        leftArrow = (ImageView) findViewById(R.id.imageview_fullimage_left);
        rightArrow = (ImageView) findViewById(R.id.imageview_fullimage_right);
        noDataText = (TextView) findViewById(R.id.textview_no_data_images);

        // The no-data message gets the regular font from the application's typeface cache.
        noDataText.setTypeface(((MyApplication) getApplicationContext()).getTypefaceCache().getTypeface("Lato-Regular.ttf", this));
    }

    // update arrow visibility
    private void updateArrowVisibility(int countPos) {
        // The left arrow is hidden on the first page and the right arrow on the last page; both
        // show on middle pages. With 3 images at position 1, both are visible. A list size outside
        // 1 to 4, or a position outside the list, leaves both arrows as they were.
        if (imageUrls.size() == 1) {
            if (countPos == 0) {
                leftArrow.setVisibility(View.INVISIBLE);
                rightArrow.setVisibility(View.INVISIBLE);
            }
        } else if (imageUrls.size() == 2) {
            if (countPos == 0) {
                leftArrow.setVisibility(View.INVISIBLE);
                rightArrow.setVisibility(View.VISIBLE);
            } else if (countPos == 1) {
                leftArrow.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.INVISIBLE);
            }
        } else if (imageUrls.size() == 3) {
            if (countPos == 0) {
                leftArrow.setVisibility(View.INVISIBLE);
                rightArrow.setVisibility(View.VISIBLE);
            } else if (countPos == 1) {
                leftArrow.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.VISIBLE);
            } else if (countPos == 2) {
                leftArrow.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.INVISIBLE);
            }
        } else if (imageUrls.size() == 4) {
            if (countPos == 0) {
                leftArrow.setVisibility(View.INVISIBLE);
                rightArrow.setVisibility(View.VISIBLE);
            } else if (countPos == 1) {
                leftArrow.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.VISIBLE);
            } else if (countPos == 2) {
                leftArrow.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.VISIBLE);
            } else if (countPos == 3) {
                leftArrow.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.INVISIBLE);
            }
        }
    }

    // setup toolbar related stuff
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_fullimage);

        TextView title = (TextView) toolbar.findViewById(R.id.textview_title_toolbar);
        title.setTypeface(myApplication.getTypefaceCache().getTypeface("Lato-Bold.ttf", this));

        title.setText(getString(R.string.full_image_header));
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    // image arrows' click listener
    private View.OnClickListener arrowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Left steps back one page, and on page 0 it re-selects page 0. Right asks for the
            // next index; on the last page updateArrowVisibility has already made that arrow
            // invisible.
            int pos = viewPager.getCurrentItem();
            switch (view.getId()) {
                case R.id.imageview_fullimage_left:
                    if (pos > 0) {
                        pos = pos - 1;
                        viewPager.setCurrentItem(pos);
                    } else if (pos == 0) {
                        viewPager.setCurrentItem(pos);
                    }
                    break;
                case R.id.imageview_fullimage_right:
                    pos = pos + 1;
                    viewPager.setCurrentItem(pos);
                    break;
            }
        }
    };

    // imagepager adapter
    private class ImagePagerAdapter extends PagerAdapter {

        /**
         * Set in the constructor to the activity's imageUrls, so getCount and instantiateItem read
         * the live list.
         */
        ArrayList<String> urls = new ArrayList<>();

        ImagePagerAdapter(ArrayList<String> imageUrls) {
            urls = imageUrls;
            // Writes the activity's inflater field. instantiateItem replaces it again for each
            // page.
            inflater = LayoutInflater.from(ActivityFullImage.this);
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object img) {
            // instantiateItem returns the inflated layout itself as the page key, so an identity
            // check is enough.
            return view == img;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires the page row layout's root view to be a RelativeLayout.
            container.removeView((RelativeLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout;
            TouchImageView imageView;
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            imageLayout = inflater.inflate(R.layout.fragment_home_sb_enlargedimage_row, view, false);
            imageView = (TouchImageView) imageLayout.findViewById(R.id.imageview_viewpager_images);
            // Loads the string at this position into the zoomable TouchImageView, using the
            // application's large-placeholder options while the image loads.
            Glide
                    .with(ActivityFullImage.this)
                    .load(urls.get(position))
                    .apply(myApplication.getBigPlaceholderOptions())
                    .into(imageView);
            // The layout must be added to the container and also returned, because the pager later
            // matches it against the key through isViewFromObject.
            view.addView(imageLayout);
            return imageLayout;
        }
    }

    // init images
    private void initImages() {
        // Empty strings are skipped, so later images move forward in the list; the list never
        // holds an empty entry.
        if (imageOne.length() > 0) {
            imageUrls.add(imageOne);
        }
        if (imageTwo.length() > 0) {
            imageUrls.add(imageTwo);
        }
        if (imageThree.length() > 0) {
            imageUrls.add(imageThree);
        }
        if (imageFour.length() > 0) {
            imageUrls.add(imageFour);
        }

        // imageType picks the starting page: the tapped image's place in the list. If it matches
        // none of the four keys, setupPager never runs.
        if (imageType.equalsIgnoreCase(getResources().getString(R.string.image_activity_img_one))) {
            // Image one is first whenever it is present, so 0 is used directly. The others use
            // indexOf because gaps shift them: if one is empty and two and three are set, the list
            // is [two, three], and type three opens page 1.
            setupPager(0);
        } else if (imageType.equalsIgnoreCase(getResources().getString(R.string.image_activity_img_two))) {
            setupPager(imageUrls.indexOf(imageTwo));
        } else if (imageType.equalsIgnoreCase(getResources().getString(R.string.image_activity_img_three))) {
            setupPager(imageUrls.indexOf(imageThree));
        } else if (imageType.equalsIgnoreCase(getResources().getString(R.string.image_activity_img_four))) {
            setupPager(imageUrls.indexOf(imageFour));
        }

        // This check runs after the pager setup. With no images, the message is shown and both
        // arrows are removed from the layout with GONE.
        if (imageUrls.size() > 0) {
            noDataText.setVisibility(View.GONE);
        } else {
            noDataText.setVisibility(View.VISIBLE);
            leftArrow.setVisibility(View.GONE);
            rightArrow.setVisibility(View.GONE);
        }
    }

    // set the arrow listeners
    private void setArrowListeners() {
        leftArrow.setOnClickListener(arrowClickListener);
        rightArrow.setOnClickListener(arrowClickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. myApplication must be set before setupToolbar uses it, the extras
        // must be read before initImages, and the views must be bound before listeners are set and
        // before initImages changes visibility.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image);

        myApplication = (MyApplication) getApplicationContext();
        readIntentExtras();
        setupToolbar();
        bindViews();
        setArrowListeners();
        initImages();

        myApplication.sendAnalyticsEvent(getString(R.string.ga_category_fullimage), getString(R.string.ga_action_onload), getString(R.string.ga_label_create));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }
}
