/*
 * Builds one card per VideoItem for a ViewPager, showing the title, category, time, a formatted
 * view count and a thumbnail chosen by hosting type. A card tap goes through
 * ApiHelper.handleItemClick back into itemListener, which fills QuoteStore and opens VideoDetails.
 * The favourite icon and the popup's like entry send requests through StatusFetchTask and
 * ResultTask, built by ApiHelper, and then update the item in the shared list. Guests are sent to
 * LoginActivity instead of sending either request.
 */
package app.pager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import app.diary.listener.ItemClickListener;
import app.diary.listener.LikeCallback;
import app.diary.model.VideoItem;
import app.diary.task.ResultTask;
import app.diary.task.StatusFetchTask;
import com.zalmetor.utils.ApiHelper;
import com.zalmetor.utils.AppConfig;
import com.zalmetor.utils.QuoteStore;
import com.zalmetor.videos.LoginActivity;
import com.zalmetor.videos.R;
import com.zalmetor.videos.VideoDetails;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Pager of video cards. Like and share sit in a popup menu, and favourite has its own icon. Pages
 * are rebuilt whenever the data set changes.
 */
public class VideoPagerAdapter extends PagerAdapter {

    /**
     * The caller's list is shared, and the favourite and like callbacks change its items in place.
     */
    private ArrayList<VideoItem> items;
    private Context context;
    /**
     * Built with itemListener so that handleItemClick can call back into it; it also checks the
     * network, shows toasts and builds requests.
     */
    private ApiHelper actionHelper;
    private LayoutInflater inflater;
    private ProgressDialog progressDialog;
    /**
     * Only the video click type is acted on, and other types are ignored. The detail screen gets
     * the tapped item, its position and the whole list.
     */
    ItemClickListener itemListener = new ItemClickListener() {
        @Override
        public void onItemClick(int position, String type) {
            // The type is compared with the R.string.video text, which is the same string the card
            // tap passes to handleItemClick.
            if (type.equals(context.getString(R.string.video))) {
                // The shared video store is emptied before it is refilled, so it mirrors this list
                // and "pos" indexes into it.
                QuoteStore.getInstance().getVideos().clear();
                QuoteStore.getInstance().getVideos().addAll(items);
                Intent intent = new Intent(context, VideoDetails.class);
                intent.putExtra("pos", position);
                intent.putExtra("item", items.get(position));
                // An ArrayList binds to the Serializable overload of putExtra, so every VideoItem
                // must be serializable when the activity starts.
                intent.putExtra("arr", items);
                // This adapter always sends false here.
                intent.putExtra("user", false);
                context.startActivity(intent);
            }
        }
    };

    public VideoPagerAdapter(Context context, ArrayList<VideoItem> items) {
        this.context = context;
        this.items = items;
        // itemListener is a field initializer, so it already exists when this constructor body
        // runs.
        actionHelper = new ApiHelper(context, itemListener);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A single dialog serves the whole adapter. It is shown while a like request runs and
        // dismissed when the request ends.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.loading));
    }

