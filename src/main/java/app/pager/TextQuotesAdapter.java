/*
 * Builds each quote row as a single TextView coloured from the quote: its text and background
 * colour always, its font colour and asset font only when they are not blank. Ad slots, the loader
 * and taps come from QuoteListAdapter, which gets QuoteDetailsText as its detail screen.
 */
package app.pager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmetor.videos.QuoteDetailsText;
import com.zalmetor.videos.R;

import app.diary.model.Quote;

import java.util.ArrayList;

/**
 * Text quotes in a list, each in its own colours and font as in TextPagerAdapter, with ad slots and
 * a loader row (see QuoteListAdapter); a tap opens QuoteDetailsText.
 */
public class TextQuotesAdapter extends QuoteListAdapter {

    public TextQuotesAdapter(Context context, Boolean user, ArrayList<Quote> quotes, ArrayList<Quote> allQuotes) {
        super(context, user, quotes, allQuotes, QuoteDetailsText.class);
    }

    @Override
    View createRow(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_text_quote, parent, false);
    }

    @Override
    void bindRow(View row, Quote quote) {
        TextView text = (TextView) row;
        text.setText(quote.getQuote());
        // Color.parseColor needs a form such as "#RRGGBB" and throws IllegalArgumentException on
        // an empty or unknown value.
        text.setBackgroundColor(Color.parseColor(quote.getBgColor()));
        // A blank font colour or font leaves the view's current colour or typeface as it is.
        if (!quote.getFontColor().trim().equals("")) {
            text.setTextColor(Color.parseColor(quote.getFontColor()));
        }
        if (!quote.getFont().trim().equals("")) {
            // The font value is a file name inside the fonts/quotes asset folder.
            text.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/quotes/" + quote.getFont()));
        }
    }
}
