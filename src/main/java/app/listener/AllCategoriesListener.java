/*
 * Start and end callbacks for AllCategoriesLoadTask, whose onEnd passes the image, video and text
 * lists.
 */
package app.listener;

import java.util.ArrayList;

import app.diary.item.Category;

public interface AllCategoriesListener {
    void onStart();

    void onEnd(String result, String success, String message, ArrayList<Category> image,
               ArrayList<Category> video, ArrayList<Category> text);
}
