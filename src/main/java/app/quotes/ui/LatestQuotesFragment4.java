package app.quotes.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.diary.model.Quote;
import app.diary.listener.QuotesCallback;
import app.model.LikeChangeEvent;
import app.model.EventBusHolder;
import app.model.DeleteEvent;
import app.pager.ImageQuotesAdapter;
import app.pager.TextQuotesAdapter;
import app.diary.task.QuotesTask;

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

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Pages quotes from the server into one RecyclerView. When quoteType is 0 it shows image quotes in
 * a two-column grid; any other value shows text quotes in a single-column list. With
 * AppConfig.showListAds set, null entries in quotes mark ad slots, while allQuotes holds only real
 * items.
 */
public class LatestQuotesFragment4 extends Fragment {

    private RecyclerView recyclerView;
    private ImageQuotesAdapter imageAdapter;
    private TextQuotesAdapter textAdapter;
    /**
     * May hold null ad slots, so the event handlers look up positions in allQuotes, which has
     * none.
     */
    private ArrayList<Quote> quotes;
    private ArrayList<Quote> allQuotes;
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    private ApiHelper helper;
    /**
     * 0 selects the image grid. Only 2 reacts to text events, so any other nonzero value gets the
     * list but ignores both event types.
     */
    private int quoteType;
    private CircularProgressBar progressBar;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private AppCompatButton retryButton;
    private NativeAdsManager adsManager;
    private Boolean noMoreData = false;
    /**
     * Cleared only by a new view, so after the first scroll-triggered load setupAdapter only refreshes
     * the adapter and never replaces it.
     */
    private Boolean isLoadingMore = false;
    /**
     * Set before the network check, so even a failed or offline attempt blocks the setUserVisibleHint path. After
     * that, only the retry button or scrolling loads again.
     */
    private Boolean isRequestSent = false;
    private Boolean isViewCreated = false;
    /**
     * Server pages start at 1 and advance only after a non-empty page.
     */
    private int pageNumber = 1;

    public LatestQuotesFragment4() {

    }

    /**
     * The key must match the one read back when the view is built. A missing value reads as 0,
     * which is the image grid.
     */
    public LatestQuotesFragment4 newInstance(int someInt) {

        LatestQuotesFragment4 fragment = new LatestQuotesFragment4();
        Bundle bundle = new Bundle();
        bundle.putInt("someInt", someInt);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBusHolder.getBus().register(this);
    }

    @Override
    public void onStop() {
        EventBusHolder.getBus().unregister(this);
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_latest, container, false);

        helper = new ApiHelper(getActivity());
        Bundle bundle = getArguments();
        quoteType = bundle.getInt("someInt", 0);
        quotes = new ArrayList<>();
        allQuotes = new ArrayList<>();
        pageNumber = 1; noMoreData = isLoadingMore = isRequestSent = false;

        progressBar = v.findViewById(R.id.pb_latest);
        emptyLayout = v.findViewById(R.id.ll_empty);
        emptyText = v.findViewById(R.id.tv_empty);
        retryButton = v.findViewById(R.id.btn_empty_try);
        recyclerView = v.findViewById(R.id.rv_latest);
        recyclerView.setHasFixedSize(true);

