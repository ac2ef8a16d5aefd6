/*
 * Drives the UploadQuotes screen under Robolectric against a local StubServer, covering the image,
 * video and text upload pages and a guest. setUp points the static AppConfig at the server and
 * logs a user in before any test builds the activity; tearDown logs out and stops the server. Each
 * test opens a page through its tab, fills fields, answers pickers and reads the validation toast
 * that submit returns. After a success dialog, it lists the uploads back through QuotesTask or
 * VideoListTask to check what was stored. Background results land only when the paused main looper
 * is idled, which waitFor does while it polls.
 */
package com.zalmetor.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.diary.listener.QuotesCallback;
import app.diary.listener.VideoListCallback;
import app.diary.model.Quote;
import app.diary.model.VideoItem;
import app.diary.task.QuotesTask;
import app.diary.task.VideoListTask;
import app.quotes.ui.TextQuotesFragment;
import app.quotes.ui.UploadFragment;
import app.quotes.ui.UploadVideoFragment;

import com.zalmetor.models.UserInfo;
import com.zalmetor.utils.ApiHelper;
import com.zalmetor.utils.AppConfig;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UploadQuotesTest {

    /**
     * Started in setUp and stopped in tearDown, once per test.
     */
    private StubServer server;
    /**
     * Set by open or by the guest test; find, pick, answer and the dialog checks all read it, so
     * it must be assigned before they run.
     */
    private UploadQuotes activity;

    @Before
    public void setUp() throws Exception {
        // AppConfig fields are static, so they are set here before any activity exists; the user's
        // id "1" is the one the lists in quotes() ask for.
        server = StubServer.start();
        AppConfig.serverUrl = server.url();
        AppConfig.isLoggedIn = true;
        AppConfig.currentUser = new UserInfo("1", "Demo User", "demo@example.com", "", "", "", "normal");
    }

    @After
    public void tearDown() {
        // Only isLoggedIn is reset; the other AppConfig fields are overwritten by the next setUp.
        AppConfig.isLoggedIn = false;
        server.stop();
    }

    /**
     * Polls up to 200 times, idling the main looper and sleeping 25 ms each round, which gives a
     * condition about 5 seconds; a final check after the loop fails the test with "timed out".
     * Idling is needed because work posted to the paused main looper runs only then.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", condition.call());
    }

    /** Opens the screen on a page and waits until that page's categories are in its spinner. */
    private <T extends Fragment> T open(Class<T> page, int tab) throws Exception {
        activity = Robolectric.buildActivity(UploadQuotes.class).setup().get();
        activity.findViewById(tab).performClick();
        // The page fragment and its view appear only after the tab click is processed, so both are
        // polled for.
        waitFor(() -> find(page) != null && find(page).getView() != null);
        final Spinner categories = find(page).getView().findViewById(R.id.spinner_upload_wallcat);
        // The spinner has no adapter until its categories arrive, so the "Love" check below would
        // fail if it ran earlier.
        waitFor(() -> categories.getAdapter() != null);
        assertEquals("Love", categories.getSelectedItem());
        return find(page);
    }

    /**
     * Returns the first attached fragment of the requested class, or null, so waitFor can keep
     * polling until it appears.
     */
    private <T extends Fragment> T find(Class<T> page) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) return page.cast(f);
        }
        return null;
    }

    private String submit(View page) {
        // Cleared first so a toast from an earlier step is never taken as this click's answer; the
        // idle lets the click's posted work show its toast before it is read.
        ShadowToast.reset();
        page.findViewById(R.id.button_upload_wall_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /** Taps a picker button and answers the chooser it opens with a file of the given size. */
    private File pick(View page, int button, String name, long size) throws Exception {
        // Only the size matters to the tests, so the file is sized with setLength: 64 bytes for
        // images, and 10 * 1024 * 1024 + 1 = 10,485,761 bytes for a video one byte over the 10 MB
        // limit.
        File file = new File(activity.getCacheDir(), name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        answer(page, button, Uri.fromFile(file));
        return file;
    }

    /** Taps a picker button and answers the chooser it opens with this uri. */
    private void answer(View page, int button, Uri picked) {
        page.findViewById(button).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // Taking the next started activity checks that the button started a chooser and removes it
        // from the queue, so later calls see only newer starts.
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Delivers RESULT_OK with the uri as data, as a picker would; the idle runs whatever the
        // result handling posts.
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertSuccessDialog() throws Exception {
        // A finished upload is reported with an AppCompat AlertDialog; until one is the latest
        // dialog, the wait keeps polling.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.upload_success_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /** A list asked the way the app's list screens ask it (page 1, latest first; user 1). */
    private ArrayList<Quote> quotes(String method, String catId) throws Exception {
        final ArrayList<Quote> result = new ArrayList<>();
        final boolean[] done = {false};
        new QuotesTask(new QuotesCallback() {
            @Override public void onStart() { }
            @Override public void onEnd(String status, String success, String message, ArrayList<Quote> quotes, int num) {
                result.addAll(quotes);
                done[0] = true;
            }
        }, new ApiHelper(activity).buildRequest(method, 1, "", "", "", catId, "", "", "", "", "", "", "", "", "", "1", "", null, null)).execute();
        waitFor(() -> done[0]);
        return result;
    }

    @Test
    public void imagePageAsksPermissionRefusesMissingImageAndUploads() throws Exception {
        UploadFragment fragment = open(UploadFragment.class, R.id.tv_tab_image);
        View page = fragment.getView();

        // no storage permission: it is asked for and no picker opens; a denial is explained
        page.findViewById(R.id.button_upload_wall_browse).performClick();
        // Without the permission, the click requests it, which Robolectric records as a started
        // activity with ACTION_REQUEST_PERMISSIONS; the assertNull proves no chooser was started
        // as well.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.intent.getAction());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // The denial is delivered by hand with the recorded request code, so the activity matches
        // it to that request.
        activity.onRequestPermissionsResult(request.requestCode, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.cannot_use_feature), ShadowToast.getTextOfLatestToast());

        assertEquals(activity.getString(R.string.select_wallpaper), submit(page));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // No stream or cursor is registered for this uri, and the next submit shows no image was
        // kept.
        answer(page, R.id.button_upload_wall_browse, Uri.parse("content://com.android.providers.media.documents/document/image%3A1021"));
        assertEquals(activity.getString(R.string.select_wallpaper), submit(page));   // it could not be read
        pick(page, R.id.button_upload_wall_browse, "sunrise.png", 64);
        type(page, R.id.et_upload_tags, "sunrise, morning");
        ((Spinner) page.findViewById(R.id.spinner_upload_wallcat)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        submit(page);
        assertSuccessDialog();

        // the form is reset: the same image is not sent twice
        assertEquals("", ((EditText) page.findViewById(R.id.et_upload_tags)).getText().toString());
        // A second submit finds no image, so the reset also dropped the picked file.
        assertEquals(activity.getString(R.string.select_wallpaper), submit(page));

        // in My uploads and in the chosen category (Nature, cid 2), with the uploaded file
        Quote uploaded = quotes("get_image_quotes", "").get(0);
        assertTrue(uploaded.getImage(), uploaded.getImage().contains("sunrise.png"));
        assertEquals(uploaded.getId(), quotes("get_image_quotes_cat_id", "2").get(0).getId());
    }

    @Test
    public void videoPageShowsTheFieldsOfEachTypeValidatesAndUploadsALocalVideo() throws Exception {
        // Granted before the screen opens, so the picker buttons start the chooser at once; a
        // permission request instead would fail answer()'s ACTION_CHOOSER check.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View page = open(UploadVideoFragment.class, R.id.tv_tab_video).getView();
        Spinner type = page.findViewById(R.id.spinner_upload_video_type);
        // Rows are spinner positions and columns these views: position 0 shows only the url row, 1
        // adds the image card, and 2 shows the image card and the video picker but hides the url
        // row.
        int[] views = {R.id.cv_upload_video_image, R.id.ll_upload_video, R.id.ll_upload_video_url};
        int[][] visible = {{View.GONE, View.GONE, View.VISIBLE}, {View.VISIBLE, View.GONE, View.VISIBLE},
                {View.VISIBLE, View.VISIBLE, View.GONE}};
        for (int position = 0; position < 3; position++) {
            type.setSelection(position);
            shadowOf(Looper.getMainLooper()).idle();
            for (int v = 0; v < 3; v++) {
                assertEquals("type " + position, visible[position][v], page.findViewById(views[v]).getVisibility());
            }
        }

        // youtube needs a url
        type.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.enter_title), submit(page));
        type(page, R.id.et_upload_video_title, "Sea breeze");
        assertEquals(activity.getString(R.string.enter_duration), submit(page));
        type(page, R.id.et_upload_video_duration, "03:10");
        assertEquals(activity.getString(R.string.enter_url), submit(page));

        // local needs a thumbnail and a video of at most 10 MB, but no url
        type.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.select_wallpaper), submit(page));
        pick(page, R.id.button_upload_wall_browse, "breeze.png", 64);
        assertEquals(activity.getString(R.string.select_video), submit(page));
        // pick does not reset toasts, so they are cleared here to be sure the size toast below
        // came from this pick.
        ShadowToast.reset();
        pick(page, R.id.btn_upload_video_select, "big.mp4", 10 * 1024 * 1024 + 1);
        assertEquals(activity.getString(R.string.video_size_less_10mb), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.select_video), submit(page));
        // a picked document is copied under the name its provider gives
        Uri document = Uri.parse("content://com.android.providers.media.documents/document/video%3A2044");
        // The name query gets a one-row cursor whose only known column, DISPLAY_NAME at index 0,
        // holds "breeze.mp4"; any other column gives -1.
        shadowOf(activity.getContentResolver()).setCursor(document, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return column.equals(OpenableColumns.DISPLAY_NAME) ? 0 : -1; }
            @Override public String getString(int column) { return "breeze.mp4"; }
            @Override public void close() { }
        });
        // 2048 bytes, far under the 10 MB limit, so this video is accepted.
        shadowOf(activity.getContentResolver()).registerInputStream(document, new ByteArrayInputStream(new byte[2048]));
        answer(page, R.id.btn_upload_video_select, document);
        assertEquals("breeze.mp4", ((EditText) page.findViewById(R.id.et_upload_video)).getText().toString());
        type(page, R.id.et_upload_description, "Waves at dawn");
        submit(page);
        assertSuccessDialog();
        assertEquals(activity.getString(R.string.no_video_selected),
                ((EditText) page.findViewById(R.id.et_upload_video)).getText().toString());

        final ArrayList<VideoItem> videos = new ArrayList<>();
        final boolean[] done = {false};
        new VideoListTask(new VideoListCallback() {
            @Override public void onStart() { }
            @Override public void onEnd(String status, String success, String message, ArrayList<VideoItem> list, int num) {
                videos.addAll(list);
                done[0] = true;
            }
        }, new ApiHelper(activity).buildRequest("get_video_quotes", 1, "", "", "", "", "", "", "", "", "", "", "", "", "", "1", "", null, null)).execute();
        waitFor(() -> done[0]);
        VideoItem uploaded = videos.get(0);
        assertEquals("Sea breeze", uploaded.getTitle());
        assertEquals("local", uploaded.getType());
        assertTrue(uploaded.getUrl(), uploaded.getUrl().contains("breeze.mp4"));
        assertTrue(uploaded.getThumbnail(), uploaded.getThumbnail().contains("breeze.png"));
    }

    @Test
    public void textPageRefusesAnEmptyQuoteAndUploads() throws Exception {
        View page = open(TextQuotesFragment.class, R.id.tv_tab_text).getView();
        assertEquals(activity.getString(R.string.enter_quote), submit(page));
        type(page, R.id.et_upload_quote, "Small steps every day.");
        submit(page);
        assertSuccessDialog();
        assertEquals("", ((EditText) page.findViewById(R.id.et_upload_quote)).getText().toString());
        assertEquals("Small steps every day.", quotes("get_text_quotes", "").get(0).getQuote());
    }

    @Test
    public void aGuestGetsTheLoginDialogOnEveryPage() throws Exception {
        // Logged out before the activity is built, so every page sees a guest.
        AppConfig.isLoggedIn = false;
        activity = Robolectric.buildActivity(UploadQuotes.class).setup().get();
        // Only the text page is awaited; the loop relies on the image and video pages being
        // attached by then too, since find gives null for a missing page.
        waitFor(() -> find(TextQuotesFragment.class) != null);
        for (Fragment page : new Fragment[]{find(UploadFragment.class), find(UploadVideoFragment.class), find(TextQuotesFragment.class)}) {
            // Cleared each round so the dialog checked is the one this page's submit opened;
            // dismissing it afterwards clears the screen for the next page.
            ShadowDialog.reset();
            submit(page.getView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertNotNull(dialog);
            assertTrue(dialog.isShowing());
            assertEquals(activity.getString(R.string.login_required),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.dismiss();
        }
    }
}
