/*
 * Start and end callbacks for quote loading; onEnd carries the quotes and a number.
 */
package app.diary.listener;

import java.util.ArrayList;

import app.diary.model.Quote;

public interface QuotesCallback {
    void onStart();

    void onEnd(String result, String success, String message, ArrayList<Quote> quotes, int num);
}
