/*
 * Drives the home screen and the paged browse lists of MainActivity through Robolectric against a
 * StubServer started for each test, checking how many rows each list shows at each page and what a
 * tap starts. Each test begins with open(), which builds MainActivity and fires a drawer entry.
 * Helpers then count rows by view type, scroll to the last position and advance the paused main
 * looper, so that answers to requests, which run at once on the calling thread, are delivered.
 * AppConfig is static state shared by the app and the tests, so setUp points it at the server and
 * tearDown undoes the login a test may set.
 */
package app.quotes.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.PicassoProvider;
import com.zalmetor.utils.LocalImages;
import com.zalmetor.models.UserInfo;
import com.zalmetor.utils.ApiHelper;
import com.zalmetor.utils.AppConfig;
import com.google.android.material.navigation.NavigationView;
import com.zalmetor.videos.LoginActivity;
import com.zalmetor.videos.MainActivity;
import com.zalmetor.videos.QuoteDetailsText;
import com.zalmetor.videos.R;
import com.zalmetor.videos.VideosRecent;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.pager.VideoListAdapter;
import app.diary.listener.VideoListCallback;
import app.diary.model.VideoItem;
import app.diary.task.VideoListTask;
import stubserver.StubServer;

/**
 * The home screen and the browse lists against the stub server, opened the way a user opens them
 * (MainActivity's drawer, the home screen's buttons).
 */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * Started in setUp and stopped in tearDown; AppConfig.serverUrl is pointed at its url for the
     * whole test.
     */
    private StubServer server;
    /**
     * Set by open() and by tests that build MainActivity themselves; started activities are read
     * from it with getNextStartedActivity.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        server = StubServer.start();
        // LocalImages reads this on every image request, so it is set before any screen loads
        // images.
        AppConfig.serverUrl = server.url();
        // requests run at once; their answers arrive when the main looper is idled
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(PicassoProvider.class);
        LocalImages.install();
        // The drawer position MainActivity opens with; "0" gives Home first, which open() relies
        // on (AccountTest shows "9" starting the about screen instead).
        AppConfig.selectedIndex = "0";
    }

    @After
    public void tearDown() {
        server.stop();
        // AppConfig is static and outlives the test, so a login set by a test is undone here
        // before the next test.
        AppConfig.isLoggedIn = false;
        AppConfig.currentUser = new UserInfo("", "", "", "", "", "", "normal");
    }

    /**
     * Moves the paused main looper's clock forward by the given time and runs every message due by
     * then; 0 runs only what is already due.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts MainActivity (Home first) and opens a drawer entry: the fragment it shows. */
    private Fragment open(int entry) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets MainActivity's first fragment and its answers settle before the drawer is used.
        idle(0);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(entry, 0);
        idle(0);
        // Looked up by container id, so this is whichever fragment the drawer entry last put into
        // frame_layout.
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    /** Quote or video rows shown (ad slots and the loader row left out). */
    private static int rows(RecyclerView list) {
        // Counts only view types from 0 to 999 as content rows; ad slots and the loader row fall
        // outside that range. Example: types 0, 1, -1, 0 count as 3.
        int rows = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            int type = list.getAdapter().getItemViewType(i);
            rows += type >= 0 && type < 1000 ? 1 : 0;
        }
        return rows;
    }

    private static RecyclerView list(View page) {
        return page.findViewById(R.id.rv_latest);
    }

    /** Scrolls to the end until no page comes any more: all items shown, the loader row hidden. */
    private void toTheEnd(RecyclerView list, int total) {
        // Each round scrolls to the last position and then gives the next page 600 ms to arrive.
        // Five rounds are more than the largest total here needs: with pages of 4, a total of 10
        // needs pages 2 and 3, and the later rounds find nothing more.
        for (int i = 0; i < 5; i++) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            idle(600);
        }
        // Checked only after all the rounds, so a list that kept adding pages past its total would
        // show too many rows here.
        assertEquals(total, rows(list));
        // The last position is the loader row. It must be scrolled to and bound before its pb view
        // can be found, and pb being GONE means paging has stopped.
        int last = list.getAdapter().getItemCount() - 1;
        list.scrollToPosition(last);
        idle(0);
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.pb).getVisibility());
    }

    /** Page 1 of a list just shown, page 2 after scrolling to its end, then the end. */
    private void pages(RecyclerView list, int total) {
        // A list that has just been shown holds one page of at most 4 rows, so a total of 3 shows
        // 3.
        assertEquals(Math.min(4, total), rows(list));
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // 600 ms lets the answer for page 2 arrive. After it, a total of 9 shows 8 rows and a
        // total of 3 still shows 3.
        idle(600);
        assertEquals(Math.min(8, total), rows(list));
        toTheEnd(list, total);
    }

    /**
     * The pages (image, video, text) of a three-tab host, each opened by its tab: a page that
     * loads when the host opens shows page 1 at once, one that loads when shown shows it then.
     */
    private void hostPages(int entry, int... totals) {
        Fragment host = open(entry);
        View view = host.getView();
        // Tabs are in the same order as the child fragments, so tabs[page] shows
        // getFragments().get(page).
        int[] tabs = {R.id.tv_tab_image, R.id.tv_tab_video, R.id.tv_tab_text};
        RecyclerView[] lists = new RecyclerView[3];
        for (int page = 0; page < 3; page++) {
            lists[page] = list(host.getChildFragmentManager().getFragments().get(page).getView());
            // A null adapter marks a page that has not loaded yet. Only pages that loaded when the
            // host opened are checked here, before any tab is tapped.
            if (lists[page].getAdapter() != null) {
                assertEquals(Math.min(4, totals[page]), rows(lists[page]));
            }
        }
        for (int page = 0; page < 3; page++) {
            // Read before the tab is tapped, because tapping sets up the adapter of a page that
            // loads only when it is shown.
            boolean loaded = lists[page].getAdapter() != null;
            view.findViewById(tabs[page]).performClick();
            idle(0);
            // A page that loaded at open already passed its page-1 check, so only the run to the
            // end is left. The other pages start from page 1 now.
            if (loaded) {
                toTheEnd(lists[page], totals[page]);
            } else {
                pages(lists[page], totals[page]);
            }
        }
    }

    @Test
    public void homeShowsTheSectionsOfTheStubData() {
        View home = open(R.id.nav_home).getView();
        // The stub data gives each home pager two items and each home list four rows; the count
        // labels below are built from those four.
        assertEquals(View.VISIBLE, home.findViewById(R.id.cv_qotd).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_home_quote_of_day).getVisibility());
        assertEquals(2, ((ViewPager) home.findViewById(R.id.vp_home)).getAdapter().getCount());
        assertEquals(2, ((ViewPager) home.findViewById(R.id.vp_home_featured_text)).getAdapter().getCount());
        assertEquals(2, ((ViewPager) home.findViewById(R.id.vp_home_featured_video)).getAdapter().getCount());
        int[] lists = {R.id.rv_home_latest, R.id.rv_home_popular, R.id.rv_home_text,
                R.id.rv_home_latest_videos, R.id.rv_home_pop_videos, R.id.rv_home_recent_videos};
        for (int id : lists) {
            assertEquals(4, ((RecyclerView) home.findViewById(id)).getAdapter().getItemCount());
        }
        assertEquals("4 images", ((TextView) home.findViewById(R.id.tv_no_latest)).getText().toString());
        assertEquals("4 Video", ((TextView) home.findViewById(R.id.tv_no_recent_videos)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_home_recent_videos).getVisibility());

        // a tapped row opens its quote's details screen, placed in the list it came from
        RecyclerView tips = home.findViewById(R.id.rv_home_text);
        // Position 1 is tapped so the pos extra proves the tapped index is passed on, while arr
        // carries the whole list of 4.
        tips.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(QuoteDetailsText.class.getName(), details.getComponent().getClassName());
        assertEquals(1, details.getIntExtra("pos", -1));
        assertEquals(4, ((ArrayList<?>) details.getSerializableExtra("arr")).size());

        // The all-latest button replaces frame_layout with a QuotesListFragment tagged and titled
        // Latest.
        home.findViewById(R.id.button_all_latest).performClick();
        idle(0);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("Latest") instanceof QuotesListFragment);
        assertEquals("Latest", main.getSupportActionBar().getTitle());
    }

    @Test
    public void listsShowPageOneThenPageTwoOnScrollingAndStopAtTheEnd() {
        // Totals per tab are image, video, text. A total of 9 ends on a third page of 1 row; a
        // total of 8 ends on a full second page with no third.
        hostPages(R.id.nav_latest, 9, 10, 8);
        hostPages(R.id.nav_popular, 9, 10, 8);
        hostPages(R.id.nav_top_liked, 9, 10, 8);
        // My uploads needs a logged-in user; its totals 3, 2 and 2 all fit in page 1.
        AppConfig.isLoggedIn = true;
        AppConfig.currentUser = new UserInfo("1", "Demo User", "demo@example.com", "", "", "", "normal");
        hostPages(R.id.nav_my_uploads, 3, 2, 2);

        open(R.id.nav_home).getView().findViewById(R.id.button_all_recent_videos).performClick();
        // Robolectric only records the intent, so VideosRecent is built from it here.
        VideosRecent recent = Robolectric.buildActivity(VideosRecent.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle(0);
        pages((RecyclerView) recent.findViewById(R.id.rv_quote_by_cat), 10);
    }

    /** Shows a page of a three-tab host and scrolls its list to the end: page 2 is asked for. */
    private RecyclerView scrolledPage(Fragment host, int page) {
        // The tab array is indexed by page: 0 is image, 1 is video, 2 is text.
        host.getView().findViewById(new int[]{R.id.tv_tab_image, R.id.tv_tab_video, R.id.tv_tab_text}[page]).performClick();
        idle(0);
        RecyclerView list = list(host.getChildFragmentManager().getFragments().get(page).getView());
        // Idling for 0 leaves anything delayed still pending, so callers choose whether to let
        // page 2 arrive (idle 600) or to change something first.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle(0);
        return list;
    }

    @Test
    public void aPageGivenANewViewStartsAgainFromPageOne() {
        for (int entry : new int[]{R.id.nav_latest, R.id.nav_popular, R.id.nav_top_liked}) {
            // Only pages 0 and 1 (image and video) of each host are tried.
            for (int page = 0; page < 2; page++) {
                Fragment host = open(entry);
                scrolledPage(host, page);
                idle(600);
                Fragment fragment = host.getChildFragmentManager().getFragments().get(page);
                // Detach and attach destroy and recreate the fragment's view while the same
                // fragment instance stays. The count of 4 shows the list started again from page 1
                // instead of keeping its 8 rows.
                host.getChildFragmentManager().beginTransaction().detach(fragment).commitNow();
                host.getChildFragmentManager().beginTransaction().attach(fragment).commitNow();
                idle(0);
                // The fragment's class name is the assert message, so a failure names the page.
                assertEquals(fragment.getClass().getSimpleName(), 4, rows(list(fragment.getView())));
            }
        }
    }

    @Test
    public void leavingAListWhileItsNextPageWaitsOfflineLoadsNothing() {
        Fragment host = open(R.id.nav_latest);
        RecyclerView videos = scrolledPage(host, 1);
        // Going offline after page 2 is pending and then leaving for favourites must leave the old
        // list at its first 4 rows, even after 600 ms.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_favourites, 0);
        idle(600);
        assertEquals(4, rows(videos));
    }

    @Test
    public void aVideoListPastAThousandRowsStillShowsVideos() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ArrayList<VideoItem> videos = new ArrayList<>();
        // Adds 1001 videos so that position 1000 exists in the adapter.
        for (int i = 0; i <= 1000; i++) {
            videos.add(new VideoItem(String.valueOf(i), "Video " + i));
        }
        VideoListAdapter adapter = new VideoListAdapter(main, false, videos, videos);
        RecyclerView list = new RecyclerView(main);
        list.setLayoutManager(new LinearLayoutManager(main));
        // The row created for the view type at position 1000 must still contain the video card.
        View row = adapter.onCreateViewHolder(list, adapter.getItemViewType(1000)).itemView;
        assertNotNull(row.findViewById(R.id.cv_video_list));
    }

    @Test
    public void emptyListAndServerErrorShowTheirMessages() {
        // A guest has no uploads, so page 0 shows the empty message.
        Fragment uploads = open(R.id.nav_my_uploads);   // a guest's: none
        View images = uploads.getChildFragmentManager().getFragments().get(0).getView();
        assertEquals("No quotes found", ((TextView) images.findViewById(R.id.tv_empty)).getText().toString());
        assertEquals(View.VISIBLE, images.findViewById(R.id.ll_empty).getVisibility());

        // With the server stopped, VideosRecent's request fails and shows the error text and a
        // retry button instead of the empty message.
        server.stop();
        VideosRecent recent = Robolectric.buildActivity(VideosRecent.class).setup().get();
        idle(0);
        assertEquals("Server error, please try again", ((TextView) recent.findViewById(R.id.tv_empty)).getText().toString());
        assertEquals(View.VISIBLE, recent.findViewById(R.id.btn_empty_try).getVisibility());
    }

    /** Taps Like in the overflow menu of the first row of the latest videos. */
    private void likeFirstLatestVideo() {
        Fragment latest = open(R.id.nav_latest);
        RecyclerView videos = list(latest.getChildFragmentManager().getFragments().get(1).getView());
        videos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_pop_up).performClick();
        // The overflow button opens a popup; its list is taken from the latest popup window, and
        // item 0 is clicked as Like.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 0, 0);
        idle(0);
    }

    @Test
    public void likeFromAListRowNeedsLoginThenChangesTheServerCount() throws Exception {
        likeFirstLatestVideo();
        // Logged out, Like starts LoginActivity with from "app", the value that makes login return
        // to its caller (see AccountTest).
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("app", next.getStringExtra("from"));

        AppConfig.isLoggedIn = true;
        AppConfig.currentUser = new UserInfo("2", "Second User", "second@example.com", "", "", "", "normal");
        likeFirstLatestVideo();
        assertEquals("Liked", ShadowToast.getTextOfLatestToast());
        // the newest video (27, seeded with 27 likes) as the server now lists it
        final ArrayList<VideoItem> got = new ArrayList<>();
        // A separate page-1 request for the latest videos with "2", the id of the user logged in
        // here, reads what the server now holds. The like has raised the count to 28 and marks the
        // video liked for this user.
        new VideoListTask(new VideoListCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String result, String success, String message, ArrayList<VideoItem> videos, int num) {
                got.addAll(videos);
            }
        }, new ApiHelper(main).buildRequest("video_quotes_latest", 1, "", "", "", "", "", "", "", "", "",
                "", "", "", "", "2", "", null, null)).execute();
        // idle(0) delivers onEnd, which fills got.
        idle(0);
        assertEquals("27", got.get(0).getId());
        assertEquals("28", got.get(0).getTotalLikes());
        assertTrue(got.get(0).isLiked());
    }
}
