/*
 * Reuses the coloured text rows with one list as both the shown and the full list, and lowers the
 * count by one so the trailing loader row never appears.
 */
package app.pager;

import android.content.Context;

import app.diary.model.Quote;

import java.util.ArrayList;

/**
 * The home list of text quotes: the rows of TextQuotesAdapter over one list, without ad slots or a
 * loader row.
 */
public class TextTipAdapter extends TextQuotesAdapter {

    public TextTipAdapter(Context context, ArrayList<Quote> quotes) {
        super(context, false, quotes, quotes);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount() - 1;
    }
}
