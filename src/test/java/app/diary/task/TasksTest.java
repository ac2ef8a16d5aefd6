package app.diary.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.zalmetor.utils.ApiHelper;
import com.zalmetor.models.UserInfo;
import com.zalmetor.utils.AppConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.diary.item.Category;
import app.diary.listener.AppDetailsCallback;
import app.diary.listener.HomeDataCallback;
import app.diary.listener.LikeCallback;
import app.diary.listener.LoginCallback;
import app.diary.listener.QuotesCallback;
import app.diary.listener.QuotesCallback2;
import app.diary.listener.UserCallback;
import app.diary.listener.VideoDetailCallback;
import app.diary.model.FeedItem;
import app.diary.model.Quote;
import app.diary.model.VideoItem;
import app.listener.CategoryListener2;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import stubserver.StubServer;

/**
 * Each task as the screens run it: the request from ApiHelper.buildRequest, the task, the stub
 * server; then the parsing rules the tasks rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {

    private StubServer server;
    private ApiHelper helper;
    /** What the last onEnd received. */
    private List<Object> got;

    @Before
    public void setUp() {
        server = StubServer.start();
        AppConfig.serverUrl = server.url();
        helper = new ApiHelper(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
        AppConfig.serverUrl = null;
        AppConfig.adConfig = null;
        AppConfig.defaultSettings = new UserInfo("", "", "", "", "", "", "normal");
    }

    /** Runs the task on the real AsyncTask executor, idling the main looper until it has ended. */
    private List<Object> run(AsyncTask<String, String, String> task) throws InterruptedException {
        got = null;
        task.execute();
        long end = System.currentTimeMillis() + 10000;
        while (task.getStatus() != AsyncTask.Status.FINISHED && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertNotNull("onEnd not called", got);
        return got;
    }

    private RequestBody request(String method, int page, String id, String text, String like, String type, String userId) {
        return helper.buildRequest(method, page, id, text, like, "", type, "", "", "", "", "", "", "", "", userId, "", null, null);
    }

    private LikeCallback like() {
        return new LikeCallback() {
            public void onStart() {
            }

            public void onEnd(String result, String success, String message) {
                got = Arrays.<Object>asList(result, success, message);
            }
        };
    }

    private QuotesCallback quotes() {
        return new QuotesCallback() {
            public void onStart() {
            }

            public void onEnd(String result, String success, String message, ArrayList<Quote> list, int num) {
                List<String> ids = new ArrayList<>();
                for (Quote q : list) ids.add(q.getId());
                got = Arrays.<Object>asList(result, success, message, ids, num);
            }
        };
    }

    private QuotesCallback2 videos() {
        return new QuotesCallback2() {
            public void onStart() {
            }

            public void onEnd(String result, String success, String message, ArrayList<VideoItem> list, int num) {
                got = Arrays.<Object>asList(result, success, message, list, num);
            }
        };
    }

    private static List<String> ids(Object videos) {
        List<String> ids = new ArrayList<>();
        for (VideoItem v : (List<VideoItem>) videos) ids.add(v.getId());
        return ids;
    }

    @Test
    public void pageOfQuotesAndVideos() throws Exception {
        List<Object> page = run(new QuotesTask(quotes(), request("image_quotes_latest", 1, "", "", "", "", "1")));
        assertEquals(Arrays.asList("1", "0", "0", Arrays.asList("9", "8", "7", "6"), 9), page);

        page = run(new VideoListTask(videos(), request("get_recent_videos", 3, "", "", "", "", "1")));
        assertEquals(Arrays.asList("19", "18"), ids(page.get(3)));
        assertEquals(10, page.get(4));
        VideoItem video = ((List<VideoItem>) page.get(3)).get(1);
        assertTrue(video.isLiked());
        assertEquals("youtube", video.getType());
    }

    @Test
    public void searchTextQuotesAndVideos() throws Exception {
        List<Object> found = run(new QuotesTask(quotes(), request("search_text_quotes", 1, "", "dream", "", "", "1")));
        assertEquals(Arrays.asList("10", "13", "17"), sorted((List<String>) found.get(3)));
        found = run(new VideoListTask(videos(), request("search_video_quotes", 1, "", "morning", "", "", "1")));
        assertEquals(Arrays.asList("18", "20", "24"), sorted(ids(found.get(3))));
    }

    private static List<String> sorted(List<String> ids) {
        ids.sort(null);
        return ids;
    }

    @Test
    public void likeToggledTwiceAndVideoDetails() throws Exception {
        assertEquals("1", run(new ResultTask(like(), request("get_video_like", 0, "19", "", "1", "", "1"))).get(1));
        VideoItem[] video = new VideoItem[1];
        List<VideoItem> related = new ArrayList<>();
        VideoDetailCallback details = new VideoDetailCallback() {
            public void onStart() {
            }

            public void onEnd(String result, String success, String message, VideoItem item, ArrayList<VideoItem> list) {
                video[0] = item;
                related.addAll(list);
                got = Arrays.<Object>asList(result);
            }
        };
        run(new VideoDetailTask(details, request("get_video_single_quotes_id", 0, "19", "", "", "", "1")));
        assertTrue(video[0].isLiked());
        String likes = video[0].getTotalLikes();
        assertEquals(Arrays.asList("22", "21", "20", "18"), ids(related));

        assertEquals(Arrays.asList("1", "0", "Unliked"),
                run(new ResultTask(like(), request("get_video_like", 0, "19", "", "0", "", "1"))));
        run(new VideoDetailTask(details, request("get_video_single_quotes_id", 0, "19", "", "", "", "1")));
        assertFalse(video[0].isLiked());
        assertEquals(Integer.parseInt(likes) - 1, Integer.parseInt(video[0].getTotalLikes()));
    }

    @Test
    public void favouriteThenFavouriteList() throws Exception {
        assertEquals("1", run(new StatusFetchTask(like(), request("quotes_favourite", 0, "18", "", "", "video", "1"))).get(1));
        List<Object> list = run(new VideoListTask(videos(), request("get_favourite_list", 1, "", "", "", "video", "1")));
        assertTrue(ids(list.get(3)).contains("18"));
        assertTrue(((List<VideoItem>) list.get(3)).get(0).isFavourite());
    }

    @Test
    public void loginWithWrongThenRightPassword() throws Exception {
        LoginCallback login = new LoginCallback() {
            public void onStart() {
            }

            public void onEnd(String result, String success, String message, String userId, String userName) {
                got = Arrays.<Object>asList(result, success, message, userId, userName);
            }
        };
        List<Object> wrong = run(new LoginTask(login, helper.buildRequest("user_login", 0, "", "", "", "", "normal", "", "", "", "",
                "demo@example.com", "wrong", "", "", "", "", null, null)));
        assertEquals(Arrays.asList("1", "", ""), Arrays.asList(wrong.get(0), wrong.get(3), wrong.get(4)));
        assertFalse(wrong.get(1).equals("1") || ((String) wrong.get(2)).isEmpty());

        assertEquals(Arrays.asList("1", "1", "", "1", "Demo User"), run(new LoginTask(login, helper.buildRequest("user_login", 0,
                "", "", "", "", "normal", "", "", "", "", "demo@example.com", "demo123", "", "", "", "", null, null))));
    }

    @Test
    public void registerThenProfileBecomesTheCurrentUser() throws Exception {
        run(new UserTask(new UserCallback() {
            public void onStart() {
            }

            public void onEnd(String result, String success, String message, String userId) {
                got = Arrays.<Object>asList(result, success, userId);
            }
        }, helper.buildRequest("user_register", 0, "", "", "", "", "", "", "", "", "", "new@example.com", "pw", "New", "555",
                "", "", null, null)));
        assertEquals(Arrays.asList("1", "1", "3"), got);
        run(new UserProfileTask(like(), request("user_profile", 0, "", "", "", "", "3")));
        assertEquals("3", AppConfig.defaultSettings.getId());
        assertEquals("normal", AppConfig.defaultSettings.getSetting());
    }

    @Test
    public void uploadImageQuoteWithFile() throws Exception {
        File file = File.createTempFile("quote", ".png");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        assertEquals("1", run(new MessageTask(like(), helper.buildRequest("upload_image_quote", 0, "", "", "", "2", "", "sky",
                "", "", "", "", "", "", "", "1", "", file, null))).get(1));
        List<Object> mine = run(new QuotesTask(quotes(), request("get_image_quotes", 1, "", "", "", "", "1")));
        assertEquals(Arrays.asList("28", "6", "2", "1"), mine.get(3));
    }

    @Test
    public void homeSections() throws Exception {
        List<List<String>> sections = new ArrayList<>();
        FeedItem[] today = new FeedItem[1];
        run(new QuotesLoadTask(new HomeDataCallback() {
            public void onStart() {
            }

            public void onEnd(String result, String message, ArrayList<Quote> featuredImage, ArrayList<Quote> latestImage,
                              ArrayList<Quote> popularImage, ArrayList<Quote> featuredText, ArrayList<Quote> latestText,
                              ArrayList<Quote> featuredText2, ArrayList<VideoItem> featuredVideo,
                              ArrayList<VideoItem> latestVideo, ArrayList<VideoItem> popularVideo, FeedItem todayQuote) {
                for (ArrayList<Quote> list : Arrays.asList(featuredImage, latestImage, featuredText, latestText)) {
                    List<String> ids = new ArrayList<>();
                    for (Quote q : list) ids.add(q.getId());
                    sections.add(list == featuredImage || list == featuredText ? sorted(ids) : ids);
                }
                sections.add(sorted(ids(featuredVideo)));
                sections.add(ids(latestVideo));
                today[0] = todayQuote;
                got = Arrays.<Object>asList(result, message, popularImage.size(), popularVideo.size());
            }
        }, request("get_home", 1, "", "", "", "", "1")));
        assertEquals(Arrays.asList("1", "", 4, 4), got);
        assertEquals(Arrays.asList(Arrays.asList("1", "6"), Arrays.asList("9", "8", "7", "6"), Arrays.asList("10", "15"),
                Arrays.asList("17", "16", "15", "14"), Arrays.asList("18", "23"), Arrays.asList("27", "26", "25", "24")), sections);
        assertEquals("image", today[0].getType());
        assertEquals("7", today[0].getQuote().getId());
    }

    @Test
    public void appDetailsAndCategoryLists() throws Exception {
        run(new AppDetailsTask(new AppDetailsCallback() {
            public void onStart() {
            }

            public void onEnd(String result, String success, String message) {
                got = Arrays.<Object>asList(result);
            }
        }, request("get_app_details", 0, "", "", "", "", "")));
        assertEquals("1", got.get(0));
        assertFalse(AppConfig.adConfig.getAppName().isEmpty());

        List<String> names = new ArrayList<>();
        run(new CategoryLoadTask2(new CategoryListener2() {
            public void onStart() {
            }

            public void onEnd(String result, String success, String message, ArrayList<Category> image,
                              ArrayList<Category> video, ArrayList<Category> text) {
                for (List<Category> list : Arrays.asList(image, video, text))
                    for (Category c : list) names.add(c.getId() + c.getName());
                got = Arrays.<Object>asList(result);
            }
        }, request("get_cat_list", 0, "", "", "", "", "")));
        assertEquals(Arrays.asList("1Love", "2Nature", "5Motivation", "6Music", "3Wisdom", "4Humour"), names);
    }

    /** A request the server cannot verify gets a status entry: lists stay empty, num -1, home takes the error shape. */
    @Test
    public void statusEntriesAndErrorShapes() throws Exception {
        RequestBody unsigned = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("data", "e30=").build();
        assertEquals(Arrays.asList("1", "-1", "Unauthorized access", new ArrayList<String>(), -1),
                run(new QuotesTask(quotes(), unsigned)));
        List<Object> home = new ArrayList<>();
        run(new QuotesLoadTask(new HomeDataCallback() {
            public void onStart() {
            }

            public void onEnd(String result, String message, ArrayList<Quote> a, ArrayList<Quote> b, ArrayList<Quote> c,
                              ArrayList<Quote> d, ArrayList<Quote> e, ArrayList<Quote> f, ArrayList<VideoItem> g,
                              ArrayList<VideoItem> h, ArrayList<VideoItem> i, FeedItem feed) {
                got = Arrays.<Object>asList(result, message, a.isEmpty(), feed == null);
            }
        }, unsigned));
        assertEquals(Arrays.asList("-1", "Unauthorized access", true, true), got);

        // No server at all: the helpers answer "" and the task reports "0".
        server.stop();
        assertEquals(Arrays.asList("0", "0", ""), run(new StatusTask(like(), request("quotes_report", 0, "1", "", "", "image", "1"))));
    }
}
