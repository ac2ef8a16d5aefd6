/*
 * Shows the latest video quotes as an endlessly scrolling list, fetching one page per
 * VideoListTask. loadQuotes runs once from onCreateView, again from the retry button, and again
 * after a 500 ms delay whenever EndlessScrollListener asks for more. Its callback appends the
 * page, interleaves null slots for ads, advances page and hands off to setupAdapter. The
 * noMoreQuotes and adapterReady flags gate these steps. Event-bus registration spans onStart to
 * onStop, so sticky like changes posted while the fragment is stopped arrive at the next start.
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

import app.pager.VideoListAdapter;
import app.diary.listener.VideoListCallback;
import app.model.LikeChangeEvent;
import app.model.EventBusHolder;
import app.diary.model.VideoItem;
import app.diary.task.VideoListTask;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Paged list of the latest video quotes. Each VideoListTask result is appended to quotes and
 * allQuotes. A sticky LikeChangeEvent can replace both lists from QuoteStore.
 */
public class LatestQuotesFragment extends Fragment {
    private RecyclerView recyclerView;
    private VideoListAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * The page number sent with the next request. It advances only after a non-empty page, so a
     * failed or retried request asks for the same page again.
     */
    private int page = 1;
    /**
     * noMoreQuotes turns true when a page comes back empty and stops later scroll loads.
     * adapterReady is set true only on the scroll path, so any load before the first scroll,
     * retries included, builds a fresh adapter in setupAdapter.
     */
    private Boolean noMoreQuotes = false, adapterReady = false;

    private ArrayList<VideoItem> quotes, allQuotes;
    private ApiHelper apiHelper;
    private CircularProgressBar progressBar;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private AppCompatButton retryButton;
    private NativeAdsManager nativeAdsManager;

    @Override
    public void onPause() {
        if (adapter != null) {
            // Releases the adapter's AdMob ads whenever the fragment pauses.
            adapter.destroyAdmobAds();
        }
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registering immediately delivers any pending sticky LikeChangeEvent to onLikeChange.
        EventBusHolder.getBus().register(this);
    }

    @Override
    public void onStop() {
        EventBusHolder.getBus().unregister(this);

        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_latest, container, false);

        apiHelper = new ApiHelper(getActivity());
        quotes = new ArrayList<>();
        allQuotes = new ArrayList<>();
        // State is reset on each view creation because the fragment object can outlive its view
        // and would otherwise keep the old lists, page and flags.
        page = 1; noMoreQuotes = adapterReady = false;

        progressBar = v.findViewById(R.id.pb_latest);
        emptyLayout = v.findViewById(R.id.ll_empty);
        emptyText = v.findViewById(R.id.tv_empty);
        retryButton = v.findViewById(R.id.btn_empty_try);

