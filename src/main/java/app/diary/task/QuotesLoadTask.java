/*
 * Loads the home screen's quote feeds in one request and delivers them to a HomeDataCallback. The
 * constructor creates eight empty lists. doInBackground fills them, plus currentFeed, from the
 * QUOTES_DIARY object, and onPostExecute hands everything to onEnd on the UI thread along with a
 * result string. When QUOTES_DIARY is not an object, the server's msg and success are copied
 * instead and the lists stay empty. A parse exception makes the result "0", but lists filled
 * before it are still passed on.
 */
package app.diary.task;

import android.os.AsyncTask;

import app.diary.listener.HomeDataCallback;
import app.diary.model.FeedItem;
import app.diary.model.Quote;
import app.diary.model.VideoItem;

import com.zalmetor.utils.HttpUtils;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuotesLoadTask extends AsyncTask<String, String, String> {

    private HomeDataCallback listener;
    /**
     * Set only in the branch where QUOTES_DIARY is not an object; on a full load it stays "".
     */
    private String message = "";
    private RequestBody httpParams;
    /**
     * One list per image or text section of the response. They are created in the constructor, so
     * onEnd receives empty lists rather than null ones even when parsing fails.
     */
    private ArrayList<Quote> featuredImageQuotes, latestImageQuotes, popularImageQuotes, featuredTextQuotes,
            latestTextQuotes;
    /**
     * One list per video section, filled the same way as the quote lists and never null.
     */
    private ArrayList<VideoItem> featuredVideoQuotes, latestVideoQuotes,
            popularVideoQuotes;
    /**
     * Stays null unless today_quote has at least one element that parses, so the listener has to
     * handle null.
     */
    private FeedItem currentFeed;

    public QuotesLoadTask(HomeDataCallback listener, RequestBody httpParams) {
        super();
        this.listener = listener;
        this.httpParams = httpParams;
        featuredImageQuotes = new ArrayList<Quote>();
        latestImageQuotes = new ArrayList<Quote>();
        popularImageQuotes = new ArrayList<Quote>();
        featuredTextQuotes = new ArrayList<Quote>();
        latestTextQuotes = new ArrayList<Quote>();
        featuredVideoQuotes = new ArrayList<VideoItem>();
        latestVideoQuotes = new ArrayList<VideoItem>();
        popularVideoQuotes = new ArrayList<VideoItem>();

    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before the request starts, so the listener is told before any
        // network work begins.
        listener.onStart();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        String response = HttpUtils.postRequest("https://app-server.example/api/api.php",
                httpParams);
        // Doubles as the return value: "1" once every section has parsed, the server's own value
        // in the error branch, and "0" on an exception.
        String success = "0";
        try {
            JSONObject jsonObject = new JSONObject(response);
            // get throws when QUOTES_DIARY is missing, which yields "0". An object means a full
            // payload; anything else is read as the error array.
            if (jsonObject.get("QUOTES_DIARY") instanceof JSONObject) {
                JSONObject rootObj = jsonObject
                        .getJSONObject("QUOTES_DIARY");

                // Each section key is required, because getJSONArray throws when it is absent.
                // Parsing stops there, leaving this and all later lists empty while earlier lists
                // keep their items.
                JSONArray featuredImageQuotesArr = rootObj.getJSONArray("featured_image_quotes");
                // Items are appended in array order, so each list keeps the server's ordering.
                for (int i = 0; i < featuredImageQuotesArr.length(); i++) {
                    JSONObject quoteObj = featuredImageQuotesArr.getJSONObject(i);

                    String id = quoteObj.getString("id");
                    String catId = quoteObj.getString("cat_id");
                    // Only spaces are escaped for use in URLs: "sunset quote.jpg" becomes
                    // "sunset%20quote.jpg". Any other character passes through unchanged.
                    String imgB = quoteObj.getString("quote_image_b").replace(" ", "%20");
                    String imgS = quoteObj.getString("quote_image_s").replace(" ", "%20");
                    // parseBoolean returns true only for "true", in any letter case, so a server
                    // value of "1" or "yes" gives false.
                    Boolean like = Boolean.parseBoolean(quoteObj.getString("already_like"));
                    Boolean favourite = Boolean.parseBoolean(quoteObj.getString("already_favourite"));
                    // Counts are kept as the strings received; nothing here checks that they are
                    // numeric.
                    String views = quoteObj.getString("total_views");
                    String likes = quoteObj.getString("quotes_likes");
                    String downloads = quoteObj.getString("total_download");
                    //Image quote
                    final Quote q = new Quote(id, catId, "", imgB, imgS, "", likes,
                            like, favourite, views, downloads);
                    // Image quotes get an empty category name and empty quote text, because only
                    // the two image URLs describe them.
                    featuredImageQuotes.add(q);
                }

                // Parsed exactly like the featured image section; only the source key and the
                // target list differ.
                JSONArray latestImageQuotesArr = rootObj.getJSONArray("latest_image_quotes");
                for (int i = 0; i < latestImageQuotesArr.length(); i++) {
                    JSONObject quoteObj = latestImageQuotesArr.getJSONObject(i);

                    String id = quoteObj.getString("id");
                    String catId = quoteObj.getString("cat_id");
                    String imgB = quoteObj.getString("quote_image_b").replace(" ", "%20");
                    String imgS = quoteObj.getString("quote_image_s").replace(" ", "%20");
                    Boolean like = Boolean.parseBoolean(quoteObj.getString("already_like"));
                    Boolean favourite = Boolean.parseBoolean(quoteObj.getString("already_favourite"));
                    String views = quoteObj.getString("total_views");
                    String likes = quoteObj.getString("quotes_likes");
                    String downloads = quoteObj.getString("total_download");
                    //Image quote
                    final Quote q = new Quote(id, catId, "", imgB, imgS, "", likes,
                            like, favourite, views, downloads);
                    latestImageQuotes.add(q);
                }

                // Same parsing as the other image sections, into popularImageQuotes.
                JSONArray popularImageQuotesArr = rootObj.getJSONArray("popular_image_quotes");
                for (int i = 0; i < popularImageQuotesArr.length(); i++) {
                    JSONObject quoteObj = popularImageQuotesArr.getJSONObject(i);

                    String id = quoteObj.getString("id");
                    String catId = quoteObj.getString("cat_id");
                    String imgB = quoteObj.getString("quote_image_b").replace(" ", "%20");
                    String imgS = quoteObj.getString("quote_image_s").replace(" ", "%20");
                    Boolean like = Boolean.parseBoolean(quoteObj.getString("already_like"));
                    Boolean favourite = Boolean.parseBoolean(quoteObj.getString("already_favourite"));
                    String views = quoteObj.getString("total_views");
                    String likes = quoteObj.getString("quotes_likes");
                    String downloads = quoteObj.getString("total_download");
                    //Image quote
                    final Quote q = new Quote(id, catId, "", imgB, imgS, "", likes,
                            like, favourite, views, downloads);
                    popularImageQuotes.add(q);
                }

                // Text quotes carry text and three style keys (quote_bg, quote_font,
                // quote_font_color) instead of images, and all of these keys are required here.
                JSONArray featuredTextQuotesArr = rootObj.getJSONArray("featured_text_quotes");
                for (int i = 0; i < featuredTextQuotesArr.length(); i++) {
                    JSONObject quoteObj = featuredTextQuotesArr.getJSONObject(i);

                    String id = quoteObj.getString("id");
                    String catId = quoteObj.getString("cat_id");
                    String bgs = quoteObj.getString("quote_bg");
                    String fts = quoteObj.getString("quote_font");
                    String fcs = quoteObj.getString("quote_font_color");
                    String quote = quoteObj.getString("quote");

                    Boolean like = Boolean.parseBoolean(quoteObj.getString("already_like"));
                    Boolean favourite = Boolean.parseBoolean(quoteObj.getString("already_favourite"));
                    String views = quoteObj.getString("total_views");
                    String likes = quoteObj.getString("quotes_likes");
                    String downloads = quoteObj.getString("total_download");
                    // text quotes
                    final Quote q = new Quote(id, catId, "", "", "", quote, likes,
                            like, favourite, views, downloads, bgs, fts, fcs);
                    // The image URLs are passed as empty strings, and the three style values go
                    // through the longer Quote constructor.
                    featuredTextQuotes.add(q);
                }

                // Same parsing as the featured text section, into latestTextQuotes.
                JSONArray latestTextQuotesArr = rootObj.getJSONArray("latest_text_quotes");
                for (int i = 0; i < latestTextQuotesArr.length(); i++) {
                    JSONObject quoteObj = latestTextQuotesArr.getJSONObject(i);

                    String id = quoteObj.getString("id");
                    String catId = quoteObj.getString("cat_id");
                    String bgs = quoteObj.getString("quote_bg");
                    String fts = quoteObj.getString("quote_font");
                    String fcs = quoteObj.getString("quote_font_color");
                    String quote = quoteObj.getString("quote");

                    Boolean like = Boolean.parseBoolean(quoteObj.getString("already_like"));
                    Boolean favourite = Boolean.parseBoolean(quoteObj.getString("already_favourite"));
                    String views = quoteObj.getString("total_views");
                    String likes = quoteObj.getString("quotes_likes");
                    String downloads = quoteObj.getString("total_download");
                    // text quotes
                    final Quote q = new Quote(id, catId, "", "", "", quote, likes,
                            like, favourite, views, downloads, bgs, fts, fcs);
                    latestTextQuotes.add(q);
                }

                // Parsed after the text sections and before the video sections, so a failure in a
                // later video section still leaves currentFeed set.
                JSONArray todayQuote = rootObj.getJSONArray("today_quote");
                // Each element replaces currentFeed, so when several are sent only the last one is
                // delivered.
                for (int i = 0; i < todayQuote.length(); i++) {
                    JSONObject todayQuoteObj = todayQuote.getJSONObject(i);

                    // Only the exact type "video" builds a VideoItem. Any other value, such as
                    // "image" or "text", is read as a Quote, and the type string is stored in the
                    // FeedItem unchanged.
                    if (todayQuoteObj.getString("type").equals(
                            "video")) {
                        String id = todayQuoteObj.getString("id");
                        String catId = todayQuoteObj.getString("cat_id");
                        // Category name and both thumbnails are optional here and default to "";
                        // every other video key is required and throws when absent.
                        String catName = todayQuoteObj.has("category_name") ? todayQuoteObj.getString("category_name") : "";
                        String vThumbB = todayQuoteObj.has("video_thumbnail_b") ? todayQuoteObj.getString("video_thumbnail_b").replace(" ", "%20") : "";
                        String vThumbS = todayQuoteObj.has("video_thumbnail_s") ? todayQuoteObj.getString("video_thumbnail_s").replace(" ", "%20") : "";
                        String vName = todayQuoteObj.getString("video_title");
                        String vDuration = todayQuoteObj.getString("video_duration");
                        String vSource = todayQuoteObj.getString("video_url");
                        String vID = todayQuoteObj.getString("video_id");
                        String vDescription = todayQuoteObj.getString("video_description");
                        String vType = todayQuoteObj.getString("video_type");
                        todayQuoteObj.getString("rate_avg");

                        Boolean like = Boolean.parseBoolean(todayQuoteObj.getString("already_like"));
                        Boolean favourite = Boolean.parseBoolean(todayQuoteObj.getString("already_favourite"));
                        String views = todayQuoteObj.getString("total_views");
                        // Video likes come from total_likes, whereas quotes read quotes_likes.
                        String likes = todayQuoteObj.getString("total_likes");
                        String downloads = todayQuoteObj.getString("total_download");

                        // Video Quote
                        final VideoItem vi = new VideoItem(id, catId, catName, vName,
                                vSource, vID, vType, vDuration, vDescription,
                                vThumbB, vThumbS, likes, views, downloads,
                                like, favourite);
                        // The FeedItem holds exactly one payload, with the other slot null.
                        currentFeed = new FeedItem(todayQuoteObj.getString("type"), null, vi);

                    } else {
                        String id = todayQuoteObj.getString("id");
                        String catId = todayQuoteObj.getString("cat_id");
                        String catName = todayQuoteObj.has("category_name") ? todayQuoteObj.getString("category_name") : "";
                        // Both image URLs and the text block are optional, so one Quote shape
                        // serves both kinds: an image quote ends up with empty text and style, and
                        // a text quote with empty URLs.
                        String imgB = todayQuoteObj.has("quote_image_b") ? todayQuoteObj.getString("quote_image_b").replace(" ", "%20") : "";
                        String imgS = todayQuoteObj.has("quote_image_s") ? todayQuoteObj.getString("quote_image_s").replace(" ", "%20") : "";
                        String quote = "";
                        String bgs = "";
                        String fts = "";
                        String fcs = "";
                        // The three style keys are read only together with quote, and they become
                        // required as soon as quote is present.
                        if (todayQuoteObj.has("quote")) {
                            quote = todayQuoteObj.getString("quote");
                            bgs = todayQuoteObj.getString("quote_bg");
                            fts = todayQuoteObj.getString("quote_font");
                            fcs = todayQuoteObj.getString("quote_font_color");
                        }

                        Boolean like = Boolean.parseBoolean(todayQuoteObj.getString("already_like"));
                        Boolean favourite = Boolean.parseBoolean(todayQuoteObj.getString("already_favourite"));
                        String views = todayQuoteObj.getString("total_views");
                        String likes = todayQuoteObj.getString("quotes_likes");
                        String downloads = todayQuoteObj.getString("total_download");
                        // Image or text quote
                        final Quote q = new Quote(id, catId, catName, imgB, imgS, quote, likes,
                                like, favourite, views, downloads, bgs, fts, fcs);
                        // Unlike the list sections, today's quote keeps its category name when the
                        // server sends one.
                        currentFeed = new FeedItem(todayQuoteObj.getString("type"), q, null);
                    }
                }

                // The three video sections share one parsing pattern. It matches today's video
                // branch, with each item appended to a list instead of stored in currentFeed.
                JSONArray featuredVideoQuotesArr = rootObj.getJSONArray("featured_video_quotes");
                for (int i = 0; i < featuredVideoQuotesArr.length(); i++) {
                    JSONObject quoteObj = featuredVideoQuotesArr.getJSONObject(i);
                    String id = quoteObj.getString("id");
                    String catId = quoteObj.getString("cat_id");
                    String catName = quoteObj.has("category_name") ? quoteObj.getString("category_name") : "";
                    String vThumbB = quoteObj.has("video_thumbnail_b") ? quoteObj.getString("video_thumbnail_b").replace(" ", "%20") : "";
                    String vThumbS = quoteObj.has("video_thumbnail_s") ? quoteObj.getString("video_thumbnail_s").replace(" ", "%20") : "";
                    String vName = quoteObj.getString("video_title");
                    String vDuration = quoteObj.getString("video_duration");
                    String vSource = quoteObj.getString("video_url");
                    String vID = quoteObj.getString("video_id");
                    String vDescription = quoteObj.getString("video_description");
                    String vType = quoteObj.getString("video_type");
                    quoteObj.getString("rate_avg");

                    Boolean like = Boolean.parseBoolean(quoteObj.getString("already_like"));
                    Boolean favourite = Boolean.parseBoolean(quoteObj.getString("already_favourite"));
                    String views = quoteObj.getString("total_views");
                    String likes = quoteObj.getString("total_likes");
                    String downloads = quoteObj.getString("total_download");

                    // Video Quote
                    final VideoItem vi = new VideoItem(id, catId, catName, vName,
                            vSource, vID, vType, vDuration, vDescription,
                            vThumbB, vThumbS, likes, views, downloads, like,
                            favourite);
                    // The item is added only after every required key has been read, so a failing
                    // element never leaves a partial entry.
                    featuredVideoQuotes.add(vi);

                }

                // Same parsing as featured videos, into latestVideoQuotes.
                JSONArray latestVideoQuotesArr = rootObj.getJSONArray("latest_video_quotes");
                for (int i = 0; i < latestVideoQuotesArr.length(); i++) {
                    JSONObject quoteObj = latestVideoQuotesArr.getJSONObject(i);
                    String id = quoteObj.getString("id");
                    String catId = quoteObj.getString("cat_id");
                    String catName = quoteObj.has("category_name") ? quoteObj.getString("category_name") : "";
                    String vThumbB = quoteObj.has("video_thumbnail_b") ? quoteObj.getString("video_thumbnail_b").replace(" ", "%20") : "";
                    String vThumbS = quoteObj.has("video_thumbnail_s") ? quoteObj.getString("video_thumbnail_s").replace(" ", "%20") : "";
                    String vName = quoteObj.getString("video_title");
                    String vDuration = quoteObj.getString("video_duration");
                    String vSource = quoteObj.getString("video_url");
                    String vID = quoteObj.getString("video_id");
                    String vDescription = quoteObj.getString("video_description");
                    String vType = quoteObj.getString("video_type");
                    quoteObj.getString("rate_avg");

                    Boolean like = Boolean.parseBoolean(quoteObj.getString("already_like"));
                    Boolean favourite = Boolean.parseBoolean(quoteObj.getString("already_favourite"));
                    String views = quoteObj.getString("total_views");
                    String likes = quoteObj.getString("total_likes");
                    String downloads = quoteObj.getString("total_download");

                    // Video Quote
                    final VideoItem vi = new VideoItem(id, catId, catName, vName,
                            vSource, vID, vType, vDuration, vDescription,
                            vThumbB, vThumbS, likes, views, downloads, like,
                            favourite);
                    latestVideoQuotes.add(vi);

                }

                // Same parsing as featured videos, into popularVideoQuotes.
                JSONArray popularVideoQuotesArr = rootObj.getJSONArray("popular_video_quotes");
                for (int i = 0; i < popularVideoQuotesArr.length(); i++) {
                    JSONObject quoteObj = popularVideoQuotesArr.getJSONObject(i);
                    String id = quoteObj.getString("id");
                    String catId = quoteObj.getString("cat_id");
                    String catName = quoteObj.has("category_name") ? quoteObj.getString("category_name") : "";
                    String vThumbB = quoteObj.has("video_thumbnail_b") ? quoteObj.getString("video_thumbnail_b").replace(" ", "%20") : "";
                    String vThumbS = quoteObj.has("video_thumbnail_s") ? quoteObj.getString("video_thumbnail_s").replace(" ", "%20") : "";
                    String vName = quoteObj.getString("video_title");
                    String vDuration = quoteObj.getString("video_duration");
                    String vSource = quoteObj.getString("video_url");
                    String vID = quoteObj.getString("video_id");
                    String vDescription = quoteObj.getString("video_description");
                    String vType = quoteObj.getString("video_type");
                    quoteObj.getString("rate_avg");

                    Boolean like = Boolean.parseBoolean(quoteObj.getString("already_like"));
                    Boolean favourite = Boolean.parseBoolean(quoteObj.getString("already_favourite"));
                    String views = quoteObj.getString("total_views");
                    String likes = quoteObj.getString("total_likes");
                    String downloads = quoteObj.getString("total_download");

                    // Video Quote
                    final VideoItem vi = new VideoItem(id, catId, catName, vName,
                            vSource, vID, vType, vDuration, vDescription,
                            vThumbB, vThumbS, likes, views, downloads, like,
                            favourite);
                    popularVideoQuotes.add(vi);

                }
                // Reached only when every section above has parsed; a section with an empty array
                // still counts as success.
                success = "1";
            } else {
                // Only the first element of the error array is read, and an empty array throws,
                // giving "0".
                JSONArray jsonArray = jsonObject
                        .getJSONArray("QUOTES_DIARY");
                message = jsonArray.getJSONObject(0).getString("msg");
                // The server's own success string becomes the result, for example "0" with the
                // reason placed in message.
                success = jsonArray.getJSONObject(0).getString("success");
            }
            return success;
        } catch (Exception e) {
            // Lists and currentFeed filled before the exception are kept, so onEnd may receive
            // partial data together with result "0".
            e.printStackTrace();
            success = "0";
            return success;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // currentFeed is the last argument and may be null when today_quote was empty or not
        // reached.
        listener.onEnd(result, message, featuredImageQuotes, latestImageQuotes, popularImageQuotes, featuredTextQuotes, latestTextQuotes, featuredTextQuotes, featuredVideoQuotes, latestVideoQuotes, popularVideoQuotes, currentFeed);
        super.onPostExecute(result);
    }
}
