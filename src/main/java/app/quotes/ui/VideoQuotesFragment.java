/*
 * Shows a paged list of video items from the server in a single column, with native ads mixed in.
 * onCreateView sets up the views and an endless-scroll listener, then calls fetchQuotes, which
 * requests the current page through a VideoListTask. The task's callback appends each page to
 * allQuotes, copies it into quotes with null ad slots, and calls showQuotes, which builds the
 * adapter for the first page and refreshes it afterwards. endReached stops paging after an empty
 * page. While the fragment is started, like-change events reload both lists from QuoteStore.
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

import app.diary.listener.VideoListCallback;
import app.diary.model.VideoItem;
import app.model.LikeChangeEvent;
import app.model.EventBusHolder;
import app.pager.VideoListAdapter;
import app.diary.task.VideoListTask;
import okhttp3.RequestBody;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoQuotesFragment extends Fragment {

    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private AppCompatButton retryButton;
    private ApiHelper apiHelper;
    private CircularProgressBar progressBar;

    /**
     * quotes is the list the adapter shows, with null entries for ad slots; allQuotes holds only
     * the fetched video items.
     */
    private ArrayList<VideoItem> quotes;
    private ArrayList<VideoItem> allQuotes;
    private VideoListAdapter adapter;

    /**
     * Kept as a field so the onAdsLoaded listener can pass the same manager to the adapter.
     */
    private NativeAdsManager nativeAdsManager;

    /**
     * false until the first scroll-triggered fetch and reset only in onCreateView; while true,
     * showQuotes refreshes the existing adapter instead of replacing it.
     */
    private Boolean loading = false;
    /**
     * Set when a page comes back empty; onLoadMore then hides the loader instead of fetching.
     */
    private Boolean endReached = false;
    /**
     * Next page to request, starting at 1 and incremented only after a non-empty page.
     */
    private int page = 1;
    private LinearLayoutManager linearLayoutManager;

    @Override
    public void onPause() {

        // Releases the AdMob native ads held by the adapter when the fragment pauses.
        if (adapter != null) {
            adapter.destroyAdmobAds();
        }

        super.onPause();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop; sticky events posted while stopped arrive at
        // the next registration.
        EventBusHolder.getBus().register(this);
    }

    @Override
    public void onStop() {
        EventBusHolder.getBus().unregister(this);
        super.onStop();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_latest, container, false);

        apiHelper = new ApiHelper(getActivity());

        quotes = new ArrayList<>();
        allQuotes = new ArrayList<>();
        // A recreated view starts again from page 1 with empty lists.
        page = 1; loading = endReached = false;

        progressBar = root.findViewById(R.id.pb_latest);
        emptyLayout = root.findViewById(R.id.ll_empty);
        emptyText = root.findViewById(R.id.tv_empty);
        retryButton = root.findViewById(R.id.btn_empty_try);
        recyclerView = root.findViewById(R.id.rv_latest);
        recyclerView.setHasFixedSize(true);


        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Each time the listener calls onLoadMore, the fetch runs 500 ms later on the main thread
        // and is skipped if the fragment has lost its activity by then.
        recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page, int totalItemCount) {

                if (!endReached) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) return;
                            // Setting loading first makes showQuotes append to the current adapter
                            // instead of replacing it.
                            loading = true;
                            fetchQuotes();
                        }
                    }, 500);
                } else {
                    adapter.hideLoader();
                }

            }
        });


        // Retry requests the current page again with the same loading state.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchQuotes();
            }
        });


        // The first page is requested as soon as the view exists.
        fetchQuotes();

        // Needed for onCreateOptionsMenu to run and add the search item.
        setHasOptionsMenu(true);

        return root;
    }


    /**
     * With no network it shows the connection error and hides the progress bar without starting a
     * task. Otherwise it builds a "video_quotes_popular" request for the current page and the
     * current user's id, so AppConfig.currentUser must be set, and runs VideoListTask.
     */
    private void fetchQuotes() {
        if (apiHelper.isNetworkAvailable()) {
            RequestBody apiRequest = apiHelper.buildRequest("video_quotes_popular", page, "", "", "", "", "", "", "", "", "", "", "", "", "", AppConfig.currentUser.getId(), "", null, null);

            new VideoListTask(new VideoListCallback() {
                @Override
                public void onStart() {

                    // The full-screen progress bar is shown only while nothing has been loaded;
                    // later pages keep the list visible.
                    if (quotes.size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }

                }

                @Override
                public void onEnd(String success, String errorCode, String message, ArrayList<VideoItem> pageVideos, int total) {
                    // When getActivity() returns null the result is dropped, including hiding the progress
                    // bar.
                    if (getActivity() != null) {

                        // Only success "1" carries data. Otherwise the server error forces the empty
                        // layout even over a filled list.
                        if (success.equals("1")) {
                            // "-2" shows a status message and "-1" an error dialog; in both cases
                            // the message replaces the list only when quotes is still empty.
                            if (errorCode.equals("-1") || errorCode.equals("-2")) {

                                if (errorCode.equals("-2")) {
                                    apiHelper.showStatusMessage(message);
                                } else {
                                    apiHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                                }
                                setEmptyState(true, message);
                            } else {
                                if (pageVideos.size() != 0) {
                                    // allQuotes takes the whole page first, so allQuotes.size() ==
                                    // total inside the loop marks the last page.
                                    allQuotes.addAll(pageVideos);

                                    for (int i = 0; i < pageVideos.size(); i++) {
                                        quotes.add(pageVideos.get(i));
                                        if (AppConfig.showListAds) {
                                            // a null entry marks a native ad slot
                                            int index = quotes.lastIndexOf(null);
                                            // Counts the items since the last null slot. With
                                            // adInterval 3, six items give [v, v, v, null, v, v, v,
                                            // null]. adInterval must not be 0, or the modulo throws
                                            // ArithmeticException.
                                            if (((quotes.size() - (index + 1)) % AppConfig.adInterval == 0)) {
                                                // No ad slot follows the last item of the last page.
                                                // With adInterval 3 and one page of 6 items where
                                                // total is 6, the result is [v, v, v, null, v, v,
                                                // v].
                                                if (!(pageVideos.size() - 1 == i && allQuotes.size() == total)) {
                                                    quotes.add(null);
                                                }
                                            }
                                        }


                                    }

                                    // The page advances only after a non-empty page, so an error
                                    // or a retry asks for the same page again.
                                    page++;
                                    showQuotes();
                                } else {
                                    // An empty page marks the end; the try covers the case where
                                    // no adapter exists yet, as when the first page is empty.
                                    endReached = true;

                                    try {
                                        adapter.hideLoader();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                    // Shows the "no quotes" message only when quotes is empty;
                                    // otherwise the list stays visible.
                                    setEmptyState(true, getString(R.string.err_no_quotes_found));
                                }
                            }
                        } else {
                            setEmptyState(false, getString(R.string.err_server));
                        }

                        // Hides the progress bar for every outcome once the activity is present.
                        progressBar.setVisibility(View.GONE);

                    }
                }
            }, apiRequest).execute();
        } else {
            setEmptyState(false, getString(R.string.err_internet_not_conn));
            progressBar.setVisibility(View.GONE);
        }
    }

    private void showQuotes() {

        // Only the first page creates the adapter and requests ads; later pages call notifyDataSetChanged() on the
        // same adapter.
        if (!loading) {

            adapter = new VideoListAdapter(getActivity(), false, quotes, allQuotes);
            recyclerView.setAdapter(adapter);
            loadAds();

        } else {

            adapter.notifyDataSetChanged();

        }

        // quotes has entries here, since showQuotes runs only after a non-empty page, so this
        // shows the list and hides the empty layout.
        setEmptyState(true, getString(R.string.err_no_quotes_found));
    }


    /**
     * Does nothing unless list ads are enabled. An "admob" network requests up to five AdMob
     * native ads, each passed to the adapter as it arrives; any other value requests five through
     * the Facebook NativeAdsManager and passes the manager to the adapter once they load. Failures
     * are ignored.
     */
    private void loadAds() {

        if (AppConfig.showListAds) {

            if (AppConfig.nativeAdNetwork.equals("admob")) {
                AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(getActivity(), AppConfig.adUnitId);
                adLoaderBuilder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                        try {

                            adapter.addAdmobAd(ad);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                AdLoader adLoader = adLoaderBuilder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {

                    }
                }).build();

                // One request asks for up to five ads, delivered one per onUnifiedNativeAdLoaded
                // call.
                adLoader.loadAds(new AdRequest.Builder().build(), 5);
            } else {

                nativeAdsManager = new NativeAdsManager(getActivity(), AppConfig.adUnitId, 5);
                nativeAdsManager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {

                        adapter.setAdsManager(nativeAdsManager);

                    }

                    @Override
                    public void onAdError(AdError error) {
                    }
                });
                nativeAdsManager.loadAds();
            }
        }
    }

    /**
     * success is a flag here: false always shows msg; true shows it only while quotes is empty.
     */
    private void setEmptyState(Boolean success, String msg) {

        if (!success || quotes.size() <= 0) {
            emptyText.setText(msg);
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only the search menu's items in the menu.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        menu.findItem(R.id.search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    androidx.appcompat.widget.SearchView.OnQueryTextListener searchListener = new androidx.appcompat.widget.SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves typing to the default handling; only a submitted query opens
            // a search.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {

            Intent intent = new Intent(getActivity(), SearchQuotes.class);
            intent.putExtra("search", query);
            // This fragment always sends "pos" 2 with the query.
            intent.putExtra("pos", 2);

            VideoQuotesFragment.this.startActivity(intent);
            return true;
        }

    };


    /**
     * Sticky delivery on the main thread. event.getIndex() indexes allQuotes, and the lists are
     * reloaded from QuoteStore only when that item's id equals event.getItemId().
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLikeChange(LikeChangeEvent event) {

        try {
            if (getActivity() != null) {
                // Unlike LatestQuotesFragment2, event.getType() is not read, so every event's
                // index is looked up in this list; on a matching id both lists are replaced from
                // the store's video lists.
                if (allQuotes.get(event.getIndex()).getId().equals(event.getItemId())) {
                    allQuotes.clear();
                    allQuotes.addAll(QuoteStore.getInstance().getAllVideos());
                    quotes.clear();
                    quotes.addAll(QuoteStore.getInstance().getVideos());
                    adapter.notifyDataSetChanged();
                }
            }

            // Also called from the catch when the lookup throws, for example on an index outside allQuotes.
            EventBusHolder.getBus().removeStickyEvent(event);
        } catch (Exception e) {
            // Removing the event here too keeps a failing event from being delivered again at the
            // next registration.
            EventBusHolder.getBus().removeStickyEvent(event);
            e.printStackTrace();
        }

    }
}
