/*
 * Mutable model for an image or text quote: constructors set the server fields, and setters later
 * change the liked and favourite flags and the likes count. The one-argument constructor builds a
 * placeholder with only an id, and the longest one also sets background colour, font and font
 * colour.
 */
package app.diary.model;

import java.io.Serializable;

/**
 * An image or text quote from the server.
 */
public class Quote implements Serializable {

    /**
     * Counts stay strings; code that does arithmetic on them parses them, so they should hold
     * decimal integers.
     */
    private String id, catId, categoryName, imageB, imageS, quote, totalLikes, totalViews, totalDownloads;
    private boolean liked, favourite, quoteStatus;
    /**
     * Default to empty strings, which the 11-argument constructor leaves in place.
     */
    private String bgColor = "", font = "", fontColor = "";

    /**
     * Placeholder with the given id, empty text fields, zero counts and both flags false.
     */
    public Quote(String id) {
        this(id, "", "", "", "", "", "0", false, false, "0", "0");
    }

    /**
     * Boolean arguments are unboxed into primitive fields, so a null liked or favourite throws
     * NullPointerException.
     */
    public Quote(String id, String catId, String categoryName, String imageB, String imageS, String quote,
                 String totalLikes, Boolean liked, Boolean favourite, String totalViews, String totalDownloads) {
        this.id = id;
        this.catId = catId;
        this.categoryName = categoryName;
        this.imageB = imageB;
        this.imageS = imageS;
        this.quote = quote;
        this.totalLikes = totalLikes;
        this.liked = liked;
        this.favourite = favourite;
        this.totalViews = totalViews;
        this.totalDownloads = totalDownloads;
    }

    /**
     * Chains to the 11-argument constructor, then overwrites the three style fields.
     */
    public Quote(String id, String catId, String categoryName, String imageB, String imageS, String quote,
                 String totalLikes, Boolean liked, Boolean favourite, String totalViews, String totalDownloads,
                 String bgColor, String font, String fontColor) {
        this(id, catId, categoryName, imageB, imageS, quote, totalLikes, liked, favourite, totalViews, totalDownloads);
        this.bgColor = bgColor;
        this.font = font;
        this.fontColor = fontColor;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return imageB;
    }

    public String getQuote() {
        return quote;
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

    public String getBgColor() {
        return bgColor;
    }

    public String getFont() {
        return font;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setQuoteStatus(boolean quoteStatus) {
        this.quoteStatus = quoteStatus;
    }
}
