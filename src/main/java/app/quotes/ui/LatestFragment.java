/*
 * Shows like-ranked quotes from the server, page by page: image quotes in a two-column grid when
 * tabPosition is 0, text quotes in a single-column list otherwise. loadQuotes requests the current
 * page. Its callback appends the quotes to allQuotes and to displayedItems, inserting null ad
 * slots into displayedItems. refreshAdapter then builds a new adapter and requests ads while
 * loading is false, or only notifies the existing adapter once endless scrolling has set loading.
 * Between onStart and onStop the fragment receives sticky like-change events and reloads both
 * lists from QuoteStore. Submitting a search opens SearchQuotes.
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

import app.diary.task.QuotesTask;
import app.model.LikeChangeEvent;
import app.model.EventBusHolder;
import app.pager.ImageQuotesAdapter;
import app.pager.TextQuotesAdapter;
import app.diary.listener.QuotesCallback;
import app.diary.model.Quote;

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

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LatestFragment extends Fragment {

    /**
     * Quotes in display order, with null entries marking ad slots.
     */
    private ArrayList<Quote> displayedItems;
    /**
     * Quotes only, with no ad slots. Its size is compared with the server's totalCount to detect
     * the final quote.
     */
    private ArrayList<Quote> allQuotes;
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Read from the "someInt" argument. 0 selects the image layout and any other value the text
     * layout.
     */
    private int tabPosition;
    private ImageQuotesAdapter imageAdapter;
    private TextQuotesAdapter textAdapter;
    /**
     * Set once the server returns an empty page. After that, scroll events only hide the footer
     * loader.
     */
    private Boolean endReached = false;
    private CircularProgressBar progressBar;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private AppCompatButton retryButton;
    /**
     * The next page to request. It is incremented only after a non-empty page arrives.
     */
    private int page = 1;
    private NativeAdsManager nativeAdsManager;
    private ApiHelper apiHelper;
    private RecyclerView recyclerView;
    /**
     * False until the first scroll-triggered load. refreshAdapter uses it to decide between
     * building a new adapter and notifying the existing one.
     */
    private Boolean loading = false;

    @Override
    public void onStart() {
        super.onStart();
        // The subscription is sticky, so a like event posted while the fragment was stopped is
        // delivered when it registers again here.
        EventBusHolder.getBus().register(this);
    }

    @Override
    public void onStop() {
        EventBusHolder.getBus().unregister(this);
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_latest, container, false);

        apiHelper = new ApiHelper(getActivity());

        // Requires the arguments bundle set by newInstance. Without it, getArguments() returns
        // null and this line throws.
        tabPosition = getArguments().getInt("someInt", 0);

        displayedItems = new ArrayList<>();
        allQuotes = new ArrayList<>();
        // Resets paging state so a recreated view starts again from page 1 with empty lists.
        page = 1; loading = endReached = false;

        progressBar = view.findViewById(R.id.pb_latest);
        emptyLayout = view.findViewById(R.id.ll_empty);
        emptyText = view.findViewById(R.id.tv_empty);
        retryButton = view.findViewById(R.id.btn_empty_try);
        recyclerView = view.findViewById(R.id.rv_latest);

        recyclerView.setHasFixedSize(true);
        if (tabPosition == 0) {

            gridLayoutManager = new GridLayoutManager(getActivity(), 2);

            // Regular items take one column, ads and the footer take the full row
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Example with two columns: a quote cell gets span 1, while an ad view type
                    // (1000 or more) or the loader footer gets span 2 and fills the whole row.
                    return imageAdapter.getItemViewType(position) < 1000 && !imageAdapter
                            .isLoaderPosition(position) ? 1 : gridLayoutManager.getSpanCount();
                }
            });

            recyclerView.setLayoutManager(gridLayoutManager);

            // The listener's own page argument is ignored; the fragment's page field decides what
            // is requested. The 500 ms delay runs on the main thread, and the activity check skips
            // the load if the fragment has been detached by then. Setting loading first makes
            // refreshAdapter notify the current adapter instead of replacing it.
            recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    if (!endReached)
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (getActivity() == null) return;
                                LatestFragment.this.loading = true;
                                loadQuotes();
                            }
                        }, 500);
                    else
                        imageAdapter.hideLoader();
                }
            });

        } else {
            linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);

            recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    if (!endReached)
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (getActivity() == null) return;
                                LatestFragment.this.loading = true;
                                loadQuotes();
                            }
                        }, 500);
                    else
                        textAdapter.hideLoader();
                }
            });
        }

        // Repeats the request with the current page and lists unchanged.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadQuotes();
            }
        });

        // First load. loading is still false, so a successful response builds the adapter and
        // requests ads.
        loadQuotes();

        // Required for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);

        return view;
    }

    /**
     * Works on a new fragment and never touches the receiver. The "someInt" key must match the one
     * read in onCreateView.
     */
    public LatestFragment newInstance(int position) {
        LatestFragment latestFragment = new LatestFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("someInt", position);
        latestFragment.setArguments(bundle);
        return latestFragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items already in the shared menu, so only this search item
        // remains.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        menu.findItem(R.id.search).setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW
                | MenuItem.SHOW_AS_ACTION_IF_ROOM);
        ((SearchView) menu.findItem(R.id.search).getActionView()).setOnQueryTextListener(searchListener);
        super.onCreateOptionsMenu(menu, inflater);
    }


    private void loadQuotes() {
        if (apiHelper.isNetworkAvailable()) {

            String method;
            String settingInfo;

            // Picks the server method by layout. Both branches send the current user's id, so
            // AppConfig.currentUser must be set before loading.
            if (tabPosition == 0) {
                method = "image_quotes_top_likes";
                settingInfo = AppConfig.currentUser.getId();
            } else {
                method = "text_quotes_top_likes";
                settingInfo = AppConfig.currentUser.getId();
            }

            // Only the method, page number and user id are filled in; every other slot is left as
            // an empty string or null.
            RequestBody
                    request = apiHelper.buildRequest(method, page, "", "",
                    "", "", "", "", "", "", "", "", "", "", "",
                    settingInfo, "", null, null);

            new QuotesTask(new QuotesCallback() {
                @Override
                public void onEnd(String success, String successCode, String msg,
                                            ArrayList<Quote> quotes, int totalCount) {

                    // The response can arrive after the fragment is detached; in that case no view
                    // is touched.
                    if (getActivity() != null) {

                        // A success flag of "1" with code -2 shows a status message, and code -1
                        // shows an error dialog. Because success is passed as true, the message
                        // replaces the list only when nothing has been displayed yet.
                        if (success.equals("1")) {
                            if (successCode.equals("-1")
                                    || successCode.equals("-2")) {
                                if (successCode.equals("-2"))
                                    apiHelper.showStatusMessage(msg);
                                else
                                    apiHelper.showErrorDialog(getString(R.string.error_unauth_access)
                                            , msg);
                                updateEmptyView(true, msg);
                            } else {

                                if (quotes.size() != 0) {

                                    allQuotes.addAll(quotes);

                                    for (int i = 0; i < quotes.size(); i++) {

                                        displayedItems.add(quotes.get(i));

                                        // A null entry marks an ad slot
                                        if (AppConfig.showListAds) {
                                            // Ad slots go after every adInterval quotes, counted
                                            // from the last null. With adInterval 3 and no null
                                            // yet, lastIndexOf gives -1, so diff equals size.
                                            // After the third quote diff is 3 and a null goes at
                                            // index 3; the next goes at index 7. Counting restarts
                                            // from the last null, so the spacing carries across
                                            // pages.
                                            int adAt = displayedItems.lastIndexOf(null);

                                            int diff = displayedItems.size() -
                                                    (adAt + 1);

                                            if (diff % AppConfig.adInterval == 0) {
                                                // Skips a trailing slot after the very last quote.
                                                // Example: totalCount 6, adInterval 3, one page of
                                                // six quotes. A null goes in after the third quote,
                                                // but after the sixth allQuotes.size() equals 6, so
                                                // no slot is added.
                                                if (quotes.size() - 1 != i ||
                                                        allQuotes.size() !=
                                                                totalCount) {
                                                    displayedItems.add(null);
                                                }
                                            }
                                        }
                                    }

                                    page++;
                                    refreshAdapter();
                                } else {
                                    // If the first page is already empty, no adapter exists yet.
                                    // hideLoader then throws a NullPointerException, which is
                                    // caught and printed here.
                                    endReached = true;
                                    try {
                                        if (tabPosition == 0)
                                            imageAdapter.hideLoader();
                                        else
                                            textAdapter.hideLoader();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    updateEmptyView(true, getString(R.string.err_no_quotes_found));
                                }
                            }
                        } else {
                            // A failed request forces the empty view with the server error, even
                            // if quotes are already on screen.
                            updateEmptyView(false, getString(R.string.err_server));
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onStart() {
                    // The spinner is shown and the list hidden only before anything has been
                    // displayed. Later pages load behind the visible list.
                    if (displayedItems.size() == 0) {
                        displayedItems.clear();
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, request).execute();

        } else {
            // Without a network connection, the list is hidden behind the error text even if
            // earlier pages are loaded.
            updateEmptyView(false, getString(R.string.err_internet_not_conn));
            progressBar.setVisibility(View.GONE);
        }
    }

    private void refreshAdapter() {
        // While loading is false, which covers the first load and any retry before the first
        // scroll, a new adapter is built from the shared lists and ads are requested again.
        if (!loading) {
            if (tabPosition == 0) {
                imageAdapter = new ImageQuotesAdapter(getActivity(),
                        false,
                        displayedItems, allQuotes);
                recyclerView.setAdapter(imageAdapter);
            } else {
                textAdapter = new TextQuotesAdapter(getActivity(),
                        false,
                        displayedItems, allQuotes);
                recyclerView.setAdapter(textAdapter);
            }
            loadAds();
        } else {
            if (tabPosition == 0)
                imageAdapter.notifyDataSetChanged();
            else
                textAdapter.notifyDataSetChanged();
        }

        // Shows the list if any item, including an ad slot, is present; otherwise shows the
        // no-quotes text.
        updateEmptyView(true, getString(R.string.err_no_quotes_found));

    }

    /**
     * A false success always shows errorText. A true success shows it only when displayedItems is
     * empty.
     */
    private void updateEmptyView(Boolean success, String errorText) {

        if (!success || displayedItems.size() <= 0) {
            emptyText.setText(errorText);
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

    }

    private void loadAds() {
        if (AppConfig.showListAds) {
            // "admob" selects the Google AdLoader; any other value uses the Facebook
            // NativeAdsManager. Both use AppConfig.adUnitId.
            if (AppConfig.nativeAdNetwork.equals("admob")) {

                AdLoader.Builder
                        builder = new AdLoader.Builder(
                                getActivity(), AppConfig.adUnitId);

                // Each loaded ad is passed to the adapter for the current layout. Exceptions from
                // the adapter are caught and printed.
                builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        try {
                            if (tabPosition == 0)
                                imageAdapter.addAdmobAd(unifiedNativeAd);
                            else
                                textAdapter.addAdmobAd(unifiedNativeAd);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Load failures are ignored, so the adapter simply receives no AdMob ads.
                AdListener adListener = new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) { }
                };

                AdLoader adLoader = builder.withAdListener(adListener).build();
                AdRequest adRequest = new AdRequest.Builder().build();
                // Asks for up to five native ads in one request.
                adLoader.loadAds(adRequest, 5);
            } else {

                nativeAdsManager = new NativeAdsManager(getActivity(),
                        AppConfig.adUnitId, 5);
                // The manager is handed to the adapter only after its ads have loaded. Errors are
                // ignored, so the adapter never receives it then.
                nativeAdsManager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        if (tabPosition == 0)
                            imageAdapter.setAdsManager(nativeAdsManager);
                        else
                            textAdapter.setAdsManager(nativeAdsManager);
                    }

                    @Override
                    public void onAdError(AdError adError) {

                    }
                });
                nativeAdsManager.loadAds();
            }
        }
    }

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {

            Intent intent = new Intent(getActivity(),
                    SearchQuotes.class);
            intent.putExtra("search", query);

            // Tab 2 is sent to SearchQuotes as position 1; tab 0 is sent as 0.
            if (tabPosition == 2)
                intent.putExtra("pos", 1);
            else
                intent.putExtra("pos", tabPosition);

            LatestFragment.this.startActivity(intent);

            // Returning true tells the SearchView the submit has been handled.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Typing does nothing until the query is submitted.
            return false;
        }
    };

    @Override
    public void onPause() {
        // Only tab 0 (image adapter) and tab 2 (text adapter) release their AdMob ads; any other
        // tab position does nothing here.
        if (tabPosition == 0 && imageAdapter != null) {
            imageAdapter.destroyAdmobAds();
        } else if (tabPosition == 2 && textAdapter != null) {
            textAdapter.destroyAdmobAds();
        }
        super.onPause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLikeChange(LikeChangeEvent event) {
        try {
            if (getActivity() != null) {
                // "text" events apply only to tab 2 and "image" events only to tab 0.
                if (event.getType().equals("text") &&
                        tabPosition == 2) {
                    // event.getIndex() is used as an index into allQuotes, and getItemId() must equal
                    // that quote's id before the lists are reloaded from QuoteStore. An
                    // out-of-range index throws into the catch below, which removes the sticky event.
                    if (allQuotes.get(event.getIndex()).getId()
                            .equals(event.getItemId())) {

                        // Both lists are replaced wholesale with QuoteStore's contents, and the
                        // existing adapter is notified rather than rebuilt.
                        allQuotes.clear();
                        allQuotes.addAll(QuoteStore.getInstance().getAllQuotes());

                        displayedItems.clear();
                        displayedItems.addAll(QuoteStore.getInstance().getQuotes());

                        textAdapter.notifyDataSetChanged();

                    }

                    // The event is removed whether or not the ids matched, so it is not delivered
                    // again on the next registration. An event whose type does not match this tab
                    // is left sticky for other subscribers.
                    EventBusHolder.getBus().removeStickyEvent(event);

                } else if (event.getType().equals("image") &&
                        tabPosition == 0) {

                    if (allQuotes.get(event.getIndex()).getId().equals(event.getItemId())) {

                        allQuotes.clear();
                        allQuotes.addAll(QuoteStore.getInstance().getAllQuotes());

                        displayedItems.clear();
                        displayedItems.addAll(QuoteStore.getInstance().getQuotes());

                        imageAdapter.notifyDataSetChanged();

                    }
                    // Same removal for image events on tab 0.
                    EventBusHolder.getBus().removeStickyEvent(event);

                }
            } else {
                // A detached fragment drops the event without applying it.
                EventBusHolder.getBus().removeStickyEvent(event);
            }

        } catch (Exception e) {
            // Any failure, such as an index outside allQuotes, also drops the event so it is not
            // retried on every registration.
            EventBusHolder.getBus().removeStickyEvent(event);
            e.printStackTrace();
        }

    }

}
