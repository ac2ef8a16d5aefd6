/*
 * Hosts two pages of stored image files behind a two-tab header, reusing the tv_tab_image and
 * tv_tab_text views and relabelling them with the my_quotes and saved strings. Clicks call
 * selectTab and then setCurrentItem, and swipes reach selectTab through onPageSelected, so the
 * header and the pager stay in step. Each page is a MyCollectionFragment given its position, which
 * it reads as a folder mode: 0 scans the my_quotes subfolder and 1 scans the whole app folder.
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

public class CollectionsFragment extends Fragment {

    ViewPager viewPager;
    CollectionsPagerAdapter pagerAdapter;
    TextView myQuotesTab, savedTab;
    CircularProgressBar progressBar;
    LinearLayout emptyLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_mycoll, container, false);

        new ApiHelper(getActivity());
        viewPager = v.findViewById(R.id.viewpager);
        // A limit of 3 exceeds the two pages, so both stay alive once created.
        viewPager.setOffscreenPageLimit(3);

        myQuotesTab = v.findViewById(R.id.tv_tab_image);
        savedTab = v.findViewById(R.id.tv_tab_text);
        progressBar = v.findViewById(R.id.pb_cat);
        emptyLayout = v.findViewById(R.id.ll_empty);

        // The labels are set in code, so the tab ids need not match the text shown.
        myQuotesTab.setText(getString(R.string.my_quotes));
        savedTab.setText(getString(R.string.saved));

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
                // Keeps the highlight matching a swipe; a click that changes the page also
                // triggers this callback through setCurrentItem.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        pagerAdapter = new CollectionsPagerAdapter(getChildFragmentManager());
        // The pager starts on page 0.
        viewPager.setAdapter(pagerAdapter);
        myQuotesTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
                viewPager.setCurrentItem(0);
            }
        });

        savedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
                viewPager.setCurrentItem(1);
            }
        });

        return v;
    }

    /**
     * Position 0 highlights myQuotesTab; any other value highlights savedTab.
     */
    private void selectTab(int position) {
        if (position == 0) {
            myQuotesTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
            savedTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            myQuotesTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
            savedTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
        } else {
            savedTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
            myQuotesTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            savedTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
            myQuotesTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
        }
    }

    public class CollectionsPagerAdapter extends FragmentPagerAdapter {
        CollectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Two pages, so getItem only receives 0 and 1.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // The position becomes the new fragment's "someInt" argument. newInstance is an
            // instance method, so a spare MyCollectionFragment is created just to call it.
            return new MyCollectionFragment().newInstance(position);
        }
    }
}
