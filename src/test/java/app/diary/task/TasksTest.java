/*
 * Drives QuotesTask and QuotesLoadTask against a StubServer with a request the server rejects, and
 * checks what each task hands to its callback. setUp points AppConfig.serverUrl at the server and
 * tearDown stops it. run executes a task, pumps the main looper until the task finishes, and
 * returns what the callback recorded in got.
 */
package app.diary.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.zalmetor.utils.AppConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.diary.listener.HomeDataCallback;
import app.diary.listener.QuotesCallback;
import app.diary.model.FeedItem;
import app.diary.model.Quote;
import app.diary.model.VideoItem;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import stubserver.StubServer;

/**
 * The parsing rules the tasks rest on (each task's job is tested through the screens that run it):
 * status entries, "num", and the error shape of get_home.
 */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {

    private StubServer server;
    /** What the last onEnd received. */
    private List<Object> got;

    @Before
    public void setUp() {
        server = StubServer.start();
        AppConfig.serverUrl = server.url();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the task on the real AsyncTask executor, idling the main looper until it has ended. */
    private List<Object> run(AsyncTask<String, String, String> task) throws InterruptedException {
        // Cleared first, so a result left over from an earlier run cannot pass the assertNotNull.
        got = null;
        task.execute();
        // A ten-second wall-clock limit keeps a task that never finishes from hanging the test.
        long end = System.currentTimeMillis() + 10000;
        while (task.getStatus() != AsyncTask.Status.FINISHED && System.currentTimeMillis() < end) {
            // Idling the main looper delivers the task's result, and with it onEnd, on the main
            // thread.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertNotNull("onEnd not called", got);
        return got;
    }

    /** A request the server cannot verify gets a status entry: lists stay empty, num -1, home takes the error shape. */
    @Test
    public void statusEntriesAndErrorShapes() throws Exception {
        // The body carries nothing but a form part named "data".
        RequestBody unsigned = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("data", "e30=").build();
        // Expected: result "1", success "-1", the server's message, an empty list and num -1.
        assertEquals(Arrays.asList("1", "-1", "Unauthorized access", 0, -1), run(new QuotesTask(new QuotesCallback() {
            public void onStart() {
            }

            public void onEnd(String result, String success, String message, ArrayList<Quote> list, int num) {
                got = Arrays.<Object>asList(result, success, message, list.size(), num);
            }
        }, unsigned)));
        // This is get_home's error shape: result "-1", the message, empty lists and a null feed;
        // only the first list is checked.
        assertEquals(Arrays.asList("-1", "Unauthorized access", true, true), run(new QuotesLoadTask(new HomeDataCallback() {
            public void onStart() {
            }

            public void onEnd(String result, String message, ArrayList<Quote> a, ArrayList<Quote> b, ArrayList<Quote> c,
                              ArrayList<Quote> d, ArrayList<Quote> e, ArrayList<Quote> f, ArrayList<VideoItem> g,
                              ArrayList<VideoItem> h, ArrayList<VideoItem> i, FeedItem feed) {
                got = Arrays.<Object>asList(result, message, a.isEmpty(), feed == null);
            }
        }, unsigned)));
    }
}
