/*
 * Hosts a three-page ViewPager under three tab labels and keeps the labels' colours and
 * backgrounds in step with the current page. onCreateView inflates the layout, reads an optional
 * "from" argument, attaches CategoryPagerAdapter and picks the starting page. Tab taps and page
 * swipes both go through selectTab, which restyles the labels, and through setCurrentItem, which
 * moves the pager. Pages 0 and 2 are QuotesListFragment2 instances created with their position as
 * content type, while page 1, shown under the video tab, is LatestQuotesFragment.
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

import androidx.core.content.ContextCompat;

import com.zalmetor.utils.ApiHelper;
import com.zalmetor.videos.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class QuotesListFragment extends Fragment {

    private ViewPager viewPager;
    private CategoryPagerAdapter pagerAdapter;

    private TextView imageTab, textTab, videoTab;
    private CircularProgressBar progressBar;


    LinearLayout emptyLayout;


    /**
     * Stays an empty string when the fragment has no arguments, because the failing getArguments()
     * call is caught before the assignment; becomes null when the arguments lack a "from" key.
     */
    String from = "";

    /**
     * 0 marks the image tab selected, 1 the video tab, and any other value the text tab. Nothing
     * changes while getActivity() returns null.
     */
    private void selectTab(int position) {

        if (getActivity() != null) {

            // Each branch paints the chosen tab with gradient_color_1 and the selected background
            // and resets the other two to white and unselected, so one tab looks selected
            // afterwards.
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


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_category, container, false);


        new ApiHelper(getActivity());

        try {
            from = getArguments().getString("from");
        } catch (Exception e) {
            e.printStackTrace();
        }


        viewPager = view.findViewById(R.id.viewpager);
        // A limit of 3 with only three pages keeps every page fragment attached once created, so
        // moving between tabs does not rebuild the other pages' views.
        viewPager.setOffscreenPageLimit(3);
        imageTab = view.findViewById(R.id.tv_tab_image);
        textTab = view.findViewById(R.id.tv_tab_text);
        videoTab = view.findViewById(R.id.tv_tab_video);

        progressBar = view.findViewById(R.id.pb_cat);
        emptyLayout = view.findViewById(R.id.ll_empty);

        emptyLayout.setVisibility(View.GONE);

        progressBar.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swipes restyle the tabs here; the pager position is passed straight through,
                // matching selectTab's 0 image, 1 video, 2 text.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // Any other "from", including empty or null, leaves the pager on page 0 without calling
        // selectTab, so the image tab keeps the styling the layout gives it.
        if (from != null && from.equals("video")) {

            selectTab(1);

            viewPager.setCurrentItem(1);
        } else if (from != null && from.equals("text")) {

            selectTab(2);

            viewPager.setCurrentItem(2);
        }


        imageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectTab(0);


                // When the page really changes, setCurrentItem also fires onPageSelected, which
                // repeats selectTab with the same position; the explicit call covers a tap on the
                // tab already shown.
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

        return view;
    }

    /**
     * FragmentPagerAdapter asks getItem only for a position whose fragment the child
     * FragmentManager does not already hold, so each of the three pages is normally created once.
     */
    public class CategoryPagerAdapter extends FragmentPagerAdapter {

        CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int position) {

            if (position != 1) {
                // newInstance runs on a throwaway instance and returns a separate fragment whose
                // "someInt" argument is the position, read back as contentType: 0 for image
                // quotes, 2 for text quotes.
                return new QuotesListFragment2().newInstance(position);
            } else {
                return new LatestQuotesFragment();
            }
        }
    }
}
