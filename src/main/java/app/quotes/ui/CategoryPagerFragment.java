/*
 * Fetches all categories from the server and shows them in a three-page ViewPager of image, video
 * and quote lists, with three tab TextViews that follow the current page. loadCategories starts an
 * AllCategoriesLoadTask only when helper reports a network. The task's onStart hides the pager and
 * empty panel behind the progress bar. Its onEnd either fills the three shared lists and attaches
 * the pager adapter, or shows the empty panel with an error text. CategoryPagerAdapter hands each
 * list to a CategoryListFragment together with its page index, and tab taps and page selection
 * both go through updateTabs.
 */
package app.quotes.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.diary.item.Category;
import app.diary.task.AllCategoriesLoadTask;
import app.listener.AllCategoriesListener;

import com.zalmetor.utils.ApiHelper;
import com.zalmetor.videos.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class CategoryPagerFragment extends Fragment{

    private ViewPager pager;
    private CategoryPagerAdapter adapter;
    /**
     * Created empty in onCreateView and filled by onEnd; getItem reads them when the pager builds
     * a page.
     */
    private ArrayList<Category> quoteItems, imageItems, videoItems;
    private CircularProgressBar progressBar;
    private TextView imageTab, textTab, videoTab;
    /**
     * The text that showContent(false) puts in the empty panel; every onEnd branch sets it before
     * calling showContent.
     */
    private String emptyMessage;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private AppCompatButton retryButton;
    private ApiHelper helper;



    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_category, viewGroup, false);
        helper = new ApiHelper(getActivity());
        imageItems = new ArrayList();
        videoItems = new ArrayList();
        quoteItems = new ArrayList();
        pager = view.findViewById(R.id.viewpager);
        // With three pages, a limit of 3 keeps all of them attached once built instead of
        // recreating them on swipes.
        pager.setOffscreenPageLimit(3);
        imageTab = view.findViewById(R.id.tv_tab_image);
        textTab = view.findViewById(R.id.tv_tab_text);
        videoTab = view.findViewById(R.id.tv_tab_video);
        progressBar = view.findViewById(R.id.pb_cat);
        emptyLayout = view.findViewById(R.id.ll_empty);
        emptyText = view.findViewById(R.id.tv_empty);
        retryButton = view.findViewById(R.id.btn_empty_try);
        // Retry reruns loadCategories; with no network that call does nothing, so the panel stays
        // as it is.
        retryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                loadCategories();
            }
        });
        // Only onPageSelected acts; it passes its int to updateTabs so the tab styling follows the pager.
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
        // Created here but handed to the pager only after a successful load, so no page is built
        // from the still-empty lists.
        adapter = new CategoryPagerAdapter(getChildFragmentManager());
        // Tab order is 0 image, 1 video, 2 text, the same indexes getItem maps to imageItems,
        // videoItems and quoteItems.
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
        loadCategories();
        return view;
    }

    public class CategoryPagerAdapter extends FragmentPagerAdapter {
        CategoryPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // Three pages, one per tab.
            return 3;
        }

        /**
         * Page 0 gets imageItems, 1 videoItems and 2 quoteItems; any other index falls back to
         * imageItems. The index is passed on as the list's type.
         */
        @Override
        public Fragment getItem(int i) {
            ArrayList arrayList;
            switch (i) {
                case 0:
                    arrayList = imageItems;
                    break;
                case 1:
                    arrayList = videoItems;
                    break;
                case 2:
                    arrayList = quoteItems;
                    break;
                default:
                    arrayList = imageItems;
            }
            // The index becomes the list's type. CategoryListFragment opens VideosByCategory only
            // for type 1, which here is the page holding videoItems.
            return CategoryListFragment.newInstance(i, arrayList);
        }
    }

    /**
     * Without a network nothing happens at all: no progress bar, no message and no panel change.
     */
    private void loadCategories() {
        if (helper.isNetworkAvailable()) {
            // The task carries a "get_cat_list" request from helper.buildRequest, with its other
            // fields blank or null, and runs with no string arguments.
            new AllCategoriesLoadTask(new AllCategoriesListener() {
                @Override
                public void onEnd(String code, String error, String msg, ArrayList<Category> im, ArrayList<Category> vd, ArrayList<Category> qu) {
                    // Nothing is touched when getActivity() returns null.
                    if (getActivity() != null) {
                        // Only code "1" is read as an answer; any other code shows the
                        // server-error panel and a toast with the same text.
                        if (code.equals("1")) {
                            // For error "-1" a dialog appears and the empty layout shows msg
                            // with its retry button; the pager stays hidden from onStart.
                            if (!error.equals("-1")) {
                                emptyMessage = getString(R.string.err_no_cat_found);
                                imageItems.addAll(im);
                                videoItems.addAll(vd);
                                quoteItems.addAll(qu);
                                // The call after the branches sets it to GONE in every case anyway.
                                progressBar.setVisibility(View.INVISIBLE);
                                // Setting the adapter here lets the pager build its pages from the
                                // lists that were just filled.
                                pager.setAdapter(adapter);
                                showContent(true);
                            } else {
                                helper.showErrorDialog(getString(R.string.error_unauth_access), msg);
                                emptyMessage = msg; showContent(false);
                            }
                        } else {
                            emptyMessage = getString(R.string.err_server);
                            showContent(false);
                            helper.showToast(getString(R.string.err_server));
                        }
                        // Runs after every branch, so the progress bar is hidden once onEnd has
                        // passed the activity check.
                        progressBar.setVisibility(View.GONE);
                    }
                }

                // Called before the request; hides the empty panel and the pager so only the
                // progress bar shows until onEnd.
                @Override
                public void onStart() {
                    emptyLayout.setVisibility(View.GONE);
                    pager.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }, helper.buildRequest("get_cat_list", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null, null)).execute(new String[0]);
        }
    }

    /**
     * Passing true shows the pager and hides the panel. Passing false fills the panel with
     * emptyMessage and hides the pager. The progress bar is left to the caller.
     */
    private void showContent(Boolean needToShow) {
        if (needToShow) {
            emptyLayout.setVisibility(View.GONE);
            pager.setVisibility(View.VISIBLE);
            return;
        }
        emptyText.setText(emptyMessage);
        emptyLayout.setVisibility(View.VISIBLE);
        pager.setVisibility(View.GONE);
    }

    /**
     * 0 highlights the image tab, 1 the video tab and any other value the text tab; nothing
     * changes while getActivity() is null.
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
