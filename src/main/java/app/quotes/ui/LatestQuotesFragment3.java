/*
 * Shows quote videos fetched from the server page by page in a RecyclerView, and mixes null ad
 * slots into the list it displays. loadQuotes sends a request for the current page through
 * VideoListTask. Its callback appends the results, advances page and calls setupAdapter, which
 * builds the adapter and starts loading ads unless reloading is set. EndlessScrollListener's
 * onLoadMore sets reloading and calls loadQuotes after a short delay, and it stops requesting once
 * an empty page sets noMoreQuotes. Between onStart and onStop the fragment also takes like changes
 * from EventBus, and its search menu opens SearchQuotes.
 */
package app.quotes.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pager.VideoListAdapter;
import app.diary.listener.VideoListCallback;
import app.model.LikeChangeEvent;
import app.model.EventBusHolder;
import app.diary.model.VideoItem;
import app.diary.task.VideoListTask;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.zalmetor.utils.ApiHelper;
import com.zalmetor.utils.AppConfig;
import com.zalmetor.utils.EndlessScrollListener;
import com.zalmetor.utils.QuoteStore;
import com.zalmetor.videos.R;
import com.zalmetor.videos.SearchQuotes;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LatestQuotesFragment3 extends Fragment{

    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private VideoListAdapter adapter;
    /**
     * allQuotes holds only fetched items, while displayedQuotes holds the same items in the same
     * order with null entries added as ad slots; displayedQuotes is the list the adapter displays.
     */
    private ArrayList<VideoItem> allQuotes, displayedQuotes;
    private ApiHelper helper;
    private CircularProgressBar progressBar;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private AppCompatButton retryButton;
    private NativeAdsManager adsManager;
    /**
     * Next page to request; it starts at 1 and grows by one only after a page that had quotes.
     */
    private int page = 1;
    /**
     * reloading becomes true on the first onLoadMore load and is cleared only in onCreateView;
     * noMoreQuotes becomes true on an empty page and then blocks further scroll loads until
     * onCreateView clears it.
     */
    private Boolean reloading = false, noMoreQuotes = false;

    /**
     * The list is shown only when toShowQuotes is true and displayedQuotes has entries; otherwise
     * message goes into the empty layout, so passing true with an empty list still shows the
     * message.
     */
    private void showEmptyState(Boolean toShowQuotes, String message) {
        if (toShowQuotes && displayedQuotes.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyText.setText(message);
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        // adapter stays null until the first page with quotes arrives, so the check avoids calling
        // it before then.
        if (adapter != null) {
            adapter.destroyAdmobAds();
        }
        super.onPause();
    }

    /**
     * Asks for 5 native ads from either Admob or the other network, chosen by
     * AppConfig.nativeAdNetwork. Each loaded ad is handed to the adapter, and load failures are
     * ignored.
     */
    private void loadAds() {
        if (AppConfig.showListAds) {
            if (AppConfig.nativeAdNetwork.equals("admob")) {
                AdLoader.Builder builder = new AdLoader.Builder(getActivity(), AppConfig.adUnitId);
                builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        try {
                            adapter.addAdmobAd(unifiedNativeAd);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                AdLoader adLoader = builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }
                }).build();
                adLoader.loadAds(new AdRequest.Builder().build(), 5);

            } else {
                // The manager is kept in a field so that onAdsLoaded can hand this same instance
                // to the adapter.
                adsManager = new NativeAdsManager(getActivity(), AppConfig.adUnitId, 5);
                adsManager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        adapter.setAdsManager(adsManager);
                    }

                    @Override
                    public void onAdError(AdError adError) {

                    }
                });
                adsManager.loadAds();
            }
        }
    }

    private void loadQuotes() {
        // With no network no request is sent, and the connection error replaces the list even if
        // pages were already shown.
        if (helper.isNetworkAvailable()) {
            // The request passes the current page and the current user's id, so
            // AppConfig.currentUser must be set before this runs.
            VideoListTask task = new VideoListTask(new VideoListCallback() {
                @Override
                public void onEnd(String status, String code, String message, ArrayList<VideoItem> quotes, int countTotal) {
                    // The reply can arrive after the fragment has gone, so nothing touches views
                    // or resources unless getActivity() still returns a value.
                    if (getActivity() != null) {
                        if (status.equals("1")) {
                            if (code.equals("-1") || code.equals("-2")) {
                                if (code.equals("-2")) {
                                    helper.showStatusMessage(message);
                                } else {
                                    helper.showErrorDialog(getString(R.string.error_unauth_access), message);
                                }
                                // Because true is passed, pages that already loaded stay visible
                                // and the message appears only when nothing has loaded yet.
                                showEmptyState(true, message);
                            } else {
                                // An empty page marks the end of the list. If it is also the first
                                // page, adapter is still null and hideLoader throws, which the
                                // catch absorbs.
                                if (quotes.size() == 0) {
                                    noMoreQuotes = true;
                                    try {
                                        adapter.hideLoader();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    showEmptyState(true, getString(R.string.err_no_quotes_found));
                                } else {
                                    // allQuotes gets the page without ad slots, so its size can be
                                    // compared with countTotal to spot the last page.
                                    allQuotes.addAll(quotes);
                                    for (int j = 0; j < quotes.size(); j++) {
                                        displayedQuotes.add(quotes.get(j));

                                        // a null entry marks an ad slot after every adInterval quotes
                                        if (AppConfig.showListAds) {
                                            int lastIndex = displayedQuotes.lastIndexOf(null);
                                            // Counts the quotes added since the last ad slot, or
                                            // since the start when lastIndex is -1. With adInterval
                                            // 3, the third quote gives 3 - 0 = 3, a multiple of 3,
                                            // so null is added at index 3. The next quote gives 5
                                            // - 4 = 1, so nothing is added. adInterval must not be
                                            // 0, or the modulo throws.
                                            if ((displayedQuotes.size() - (lastIndex + 1)) % AppConfig.adInterval == 0) {
                                                // The slot is skipped only for the last quote of the
                                                // page once allQuotes has reached countTotal, so no
                                                // null follows the final quote. With countTotal 6
                                                // and adInterval 3, at j = 2 of the second page
                                                // allQuotes holds 6 and no null is added; on the
                                                // first page a null can end the page.
                                                if (quotes.size() - 1 != j || allQuotes.size() != countTotal) {
                                                    displayedQuotes.add(null);
                                                }
                                            }
                                        }
                                    }
                                    // page advances only here, so an error reply or a lost
                                    // connection makes the next attempt ask for the same page
                                    // again.
                                    page++;
                                    setupAdapter();
                                }
                            }
                        } else {
                            // A status other than "1" hides the list even when earlier pages are
                            // loaded.
                            showEmptyState(false, getString(R.string.err_server));
                        }

                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onStart() {
                    // The centre spinner appears only before anything is shown; later pages load
                    // with the list left visible.
                    if (displayedQuotes.size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, helper.buildRequest("video_quotes_top_likes", page, "", "", "", "", "", "", "", "",
                    "", "", "", "", "", AppConfig.currentUser.getId(), "", null, null));
            task.execute();
        } else {
            showEmptyState(false, getString(R.string.err_internet_not_conn));
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The first successful page builds the adapter and starts the ad load once. Pages loaded
     * through onLoadMore reuse the adapter via notifyDataSetChanged(). The retry button does not set reloading, so a
     * retry builds a new adapter.
     */
    private void setupAdapter() {
        if (!reloading) {
            adapter = new VideoListAdapter(getActivity(), false, displayedQuotes, allQuotes);
            recyclerView.setAdapter(adapter);
            loadAds();
        } else {
            adapter.notifyDataSetChanged();
        }
        showEmptyState(true, getString(R.string.err_no_quotes_found));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_latest, container, false);

        helper = new ApiHelper(getActivity());
        displayedQuotes = new ArrayList<>();
        allQuotes = new ArrayList<>();
        // Resetting here makes each new view start from page 1 with empty lists, even when the
        // fragment object is reused.
        page = 1; reloading = noMoreQuotes = false;

        progressBar = view.findViewById(R.id.pb_latest);
        emptyLayout = view.findViewById(R.id.ll_empty);
        emptyText = view.findViewById(R.id.tv_empty);
        retryButton = view.findViewById(R.id.btn_empty_try);
        recyclerView = view.findViewById(R.id.rv_latest);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!noMoreQuotes) {
                    // The load starts 500 ms later, and run checks getActivity so that nothing
                    // loads if the fragment was detached during the wait.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) return;
                            reloading = true;
                            loadQuotes();
                        }
                    }, 500);
                } else {
                    // Once the end is reached, the loader is only hidden and no request is sent.
                    adapter.hideLoader();
                }
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadQuotes();
            }
        });

        // The first load starts before the view is attached, which is why the callbacks check
        // getActivity before touching views.
        loadQuotes();
        setHasOptionsMenu(true);
    return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items already in the menu, so only the search item from
        // menu_search remains.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW lets the SearchView fold into its icon until the
        // item is tapped.
        menu.findItem(R.id.search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // onQueryTextChange returns false for each text change, so typing alone does nothing here.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // onQueryTextSubmit opens SearchQuotes with the submitted query and pos 2, and returns true.
            Intent intent = new Intent(getActivity(), SearchQuotes.class);
            intent.putExtra("search", query);
            intent.putExtra("pos", 2);
            LatestQuotesFragment3.this.startActivity(intent);
            return true;
        }
    };

    /**
     * Because it is sticky, an event posted while this fragment is unregistered is delivered on
     * register in onStart. Each path removes it, so each event is handled only once.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLikeChange(LikeChangeEvent event) {
        try {
            if (getActivity() != null) {
                // event.getIndex() is used as an index into allQuotes. An index out of range throws
                // into the catch, which then makes the removeStickyEvent call.
                if (allQuotes.get(event.getIndex()).getId().equals(event.getItemId())) {
                    // On a match, both lists are refilled from QuoteStore and the adapter is told
                    // through notifyDataSetChanged().
                    allQuotes.clear();
                    allQuotes.addAll(QuoteStore.getInstance().getAllVideos());

                    displayedQuotes.clear();
                    displayedQuotes.addAll(QuoteStore.getInstance().getVideos());
                    adapter.notifyDataSetChanged();
                }
                EventBusHolder.getBus().removeStickyEvent(event);
            } else {
                EventBusHolder.getBus().removeStickyEvent(event);
            }
        } catch (Exception e) {
            EventBusHolder.getBus().removeStickyEvent(event);
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The bus call comes after super here and before super in onStop, keeping the two in reverse
        // order.
        EventBusHolder.getBus().register(this);
    }

    @Override
    public void onStop() {
        EventBusHolder.getBus().unregister(this);
        super.onStop();
    }
}
