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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.diary.model.VideoItem;
import app.diary.listener.VideoListCallback;
import app.model.LikeChangeEvent;
import app.model.EventBusHolder;
import app.model.DeleteEvent;
import app.pager.VideoListAdapter;
import app.diary.task.VideoListTask;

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
 * Pages videos from the server into a single-column list. With AppConfig.showListAds set, null
 * entries in videos mark ad slots; allVideos holds only real items and is what the event handlers
 * index.
 */
public class LatestVideosFragment extends Fragment {

    private RecyclerView recyclerView;
    private VideoListAdapter videosAdapter;
    private ArrayList<VideoItem> videos;
    private ArrayList<VideoItem> allVideos;
    private LinearLayoutManager linearLayoutManager;
    private ApiHelper helper;
    private CircularProgressBar progressBar;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private AppCompatButton retryButton;
    private NativeAdsManager adsManager;
    private Boolean noMoreData = false;
    private Boolean isLoadingMore = false;
    /**
     * Set before the network check, so even a failed or offline attempt blocks the setUserVisibleHint path. After
     * that, only retry or scrolling loads again.
     */
    private Boolean isRequestSent = false;
    private Boolean isViewCreated = false;
    /**
     * Server pages start at 1 and advance only after a non-empty page.
     */
    private int pageNumber = 1;

