/*
 * A ViewPager shows one image quote per page from the list passed in the intent. The like row, the
 * favourite icon and the buttons act on the page on screen. Each server action runs as a task
 * whose callback updates the quote in quoteList. For like and delete, the callback also finds the
 * same quote by id in QuoteStore's shown list, refills the store's full list from quoteList and
 * posts an event. type is built into the request method names and the events.
 */
package com.zalmetor.videos;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.diary.listener.LikeCallback;
import app.diary.listener.QuotesCallback;
import app.diary.model.Quote;
import app.diary.task.QuotesTask;
import app.diary.task.ResultTask;
import app.diary.task.DeleteTask;
import app.diary.task.StatusFetchTask;
import app.model.LikeChangeEvent;
import app.model.EventBusHolder;
import app.model.DeleteEvent;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.zalmetor.utils.ApiHelper;
import com.zalmetor.utils.AppConfig;
import com.zalmetor.utils.QuoteStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Pages through the image quotes of "arr" from "pos", with like, favourite, share and set as
 * wallpaper for the quote on screen, and delete when the list is the user's own ("user").
 * Like and delete are mirrored into QuoteStore and announced on the event bus, as VideoDetails
 * does. QuoteDetailsText shows text quotes the same way.
 */
public class QuoteDetailsImage extends AppCompatActivity {

