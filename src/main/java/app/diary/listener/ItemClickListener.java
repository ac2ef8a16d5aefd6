/*
 * Click callback reporting a row position and a type string.
 */
package app.diary.listener;

public interface ItemClickListener {
    void onItemClick(int position, String type);
}
