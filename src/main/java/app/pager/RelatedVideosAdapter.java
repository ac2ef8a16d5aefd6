/*
 * Binds a list of video items to card rows and wires each row's taps to navigation and to like and
 * favourite requests. Each row shows a title, category, time, view count, a favourite icon and a
 * thumbnail picked by video type. A card tap copies the list into the QuoteStore singleton and
 * opens the detail screen. The favourite button and the popup menu's like entry send requests only
 * when AppConfig.isLoggedIn is set, and otherwise open the login screen. Callbacks write results
 * back into the shared videos list at the position captured when the tap happened.
 */
package app.pager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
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

public class RelatedVideosAdapter extends RecyclerView.Adapter<RelatedVideosAdapter.RelatedViewHolder> {

    /**
     * Held by reference from the constructor, so like and favourite results change the caller's
     * list as well; null is allowed and yields zero rows.
     */
    private ArrayList<VideoItem> videos;
    private Context context;
    private ApiHelper apiHelper;
    /**
     * One dialog is shared by every like request: the like callback shows it on start and
     * dismisses it on end.
     */
    private ProgressDialog loadingDialog;

    // Constructor.
    public RelatedVideosAdapter(Context context, ArrayList<VideoItem> videos) {
        this.videos = videos;
        this.context = context;
        this.apiHelper = new ApiHelper(context);
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(context.getString(R.string.loading));
    }