    /**
     * The menu title is recomputed from the item's liked flag each time the menu opens. A finished
     * like therefore shows up on the next open without redrawing the card.
     */
    private void showPopupMenu(final VideoItem videoItem, ImageView imageView, final int position) {
        PopupMenu popupMenu = new PopupMenu(context, imageView);
        // popup_menu must contain item_like, because its title is set below without a null check.
        popupMenu.inflate(R.menu.popup_menu);
        Menu menu = popupMenu.getMenu();
        boolean is_like = videoItem.isLiked();
        MenuItem likeItem = menu.findItem(R.id.item_like);
        likeItem.setTitle(is_like ? context.getString(R.string.unlike) : context.getString(R.string.like));
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent;
                // Any other item id falls out of the switch without an action.
                switch (item.getItemId()) {
                    case R.id.item_like:
                        // Each branch breaks on its own, so a like tap never falls through to
                        // share.
                        if (AppConfig.isLoggedIn == true) {
                            // The position is the one captured when the card was built.
                            toggleLike(videoItem.getId(), position);
                            break;
                        } else {
                            intent = new Intent(context, LoginActivity.class);
                            // The same "from" extra the favourite icon sends to the login screen.
                            intent.putExtra("from", "app");
                            context.startActivity(intent);
                            break;
                        }
                    case R.id.item_share:
                        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        // The subject and the chooser title both use R.string.share_via.
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.share_via));
                        // The shared text is the title, " - ", the video URL, a blank line, a
                        // promotional line, and a store link built from this app's package name.
                        String shareContent = videoItem.getTitle() + " - " + videoItem.getUrl() + "\n\n" + "Download Petal Art App for Beautiful Mehndi Designs" + " - https://play.google.com/store/apps/details?id=" + context.getPackageName();
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
                        // createChooser shows the system app picker on every share.
                        context.startActivity(Intent.createChooser(sharingIntent, context.getResources().getString(R.string.share_via)));
                        break;
                }
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * The favourite flag follows the server's status, where "1" means favourite. When the call
     * does not succeed, the item is left unchanged. Without network only a toast is shown.
     */
    private void setFavourite(String item_id, final int pos) {
        // Checked before the task is created, so no request is built while offline.
        if (actionHelper.isNetworkAvailable()) {
            // onStart is empty, so no dialog shows during the favourite request, unlike
            // toggleLike.
            new StatusFetchTask(new LikeCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onEnd(String success, String status, String result) {
                    if (success.equals("1")) {
                        // Status "1" sets the favourite flag to true, and "0" or any other value
                        // sets it to false.
                        items.get(pos).setFavourite((status.equals("1") ? true : false));
                        // Together with POSITION_NONE, this rebuilds the card so the fav icon
                        // switches between ic_fav and ic_fav_hover.
                        notifyDataSetChanged();
                        // The third callback value is shown as the toast text.
                        actionHelper.showToast(result);
                    }
                }
            }, actionHelper.buildRequest("quotes_favourite", 0, item_id, "", "", "", "video", "", "", "",
                    "", "", "", "", "", AppConfig.currentUser.getId(), "", null, null)).execute();
        } else {
            actionHelper.showToast(context.getString(R.string.err_internet_not_conn));
        }
    }

    /**
     * Sends a like or an unlike for the item at pos and, on success, updates the item's liked flag
     * and like count from the server's status.
     */
    private void toggleLike(String item_id, final int pos) {
        if (actionHelper.isNetworkAvailable()) {
            // Requests the opposite of the current liked flag: "1" to like, "0" to unlike.
            String status = (items.get(pos).isLiked() == false) ? "1" : "0";
            new ResultTask(new LikeCallback() {
                @Override
                public void onStart() {
                    // This is the shared dialog created in the constructor.
                    progressDialog.show();
                }

                @Override
                public void onEnd(String success, String status, String result) {
                    // The dialog is dismissed before success is checked, so it also closes when
                    // the call fails.
                    progressDialog.dismiss();
                    if (success.equals("1")) {
                        // The server's status decides the direction. With totalLikes "30", status
                        // "1" gives "31" and anything else gives "29". totalLikes must be an
                        // integer string.
                        String count = (status.equals("1"))
                                ? String.valueOf(Integer.parseInt(items.get(pos).getTotalLikes()) + 1)
                                : String.valueOf(Integer.parseInt(items.get(pos).getTotalLikes()) - 1);
                        // The flag is taken from the server's status rather than from the
                        // requested value, so the flag and the count always move together.
                        items.get(pos).setLiked((status.equals("1")));
                        items.get(pos).setTotalLikes(count);
                        // No page redraw happens here because the card shows no like count. The
                        // popup reads the new state the next time it opens.
                        actionHelper.showToast(result);
                    }
                }
            }, actionHelper.buildRequest("get_video_like", 0, item_id, "", status, "", "", "", "",
                    "", "", "", "", "", "", AppConfig.currentUser.getId(), "", null, null)).execute();
        } else {
            actionHelper.showToast(context.getString(R.string.err_internet_not_conn));
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes ViewPager re-instantiate every card on notifyDataSetChanged, so favourite changes
        // become visible.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key that instantiateItem returns is the card view itself.
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // attachToRoot is false because container.addView attaches the card at the end of this
        // method.
        View view = inflater.inflate(R.layout.layout_video_list, container, false);
        // Views are looked up once per page; a rebuild inflates a fresh card instead of rebinding
        // this one.
        final ImageView iv_video_details = view.findViewById(R.id.iv_video_details);
        TextView tv_title = view.findViewById(R.id.text);
        TextView tv_cat = view.findViewById(R.id.text_category);
        TextView tv_time= view.findViewById(R.id.text_time);
        TextView tv_video_details_view = view.findViewById(R.id.tv_video_details_view);
        final CardView card_view = view.findViewById(R.id.cv_video_list);
        final ImageView fav = view.findViewById(R.id.floating_fav);
        final ImageView menu = view.findViewById(R.id.image_pop_up);
        // Used only for the texts and thumbnail; the click handlers read items.get(position) again
        // when they fire.
        final VideoItem videoItem = items.get(position);
        tv_title.setText(videoItem.getTitle());
        tv_cat.setText(videoItem.getCategoryName());
        tv_time.setText(videoItem.getTime());
        // totalViews must be an integer string, or parseInt throws before the card is built.
        tv_video_details_view.setText(ApiHelper.formatCount(Integer.parseInt(videoItem.getTotalViews())) + " " + context.getResources().getString(R.string.views));
        // thumbnail source depends on where the video is hosted
        switch (videoItem.getType()) {
            // Local and facebook videos both load the item's thumbnail field.
            case "local":
                Picasso.get().load(videoItem.getThumbnail())
                        .placeholder(R.drawable.placeholder)
                        .into(iv_video_details);
                break;
            case "facebook":
                Picasso.get().load(videoItem.getThumbnail())
                        .placeholder(R.drawable.placeholder)
                        .into(iv_video_details);
                break;
            // YouTube thumbnails are fetched by video id from YouTube's image host. A type that
            // matches no case loads nothing, so the view keeps its layout image. A null type
            // throws in a string switch.
            case "youtube":
                Picasso.get().load("https://img.youtube.com/vi/" + videoItem.getVideoId() + "/hqdefault.jpg")
                        .placeholder(R.drawable.placeholder)
                        .into(iv_video_details);
                break;
        }
        // The icon shows the flag at build time and changes only when notifyDataSetChanged
        // rebuilds the page.
        if (items.get(position).isFavourite() == false) {
            fav.setImageResource(R.mipmap.ic_fav);
        } else {
            fav.setImageResource(R.mipmap.ic_fav_hover);
        }
        card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // block repeated taps until the delay has passed
                card_view.setEnabled(false);
                // For this type, handleItemClick ends in itemListener, which opens the detail
                // screen.
                actionHelper.handleItemClick(position, context.getString(R.string.video));
                // This Handler runs on the main thread, so the card is re-enabled there 1500 ms
                // later.
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                try {
                                    card_view.setEnabled(true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        1500);
            }
        });
        fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // only logged-in users can add favourites; others are sent to the login screen
                if(AppConfig.isLoggedIn==true){
                    setFavourite(items.get(position).getId(), position);
                }
                else{
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("from", "app");
                    context.startActivity(intent);
                }
            }
        });
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is read again at tap time, so the menu title covers a like that
                // finished after the card was built.
                showPopupMenu(items.get(position), menu, position);
            }
        });
        // The card is attached here exactly once. destroyItem removes the same view.
        container.addView(view);
        // Returned as the page key that isViewFromObject compares.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the card view that instantiateItem returned.
        container.removeView((View) object);
    }
}
