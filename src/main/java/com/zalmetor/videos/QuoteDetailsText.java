/*
 * Turns each text quote into a full-screen, centred TextView styled with the quote's own colours
 * and font, and shares a quote as plain text through the system chooser.
 */
package com.zalmetor.videos;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import app.diary.model.Quote;

/**
 * Pages through the text quotes of "arr" from "pos", as QuoteDetailsImage does for images, each
 * drawn with its own background, text colour and font; shared as text.
 */
public class QuoteDetailsText extends QuoteDetailsImage {

    public QuoteDetailsText() {
        // Sets the parent's type field to "text" before any page is built.
        type = "text";
    }

    @Override
    View createPage(Quote quote) {
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(48, 48, 48, 48);
        textView.setTextSize(22);
        textView.setText(quote.getQuote());
        // The background is always applied, so getBgColor must hold a colour that Color.parseColor
        // accepts, such as "#RRGGBB".
        textView.setBackgroundColor(Color.parseColor(quote.getBgColor()));
        // A blank or all-space font colour or font name leaves the TextView's default in place.
        if (!quote.getFontColor().trim().equals("")) {
            textView.setTextColor(Color.parseColor(quote.getFontColor()));
        }
        if (!quote.getFont().trim().equals("")) {
            // The font name is a file name under fonts/quotes/ in the app's assets.
            textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/quotes/" + quote.getFont()));
        }
        return textView;
    }

    @Override
    void share(Quote quote) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_via));
        // The shared text is the quote, a blank line, then the app name and a store link built
        // from the package name.
        intent.putExtra(Intent.EXTRA_TEXT, quote.getQuote() + "\n\n" + getString(R.string.app_name) + " - https://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(Intent.createChooser(intent, getString(R.string.share_via)));
    }
}