    /**
     * Builds a popup anchored to the row's menu button; position is passed through so likeVideo
     * can update the same list entry.
     */
    private void showPopupMenu(final VideoItem video_, ImageView view, final int position) {
        // inflate menu
        PopupMenu popup = new PopupMenu(context, view);
        popup.inflate(R.menu.popup_menu);

        boolean like = video_.isLiked();
        Menu menu = popup.getMenu();
        // The like entry's title follows the current state, so a video with isLiked() true shows
        // the unlike string.
        menu.findItem(R.id.item_like).setTitle(like ? context.getString(R.string.unlike) : context.getString(R.string.like));

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent;

                switch (item.getItemId()) {
                    case R.id.item_like:

                        // The like request goes out only when AppConfig.isLoggedIn is set.
                        // Otherwise the login screen opens with "from" set to "app".
                        if (AppConfig.isLoggedIn) {
                            likeVideo(video_.getId(), position);
                        } else {
                            intent = new Intent(context, LoginActivity.class);
                            intent.putExtra("from", "app");
                            context.startActivity(intent);
                        }

                        return false;

                    case R.id.item_share:

                        Intent i = new Intent(android.content.Intent.ACTION_SEND);

                        i.setType("text/plain");
                        i.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.share_via));
                        // Joins title and description with " - " and then appends a promotional
                        // line ending in this app's own package name.
                        String sAux = video_.getTitle() + " - " + video_.getDescription() + "\n\nDownload Design Vault App for Beautiful Mehndi Designs - https://play.google.com/store/apps/details?id=" + context.getPackageName();
                        i.putExtra(android.content.Intent.EXTRA_TEXT, sAux);
                        // Wrapping in a chooser makes the system show its app picker, titled with
                        // the share_via string.
                        context.startActivity(Intent.createChooser(i, context.getResources().getString(R.string.share_via)));
                        return false;
                }
                return false;
            }
        });
        popup.show();
    }

    /**
     * Sends a favourite toggle for one video and, on success, redraws that row so the heart icon
     * matches the new flag.
     */
    private void favouriteVideo(String itemId, final int position) {
        if (apiHelper.isNetworkAvailable()) {
            // The request uses AppConfig.currentUser, so this is only reached from the logged-in
            // branch of the favourite button.
            new StatusFetchTask(new LikeCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onEnd(String status, String is_like, String msg) {
                    // Any status other than "1" changes nothing and shows no toast.
                    if (status.equals("1")) {

                        // The server's is_like decides the new flag rather than the old local
                        // value: "1" marks the item favourite, anything else clears it.
                        if (is_like.equals("1")) {
                            videos.get(position).setFavourite(true);
                        } else {
                            videos.get(position).setFavourite(false);
                        }

                        // Needed because the icon is set only in onBindViewHolder; without it the
                        // heart would stay stale until the row is rebound.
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
     * Toggles the like on one video and keeps its local like count in step with the server's
     * answer.
     */
    private void likeVideo(String itemId, final int position) {
        if (apiHelper.isNetworkAvailable()) {

            // "1" requests a like, "0" removes it
            String is_like = videos.get(position).isLiked() ? "0" : "1";

            new ResultTask(new LikeCallback() {

                @Override
                public void onStart() {
                    loadingDialog.show();
                }

                @Override
                public void onEnd(String status, String is_like, String msg) {
                    loadingDialog.dismiss();
                    // On any other status the model is left as it was, though the dialog is still
                    // dismissed.
                    if (status.equals("1")) {

                        String total_like;
                        if (is_like.equals("1")) {
                            // The count is a numeric string: a liked reply turns "12" into "13",
                            // and an unliked one turns "12" into "11"; a non-numeric count throws
                            // NumberFormatException.
                            total_like = String.valueOf(Integer.parseInt(videos.get(position).getTotalLikes()) + 1);
                            videos.get(position).setLiked(true);
                        } else {
                            total_like = String.valueOf(Integer.parseInt(videos.get(position).getTotalLikes()) - 1);
                            videos.get(position).setLiked(false);
                        }

                        // Only the model is updated here, with no notifyItemChanged; the next
                        // popup reads the new liked state from it.
                        videos.get(position).setTotalLikes(total_like);
                        apiHelper.showToast(msg);
                    }
                }
            }, apiHelper.buildRequest("get_video_like", 0, itemId, "", is_like, "", "", "", "", "", "", "", "", "", "", AppConfig.currentUser.getId(), "", null, null)).execute();
        } else {
            apiHelper.showToast(context.getString(R.string.err_internet_not_conn));
        }
    }

    @Override
    public RelatedVideosAdapter.RelatedViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_related_videos, viewGroup, false);
        return new RelatedVideosAdapter.RelatedViewHolder(rowView);
    }

    @Override
    public int getItemCount() {
        return videos != null ? videos.size() : 0;
    }

    @Override
    public void onBindViewHolder(final RelatedVideosAdapter.RelatedViewHolder holder, int position) {

        final VideoItem video_ = videos.get(position);
        holder.titleView.setText(video_.getTitle());
        holder.categoryView.setText(video_.getCategoryName());
        holder.timeView.setText(video_.getTime());
        // The total views string must be numeric, because Integer.parseInt throws on anything else
        // before formatCount runs.
        holder.viewsView.setText(ApiHelper.formatCount(Integer.parseInt(video_.getTotalViews())) + " " + context.getResources().getString(R.string.views));

        // The hover variant of the icon marks a favourite item and the plain one marks a
        // non-favourite.
        if (videos.get(holder.getAdapterPosition()).isFavourite())
            holder.favButton.setImageResource(R.mipmap.ic_fav_hover);
        else
            holder.favButton.setImageResource(R.mipmap.ic_fav);

        // For "youtube" the thumbnail address is built from the video id; "local" and "facebook"
        // load the stored thumbnail; any other type sets no image.
        switch (video_.getType()) {

            case "youtube":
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
                // The card is disabled so that further taps within 1500 ms start no second detail
                // screen.
                holder.cardRoot.setEnabled(false);
                // The singleton's list is cleared and refilled, so it holds exactly this adapter's
                // videos when the detail screen starts.
                QuoteStore.getInstance().getVideos().clear();
                QuoteStore.getInstance().getVideos().addAll(videos);

                Intent intent = new Intent(context, VideoDetails.class);
                // The extras carry the tapped index, the tapped item, the whole list and a false
                // "user" flag; putExtra accepts these only because they are Serializable or
                // Parcelable.
                intent.putExtra("pos", holder.getAdapterPosition());
                intent.putExtra("item", videos.get(holder.getAdapterPosition()));
                intent.putExtra("arr", videos);
                intent.putExtra("user", false);
                context.startActivity(intent);

                // The no-argument Handler binds to the current thread's looper, which is the UI
                // thread inside a click listener, so the re-enable runs there.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Any exception thrown while re-enabling the card is caught and printed
                        // instead of reaching the handler.
                        try {
                            holder.cardRoot.setEnabled(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1500);
            }
        });

        holder.favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same login gate as the popup's like entry: without a login, no request is
                // sent and the login screen opens with "from" set to "app".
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
                // The position is read at click time, so the menu and any like request target the
                // row's current adapter position.
                showPopupMenu(videos.get(holder.getAdapterPosition()), holder.popupButton, holder.getAdapterPosition());
            }
        });
    }

    // Ref. To UI.
    public class RelatedViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView, favButton;
        public ImageView popupButton;
        TextView titleView;
        TextView categoryView;
        TextView viewsView;
        CardView cardRoot;
        TextView timeView;


        /**
         * The views are looked up once per inflated row and then reused each time the holder is
         * rebound.
         */
        RelatedViewHolder(View view) {
            super(view);

            imageView = view.findViewById(R.id.image);
            titleView = view.findViewById(R.id.text);
            cardRoot = view.findViewById(R.id.rootLayout);
            categoryView = view.findViewById(R.id.text_category);
            timeView = view.findViewById(R.id.text_time);
            viewsView = view.findViewById(R.id.text_view);
            popupButton = view.findViewById(R.id.image_pop_up);
            favButton = view.findViewById(R.id.floating_fav);
        }
    }
}
