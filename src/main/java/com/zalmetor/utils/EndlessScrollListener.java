/*
 * Subclass it with onLoadMore, hand it the list's LinearLayoutManager and add it to a
 * RecyclerView. On each scroll event it compares the adapter's item count with the count seen at
 * the last request, and asks for the next page number when the last visible row nears the end. The
 * loading flag holds back further requests until the count grows; a shrunk count starts paging
 * again from page 1.
 */
package com.zalmetor.utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page once the last visible row comes within a few rows of the end. It asks
 * once per item count: the next request waits until the list has grown (or was emptied).
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager layoutManager;
    private int currentPage = 0;
    private int previousTotal = 0;
    private boolean loading = true;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        int total = layoutManager.getItemCount();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        if (total < previousTotal) {
            // The list was replaced with a shorter one: count pages again.
            currentPage = 0;
            previousTotal = total;
            // An emptied list stays blocked until items arrive, while a shorter non-empty list may
            // ask for page 1 on this same call.
            loading = total == 0;
        }
        if (loading && total > previousTotal) {
            loading = false;
            previousTotal = total;
        }
        // Example: total 20 and last visible row 15 give 15 + 5 >= 20, so onLoadMore(1, 20) runs;
        // no further request goes out until the count passes 20.
        if (!loading && lastVisible + VISIBLE_THRESHOLD >= total) {
            currentPage++;
            onLoadMore(currentPage, total);
            loading = true;
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
