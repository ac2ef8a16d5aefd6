/*
 * Event naming a deleted item, its list index and a type string; a video is reduced to a
 * placeholder Quote that holds only its id.
 */
package app.model;

import app.diary.model.Quote;
import app.diary.model.VideoItem;

public class DeleteEvent  {

    private Quote item;
    private int index;
    private String type;

    /**
     * Keeps the Quote reference itself, not a copy.
     */
    public DeleteEvent(Quote item, int index, String type) {
        this.item = item;
        this.index = index;
        this.type = type;
    }

    /**
     * Events built from a VideoItem keep the video's id as their item's id.
     */
    public DeleteEvent(VideoItem item, int index, String type) {
        this.item = new Quote(item.getId());
        this.index = index;
        this.type = type;
    }

    public Quote getItem() {
        return item;
    }

    public int getIndex() {
        return index;
    }

    public String getType() {
        return type;
    }
}
