/*
 * Shows related videos as cards with a thumbnail, title, category, time, view count and favourite
 * icon. Each row offers three actions: opening the detail screen, toggling a favourite, and a
 * popup menu for like or share. Favourite and like requests go through background tasks whose
 * callbacks change the item in the shared list; a favourite redraws its row, while a like updates
 * only the item's fields. Logged-out users are sent to the login screen instead of any request
 * being made.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.diary.task.ResultTask;
import app.diary.task.StatusFetchTask;
import app.diary.listener.LikeCallback;
import app.diary.model.VideoItem;

import com.zalmetor.utils.ApiHelper;
import com.zalmetor.utils.AppConfig;
import com.zalmetor.utils.QuoteStore;
import com.zalmetor.videos.LoginActivity;
import com.zalmetor.videos.R;
import com.zalmetor.videos.VideoDetails;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Binds a list of VideoItem into layout_related_videos rows. The caller's list is held as given,
 * so like and favourite updates change the caller's items too.
 */
public class DetailsRelatedVideosAdapter extends RecyclerView.Adapter<DetailsRelatedVideosAdapter.VideoViewHolder> {

    /**
     * Used to inflate layouts, read strings, start activities and build the dialog and ApiHelper.
     */
    private Context context;
    private ArrayList<VideoItem> videos;
    /**
     * Created once per adapter and shown only while a like request runs.
     */
    private ProgressDialog loadingDialog;
    /**
     * Checks connectivity, shows toasts and builds the request parameters for both tasks.
     */
    private ApiHelper apiHelper;

    public DetailsRelatedVideosAdapter(Context context, ArrayList<VideoItem> videos) {
        this.videos = videos;
        this.context = context;
        this.apiHelper = new ApiHelper(context);
        // Its message is set once here; likeVideo only shows and dismisses it.
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(context.getString(R.string.loading));
    }

    /**
     * The like entry's title reflects the current liked flag: "unlike" when it is set, "like"
     * otherwise.
     */
    private void showPopupMenu(final VideoItem video_, ImageView view, final int position) {
        // inflate menu
        PopupMenu popup = new PopupMenu(context, view);
        // popup_menu must contain item_like, or findItem returns null and setTitle throws.
        popup.inflate(R.menu.popup_menu);
        boolean like = video_.isLiked();
        Menu menu = popup.getMenu();
        menu.findItem(R.id.item_like).setTitle(like ? context.getString(R.string.unlike) : context.getString(R.string.like));

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent;

                switch (item.getItemId()) {
                    case R.id.item_like:

                        // Liking needs AppConfig.isLoggedIn. Without it, the login screen opens
                        // with "from" set to "app".
                        if (AppConfig.isLoggedIn) {
                            likeVideo(video_.getId(), position);
                        } else {
                            intent = new Intent(context, LoginActivity.class);
                            intent.putExtra("from", "app");
                            context.startActivity(intent);
                        }
                        return false;

                    case R.id.item_share:
                        // A plain-text ACTION_SEND shown through a chooser titled share_via, so
                        // the user picks the target app.
                        Intent i = new Intent(android.content.Intent.ACTION_SEND);

                        i.setType("text/plain");
                        i.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.share_via));
                        // The shared text is the title and description, followed by a store link
                        // for this app's package.
                        String sAux = video_.getTitle() + " - " + video_.getDescription() + "\n\nDownload Design Vault App for Beautiful Mehndi Designs - https://play.google.com/store/apps/details?id=" + context.getPackageName();
                        i.putExtra(android.content.Intent.EXTRA_TEXT, sAux);
                        context.startActivity(Intent.createChooser(i, context.getResources().getString(R.string.share_via)));

