/*
 * Hosts a three-page upload screen where a ViewPager and three tab labels are kept in step.
 * Swiping calls selectTab through the page listener, and tapping a label calls selectTab and then
 * moves the pager. The adapter builds an image upload page, a video upload page and a text quote
 * page, and both upload pages get the "image" path from the launching intent. Tab highlighting is
 * drawn by hand with text colors and backgrounds on plain TextViews.
 */
package com.zalmetor.videos;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.quotes.ui.TextQuotesFragment;
import app.quotes.ui.UploadFragment;
import app.quotes.ui.UploadVideoFragment;

import androidx.core.content.ContextCompat;

import com.zalmetor.utils.ApiHelper;

public class UploadQuotes extends AppCompatActivity {
    ViewPager viewPager;
    Toolbar toolbar;
    UploadPagerAdapter pagerAdapter;

    TextView imageTab, textTab, videoTab;

    /**
     * Read from the "image" intent extra at the end of onCreate and handed to the image and video
     * pages when the adapter builds them. It is null when the extra is absent.
     */
    private String imagePath;
    ApiHelper uiHelper;

    /**
     * Page index, not view order, picks the tab: 0 is imageTab, 1 is videoTab, and any
     * other value is textTab. This matches the adapter's getItem order.
     */
    private void selectTab(int pos) {

        if (pos == 0) {
            imageTab.setTextColor(ContextCompat.getColor(this, R.color.gradient_color_1));
            textTab.setTextColor(ContextCompat.getColor(this, R.color.white));
            videoTab.setTextColor(ContextCompat.getColor(this, R.color.white));

            // Each branch restyles all three labels, so the previous selection never needs to be
            // tracked.
            imageTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
            textTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
            videoTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
        } else if (pos == 1) {
            videoTab.setTextColor(ContextCompat.getColor(this, R.color.gradient_color_1));
            textTab.setTextColor(ContextCompat.getColor(this, R.color.white));
            imageTab.setTextColor(ContextCompat.getColor(this, R.color.white));

            videoTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
            textTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
            imageTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);

        } else {
            textTab.setTextColor(ContextCompat.getColor(this, R.color.gradient_color_1));
            imageTab.setTextColor(ContextCompat.getColor(this, R.color.white));
            videoTab.setTextColor(ContextCompat.getColor(this, R.color.white));


            textTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
            imageTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
            videoTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_upload_quotes);

        toolbar = findViewById(R.id.toolbar_upload);

        toolbar.setTitle(getResources().getString(R.string.upload));
        // The toolbar must be the support action bar before getSupportActionBar is used to show
        // the up arrow, which onOptionsItemSelected handles.
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        uiHelper = new ApiHelper(this);

        uiHelper.applyWindowFlags(getWindow());
        uiHelper.styleWindow(getWindow());

        viewPager = findViewById(R.id.viewpager_uploads);
        imageTab = findViewById(R.id.tv_tab_image);
        textTab = findViewById(R.id.tv_tab_text);
        videoTab = findViewById(R.id.tv_tab_video);
        // A limit of 3 is at least the page count minus one, so none of the three pages is
        // destroyed while it is off screen.
        viewPager.setOffscreenPageLimit(3);

        pagerAdapter = new UploadPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // Only onPageSelected does work here; it keeps the labels in step with swipes, which do
        // not go through the click listeners.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);

            }
        });
        imageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(0);
                viewPager.setCurrentItem(0);
            }
        });
        // videoTab drives page 1 and textTab drives page 2; see selectTab for the mapping.
        videoTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(1);
                viewPager.setCurrentItem(1);
            }
        });
        textTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(2);
                viewPager.setCurrentItem(2);
            }
        });


        try {

            // imagePath is set after the adapter is attached. getItem reads the field only when it
            // builds a page, so it passes whatever the field holds at that moment.
            imagePath = getIntent().getStringExtra("image");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow acts like back. super still runs for every item, including home, and its
        // result is returned.
        if (id == android.R.id.home) {

            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * FragmentPagerAdapter keeps the fragments it creates in the FragmentManager, so getItem runs
     * only when the manager has no fragment for that position yet.
     */
    class UploadPagerAdapter extends FragmentPagerAdapter {

        UploadPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Must match the three tab labels, the indexes used in selectTab and the cases in
            // getItem.
            return 3;
        }


        @Override
        public CharSequence getPageTitle(int position) {

            // Titles follow the same image, video, text order; any out-of-range position falls
            // back to the image title.
            return position == 0 ? getResources().getString(R.string.image) : position == 1 ? getResources().getString(R.string.video) : position == 2 ? getResources().getString(R.string.text) : getResources().getString(R.string.image);

        }

        @Override
        public Fragment getItem(int position) {
            // Each case calls newInstance on a fresh fragment and returns what that call gives
            // back. The default case repeats position 2.
            switch (position) {
                case 0:
                    return new UploadFragment().newInstance(imagePath);
                case 1:
                    return new UploadVideoFragment().newInstance(imagePath);
                case 2:
                    return new TextQuotesFragment().newInstance();
                default:
                    return new TextQuotesFragment().newInstance();
            }
        }
    }


}
