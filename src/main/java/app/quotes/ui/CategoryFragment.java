/*
 * Builds a three-page ViewPager whose tab row is three TextViews kept in step with the pager in
 * both directions. A click calls selectTab and then setCurrentItem, and a swipe reaches selectTab
 * through onPageSelected. The "from" argument is read once in onCreateView: "video" opens page 1,
 * "text" opens page 2, and anything else, including a missing argument, leaves the pager on page
 * 0. CategoryPagerAdapter creates the page fragments on demand through the child fragment manager,
 * so they belong to this fragment.
 */
package app.quotes.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalmetor.utils.ApiHelper;
import com.zalmetor.videos.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import androidx.core.content.ContextCompat;

/**
 * Three-tab host. Page 0 (imageTab) and page 2 (textTab) are LatestQuotesFragment2, and page 1
 * (videoTab) is VideoQuotesFragment. The "from" argument picks the starting page.
 */
public class CategoryFragment extends Fragment {

    ViewPager viewPager;
    CategoryPagerAdapter pagerAdapter;
    TextView imageTab, textTab, videoTab;
    CircularProgressBar progressBar;
    LinearLayout emptyLayout;
    /**
     * Starts as "" so the comparisons below work when the read fails; getString can still set it
     * to null, which those comparisons also check.
     */
    String sourceType = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_category, container, false);

        new ApiHelper(getActivity());
        try {
            // getArguments() is null when no arguments were set; the resulting exception is caught
            // and sourceType keeps its "" default.
            sourceType = getArguments().getString("from");
        } catch (Exception e) {
            e.printStackTrace();
        }

        viewPager = v.findViewById(R.id.viewpager);
        // With three pages, a limit of 3 keeps every page alive once created, so switching tabs
        // does not rebuild them.
        viewPager.setOffscreenPageLimit(3);

        imageTab = v.findViewById(R.id.tv_tab_image);
        textTab = v.findViewById(R.id.tv_tab_text);
        videoTab = v.findViewById(R.id.tv_tab_video);
        progressBar = v.findViewById(R.id.pb_cat);
        emptyLayout = v.findViewById(R.id.ll_empty);

        // The spinner and empty view are hidden here, and nothing in this class shows them again.
        emptyLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the highlighted tab matching a swipe; tab clicks also land here because
                // setCurrentItem to a different page fires this callback.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // setCurrentItem has no effect before an adapter is set, so this must follow setAdapter.
        if (sourceType != null && sourceType.equals("video")) {
            selectTab(1);
            viewPager.setCurrentItem(1);
        } else if (sourceType != null && sourceType.equals("text")) {
            selectTab(2);
            viewPager.setCurrentItem(2);
        }

        imageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
                viewPager.setCurrentItem(0);
            }
        });

        videoTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
                viewPager.setCurrentItem(1);
            }
        });

        textTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(2);
                viewPager.setCurrentItem(2);
            }
        });

        return v;
    }

    /**
     * Position 0 highlights imageTab, 1 highlights videoTab, and any other value highlights
     * textTab. The chosen tab gets gradient_color_1 text and the selected background, and the
     * other two get white text and the unselected background. The getActivity check skips all
     * styling while detached, since ContextCompat.getColor needs a Context.
     */
    private void selectTab(int position) {
        if (getActivity() != null) {
            if (position == 0) {
                imageTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
                textTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                videoTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                imageTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
                textTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
                videoTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
            } else if (position == 1) {
                videoTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
                textTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                imageTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                videoTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
                textTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
                imageTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
            } else {
                textTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
                imageTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                videoTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                textTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
                imageTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
                videoTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
            }
        }
    }

    public class CategoryPagerAdapter extends FragmentPagerAdapter {
        CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // A fixed count, so getItem only receives positions 0 to 2.
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 1) {
                return new VideoQuotesFragment();
            } else {
                return new LatestQuotesFragment2().newInstance(position);
            }
        }
    }
}
