package app.model;

import app.diary.model.Quote;
import app.diary.model.VideoItem;

public class Tab  {

    private Quote owner;
    private int index;
    private String label;

    public Tab(Quote owner, int pageIndex, String label) {
        this.owner = owner;
        this.index = pageIndex;
        this.label = label;
    }

    /**
     * Tabs built from a VideoItem keep the video's id as their owner's id.
     */
    public Tab(VideoItem owner, int pageIndex, String label) {
        this.owner = new Quote(owner.getId());
        this.index = pageIndex;
        this.label = label;
    }

    public Quote getOwner() {
        return owner;
    }

    public int getIndex() {
        return index;
    }

    public String getLabel() {
        return label;
    }
}
