/*
 * Start and end callbacks for loading home content: onEnd carries the result, a message, several
 * image, text and video lists, and one FeedItem for the day's quote.
 */
package app.diary.listener;

import java.util.ArrayList;

import app.diary.model.FeedItem;
import app.diary.model.Quote;
import app.diary.model.VideoItem;

public interface HomeDataCallback {
    void onStart();

    void onEnd(String result, String message, ArrayList<Quote> featuredImage, ArrayList<Quote> latestImage,
               ArrayList<Quote> popularImage, ArrayList<Quote> featuredText, ArrayList<Quote> latestText,
               ArrayList<Quote> featuredText2, ArrayList<VideoItem> featuredVideo, ArrayList<VideoItem> latestVideo,
               ArrayList<VideoItem> popularVideo, FeedItem todayQuote);
}
