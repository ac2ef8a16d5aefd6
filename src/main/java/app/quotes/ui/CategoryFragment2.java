/*
 * Shows three tab labels above a three-page ViewPager and keeps the highlighted label in step with
 * the visible page. A swipe reaches selectTab through the page-change listener. A label click
 * calls selectTab directly and then moves the pager. The nested adapter builds page 1 as
 * LatestQuotesFragment3. Pages 0 and 2 are LatestFragment instances that receive their position as
 * an argument, so page 0 is the image grid and page 2 is the text list.
 */
package app.quotes.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.core.content.ContextCompat;

import com.zalmetor.utils.ApiHelper;
import com.zalmetor.videos.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class CategoryFragment2 extends Fragment {

    TabPagerAdapter pagerAdapter;
    ViewPager viewPager;
    TextView imageTab, videoTab, textTab;
    CircularProgressBar progressBar;
    LinearLayout emptyLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);

        new ApiHelper(getActivity());

        viewPager = view.findViewById(R.id.viewpager);
        // With only three pages, a limit of 3 covers every page from any position. Each page is
        // kept once created, so switching tabs does not rebuild it.
        viewPager.setOffscreenPageLimit(3);
        imageTab = view.findViewById(R.id.tv_tab_image);
        textTab = view.findViewById(R.id.tv_tab_text);
        videoTab = view.findViewById(R.id.tv_tab_video);
        progressBar = view.findViewById(R.id.pb_cat);
        emptyLayout = view.findViewById(R.id.ll_empty);

        // Sets the starting state: the pager is shown and the empty view and spinner are hidden.
        // Nothing in this class changes these views later.
        emptyLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);

        // Only onPageSelected does any work. A click that changes the page runs selectTab here as
        // well, which is harmless because selectTab rewrites all three labels each time.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The child fragment manager is used because the pages are nested fragments that belong to
        // this fragment.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        imageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(0);
                viewPager.setCurrentItem(0);
            }
        });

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

        return view;
    }

    /**
     * FragmentPagerAdapter keeps each fragment it creates in the manager and reattaches it later,
     * so getItem normally runs once per position.
     */
    public class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        TabPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            if ( position == 1) {
                return new LatestQuotesFragment3();
            }
            else {
                // newInstance is called on a throwaway instance and returns a fresh fragment whose
                // argument is the position. Position 0 becomes the image grid, and position 2
                // becomes the text list.
                return new LatestFragment().newInstance(position);
            }

        }

        @Override
        public int getCount() {
            // Must stay at 3 to match the three labels and the three branches in selectTab.
            return 3;
        }

    }

    /**
     * Any position other than 0 or 1 highlights the text tab. Nothing is changed while getActivity() is
     * null.
     */
    private void selectTab(int position) {
        if (getActivity() != null) {
            // Each branch gives one label the highlight colour and selected background and resets
            // the other two, so the result does not depend on the previous selection.
            if (position == 0) {
                imageTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
                videoTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                textTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                imageTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
                videoTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
                textTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
            }
            else if (position == 1) {
                videoTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
                imageTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                textTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                videoTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
                imageTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
                textTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
            }
            else {
                textTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
                imageTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                videoTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                textTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
                imageTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
                videoTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
            }
        }
    }

}
