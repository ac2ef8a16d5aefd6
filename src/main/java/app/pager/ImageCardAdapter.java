/*
 * Reuses the image quote rows with one list as both the shown and the full list, and lowers the
 * count by one so the trailing loader row never appears: three quotes give a base count of 4 and a
 * result of 3.
 */
package app.pager;

import android.content.Context;

import app.diary.model.Quote;

import java.util.ArrayList;

/**
 * A home row of image quotes: the rows of ImageQuotesAdapter over one list, without ad slots or a
 * loader row.
 */
public class ImageCardAdapter extends ImageQuotesAdapter {

    public ImageCardAdapter(Context context, ArrayList<Quote> quotes) {
        super(context, false, quotes, quotes);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount() - 1;
    }
}
