/*
 * Supplies the quote row for QuoteListAdapter: an inflated image view that Picasso fills from the
 * quote's image address. Ad slots, the loader row and taps stay in the base class, which gets
 * QuoteDetailsImage as its detail screen.
 */
package app.pager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.zalmetor.videos.QuoteDetailsImage;
import com.zalmetor.videos.R;

import app.diary.model.Quote;

import java.util.ArrayList;

/**
 * Image quotes in a grid, with ad slots and a loader row (see QuoteListAdapter); a tap opens
 * QuoteDetailsImage.
 */
public class ImageQuotesAdapter extends QuoteListAdapter {

    public ImageQuotesAdapter(Context context, Boolean user, ArrayList<Quote> quotes, ArrayList<Quote> allQuotes) {
        super(context, user, quotes, allQuotes, QuoteDetailsImage.class);
    }

    @Override
    View createRow(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_image_quote, parent, false);
    }

    @Override
    void bindRow(View row, Quote quote) {
        // The row root is cast to ImageView, so layout_image_quote must have an ImageView at its
        // root.
        Picasso.get().load(quote.getImage()).placeholder(R.drawable.placeholder).into((ImageView) row);
    }
}
