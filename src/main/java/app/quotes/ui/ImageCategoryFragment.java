/*
 * Fragment that pages a server list of quotes into a RecyclerView: a two-column image grid when
 * category is 0, and a single-column text list for any other value. loadQuotes sends the current
 * page. Its callback appends the results to loadedItems and, with null ad slots between them, to
 * displayedItems, then bumps page and hands off to setupAdapter. setupAdapter builds the adapter
 * and starts loadAds on a first load, and only refreshes the adapter once loadingMore is set.
 * While started, the fragment is registered on the event bus so a LikeChangeEvent can swap both
 * lists for the QuoteStore copies, and submitting a search opens SearchQuotes.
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

import app.diary.listener.QuotesCallback;
import app.diary.task.QuotesTask;
import app.model.LikeChangeEvent;
import app.model.EventBusHolder;
import app.pager.ImageQuotesAdapter;
import app.pager.TextQuotesAdapter;
import app.diary.model.Quote;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImageCategoryFragment extends Fragment {

    /**
     * Built in onCreateView from the host activity; used for the network check, for building
     * requests and for the status and error dialogs.
     */
    private ApiHelper apiHelper;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    /**
     * displayedItems is what the adapter shows and holds null ad slots between quotes; loadedItems
     * holds only the quotes received so far, so its size is compared with the server total and
     * like events index into it.
     */
    private ArrayList<Quote> displayedItems, loadedItems;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private AppCompatButton retryButton;
    /**
     * page is the next page to request; it starts at 1 and rises only after a non-empty page.
     * category comes from the "someInt" argument: 0 requests image quotes and uses the grid, any
     * other value requests text, and like events and onPause act only for 0 and 2.
     */
    private int page = 1, category;
    /**
     * endReached turns true when a page comes back empty and stops further scroll loads;
     * loadingMore turns true the first time the scroll listener loads and is not reset in this
     * class.
     */
    private Boolean endReached = false, loadingMore = false;
    /**
     * Only the adapter that matches category is ever created; the other stays null.
     */
    private ImageQuotesAdapter imageAdapter;
    private TextQuotesAdapter textAdapter;
    /**
     * Kept as a field so the onAdsLoaded callback can pass this same manager to the adapter.
     */
    private NativeAdsManager adsManager;
    private CircularProgressBar progressBar;

    /**
     * The list is shown only when success is true and at least one item is displayed; otherwise msg
     * fills the empty layout. Success paths pass an error message too, so it only appears when
     * displayedItems is empty.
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
            // Only page and the image or text type vary between calls; the user id is read from
            // AppConfig.currentUser, which must be set before this runs.
            RequestBody apiRequest = apiHelper.buildRequest("get_favourite_list", page, "", "", "", "", (category==0) ? "image" : "text", "", "", "", "", "", "", "", "", AppConfig.currentUser.getId(), "", null, null);
            new QuotesTask(new QuotesCallback(){

                @Override
                public void onEnd(String status, String code, String msg, ArrayList<Quote> quotes, int totalQuotes) {
                    // The task may finish after the fragment has left its activity; then
                    // getActivity() is null and the whole response, progress bar included, is
                    // ignored.
                    if(getActivity()!=null) {
                        // Only status "1" counts as a response; anything else shows the server
                        // error. The progress bar is hidden on every branch once getActivity() is non-null.
                        if (status.equals("1")) {
                            // Codes -2 and -1 each show a dialog and add no items.
                            if(code.equals("-1") || code.equals("-2")) {
                                if(code.equals("-2")){
                                    apiHelper.showStatusMessage(msg);
                                }else {
                                    apiHelper.showErrorDialog(getString(R.string.error_unauth_access), msg);
                                }
                                // With items already on screen this keeps the list visible; with
                                // none, msg fills the empty layout.
                                showState(true, msg);
                            } else {
                                if (quotes.size() != 0) {
                                    // The whole page is added before the loop, so inside it
                                    // loadedItems.size() already counts this page.
                                    loadedItems.addAll(quotes);
                                    for (int i = 0; i < quotes.size(); i++) {
                                        displayedItems.add(quotes.get(i));
                                        if (AppConfig.showAds) {
                                            // a null entry reserves a slot for a native ad
                                            int index = displayedItems.lastIndexOf(null);
                                            // Worked example with adInterval 2 and no null yet:
                                            // lastIndexOf gives -1, so the count is the list size.
                                            // Item 1 counts 1, item 2 counts 2 and gets a null at
                                            // index 2, and items 3 and 4 then count 1 and 2 from
                                            // there. adInterval must be non-zero or the % throws
                                            // ArithmeticException.
                                            if (((displayedItems.size() - (index + 1)) % AppConfig.adInterval) == 0) {
                                                // No ad slot follows the very last quote overall.
                                                // Example with adInterval 2 and totalQuotes 4 in one
                                                // page: after the second quote i is 1, not the last,
                                                // so a null is added; after the fourth, i is 3 and
                                                // loadedItems.size() is 4, equal to the total, so
                                                // none is added.
                                                if ((quotes.size() - 1 != i) || ((loadedItems.size()) != totalQuotes)) {
                                                    displayedItems.add(null);
                                                }
                                            }
                                        }
                                    }
                                    // Advanced only here, so after an error or an empty page the
                                    // next call asks for the same page again.
                                    page++;
                                    setupAdapter();
                                } else {
                                    endReached = true;
                                    // The adapter is still null when the very first page is empty;
                                    // the catch absorbs that and the empty message is shown.
                                    try {
                                        if (category == 0) {
                                            imageAdapter.hideLoader();
                                        } else {
                                            textAdapter.hideLoader();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Earlier pages stay visible; the message appears only if
                                    // nothing is displayed.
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
                    // Only a first load replaces the screen with the progress bar; later pages
                    // load while the list stays visible.
                    if(displayedItems.size()==0) {
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, apiRequest).execute();
        }else{
            // No request is sent and page is unchanged, so the retry button resumes from the same
            // page.
            showState(false, getString(R.string.err_internet_not_conn));
            progressBar.setVisibility(View.GONE);
        }
    }

    private void loadAds(){
        if(AppConfig.showAds) {
            if (AppConfig.nativeAdNetwork.equals("admob")) {
                // The AdMob path requests native ads for AppConfig.adUnitId and passes each one to
                // the current adapter as it arrives.
                AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(getActivity(), AppConfig.adUnitId);
                adLoaderBuilder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                        // Ads arrive asynchronously; any exception from the adapter is logged and
                        // that ad is dropped.
                        try {
                            if (category == 0) {
                                imageAdapter.addAdmobAd(nativeAd);
                            } else {
                                textAdapter.addAdmobAd(nativeAd);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
                adLoaderBuilder.withAdListener(new AdListener() {
                    // Failed loads are ignored, so no ad reaches the adapter from them.
                    @Override
                    public void onAdFailedToLoad(int errorCode) {

                    }
                });
                AdLoader adLoader = adLoaderBuilder.build();
                // The second argument asks for five ads in this request.
                adLoader.loadAds(new AdRequest.Builder().build(), 5);
            }else {
                // Asks NativeAdsManager for five ads under the AppConfig.adUnitId placement.
                // The manager reaches the adapter only after they load.
                adsManager = new NativeAdsManager(getActivity(), AppConfig.adUnitId, 5);
                adsManager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        if (category == 0) {
                            imageAdapter.setAdsManager(adsManager);
                        } else {
                            textAdapter.setAdsManager(adsManager);
                        }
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
     * loadingMore is set only by the scroll listener. The first load, and any retry before a
     * scroll, build a new adapter and request ads; later pages call notifyDataSetChanged() on the existing adapter.
     */
    private void setupAdapter(){
        if(!loadingMore) {
            if (category == 0) {
                // Both lists are passed as the same objects that later pages are appended to
                // before notifyDataSetChanged is called.
                imageAdapter = new ImageQuotesAdapter(getActivity(), false, displayedItems, loadedItems);
                recyclerView.setAdapter(imageAdapter);
                // Ads are requested only when a new adapter is built, so each rebuild starts a new
                // ad request.
                loadAds();
            } else {
                textAdapter = new TextQuotesAdapter(getActivity(), false, displayedItems, loadedItems);
                recyclerView.setAdapter(textAdapter);
                loadAds();
            }
        }else{
            if(category==0){
                imageAdapter.notifyDataSetChanged();
            }else{
                textAdapter.notifyDataSetChanged();
            }
        }
        // Reached only after a non-empty page, so displayedItems is non-empty and the list becomes
        // visible.
        showState(true, getString(R.string.err_no_quotes_found));
    }

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String s) {
            // Returning false leaves typing to the SearchView's default handling; a search starts
            // only on submit.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            Intent intent = new Intent(getActivity(), SearchQuotes.class);
            intent.putExtra("search", s);
            // Category 2 maps to search position 1; other categories pass their own value.
            if(category==2){
                intent.putExtra("pos", 1);
            }else{
                intent.putExtra("pos", category);
            }
            ImageCategoryFragment.this.startActivity(intent);
            // True marks the submit as handled.
            return true;
        }
    };

    @Override
    public void onPause() {
        // Only categories 0 and 2 reach destroyAdmobAds. A null adapter, as before any page has
        // loaded, is skipped.
        if (category == 0 && imageAdapter != null) {
            imageAdapter.destroyAdmobAds();
        } else if (category == 2 && textAdapter != null) {
            textAdapter.destroyAdmobAds();
        }
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, since EventBus rejects a second register of the same
        // subscriber; a sticky LikeChangeEvent is delivered right after registering.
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
        // getArguments() must be non-null, so the fragment needs arguments such as those
        // newInstance sets; a missing key gives 0, the image grid.
        category = getArguments().getInt("someInt", 0);
        displayedItems = new ArrayList<>();
        loadedItems = new ArrayList<>();
        // State is reset each time the view is created, so a recreated view starts again from page
        // 1 with empty lists.
        page = 1; endReached = loadingMore = false;
        progressBar = view.findViewById(R.id.pb_latest);
        emptyLayout = view.findViewById(R.id.ll_empty);
        emptyText = view.findViewById(R.id.tv_empty);
        retryButton = view.findViewById(R.id.btn_empty_try);
        recyclerView = view.findViewById(R.id.rv_latest);
        recyclerView.setHasFixedSize(true);
        if(category==0) {
            // Two columns, so a normal quote fills half the width.
            gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // special rows take the whole width of the grid
                    return ((imageAdapter.getItemViewType(position) < 1000) && !imageAdapter.isLoaderPosition(position)) ? 1 : gridLayoutManager.getSpanCount();
                }
            });
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    if(!endReached) {
                        // The load runs 500 ms later on this thread's looper; the activity check
                        // skips it if the fragment left in the meantime.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null) return;
                                // Set before loading so setupAdapter refreshes the existing
                                // adapter instead of replacing it.
                                loadingMore = true;
                                loadQuotes();
                            }
                        }, 500);
                    }else{
                        // With no more pages, only the loader row is removed.
                        imageAdapter.hideLoader();
                    }
                }
            });
        }else{
            linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    if(!endReached) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null) return;
                                loadingMore = true;
                                loadQuotes();
                            }
                        }, 500);
                    }else{
                        textAdapter.hideLoader();
                    }
                }
            });
        }
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries with the current page and loadingMore value, so after a failed scroll
                // load it appends rather than rebuilding.
                loadQuotes();
            }
        });
        // The first load starts as soon as the view exists; its callback checks getActivity()
        // before touching views.
        loadQuotes();
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items already in the menu, so only the items from menu_search
        // remain.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        // The search field collapses to an icon and goes in the bar when there is room.
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        final SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Creates a separate fragment and does not use the instance it is called on; the int is stored
     * under "someInt", which onCreateView reads as category.
     */
    public ImageCategoryFragment newInstance(int someInt) {
        ImageCategoryFragment myFragment = new ImageCategoryFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        myFragment.setArguments(args);
        return myFragment;
    }

    /**
     * Sticky, so an event posted before this fragment subscribed is still delivered. cat.getType
     * picks the type, cat.getIndex indexes loadedItems, and cat.getItemId must equal that quote's id.
     * On a match, both lists are replaced from QuoteStore.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLikeChange(LikeChangeEvent cat){
        try {
            if(getActivity()!=null) {
                // Category 1 matches neither branch, so in that fragment no event is acted on or
                // removed while getActivity() is non-null.
                if (cat.getType().equals("text") && category == 2) {
                    // An id outside loadedItems throws; the exception is caught and logged, and
                    // the catch below still calls removeStickyEvent(cat).
                    if (loadedItems.get(cat.getIndex()).getId().equals(cat.getItemId())) {
                        // Both lists are replaced whole from QuoteStore; page and endReached are
                        // unchanged, so the next scroll continues from the same page number.
                        loadedItems.clear();
                        loadedItems.addAll(QuoteStore.getInstance().getAllQuotes());
                        displayedItems.clear();
                        displayedItems.addAll(QuoteStore.getInstance().getQuotes());
                        textAdapter.notifyDataSetChanged();
                    }
                    // removeStickyEvent(cat) runs whether or not the quote matched, but only for this fragment's
                    // type. Events of the other type are left alone while getActivity() is non-null.
                    EventBusHolder.getBus().removeStickyEvent(cat);
                } else if (cat.getType().equals("image") && category == 0) {
                    if (loadedItems.get(cat.getIndex()).getId().equals(cat.getItemId())) {
                        loadedItems.clear();
                        loadedItems.addAll(QuoteStore.getInstance().getAllQuotes());
                        displayedItems.clear();
                        displayedItems.addAll(QuoteStore.getInstance().getQuotes());
                        imageAdapter.notifyDataSetChanged();
                    }
                    EventBusHolder.getBus().removeStickyEvent(cat);
                }
            }else{
                // With no activity, the event is discarded without touching the lists.
                EventBusHolder.getBus().removeStickyEvent(cat);
            }
        }catch (Exception e){
            EventBusHolder.getBus().removeStickyEvent(cat);
            e.printStackTrace();
        }
    }
}