    public LatestVideosFragment() {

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
        videos = new ArrayList<>();
        allVideos = new ArrayList<>();
        pageNumber = 1; noMoreData = isLoadingMore = isRequestSent = false;

        progressBar = v.findViewById(R.id.pb_latest);
        emptyLayout = v.findViewById(R.id.ll_empty);
        emptyText = v.findViewById(R.id.tv_empty);
        retryButton = v.findViewById(R.id.btn_empty_try);
        recyclerView = v.findViewById(R.id.rv_latest);
        recyclerView.setHasFixedSize(true);

        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!noMoreData) {
                    // Delayed by 500 ms. isLoadingMore is set just before the request, so
                    // setupAdapter refreshes the existing adapter instead of building a new one
                    // and requesting ads again. The flag is only cleared by a new view.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) return;
                            isLoadingMore = true;
                            loadVideos();
                        }
                    }, 500);
                } else {
                    // Reached after an empty page set noMoreData; no further request is made.
                    videosAdapter.hideLoader();
                }
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry leaves isLoadingMore unchanged, so before any scroll a successful retry
                // builds the adapter.
                loadVideos();
            }
        });

        // Nothing loads here; the first page waits for setUserVisibleHint(true) once this flag is set.
        isViewCreated = true;

        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Loads at most once through this path: view built, called with true, and no request sent
        // yet.
        if (isRequestSent == false && isViewCreated && isVisibleToUser) {
            loadVideos();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Sticky subscription delivered on the main thread. Unlike LatestQuotesFragment4 there is no
     * type check, so every DeleteEvent reaching here is passed to removeStickyEvent, even when the lookup throws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDelete(DeleteEvent event) {
        try {
            if (getActivity() != null) {
                // Reloads only when the video at the event's index in allVideos has the owner's
                // id. An index past the end throws and is caught below, which still makes the removeStickyEvent call.
                if (allVideos.get(event.getIndex()).getId().equals(event.getItem().getId())) {
                    // Refilled in place, so the lists given to the adapter constructor are the
                    // ones that change.
                    allVideos.clear();
                    allVideos.addAll(QuoteStore.getInstance().getAllVideos());
                    videos.clear();
                    videos.addAll(QuoteStore.getInstance().getVideos());
                    videosAdapter.notifyDataSetChanged();
                }
                EventBusHolder.getBus().removeStickyEvent(event);
            } else {
                EventBusHolder.getBus().removeStickyEvent(event);
            }
        } catch (Exception ex) {
            EventBusHolder.getBus().removeStickyEvent(event);
            ex.printStackTrace();
        }
    }

    /**
     * getIndex is the index into allVideos and getItemId the video id compared; the rest follows
     * onDelete.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLikeChange(LikeChangeEvent event) {
        try {
            if (getActivity() != null) {
                if (allVideos.get(event.getIndex()).getId().equals(event.getItemId())) {
                    allVideos.clear();
                    allVideos.addAll(QuoteStore.getInstance().getAllVideos());
                    videos.clear();
                    videos.addAll(QuoteStore.getInstance().getVideos());
                    videosAdapter.notifyDataSetChanged();
                }
                EventBusHolder.getBus().removeStickyEvent(event);
            } else {
                EventBusHolder.getBus().removeStickyEvent(event);
            }
        } catch (Exception ex) {
            EventBusHolder.getBus().removeStickyEvent(event);
            ex.printStackTrace();
        }
    }

    private void showList(Boolean isSuccess, String msg) {
        if (isSuccess && videos.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyText.setText(msg);
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void loadVideos() {
        isRequestSent = true;
        if (helper.isNetworkAvailable()) {
            VideoListCallback callback = new VideoListCallback() {
                @Override
                public void onStart() {
                    // The spinner covers only the first page; later pages use the adapter's loader
                    // row.
                    if (videos.size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String status, String code, String msg, ArrayList<VideoItem> videoList, int total) {
                    // Results arriving while getActivity() returns null are dropped, spinner included.
                    if (getActivity() != null) {
                        if (status.equals("1")) {
                            // Codes "-2" and "-1" are auth failures. Nothing is added, and the page
                            // does not advance.
                            if (code.equals("-1") || code.equals("-2")) {
                                if (code.equals("-2")) {
                                    helper.showStatusMessage(msg);
                                } else {
                                    helper.showErrorDialog(getString(R.string.error_unauth_access), msg);
                                }
                                showList(true, msg);
                            } else if (videoList.size() != 0) {
                                allVideos.addAll(videoList);
                                for (int i = 0; i < videoList.size(); i++) {
                                    videos.add(videoList.get(i));
                                    if (AppConfig.showListAds) {
                                        // a null entry marks a slot for a native ad
                                        int lastIndex = videos.lastIndexOf(null);
                                        // One null after every adInterval real items, counted from
                                        // the last slot across pages. adInterval 2 gives item,
                                        // item, null, item, item, null. An adInterval of 0 throws
                                        // ArithmeticException.
                                        int sinceLastSlot = videos.size() - (lastIndex + 1);
                                        if (sinceLastSlot % AppConfig.adInterval == 0) {
                                            // No slot after the last item once allVideos reaches
                                            // total, so the final page does not end on a slot.
                                            if (!((videoList.size() - 1) == i && allVideos.size() == total)) {
                                                videos.add(null);
                                            }
                                        }
                                    }
                                }
                                pageNumber = pageNumber + 1;
                                setupAdapter();
                            } else {
                                // Marks the end of data. The catch covers videosAdapter still
                                // being null when the first page is empty.
                                noMoreData = true;
                                try {
                                    videosAdapter.hideLoader();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                showList(true, getString(R.string.err_no_quotes_found));
                            }
                        } else {
                            showList(false, getString(R.string.err_server));
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                }
            };
            RequestBody request = helper.buildRequest("get_video_quotes", pageNumber, "", "", "", "", "", "", "", "", "", "", "", "", "", AppConfig.currentUser.getId(), "", null, null);
            VideoListTask videoListTask = new VideoListTask(callback, request);
            videoListTask.execute();
        } else {
            showList(false, getString(R.string.err_internet_not_conn));
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Requests 5 native ads once per new adapter when showListAds is set. Failures are ignored and
     * nothing retries.
     */
    private void loadAds() {
        if (AppConfig.showListAds) {
            if (AppConfig.nativeAdNetwork.equals("admob")) {
                AdLoader.Builder builder = new AdLoader.Builder(getActivity(), AppConfig.adUnitId);
                builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                        try {
                            videosAdapter.addAdmobAd(nativeAd);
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
                        videosAdapter.setAdsManager(adsManager);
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
     * Builds the adapter and requests ads until isLoadingMore is set; after that, pages only
     * refresh it.
     */
    private void setupAdapter() {
        if (!isLoadingMore) {
            videosAdapter = new VideoListAdapter(getActivity(), true, videos, allVideos);
            recyclerView.setAdapter(videosAdapter);
            loadAds();
        } else {
            videosAdapter.notifyDataSetChanged();
        }
        // videos is non-empty here, so the list is shown and the message is not displayed.
        showList(true, getString(R.string.err_no_videos_found));
    }

}
