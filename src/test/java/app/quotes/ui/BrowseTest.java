/*
 * Opens the browsing screens under Robolectric against a StubServer and checks what they list,
 * what a tap on a row starts, and the messages shown when nothing is found or the server fails.
 * Drawer screens come from pages, which builds MainActivity and selects a drawer entry; list
 * screens come from start, which launches the activity with an intent. Requests run at once and
 * their replies arrive only when idle advances the paused main looper, so each action is followed
 * by an idle long enough for any delayed work. Global login state and the server are reset after
 * every test.
 */
package app.quotes.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.PicassoProvider;
import com.zalmetor.utils.LocalImages;
import com.zalmetor.models.UserInfo;
import com.zalmetor.utils.AppConfig;
import com.zalmetor.videos.MainActivity;
import com.zalmetor.videos.QuoteDetailsImage;
import com.zalmetor.videos.QuotesByCategory;
import com.zalmetor.videos.R;
import com.zalmetor.videos.SearchQuotes;
import com.zalmetor.videos.SetWallpaperActivity;
import com.zalmetor.videos.VideoDetails;
import com.zalmetor.videos.VideosByCategory;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.StubServer;

/**
 * Categories, favourites, my collection and search against the stub server, opened as the app
 * opens them (the first three from MainActivity's drawer, the lists as their own activities).
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    private StubServer server;
    /**
     * The screen that tap and shown read from; start and pages replace it.
     */
    private Activity activity;
    /**
     * Set only when pages built MainActivity, so that tearDown can take it down.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        server = StubServer.start();
        AppConfig.serverUrl = server.url();
        // requests run at once; their answers arrive when the main looper is idled
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Registered so Picasso can find an application context when loading images under
        // Robolectric.
        Robolectric.setupContentProvider(PicassoProvider.class);
        LocalImages.install();
    }

    @After
    public void tearDown() {
        // the favourites pages leave the process-wide event bus when their screen stops
        if (main != null) {
            main.pause().stop().destroy();
        }
        server.stop();
        // The favourites test logs a user in; these lines restore the global login for the next
        // test.
        AppConfig.isLoggedIn = false;
        AppConfig.currentUser = new UserInfo("", "", "", "", "", "", "normal");
    }

    private void idle(long millis) {
        // Moves the paused looper's clock forward by millis and runs everything due by then,
        // including posts delayed within that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The pages of the screen that drawer entry opens. */
    private List<Fragment> pages(int entry) {
        // setup takes the activity through create, start and resume before a drawer entry is
        // chosen.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        activity = main.get();
        main.get().onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(entry));
        // Lets the fragment transaction for the chosen entry run.
        idle(0);
        // The drawer screen sits in frame_layout and holds its tabs as child fragments, in tab
        // order.
        return main.get().getSupportFragmentManager().findFragmentById(R.id.frame_layout).getChildFragmentManager().getFragments();
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        // The given intent is aimed at screen, so callers only fill in extras.
        activity = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
        idle(0);
        return screen.cast(activity);
    }

    /** Quote, video or category rows shown (ad slots and the loader row left out). */
    private static int rows(RecyclerView list) {
        int rows = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            int type = list.getAdapter().getItemViewType(i);
            // Only view types 0 to 999 count, so the ad slots and the loader row, whose types fall
            // outside that range, add nothing.
            rows += type >= 0 && type < 1000 ? 1 : 0;
        }
        return rows;
    }

    /** A finger tap on the row at that position; returns the screen it opens. */
    private Intent tap(RecyclerView list, int position) {
        // A row has no view holder until it is laid out, so it is scrolled into view and given 100
        // ms to bind.
        list.scrollToPosition(position);
        idle(100);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // A down and an up at the row's centre, 50 ms apart, count as a click.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(0);
        // Returns the next intent the screen started, or null if the tap started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static List<String> ids(Intent details) {
        List<String> ids = new ArrayList<>();
        // "arr" holds the whole list the details screen pages through, and ids keeps its order.
        for (Object item : (ArrayList<?>) details.getSerializableExtra("arr")) {
            ids.add(item instanceof app.diary.model.Quote ? ((app.diary.model.Quote) item).getId()
                    : ((app.diary.model.VideoItem) item).getId());
        }
        return ids;
    }

    /** The message on screen, "" when there is none. */
    private static String shown(Activity screen) {
        return screen.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE
                ? ((TextView) screen.findViewById(R.id.tv_empty)).getText().toString() : "";
    }

    private static RecyclerView categories(Fragment page) {
        return page.getView().findViewById(R.id.rv_category);
    }

    @Test
    public void categoriesFillTheirOwnTabsAndATapOpensThatList() {
        List<Fragment> tabs = pages(R.id.nav_categories);
        // sorted by name: image Love 1, Nature 2; video Motivation 5, Music 6; text Humour 4, Wisdom 3
        assertEquals(2, rows(categories(tabs.get(0))));
        Intent video = tap(categories(tabs.get(1)), 0);
        assertEquals(VideosByCategory.class.getName(), video.getComponent().getClassName());
        assertEquals("5", video.getStringExtra("cid"));
        assertEquals("Motivation", video.getStringExtra("cname"));
        // Row 1 of the text tab is Wisdom, which sorts after Humour, and it passes pos 2, which
        // QuotesByCategory reads as text.
        Intent text = tap(categories(tabs.get(2)), 1);
        assertEquals(QuotesByCategory.class.getName(), text.getComponent().getClassName());
        assertEquals("3", text.getStringExtra("cid"));
        assertEquals("Wisdom", text.getStringExtra("cname"));
        assertEquals(2, text.getIntExtra("pos", -1));
        // The image tab passes pos 0, the value QuotesByCategory treats as image quotes.
        Intent image = tap(categories(tabs.get(0)), 1);
        assertEquals("2", image.getStringExtra("cid"));
        assertEquals(0, image.getIntExtra("pos", -1));
    }

    @Test
    public void theSearchBoxFiltersCategoriesByName() throws Exception {
        RecyclerView images = categories(pages(R.id.nav_categories).get(0));
        Toolbar toolbar = activity.findViewById(R.id.toolbar_main);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
        search.setIconified(false);
        // "NAT" matches Nature regardless of case, so only category 2 should remain.
        search.setQuery("NAT", false);
        // The filtered list may appear only after real time passes, so the loop sleeps and idles
        // up to 100 times until one row is left.
        for (int i = 0; i < 100 && rows(images) != 1; i++) {
            Thread.sleep(10);
            idle(0);
        }
        assertEquals(1, rows(images));
        assertEquals("2", tap(images, 0).getStringExtra("cid"));
    }

    @Test
    public void aCategoryListsItsQuotesAndVideosPageByPage() {
        QuotesByCategory images = start(QuotesByCategory.class, new Intent().putExtra("cid", "2").putExtra("cname", "Nature").putExtra("pos", 0));
        RecyclerView list = images.findViewById(R.id.rv_quote_by_cat);
        // Page 1 of Nature has four image quotes; tapping any row sends all four ids in the order
        // listed.
        assertEquals(4, rows(list));
        Intent details = tap(list, 0);
        assertEquals(QuoteDetailsImage.class.getName(), details.getComponent().getClassName());
        assertEquals(List.of("9", "8", "7", "6"), ids(details));
        assertEquals("Nature", images.getSupportActionBar().getTitle());

        QuotesByCategory texts = start(QuotesByCategory.class, new Intent().putExtra("cid", "3").putExtra("cname", "Wisdom").putExtra("pos", 2));
        list = texts.findViewById(R.id.rv_quote_by_cat);
        assertEquals(4, rows(list));
        // Scrolling to the last item fires onLoadMore; 600 ms covers its 500 ms delay, and page 2
        // adds one quote.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle(600);
        assertEquals(5, rows(list));

        VideosByCategory videos = start(VideosByCategory.class, new Intent().putExtra("cid", "6").putExtra("cname", "Music"));
        list = videos.findViewById(R.id.rv_quote_by_cat);
        assertEquals(4, rows(list));
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle(600);
        assertEquals(5, rows(list));
        // After both pages load, the details screen gets all five video ids, not just the first
        // page's.
        assertEquals(List.of("27", "26", "25", "24", "23"), ids(tap(list, 0)));
    }

    @Test
    public void favouritesShowWhatTheUserFavourited() {
        // The user is logged in before pages builds MainActivity, so the favourites screen starts
        // with this user.
        AppConfig.isLoggedIn = true;
        AppConfig.currentUser = new UserInfo("1", "Demo User", "demo@example.com", "", "", "", "normal");
        List<Fragment> tabs = pages(R.id.nav_favourites);
        RecyclerView[] lists = new RecyclerView[3];
        for (int page = 0; page < 3; page++) {
            lists[page] = tabs.get(page).getView().findViewById(R.id.rv_latest);
        }
        assertEquals(List.of("6", "2"), ids(tap(lists[0], 0)));
        Intent video = tap(lists[1], 0);
        assertEquals(VideoDetails.class.getName(), video.getComponent().getClassName());
        assertEquals(List.of("20", "19"), ids(video));
        assertEquals(1, rows(lists[2]));
    }

    @Test
    public void myCollectionListsTheSavedImagesOrSaysThereAreNone() throws Exception {
        List<Fragment> tabs = pages(R.id.nav_my_collection);
        for (Fragment tab : tabs) {
            assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.tv_mycoll_empty).getVisibility());
        }

        File folder = new File(Environment.getExternalStorageDirectory(), "Videos");
        // Three files go under the Videos folder: an image inside My Quotes, an image at the top
        // level and a text file.
        FileUtils.writeByteArrayToFile(new File(folder, "My Quotes/mine.png"), new byte[]{1});
        FileUtils.writeByteArrayToFile(new File(folder, "saved.jpg"), new byte[]{1});
        FileUtils.writeByteArrayToFile(new File(folder, "notes.txt"), new byte[]{1});
        RecyclerView mine = tabs.get(0).getView().findViewById(R.id.recyclerView_myCollection);
        // the rescan has run (tasks run at once here); the grid's list changes on the main thread
        ((MyCollectionFragment) tabs.get(0)).new LoadImagesTask().execute();
        // The count is still 0 until the looper is idled.
        assertEquals(0, mine.getAdapter().getItemCount());
        // The pause, resume and following idle let both tabs show the new files: one in the first
        // grid and two in the second.
        main.pause().resume();
        idle(0);
        RecyclerView saved = tabs.get(1).getView().findViewById(R.id.recyclerView_myCollection);
        assertEquals(View.GONE, tabs.get(0).getView().findViewById(R.id.tv_mycoll_empty).getVisibility());
        assertEquals(1, mine.getAdapter().getItemCount());
        assertEquals(2, saved.getAdapter().getItemCount());
        idle(0);
        Intent open = tap(mine, 0);
        assertEquals(SetWallpaperActivity.class.getName(), open.getComponent().getClassName());
        // The tapped image's file path is left in AppConfig.wallpaperUri for the wallpaper screen.
        assertEquals(new File(folder, "My Quotes/mine.png").getAbsolutePath(), AppConfig.wallpaperUri.getPath());
    }

    /** A search of each type: a word that matches, then a word that matches nothing from the box. */
    @Test
    public void searchFindsMatchesOfEachTypeAndSaysWhenThereAreNone() {
        // Entry i of words, found and lists belongs to "pos" i (0 image, 1 text, 2 video); for
        // example, "dream" as text finds 3 rows.
        String[] words = {"sunset", "dream", "morning"};
        int[] found = {2, 3, 3};
        int[] lists = {R.id.rv_search_image, R.id.rv_search_text, R.id.rv_search_video};
        for (int type = 0; type < 3; type++) {
            SearchQuotes search = start(SearchQuotes.class, new Intent().putExtra("search", words[type]).putExtra("pos", type));
            assertEquals(found[type], rows((RecyclerView) search.findViewById(lists[type])));
            assertEquals("", shown(search));
            SearchView box = (SearchView) ((Toolbar) search.findViewById(R.id.tb_search)).getMenu().findItem(R.id.search).getActionView();
            // Submitting "xyzzy" from the box replaces the results with "No quotes found" and
            // hides the list, for every type.
            box.setQuery("xyzzy", true);
            idle(0);
            assertEquals("No quotes found", shown(search));
            assertEquals(View.GONE, search.findViewById(lists[type]).getVisibility());
        }
    }

    @Test
    public void theFilterSwitchesTypeAndVideoResultsAfterAFailedPageHideTheError() throws Exception {
        SearchQuotes search = start(SearchQuotes.class, new Intent().putExtra("search", "").putExtra("pos", 0));
        // The filter dialog switches the search to videos, and the select button applies the
        // choice.
        shadowOf(search).clickMenuItem(R.id.menu_filter);
        android.app.Dialog chooser = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.RadioButton) chooser.findViewById(R.id.rb_video)).setChecked(true);
        chooser.findViewById(R.id.button_select_type).performClick();
        idle(0);
        RecyclerView videos = search.findViewById(R.id.rv_search_video);
        assertEquals(4, rows(videos));

        // With the server down, the next page fails and its error message takes over the screen.
        server.stop();
        videos.scrollToPosition(videos.getAdapter().getItemCount() - 1);
        idle(600);
        assertEquals("Server error, please try again", shown(search));
        server = StubServer.start();
        // The restarted server may answer at another address, so serverUrl is set again.
        AppConfig.serverUrl = server.url();
        search.findViewById(R.id.btn_empty_try).performClick();
        idle(0);
        // After try again, the list holds 8 rows, four more than before the failure, and is
        // visible again.
        assertEquals(8, rows(videos));
        assertEquals(View.VISIBLE, videos.getVisibility());
        assertEquals("", shown(search));
    }
}
