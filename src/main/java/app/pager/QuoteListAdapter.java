/*
 * Drives a list with three row kinds: quote rows that the subclass builds and binds, native ad
 * slots for null entries filled from ads the host supplies, and one trailing progress row. The
 * host passes AdMob ads through addAdmobAd or a Facebook manager through setAdsManager, and slots
 * fill only when they are bound after that. A tap on a quote copies the shown list into QuoteStore
 * and opens the subclass's detail screen with the tapped quote's index in allQuotes. hideLoader
 * reaches the bound loader row through the loaderBar reference, and destroyAdmobAds releases the
 * collected AdMob ads.
 */
package app.pager;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.zalmetor.utils.AppConfig;
import com.zalmetor.utils.QuoteStore;
import com.zalmetor.videos.R;

import app.diary.model.Quote;

import java.util.ArrayList;

/**
 * Shared part of ImageQuotesAdapter and TextQuotesAdapter, laid out like VideoListAdapter: quotes is
 * the shown list, where a null entry is a native ad slot, and one loader row follows its last entry.
 * allQuotes is the full list the detail screen gets.
 */
abstract class QuoteListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Package-visible so that subclasses such as TextQuotesAdapter can reach assets through it.
     */
    final Context context;
    private final ArrayList<Quote> quotes, allQuotes;
    /**
     * Passed unchanged to the detail screen as the "user" extra.
     */
    private final boolean isUser;
    /**
     * Activity class that openDetails starts; each subclass passes its own.
     */
    private final Class<?> detailScreen;
    /**
     * Ads delivered so far; bindAd gives them out to slots in turn by position.
     */
    private final ArrayList<UnifiedNativeAd> admobAds = new ArrayList<>();
    private NativeAdsManager adsManager;
    /**
     * View of the most recently bound loader row; it is null until that row is bound, which
     * hideLoader checks.
     */
    private View loaderBar;

    QuoteListAdapter(Context context, Boolean user, ArrayList<Quote> quotes, ArrayList<Quote> allQuotes,
                     Class<?> detailScreen) {
        this.context = context;
        this.isUser = user;
        this.quotes = quotes;
        this.allQuotes = allQuotes;
        this.detailScreen = detailScreen;
    }

    /** The row view of one quote. */
    abstract View createRow(ViewGroup parent);

    /**
     * Fills a row made by createRow with one quote, on every bind of a quote position, including
     * binds of recycled rows.
     */
    abstract void bindRow(View row, Quote quote);

    public boolean isLoaderPosition(int position) {
        // The loader sits one past the last entry, so with 10 entries it is at position 10.
        return position == quotes.size();
    }

    @Override
    public int getItemCount() {
        // The extra row is the loader, which is present even for an empty list.
        return quotes.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Loader -1, each ad slot its own type from 1000 up (so a recycled ad row keeps its ad), quotes 0.
        return isLoaderPosition(position) ? -1 : quotes.get(position) == null ? position + 1000 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Type -1 inflates the progress layout, any type from 1000 up inflates an ad frame, and
        // type 0 inflates the subclass row.
        View view = viewType == -1 ? inflater.inflate(R.layout.layout_progressbar, parent, false)
                : viewType >= 1000 ? inflater.inflate(R.layout.layout_ads, parent, false) : createRow(parent);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (isLoaderPosition(position)) {
            // Keeping this reference lets hideLoader reach the spinner later.
            loaderBar = holder.itemView.findViewById(R.id.pb);
            // The loader is the only row of an empty list: no endless spinner then. Once hidden at
            // the end of the list it stays hidden when the rows are bound again.
            if (quotes.isEmpty()) {
                loaderBar.setVisibility(View.GONE);
            }
        } else if (quotes.get(position) == null) {
            // bindAd fills the ad frame if an ad is available and otherwise leaves it as laid out.
            bindAd((RelativeLayout) holder.itemView.findViewById(R.id.rl_native_ad), position);
        } else {
            bindRow(holder.itemView, quotes.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The holder's current position is used because rows may have moved since they
                    // were bound.
                    openDetails(holder.getAdapterPosition());
                }
            });
        }
    }

    /**
     * As in VideoListAdapter: the store gets the shown list, the extras the full list and the
     * position of the tapped quote in it.
     */
    private void openDetails(int position) {
        // Index 0 is the fallback when the tapped quote's id is not found in allQuotes; when
        // several ids match, the last one wins, so ids a, b, a with a tapped give 2.
        int pos = 0;
        for (int i = 0; i < allQuotes.size(); i++) {
            if (allQuotes.get(i).getId().equals(quotes.get(position).getId())) {
                pos = i;
            }
        }
        // Clearing first makes the store hold exactly the shown list, null ad entries included.
        QuoteStore.getInstance().getQuotes().clear();
        QuoteStore.getInstance().getQuotes().addAll(quotes);
        Intent intent = new Intent(context, detailScreen);
        intent.putExtra("pos", pos);
        // As in the video pager, an ArrayList binds to the Serializable overload, so every Quote
        // in allQuotes must be serializable.
        intent.putExtra("arr", allQuotes);
        intent.putExtra("user", isUser);
        context.startActivity(intent);
    }

    /** Fills an empty ad slot once an ad source has delivered; until then the slot stays empty. */
    private void bindAd(RelativeLayout container, int position) {
        // A frame that already has a child keeps its ad. Each slot has its own view type, so a
        // holder only comes back to the same position.
        if (container.getChildCount() > 0) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        // nativeAdNetwork must be non-null; any value other than "admob" takes the Facebook path.
        if (AppConfig.nativeAdNetwork.equals("admob")) {
            if (admobAds.isEmpty()) {
                return;
            }
            // Ads are shared out by position modulo their count: with 3 ads, the slot at position
            // 7 gets ad 1.
            UnifiedNativeAd ad = admobAds.get(position % admobAds.size());
            // Inflated without a parent and added to the frame below. The headline and
            // call-to-action views are registered before setNativeAd hands the ad to the view.
            UnifiedNativeAdView adView = (UnifiedNativeAdView) inflater.inflate(R.layout.layout_native_ad_admob, null);
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
            ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
            adView.setNativeAd(ad);
            container.addView(adView);
        } else {
            // Each newly filled slot takes the next ad from the manager; a manager that is not set
            // yet counts as no ad.
            NativeAd ad = adsManager == null ? null : adsManager.nextNativeAd();
            if (ad == null) {
                return;
            }
            LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.layout_native_ad_fb, null);
            ((TextView) adView.findViewById(R.id.native_ad_title)).setText(ad.getAdvertiserName());
            ((TextView) adView.findViewById(R.id.native_ad_body)).setText(ad.getAdBodyText());
            Button action = adView.findViewById(R.id.native_ad_call_to_action);
            action.setText(ad.getAdCallToAction());
            ArrayList<View> clickable = new ArrayList<>();
            clickable.add(action);
            // Only the call-to-action button goes in the clickable list; the media and icon views
            // are passed separately.
            ad.registerViewForInteraction(adView, adView.findViewById(R.id.native_ad_media),
                    adView.findViewById(R.id.native_ad_icon), clickable);
            container.addView(adView);
        }
        // The frame is made visible only after an ad was added, because the early returns skip
        // this line.
        container.setVisibility(View.VISIBLE);
    }

    public void addAdmobAd(UnifiedNativeAd ad) {
        // Called as ads arrive. Slots already bound stay empty until they are bound again.
        admobAds.add(ad);
    }

    public void setAdsManager(NativeAdsManager adsManager) {
        // The Facebook path depends on this manager; until it is set, those slots stay empty.
        this.adsManager = adsManager;
    }

    public void destroyAdmobAds() {
        // Destroys every ad collected through addAdmobAd.
        for (UnifiedNativeAd ad : admobAds) {
            ad.destroy();
        }
    }

    public void hideLoader() {
        // Does nothing before the loader row has been bound.
        if (loaderBar != null) {
            loaderBar.setVisibility(View.GONE);
        }
    }
}
