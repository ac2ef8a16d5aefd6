/*
 * Builds a scrolling home screen of image, text and video sections from one "get_home" request,
 * plus one featured item card and a recent-videos strip that uses a second request. onCreateView
 * finds every view, wires the click handlers and starts loadHomeData, which runs again on
 * pull-to-refresh and on the try-again button. A load clears the shared list fields in onStart,
 * then onEnd refills them, builds fresh adapters, updates section visibility, starts
 * loadRecentVideos and draws the featured card through showQuoteOfDay. The like and share icons go
 * through ApiHelper.handleItemClick back into the listener built in onCreateView. Like requests
 * are sent by toggleLike, which updates the counts locally from the server reply. Every handler
 * that reads quoteOfDay relies on a successful load having set it first.
 */
package app.quotes.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.diary.task.QuotesLoadTask;
import app.diary.task.ResultTask;
import app.diary.task.VideoListTask;
import app.diary.model.FeedItem;
import app.diary.model.Quote;
import app.diary.model.VideoItem;
import app.pager.ImageCardAdapter;
import app.pager.ImagePagerAdapter;
import app.pager.RelatedVideosAdapter;
import app.pager.TextPagerAdapter;
import app.pager.TextTipAdapter;
import app.pager.VideoPagerAdapter;
import app.diary.listener.HomeDataCallback;
import app.diary.listener.ItemClickListener;
import app.diary.listener.LikeCallback;
import app.diary.listener.VideoListCallback;

import com.zalmetor.utils.ApiHelper;
import com.zalmetor.utils.AppConfig;
import com.zalmetor.utils.QuoteStore;
import com.zalmetor.videos.LoginActivity;
import com.zalmetor.videos.MainActivity;
import com.zalmetor.videos.QuoteDetailsImage;
import com.zalmetor.videos.QuoteDetailsText;
import com.zalmetor.videos.SearchQuotes;
import com.zalmetor.videos.VideoDetails;
import com.zalmetor.videos.VideosRecent;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Holds every section's views, adapters and data as fields. onCreateView binds the views once per
 * view creation, and each load replaces the list contents and the adapters without rebinding any
 * view.
 */
public class HomeFragment extends Fragment {

    // Views
    private CircularProgressBar progressBar;
    /**
     * Pull-to-refresh calls loadHomeData. Its spinner is stopped in the offline branch and at the
     * end of onEnd, but not when onEnd returns early because the activity is gone.
     */
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Holds the no-internet layout added in onCreateView. Only the offline branch of loadHomeData
     * shows it, and the onStart of every load hides it again.
     */
    private FrameLayout emptyView;
    /**
     * Section containers that updateSectionVisibility shows or hides by list size. Two are handled
     * elsewhere: the recent videos section is managed only by loadRecentVideos, and adContainer
     * only receives the banner ad.
     */
    private LinearLayout homeContainer, latestImagesSection, featuredImagesSection, popularImagesSection, textTipsSection,
            featuredTextSection, featuredVideosSection, popularVideosSection, latestVideosSection,
            recentVideosSection, adContainer;
    // images
    private ViewPager featuredImagePager;
    /**
     * Built again on every successful load around the field lists, never updated in place.
     */
    private ImageCardAdapter latestImagesAdapter, popularImagesAdapter;
    /**
     * Horizontal lists, each with its own LinearLayoutManager set in onCreateView.
     */
    private RecyclerView latestImagesRecycler, popularImagesRecycler;
    /**
     * The featured pager adapters are built from the lists passed to onEnd, not from the field
     * lists.
     */
    private ImagePagerAdapter featuredImageAdapter;
    // text
    private TextPagerAdapter featuredTextAdapter;
    /**
     * Backs the vertical text list, which is filled from the latest text quotes in the home reply.
     */
    private TextTipAdapter textTipsAdapter;
    private RecyclerView textTipsRecycler;
    private ViewPager featuredTextPager;
    // videos
    private ViewPager featuredVideoPager;
    /**
     * Three strips share the RelatedVideosAdapter class. The recent one is built only inside
     * loadRecentVideos.
     */
    private RelatedVideosAdapter latestVideosAdapter, popularVideosAdapter, recentVideosAdapter;
    private VideoPagerAdapter featuredVideoAdapter;
    private RecyclerView latestVideosRecycler, popularVideosRecycler, recentVideosRecycler;
    /**
     * Each label is set to the list size, a space, then a string resource. For example, 12 latest
     * images give "12 " followed by the image_num string.
     */
    private TextView latestCountText, popularCountText, textTipsCountText,
            latestVideosCountText, popularVideosCountText, recentVideosCountText, quoteOfDayText;
    /**
     * Buttons that open a full list. Most push a fragment into frame_layout, while the recent
     * videos button starts an activity.
     */
    private AppCompatButton latestAllButton, popularAllButton, textTipsAllButton, latestVideosAllButton,
            popularVideosAllButton, recentVideosAllButton;
    /**
     * quoteOfDayImage shows either an image quote or a video thumbnail. playImageButton is visible
     * only in the video case.
     */
    private ImageView quoteOfDayImage, shareImageButton, likeImageButton, playImageButton;
    private CardView quoteOfDayCard;