                        return false;
                }

                // Any other menu entry does nothing.
                return false;
            }

        });
        popup.show();
    }

    /**
     * Favourite toggle for item type "video", with no dialog. The new flag comes from the server's
     * is_like on status "1". Any other status changes nothing and shows no message.
     */
    private void favouriteVideo(String itemId, final int position) {
        // Without a connection, no request is sent and a toast shows err_internet_not_conn.
        if (apiHelper.isNetworkAvailable()) {
            // The request names quotes_favourite with the item id, type "video" and the current
            // user's id. It reads AppConfig.currentUser, so that must be non-null; the only caller
            // reaches this only when AppConfig.isLoggedIn is true.
            new StatusFetchTask(new LikeCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onEnd(String status, String is_like, String msg) {
                    if (status.equals("1")) {

                        // Any is_like other than "1" clears the flag.
                        if (is_like.equals("1")) {
                            videos.get(position).setFavourite(true);
                        } else {
                            videos.get(position).setFavourite(false);
                        }

                        // Redraws just this row so onBindViewHolder swaps the favourite icon.
                        notifyItemChanged(position);
                        apiHelper.showToast(msg);
                    }
                }
            }, apiHelper.buildRequest("quotes_favourite", 0, itemId, "", "", "", "video", "", "", "", "", "", "", "", "", AppConfig.currentUser.getId(), "", null, null)).execute();
        } else {
            apiHelper.showToast(context.getString(R.string.err_internet_not_conn));
        }
    }

    /**
     * Sends get_video_like with the item id, the computed is_like and the user id. On status "1"
     * it applies the server's answer to the item's liked flag and likes count. The row is not
     * rebound, but the popup title reads the new flag the next time it opens. Like favouriteVideo,
     * it runs only from a path that has checked AppConfig.isLoggedIn.
     */
    private void likeVideo(String itemId, final int position) {
        // Same connectivity rule as favouriteVideo.
        if (apiHelper.isNetworkAvailable()) {

            // "1" asks for a like, and "0" removes an existing one.
            String is_like = videos.get(position).isLiked() ? "0" : "1";

            // The is_like parameter of onEnd hides the local above. The count follows the server's
            // reply.
            new ResultTask(new LikeCallback() {

                @Override
                public void onStart() {
                    // Shown on the UI thread before the request starts.
                    loadingDialog.show();
                }

                @Override
                public void onEnd(String status, String is_like, String msg) {
                    // This runs before the status check, so the dialog closes whatever the
                    // outcome.
                    loadingDialog.dismiss();
                    // Any other status leaves the item unchanged; the dialog is already closed.
                    if (status.equals("1")) {

                        String total_like;
                        if (is_like.equals("1")) {
                            // getTotalLike must be a decimal integer string, or parseInt throws
                            // NumberFormatException. For example, "5" becomes "6" on like and "4"
                            // on unlike.
                            total_like = String.valueOf(Integer.parseInt(videos.get(position).getTotalLikes()) + 1);
                            // The flag and count follow the server's answer, not the value sent,
                            // so both stay in step with the reply.
                            videos.get(position).setLiked(true);
                        } else {
                            total_like = String.valueOf(Integer.parseInt(videos.get(position).getTotalLikes()) - 1);
                            videos.get(position).setLiked(false);
                        }

                        videos.get(position).setTotalLikes(total_like);
                        // msg comes from the server and is shown only on success.
                        apiHelper.showToast(msg);
                    }
                }
            }, apiHelper.buildRequest("get_video_like", 0, itemId, "", is_like, "", "", "", "", "", "", "", "", "", "", AppConfig.currentUser.getId(), "", null, null)).execute();
        } else {
            apiHelper.showToast(context.getString(R.string.err_internet_not_conn));
        }
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // the layout params.
        View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_related_videos, viewGroup, false);
        return new VideoViewHolder(rowView);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows.
        return videos != null ? videos.size() : 0;
    }

    /**
     * Fills the row from the item at position and wires three listeners. The listeners look up
     * holder.getAdapterPosition() when clicked, so they act on the row's current place in the list
     * rather than the one it was bound at.
     */
    @Override
    public void onBindViewHolder(final VideoViewHolder holder, int position) {

        final VideoItem video_ = videos.get(position);

        // Every text field is set on each bind so a recycled row shows no stale text.
        holder.titleView.setText(video_.getTitle());
        holder.categoryView.setText(video_.getCategoryName());
        holder.timeView.setText(video_.getTime());
        // getTotalViews must parse as an int, or binding throws.
        holder.viewsView.setText(ApiHelper.formatCount(Integer.parseInt(video_.getTotalViews())) + " " + context.getResources().getString(R.string.views));

        // Both branches set the icon, so a recycled row never keeps the previous item's favourite
        // state.
        if (videos.get(holder.getAdapterPosition()).isFavourite())
            holder.favButton.setImageResource(R.mipmap.ic_fav_hover);
        else
            holder.favButton.setImageResource(R.mipmap.ic_fav);

        // Unknown types load nothing, so a recycled row keeps the previous image.
        switch (video_.getType()) {

            case "youtube":
                // YouTube rows build the thumbnail from the video id instead of using getThumb.
                Picasso.get().load("https://img.youtube.com/vi/" + video_.getVideoId() + "/hqdefault.jpg").placeholder(R.drawable.placeholder).into(holder.imageView);
                break;

            case "local":
            case "facebook":
                Picasso.get().load(video_.getThumbnail()).placeholder(R.drawable.placeholder).into(holder.imageView);
                break;
        }

        holder.cardRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared store is refilled with this adapter's full list before the detail
                // screen opens.
                QuoteStore.getInstance().getVideos().clear();
                // Clearing first makes the store an exact copy of this list in the same order, so
                // the position passed below indexes the same item there.
                QuoteStore.getInstance().getVideos().addAll(videos);

                Intent intent = new Intent(context, VideoDetails.class);
                // pos and item both use the clicked row's current position; arr sends the whole
                // list, which serializes because ArrayList and VideoItem are Serializable.
                intent.putExtra("pos", holder.getAdapterPosition());
                intent.putExtra("item", videos.get(holder.getAdapterPosition()));
                intent.putExtra("arr", videos);
                intent.putExtra("user", false);
                // The hosting activity finishes right after launch, so context must be an
                // Activity, or the cast throws ClassCastException.
                context.startActivity(intent);
                ((Activity) context).finish();

            }
        });

        holder.favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same login rule as the like action: logged-out users get the login screen with
                // from set to "app".
                if (AppConfig.isLoggedIn) {
                    favouriteVideo(videos.get(holder.getAdapterPosition()).getId(), holder.getAdapterPosition());
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("from", "app");
                    context.startActivity(intent);
                }
            }
        });

        holder.popupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is anchored to the button and shows the menu state for the item at the
                // row's current position.
                showPopupMenu(videos.get(holder.getAdapterPosition()), holder.popupButton, holder.getAdapterPosition());
            }
        });
    }

    // Ref. To UI.
    public class VideoViewHolder extends RecyclerView.ViewHolder {

        /**
         * Views are looked up once per holder and reused across binds.
         */
        public ImageView imageView, favButton;
        public ImageView popupButton;
        TextView titleView;
        TextView categoryView;
        TextView viewsView;
        /**
         * cardRoot takes the row click that opens the detail screen.
         */
        CardView cardRoot;
        TextView timeView;

        /**
         * All ids must be present in layout_related_videos, or the matching field stays null.
         */
        VideoViewHolder(View view) {
            super(view);

            imageView = view.findViewById(R.id.image);
            titleView = view.findViewById(R.id.text);
            cardRoot = view.findViewById(R.id.rootLayout);
            categoryView = view.findViewById(R.id.text_category);
            timeView = view.findViewById(R.id.text_time);
            viewsView = view.findViewById(R.id.text_view);
            popupButton = view.findViewById(R.id.image_pop_up);
            // favButton shows and toggles the favourite state, and popupButton anchors the menu.
            favButton = view.findViewById(R.id.floating_fav);
        }
    }
}
