/*
 * Fragment that pages a server list of videos into a single-column RecyclerView. loadQuotes
 * requests the current page of type "video". Its callback appends the results to loadedItems and,
 * with null ad slots between them, to displayedItems, then bumps page and calls setupAdapter.
 * setupAdapter builds the adapter and starts loadAds on a first load, and only refreshes it once
 * the scroll listener has set loadingMore. Like events received while started replace both lists
 * with the QuoteStore video lists, and a search submit opens SearchQuotes at position 2.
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
import com.zalmetor.utils.ApiHelper;
import com.zalmetor.utils.AppConfig;
import com.zalmetor.utils.EndlessScrollListener;
import com.zalmetor.utils.QuoteStore;
import com.zalmetor.videos.R;
import com.zalmetor.videos.SearchQuotes;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import app.diary.listener.VideoListCallback;
import app.diary.task.VideoListTask;
import app.model.LikeChangeEvent;
import app.model.EventBusHolder;
import app.pager.VideoListAdapter;
import app.diary.model.VideoItem;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoCategoryFragment extends Fragment {

    private ApiHelper apiHelper;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    /**
     * displayedItems feeds the adapter and contains null ad slots; loadedItems holds only the
     * videos received, is what like events index, and is compared with the server total.
     */
    private ArrayList<VideoItem> displayedItems, loadedItems;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private AppCompatButton retryButton;
    /**
     * Next page to request; increased only after a non-empty page.
     */
    private int page = 1;
    /**
     * endReached stops scroll loading after an empty page; loadingMore is set by the scroll
     * listener and not reset in this class, so from then on setupAdapter only refreshes.
     */
    private Boolean endReached = false, loadingMore = false;
    private VideoListAdapter videoAdapter;
    private CircularProgressBar progressBar;
    /**
     * Kept as a field so onAdsLoaded can hand this manager to the adapter.
     */
    private NativeAdsManager adsManager;

    /**
     * Shows the list only on success when displayedItems is non-empty; otherwise msg appears in
     * the empty layout.
     */
    private void showState(Boolean success, String msg){
        if (success && displayedItems.size()>0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyText.setText(msg);
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void loadQuotes(){
        if(apiHelper.isNetworkAvailable()) {
            // The type is fixed to "video" and only page varies between calls;
            // AppConfig.currentUser must be set before this runs.
            RequestBody apiRequest = apiHelper.buildRequest("get_favourite_list", page, "", "", "", "", "video", "", "", "", "", "", "", "", "", AppConfig.currentUser.getId(), "", null, null);
            new VideoListTask(new VideoListCallback(){

                @Override
                public void onEnd(String status, String code, String msg, ArrayList<VideoItem> quotes, int totalQuotes) {
                    // A response that arrives after the fragment has left its activity is dropped
                    // entirely, progress bar included.
                    if(getActivity()!=null) {
                        // Any status other than "1" shows the server error. The progress bar is
                        // hidden on every branch once getActivity() is non-null.
                        if (status.equals("1")) {
                            if(code.equals("-1") || code.equals("-2")) {
                                if(code.equals("-2")){
                                    apiHelper.showStatusMessage(msg);
                                }else {
                                    apiHelper.showErrorDialog(getString(R.string.error_unauth_access), msg);
                                }
                                // Keeps the list if videos are already displayed; otherwise msg
                                // fills the empty layout.
                                showState(true, msg);
                            } else {
                                if (quotes.size() != 0) {
                                    // Added before the loop, so loadedItems.size() below already
                                    // includes this whole page.
                                    loadedItems.addAll(quotes);
                                    for (int i = 0; i < quotes.size(); i++) {
                                        displayedItems.add(quotes.get(i));
                                        if (AppConfig.showAds) {
                                            // a null entry reserves a slot for a native ad
                                            int index = displayedItems.lastIndexOf(null);
                                            // Worked example with adInterval 3: items 1 and 2 count
                                            // 1 and 2, item 3 counts 3 and gets a null at index 3,
                                            // then counting restarts after it. A zero adInterval
                                            // makes the % throw.
                                            if (((displayedItems.size() - (index + 1)) % AppConfig.adInterval) == 0) {
                                                // Skips the slot after the last video overall.
                                                // Example with adInterval 3 and totalQuotes 3 in one
                                                // page: at i 2 the count reaches 3, but i is the
                                                // last index and loadedItems.size() equals 3, so no
                                                // null is added and displayedItems ends with the
                                                // third video.
                                                if ((quotes.size() - 1 != i) || ((loadedItems.size()) != totalQuotes)) {
                                                    displayedItems.add(null);
                                                }
                                            }
                                        }
                                    }
                                    // Only a non-empty page advances page, so a failed request
                                    // repeats the same page next time.
                                    page++;
                                    setupAdapter();
                                } else {
                                    endReached = true;
                                    try {
                                        // videoAdapter is null if the first page is already empty;
                                        // the exception is caught and logged.
                                        videoAdapter.hideLoader();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    showState(true, getString(R.string.err_no_quotes_found));
                                }
                            }
                        } else {
                            showState(false, getString(R.string.err_server));
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onStart() {
                    // Only a first load hides the list behind the progress bar; later pages load
                    // while the list stays shown.
                    if(displayedItems.size()==0) {
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, apiRequest).execute();
        }else{
            // No request is sent and page stays, so retry asks for the same page.
            showState(false, getString(R.string.err_internet_not_conn));
            progressBar.setVisibility(View.GONE);
        }
    }

    private void loadAds(){
        if(AppConfig.showAds) {
            if (AppConfig.nativeAdNetwork.equals("admob")) {
                // The AdMob path asks for five native ads for AppConfig.adUnitId and passes each
                // to videoAdapter on arrival; failures are ignored.
                AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(getActivity(), AppConfig.adUnitId);
                adLoaderBuilder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                        try {
                            videoAdapter.addAdmobAd(nativeAd);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
                adLoaderBuilder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {

                    }
                });
                AdLoader adLoader = adLoaderBuilder.build();
                adLoader.loadAds(new AdRequest.Builder().build(), 5);
            }else {
                // The NativeAdsManager path hands the manager to the adapter only once its five
                // ads have loaded; errors are ignored.
                adsManager = new NativeAdsManager(getActivity(), AppConfig.adUnitId, 5);
                adsManager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        videoAdapter.setAdsManager(adsManager);
                    }

                    @Override
                    public void onAdError(AdError adError) {

                    }
                });
                adsManager.loadAds();
            }
        }
    }

    /**
     * loadingMore is only set by the scroll listener. Until then each load builds a new adapter;
     * afterwards notifyDataSetChanged() is called on the existing one.
     */
    private void setupAdapter(){
        if(!loadingMore) {
            // Gets the same list objects that later pages are appended to.
            videoAdapter = new VideoListAdapter(getActivity(), false, displayedItems, loadedItems);
            recyclerView.setAdapter(videoAdapter);
            // Each new adapter starts a fresh ad request.
            loadAds();
        }else{
            videoAdapter.notifyDataSetChanged();
        }
        // Called only after a non-empty page, so the list becomes visible.
        showState(true, getString(R.string.err_no_quotes_found));
    }

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String s) {
            // Returning false leaves text changes to the SearchView; only a submit searches.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            Intent intent = new Intent(getActivity(), SearchQuotes.class);
            intent.putExtra("search", s);
            intent.putExtra("pos", 2);
            VideoCategoryFragment.this.startActivity(intent);
            return true;
        }
    };

    @Override
    public void onPause() {
        if(videoAdapter!=null) {
            // Runs on every pause once an adapter exists, whatever page has loaded.
            videoAdapter.destroyAdmobAds();
        }
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop; a sticky LikeChangeEvent is delivered right after
        // registering.
        EventBusHolder.getBus().register(this);
    }

    @Override
    public void onStop() {
        EventBusHolder.getBus().unregister(this);
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_latest, container, false);
        apiHelper = new ApiHelper(getActivity());
        displayedItems = new ArrayList<>();
        loadedItems = new ArrayList<>();
        // Reset on each view creation, so a recreated view reloads from page 1 with empty lists.
        page = 1; endReached = loadingMore = false;
        progressBar = view.findViewById(R.id.pb_latest);
        emptyLayout = view.findViewById(R.id.ll_empty);
        emptyText = view.findViewById(R.id.tv_empty);
        retryButton = view.findViewById(R.id.btn_empty_try);
        recyclerView = view.findViewById(R.id.rv_latest);
        recyclerView.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if(!endReached) {
                    // Delayed 500 ms on this thread's looper; the activity check skips the load if
                    // the fragment left in the meantime.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) return;
                            // Makes setupAdapter refresh the existing adapter instead of
                            // rebuilding it.
                            loadingMore = true;
                            loadQuotes();
                        }
                    }, 500);
                }else{
                    // No more pages, so only the loader row is removed.
                    videoAdapter.hideLoader();
                }
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries with the current page and loadingMore value.
                loadQuotes();
            }
        });
        loadQuotes();
        // Lets onCreateOptionsMenu run for this fragment.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Drops existing menu items so only those from menu_search remain.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        final SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Sticky, so an event posted earlier is delivered on subscribe. cat.getIndex indexes loadedItems
     * and cat.getItemId must equal that video's id. An out-of-range index throws, is logged, and
     * the catch still calls removeStickyEvent(cat).
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLikeChange(LikeChangeEvent cat){
        try {
            if(getActivity()!=null) {
                // There is no type check here: every LikeChangeEvent is matched against
                // loadedItems by index and id.
                if (loadedItems.get(cat.getIndex()).getId().equals(cat.getItemId())) {
                    loadedItems.clear();
                    // Both lists are replaced whole from QuoteStore; page and endReached stay as
                    // they were.
                    loadedItems.addAll(QuoteStore.getInstance().getAllVideos());
                    displayedItems.clear();
                    displayedItems.addAll(QuoteStore.getInstance().getVideos());
                    videoAdapter.notifyDataSetChanged();
                }
                EventBusHolder.getBus().removeStickyEvent(cat);
            }else{
                // Without an activity, the event is discarded unused.
                EventBusHolder.getBus().removeStickyEvent(cat);
            }
        }catch (Exception e){
            EventBusHolder.getBus().removeStickyEvent(cat);
            e.printStackTrace();
        }
    }
}