        if (quoteType == 0) {
            gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // ads and the loader row take the whole width
                    return (imageAdapter.getItemViewType(position) < 1000 && !imageAdapter.isLoaderPosition(position)) ? 1 : gridLayoutManager.getSpanCount();
                }
            });
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    if (!noMoreData) {
                        // The 500 ms delay posts to the thread that ran onLoadMore. isLoadingMore
                        // is set just before the request, so setupAdapter refreshes the existing
                        // adapter instead of building a new one and requesting ads again.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null) return;
                                isLoadingMore = true;
                                loadQuotes();
                            }
                        }, 500);
                    } else {
                        // Reached once an empty page has set noMoreData. It hides the trailing
                        // loader row instead of asking for another page.
                        imageAdapter.hideLoader();
                    }
                }
            });
        } else {
            linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    if (!noMoreData) {
                        // Same paging rule as the grid branch: delayed by 500 ms and flagged as a
                        // load-more, so the adapter is refreshed, not rebuilt.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null) return;
                                isLoadingMore = true;
                                loadQuotes();
                            }
                        }, 500);
                    } else {
                        textAdapter.hideLoader();
                    }
                }
            });
        }

        // Retry leaves isLoadingMore unchanged, so before any scroll a successful retry builds the
        // adapter.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadQuotes();
            }
        });

        // Set only after every view and listener is in place, because setUserVisibleHint may call loadQuotes, which
        // touches them.
        isViewCreated = true;

        // Only the image grid loads at once; the text list waits for setUserVisibleHint(true). This call also sets
        // isRequestSent, so setUserVisibleHint will not send a second first-page request.
        if (quoteType == 0) {
            loadQuotes();
        }

        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Loads at most once through this path: only after the view exists, when called with true,
        // and while no request has gone out.
        if (isRequestSent == false && isViewCreated && isVisibleToUser) {
            loadQuotes();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Sticky subscription delivered on the main thread. Only the type matching this fragment's
     * type is handled. removeStickyEvent is called only when it was handled here or when
     * getActivity() returned null; events with the other type are left without that call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDelete(DeleteEvent event) {
        try {
            if (getActivity() != null) {
                if (event.getType().equals("text") && quoteType == 2) {
                    // Reloads only when the quote at the event's index in allQuotes has the
                    // owner's id. An index past the end throws and is caught below, which still makes the removeStickyEvent
                    // call.
                    if (allQuotes.get(event.getIndex()).getId().equals(event.getItem().getId())) {
                        // Cleared and refilled in place rather than reassigned, so the list
                        // objects given to the adapter constructor are the ones that change.
                        allQuotes.clear();
                        allQuotes.addAll(QuoteStore.getInstance().getAllQuotes());
                        quotes.clear();
                        quotes.addAll(QuoteStore.getInstance().getQuotes());
                        textAdapter.notifyDataSetChanged();
                    }
                    EventBusHolder.getBus().removeStickyEvent(event);
                } else if (event.getType().equals("image") && quoteType == 0) {
                    if (allQuotes.get(event.getIndex()).getId().equals(event.getItem().getId())) {
                        allQuotes.clear();
                        allQuotes.addAll(QuoteStore.getInstance().getAllQuotes());
                        quotes.clear();
                        quotes.addAll(QuoteStore.getInstance().getQuotes());
                        imageAdapter.notifyDataSetChanged();
                    }
                    EventBusHolder.getBus().removeStickyEvent(event);
                }
            } else {
                EventBusHolder.getBus().removeStickyEvent(event);
            }
        } catch (Exception ex) {
            EventBusHolder.getBus().removeStickyEvent(event);
            ex.printStackTrace();
        }
    }

    /**
     * Same pattern as onDelete. getType carries the item type, getIndex the index into allQuotes, and
     * getItemId the quote id compared.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLikeChange(LikeChangeEvent event) {
        try {
            if (getActivity() != null) {
                if (event.getType().equals("text") && quoteType == 2) {
                    if (allQuotes.get(event.getIndex()).getId().equals(event.getItemId())) {
                        allQuotes.clear();
                        allQuotes.addAll(QuoteStore.getInstance().getAllQuotes());
                        quotes.clear();
                        quotes.addAll(QuoteStore.getInstance().getQuotes());
                        textAdapter.notifyDataSetChanged();
                    }
                    EventBusHolder.getBus().removeStickyEvent(event);
                } else if (event.getType().equals("image") && quoteType == 0) {
                    if (allQuotes.get(event.getIndex()).getId().equals(event.getItemId())) {
                        allQuotes.clear();
                        allQuotes.addAll(QuoteStore.getInstance().getAllQuotes());
                        quotes.clear();
                        quotes.addAll(QuoteStore.getInstance().getQuotes());
                        imageAdapter.notifyDataSetChanged();
                    }
                    EventBusHolder.getBus().removeStickyEvent(event);
                }
            } else {
                EventBusHolder.getBus().removeStickyEvent(event);
            }
        } catch (Exception ex) {
            EventBusHolder.getBus().removeStickyEvent(event);
            ex.printStackTrace();
        }
    }

    private void showList(Boolean isSuccess, String msg) {
        // Ad slots are added only after a real item, so a non-empty quotes always holds at least
        // one quote.
        if (isSuccess && quotes.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyText.setText(msg);
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void loadQuotes() {
        isRequestSent = true;
        if (helper.isNetworkAvailable()) {
            QuotesCallback callback = new QuotesCallback() {
                @Override
                public void onStart() {
                    // The spinner covers only the first page; later pages rely on the adapter's
                    // loader row.
                    if (quotes.size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String status, String code, String msg, ArrayList<Quote> quotesList, int total) {
                    // Results arriving while getActivity() returns null are dropped without touching any
                    // view, the spinner included.
                    if (getActivity() != null) {
                        if (status.equals("1")) {
                            // Codes "-2" and "-1" are auth failures. Nothing is added, the page
                            // does not advance, and noMoreData stays false.
                            if (code.equals("-1") || code.equals("-2")) {
                                if (code.equals("-2")) {
                                    helper.showStatusMessage(msg);
                                } else {
                                    helper.showErrorDialog(getString(R.string.error_unauth_access), msg);
                                }
                                showList(true, msg);
                            } else if (quotesList.size() != 0) {
                                // allQuotes takes the whole page before the loop, so the
                                // end-of-data check below already counts it.
                                allQuotes.addAll(quotesList);
                                for (int i = 0; i < quotesList.size(); i++) {
                                    quotes.add(quotesList.get(i));
                                    if (AppConfig.showListAds) {
                                        // a null entry marks a slot for a native ad
                                        int lastIndex = quotes.lastIndexOf(null);
                                        // Counts real items since the last slot; lastIndexOf gives
                                        // -1 when there is none, so counting starts at the head.
                                        // The count carries across pages. With adInterval 2 from
                                        // empty: q1 gives 1; q2 gives 2 and a null goes to index
                                        // 2; q3 gives 1; q4 gives 2 and a null goes to index 5.
                                        int sinceLastSlot = quotes.size() - (lastIndex + 1);
                                        // An adInterval of 0 throws ArithmeticException here.
                                        if (sinceLastSlot % AppConfig.adInterval == 0) {
                                            // No slot after the last item of the page that brings
                                            // allQuotes up to total, so the final page does not
                                            // end on an ad slot.
                                            if (!((quotesList.size() - 1) == i && allQuotes.size() == total)) {
                                                quotes.add(null);
                                            }
                                        }
                                    }
                                }
                                pageNumber = pageNumber + 1;
                                setupAdapter();
                            } else {
                                noMoreData = true;
                                // The adapter is still null if the very first page comes back
                                // empty, since only setupAdapter assigns it. The catch absorbs
                                // that exception.
                                try {
                                    if (quoteType == 0) {
                                        imageAdapter.hideLoader();
                                    } else {
                                        textAdapter.hideLoader();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The message appears only when nothing was loaded at all;
                                // otherwise the list stays visible.
                                showList(true, getString(R.string.err_no_quotes_found));
                            }
                        } else {
                            showList(false, getString(R.string.err_server));
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                }
            };

            RequestBody request;

            if (quoteType == 0) {
                // The two requests differ only in the action name; pageNumber selects the page.
                request = helper.buildRequest("get_image_quotes", pageNumber, "", "", "", "", "", "", "", "", "", "", "", "", "", AppConfig.currentUser.getId(), "", null, null);
            } else {
                request = helper.buildRequest("get_text_quotes", pageNumber, "", "", "", "", "", "", "", "", "", "", "", "", "", AppConfig.currentUser.getId(), "", null, null);
            }

            QuotesTask task = new QuotesTask(callback, request);
            task.execute();
        } else {
            // isRequestSent is already true here, so only retry or scrolling tries again.
            showList(false, getString(R.string.err_internet_not_conn));
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Requests 5 native ads for the adapter of this fragment's type, gated by the same flag that
     * inserts the null slots. It runs only when setupAdapter builds a new adapter. Load failures
     * are ignored and nothing retries.
     */
    private void loadAds() {
        if (AppConfig.showListAds) {
            if (AppConfig.nativeAdNetwork.equals("admob")) {
                AdLoader.Builder builder = new AdLoader.Builder(getActivity(), AppConfig.adUnitId);
                builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                        try {
                            if (quoteType == 0) {
                                imageAdapter.addAdmobAd(nativeAd);
                            } else {
                                textAdapter.addAdmobAd(nativeAd);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                AdListener adListener = new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }
                };
                builder.withAdListener(adListener);
                AdLoader adLoader = builder.build();
                adLoader.loadAds(new AdRequest.Builder().build(), 5);
            } else {
                adsManager = new NativeAdsManager(getActivity(), AppConfig.adUnitId, 5);
                adsManager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        if (quoteType == 0) {
                            imageAdapter.setAdsManager(adsManager);
                        } else {
                            textAdapter.setAdsManager(adsManager);
                        }
                    }

                    @Override
                    public void onAdError(AdError error) {

                    }

                });
                adsManager.loadAds();
            }
        }
    }

    /**
     * Builds a fresh adapter over quotes and allQuotes, and requests ads, until isLoadingMore is
     * set; after that, pages only refresh it.
     */
    private void setupAdapter() {
        if (!isLoadingMore) {
            if (quoteType == 0) {
                imageAdapter = new ImageQuotesAdapter(getActivity(), true, quotes, allQuotes);
                recyclerView.setAdapter(imageAdapter);
            } else {
                textAdapter = new TextQuotesAdapter(getActivity(), true, quotes, allQuotes);
                recyclerView.setAdapter(textAdapter);
            }
            loadAds();
        } else {
            if (quoteType == 0) {
                imageAdapter.notifyDataSetChanged();
            } else {
                textAdapter.notifyDataSetChanged();
            }
        }
        // quotes is non-empty after any page reaching here, so this always shows the list and the
        // message is not displayed.
        showList(true, getString(R.string.err_no_quotes_found));
    }

}
