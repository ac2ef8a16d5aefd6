/*
 * Shows one paged list of latest quotes, images in a two-column grid when contentType is 0 and
 * text in a single column otherwise, with optional native ad slots mixed in. onCreateView resets
 * the paging state and calls loadQuotes for page 1. QuotesTask's callback appends quotes to
 * allQuotes and to items, which also holds null ad slots, and then showQuotes builds the adapter
 * once and only notifies it afterwards. EndlessScrollListener triggers further loads until an
 * empty page sets noMoreData. While started, the fragment listens on the event bus for like
 * changes and reloads both lists from QuoteStore; a submitted search opens SearchQuotes.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.zalmetor.videos.R;
import com.zalmetor.videos.SearchQuotes;
import com.zalmetor.utils.ApiHelper;
import com.zalmetor.utils.AppConfig;
import com.zalmetor.utils.EndlessScrollListener;
import com.zalmetor.utils.QuoteStore;

import app.diary.task.QuotesTask;
import app.model.LikeChangeEvent;
import app.model.EventBusHolder;
import app.pager.ImageQuotesAdapter;
import app.pager.TextQuotesAdapter;
import app.diary.listener.QuotesCallback;
import app.diary.model.Quote;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QuotesListFragment2 extends Fragment {

    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;

    /**
     * true if it is loading
     */
    private Boolean loading = false, noMoreData = false;
    /**
     * At most one of gridAdapter and listAdapter is built, chosen by contentType, and it stays
     * null until the first non-empty page arrives.
     */
    private ImageQuotesAdapter gridAdapter;
    /**
     * Next page number to request; starts at 1 and advances only after a page that brought quotes.
     */
    private int page = 1;
    private ApiHelper apiHelper;
    private int contentType;
    /**
     * allQuotes holds only fetched quotes; items holds the same quotes in order plus null entries
     * marking ad slots. Both go to the adapter, and later pages are appended to these same list
     * objects.
     */
    private ArrayList<Quote> allQuotes, items;
    private CircularProgressBar progressBar;
    private LinearLayoutManager linearLayoutManager;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private TextQuotesAdapter listAdapter;
    private AppCompatButton retryButton;
    /**
     * Kept as a field so the load listener can hand this same manager to the adapter once its ads
     * arrive.
     */
    private NativeAdsManager nativeAdsManager;

    /**
     * Returning false from onQueryTextChange leaves typing to the SearchView's default handling;
     * only a submit acts, and returning true marks it handled.
     */
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {

            Intent intent = new Intent(getActivity(), SearchQuotes.class);
            intent.putExtra("search", query);

            // The search screen gets pos 1 for text (contentType 2) and 0 for images, so the text
            // page's pager index 2 is never passed on.
            if (contentType == 2) {
                intent.putExtra("pos", 1);
            } else {
                intent.putExtra("pos", contentType);
            }

            startActivity(intent);

            return true;
        }
    };

    /**
     * success alone does not hide the empty layout: while items is still empty, msg is shown,
     * which is how a first empty page ends up displaying err_no_quotes_found.
     */
    private void setEmptyState(Boolean success, String msg) {
        if (success && items.size() > 0) {
            // has data
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            // no data
            emptyText.setText(msg);
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the current page for the current user's id, as image_quotes_latest on the image
     * page and text_quotes_latest for any other content type. Callers set loading beforehand only
     * when the result should be appended to the existing adapter rather than build a new one.
     */
    private void loadQuotes() {

        if (apiHelper.isNetworkAvailable()) {

            RequestBody apiRequest;
            if (contentType == 0) {

                apiRequest = apiHelper.buildRequest("image_quotes_latest",
                        page,
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        AppConfig.currentUser.getId(),
                        "",
                        null,
                        null
                );
            } else {
                apiRequest = apiHelper.buildRequest("text_quotes_latest",
                        page,
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        AppConfig.currentUser.getId(),
                        "",
                        null,
                        null);
            }

            QuotesTask quotesTask = new QuotesTask(new QuotesCallback() {
                @Override
                public void onEnd(String success, String status, String msg, ArrayList<Quote> quotes, int totalItems) {

                    // Results that arrive while getActivity() returns null are dropped, and the spinner is
                    // left as it is.
                    if (getActivity() != null) {

                        // Only success "1" counts as a reply; anything else shows err_server.
                        // Status -2 shows msg as a status message, -1 as an unauthorised-access
                        // dialog, and neither adds quotes.
                        if (success.equals("1")) {
                            if (status.equals("-1") || status.equals("-2")) {
                                if (status.equals("-2")) {
                                    apiHelper.showStatusMessage(msg);
                                } else {
                                    apiHelper.showErrorDialog(getString(R.string.error_unauth_access), msg);
                                }
                                setEmptyState(true, msg);
                            } else {
                                if (quotes.size() != 0) {
                                    allQuotes.addAll(quotes);

                                    for (int i = 0; i < quotes.size(); i++) {
                                        items.add(quotes.get(i));
                                        if (AppConfig.showListAds) {

                                            // Puts a null after every adInterval quotes, counting
                                            // from the last null. With adInterval 2: after q0 and
                                            // q1 there is no null yet, so counter is 2 and a null
                                            // goes in at index 2. q2 then gives counter 1, and q3
                                            // gives counter 2, so another null goes in. allQuotes
                                            // already includes this page when the check runs.
                                            int nullIndex = items.lastIndexOf(null);
                                            int counter = items.size() - (nullIndex + 1);
                                            if (counter % AppConfig.adInterval == 0) {
                                                // check if it is last row
                                                if (quotes.size() - 1 != i || allQuotes.size() != totalItems) {
                                                    // The slot is skipped only for the last quote of the
                                                    // final page: with totalItems 10 and allQuotes
                                                    // reaching 10 on this page, no null follows the
                                                    // tenth quote, so the list never ends on an ad slot.
                                                    items.add(null);
                                                }
                                            }
                                        }
                                    }

                                    // page advances only after showQuotes, so a retry after a
                                    // failed or refused load asks for the same page again.
                                    showQuotes();
                                    page++;
                                } else {

                                    // An empty page ends paging for good. hideLoader sits in a
                                    // try because the adapter is still null when the very first
                                    // page comes back empty.
                                    noMoreData = true;
                                    try {
                                        if (contentType == 0) {
                                            gridAdapter.hideLoader();
                                        } else {
                                            listAdapter.hideLoader();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    setEmptyState(true, getString(R.string.err_no_quotes_found));
                                }
                            }

                        } else {
                            setEmptyState(false, getString(R.string.err_server));
                        }
                        // Reached on every reply path while the activity exists, including
                        // refusals and server errors.
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onStart() {

                    // The full-screen spinner replaces the list only for the first page; once
                    // items has entries, later loads keep the list on screen.
                    if (items.size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, apiRequest);

            quotesTask.execute();

        } else {
            // With no network no request is made and page stays unchanged, so the retry button
            // asks for the same page.
            setEmptyState(false, getString(R.string.err_internet_not_conn));
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Requests five native ads, called only when showQuotes builds an adapter. For "admob" each ad
     * from AdLoader is handed to the current adapter as it arrives; any other network value uses
     * NativeAdsManager, given whole to the adapter once its batch loads. Load failures trigger no
     * action here.
     */
    private void loadAds() {

        if (AppConfig.showListAds) {

            if (AppConfig.nativeAdNetwork.equals("admob")) {

                AdLoader.Builder builder =
                        new AdLoader
                                .Builder(getActivity(), AppConfig.adUnitId);


                builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {

                        try {
                            if (contentType == 0) {
                                gridAdapter.addAdmobAd(nativeAd);

                            } else {
                                listAdapter.addAdmobAd(nativeAd);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

                builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int loadAdError) {
                    }
                });

                builder.build().loadAds(new AdRequest.Builder().build(), 5);

            } else {
                final int NUMBER_TO_LOAD = 5;
                nativeAdsManager = new NativeAdsManager(
                        getActivity(), // Android Context
                        AppConfig.adUnitId, // Facebook Placement id
                        NUMBER_TO_LOAD);
                nativeAdsManager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        if (contentType == 0) {
                            gridAdapter.setAdsManager(nativeAdsManager);
                        } else {
                            listAdapter.setAdsManager(nativeAdsManager);
                        }
                    }

                    @Override
                    public void onAdError(AdError error) {
                        // Ad error callback
                    }
                });

                // Initiate a request to load the ads
                nativeAdsManager.loadAds();
            }
        }

    }

    /**
     * loading stays false until the first scroll-triggered load, so the adapter is built and ads
     * are requested once, from the first page. Later pages reuse that adapter and call notifyDataSetChanged().
     */
    private void showQuotes() {

        if (!loading) {

            if (contentType == 0) {
                gridAdapter = new ImageQuotesAdapter(getActivity(), false, items, allQuotes);
                recyclerView.setAdapter(gridAdapter);
            } else {
                listAdapter = new TextQuotesAdapter(getActivity(), false, items, allQuotes);
                recyclerView.setAdapter(listAdapter);
            }

            loadAds();

        } else {
            if (contentType == 0) {
                gridAdapter.notifyDataSetChanged();
            } else {
                listAdapter.notifyDataSetChanged();
            }

        }
        setEmptyState(true, getString(R.string.err_no_quotes_found));
    }

    /**
     * Builds a new fragment rather than configuring this one; "someInt" becomes contentType in
     * onCreateView, and the shown pager passes 0 or 2.
     */
    public QuotesListFragment2 newInstance(int someInt) {
        QuotesListFragment2 quotesListFragment = new QuotesListFragment2();
        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        quotesListFragment.setArguments(args);
        return quotesListFragment;
    }

    @Override
    public void onPause() {
        // Only the adapter matching contentType is released, and this happens before super.onPause().
        if (contentType == 0 && gridAdapter != null) {
            gridAdapter.destroyAdmobAds();
        } else if (contentType == 2 && listAdapter != null) {
            listAdapter.destroyAdmobAds();
        }

        super.onPause();
    }

    /**
     * Registering here also delivers the latest sticky LikeChangeEvent posted while the fragment
     * was stopped, so likes changed elsewhere are applied on return.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBusHolder
                .getBus()
                .register(this);
    }

    /**
     * Pairs with the registration in onStart, so no event reaches this fragment between onStop and
     * the next onStart.
     */
    @Override
    public void onStop() {

        EventBusHolder
                .getBus()
                .unregister(this);

        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_latest, container, false);

        apiHelper = new ApiHelper(getActivity());
        // Every view creation resets the fields, so a rebuilt view starts again from page 1 with
        // empty lists instead of appending to stale data; contentType defaults to 0.
        contentType = getArguments().getInt("someInt", 0);
        items = new ArrayList<>();
        allQuotes = new ArrayList<>();
        page = 1; loading = noMoreData = false;

        progressBar = view.findViewById(R.id.pb_latest);
        emptyLayout = view.findViewById(R.id.ll_empty);
        emptyText = view.findViewById(R.id.tv_empty);
        retryButton = view.findViewById(R.id.btn_empty_try);

        recyclerView = view.findViewById(R.id.rv_latest);
        recyclerView.setHasFixedSize(true);

        if (contentType == 0) {
            gridLayoutManager = new GridLayoutManager(getActivity(), 2);

            /*
             * Set Ads view with GridLayoutManager Span Size 2
             * */
            gridLayoutManager
                    .setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // Two columns are set above. A position takes one column only when
                            // getItemViewType(position) is below 1000 and isLoaderPosition is
                            // false; otherwise it takes the span from getSpanCount().
                            return (gridAdapter.getItemViewType(position) < 1000
                                    && !gridAdapter.isLoaderPosition(position))
                                    ? 1 : gridLayoutManager.getSpanCount();
                        }
                    });
            recyclerView.setLayoutManager(gridLayoutManager);

            recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
                // The listener's own page and totalItemsCount arguments are unused; loadQuotes
                // reads this fragment's page field. The 500 ms delay runs on a Handler made on the
                // main thread, and the run is dropped if the fragment has lost its activity by
                // then.
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    if (!noMoreData) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null) return;
                                // Setting loading first makes showQuotes notify the existing
                                // adapter instead of replacing it.
                                loading = true;
                                loadQuotes();
                            }
                        }, 500);
                    } else {
                        // With nothing left to fetch, only the adapter's loader is hidden and no
                        // request is sent.
                        gridAdapter.hideLoader();
                    }


                }
            });

        } else {
            linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);

            recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    // Same paging rule as the grid branch, acting on listAdapter.
                    if (!noMoreData) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null) return;
                                loading = true;
                                loadQuotes();
                            }
                        }, 500);
                    } else {
                        listAdapter.hideLoader();
                    }
                }
            });
        }


        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries with the current page number and the loading flag as they are.
                loadQuotes();
            }
        });
        loadQuotes();

        // Without this call onCreateOptionsMenu would not be invoked for this fragment.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items other menus already added, so only this fragment's search
        // item remains.
        menu.clear();

        inflater.inflate(R.menu.menu_search, menu);
        // The search item shows in the bar when there is room and expands into its SearchView in
        // place.
        menu.findItem(R.id.search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        SearchView searchViewAndroidActionBar =
                (SearchView) menu.findItem(R.id.search).getActionView();
        searchViewAndroidActionBar.setOnQueryTextListener(searchListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Runs on the main thread for each LikeChangeEvent, including a sticky one delivered at
     * registration.
     */
    @Subscribe(sticky = true,
            threadMode = ThreadMode.MAIN)
    public void onLikeChange(LikeChangeEvent event) {

        try {

            // With no activity the event is still removed below, so it is consumed without
            // touching the lists.
            if (getActivity() != null) {

                // The event type must match this page's type. getIndex() indexes allQuotes, and
                // getItemId() must equal that quote's id before both lists are reloaded from
                // QuoteStore.
                if (event.getType().equals("text") && contentType == 2) {

                    if (allQuotes.get(event.getIndex())
                            .getId()
                            .equals(event.getItemId())) {

                        // Both lists are refilled in place from QuoteStore, so the list objects
                        // held by the adapter are kept.
                        allQuotes.clear();
                        allQuotes.addAll(QuoteStore
                                .getInstance()
                                .getAllQuotes());

                        items.clear();
                        items.addAll(QuoteStore
                                .getInstance()
                                .getQuotes());

                        listAdapter.notifyDataSetChanged();
                    }
                } else {

                    // events for other content types stay sticky
                    if (!event.getType().equals("image") || contentType != 0) {
                        return;
                    }

                    if (allQuotes.get(event.getIndex())
                            .getId()
                            .equals(event.getItemId())) {

                        allQuotes.clear();
                        allQuotes.addAll(QuoteStore
                                .getInstance()
                                .getAllQuotes());

                        items.clear();
                        items.addAll(QuoteStore
                                .getInstance()
                                .getQuotes());

                        gridAdapter.notifyDataSetChanged();
                    }
                }


            }

            // Reached after an applied event, an id mismatch or a missing activity, but not after
            // the early return above, so events for another page's type stay sticky.
            EventBusHolder
                    .getBus()
                    .removeStickyEvent(event);

        } catch (Exception e) {

            // Failures such as an out-of-range getId() still pass the event to removeStickyEvent, just as
            // the normal path does.
            EventBusHolder
                    .getBus()
                    .removeStickyEvent(event);
        }

    }
}