        recyclerView = v.findViewById(R.id.rv_latest);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!noMoreQuotes) {
                    // The load waits 500 ms, and the getActivity check drops it if the fragment
                    // detached in the meantime.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) return;
                            adapterReady = true;
                            loadQuotes();
                        }
                    }, 500);
                } else {
                    // With nothing more to fetch, only the adapter's loader row is hidden.
                    adapter.hideLoader();
                }
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               loadQuotes();
                                           }
                                       }
        );

        loadQuotes();

        setHasOptionsMenu(true);

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added by the host or other fragments before inflating the search menu.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        MenuItem mSearchMenuItem = menu.findItem(R.id.search);

        mSearchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        ((SearchView) menu.findItem(R.id.search).getActionView()).setOnQueryTextListener(searchListener);

        super.onCreateOptionsMenu(menu, inflater);
    }

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves text changes to the SearchView's default handling; only
            // submit acts.
            return false;

        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Submitting opens SearchQuotes with the query and a pos extra of 2; returning true
            // marks the submit as handled.
            Intent intent = new Intent(getActivity(), SearchQuotes.class);
            intent.putExtra("search", query);
            intent.putExtra("pos", 2);
            startActivity(intent);

            return true;
        }
    };

    /**
     * The adapter is built over the same quotes and allQuotes lists that loadQuotes fills in
     * place, so later pages need only a notify.
     */
    private void setupAdapter() {
        if (!adapterReady) {
            adapter = new VideoListAdapter(getActivity(), false, quotes ,allQuotes);
            recyclerView.setAdapter(adapter);
            // Ads are requested only when the adapter is first built, so later pages use whatever
            // ads have already arrived.
            loadAds();
        } else {
            adapter.notifyDataSetChanged();
        }

        // Shows the list when quotes is non-empty and the no-quotes message otherwise.
        updateEmptyState(true, getString(R.string.err_no_quotes_found));
    }

    private void loadAds() {
        // Ads load only when AppConfig.showListAds is set. The value "admob" selects the Google
        // loader and any other value selects NativeAdsManager. Both request 5 ads.
        if (AppConfig.showListAds) {
            if (AppConfig.nativeAdNetwork.equals("admob")) {
                AdLoader.Builder builder = new AdLoader.Builder(getActivity(), AppConfig.adUnitId);
                builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                        try {
                            // An exception while adding one ad is printed rather than thrown out
                            // of the loader callback.
                            adapter.addAdmobAd(nativeAd);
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
                adLoader.loadAds(new AdRequest.Builder().build(), 5);
            } else {
                nativeAdsManager = new NativeAdsManager(getActivity(), AppConfig.adUnitId, 5);
                nativeAdsManager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        // The manager is handed to the adapter only after its ads have loaded.
                        adapter.setAdsManager(nativeAdsManager);
                    }

                    @Override
                    public void onAdError(AdError adError) {}
                });
                nativeAdsManager.loadAds();
            }
        }
    }

    private void loadQuotes() {
        // Without a network, no request is made and the error shows in place of the list.
        if (apiHelper.isNetworkAvailable()) {
            VideoListTask task = new VideoListTask(new VideoListCallback() {
                @Override
                public void onStart() {
                    // The spinner replaces the list only for the first page; later pages load
                    // beneath the visible list.
                    if (quotes.size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String resultCode, String code, String responseText, ArrayList<VideoItem> pageVideos, int total) {
                    // Results that arrive after the fragment detaches are dropped, including
                    // hiding the spinner.
                    if (getActivity() != null) {
                        // Only resultCode "1" reaches the code checks. Code -2 shows responseText
                        // as a status message, and -1 shows it in a dialog titled
                        // error_unauth_access.
                        if (resultCode.equals("1")) {
                            if (code.equals("-1") || code.equals("-2")) {
                                if (code.equals("-2")) {
                                    apiHelper.showStatusMessage(responseText);
                                } else {
                                    apiHelper.showErrorDialog(getString(R.string.error_unauth_access), responseText);
                                }
                                // If earlier pages are loaded, the list stays visible and
                                // responseText appears only in the message or dialog.
                                updateEmptyState(true, responseText);
                            } else if (pageVideos.size() != 0) {
                                // allQuotes holds only real items, so its size is the loaded
                                // count compared with total. quotes also holds null placeholders.
                                allQuotes.addAll(pageVideos);
                                for (int i = 0; i < pageVideos.size(); i++) {
                                    quotes.add(pageVideos.get(i));
                                    if (AppConfig.showListAds) {
                                        // Counts the items since the last null; lastIndexOf gives
                                        // -1 if there is none. With adInterval 3, the order
                                        // a,b,c,d,e,f becomes a,b,c,null,d,e,f,null. adInterval
                                        // must be positive.
                                        int showPos = quotes.lastIndexOf(null);
                                        int diff = quotes.size() - (showPos + 1);
                                        if (diff % AppConfig.adInterval == 0) {
                                            // This skips the null only after the last item of a
                                            // page that completes the total. With adInterval 3 and
                                            // total 6 arriving in one page a..f, diff is 3 after
                                            // f, but i is the last index and allQuotes.size() is
                                            // 6, so no null follows f. Had total been 9, a null
                                            // would follow f and the next page would start after
                                            // an ad slot.
                                            if (pageVideos.size() - 1 != i || allQuotes.size() != total) {
                                                quotes.add(null);
                                            }
                                        }
                                    }
                                }
                                // The page advances only here, after a non-empty page.
                                page++;
                                setupAdapter();
                            } else {
                                // An empty page marks the end of the list. hideLoader is guarded
                                // because adapter is still null if the very first page is empty.
                                noMoreQuotes = true;
                                try {
                                    adapter.hideLoader();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                updateEmptyState(true, getString(R.string.err_no_quotes_found));
                            }
                        } else {
                            // Any resultCode other than "1" ends up here.
                            updateEmptyState(false, getString(R.string.err_server));
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, apiHelper.buildRequest("video_quotes_latest", page, "", "", "", "", "", "", "", "", "", "", "", "", "", AppConfig.currentUser.getId(), "", null, null));
            task.execute();
        } else {
            updateEmptyState(false, getString(R.string.err_internet_not_conn));
            progressBar.setVisibility(View.GONE);
        }
    }

    private void updateEmptyState(Boolean success, String message) {
        // Only a success with loaded items shows the list. Any failure replaces the list with the
        // message, even when earlier pages are loaded.
        if (success && quotes.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyText.setText(message);
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLikeChange(LikeChangeEvent event) {
        try {
            if (getActivity() != null) {
                // getIndex is used as an index into allQuotes. Both lists are reloaded from
                // QuoteStore only when the id at that index matches the event's item id.
                if (allQuotes.get(event.getIndex()).getId().equals(event.getItemId())) {
                    allQuotes.clear();
                    allQuotes.addAll(QuoteStore.getInstance().getAllVideos());
                    quotes.clear();
                    quotes.addAll(QuoteStore.getInstance().getVideos());
                    // Both lists are refilled in place with clear and addAll, so a notify is
                    // enough.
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
}
