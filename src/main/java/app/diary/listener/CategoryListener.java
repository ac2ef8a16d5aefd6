/*
 * Start and end callbacks for a category request; onEnd also delivers the categories.
 */
package app.diary.listener;

import java.util.ArrayList;

import app.diary.item.Category;

public interface CategoryListener {
    void onStart();

    void onEnd(String result, String success, String message, ArrayList<Category> categories);
}
