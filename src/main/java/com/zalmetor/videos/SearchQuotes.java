/*
 * Runs a keyword search for image, text or video quotes and shows the paged results in one of
 * three RecyclerViews, chosen by quoteType (0 image, 2 video, otherwise text). onCreate reads the
 * query and type from the Intent, wires the lists and their endless-scroll listeners, then calls
 * loadQuotes or loadVideos. Those send a request for the current page, and their callbacks fill
 * items or videoItems, insert null ad slots, advance page and call refreshAdapter, which builds or
 * notifies an adapter before showListOrMessage picks what is visible. searchQuery, page, paging,
 * reachedEnd and quoteType are shared state that a submitted query or a filter change resets
 * before loading from page 1.
 */
package com.zalmetor.videos;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.diary.listener.QuotesCallback;
import app.diary.listener.VideoListCallback;
import app.diary.model.Quote;
import app.diary.model.VideoItem;
import app.pager.ImageQuotesAdapter;
import app.pager.TextQuotesAdapter;
import app.pager.VideoListAdapter;
import app.diary.task.QuotesTask;
import app.diary.task.VideoListTask;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.zalmetor.utils.AppConfig;
import com.zalmetor.utils.ApiHelper;
import com.zalmetor.utils.EndlessScrollListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import okhttp3.RequestBody;

import java.util.ArrayList;

/**
 * Expects the Intent extras "search", the query that is also shown as the toolbar title, and
 * "pos", the quote type, which falls back to 0 (image search).
 */
public class SearchQuotes extends AppCompatActivity {
    // RecyclerView
    RecyclerView textList, imageList, videoList;
    /**
     * Each adapter is created by refreshAdapter only when a first page of its type arrives with
     * results, so it can still be null when a loader or ad callback reaches it.
     */
    ImageQuotesAdapter imageAdapter;
    TextQuotesAdapter textAdapter;
    VideoListAdapter videoAdapter;

    // ArrayLists for storing quotes
    ArrayList<Quote> items;
    /**
     * Holds only the quotes received, while items holds the same quotes with null entries inserted
     * as ad slots; both lists are passed to the quote adapters together.
     */
    ArrayList<Quote> loadedItems;
    ArrayList<VideoItem> videoItems;
    /**
     * Video counterpart of loadedItems, kept beside videoItems, which carries the null ad slots.
     */
    ArrayList<VideoItem> loadedVideoItems;

    // LayoutManagers for RecyclerView
    GridLayoutManager gridLayoutManager;
    LinearLayoutManager textLayoutManager;
    LinearLayoutManager videoLayoutManager;

    // UI Components
    LinearLayout emptyLayout;
    CircularProgressBar progressBar;
    TextView emptyText;

    // Other Vars
    String searchQuery;
    /**
     * paging false marks a first-page load, which makes onStart clear the lists and refreshAdapter
     * build a new adapter; the scroll listeners set it true. reachedEnd turns true once a page
     * comes back empty and stops further page requests.
     */
    Boolean reachedEnd, paging;
    /**
     * page is the 1-based page number sent with the next request and only increases after a page
     * that returned results.
     */
    int quoteType, page;
    ApiHelper apiHelper;
    AppCompatButton retryButton;
    Toolbar toolbar;

    // FAN native ads manager
    private NativeAdsManager nativeAdsManager;

