/*
 * Holds four strings that the constructor sets, returns three of them through getters, and
 * implements Serializable so instances can pass through Java object streams.
 */
package app.diary.item;

import java.io.Serializable;

/**
 * A category from the server.
 */
public class Category implements Serializable {

    private String id, name, image, thumbnail;

    /**
     * Stores each argument as given, with no null or format checks.
     */
    public Category(String id, String name, String image, String thumbnail) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.thumbnail = thumbnail;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
