/*
 * Shows the most recent videos as a list that loads page by page, with empty slots mixed in for
 * native ads. onCreate sets the title and the views, banner, scroll handler and retry handler,
 * then calls loadVideos. loadVideos sends a VideoListTask for the current page, and its onEnd
 * callback appends the videos to both lists before setupAdapter creates or refreshes the adapter.
 * Further pages load on scroll, using the shared pageNumber, fromScroll and reachedEnd state,
 * until an empty page ends the list.
 */
package com.zalmetor.videos;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.diary.listener.VideoListCallback;
import app.diary.model.VideoItem;
import app.diary.task.VideoListTask;
import app.pager.VideoListAdapter;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.zalmetor.utils.ApiHelper;
import com.zalmetor.utils.AppConfig;
import com.zalmetor.utils.EndlessScrollListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class VideosRecent extends AppCompatActivity {
    /**
     * Holds only the real videos. Its size is what gets compared with the server's totalItems.
     */
    ArrayList<VideoItem> fetchedVideos;
    /**
     * The list the adapter shows: the fetched videos in order, with null ad-slot entries inserted
     * between them.
     */
    ArrayList<VideoItem> videoList;
    ApiHelper appHelper;
    CircularProgressBar progressBar;
    VideoListAdapter adapter;
    LinearLayoutManager layoutManager;
    LinearLayout emptyLayout;
    TextView emptyText;
    AppCompatButton retryButton;
    RecyclerView recyclerView;
    Toolbar toolbar;
    /**
     * fromScroll is set by the first load started by scrolling and never cleared, which changes
     * setupAdapter from creating the adapter to notifying it. reachedEnd is set by an empty page
     * and stops further scroll loads.
     */
    Boolean fromScroll, reachedEnd;
    /**
     * The next page to request, starting at 1. It advances only after a page that returned videos,
     * so failures and error codes request the same page again.
     */
    int pageNumber;
    /**
     * Stored so the loaded listener can pass the same manager to the adapter.
     */
    private NativeAdsManager nativeAdsManager;

    /**
     * Handles the search box: typing changes nothing, and submitting opens SearchQuotes with the
     * query.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            Intent intent = new Intent(VideosRecent.this, SearchQuotes.class);
            intent.putExtra("search", query);
            intent.putExtra("pos", 2);
            startActivity(intent);
            // Returning false keeps the SearchView's default submit handling after the activity is
            // started.
            return false;
        }
    };


    /**
     * Starts on page 1, with no scroll load yet and the end not reached.
     */
    public VideosRecent() {
        this.pageNumber = 1;
        this.fromScroll = this.reachedEnd = false;
    }

    /**
     * Shows the list only when the call succeeded and at least one entry is present. Otherwise the
     * message and retry button are shown in the empty layout and the list is hidden. For example,
     * a server error after two loaded pages still replaces the list with the error message.
     */
    private void showResultOrMessage(Boolean isSuccess, String message) {
        if (isSuccess && this.videoList.size() > 0) {
            this.emptyLayout.setVisibility(View.GONE);
            this.recyclerView.setVisibility(View.VISIBLE);
            return;
        }
        this.emptyText.setText(message);
        this.emptyLayout.setVisibility(View.VISIBLE);
        this.recyclerView.setVisibility(View.GONE);
    }

    /**
     * Requests up to 5 native ads, from AdMob when nativeAdNetwork is "admob" and from
     * Facebook's audience network otherwise. Failures are ignored, leaving the null slots for the
     * adapter to handle without ads.
     */
    private void loadAds() {
        if (AppConfig.showAds) {
            if (AppConfig.nativeAdNetwork.equals("admob")) {
                AdLoader.Builder builder = new AdLoader.Builder(this, AppConfig.adUnitId);
                builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        try {
                            // Each ad arriving from AdMob goes into the adapter, and an exception
                            // thrown while adding it is caught and printed.
                            adapter.addAdmobAd(unifiedNativeAd);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {

                    }
                });

                AdLoader adLoader = builder.build();
                // One request for 5 ads, with the loaded listener above called once for each ad.
                adLoader.loadAds(new AdRequest.Builder().build(), 5);
            } else {
                nativeAdsManager = new NativeAdsManager(this, AppConfig.adUnitId, 5);
                nativeAdsManager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        // The Facebook manager is passed to the adapter as a whole once its batch
                        // of ads has loaded.
                        adapter.setAdsManager(nativeAdsManager);
                    }

                    @Override
                    public void onAdError(AdError adError) {

                    }

                });
                nativeAdsManager.loadAds();
            }
        }
    }
    private void loadVideos() {
        // With no network the task is not sent, and the empty layout shows the no-connection
        // message.
        if (this.appHelper.isNetworkAvailable()) {
            // The request carries the recent-videos call name, the current pageNumber and the
            // current user's id, so AppConfig.currentUser must be set before this runs.
            VideoListTask task = new VideoListTask(new VideoListCallback() {
                @Override
                public void onEnd(String status, String responseCode, String message, ArrayList<VideoItem> items, int totalItems) {
                    // Only status 1 is treated as a response, and any other status shows the
                    // server error in place of the list.
                    if (status.equals("1")) {
                        // Codes -2 and -1 only surface the server message, as a status message or
                        // an unauthorized-access dialog. Nothing is added to the lists.
                        if (responseCode.equals("-1") || responseCode.equals("-2")) {
                            if (responseCode.equals("-2")) {
                                appHelper.showStatusMessage(message);
                            } else {
                                appHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                            }
                            showResultOrMessage(true, message);
                        } else if (items.size() != 0) {
                            // The whole page is added to fetchedVideos first, so the last-item
                            // check below already sees this page counted.
                            fetchedVideos.addAll(items);
                            for (int i = 0; i < items.size(); i++) {
                                videoList.add(items.get(i));
                                // null entries mark the slots where native ads are shown
                                if (AppConfig.showAds) {
                                    int lastIndexOf = videoList.lastIndexOf(null);
                                    // A null slot follows every adInterval videos: with adInterval
                                    // 2, videos a, b, c give [a, b, null, c]. adInterval must be
                                    // nonzero or the modulo throws ArithmeticException.
                                    if ((videoList.size() - (lastIndexOf + 1)) % AppConfig.adInterval == 0) {
                                        // This leaves out only the slot that would follow the very
                                        // last video of all: with totalItems 4, adInterval 2 and 4
                                        // fetched, the slot due after the fourth video is dropped,
                                        // while the slot after the second one stays.
                                        if (((items.size() - 1 != i) || (fetchedVideos.size() != totalItems))) {
                                            videoList.add(null);
                                        }
                                    }
                                }
                            }
                            // Advances to the next page once videos were added, then builds or
                            // refreshes the adapter.
                            pageNumber++;
                            setupAdapter();
                        } else {
                            // An empty page ends the list. If nothing was loaded before, the
                            // adapter is still null, and the try catches the exception from
                            // hideLoader.
                            reachedEnd = true;
                            try {
                                adapter.hideLoader();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            showResultOrMessage(true, getString(R.string.err_no_quotes_found));
                        }
                    } else {
                        showResultOrMessage(false, getString(R.string.err_server));
                    }
                    // Runs after every branch, so the spinner is hidden once a response is
                    // handled.
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onStart() {
                    // Only the first load, while the list is empty, hides the other views behind
                    // the full-screen spinner.
                    if (videoList.size() == 0) {
                        videoList.clear();
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, this.appHelper.buildRequest("get_recent_videos", this.pageNumber, "", "", "", "", "", "", "", "", "", "", "", "", "", AppConfig.currentUser.getId(), "", null, null));
            task.execute();
            return;
        }
        showResultOrMessage(false, getString(R.string.err_internet_not_conn));
        this.progressBar.setVisibility(View.GONE);
    }

    private void setupAdapter() {
        // Before any scroll load, a new adapter is created over the two lists and ads are
        // requested. After that, the lists have grown in place, so notifying the adapter is
        // enough.
        if (!this.fromScroll) {
            this.adapter = new VideoListAdapter(this, false, this.videoList, this.fetchedVideos);
            this.recyclerView.setAdapter(this.adapter);
            loadAds();
        } else {
            this.adapter.notifyDataSetChanged();
        }
        // The list holds entries at this point, so it is shown and the message is unused.
        showResultOrMessage(true, getString(R.string.err_no_quotes_found));
    }

    @Override
    public void onBackPressed() {
        // When the interstitial flag is set, back clears it, sets selectedIndex to "0", opens
        // MainActivity and finishes this activity.
        if (AppConfig.showInterstitial) {
            AppConfig.showInterstitial = false;
            AppConfig.selectedIndex = "0";
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quotes_by_cat);
        this.toolbar = findViewById(R.id.tb_quotes_by_cat);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Unlike the category list, the title comes from a string resource and no intent extras
        // are read.
        getSupportActionBar().setTitle(getString(R.string.recent_videos));
        this.appHelper = new ApiHelper(this);
        this.appHelper.styleWindow(getWindow());
        this.appHelper.applyWindowFlags(getWindow());
        this.videoList = new ArrayList<>();
        this.fetchedVideos = new ArrayList<>();
        this.progressBar = findViewById(R.id.pb_quote_by_cat);
        this.emptyLayout = findViewById(R.id.ll_empty);
        this.emptyText = findViewById(R.id.tv_empty);
        this.retryButton = findViewById(R.id.btn_empty_try);
        this.recyclerView = findViewById(R.id.rv_quote_by_cat);
        this.recyclerView.setHasFixedSize(true);


        LinearLayout adLayout = findViewById(R.id.ll_adView);
        // ApiHelper places a banner ad in this container, apart from the native slots in the list.
        this.appHelper.showBannerAd(adLayout);

        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // A request for more posts loadVideos after a 500 ms delay with fromScroll set. Once
        // reachedEnd is true, it only hides the adapter's loader.
        this.recyclerView.addOnScrollListener(new EndlessScrollListener(this.layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!reachedEnd) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fromScroll = true;
                            loadVideos();
                        }
                    }, 500);
                    return;
                }
                adapter.hideLoader();
            }
        });
        this.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry reruns loadVideos for the same pageNumber.
                loadVideos();
            }
        });
        loadVideos();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        // The shared search menu is reused with its filter item hidden. The search action shows if
        // there is room and can collapse.
        menu.findItem(R.id.menu_filter).setVisible(false);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        ((SearchView) menu.findItem(R.id.search).getActionView()).setOnQueryTextListener(this.queryListener);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // No adapter exists until a page has loaded, so the null check guards releasing the AdMob
        // ads.
        if (this.adapter != null) {
            this.adapter.destroyAdmobAds();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is routed through onBackPressed so it takes the same interstitial path.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
