/*
 * Backs a RecyclerView of video cards that ends in one loader row and may hold null entries, which
 * render as native ad slots. getItemViewType maps each position to a type, onCreateViewHolder
 * picks a layout from that type, and onBindViewHolder fills video cards, ads or the loader. Card
 * clicks pass through ApiHelper.handleItemClick back into clickListener, which copies the shown
 * list into QuoteStore and opens VideoDetails at the item's index in allVideos. Like and favourite
 * actions run background tasks whose callbacks update the VideoItem at the tapped position. Ad
 * rows fill only after setAdsManager or addAdmobAd has been called, and destroyAdmobAds releases
 * the AdMob ones.
 */
package app.pager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.TooltipCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.zalmetor.utils.ApiHelper;
import com.zalmetor.utils.AppConfig;
import com.zalmetor.utils.QuoteStore;
import com.zalmetor.videos.LoginActivity;
import com.zalmetor.videos.R;
import com.zalmetor.videos.VideoDetails;
import com.squareup.picasso.Picasso;

import app.diary.task.ResultTask;
import app.diary.task.StatusFetchTask;
import app.diary.listener.ItemClickListener;
import app.diary.listener.LikeCallback;
import app.diary.model.VideoItem;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * videos is the displayed list and drives positions, counts and view types, while allVideos is
     * the list handed to VideoDetails. indexInAll translates between them by id. The constructor
     * keeps both by reference.
     */
    private ArrayList<VideoItem> videos, allVideos;
    public Context context;
    private ProgressDialog progressDialog;
    private NativeAdsManager adsManager;
    private List<UnifiedNativeAd> admobAds = new ArrayList<>();
    /**
     * adsLoaded turns true when either ad source is supplied and gates all ad binding. isUser
     * shows the approved badge and is forwarded to VideoDetails.
     */
    private Boolean adsLoaded = false, isUser = false;
    /**
     * Cache of ads from the non-admob network; ad slots pull fresh ads from adsManager until it
     * holds five, then reuse cached ones.
     */
    private ArrayList<NativeAd> fbAds = new ArrayList<>();
    private ApiHelper apiHelper;
    /**
     * Receives clicks routed back from ApiHelper. Here position is an index into videos and is
     * translated to an allVideos index before launching.
     */
    ItemClickListener clickListener = new ItemClickListener() {
        @Override
        public void onItemClick(int position, String from) {
            int catPos = indexInAll(position);
            // The card click sends this same string through apiHelper.handleItemClick, and only that
            // source opens the details.
            if (from.equals(context.getString(R.string.video))) {
                // QuoteStore's shared video list is cleared and refilled in place with the current
                // contents of videos.
                QuoteStore.getInstance().getVideos().clear();
                QuoteStore.getInstance().getVideos().addAll(videos);
                Intent i = new Intent(context, VideoDetails.class);
                // pos and item both refer to allVideos, so the index comes from indexInAll. When
                // no id matches, index 0 is sent.
                i.putExtra("pos", catPos);
                i.putExtra("item", allVideos.get(catPos));
                i.putExtra("arr", allVideos);
                i.putExtra("user", isUser);
                context.startActivity(i);
            }
        }
    };

    /**
     * The ApiHelper receives clickListener so card clicks come back into this adapter. The
     * ProgressDialog is built once and reused by every like request.
     */
    public VideoListAdapter(Context context, Boolean user, ArrayList<VideoItem> listdata, ArrayList<VideoItem> all) {
        this.videos = listdata;
        this.allVideos = all;
        this.context = context;
        isUser = user;
        apiHelper = new ApiHelper(context, clickListener);
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.loading));
    }

    /**
     * Builds a fresh menu on each tap, titling the like entry from the item's current liked state.
     * The position captured at tap time is what toggleLike updates.
     */
    private void showPopupMenu(VideoItem fv, ImageView view, int position) {
        PopupMenu popup = new PopupMenu(context, view);
        popup.inflate(R.menu.popup_menu);
        Menu m = popup.getMenu();
        boolean isLiked = fv.isLiked();
        m.findItem(R.id.item_like).setTitle(isLiked ? context.getString(R.string.unlike) : context.getString(R.string.like));
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.item_like:
                        // When isLoggedIn is false, liking opens the login screen instead of
                        // sending a request.
                        if (AppConfig.isLoggedIn) {
                            toggleLike(fv.getId(), position);
                        } else {
                            Intent intent = new Intent(context, LoginActivity.class);
                            intent.putExtra("from", "app");
                            context.startActivity(intent);
                        }
                        // Every branch returns false, so the listener never reports a click as
                        // consumed.
                        return false;
                    case R.id.item_share:
                        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.share_via));
                        // The shared text joins the title and url, then appends a store link built
                        // from this app's package name.
                        intent.putExtra(android.content.Intent.EXTRA_TEXT, fv.getTitle() + " - " + fv.getUrl() + "\n\nDownload Sample Studio App for Beautiful Mehndi Designs - https://play.google.com/store/apps/details?id=" + context.getPackageName());
                        context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.share_via)));
                        return false;
                    default:
                        return false;
                }
            }
        });
        popup.show();
    }

    /**
     * Wires each asset view into the UnifiedNativeAdView, then fills it and hides any view whose
     * asset is null; the headline is set unconditionally. A missing icon uses GONE and frees its
     * space, while other missing assets use INVISIBLE and keep the layout.
     */
    private void bindAdmobAd(UnifiedNativeAd nativeAd,
                             UnifiedNativeAdView adView) {
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Inner rather than static so the constructor can read context for the approved tooltip.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {

        ImageView favIcon, approvedIcon, thumbnail, popupButton;
        TextView title, category, time, views;
        CardView cardView;

        VideoViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_video_details);
            title = itemView.findViewById(R.id.text);
            cardView = itemView.findViewById(R.id.cv_video_list);
            category = itemView.findViewById(R.id.text_category);
            time = itemView.findViewById(R.id.text_time);
            views = itemView.findViewById(R.id.tv_video_details_view);
            favIcon = itemView.findViewById(R.id.floating_fav);
            approvedIcon = itemView.findViewById(R.id.iv_video_approved);
            TooltipCompat.setTooltipText(approvedIcon, context.getString(R.string.approved));
            popupButton = itemView.findViewById(R.id.image_pop_up);
        }
    }

    /**
     * progressBar is static, so it points at the bar of the most recently created loader holder.
     * hideLoader and the empty-list case in onBindViewHolder reach it through the class.
     */
    private static class LoaderViewHolder extends RecyclerView.ViewHolder {
        private static CircularProgressBar progressBar;
        private LoaderViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.pb);
        }
    }

    private static class AdViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout adContainer;
        private AdViewHolder(View itemView) {
            super(itemView);
            adContainer = itemView.findViewById(R.id.rl_native_ad);
        }
    }

    /**
     * Sends a quotes_favourite request for the item. On result "1", data "1" sets the favourite
     * flag and anything else clears it, then the row is rebound and the server message shown. Any
     * other result changes nothing and shows nothing. It reads AppConfig.currentUser, and its only
     * caller sits behind the isLoggedIn check.
     */
    private void toggleFavourite(String id, int pos) {
        if (apiHelper.isNetworkAvailable()) {
            new StatusFetchTask(new LikeCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onEnd(String result, String data, String msg) {
                    if (result.equals("1")) {
                        if (data.equals("1")) {
                            videos.get(pos).setFavourite(true);
                        } else {
                            videos.get(pos).setFavourite(false);
                        }
                        notifyItemChanged(pos);
                        apiHelper.showToast(msg);
                    }
                }
            }, apiHelper.buildRequest("quotes_favourite", 0, id, "", "", "", "video", "", "", "", "", "", "", "",
                    "", AppConfig.currentUser.getId(), "", null, null)).execute();
        } else {
            apiHelper.showToast(context.getString(R.string.err_internet_not_conn));
        }
    }

    /**
     * likeStatus asks for the opposite of the current state: "1" when not liked, "0" when liked.
     * The dialog shows in onStart and is dismissed first in onEnd, whatever the result. On result
     * "1", data "1" adds one to totalLikes and marks the item liked; otherwise it subtracts one
     * and unmarks it. For example, totalLikes "12" with data "1" becomes "13".
     */
    private void toggleLike(final String id, final int pos) {
        if (apiHelper.isNetworkAvailable()) {
            String likeStatus = !videos.get(pos).isLiked() ? "1" : "0";
            new ResultTask(new LikeCallback() {
                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onEnd(String result, String data, String msg) {
                    progressDialog.dismiss();
                    if (result.equals("1")) {
                        String likes;
                        if (data.equals("1")) {
                            // getTotalLikes must hold a decimal integer, or parseInt throws
                            // NumberFormatException.
                            int current = Integer.parseInt(videos.get(pos).getTotalLikes());
                            likes = String.valueOf(current + 1);
                            videos.get(pos).setLiked(true);
                        } else {
                            int current = Integer.parseInt(videos.get(pos).getTotalLikes());
                            likes = String.valueOf(current - 1);
                            videos.get(pos).setLiked(false);
                        }
                        videos.get(pos).setTotalLikes(likes);
                        apiHelper.showToast(msg);
                    }
                }
            }, apiHelper.buildRequest("get_video_like", 0, id, "", likeStatus, "", "", "", "", "", "", "", "", "", "",
                    AppConfig.currentUser.getId(), "", null, null)).execute();
        } else {
            apiHelper.showToast(context.getString(R.string.err_internet_not_conn));
        }
    }

    /**
     * The loader sits one past the last entry, at index videos.size().
     */
    private boolean isLoaderPosition(int position) {
        return position == videos.size();
    }

    @Override
    public int getItemCount() {
        // The extra row is the trailing loader, so even an empty list reports one item.
        return this.videos.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        //Returns the position as the ID for each item
        return position;
    }

    /**
     * Only sets state and makes no notify call, so rows are filled when RecyclerView next binds
     * them.
     */
    public void setAdsManager(NativeAdsManager adsManager) {
        adsLoaded = true;
        this.adsManager = adsManager;
    }

    /**
     * Each ad joins the pool, but admob slots stay empty until the pool holds at least five.
     */
    public void addAdmobAd(UnifiedNativeAd ad) {
        adsLoaded = true;
        admobAds.add(ad);
    }

    /**
     * Video types equal their positions and ad types are unique too, so no two rows share a type
     * and RecyclerView never reuses one row's holder for another.
     */
    @Override
    public int getItemViewType(int position) {
        // Each row gets its own view type. The loader slot is -1, a null entry (an ad slot) is -2
        // minus its position, and a video is its own position. For example, with three entries
        // where index 2 is null, the types are 0, 1, -4 and then -1 for the loader.
        return isLoaderPosition(position) ? -1 : videos.get(position) == null ? -2 - position : position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        RecyclerView.ViewHolder viewHolder;
        // -1 is the loader, every ad type is -2 or lower, and any non-negative type is a video
        // card.
        if (viewType == -1) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progressbar, parent, false);
            viewHolder = new LoaderViewHolder(v);
        } else if (viewType <= -2) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ads, parent, false);
            viewHolder = new AdViewHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_video_list, parent, false);
            viewHolder = new VideoViewHolder(v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VideoViewHolder) {
            VideoItem fv = videos.get(position);
            // The approved badge appears only in user lists and only for approved items.
            if (isUser && fv.isApproved())
                ((VideoViewHolder)holder).approvedIcon.setVisibility(View.VISIBLE);
            else
                ((VideoViewHolder)holder).approvedIcon.setVisibility(View.GONE);
            ((VideoViewHolder)holder).title.setText(fv.getTitle());
            ((VideoViewHolder)holder).category.setText(fv.getCategoryName());
            ((VideoViewHolder)holder).time.setText(fv.getTime());
            ((VideoViewHolder)holder).views.setText(ApiHelper.formatCount(Integer.parseInt(fv.getTotalViews()))+ " " + context.getResources().getString(R.string.views));
            // local and facebook items load their stored thumbnail, while youtube builds the
            // public hqdefault image from the video id. Any other type leaves the thumbnail
            // untouched.
            switch ((fv.getType()))
            {
                case "local":
                case "facebook":
                    Picasso.get().load((fv.getThumbnail())).placeholder(R.drawable.placeholder).into(((VideoViewHolder)holder).thumbnail);
                    break;
                case "youtube":
                    Picasso.get().load("https://img.youtube.com/vi/" + fv.getVideoId() + "/hqdefault.jpg").placeholder(R.drawable.placeholder).into(((VideoViewHolder)holder).thumbnail);
                    break;
            }
            ((VideoViewHolder)holder).favIcon.setImageResource(videos.get(holder.getAdapterPosition()).isFavourite() ?
                    R.mipmap.ic_fav_hover : R.mipmap.ic_fav);
            ((VideoViewHolder)holder).cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is read at click time rather than using the bound
                    // position, so later inserts still address the right item.
                    apiHelper.handleItemClick(holder.getAdapterPosition(), context.getString(R.string.video));
                }
            });
            ((VideoViewHolder)holder).favIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The same gate as liking: when isLoggedIn is false, the login screen opens
                    // instead.
                    if (AppConfig.isLoggedIn) {
                        toggleFavourite(videos.get(holder.getAdapterPosition()).getId(), holder.getAdapterPosition());
                    } else {
                        Intent i = new Intent(context, LoginActivity.class);
                        i.putExtra("from", "app");
                        context.startActivity(i);
                    }
                }
            });
            ((VideoViewHolder)holder).popupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopupMenu(videos.get(holder.getAdapterPosition()), ((VideoViewHolder)holder).popupButton, holder.getAdapterPosition());
                }
            });
        } else if (holder instanceof AdViewHolder) {
            // The child count check stops a filled slot from being refilled when it is rebound, so
            // a slot keeps its first ad.
            if (adsLoaded && ((AdViewHolder)holder).adContainer.getChildCount() == 0) {
                // Any nativeAdNetwork value other than "admob" falls through to the
                // com.facebook.ads branch.
                if (AppConfig.nativeAdNetwork.equals("admob")) {
                    // AdMob ads are shown only once at least five have been added. nextInt(size)
                    // picks any of them, the last added too.
                    if (admobAds.size() >= 5) {
                        Random rand = new Random();
                        int randomNum = rand.nextInt(admobAds.size());
                        UnifiedNativeAdView adView = (UnifiedNativeAdView)
                                ((Activity)context).getLayoutInflater()
                                        .inflate(R.layout.layout_native_ad_admob, null);
                        bindAdmobAd(admobAds.get(randomNum), adView);
                        ((AdViewHolder)holder).adContainer.removeAllViews();
                        ((AdViewHolder)holder).adContainer.addView(adView);
                        ((AdViewHolder)holder).adContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    LinearLayout adView = (LinearLayout) ((Activity)context).getLayoutInflater()
                            .inflate(R.layout.layout_native_ad_fb, null);

                    com.facebook.ads.MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                    TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                    TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                    TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                    TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
                    Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
                    AdIconView nativeAdIconView = adView.findViewById(R.id.native_ad_icon);
                    LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);

                    LinearLayout adChoicesLinearLayout = adView.findViewById(R.id.ad_unit);

                    NativeAd nativeAd;
                    // Below five cached ads, each slot takes the next ad from adsManager and
                    // caches it, even a null one. From then on, nextInt(5) picks one of the first
                    // five cached entries.
                    if (fbAds.size() >= 5) {
                        Random rand = new Random();
                        int randomNum = rand.nextInt(5);
                        nativeAd = fbAds.get(randomNum);
                    } else {
                        nativeAd = adsManager.nextNativeAd();
                        fbAds.add(nativeAd);
                    }
                    // A null ad leaves the container empty, so the child count check lets a later
                    // bind try again.
                    if (nativeAd != null) {
                        nativeAdTitle.setText(nativeAd.getAdvertiserName());
                        nativeAdBody.setText(nativeAd.getAdBodyText());
                        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
                        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                        nativeAdCallToAction.setVisibility(
                                nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                        // The AdChoicesView goes in at index 0, ahead of anything else in its
                        // container.
                        AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                        adChoicesContainer.addView(adChoicesView, 0);
                        // Register the icon, media and call-to-action views to listen for clicks.
                        ArrayList<View> clickableViews = new ArrayList<>();
                        clickableViews.add(nativeAdIconView);
                        clickableViews.add(nativeAdMedia);
                        clickableViews.add(nativeAdCallToAction);
                        // The whole row is registered, with media and icon in their own roles;
                        // only the three listed views respond to clicks.
                        nativeAd.registerViewForInteraction(
                                holder.itemView,
                                nativeAdMedia,
                                nativeAdIconView,
                                clickableViews);
                        ((AdViewHolder) holder).adContainer.addView(adView);
                    }
                }
            }
        } else {
            // With no videos the loader is the only row, and its bar is hidden so an empty list
            // shows no spinner.
            if (getItemCount() == 1)
                LoaderViewHolder.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Linear search for the allVideos index whose id equals the id at videos[i], falling back to 0
     * when none matches. For example, if videos[1] has id "7" and allVideos holds ids "3" and "7",
     * the result is 1.
     */
    public int indexInAll(int i) {
        for (int j = 0; j < allVideos.size(); j++) {
            if (allVideos.get(j).getId().equals(videos.get(i).getId()))
                return j;
        }
        return 0;
    }

    /**
     * Destroys each pooled AdMob ad in order, and an exception ends the loop and is only printed.
     * The pool list itself is left as it is.
     */
    public void destroyAdmobAds() {
        try {
            for (int i = 0; i < admobAds.size(); i++)
                admobAds.get(i).destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the bar through the static field. If no loader holder exists yet, the field is null
     * and the caught exception is printed.
     */
    public void hideLoader() {
        try {
            LoaderViewHolder.progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
