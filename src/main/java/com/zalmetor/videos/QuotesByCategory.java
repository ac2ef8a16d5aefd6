/*
 * Shows one category's quotes from the server in a RecyclerView and fetches the next page each
 * time the list is scrolled to its end. onCreate reads the "cid", "pos" and "cname" extras, picks
 * a two-column grid for images or a single column for text, and starts the first loadQuotes. Each
 * successful, non-empty reply is appended to quotes and allQuotes and advances pageNumber, so the
 * next request asks for the following page. An empty page sets reachedEnd, which stops further
 * loads. The adapter is created on the first page and only notified afterwards.
 */
package com.zalmetor.videos;

import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.diary.listener.QuotesCallback;
import app.diary.model.Quote;
import app.diary.task.QuotesTask;
import app.pager.ImageQuotesAdapter;
import app.pager.TextQuotesAdapter;

import com.zalmetor.utils.ApiHelper;
import com.zalmetor.utils.AppConfig;
import com.zalmetor.utils.EndlessScrollListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * The image ("pos" 0) or text (any other "pos") quotes of the category passed in as "cid" and
 * "cname", a page at a time as the list scrolls, like VideosByCategory does for videos.
 */
public class QuotesByCategory extends AppCompatActivity {
    /**
     * quotes and allQuotes receive the same items on every page, and both are handed to the
     * adapter.
     */
    ArrayList<Quote> quotes = new ArrayList<>();
    ArrayList<Quote> allQuotes = new ArrayList<>();
    ApiHelper appHelper;
    CircularProgressBar progressBar;
    ImageQuotesAdapter imageAdapter;
    TextQuotesAdapter textAdapter;
    LinearLayout emptyLayout;
    TextView emptyText;
    RecyclerView recyclerView;
    String categoryId;
    /**
     * image is fixed in onCreate; reachedEnd stays true once a page comes back empty.
     */
    boolean image, reachedEnd;
    /**
     * The page the next request asks for; it rises by one only after a non-empty page, so a failed
     * or offline attempt retries the same page.
     */
    int pageNumber = 1;

    private void showResultOrMessage(boolean isSuccess, String message) {
        // The list is shown only when the call worked and something is loaded, so a status reply
        // on an empty list shows its message instead.
        if (isSuccess && quotes.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            return;
        }
        emptyText.setText(message);
        emptyLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void hideLoader() {
        // Only one of the two adapters is ever created, chosen by image.
        if (imageAdapter != null) {
            imageAdapter.hideLoader();
        } else if (textAdapter != null) {
            textAdapter.hideLoader();
        }
    }

    private void loadQuotes() {
        // Offline, nothing is sent, and the message replaces the list even if pages are already
        // loaded.
        if (!appHelper.isNetworkAvailable()) {
            showResultOrMessage(false, getString(R.string.err_internet_not_conn));
            progressBar.setVisibility(View.GONE);
            return;
        }
        // The request names the image or text method and sends pageNumber, categoryId and the
        // current user's id; it is built when loadQuotes runs, so each call uses the pageNumber of
        // that moment.
        new QuotesTask(new QuotesCallback() {
            @Override
            public void onStart() {
                // The spinner replaces the list only on the first page; later pages keep the list
                // on screen while the adapter's loader row shows.
                if (quotes.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onEnd(String result, String success, String message, ArrayList<Quote> items, int totalItems) {
                // result "1" means a reply was read. success "-2" carries a status message and
                // "-1" an unauthorized access, and both leave any loaded quotes on screen.
                if (result.equals("1")) {
                    if (success.equals("-2")) {
                        appHelper.showStatusMessage(message);
                        showResultOrMessage(true, message);
                    } else if (success.equals("-1")) {
                        appHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                        showResultOrMessage(true, message);
                    } else if (items.size() != 0) {
                        allQuotes.addAll(items);
                        quotes.addAll(items);
                        pageNumber++;
                        // For example, a page 1 of 4 quotes builds the adapter and sets pageNumber
                        // to 2. A page 2 of 1 quote then appends to the same lists, notifies the
                        // adapter and sets pageNumber to 3, leaving 5 rows.
                        if (imageAdapter != null || textAdapter != null) {
                            recyclerView.getAdapter().notifyDataSetChanged();
                        } else if (image) {
                            imageAdapter = new ImageQuotesAdapter(QuotesByCategory.this, false, quotes, allQuotes);
                            recyclerView.setAdapter(imageAdapter);
                        } else {
                            textAdapter = new TextQuotesAdapter(QuotesByCategory.this, false, quotes, allQuotes);
                            recyclerView.setAdapter(textAdapter);
                        }
                        showResultOrMessage(true, getString(R.string.err_no_quotes_found));
                    } else {
                        // An empty page marks the end: from then on, onLoadMore only hides the
                        // loader row instead of calling loadQuotes.
                        reachedEnd = true;
                        hideLoader();
                        showResultOrMessage(true, getString(R.string.err_no_quotes_found));
                    }
                } else {
                    showResultOrMessage(false, getString(R.string.err_server));
                }
                // The spinner is hidden after every reply, whatever its outcome.
                progressBar.setVisibility(View.GONE);
            }
        }, appHelper.buildRequest(image ? "get_image_quotes_cat_id" : "get_text_quotes_cat_id", pageNumber, "", "", "", categoryId, "", "", "", "", "", "", "", "", "", AppConfig.currentUser.getId(), "", null, null)).execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quotes_by_cat);
        categoryId = getIntent().getStringExtra("cid");
        // A "pos" of 0, or a missing "pos", selects image quotes.
        image = getIntent().getIntExtra("pos", 0) == 0;
        Toolbar toolbar = findViewById(R.id.tb_quotes_by_cat);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("cname"));
        appHelper = new ApiHelper(this);

        progressBar = findViewById(R.id.pb_quote_by_cat);
        emptyLayout = findViewById(R.id.ll_empty);
        emptyText = findViewById(R.id.tv_empty);
        recyclerView = findViewById(R.id.rv_quote_by_cat);
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager;
        if (image) {
            final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The loader row takes the whole width.
                    return imageAdapter.isLoaderPosition(position) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
            layoutManager = gridLayoutManager;
        } else {
            layoutManager = new LinearLayoutManager(this);
        }
        recyclerView.setLayoutManager(layoutManager);
        // Reaching the end of the list calls onLoadMore, which posts loadQuotes to the main thread
        // 500 ms later rather than requesting at the moment of the scroll.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!reachedEnd) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadQuotes();
                        }
                    }, 500);
                } else {
                    hideLoader();
                }
            }
        });
        // The try-again button repeats the request for the current pageNumber.
        findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadQuotes();
            }
        });
        loadQuotes();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow acts as the back button.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
