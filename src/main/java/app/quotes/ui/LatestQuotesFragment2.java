/*
 * Shows a paged list of quotes from the server, as a two-column grid of image quotes when the
 * "someInt" argument is 0 and as a single-column list for any other value. onCreateView sets up
 * the views and an endless-scroll listener, then calls fetchQuotes, which requests the current
 * page through a QuotesTask. The task's callback appends each page to allQuotes, copies it into
 * quotes with null ad slots mixed in, and passes control to showQuotes. The loading flag decides
 * whether showQuotes builds a new adapter or refreshes the existing one, and endReached stops
 * further requests after an empty page. While the fragment is started, like-change events from the
 * event bus reload both lists from QuoteStore.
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
import com.zalmetor.utils.ApiHelper;
import com.zalmetor.utils.AppConfig;
import com.zalmetor.utils.EndlessScrollListener;
import com.zalmetor.utils.QuoteStore;
import com.zalmetor.videos.R;
import com.zalmetor.videos.SearchQuotes;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import app.diary.listener.QuotesCallback;
import app.diary.model.Quote;
import app.model.LikeChangeEvent;
import app.model.EventBusHolder;
import app.pager.ImageQuotesAdapter;
import app.pager.TextQuotesAdapter;
import app.diary.task.QuotesTask;
import okhttp3.RequestBody;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LatestQuotesFragment2 extends Fragment {

    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private AppCompatButton retryButton;
    private ApiHelper apiHelper;
    private CircularProgressBar progressBar;

    /**
     * quotes is the list the adapters show, with null entries for ad slots; allQuotes holds only
     * fetched quotes, so once ads are on the two lists differ in size and their indexes do not
     * line up.
     */
    private ArrayList<Quote> quotes;
    private ArrayList<Quote> allQuotes;
    private ImageQuotesAdapter imageAdapter;
    private TextQuotesAdapter textAdapter;


    /**
     * Tab index read from the "someInt" argument. 0 selects image quotes and the grid, and any
     * other value selects text quotes, but onPause and onLikeChange test for 2 when they mean the
     * text tab.
     */
    private int position;

    /**
     * Kept as a field so the onAdsLoaded listener can pass the same manager to the adapter.
     */
    private NativeAdsManager nativeAdsManager;

    /**
     * Stays false until the first scroll-triggered fetch and afterwards is only reset in
     * onCreateView; while true, showQuotes refreshes the existing adapter instead of building a
     * new one.
     */
    private Boolean loading = false;
    /**
     * Set when a page comes back empty; onLoadMore then hides the loader instead of fetching
     * again.
     */
    private Boolean endReached = false;
    /**
     * Next page to request. It starts at 1 and is incremented only after a non-empty page.
     */
    private int page = 1;
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;

    @Override
    public void onPause() {


        // Releases the AdMob native ads held by this tab's adapter. Only positions 0 and 2 reach
        // an adapter here.
        if (position == 0) {
            if (imageAdapter != null) {
                imageAdapter.destroyAdmobAds();
            }

        } else if(position == 2){
            if (textAdapter != null) {
                textAdapter.destroyAdmobAds();
            }

        }

        super.onPause();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits onLikeChange to the started
        // state; sticky events posted while the fragment is stopped are delivered when it
        // registers again.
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
        // getArguments() must not be null here, so the fragment has to be created with an
        // arguments bundle, as newInstance does.
        position = getArguments().getInt("someInt", 0);

        quotes = new ArrayList<>();
        allQuotes = new ArrayList<>();
        // Resetting the paging state means a recreated view starts again from page 1 with empty
        // lists.
        page = 1; loading = endReached = false;


        progressBar = root.findViewById(R.id.pb_latest);
        emptyLayout = root.findViewById(R.id.ll_empty);
        emptyText = root.findViewById(R.id.tv_empty);
        retryButton = root.findViewById(R.id.btn_empty_try);
        recyclerView = root.findViewById(R.id.rv_latest);
        recyclerView.setHasFixedSize(true);


        if (position == 0) {
            gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            // Image items with a view type below 1000 take one of the two columns. View types of
            // 1000 and above, and the loader item, take getSpanCount() instead.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // ads and the loader take the full row
                    if (imageAdapter.getItemViewType(position) < 1000) {
                        if (!imageAdapter.isLoaderPosition(position)) {
                            return 1;
                        }
                    }

                    return gridLayoutManager.getSpanCount();
                }
            });


            recyclerView.setLayoutManager(gridLayoutManager);
            // Each time the listener calls onLoadMore, the fetch runs 500 ms later on the main
            // thread and is skipped if the fragment has lost its activity by then.
            recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
                @Override
                public void onLoadMore(int current_page, int totalItemCount) {
                    if (!endReached) {

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null) return;
                                // Setting loading before fetchQuotes makes showQuotes append to
                                // the current adapter instead of replacing it.
                                loading = true;
                                fetchQuotes();
                            }
                        }, 500);

                    } else {
                        imageAdapter.hideLoader();
                    }
                }
            });
        } else {
            linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore(int current_page, int totalItemCount) {

                    if (!endReached) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null) return;
                                loading = true;
                                fetchQuotes();
                            }
                        }, 500);
                    } else {
                        textAdapter.hideLoader();
                    }

                }
            });
        }


        // Retry requests the current page again. loading is not changed, so a retry before any
        // scroll still builds a fresh adapter when it succeeds.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchQuotes();
            }
        });


        // The first page is requested as soon as the view exists.
        fetchQuotes();

        // Without this call onCreateOptionsMenu would not run and the search item would not be
        // added.
        setHasOptionsMenu(true);

        return root;
    }


    /**
     * With no network it shows the connection error and hides the progress bar without starting a
     * task. Otherwise it builds a request from an action name chosen by position, the current page
     * and the current user's id, so AppConfig.currentUser must be set, and runs QuotesTask, whose
     * callback decides what is shown.
     */
    private void fetchQuotes() {
        if (apiHelper.isNetworkAvailable()) {
            RequestBody apiRequest;

            if (position == 0) {

                apiRequest = apiHelper.buildRequest("image_quotes_popular", page, "", "", "", "", "", "", "", "", "", "", "", "", "", AppConfig.currentUser.getId(), "", null, null);

            } else {

                apiRequest = apiHelper.buildRequest("text_quotes_popular", page, "", "", "", "", "", "", "", "", "", "", "", "", "", AppConfig.currentUser.getId(), "", null, null);

            }


            new QuotesTask(new QuotesCallback() {
                @Override
                public void onStart() {

                    // The full-screen progress bar replaces the list only while nothing has been
                    // loaded; later pages keep the list visible during the request.
                    if (quotes.size() == 0) {
                        quotes.clear();
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }


                }

                @Override
                public void onEnd(String success, String errorCode, String message, ArrayList<Quote> pageQuotes, int total) {
                    // When getActivity() returns null the whole result is dropped, including hiding the
                    // progress bar.
                    if (getActivity() != null) {

                        // Only success "1" carries data. Any other value shows the server error and
                        // forces the empty layout, even over a filled list.
                        if (success.equals("1")) {
                            // errorCode "-2" shows a status message and "-1" an error dialog. In
                            // both cases setEmptyState is called with true, so the message
                            // replaces the list only when quotes is still empty.
                            if (errorCode.equals("-1") || errorCode.equals("-2")) {

                                if (errorCode.equals("-2")) {
                                    apiHelper.showStatusMessage(message);
                                } else {
                                    apiHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                                }
                                setEmptyState(true, message);
                            } else {
                                if (pageQuotes.size() != 0) {
                                    // allQuotes takes the whole page before the loop, so inside
                                    // the loop allQuotes.size() == total tells whether this page
                                    // is the last one.
                                    allQuotes.addAll(pageQuotes);

                                    for (int i = 0; i < pageQuotes.size(); i++) {
                                        quotes.add(pageQuotes.get(i));
                                        if (AppConfig.showListAds) {
                                            // a null entry marks a native ad slot
                                            int index = quotes.lastIndexOf(null);
                                            // Counts the items since the last ad slot; with no
                                            // slot, lastIndexOf gives -1 and the whole list
                                            // counts. With adInterval 2, adding four quotes gives
                                            // [q, q, null, q, q, null]. adInterval must not be 0,
                                            // or the modulo throws ArithmeticException.
                                            if (((quotes.size() - (index + 1)) % AppConfig.adInterval == 0)) {
                                                // No ad slot is added after the last quote of the
                                                // last page. With adInterval 2 and a single page of
                                                // 4 quotes where total is 4, the result is [q, q,
                                                // null, q, q].
                                                if (!(pageQuotes.size() - 1 == i && allQuotes.size() == total)) {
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
                                    // An empty page marks the end of the data. The try covers the
                                    // case where no adapter exists yet, as when the very first
                                    // page is empty.
                                    endReached = true;

                                    try {
                                        if (position == 0) {
                                            imageAdapter.hideLoader();
                                        } else {
                                            textAdapter.hideLoader();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // With quotes empty this shows the "no quotes" message; with
                                    // earlier pages loaded the list stays visible.
                                    setEmptyState(true, getString(R.string.err_no_quotes_found));
                                }
                            }
                        } else {
                            setEmptyState(false, getString(R.string.err_server));
                        }

                        // Reached for every outcome once the activity is present, so the progress
                        // bar never stays up after a result.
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

        // First page: a new adapter gets both lists and ads are requested once. Later pages keep
        // that adapter and call notifyDataSetChanged() on it.
        if (!loading) {

            if (position == 0) {
                imageAdapter = new ImageQuotesAdapter(getActivity(), false, quotes, allQuotes);
                recyclerView.setAdapter(imageAdapter);
            } else {
                textAdapter = new TextQuotesAdapter(getActivity(), false, quotes, allQuotes);
                recyclerView.setAdapter(textAdapter);
            }

            loadAds();

        } else {

            if (position == 0) {
                imageAdapter.notifyDataSetChanged();
            } else {
                textAdapter.notifyDataSetChanged();
            }

        }

        // showQuotes runs only after a non-empty page, so quotes has entries here and this call
        // makes the list visible and hides the empty layout.
        setEmptyState(true, getString(R.string.err_no_quotes_found));
    }


    /**
     * Does nothing unless list ads are enabled. An "admob" network requests up to five AdMob
     * native ads, each handed to the tab's adapter as it arrives; any other value requests five
     * through the Facebook NativeAdsManager and hands the manager to the adapter once they load.
     * Load failures are ignored in both cases.
     */
    private void loadAds() {

        if (AppConfig.showListAds) {

            // Any value other than "admob" falls through to the Facebook branch.
            if (AppConfig.nativeAdNetwork.equals("admob")) {
                AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(getActivity(), AppConfig.adUnitId);
                adLoaderBuilder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                        try {
                            if (position == 0) {
                                imageAdapter.addAdmobAd(ad);
                            } else {
                                textAdapter.addAdmobAd(ad);
                            }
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

                // One request asks for up to five ads; onUnifiedNativeAdLoaded runs once for each
                // ad that loads.
                adLoader.loadAds(new AdRequest.Builder().build(), 5);
            } else {

                nativeAdsManager = new NativeAdsManager(getActivity(), AppConfig.adUnitId, 5);
                nativeAdsManager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        if (position == 0) {
                            imageAdapter.setAdsManager(nativeAdsManager);
                        } else {
                            textAdapter.setAdsManager(nativeAdsManager);
                        }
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
     * The success argument is a flag. false always shows msg; true shows it only
     * when quotes is empty.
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
        // Clearing first removes items already in the menu, so after inflation only the search
        // menu's items remain.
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
            // Returning false leaves typing to the default handling; only a submitted query acts.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {

            Intent intent = new Intent(getActivity(), SearchQuotes.class);
            intent.putExtra("search", query);
            // The image tab sends "pos" 0 and position 2 sends 1; any other position is passed
            // through as is. For example, position 1 sends 1 and position 0 sends 0.
            if (position == 2) {
                intent.putExtra("pos", 1);
            } else {
                intent.putExtra("pos", position);
            }

            LatestQuotesFragment2.this.startActivity(intent);
            return true;
        }

    };

    /**
     * newInstance is an instance method, so a caller needs an existing fragment to call it; the
     * fragment it returns is a separate object whose "someInt" argument is read in onCreateView.
     */
    public LatestQuotesFragment2 newInstance(int position) {
        LatestQuotesFragment2 fragmentFirst = new LatestQuotesFragment2();
        Bundle args = new Bundle();
        args.putInt("someInt", position);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }


    /**
     * Sticky delivery on the main thread. event.getIndex() is an index into allQuotes, and
     * event.getItemId() must equal that quote's id before both lists are reloaded from QuoteStore.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLikeChange(LikeChangeEvent event) {

        try {
            // Events for the other tab return before removeStickyEvent. A failing lookup, such as an index
            // outside allQuotes, is caught and removed there.
            if (getActivity() != null) {

                // Text events are handled only by the tab at position 2 and image events only by
                // position 0.
                if (event.getType().equals("text") && position == 2) {
                    // The id check makes sure the index still points at the quote the sender
                    // changed. On a match, quotes takes QuoteStore.getQuotes() as is, so its ad
                    // slots come from the store, not from the loop in fetchQuotes.
                    if (allQuotes.get(event.getIndex()).getId().equals(event.getItemId())) {
                        allQuotes.clear();
                        allQuotes.addAll(QuoteStore.getInstance().getAllQuotes());
                        quotes.clear();
                        quotes.addAll(QuoteStore.getInstance().getQuotes());
                        textAdapter.notifyDataSetChanged();
                    }
                } else if (event.getType().equals("image") && position == 0) {
                    if (allQuotes.get(event.getIndex()).getId().equals(event.getItemId())) {
                        allQuotes.clear();
                        allQuotes.addAll(QuoteStore.getInstance().getAllQuotes());
                        quotes.clear();
                        quotes.addAll(QuoteStore.getInstance().getQuotes());
                        imageAdapter.notifyDataSetChanged();
                    }
                } else {
                    // the event belongs to another tab
                    return;
                }
            }

            // Reached when getActivity() is null, or after a matching title even if the id check failed.
            EventBusHolder.getBus().removeStickyEvent(event);
        } catch (Exception e) {
            // Removing the event in the catch as well keeps a failing event from being delivered
            // again at the next registration.
            EventBusHolder.getBus().removeStickyEvent(event);
            e.printStackTrace();
        }

    }

}
