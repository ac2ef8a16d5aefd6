/*
 * Mutable model for a video quote. The long constructor sets every server field, and setters later
 * change views, likes, the liked and favourite flags and the approval flag. It is Serializable, so
 * lists of it can travel in Intent extras, as the related-videos adapter sends them.
 */
package app.diary.model;

import java.io.Serializable;

/**
 * A video quote from the server.
 */
public class VideoItem implements Serializable {

    /**
     * type decides how a thumbnail is found: the related-videos adapter builds it from videoId for
     * "youtube" and uses thumbB for "local" and "facebook".
     */
    private String id, catId, categoryName, title, url, videoId, type, time, description;
    /**
     * Counts are strings; the related-videos adapter parses totalViews and totalLikes with
     * Integer.parseInt.
     */
    private String thumbB, thumbS, totalLikes, totalViews, totalDownloads;
    private boolean liked, favourite, quoteStatus;

    /**
     * Placeholder with id and title, empty text fields, zero counts and both flags false.
     */
    public VideoItem(String id, String title) {
        this(id, "", "", title, "", "", "", "", "", "", "", "0", "0", "0", false, false);
    }

    /**
     * Boolean arguments unbox into primitive fields, so a null throws NullPointerException.
     */
    public VideoItem(String id, String catId, String categoryName, String title, String url, String videoId,
                     String type, String time, String description, String thumbB, String thumbS,
                     String totalLikes, String totalViews, String totalDownloads, Boolean liked, Boolean favourite) {
        this.id = id;
        this.catId = catId;
        this.categoryName = categoryName;
        this.title = title;
        this.url = url;
        this.videoId = videoId;
        this.type = type;
        this.time = time;
        this.description = description;
        this.thumbB = thumbB;
        this.thumbS = thumbS;
        this.totalLikes = totalLikes;
        this.totalViews = totalViews;
        this.totalDownloads = totalDownloads;
        this.liked = liked;
        this.favourite = favourite;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getType() {
        return type;
    }

    public String getThumbnail() {
        return thumbB;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getTime() {
        return time;
    }

    public String getTotalViews() {
        return totalViews;
    }

    public void setTotalViews(String totalViews) {
        this.totalViews = totalViews;
    }

    public String getTotalLikes() {
        return totalLikes;
    }

    public void setTotalLikes(String totalLikes) {
        this.totalLikes = totalLikes;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    /**
     * Reads quoteStatus, which stays false until setQuoteStatus is called.
     */
    public boolean isApproved() {
        return quoteStatus;
    }

    public void setQuoteStatus(boolean quoteStatus) {
        this.quoteStatus = quoteStatus;
    }
}