    // Arraylist
    private ArrayList<Quote> featuredImages, popularImages, latestImages, featuredTexts, textTips;
    /**
     * recentVideos is filled only by the separate request in loadRecentVideos, not by the home
     * reply.
     */
    private ArrayList<VideoItem> featuredVideos, popularVideos, latestVideos, recentVideos;
    /**
     * Null until a load succeeds, and replaced on each successful load. getType "image" and "text"
     * read getQuote, and any other type reads getVideo.
     */
    private FeedItem quoteOfDay;
    // Util variables
    private ApiHelper apiHelper;
    private String errorMessage;
    /**
     * Taken once in onCreateView. Every "all" button that opens a fragment uses it for its
     * transaction.
     */
    private FragmentManager fragmentManager;

    /**
     * Attached to the menu's SearchView in onCreateOptionsMenu. Only a submitted query starts a
     * search.
     */
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false lets the SearchView keep its default handling, so typing starts no
            // search.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // The query goes under "search", and "pos" is fixed at 2 for SearchQuotes.
            Intent intent = new Intent(getActivity(), SearchQuotes.class);
            intent.putExtra("search", query);
            intent.putExtra("pos", 2);
            HomeFragment.this.startActivity(intent);
            // Returning true marks the submit as handled, so the SearchView takes no default
            // action.
            return true;
        }
    };

    /**
     * The order matters: the views are bound before any listener or load can touch them,
     * loadHomeData then starts the first fetch, and setHasOptionsMenu adds the search item.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                  Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(com.zalmetor.videos.R.layout.fragment_home, container, false);

        // The listener receives actions from apiHelper.handleItemClick. It compares type against the
        // share and liked strings and acts on quoteOfDay, so it assumes the home data has been
        // loaded.
        apiHelper = new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int pos, String type) {
                // Three share paths, chosen by type. An image is handed to apiHelper.shareImage
                // with its URL and id. Text and video build a plain-text ACTION_SEND whose store
                // link is made from the running package name.
                if (type.equals(getString(com.zalmetor.videos.R.string.share))) {
                    if (quoteOfDay.getType().equals("image")) {
                        apiHelper.shareImage("share", quoteOfDay.getQuote().getImage(),
                                quoteOfDay.getQuote().getId());
                    } else {
                        Intent intent;
                        String str;
                        if (quoteOfDay.getType().equals("text")) {
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_SUBJECT,
                                    getResources().getString(com.zalmetor.videos.R.string.share_via));
                            // Text body: the quote, a blank line, the app name, then the store
                            // link.
                            str = quoteOfDay.getQuote().getQuote() + "\n\n" +
                                    getResources().getString(com.zalmetor.videos.R.string.app_name) +
                                    " - https://play.google.com/store/apps/details?id=" +
                                    getActivity().getPackageName();
                        } else {
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_SUBJECT,
                                    getResources().getString(com.zalmetor.videos.R.string.share_via));
                            // Video body: the title and URL joined by " - ", a blank line, a fixed
                            // promotional line, then the store link.
                            str = quoteOfDay.getVideo().getTitle() + " - " +
                                    quoteOfDay.getVideo().getUrl() + "\n\n" +
                                    "Download Bloom Art App for Beautiful Mehndi Designs" +
                                    " - https://play.google.com/store/apps/details?id=" +
                                    getActivity().getPackageName();
                        }
                        intent.putExtra(Intent.EXTRA_TEXT, str);
                        // createChooser makes the system show the app picker for each share, using
                        // share_via as its title.
                        startActivity(Intent.createChooser(intent,
                                getResources().getString(com.zalmetor.videos.R.string.share_via)));
                    }
                } else if (type.equals(getString(com.zalmetor.videos.R.string.liked))) {
                    Intent intent;
                    // Likes are sent only while AppConfig.isLoggedIn is true. Otherwise the tap
                    // opens LoginActivity with "from" set to "app".
                    if (AppConfig.isLoggedIn) {
                        // Image and text items use the quote's id and liked flag, and videos use
                        // the video's. Position 0 matches the position handleItemClick was given.
                        if (!quoteOfDay.getType().equals("video")) {
                            toggleLike(quoteOfDay.getQuote().getId(), 0, quoteOfDay.getQuote().isLiked());
                        } else {
                            toggleLike(quoteOfDay.getVideo().getId(), 0, quoteOfDay.getVideo().isLiked());
                        }
                    } else {
                        intent = new Intent(getActivity(), LoginActivity.class);
                        intent.putExtra("from", "app");
                        startActivity(intent);
                    }
                }
            }
        });

        // Kept in a field so that the click handlers below reuse one manager.
        fragmentManager = getFragmentManager();

        // These are created before any view or adapter can use them, because loadHomeData's
        // onStart clears them.
        textTips = new ArrayList<>();
        featuredTexts = new ArrayList<>();
        featuredImages = new ArrayList<>();
        featuredVideos = new ArrayList<>();
        latestImages = new ArrayList<>();
        latestVideos = new ArrayList<>();
        popularImages = new ArrayList<>();
        popularVideos = new ArrayList<>();
        recentVideos = new ArrayList<>();

        featuredImagePager = view.findViewById(com.zalmetor.videos.R.id.vp_home);
        // clipToPadding false with 100 px side padding lets the neighbouring pages show at each
        // edge, and the 30 px page margin keeps a gap between pages. These values are raw pixels,
        // so how much shows depends on screen density.
        featuredImagePager.setClipToPadding(false);
        featuredImagePager.setPadding(100, 0, 100, 0);
        featuredImagePager.setPageMargin(30);

        // Same peeking setup as the featured image pager.
        featuredVideoPager = view.findViewById(com.zalmetor.videos.R.id.vp_home_featured_video);
        featuredVideoPager.setClipToPadding(false);
        featuredVideoPager.setPadding(100, 0, 100, 0);
        featuredVideoPager.setPageMargin(30);

        // Same peeking setup again, for the featured text pager.
        featuredTextPager = view.findViewById(com.zalmetor.videos.R.id.vp_home_featured_text);
        featuredTextPager.setClipToPadding(false);
        featuredTextPager.setPadding(100, 0, 100, 0);
        featuredTextPager.setPageMargin(30);

        adContainer = view.findViewById(com.zalmetor.videos.R.id.ll_adView);
        // The banner is requested as the view is built, before any home data arrives.
        apiHelper.showBannerAd(adContainer);

        swipeRefresh = view.findViewById(com.zalmetor.videos.R.id.swipe_refresh);
        quoteOfDayCard = view.findViewById(com.zalmetor.videos.R.id.cv_qotd);
        homeContainer = view.findViewById(com.zalmetor.videos.R.id.ll_home);
        latestImagesSection = view.findViewById(com.zalmetor.videos.R.id.ll_home_latest);
        featuredImagesSection = view.findViewById(com.zalmetor.videos.R.id.ll_home_featured);
        popularImagesSection = view.findViewById(com.zalmetor.videos.R.id.ll_home_pop);
        textTipsSection = view.findViewById(com.zalmetor.videos.R.id.ll_home_text);
        featuredTextSection = view.findViewById(com.zalmetor.videos.R.id.ll_home_feat_text);
        featuredVideosSection = view.findViewById(com.zalmetor.videos.R.id.ll_home_feat_video);
        popularVideosSection = view.findViewById(com.zalmetor.videos.R.id.ll_home_pop_videos);
        latestVideosSection = view.findViewById(com.zalmetor.videos.R.id.ll_home_latest_videos);
        recentVideosSection = view.findViewById(com.zalmetor.videos.R.id.ll_home_recent_videos);
        emptyView = view.findViewById(com.zalmetor.videos.R.id.fl_empty);

        progressBar = view.findViewById(com.zalmetor.videos.R.id.pb_home);
        latestCountText = view.findViewById(com.zalmetor.videos.R.id.tv_no_latest);
        popularCountText = view.findViewById(com.zalmetor.videos.R.id.tv_no_pop);
        textTipsCountText = view.findViewById(com.zalmetor.videos.R.id.tv_no_text);
        latestVideosCountText = view.findViewById(com.zalmetor.videos.R.id.tv_no_latest_videos);
        popularVideosCountText = view.findViewById(com.zalmetor.videos.R.id.tv_no_pop_videos);
        recentVideosCountText = view.findViewById(com.zalmetor.videos.R.id.tv_no_recent_videos);

        latestAllButton = view.findViewById(com.zalmetor.videos.R.id.button_all_latest);
        popularAllButton = view.findViewById(com.zalmetor.videos.R.id.button_all_popular);
        textTipsAllButton = view.findViewById(com.zalmetor.videos.R.id.button_all_text);
        latestVideosAllButton = view.findViewById(com.zalmetor.videos.R.id.button_all_latest_videos);
        popularVideosAllButton = view.findViewById(com.zalmetor.videos.R.id.button_all_pop_videos);
        recentVideosAllButton = view.findViewById(com.zalmetor.videos.R.id.button_all_recent_videos);

        quoteOfDayImage = view.findViewById(com.zalmetor.videos.R.id.iv_home_quote_of_day);
        shareImageButton = view.findViewById(com.zalmetor.videos.R.id.iv_home_qotd_share);
        likeImageButton = view.findViewById(com.zalmetor.videos.R.id.iv_home_qotd_like);
        playImageButton = view.findViewById(com.zalmetor.videos.R.id.iv_home_qotd_play);
        quoteOfDayText = view.findViewById(com.zalmetor.videos.R.id.tv_home_quote_of_day);

        latestImagesRecycler = view.findViewById(com.zalmetor.videos.R.id.rv_home_latest);
        // Turns off nested scrolling for this RecyclerView, so it does not pass scroll events up
        // to a scrolling parent.
        latestImagesRecycler.setNestedScrollingEnabled(false);
        // Each RecyclerView gets its own LinearLayoutManager, because one manager cannot be
        // attached to two RecyclerViews at once.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false);
        latestImagesRecycler.setLayoutManager(layoutManager);

        popularImagesRecycler = view.findViewById(com.zalmetor.videos.R.id.rv_home_popular);
        popularImagesRecycler.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManagerTwo = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false);
        popularImagesRecycler.setLayoutManager(layoutManagerTwo);

        latestVideosRecycler = view.findViewById(com.zalmetor.videos.R.id.rv_home_latest_videos);
        latestVideosRecycler.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManagerFive = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false);
        latestVideosRecycler.setLayoutManager(layoutManagerFive);

        popularVideosRecycler = view.findViewById(com.zalmetor.videos.R.id.rv_home_pop_videos);
        popularVideosRecycler.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManagerSix = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false);
        popularVideosRecycler.setLayoutManager(layoutManagerSix);

        recentVideosRecycler = view.findViewById(com.zalmetor.videos.R.id.rv_home_recent_videos);
        recentVideosRecycler.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManagerSeven = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false);
        recentVideosRecycler.setLayoutManager(layoutManagerSeven);

        textTipsRecycler = view.findViewById(com.zalmetor.videos.R.id.rv_home_text);
        textTipsRecycler.setNestedScrollingEnabled(false);
        // With no orientation argument the manager is vertical, so text tips stack down the page
        // rather than across.
        LinearLayoutManager layoutManagerEight = new LinearLayoutManager(getActivity());
        textTipsRecycler.setLayoutManager(layoutManagerEight);

        // The no-internet layout is inflated with no parent, then added to emptyView once for each
        // view creation.
        View noView = ((LayoutInflater) getContext().getSystemService(
                Activity.LAYOUT_INFLATER_SERVICE)).inflate(com.zalmetor.videos.R.layout.layout_err_internet, null);
        emptyView.addView(noView);

        // Try again reruns the full load, which hides emptyView again in its onStart.
        View tryAgainButton = noView.findViewById(com.zalmetor.videos.R.id.btn_empty_try);
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadHomeData();
            }
        });

        // Opens QuotesListFragment with no arguments, under the latest tag and title.
        latestAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QuotesListFragment quotesListFragment = new QuotesListFragment();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                // Each "all" button runs the same transaction on the fragment from
                // fragmentManager.getFragments() at index fragmentManager.getBackStackEntryCount(). It opens the new fragment in
                // frame_layout under a tag, and that tag is also used as the back-stack name. The
                // latest images button is the only one that passes no "from" argument.
                ft.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
                ft.add(com.zalmetor.videos.R.id.frame_layout, quotesListFragment, getString(com.zalmetor.videos.R.string.latest));
                ft.addToBackStack(getString(com.zalmetor.videos.R.string.latest));
                ft.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(com.zalmetor.videos.R.string.latest));
            }
        });

        // Opens the same list fragment with "from" set to "text". It reuses the latest tag,
        // back-stack name and title.
        textTipsAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new QuotesListFragment();
                Bundle bundle = new Bundle();
                bundle.putString("from", "text");
                fragment.setArguments(bundle);
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
                ft.add(com.zalmetor.videos.R.id.frame_layout, fragment, getString(com.zalmetor.videos.R.string.latest));
                ft.addToBackStack(getString(com.zalmetor.videos.R.string.latest));
                ft.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(com.zalmetor.videos.R.string.latest));
            }
        });

        // The tag and back-stack name here are topliked, while the title is set to popular.
        popularAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CategoryFragment categoryFragment = new CategoryFragment();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
                ft.add(com.zalmetor.videos.R.id.frame_layout, categoryFragment, getString(com.zalmetor.videos.R.string.topliked));
                ft.addToBackStack(getString(com.zalmetor.videos.R.string.topliked));
                ft.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(com.zalmetor.videos.R.string.popular));
            }
        });

        // Opens QuotesListFragment with "from" set to "video", under the latest tag.
        latestVideosAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new QuotesListFragment();
                Bundle bundle = new Bundle();
                bundle.putString("from", "video");
                fragment.setArguments(bundle);
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
                ft.add(com.zalmetor.videos.R.id.frame_layout, fragment, getString(com.zalmetor.videos.R.string.latest));
                ft.addToBackStack(getString(com.zalmetor.videos.R.string.latest));
                ft.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(com.zalmetor.videos.R.string.latest));
            }
        });

        // Opens CategoryFragment with "from" set to "video", using popular as the tag, back-stack
        // name and title.
        popularVideosAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new CategoryFragment();
                Bundle bundle = new Bundle();
                bundle.putString("from", "video");
                fragment.setArguments(bundle);
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
                ft.add(com.zalmetor.videos.R.id.frame_layout, fragment, getString(com.zalmetor.videos.R.string.popular));
                ft.addToBackStack(getString(com.zalmetor.videos.R.string.popular));
                ft.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(com.zalmetor.videos.R.string.popular));
            }
        });

        // Recent videos open a separate activity instead of a fragment, so the back stack is not
        // touched.
        recentVideosAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), VideosRecent.class);
                startActivity(intent);
            }
        });

        // Opens a detail screen on a one-item list. The image type goes to QuoteDetailsImage, and
        // any other type to VideoDetails. Index 0 is the only entry.
        quoteOfDayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                if (quoteOfDay.getType().equals("image")) {
                    // Clear then add leaves the shared QuoteStore list holding just this item, so
                    // "pos" 0 points at it. Any earlier contents of that list are lost.
                    QuoteStore.getInstance().getQuotes().clear();
                    QuoteStore.getInstance().getQuotes().add(quoteOfDay.getQuote());
                    intent = new Intent(getActivity(), QuoteDetailsImage.class);
                    intent.putExtra("pos", 0);
                    intent.putExtra("arr", QuoteStore.getInstance().getQuotes());
                } else {
                    // The video path resets the store's video list the same way. It also passes
                    // the item itself under "item" and sets "user" to false.
                    QuoteStore.getInstance().getVideos().clear();
                    QuoteStore.getInstance().getVideos().add(quoteOfDay.getVideo());
                    intent = new Intent(getActivity(), VideoDetails.class);
                    intent.putExtra("pos", 0);
                    intent.putExtra("item", quoteOfDay.getVideo());
                    intent.putExtra("arr", QuoteStore.getInstance().getVideos());
                    intent.putExtra("user", false);
                }
                startActivity(intent);
            }
        });

        // Tapping the text view always opens QuoteDetailsText with a one-item quote list.
        quoteOfDayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QuoteStore.getInstance().getQuotes().clear();
                QuoteStore.getInstance().getQuotes().add(quoteOfDay.getQuote());
                Intent intent = new Intent(getActivity(), QuoteDetailsText.class);
                intent.putExtra("pos", 0);
                intent.putExtra("arr", QuoteStore.getInstance().getQuotes());
                startActivity(intent);
            }
        });

        // This icon's look is set by showQuoteOfDay and by the reply in toggleLike, not by the tap
        // itself.
        likeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Like and share both go through apiHelper.handleItemClick with position 0, which
                // calls back into the listener set above.
                apiHelper.handleItemClick(0, getString(com.zalmetor.videos.R.string.liked));
            }
        });

        shareImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                apiHelper.handleItemClick(0, getString(com.zalmetor.videos.R.string.share));
            }
        });

        // A pull gesture reloads every section, with the same effect as the try-again button.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHomeData();
            }
        });

        loadHomeData();
        // Needed for onCreateOptionsMenu to be called, which adds the search item.
        setHasOptionsMenu(true);

        return view;
    }

    /**
     * Sends a like or unlike for the featured item, then updates its count and icon from the
     * reply. When offline, it only shows a toast.
     */
    private void toggleLike(String id, int pos, Boolean like) {
        if (apiHelper.isNetworkAvailable()) {
            // The flag sent is the opposite of the current state. An item not yet liked (like
            // false) sends "1", and a liked one sends "0".
            String likeValue = !like ? "1" : "0";
            RequestBody apiRequest;
            if (quoteOfDay.getType().equals("image")) {
                // The action name comes from quoteOfDay's type: "image" gives get_image_like,
                // "text" gives get_text_like, and anything else gives get_video_like. Only the id,
                // the like value and the current user's id are filled in the positional arguments.
                apiRequest = apiHelper.buildRequest("get_image_like", 0, id, "", likeValue,
                        "", "", "", "", "", "", "", "",
                        "", "", AppConfig.currentUser.getId(),
                        "", null, null);
            } else if (quoteOfDay.getType().equals("text")) {
                apiRequest = apiHelper.buildRequest("get_text_like", 0, id, "", likeValue,
                        "", "", "", "", "", "", "", "",
                        "", "", AppConfig.currentUser.getId(),
                        "", null, null);
            } else {
                apiRequest = apiHelper.buildRequest("get_video_like", 0, id, "", likeValue,
                        "", "", "", "", "", "", "", "",
                        "", "", AppConfig.currentUser.getId(),
                        "", null, null);
            }
            // The request runs through ResultTask, started with an empty argument array. Only
            // onEnd does any work.
            new ResultTask(new LikeCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onEnd(String success, String isLike, String msg) {
                    try {
                        // A reply with success other than "1" leaves the count and icon as they
                        // were, and shows no message.
                        if (success.equals("1")) {
                            // The new state follows the server's isLike, not the value that was
                            // sent. For example, a total of "7" becomes "8" on "1" and "6" on
                            // anything else.
                            if (isLike.equals("1")) {
                                int likes;
                                String totLikes;
                                if (!quoteOfDay.getType().equals("video")) {
                                    // The count is stored as a string and parsed here. Non-numeric
                                    // text throws, and the catch below then skips the icon change
                                    // and the toast.
                                    likes = Integer.parseInt(quoteOfDay.getQuote().getTotalLikes());
                                    likes = likes + 1;
                                    totLikes = String.valueOf(likes);
                                    quoteOfDay.getQuote().setLiked(true);
                                    quoteOfDay.getQuote().setTotalLikes(totLikes);
                                } else {
                                    likes = Integer.parseInt(quoteOfDay.getVideo().getTotalLikes());
                                    likes = likes + 1;
                                    totLikes = String.valueOf(likes);
                                    quoteOfDay.getVideo().setLiked(true);
                                    quoteOfDay.getVideo().setTotalLikes(totLikes);
                                }
                                likeImageButton.setImageResource(com.zalmetor.videos.R.drawable.ic_like_hover);
                            } else {
                                int likes;
                                String totLikes;
                                if (!quoteOfDay.getType().equals("video")) {
                                    likes = Integer.parseInt(quoteOfDay.getQuote().getTotalLikes());
                                    likes = likes - 1;
                                    totLikes = String.valueOf(likes);
                                    quoteOfDay.getQuote().setLiked(false);
                                    quoteOfDay.getQuote().setTotalLikes(totLikes);
                                } else {
                                    likes = Integer.parseInt(quoteOfDay.getVideo().getTotalLikes());
                                    likes = likes - 1;
                                    totLikes = String.valueOf(likes);
                                    quoteOfDay.getVideo().setLiked(false);
                                    quoteOfDay.getVideo().setTotalLikes(totLikes);
                                }
                                likeImageButton.setImageResource(com.zalmetor.videos.R.drawable.ic_like);
                            }
                            // The server's message is shown only after a successful reply has been
                            // applied.
                            apiHelper.showToast(msg);
                        }
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }

            }, apiRequest).execute(new String[0]);

        } else {
            // When offline, no request is sent and the like state stays as it is.
            apiHelper.showToast(getString(com.zalmetor.videos.R.string.err_internet_not_conn));
        }
    }

    /**
     * Fetches all home sections in one request and rebuilds the screen. Without a network it shows
     * the empty view instead.
     */
    private void loadHomeData() {
        if (apiHelper.isNetworkAvailable()) {
            new QuotesLoadTask(new HomeDataCallback() {
                @Override
                public void onStart() {
                    // onStart clears every list, including recentVideos. It also hides both the
                    // empty view and the content, so only the progress bar shows while the request
                    // runs.
                    featuredImages.clear();
                    latestImages.clear();
                    popularImages.clear();
                    textTips.clear();
                    featuredTexts.clear();
                    featuredVideos.clear();
                    latestVideos.clear();
                    popularVideos.clear();
                    recentVideos.clear();
                    emptyView.setVisibility(View.GONE);
                    homeContainer.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                // The reply carries separate lists per section plus one FeedItem. latestTextQuotes
                // feed textTips, while featuredTextQuotes2 is not read here.
                @Override
                public void onEnd(String success, String status, ArrayList<Quote> featuredImageQuotes,
                                         ArrayList<Quote> latestImageQuotes, ArrayList<Quote> popularImageQuotes,
                                         ArrayList<Quote> featuredTextQuotes, ArrayList<Quote> latestTextQuotes,
                                         ArrayList<Quote> featuredTextQuotes2, ArrayList<VideoItem> featuredVideoQuotes,
                                         ArrayList<VideoItem> latestVideoQuotes, ArrayList<VideoItem> popularVideoQuotes,
                                         FeedItem feedItem) {
                    // The callback can arrive after the screen has moved on. When getActivity() is null it
                    // returns before touching any list or view, so the progress bar and refresh
                    // spinner keep their current state.
                    if (getActivity() == null) {
                        return;
                    }
                    // "1" fills the sections, and "-2" shows the server's status text. Any other
                    // code falls through with the cleared lists, so updateSectionVisibility hides
                    // all eight sections.
                    if (success.equals("1")) {
                        try {
                            // A null list from the reply throws here. The catch then skips every
                            // later step in this block, including the adapters, the recent videos
                            // request and the featured card.
                            featuredImages.addAll(featuredImageQuotes);
                            latestImages.addAll(latestImageQuotes);
                            popularImages.addAll(popularImageQuotes);
                            textTips.addAll(latestTextQuotes);
                            featuredTexts.addAll(featuredTextQuotes);
                            featuredVideos.addAll(featuredVideoQuotes);
                            latestVideos.addAll(latestVideoQuotes);
                            popularVideos.addAll(popularVideoQuotes);
                            // May be null, in which case showQuoteOfDay hides the card.
                            quoteOfDay = feedItem;
                            // Latest images are shuffled on every load, so their order changes
                            // between refreshes. The count is not affected.
                            Collections.shuffle(latestImages);

                            latestCountText.setText(latestImages.size()+
                                    " " + getString(com.zalmetor.videos.R.string.image_num));
                            popularCountText.setText(popularImages.size() +
                                    " " + getString(com.zalmetor.videos.R.string.image_num));
                            textTipsCountText.setText(textTips.size() +
                                    " " + getString(com.zalmetor.videos.R.string.text_tips));
                            latestVideosCountText.setText(latestVideos.size() +
                                    " " + getString(com.zalmetor.videos.R.string.video));
                            popularVideosCountText.setText(popularVideos.size() +
                                    " " + getString(com.zalmetor.videos.R.string.video));

                            // Each load builds new adapters around the refilled field lists.
                            latestImagesAdapter = new ImageCardAdapter(getActivity(), latestImages);
                            latestImagesRecycler.setAdapter(latestImagesAdapter);

                            popularImagesAdapter = new ImageCardAdapter(getActivity(), popularImages);
                            popularImagesRecycler.setAdapter(popularImagesAdapter);

                            textTipsAdapter = new TextTipAdapter(getActivity(), textTips);
                            textTipsRecycler.setAdapter(textTipsAdapter);

                            latestVideosAdapter = new RelatedVideosAdapter(getActivity(), latestVideos);
                            latestVideosRecycler.setAdapter(latestVideosAdapter);

                            popularVideosAdapter = new RelatedVideosAdapter(getActivity(), popularVideos);
                            popularVideosRecycler.setAdapter(popularVideosAdapter);

                            // The featured pagers take the reply lists directly. The field copies,
                            // such as featuredImages, only decide whether the section is shown.
                            featuredImageAdapter = new ImagePagerAdapter(getActivity(), featuredImageQuotes);
                            featuredImagePager.setAdapter(featuredImageAdapter);
                            // With clipToPadding off and 100px side padding, starting on the
                            // second page (index 1) shows a neighbour at each edge. That happens
                            // only when getCount() is above 2.
                            if (featuredImageAdapter.getCount() > 2)
                                featuredImagePager.setCurrentItem(1);

                            featuredTextAdapter = new TextPagerAdapter(getActivity(), featuredTextQuotes);
                            featuredTextPager.setAdapter(featuredTextAdapter);
                            if (featuredTextAdapter.getCount() > 2)
                                featuredTextPager.setCurrentItem(1);

                            featuredVideoAdapter = new VideoPagerAdapter(getActivity(), featuredVideoQuotes);
                            featuredVideoPager.setAdapter(featuredVideoAdapter);
                            if (featuredVideoAdapter.getCount() > 2)
                                featuredVideoPager.setCurrentItem(1);

                            // The recent-videos request starts only from a successful reply, and
                            // only if nothing above has thrown.
                            loadRecentVideos();

                            // This runs last inside the same try, so an exception it throws, such
                            // as Color.parseColor rejecting the background colour, skips no other
                            // section.
                            showQuoteOfDay();

                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                    } else if (success.equals("-2")) {
                        apiHelper.showStatusMessage(status);
                    }
                    // Runs for every outcome once the activity is present, including after a
                    // caught exception. After that the content is shown, the progress bar hidden
                    // and the spinner stopped.
                    updateSectionVisibility();
                    homeContainer.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    errorMessage = getString(com.zalmetor.videos.R.string.err_server);
                    swipeRefresh.setRefreshing(false);
                }

            }, apiHelper.buildRequest("get_home", 1, "", "",
                    "", "", "", "", "", "",
                    "", "", "", "", "",
                    AppConfig.currentUser.getId(), "", null, null)).execute(new String[0]);
        } else {
            getString(com.zalmetor.videos.R.string.err_internet_not_conn);
            // emptyView shows the try-again layout. homeContainer keeps its current visibility.
            emptyView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Shows each of the eight sections only when its list is non-empty. Recent videos and the
     * featured card are left to their own methods.
     */
    private void updateSectionVisibility() {
        if (latestImages.size() == 0)
            latestImagesSection.setVisibility(View.GONE);
        else
            latestImagesSection.setVisibility(View.VISIBLE);
        if (popularImages.size() == 0)
            popularImagesSection.setVisibility(View.GONE);
        else
            popularImagesSection.setVisibility(View.VISIBLE);
        if (textTips.size() == 0)
            textTipsSection.setVisibility(View.GONE);
        else
            textTipsSection.setVisibility(View.VISIBLE);
        if (featuredImages.size() == 0)
            featuredImagesSection.setVisibility(View.GONE);
        else
            featuredImagesSection.setVisibility(View.VISIBLE);
        if (featuredTexts.size() == 0)
            featuredTextSection.setVisibility(View.GONE);
        else
            featuredTextSection.setVisibility(View.VISIBLE);
        if (popularVideos.size() == 0)
            popularVideosSection.setVisibility(View.GONE);
        else
            popularVideosSection.setVisibility(View.VISIBLE);
        if (latestVideos.size() == 0)
            latestVideosSection.setVisibility(View.GONE);
        else
            latestVideosSection.setVisibility(View.VISIBLE);
        if (featuredVideos.size() == 0)
            featuredVideosSection.setVisibility(View.GONE);
        else
            featuredVideosSection.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the recent-videos strip with a second request. When offline it does nothing, so the
     * section keeps whatever state it had.
     */
    private void loadRecentVideos() {
        if (apiHelper.isNetworkAvailable()) {
            new VideoListTask(new VideoListCallback() {
                @Override
                public void onStart() {
                    // The section stays hidden until a non-empty reply arrives.
                    recentVideos.clear();
                    recentVideosSection.setVisibility(View.GONE);
                }

                @Override
                public void onEnd(String success, String status, String msg,
                                                 ArrayList<VideoItem> videoItems, int total) {
                    if (getActivity() == null) {
                        return;
                    }
                    // The reply is used only when success is "1" and status is neither "-1" nor
                    // "-2". Otherwise the section stays hidden from onStart.
                    if (success.equals("1") && !status.equals("-1") && !status.equals("-2")) {
                        recentVideos.addAll(videoItems);
                        if (recentVideos.size() > 0) {
                            recentVideosSection.setVisibility(View.VISIBLE);
                            // The label follows the same pattern as the others, for example "5 "
                            // followed by the video string.
                            recentVideosCountText.setText(recentVideos.size() + " " +
                                    getString(com.zalmetor.videos.R.string.video));
                            recentVideosAdapter = new RelatedVideosAdapter(getActivity(), recentVideos);
                            recentVideosRecycler.setAdapter(recentVideosAdapter);
                        } else {
                            recentVideosSection.setVisibility(View.GONE);
                        }
                    }
                }

            }, apiHelper.buildRequest("get_recent_videos", 1, "", "",
                    "", "", "", "", "", "",
                    "", "", "", "", "",
                    AppConfig.currentUser.getId(), "", null, null)).execute(new String[0]);
        }
    }

    /**
     * Shows the featured card for a non-null quoteOfDay and lays it out by type: "image", "text",
     * or anything else as a video.
     */
    private void showQuoteOfDay() {
        if (quoteOfDay != null) {
            quoteOfDayCard.setVisibility(View.VISIBLE);
            if (quoteOfDay.getType().equals("image")) {
                playImageButton.setVisibility(View.GONE);
                quoteOfDayText.setVisibility(View.GONE);
                quoteOfDayImage.setVisibility(View.VISIBLE);
                // Picasso loads the image URL asynchronously into the view.
                Picasso.get()
                        .load(quoteOfDay.getQuote().getImage())
                        .into(quoteOfDayImage);
                if (quoteOfDay.getQuote().isLiked()) {
                    likeImageButton.setImageResource(com.zalmetor.videos.R.drawable.ic_like_hover);
                } else {
                    likeImageButton.setImageResource(com.zalmetor.videos.R.drawable.ic_like);
                }
            } else if (quoteOfDay.getType().equals("text")) {
                quoteOfDayText.setVisibility(View.VISIBLE);
                playImageButton.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the image's space in the layout, so the card
                // keeps its size behind the text.
                quoteOfDayImage.setVisibility(View.INVISIBLE);
                quoteOfDayText.setText(quoteOfDay.getQuote().getQuote());
                // The background colour must be a string Color.parseColor accepts, or it throws.
                // The font colour and font are optional and applied only when non-blank after
                // trimming.
                quoteOfDayText.setBackgroundColor(Color.parseColor(quoteOfDay.getQuote().getBgColor()));
                if (!quoteOfDay.getQuote().getFontColor().trim().equals("")) {
                    quoteOfDayText.setTextColor(Color.parseColor(quoteOfDay.getQuote().getFontColor()));
                }
                if (!quoteOfDay.getQuote().getFont().trim().equals("")) {
                    // The font is read from assets under fonts/quotes/ by name. createFromAsset
                    // throws if that file does not exist.
                    Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
                            "fonts/quotes/" + quoteOfDay.getQuote().getFont());
                    quoteOfDayText.setTypeface(tf);
                }
                if (quoteOfDay.getQuote().isLiked()) {
                    likeImageButton.setImageResource(com.zalmetor.videos.R.drawable.ic_like_hover);
                } else {
                    likeImageButton.setImageResource(com.zalmetor.videos.R.drawable.ic_like);
                }
            } else {
                // Any type other than "image" or "text" shows the play icon and the video
                // thumbnail.
                playImageButton.setVisibility(View.VISIBLE);
                quoteOfDayImage.setVisibility(View.VISIBLE);
                quoteOfDayText.setVisibility(View.GONE);
                Picasso.get()
                        .load(quoteOfDay.getVideo().getThumbnail())
                        .into(quoteOfDayImage);
                if (quoteOfDay.getVideo().isLiked()) {
                    likeImageButton.setImageResource(com.zalmetor.videos.R.drawable.ic_like_hover);
                } else {
                    likeImageButton.setImageResource(com.zalmetor.videos.R.drawable.ic_like);
                }
            }
        } else {
            // With no featured item the whole card is hidden, so its tap handlers cannot be
            // reached from it.
            quoteOfDayCard.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the search menu and connects its SearchView to searchListener.
        inflater.inflate(com.zalmetor.videos.R.menu.menu_search, menu);
        MenuItem myActionMenuItem = menu.findItem(com.zalmetor.videos.R.id.search);
        // The search field collapses into an icon, shown only when there is room.
        myActionMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // The action view is cast to the androidx SearchView, so the menu item must declare that
        // class, or the cast throws.
        SearchView searchView = (SearchView) menu.findItem(com.zalmetor.videos.R.id.search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

}
