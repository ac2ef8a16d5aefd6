/*
 * Robolectric tests that drive the video and quote detail screens the way a user does, against a
 * StubServer, and check what reaches the server, the shared QuoteStore lists and the event bus.
 * setUp puts a fresh EventBus into EventBusHolder by reflection, registers Picasso's provider,
 * installs LocalImages and points AppConfig at the stub server as logged-in user "1"; tearDown
 * stops the server and resets those statics. The helpers open screens as the app does: they fill
 * QuoteStore first, put the "pos", "item", "arr" and "user" extras on the intent, then poll with
 * waitUntil until the loaded data shows. startNext turns the last started intent into a live
 * activity, so a test can follow navigation from one screen to the next.
 */
package com.zalmetor.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.diary.model.Quote;
import app.diary.model.VideoItem;
import app.model.LikeChangeEvent;
import app.model.EventBusHolder;
import app.model.DeleteEvent;

import com.google.android.material.navigation.NavigationView;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.squareup.picasso.PicassoProvider;
import com.zalmetor.utils.LocalImages;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.zalmetor.models.UserInfo;
import com.zalmetor.utils.ApiHelper;
import com.zalmetor.utils.AppConfig;
import com.zalmetor.utils.NetworkUtils;
import com.zalmetor.utils.QuoteStore;
import com.zalmetor.utils.UserPrefs;
import com.zalmetor.youtube.YoutubePlay;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The detail screens and players as a user drives them, against the stub server (user "1").
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    /**
     * Started fresh for each test in setUp and stopped in tearDown, so no server state carries
     * over between tests.
     */
    private StubServer server;
    /**
     * The reflected static field that holds EventBusHolder's bus, kept so tearDown can clear what
     * setUp put there.
     */
    private Field bus;

    @Before
    public void setUp() throws Exception {
        // a bus of its own: the default one is process-wide, and screens other tests leave started
        // stay subscribed to it and take the sticky events
        bus = EventBusHolder.class.getDeclaredField("mEventBus");
        bus.setAccessible(true);
        // The field is static, so the target object is null; each test starts with an empty bus
        // and no sticky events from an earlier test.
        bus.set(null, new EventBus());
        // Robolectric creates no content provider by itself: Picasso learns its context from this one
        Robolectric.setupContentProvider(PicassoProvider.class, "com.zalmetor.videos.com.squareup.picasso");
        LocalImages.install();
        server = StubServer.start();
        // Every request the screens make goes through this static, so from here on they all reach
        // the stub server.
        AppConfig.serverUrl = server.url();
        AppConfig.isLoggedIn = true;
        // The id "1" matches the user id that serverVideo sends, so the test and the screens see
        // the same per-user flags such as liked and favourite.
        AppConfig.currentUser = new UserInfo("1", "Demo User", "demo@example.com", "", "", "", "normal");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // openNotified sets this flag; it is cleared so the next test's splash screen does not
        // take the notification path.
        AppConfig.isNotification = false;
        AppConfig.isLoggedIn = false;
        AppConfig.currentUser = new UserInfo("", "", "", "", "", "", "normal");
        // Clears the bus set in setUp, so no later test can reach this test's subscribers or
        // sticky events through this field.
        bus.set(null, null);
    }

    /**
     * Polls the condition; each pass idles the main looper so results posted from background
     * requests get delivered, then sleeps 5 ms so those threads can make progress. The whole wait
     * is capped at 10000 ms.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            // The deadline is checked before the looper is idled, so a condition that already
            // holds returns at once without running any posted work.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** The server's record of one video for user 1, as JSON text. */
    private String serverVideo(String id) {
        // A direct request through NetworkUtils that bypasses every screen, so the assertions read
        // what the server stored rather than what the UI shows.
        return NetworkUtils.getResponse(server.url() + "/api.php", new ApiHelper(RuntimeEnvironment.getApplication())
                .buildRequest("get_video_single_quotes_id", 0, id, "", "", "", "", "", "", "", "", "", "", "", "", "1", "", null, null));
    }

    /** Opens the details of one video, as a list screen does. */
    private VideoDetails openVideo(String id) throws InterruptedException {
        // The item carries only an id; the details screen loads the rest from the server, which is
        // why the caller waits for the title.
        ArrayList<VideoItem> videos = new ArrayList<>(Arrays.asList(new VideoItem(id, "")));
        // QuoteStore's list is replaced so that it holds the same single video as the intent, just
        // as it would after a list screen.
        QuoteStore.getInstance().getVideos().clear();
        QuoteStore.getInstance().getVideos().addAll(videos);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetails.class)
                .putExtra("pos", 0).putExtra("item", videos.get(0)).putExtra("arr", videos).putExtra("user", false);
        final VideoDetails activity = Robolectric.buildActivity(VideoDetails.class, intent).setup().get();
        // A non-empty title is the sign that the details request has come back and been bound.
        waitUntil(() -> ((TextView) activity.findViewById(R.id.tv_video_details_title)).length() > 0);
        return activity;
    }

    private static Activity startNext(Activity from) {
        // getNextStartedActivity consumes the intent, so a second call returns the following
        // start, or null if there is none.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        // setup() runs create, start and resume, so the returned screen is already showing.
        return Robolectric.buildActivity(classOf(next), next).setup().get();
    }

    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A class name that cannot be found fails the test as an assertion rather than as a
            // checked exception the callers would have to declare.
            throw new AssertionError(e);
        }
    }

    @Test
    public void videoDetailsLoadTheRelatedListAndEachPlayerOpensWithItsSource() throws Exception {
        // Videos 18, 20 and 21 each open a different player: YouTube, Facebook and the server's
        // own file. Each one is checked by the source that player loads.
        VideoDetails details = openVideo("18");
        // The stub server returns four related videos for video 18.
        assertEquals(4, ((RecyclerView) details.findViewById(R.id.rv_most_video)).getAdapter().getItemCount());
        details.findViewById(R.id.iv_video_details_play).performClick();
        YoutubePlay youtube = (YoutubePlay) startNext(details);
        // YoutubePlay's content view has the WebView as its first child.
        WebView page = (WebView) ((ViewGroup) youtube.findViewById(android.R.id.content)).getChildAt(0);
        // The prefix check covers the embed path and the video id and leaves anything after the id
        // unchecked.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://www.youtube.com/embed/" + details.videoList.get(0).getVideoId()));

        details = openVideo("20");
        details.findViewById(R.id.iv_video_details_play).performClick();
        ActivityFacebookVideo facebook = (ActivityFacebookVideo) startNext(details);
        // The Facebook player loads HTML with loadDataWithBaseURL, so the check looks for the
        // video URL in that page's data-href attribute.
        assertTrue(shadowOf((WebView) facebook.findViewById(R.id.fbPlayerView)).getLastLoadDataWithBaseURL().data
                .contains("data-href=\"" + details.videoList.get(0).getUrl() + "\""));

        details = openVideo("21");
        details.findViewById(R.id.iv_video_details_play).performClick();
        ActivityServerVideo local = (ActivityServerVideo) startNext(details);
        BetterVideoPlayer player = local.findViewById(R.id.bvp);
        // BetterVideoPlayer's first child is the VideoView that holds the URI being played.
        assertEquals(details.videoList.get(0).getUrl(), shadowOf((VideoView) player.getChildAt(0)).getVideoURIString());
        assertEquals(details.videoList.get(0).getTitle(), player.getToolbar().getTitle());
    }

    /** My uploads, video tab: the list the user opens a video from and returns to. */
    private RecyclerView myUploadedVideos(MainActivity main) throws InterruptedException {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_my_uploads, 0);
        // Lets the fragment transaction started by the menu action commit before the fragment is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment uploads = main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        uploads.getView().findViewById(R.id.tv_tab_video).performClick();
        // Child fragment 1 is the page that the video tab shows; its rv_latest list holds the
        // uploaded videos.
        final RecyclerView list = uploads.getChildFragmentManager().getFragments().get(1).getView().findViewById(R.id.rv_latest);
        // Waits until the adapter is set and at least two rows are bound, so row 0 can be tapped.
        waitUntil(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(1) != null);
        return list;
    }

    private VideoDetails openFromList(MainActivity main, RecyclerView list) throws InterruptedException {
        // Tapping the first row's card starts VideoDetails from the main activity.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cv_video_list).performClick();
        // parcelled as the system does, so the screen gets its own copy of the list
        Parcel parcel = Parcel.obtain();
        shadowOf(main).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Reading the intent back through Intent.CREATOR gives the details screen copies of the
        // extras, not the objects the list adapter holds.
        final VideoDetails details = Robolectric.buildActivity(VideoDetails.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
        waitUntil(() -> ((TextView) details.findViewById(R.id.tv_video_details_title)).length() > 0);
        return details;
    }

    @Test
    public void likeTwiceFavouriteReportAndDeleteChangeTheServerAndTheLists() throws Exception {
        // The controller is kept so the test can stop and later restart the home screen around the
        // details screen.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = myUploadedVideos(home.get());
        final VideoDetails details = openFromList(home.get(), list);
        // Stops home as if the details screen covered it, so the like event has to wait as a
        // sticky event until home comes back.
        home.pause().stop();
        // The first row of the user's uploads is video 21.
        assertEquals("21", details.videoList.get(0).getId());
        String likes = details.videoList.get(0).getTotalLikes();
        View like = details.findViewById(R.id.button_likeDislike);
        like.performClick();
        waitUntil(() -> details.videoList.get(0).isLiked());
        // For example, with "3" likes before the tap, "4" is expected both on the server and in
        // QuoteStore's full list.
        String liked = String.valueOf(Integer.parseInt(likes) + 1);
        // The JSON text is matched literally, quotes included, so the check depends on how the
        // stub server formats numbers as strings.
        assertTrue(serverVideo("21").contains("\"total_likes\":\"" + liked + "\""));
        assertEquals(liked, QuoteStore.getInstance().getAllVideos().get(0).getTotalLikes());
        assertTrue(QuoteStore.getInstance().getVideos().get(0).isLiked());
        // The sticky event names video 21 and stays posted for the list to take when it returns.
        assertEquals("21", EventBusHolder.getBus().getStickyEvent(LikeChangeEvent.class).getItemId());
        // back on the list: it takes the sticky event and re-reads QuoteStore
        home.restart().resume();
        // Once home restarts, the list has taken the sticky event and removed it from the bus.
        assertNull(EventBusHolder.getBus().getStickyEvent(LikeChangeEvent.class));
        // A second tap unlikes the video, so the server count goes back to the original value.
        like.performClick();
        waitUntil(() -> !details.videoList.get(0).isLiked());
        assertTrue(serverVideo("21").contains("\"total_likes\":\"" + likes + "\""));

        // Favourite is an options-menu item, not a view, so it is clicked through the shadow's
        // menu.
        shadowOf(details).clickMenuItem(R.id.item_fav);
        waitUntil(() -> details.videoList.get(0).isFavourite());
        assertTrue(serverVideo("21").contains("\"already_favourite\":\"true\""));

        details.findViewById(R.id.button_report).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Submitting an empty report only shows the enter_report toast and leaves the sheet open
        // for the text.
        sheet.findViewById(R.id.button_report_submit).performClick();
        assertEquals(details.getString(R.string.enter_report), ShadowToast.getTextOfLatestToast());
        ((EditText) sheet.findViewById(R.id.et_report)).setText("Broken link");
        sheet.findViewById(R.id.button_report_submit).performClick();
        waitUntil(() -> !sheet.isShowing());
        // The stub server logs each report as user, type, id and text joined by colons.
        assertEquals(Arrays.asList("1:video:21:Broken link"), server.reports());

        // The row count before the delete, to compare with the count once the list has taken the
        // delete event.
        int rows = list.getAdapter().getItemCount();
        details.findViewById(R.id.button_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(details::isFinishing);
        // Stripping whitespace, the QUOTES_DIARY wrapper key and the closing brace turns a reply
        // with no record into "[]"; for example {"QUOTES_DIARY": [ ]} becomes "[]".
        assertEquals("[]", serverVideo("21").replaceAll("\\s", "").replace("{\"QUOTES_DIARY\":", "").replace("}", ""));
        // Of the two uploads, only video 18 is left in QuoteStore's full list after 21 is deleted.
        assertEquals(Arrays.asList("18"), ids(QuoteStore.getInstance().getAllVideos()));
        // back on the list: it takes the sticky delete and drops the video
        shadowOf(Looper.getMainLooper()).idle();
        // The list took the sticky DeleteEvent, so it is no longer on the bus.
        assertNull(EventBusHolder.getBus().getStickyEvent(DeleteEvent.class));
        assertEquals(rows - 1, list.getAdapter().getItemCount());
    }

    @Test
    public void likeAndDeleteOfAVideoTheShownListDoesNotHoldLeaveThatListAlone() throws Exception {
        // QuoteStore holds video 18 while the screen shows video 21 from its own "arr" list, with
        // "user" set to true.
        QuoteStore.getInstance().getVideos().clear();
        QuoteStore.getInstance().getVideos().add(new VideoItem("18", ""));
        ArrayList<VideoItem> videos = new ArrayList<>(Arrays.asList(new VideoItem("21", "")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetails.class)
                .putExtra("pos", 0).putExtra("item", videos.get(0)).putExtra("arr", videos).putExtra("user", true);
        final VideoDetails details = Robolectric.buildActivity(VideoDetails.class, intent).setup().get();
        waitUntil(() -> ((TextView) details.findViewById(R.id.tv_video_details_title)).length() > 0);
        details.findViewById(R.id.button_likeDislike).performClick();
        waitUntil(() -> details.videoList.get(0).isLiked());
        // Liking video 21 must not mark the unrelated entry at index 0 of QuoteStore.
        assertFalse(QuoteStore.getInstance().getVideos().get(0).isLiked());
        details.findViewById(R.id.button_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(details::isFinishing);
        // Deleting video 21 leaves QuoteStore's list as it was, still holding only 18.
        assertEquals(Arrays.asList("18"), ids(QuoteStore.getInstance().getVideos()));
    }

    /**
     * Collects the ids in list order and skips null entries, so the lists can be compared as plain
     * id lists.
     */
    private static ArrayList<String> ids(ArrayList<VideoItem> videos) {
        ArrayList<String> ids = new ArrayList<>();
        for (VideoItem video : videos) {
            if (video != null) {
                ids.add(video.getId());
            }
        }
        return ids;
    }

    @Test
    public void aGuestIsSentToLogin() throws Exception {
        // The video loads while the user is logged in; the user is logged out only afterwards, so
        // only the like tap meets the guest check.
        VideoDetails details = openVideo("19");
        AppConfig.isLoggedIn = false;
        details.findViewById(R.id.button_likeDislike).performClick();
        Intent login = shadowOf(details).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is told, through the "from" extra, that it was opened from inside the
        // app.
        assertEquals("app", login.getStringExtra("from"));

        // The image quote screen sends a guest to login the same way, from its favourite menu
        // item.
        QuoteDetailsImage image = openQuotes(QuoteDetailsImage.class, 0, imageQuote("1", "30", true, true));
        shadowOf(image).clickMenuItem(R.id.item_fav);
        assertEquals(LoginActivity.class.getName(), shadowOf(image).getNextStartedActivity().getComponent().getClassName());
    }

    private Quote imageQuote(String id, String likes, boolean liked, boolean favourite) {
        // The image URL points at the stub server's /images path for this quote id.
        String url = server.url() + "/images/quote_" + id + ".png";
        return new Quote(id, "1", "Love", url, url, "", likes, liked, favourite, "0", "0");
    }

    /**
     * Generic over QuoteDetailsImage so that QuoteDetailsText, its subclass, opens through the
     * same helper. QuoteStore's quote list is filled with the same quotes as the "arr" extra.
     */
    private <T extends QuoteDetailsImage> T openQuotes(Class<T> screen, int pos, Quote... quotes) {
        ArrayList<Quote> list = new ArrayList<>(Arrays.asList(quotes));
        QuoteStore.getInstance().getQuotes().clear();
        QuoteStore.getInstance().getQuotes().addAll(list);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("pos", pos).putExtra("arr", list);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void imageAndTextDetailsPageThroughTheListAndLike() throws Exception {
        // Opens at position 1 of three quotes, so the pager and the like count start on quote 2.
        final QuoteDetailsImage image = openQuotes(QuoteDetailsImage.class, 1,
                imageQuote("1", "30", true, true), imageQuote("2", "5", false, false), imageQuote("3", "7", false, false));
        ViewPager pager = image.findViewById(R.id.vp_quote_details);
        TextView likes = image.findViewById(R.id.tv_quote_like);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("5", likes.getText().toString());
        // Quote 2 is not a favourite, so the menu shows ic_fav; quote 1, a favourite, shows
        // ic_fav_hover.
        assertEquals(R.mipmap.ic_fav, shadowOf(image.favMenuItem.getIcon()).getCreatedFromResId());
        pager.setCurrentItem(0);
        assertEquals("30", likes.getText().toString());
        assertEquals(R.mipmap.ic_fav_hover, shadowOf(image.favMenuItem.getIcon()).getCreatedFromResId());
        // Quote 1 starts liked with 30, so this tap unlikes it and the count drops to 29 on screen
        // and in QuoteStore.
        image.findViewById(R.id.ll_quote_like).performClick();
        waitUntil(() -> !image.quoteList.get(0).isLiked());
        assertEquals("29", likes.getText().toString());
        assertEquals("29", QuoteStore.getInstance().getAllQuotes().get(0).getTotalLikes());
        // The sticky like event carries the quote's kind, "image" here and "text" on the text
        // screen.
        assertEquals("image", EventBusHolder.getBus().getStickyEvent(LikeChangeEvent.class).getType());

        final QuoteDetailsText text = openQuotes(QuoteDetailsText.class, 0,
                new Quote("10", "3", "Wisdom", "", "", "Dream big", "22", true, false, "0", "0", "#FFFFFF", "", "#000000"),
                new Quote("11", "3", "Wisdom", "", "", "Keep going", "3", false, false, "0", "0", "#000000", "", "#FFFFFF"));
        pager = text.findViewById(R.id.vp_quote_details);
        pager.setCurrentItem(1);
        // Each page of the text pager is a TextView holding the quote's text.
        assertEquals("Keep going", ((TextView) pager.getChildAt(1)).getText().toString());
        // Text quotes have no wallpaper action.
        assertEquals(View.GONE, text.findViewById(R.id.tv_quote_wallpaper).getVisibility());
        text.findViewById(R.id.ll_quote_like).performClick();
        waitUntil(() -> text.quoteList.get(1).isLiked());
        assertEquals("text", EventBusHolder.getBus().getStickyEvent(LikeChangeEvent.class).getType());
    }

    /** Starts the app on a notification of this quote, as the push handler sets it. */
    private Activity openNotified(String type, String id) {
        // Marks the app as opened before, so the splash is not on its first-open run.
        new UserPrefs(RuntimeEnvironment.getApplication()).setFirstOpen(false);
        AppConfig.isNotification = true;
        AppConfig.notificationType = type;
        AppConfig.notificationId = id;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Three seconds of looper time lets the splash screen's delay pass before its next screen
        // is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return startNext(splash);
    }

    @Test
    public void aNotifiedImageOrTextQuoteOpensLoadedFromTheServerByItsId() throws Exception {
        // Image quote 8 is fetched by id from the server; its 50 likes are shown and also stored
        // as QuoteStore's only quote.
        final QuoteDetailsImage image = (QuoteDetailsImage) openNotified("image", "8");
        final TextView likes = image.findViewById(R.id.tv_quote_like);
        waitUntil(() -> likes.length() > 0);
        assertEquals("50", likes.getText().toString());
        assertEquals("50", QuoteStore.getInstance().getQuotes().get(0).getTotalLikes());

        QuoteDetailsText text = (QuoteDetailsText) openNotified("text", "12");
        final ViewPager pager = text.findViewById(R.id.vp_quote_details);
        // The pager gets its first child only after the text quote has loaded.
        waitUntil(() -> pager.getChildCount() > 0);
        assertEquals("Knowing yourself is the beginning of all wisdom.", ((TextView) pager.getChildAt(0)).getText().toString());
    }

    @Test
    public void setWallpaperSetsTheCroppedBitmapAndShareSendsTheSavedImage() throws Exception {
        QuoteDetailsImage image = openQuotes(QuoteDetailsImage.class, 0, imageQuote("2", "5", false, false));
        // Where the screen saves the image: a folder named after the app under external storage,
        // with the quote id as the file name.
        File saved = new File(Environment.getExternalStorageDirectory(), image.getString(R.string.app_name) + "/2.jpg");
        image.findViewById(R.id.tv_quote_wallpaper).performClick();
        // The wallpaper tap first saves the image and records its URI in AppConfig.wallpaperUri,
        // then starts SetWallpaperActivity.
        waitUntil(() -> shadowOf(image).peekNextStartedActivity() != null);
        assertEquals(Uri.fromFile(saved), AppConfig.wallpaperUri);
        final SetWallpaperActivity wallpaper = (SetWallpaperActivity) startNext(image);
        final CropImageView crop = wallpaper.findViewById(R.id.iv_crop);
        // The crop view has a drawable once the saved image has loaded.
        waitUntil(() -> crop.getDrawable() != null);
        wallpaper.findViewById(R.id.button_setwallpaper).performClick();
        // Picks the home screen in the dialog; the screen then sets the wallpaper, shows a toast
        // and finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_set_home).performClick();
        waitUntil(wallpaper::isFinishing);
        assertEquals(wallpaper.getString(R.string.wallpaper_set), ShadowToast.getTextOfLatestToast());
        assertNotNull(shadowOf(WallpaperManager.getInstance(wallpaper)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        // The saved file is removed so that the share action has to save it again, which is
        // checked next.
        assertTrue(saved.delete());
        shadowOf(image).clickMenuItem(R.id.item_share);
        waitUntil(() -> shadowOf(image).peekNextStartedActivity() != null);
        assertTrue(saved.exists());
        Intent chooser = shadowOf(image).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        // The shared stream is a MediaStore URI, not a file URI.
        assertEquals(MediaStore.AUTHORITY, ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }
}
