/*
 * Read-only event naming the item id, list index and type string of a like change; receivers learn
 * nothing of the new state or count.
 */
package app.model;

public class LikeChangeEvent {
    private String itemId;
    private int index;
    private String type;

    /**
     * Only index, itemId and type are kept; liked and likeCount are ignored.
     */
    public LikeChangeEvent(Boolean liked, int index, String likeCount, String itemId, String type) {
        this.index = index;
        this.itemId = itemId;
        this.type = type;
    }

    public String getItemId() {
        return itemId;
    }

    public int getIndex() {
        return index;
    }

    public String getType() {
        return type;
    }
}
