package app.listener;

import java.util.ArrayList;

import app.diary.item.Category;

public interface CategoryListener2 {
    void onStart();

    void onEnd(String result, String success, String message, ArrayList<Category> image,
               ArrayList<Category> video, ArrayList<Category> text);
}
