/*
 * Shows a three-page ViewPager with image, video and text tabs, set up at once with no loading
 * step. The empty panel and progress bar are hidden and the adapter is attached straight away.
 * Pages 0 and 2 come from ImageCategoryFragment.newInstance with the page index, and page 1 is a
 * VideoCategoryFragment. Tab taps and page selection both go through updateTabs so the highlight
 * follows the current page.
 */
package app.quotes.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalmetor.utils.ApiHelper;
import com.zalmetor.videos.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class CategoryTabsFragment extends Fragment{

    private ViewPager pager;
    private TabsPagerAdapter adapter;
    private CircularProgressBar progressBar;
    private TextView imageTab, textTab, videoTab;
    /**
     * Only hidden in onCreateView; nothing here makes it visible again.
     */
    LinearLayout emptyLayout;



    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_category, viewGroup, false);

        // the instance is not kept; only its constructor runs
        new ApiHelper(getActivity());
        pager = view.findViewById(R.id.viewpager);
        // Three pages with a limit of 3 keeps every page attached once built.
        pager.setOffscreenPageLimit(3);
        imageTab = view.findViewById(R.id.tv_tab_image);
        textTab = view.findViewById(R.id.tv_tab_text);
        videoTab = view.findViewById(R.id.tv_tab_video);
        progressBar = view.findViewById(R.id.pb_cat);
        emptyLayout = view.findViewById(R.id.ll_empty);
        // Nothing is fetched here, so the panel and progress bar in the fragment_category layout
        // are hidden and the pager is shown at once.
        emptyLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        pager.setVisibility(View.VISIBLE);
        // Only onPageSelected acts, restyling the tabs for the pager's page.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                updateTabs(i);
            }
        });
        adapter = new TabsPagerAdapter(getChildFragmentManager());
        // Attached immediately; no data from this fragment is passed to the pages.
        pager.setAdapter(adapter);

        // Tab order is 0 image, 1 video, 2 text, matching the page order getItem uses.
        imageTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                updateTabs(0);
                pager.setCurrentItem(0);
            }
        });
        videoTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                updateTabs(1);
                pager.setCurrentItem(1);
            }
        });
        textTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                updateTabs(2);
                pager.setCurrentItem(2);
            }
        });
        return view;
    }

    public class TabsPagerAdapter extends FragmentPagerAdapter {
        TabsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // Three pages, one per tab.
            return 3;
        }

        @Override
        public Fragment getItem(int i) {
            // Page 1 is a plain VideoCategoryFragment. Pages 0 and 2 come from newInstance called
            // on a new ImageCategoryFragment with the page index, and that call's result, not the
            // new instance, becomes the page.
            return i != 1 ? new ImageCategoryFragment().newInstance(i) : new VideoCategoryFragment();
        }
    }

    /**
     * 0 highlights the image tab, 1 the video tab and anything else the text tab. The chosen tab
     * gets gradient_color_1 and the selected background, the rest get white. Nothing changes while
     * getActivity() is null.
     */
    private void updateTabs(int i) {
        if (getActivity() != null) {
            if (i == 0) {
                imageTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
                textTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                videoTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                imageTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
                textTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
                videoTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
            } else if (i == 1) {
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

}
