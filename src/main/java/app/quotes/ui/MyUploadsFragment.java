/*
 * Hosts three pages in a ViewPager under three tab labels. A swipe styles the tabs through
 * onPageSelected, and a tab tap styles them first and then moves the pager. selectTab is the only
 * place that changes tab styling: the selected label gets gradient_color_1 on the selected
 * background, and the others get white on the unselected one.
 */
package app.quotes.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalmetor.videos.R;

/**
 * "My uploads": the user's own image, video and text quotes on three tabs, laid out like
 * CategoryFragment. Pages 0 and 2 are LatestQuotesFragment4 (image, text), page 1 is
 * LatestVideosFragment; both list in user mode and load when their page becomes visible.
 */
public class MyUploadsFragment extends Fragment {

    private TextView imageTab, videoTab, textTab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_category, container, false);
        final ViewPager viewPager = v.findViewById(R.id.viewpager);
        // A limit of 3 covers both neighbours of every page, so none of the three pages is torn
        // down while swiping.
        viewPager.setOffscreenPageLimit(3);
        imageTab = v.findViewById(R.id.tv_tab_image);
        videoTab = v.findViewById(R.id.tv_tab_video);
        textTab = v.findViewById(R.id.tv_tab_text);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        viewPager.setAdapter(new UploadsPagerAdapter(getChildFragmentManager()));
        // onPageSelected does not fire for the starting page, so the first tab is styled here.
        selectTab(0);

        TextView[] tabs = {imageTab, videoTab, textTab};
        for (int i = 0; i < tabs.length; i++) {
            // Copied into a final local so that each listener keeps its own page index.
            final int page = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectTab(page);
                    viewPager.setCurrentItem(page);
                }
            });
        }
        return v;
    }

    private void selectTab(int position) {
        // Returns early when the fragment has no activity, because ContextCompat.getColor needs a
        // context.
        if (getActivity() == null) {
            return;
        }
        TextView[] tabs = {imageTab, videoTab, textTab};
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(ContextCompat.getColor(getActivity(), i == position ? R.color.gradient_color_1 : R.color.white));
            tabs[i].setBackgroundResource(i == position ? R.drawable.bg_tab_cat_selected : R.drawable.bg_tab_cat_unselected);
        }
    }

    /**
     * The one-argument constructor keeps the pages' setUserVisibleHint calls, which start their
     * first load.
     */
    public class UploadsPagerAdapter extends FragmentPagerAdapter {

        UploadsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 1) {
                return new LatestVideosFragment();
            }
            // The position, 0 or 2, goes to newInstance, which is called on a newly created
            // instance.
            return new LatestQuotesFragment4().newInstance(position);
        }
    }
}
