package app.model;

public class Category {
    private String name;
    private int id;
    private String title;

    /**
     * Only categoryId, className (stored as name) and title are kept; b and activity are ignored.
     */
    public Category(Boolean b, int categoryId, String activity, String className, String title) {
        this.id = categoryId;
        this.name = className;
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