    /**
     * Request names are built as "get_" + type + ..., so this value picks the server's image
     * methods, e.g. get_image_like.
     */
    String type = "image";
    ArrayList<Quote> quoteList;
    ViewPager viewPager;
    ApiHelper helper;
    ImageView likeIcon;
    TextView likeText;
    MenuItem favMenuItem;
    /**
     * Picasso holds its targets weakly, so this field keeps the download target alive until the
     * bitmap arrives.
     */
    Target saveTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote_details);
        Toolbar toolbar = findViewById(R.id.toolbar_quote_details);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        helper = new ApiHelper(this);
        // Unchecked cast: "arr" must hold an ArrayList of Quote, and pos must be a valid index
        // into it.
        quoteList = (ArrayList<Quote>) getIntent().getSerializableExtra("arr");
        likeIcon = findViewById(R.id.iv_quote_like);
        likeText = findViewById(R.id.tv_quote_like);

        viewPager = findViewById(R.id.vp_quote_details);
        int pos = getIntent().getIntExtra("pos", 0);
        // An empty image together with empty text marks an id-only entry. The pager gets no
        // adapter until loadQuote has filled that entry in.
        if (quoteList.get(pos).getImage().equals("") && quoteList.get(pos).getQuote().equals("")) {
            loadQuote(pos);
        } else {
            showPages(pos);
        }
        // The listener is added after the first showPages, which sets the first page's likes
        // itself. From here on, the likes and the favourite icon follow each swipe.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showLikes();
                setFavIcon(quoteList.get(position).isFavourite());
            }
        });

        findViewById(R.id.ll_quote_like).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user who is not logged in goes to the login screen instead, and no like is
                // sent.
                if (AppConfig.isLoggedIn) {
                    toggleLike(viewPager.getCurrentItem());
                } else {
                    helper.openLogin();
                }
            }
        });
        View wallpaperButton = findViewById(R.id.tv_quote_wallpaper);
        // With type "image", the wallpaper button shows.
        wallpaperButton.setVisibility(type.equals("image") ? View.VISIBLE : View.GONE);
        wallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage();
            }
        });
        // The delete button stays hidden unless the intent marks the list as the user's own.
        if (getIntent().getBooleanExtra("user", false)) {
            View deleteButton = findViewById(R.id.tv_quote_delete);
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog();
                }
            });
        }
    }

    /** Pages through quoteList from pos. */
    private void showPages(int pos) {
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return quoteList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so an identity check is
                // enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = createPage(quoteList.get(position));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages the pager drops are removed, so only those near the current one stay
                // built.
                container.removeView((View) object);
            }
        });
        // setCurrentItem must follow setAdapter, and showLikes comes after it because it reads the
        // current item.
        viewPager.setCurrentItem(pos);
        showLikes();
    }

    /**
     * Loads the quote at pos, which came with its id alone (from a notification), puts the
     * server's copy in its place here and in QuoteStore, then shows the pages.
     */
    private void loadQuote(final int pos) {
        // Without a network, a toast is all that happens and no pages appear.
        if (!helper.isNetworkAvailable()) {
            helper.showToast(getString(R.string.err_internet_not_conn));
            return;
        }
        final Quote quote = quoteList.get(pos);
        new QuotesTask(new QuotesCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String result, String success, String message, ArrayList<Quote> quotes, int num) {
                if (!result.equals("1")) {
                    helper.showToast(getString(R.string.err_server));
                } else if (success.equals("-1") || success.equals("-2")) {
                    if (success.equals("-2")) {
                        helper.showStatusMessage(message);
                    } else {
                        helper.showErrorDialog(getString(R.string.error_unauth_access), message);
                    }
                } else if (quotes.size() == 0) {
                    helper.showToast(getString(R.string.err_no_quotes_found));
                } else {
                    // The id-only quote is looked up by id, so its entry in the shown list is
                    // replaced even when its index there differs from pos.
                    int shownIndex = findShownIndex(quote);
                    if (shownIndex >= 0) {
                        QuoteStore.getInstance().getQuotes().set(shownIndex, quotes.get(0));
                    }
                    // Only the first quote in the answer is used.
                    quoteList.set(pos, quotes.get(0));
                    showPages(pos);
                    setFavIcon(quotes.get(0).isFavourite());
                }
            }
        }, helper.buildRequest("get_" + type + "_single_quotes_id", 0, quote.getId(), "", "", "", "", "", "", "", "", "", "", "", "", AppConfig.currentUser.getId(), "", null, null)).execute();
    }

    /** The page of one quote: the image, filling the page. */
    View createPage(Quote quote) {
        ImageView imageView = new ImageView(this);
        Picasso.get().load(quote.getImage()).placeholder(R.drawable.placeholder).into(imageView);
        return imageView;
    }

    /** Shares the quote on screen: an image as the file saved under the app's folder. */
    void share(Quote quote) {
        helper.shareImage("share", quote.getImage(), quote.getId());
    }

    private void showLikes() {
        Quote quote = quoteList.get(viewPager.getCurrentItem());
        // The like count is kept as a string and parsed here, so a non-numeric value throws.
        likeText.setText(ApiHelper.formatCount(Integer.parseInt(quote.getTotalLikes())));
        likeIcon.setImageResource(quote.isLiked() ? R.mipmap.ic_like_grey_hover : R.mipmap.ic_like_grey);
    }

    private void setFavIcon(boolean isFav) {
        // The options menu is built after onCreate, so calls made before onCreateOptionsMenu do
        // nothing, and that method sets the icon itself.
        if (favMenuItem != null) {
            favMenuItem.setIcon(isFav ? R.mipmap.ic_fav_hover : R.mipmap.ic_fav);
        }
    }

    // Index of the quote in the shown list, which may hold null ad slots, or -1
    private int findShownIndex(Quote quote) {
        ArrayList<Quote> shown = QuoteStore.getInstance().getQuotes();
        for (int i = 0; i < shown.size(); i++) {
            // Null entries are ad slots and are skipped; the first match by id wins.
            if (shown.get(i) != null && shown.get(i).getId().equals(quote.getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Likes or unlikes the quote at index as the server answers, then writes the new state into
     * the shown list and the full list of QuoteStore and posts a sticky LikeChangeEvent.
     */
    private void toggleLike(final int index) {
        if (!helper.isNetworkAvailable()) {
            helper.showToast(getString(R.string.err_internet_not_conn));
            return;
        }
        // The request sends "1" to like and "0" to unlike, the opposite of the quote's current
        // isLiked.
        final Quote quote = quoteList.get(index);
        new ResultTask(new LikeCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String result, String success, String message) {
                // When result is not "1", nothing changes and no message shows.
                if (result.equals("1")) {
                    // The answer decides the new state: success "1" means liked now. Example:
                    // totalLikes "12" becomes "13" on a like and "11" on an unlike.
                    boolean liked = success.equals("1");
                    String likeCount = String.valueOf(Integer.parseInt(quote.getTotalLikes()) + (liked ? 1 : -1));
                    quote.setLiked(liked);
                    quote.setTotalLikes(likeCount);
                    int shownIndex = findShownIndex(quote);
                    if (shownIndex >= 0) {
                        QuoteStore.getInstance().getQuotes().set(shownIndex, quote);
                    }
                    // The full list is rebuilt from this screen's list, so it takes on quoteList's
                    // order and changes.
                    QuoteStore.getInstance().getAllQuotes().clear();
                    QuoteStore.getInstance().getAllQuotes().addAll(quoteList);
                    // The event carries the index in this screen's list together with the quote id
                    // and type.
                    EventBusHolder.getBus().postSticky(new LikeChangeEvent(liked, index, likeCount, quote.getId(), type));
                    showLikes();
                    helper.showToast(message);
                }
            }
        }, helper.buildRequest("get_" + type + "_like", 0, quote.getId(), "", quote.isLiked() ? "0" : "1", "", "", "", "", "", "", "", "", "", "", AppConfig.currentUser.getId(), "", null, null)).execute();
    }

    /**
     * Asks the server to switch the quote's favourite state. Only this screen's copy of the quote
     * and the menu icon change; QuoteStore and the event bus are left alone.
     */
    private void toggleFavourite(Quote quote) {
        if (!helper.isNetworkAvailable()) {
            helper.showToast(getString(R.string.err_internet_not_conn));
            return;
        }
        new StatusFetchTask(new LikeCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String result, String success, String message) {
                if (result.equals("1")) {
                    // success "1" means the quote is now a favourite.
                    quote.setFavourite(success.equals("1"));
                    setFavIcon(success.equals("1"));
                    helper.showToast(message);
                }
            }
        }, helper.buildRequest("quotes_favourite", 0, quote.getId(), "", "", "", type, "", "", "", "", "", "", "", "", AppConfig.currentUser.getId(), "", null, null)).execute();
    }

    /**
     * Saves the image on screen as a file under the app's folder, the one My Collection lists,
     * points AppConfig.wallpaperUri at it and opens SetWallpaperActivity on it.
     */
    private void saveImage() {
        final Quote quote = quoteList.get(viewPager.getCurrentItem());
        saveTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // The folder is named after the app under external storage and the file after the
                // quote id, so saving the same quote again overwrites its file.
                File folder = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.app_name));
                File file = new File(folder, quote.getId() + ".jpg");
                // mkdirs runs before the stream opens, because opening would fail in a missing
                // folder; for an existing folder it changes nothing.
                folder.mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // JPEG at quality 100, the highest setting.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } catch (Exception e) {
                    helper.showToast(getString(R.string.err_save_image));
                    return;
                }
                AppConfig.wallpaperUri = Uri.fromFile(file);
                startActivity(new Intent(QuoteDetailsImage.this, SetWallpaperActivity.class));
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                helper.showToast(getString(R.string.err_save_image));
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        Picasso.get().load(quote.getImage()).into(saveTarget);
    }

    private void showDeleteDialog() {
        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle(getString(R.string.delete))
                .setMessage(getString(R.string.sure_delete))
                .setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The quote deleted is the page on screen when Delete is tapped.
                        deleteQuote(viewPager.getCurrentItem());
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    /**
     * Deletes the quote at index; on success removes it from QuoteStore's lists, posts a sticky
     * DeleteEvent and closes the screen.
     */
    private void deleteQuote(final int index) {
        if (!helper.isNetworkAvailable()) {
            helper.showToast(getString(R.string.err_internet_not_conn));
            return;
        }
        final Quote quote = quoteList.get(index);
        new DeleteTask(new LikeCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String result, String success, String message) {
                // The lists change only when both result and success are "1".
                if (result.equals("1") && success.equals("1")) {
                    int shownIndex = findShownIndex(quote);
                    if (shownIndex >= 0) {
                        // The shown list is cut at the index found by id rather than at index,
                        // because its null ad slots shift positions.
                        QuoteStore.getInstance().getQuotes().remove(shownIndex);
                    }
                    // index came from the current page of quoteList, and it is removed before the
                    // full list is refilled, so the two stay in step.
                    quoteList.remove(index);
                    QuoteStore.getInstance().getAllQuotes().clear();
                    QuoteStore.getInstance().getAllQuotes().addAll(quoteList);
                    EventBusHolder.getBus().postSticky(new DeleteEvent(quote, index, type));
                    // The screen closes right away, so the pager is not updated for the removed
                    // page.
                    finish();
                }
                // A toast shows in every case: the server's message when result is "1", success or
                // not, and otherwise the server-error text.
                helper.showToast(result.equals("1") ? message : getString(R.string.err_server));
            }
        }, helper.buildRequest("delete_quote", 0, quote.getId(), "", "", "", type, "", "", "", "", "", "", "", "", AppConfig.currentUser.getId(), "", null, null)).execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_imagedetails, menu);
        favMenuItem = menu.findItem(R.id.item_fav);
        // The icon is set here for the first page; later pages set it in onPageSelected and after
        // loadQuote.
        setFavIcon(quoteList.get(viewPager.getCurrentItem()).isFavourite());
        menu.findItem(R.id.item_share).setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow acts as Back.
                onBackPressed();
                break;
            case R.id.item_fav:
                // As with likes, favourites need a login; otherwise the login screen opens.
                if (AppConfig.isLoggedIn) {
                    toggleFavourite(quoteList.get(viewPager.getCurrentItem()));
                } else {
                    helper.openLogin();
                }
                break;
            case R.id.item_share:
                share(quoteList.get(viewPager.getCurrentItem()));
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