    /**
     * Defaults for a first search; onCreate then replaces quoteType with the value from the
     * Intent.
     */
    public SearchQuotes() {
        paging = reachedEnd = false;
        quoteType = 0;
        page = 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        searchQuery = getIntent().getStringExtra("search");
        quoteType = getIntent().getIntExtra("pos", 0);

        toolbar = findViewById(R.id.tb_search);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(searchQuery);

        apiHelper = new ApiHelper(this);
        apiHelper.styleWindow(getWindow());
        apiHelper.applyWindowFlags(getWindow());

        items = new ArrayList<>();
        videoItems = new ArrayList<>();
        loadedItems = new ArrayList<>();
        loadedVideoItems = new ArrayList<>();

        progressBar = findViewById(R.id.pb_search);
        emptyLayout = findViewById(R.id.ll_empty);
        emptyText = findViewById(R.id.tv_empty);
        retryButton = findViewById(R.id.btn_empty_try);
        imageList = findViewById(R.id.rv_search_image);
        imageList.setHasFixedSize(true);
        textList = findViewById(R.id.rv_search_text);
        textList.setHasFixedSize(true);
        videoList = findViewById(R.id.rv_search_video);
        videoList.setHasFixedSize(true);
        LinearLayout adLayout = findViewById(R.id.ll_adView);
        apiHelper.showBannerAd(adLayout);

        // Grid Layout Manager
        gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Ordinary quote cells take one of the two columns. Footer rows and view types of
                // 1000 or more take gridLayoutManager.getSpanCount() spans.
                return imageAdapter.getItemViewType(position) < 1000 && !imageAdapter.isLoaderPosition(position) ? 1 :  gridLayoutManager.getSpanCount();
            }
        });
        // For scroll of view
        imageList.setLayoutManager(gridLayoutManager);
        // When the list nears its end, the next page is requested half a second later unless
        // reachedEnd is set, in which case the adapter's loader footer is hidden instead. The
        // request uses the activity's page field, not the page argument passed in here.
        imageList.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItems) {
                if (!reachedEnd) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // paging is set inside the delayed Runnable, so the load that follows
                            // appends to the shown list instead of clearing it.
                            paging = true;
                            loadQuotes();
                        }
                    }, 500);
                } else imageAdapter.hideLoader();
            }
        });

        // Text quotes list
        textLayoutManager = new LinearLayoutManager(this);
        textList.setLayoutManager(textLayoutManager);
        // Same scheme for the text list; once reachedEnd is set, textAdapter's loader is hidden.
        textList.addOnScrollListener(new EndlessScrollListener(textLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItems) {
                if (!reachedEnd) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            paging = true;
                            loadQuotes();
                        }
                    }, 500);
                } else textAdapter.hideLoader();
            }
        });

        // Video quotes list
        videoLayoutManager = new LinearLayoutManager(this);
        videoList.setLayoutManager(videoLayoutManager);
        // Same scheme for the video list, loading through loadVideos.
        videoList.addOnScrollListener(new EndlessScrollListener(videoLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItems) {
                if (!reachedEnd) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            paging = true;
                            loadVideos();
                        }
                    }, 500);
                } else videoAdapter.hideLoader();
            }
        });

        // Repeats the load for the current type with the current page and paging values.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (quoteType != 2) loadQuotes();
                else loadVideos();
            }
        });

        // Load Quotes
        if (quoteType != 2) loadQuotes();
        else loadVideos();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        // The filter item opens showFilterDialog through onOptionsItemSelected.
        menu.findItem(R.id.menu_filter).setVisible(true);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // The search item's action view receives queryListener, so submitting from it reruns the
        // search inside this screen.
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_filter:
                showFilterDialog();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Text changes are ignored here; a search runs only from onQueryTextSubmit.
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // A submitted query starts over: with paging false and page 1, onStart clears the
            // lists and refreshAdapter builds a fresh adapter.
            searchQuery = query;
            paging = reachedEnd = false;
            page = 1;
            if (quoteType != 2)
                loadQuotes();
            else loadVideos();
            // Returning false leaves the SearchView free to run its default submit handling after
            // this listener.
            return false;
        }
    };


    /**
     * Requests one page of image results when quoteType is 0, text results otherwise, for
     * searchQuery and the current user. Without a network nothing is sent and the empty layout
     * shows the connection error. The callback either replaces or appends to the list depending on
     * paging.
     */
    private void loadQuotes() {
        if (apiHelper.isNetworkAvailable()) {
            // Only the action name, page, query and user id are filled in; the other arguments are
            // passed empty or null.
            RequestBody apiRequest = apiHelper.buildRequest(quoteType == 0 ? "search_image_quotes":"search_text_quotes", page, "", searchQuery, "", "", "", "", "", "", "", "", "", "", "", AppConfig.currentUser.getId(), "", null, null);
            QuotesTask quotesTask = new QuotesTask(new QuotesCallback() {
                @Override
                public void onStart() {
                    // Show the progress to UI for starting the request.
                    if (!paging) {
                        // A first-page load empties both lists and hides every list behind the
                        // progress bar; a paged load leaves the shown list and its contents in
                        // place.
                        items.clear();
                        loadedItems.clear();
                        textList.setVisibility(View.GONE);
                        imageList.setVisibility(View.GONE);
                        videoList.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String success, String responseCode, String message, ArrayList<Quote> quotes, int totalCount) {
                    // success "1" means the server answered the request; any other value shows the
                    // server error in the empty layout.
                    if (success.equals("1")) {

                        // Code -2 shows the server message as a status, -1 opens an error dialog
                        // titled as unauthorized access. Either way the current list stays visible
                        // if it has entries, otherwise the message fills the empty layout.
                        if (responseCode.equals("-1") || responseCode.equals("-2")) {
                            if (responseCode.equals("-2"))
                                apiHelper.showStatusMessage(message);
                            else
                                apiHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                            showListOrMessage(true, message);
                        } else {

                            // An empty page ends the search: reachedEnd stops further requests and
                            // the loader is hidden. On a first page items stays empty so the
                            // not-found message shows; on a later page items still has entries and
                            // the list stays visible.
                            if (quotes.size() != 0) {

                                // Add all quotes to loadedItems.
                                loadedItems.addAll(quotes);

                                // Loop through all the quotes and add ads
                                for (int i = 0; i < quotes.size(); i++) {
                                    int adPos;
                                    items.add(quotes.get(i));
                                    if (AppConfig.showListAds) {
                                        // lastIndexOf(null) is -1 when no slot exists yet, so
                                        // adPos is the index just after the last slot or 0, and
                                        // items.size() - adPos counts the quotes added since that
                                        // slot.
                                        adPos = items.lastIndexOf(null) + 1;
                                        // With adInterval 3, quotes land at 0, 1 and 2, a slot goes
                                        // in at 3, and counting restarts from 4. Every full run of
                                        // adInterval quotes is followed by one slot.
                                        if ((items.size() - adPos) % AppConfig.adInterval == 0){
                                            // The slot after the final quote of the whole result
                                            // set is skipped. Example with interval 3, totalCount
                                            // 6 and one page of 6: i = 2 adds a slot, but at i = 5
                                            // this is the page's last quote and loadedItems
                                            // already holds 6, so none is added.
                                            if (quotes.size() - 1 != i || loadedItems.size() != totalCount)
                                                items.add(null);
                                        }
                                    }
                                }
                                // Advanced only after a page with results, so the next scroll
                                // request asks for the following page.
                                page++;
                                refreshAdapter();
                            } else {
                                reachedEnd = true;
                                // On an empty first page the adapter for this type may not exist
                                // yet; the catch keeps that from interrupting the callback before
                                // the message is shown.
                                try {
                                    if (quoteType == 0)
                                        imageAdapter.hideLoader();
                                    else
                                        textAdapter.hideLoader();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                showListOrMessage(true, getString(R.string.err_no_quotes_found));
                            }
                        }
                    } else showListOrMessage(false, getString(R.string.err_server));
                    // The progress bar is hidden at the end of every callback outcome.
                    progressBar.setVisibility(View.GONE);
                }
            }, apiRequest);
            quotesTask.execute();
        } else {
            // condition false always shows the empty layout with the message and hides all lists,
            // even when earlier pages are loaded.
            showListOrMessage(false, getString(R.string.err_internet_not_conn));
            progressBar.setVisibility(View.GONE);
        }
    }


    /**
     * Same flow as loadQuotes against the search_video_quotes action, filling videoItems and
     * loadedVideoItems. A first-page load here clears all four lists, the quote ones included.
     */
    private void loadVideos() {
        if (apiHelper.isNetworkAvailable()) {
            RequestBody apiRequest = apiHelper.buildRequest("search_video_quotes", page, "", searchQuery, "", "", "", "", "", "", "", "", "", "", "", AppConfig.currentUser.getId(), "", null, null);
            VideoListTask videoListTask = new VideoListTask(new VideoListCallback() {
                @Override
                public void onStart() {
                    // Show the progress to UI for starting the request.
                    if (!paging) {
                        items.clear();
                        loadedItems.clear();
                        videoItems.clear();
                        loadedVideoItems.clear();
                        textList.setVisibility(View.GONE);
                        imageList.setVisibility(View.GONE);
                        videoList.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String success, String responseCode, String message, ArrayList<VideoItem> quotes, int totalCount) {
                    if (success.equals("1")) {

                        if (responseCode.equals("-1") || responseCode.equals("-2")) {
                            if (responseCode.equals("-2"))
                                apiHelper.showStatusMessage(message);
                            else
                                apiHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                            showListOrMessage(true, message);
                        } else {
                            if (quotes.size() != 0) {

                                // Add all quotes to loadedVideoItems.
                                loadedVideoItems.addAll(quotes);

                                // Loop through all the quotes and add ads
                                for (int i = 0; i < quotes.size(); i++) {
                                    int adPos;
                                    videoItems.add(quotes.get(i));
                                    if (AppConfig.showListAds) {
                                        // Same slot arithmetic as in loadQuotes, counted over
                                        // videoItems.
                                        adPos = videoItems.lastIndexOf(null) + 1;
                                        if ((videoItems.size() - adPos) % AppConfig.adInterval == 0){
                                            // No slot follows the last video once loadedVideoItems
                                            // reaches totalCount.
                                            if (quotes.size() - 1 != i || loadedVideoItems.size() != totalCount)
                                                videoItems.add(null);
                                        }
                                    }
                                }
                                page++;
                                refreshAdapter();
                            } else {
                                // An empty video page stops paging and hides the video loader,
                                // guarded the same way as for quotes.
                                reachedEnd = true;
                                try {
                                    videoAdapter.hideLoader();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                showListOrMessage(true, getString(R.string.err_no_quotes_found));
                            }
                        }
                    } else showListOrMessage(false, getString(R.string.err_server));
                    progressBar.setVisibility(View.GONE);
                }
            }, apiRequest);
            videoListTask.execute();
        } else {
            showListOrMessage(false, getString(R.string.err_internet_not_conn));
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a type chooser preselected with the current quoteType. Picking a type resets all
     * lists, the page and both flags, then loads that type from page 1; the close icon dismisses
     * without changing anything.
     */
    private void showFilterDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_quote_chooser);

        ImageView ivClose = dialog.findViewById(R.id.iv_rate_close);
        final RadioButton rbImage = dialog.findViewById(R.id.rb_image);
        final RadioButton rbVideo = dialog.findViewById(R.id.rb_video);
        final RadioButton rbText = dialog.findViewById(R.id.rb_text);
        Button buttonSelect = dialog.findViewById(R.id.button_select_type);

        // A quoteType other than 0, 1 or 2 leaves every radio button unchecked.
        if (quoteType == 0)
            rbImage.setChecked(true);
        else
            if (quoteType == 1) rbText.setChecked(true);
            else if (quoteType == 2) rbVideo.setChecked(true);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        buttonSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                items.clear();
                loadedItems.clear();
                videoItems.clear();
                loadedVideoItems.clear();
                paging = reachedEnd = false;
                page = 1;
                // If no button is checked, nothing loads, though the state has already been reset
                // and the dialog still closes.
                if (rbImage.isChecked()) {
                    quoteType = 0;
                    loadQuotes();
                } else if (rbVideo.isChecked()) {
                    quoteType = 2;
                    loadVideos();
                } else if (rbText.isChecked()) {
                    quoteType = 1;
                    loadQuotes();
                }
                dialog.dismiss();
            }
        });

        // Transparent background so the layout's own shape shows, with a custom window animation.
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
        // Sized after show() to span the screen width, with height fitting its content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Show the empty message or recyclerview according to boolean condition.
     * The condition is when list is no empty show the recyclerview else error message appropriate
     * to error occurred.
     */

    private void showListOrMessage(Boolean condition, String errorMsg) {
        RecyclerView list;
        // condition false always shows errorMsg. With true, the list for the current type shows
        // only when its backing list has entries, null ad slots included. Example: quoteType 1,
        // condition true and 4 entries in items makes textList visible; with items empty, errorMsg
        // fills the empty layout instead.
        if (quoteType != 2 && condition && items.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            list = quoteType == 0 ? imageList : textList;
            list.setVisibility(View.VISIBLE);
        } else {
            if (quoteType == 2 && condition && videoItems.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                list = videoList;
                list.setVisibility(View.VISIBLE);
            } else {
                emptyText.setText(errorMsg);
                emptyLayout.setVisibility(View.VISIBLE);
                imageList.setVisibility(View.GONE);
                textList.setVisibility(View.GONE);
                videoList.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Builds a new adapter for the current type on a first page and requests native ads for it;
     * later pages only notify the existing adapter. It is reached only after a page with results,
     * so the final call shows the list and its message is not displayed.
     */
    private void refreshAdapter() {
        if (!paging) {
            if (quoteType == 0) {
                imageAdapter = new ImageQuotesAdapter(this, false, items, loadedItems);
                imageList.setAdapter(imageAdapter);
            } else if (quoteType == 1) {
                textAdapter = new TextQuotesAdapter(this, false, items, loadedItems);
                textList.setAdapter(textAdapter);
            } else {
                videoAdapter = new VideoListAdapter(this, false, videoItems, loadedVideoItems);
                videoList.setAdapter(videoAdapter);
            }
            // Ads are requested once per fresh adapter, not for every page.
            loadAds();
        } else {
            if (quoteType == 0)
                imageAdapter.notifyDataSetChanged();
            else
                if (quoteType == 1) textAdapter.notifyDataSetChanged();
            else
                    videoAdapter.notifyDataSetChanged();
        }
        showListOrMessage(true, getString(R.string.err_no_quotes_found));
    }

    /**
     * Requests native ads only when AppConfig.showListAds is set. The callbacks pick the adapter
     * by quoteType at the moment the ads arrive, not when they were requested.
     */
    private void loadAds() {
        if (AppConfig.showListAds) {
            if (AppConfig.nativeAdNetwork.equals("admob")) {
                // Native ads from the AdMob builder are handed to the current type's adapter one
                // at a time as each arrives.
                AdLoader.Builder builder = new AdLoader.Builder(this, AppConfig.adUnitId);
                builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                        // The try keeps a failed hand-off, such as one to an adapter not yet
                        // created, from escaping the ad callback.
                        try {
                            if (quoteType == 0)
                                imageAdapter.addAdmobAd(nativeAd);
                            else
                                if (quoteType == 1) textAdapter.addAdmobAd(nativeAd);
                            else
                                    videoAdapter.addAdmobAd(nativeAd);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                AdLoader adLoader = builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                    }
                }).build();
                // Requests up to five native ads; the loaded listener above runs once per ad
                // delivered.
                adLoader.loadAds(new AdRequest.Builder().build(), 5);
            } else {
                // Any nativeAdNetwork value other than "admob" goes through NativeAdsManager.
                nativeAdsManager = new NativeAdsManager(this, AppConfig.adUnitId, 5);

                // The adapter receives the manager only after its ads have loaded, and only if
                // that type's adapter exists.
                nativeAdsManager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        // After a type switch the adapter for the new type may not exist yet.
                        if (quoteType == 0) {
                            if (imageAdapter != null) imageAdapter.setAdsManager(nativeAdsManager);
                        } else if (quoteType == 1) {
                            if (textAdapter != null) textAdapter.setAdsManager(nativeAdsManager);
                        } else {
                            if (videoAdapter != null) videoAdapter.setAdsManager(nativeAdsManager);
                        }
                    }

                    @Override
                    public void onAdError(AdError adError) {

                    }
                });

                nativeAdsManager.loadAds();
            }
        }
    }
}
