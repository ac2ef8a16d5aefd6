/*
 * Holds a type string with a Quote and a VideoItem, with getters only and no setters; since Quote
 * and VideoItem are Serializable too, the whole object serializes.
 */
package app.diary.model;

import java.io.Serializable;

/**
 * The quote of the day: a quote or a video, told apart by its type.
 */
public class FeedItem implements Serializable {

    private String type;
    private Quote quote;
    private VideoItem video;

    public FeedItem(String type, Quote quote, VideoItem video) {
        this.type = type;
        this.quote = quote;
        this.video = video;
    }

    public String getType() {
        return type;
    }

    public Quote getQuote() {
        return quote;
    }

    public VideoItem getVideo() {
        return video;
    }
}
