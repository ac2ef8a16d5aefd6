/*
 * Shows a list of image quotes as swipeable pages, each with the picture, a like count, a like
 * toggle and a share button. instantiateItem builds a page from the list entry at its position and
 * wires its clicks to ApiHelper or toggleLike. The itemListener field branches on the click type
 * to share the image or open the detail screen. toggleLike sends a like or unlike request and, on
 * success, edits the Quote in place and calls notifyDataSetChanged. With POSITION_NONE, that makes
 * the pager rebuild its pages with the new state.
 */
package app.pager;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import app.diary.listener.ItemClickListener;
import app.diary.listener.LikeCallback;
import app.diary.model.Quote;
import app.diary.task.ResultTask;
import com.zalmetor.utils.ApiHelper;
import com.zalmetor.utils.AppConfig;
import com.zalmetor.utils.QuoteStore;
import com.zalmetor.videos.LoginActivity;
import com.zalmetor.videos.QuoteDetailsImage;
import com.zalmetor.videos.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {

    private ArrayList<Quote> items;
    private Context context;
    private ApiHelper actionHelper;
    private LayoutInflater inflater;
    /**
     * Branches on the type string passed with a click. The share label shares the image at that
     * position by its URL and id. Any other type, such as the featured label used for image taps,
     * opens the detail screen at that position.
     */
    ItemClickListener itemListener = new ItemClickListener() {
        @Override
        public void onItemClick(int position, String type) {
            if (type.equals(context.getString(R.string.share))) {
                actionHelper.shareImage("share", items.get(position).getImage(), items.get(position).getId());
            } else {
                // The shared QuoteStore list is emptied first, so addAll leaves it holding exactly
                // this adapter's items in page order, matching the "pos" index sent with the
                // intent.
                QuoteStore.getInstance().getQuotes().clear();
                QuoteStore.getInstance().getQuotes().addAll(items);
                Intent intent = new Intent(context, QuoteDetailsImage.class);
                intent.putExtra("pos", position);
                intent.putExtra("arr", items);
                context.startActivity(intent);
            }
        }
    };

    public ImagePagerAdapter(Context context, ArrayList<Quote> items) {
        this.context = context;
        this.items = items;
        // The helper is given itemListener, which is already set because field initialisers run
        // before the constructor body.
        actionHelper = new ApiHelper(context, itemListener);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Asks the server to flip the like state of one image. The like argument is the state before
     * the tap, so false sends status "1" (like) and true sends "0" (unlike).
     */
    private void toggleLike(String item_id, final int pos, Boolean like) {
        if (actionHelper.isNetworkAvailable()) {
            String status = (!like) ? "1" : "0";
            // The request carries the tag get_image_like, the image id, the new status and the
            // current user's id; the other positional fields are blank or null.
            new ResultTask(new LikeCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onEnd(String success, String status, String result) {
                    // The count change follows the status returned in the callback, not the one
                    // sent. For a stored total of "10", status "1" gives "11" and liked true,
                    // while "0" gives "9" and liked false. Nothing changes unless success is "1".
                    if (context != null) {
                        if (success.equals("1")) {
                            String count = (status.equals("1"))
                                    ? String.valueOf(Integer.parseInt(items.get(pos).getTotalLikes()) + 1)
                                    : String.valueOf(Integer.parseInt(items.get(pos).getTotalLikes()) - 1);
                            items.get(pos).setLiked((status.equals("1")));
                            items.get(pos).setTotalLikes(count);
                            // Because getItemPosition returns POSITION_NONE, this makes the pager
                            // recreate its pages, so the new icon and count are drawn.
                            notifyDataSetChanged();
                            actionHelper.showToast(result);
                        }
                    }
                }
            }, actionHelper.buildRequest("get_image_like", 0, item_id, "", status, "", "", "", "",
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
        // Reports every existing page as gone on each data change, so the pager destroys and
        // re-instantiates them rather than keeping stale like state.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so a page matches only its own
        // view.
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated without attaching, then added to the container at the end; destroyItem removes
        // that same view.
        View view = inflater.inflate(R.layout.layout_vp_image, container, false);
        final RoundedImageView iv_vp_home = view.findViewById(R.id.iv_vp_home);
        final LinearLayout ll_vp_home_like = view.findViewById(R.id.ll_vp_home_like);
        LinearLayout ll_vp_home_share = view.findViewById(R.id.ll_vp_home_share);
        ImageView iv_vp_home_like = view.findViewById(R.id.iv_vp_home_like);
        TextView tv_home_vp_like = view.findViewById(R.id.tv_home_vp_like);
        // The like total is stored as a string and is parsed to a double only to pass it to
        // formatCount for display.
        double like = Double.parseDouble(items.get(position).getTotalLikes());
        tv_home_vp_like.setText(actionHelper.formatCount((like)));
        // Picasso shows the placeholder drawable until the image at the quote's URL has loaded
        // into the rounded view.
        RequestCreator request = Picasso.get().load(items.get(position).getImage());
        request.placeholder(R.drawable.placeholder);
        request.into(iv_vp_home);
        if (items.get(position).isLiked() == false) {
            iv_vp_home_like.setImageResource(R.mipmap.ic_like_grey);
        } else {
            iv_vp_home_like.setImageResource(R.mipmap.ic_like_grey_hover);
        }
        ll_vp_home_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionHelper.handleItemClick(position, context.getString(R.string.share));
            }
        });
        ll_vp_home_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // only logged-in users can like; others are sent to the login screen
                if (AppConfig.isLoggedIn == true) {
                    // The liked flag is read at click time, so it reflects any update made by an
                    // earlier successful toggleLike.
                    toggleLike(items.get(position).getId(), position, items.get(position).isLiked());
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("from", "app");
                    context.startActivity(intent);
                }
            }
        });
        iv_vp_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // block repeated taps until the delay has passed
                iv_vp_home.setEnabled(false);
                // The Handler is created here on the click thread's looper, and the view stays
                // disabled for 1500 ms after the featured click is handed to the helper.
                actionHelper.handleItemClick(position, context.getString(R.string.featured));
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                try {
                                    iv_vp_home.setEnabled(true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        1500);
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object passed back is the view returned by instantiateItem, so the cast always
        // matches.
        container.removeView((View) object);
    }
}
