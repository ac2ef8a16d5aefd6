/*
 * Displays text quotes as swipeable pages. Each page shows the quote styled with its own
 * background colour, optional text colour and optional asset font, plus a like count, like toggle
 * and share button. instantiateItem builds a page from the list entry at its position and wires
 * clicks to ApiHelper or toggleLike. itemListener branches on the click type to send the quote
 * text through the system share sheet or open the text detail screen. After a successful like
 * request, toggleLike edits the Quote in place and calls notifyDataSetChanged, and POSITION_NONE
 * makes the pager rebuild every page so the change shows.
 */
package app.pager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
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
import com.zalmetor.videos.QuoteDetailsText;
import com.zalmetor.videos.R;

import java.util.ArrayList;

public class TextPagerAdapter extends PagerAdapter {

    private ArrayList<Quote> items;
    private Context context;
    private ApiHelper actionHelper;
    private LayoutInflater inflater;
    /**
     * Branches on the click type. The share label sends the quote as plain text through a chooser.
     * Any other type, such as the featured label from taps on the quote, opens the text detail
     * screen.
     */
    ItemClickListener itemListener = new ItemClickListener() {
        @Override
        public void onItemClick(int position, String type) {
            Intent sharingIntent;
            if (type.equals(context.getString(R.string.share))) {
                sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.share_via));
                // The shared text is the quote, a blank line, then a fixed promotional line ending
                // in a store page address built from this app's package name.
                String shareContent = items.get(position).getQuote() + "\n\n" + "Download Petal Art App for Beautiful Mehndi Designs" + " - https://play.google.com/store/apps/details?id=" + context.getPackageName();
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
                context.startActivity(Intent.createChooser(sharingIntent, context.getResources().getString(R.string.share_via)));
            } else {
                // Clearing before addAll leaves QuoteStore holding exactly these items in page
                // order, so the "pos" extra indexes the same quote there as in the "arr" extra.
                QuoteStore.getInstance().getQuotes().clear();
                QuoteStore.getInstance().getQuotes().addAll(items);
                Intent intent = new Intent(context, QuoteDetailsText.class);
                intent.putExtra("pos", position);
                intent.putExtra("arr", items);
                // Every open from this adapter sets the "user" extra to false.
                intent.putExtra("user", false);
                context.startActivity(intent);
            }
        }
    };

    public TextPagerAdapter(Context context, ArrayList<Quote> items) {
        this.context = context;
        this.items = items;
        // The helper is given itemListener, which is already set because field initialisers run
        // before the constructor body.
        actionHelper = new ApiHelper(context, itemListener);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Asks the server to flip the like state of one quote with tag get_text_like. The like
     * argument is the state before the tap, so false sends status "1" and true sends "0", along
     * with the quote id and current user's id.
     */
    private void toggleLike(String quote_id, final int pos, Boolean like) {
        if (actionHelper.isNetworkAvailable()) {
            String status = (!like) ? "1" : "0";
            new ResultTask(new LikeCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onEnd(String success, String status, String result) {
                    // The callback's status decides the change. From a stored total of "4", status
                    // "1" gives "5" and liked true; "0" gives "3" and liked false. Nothing is
                    // touched unless success is "1".
                    if (context != null) {
                        if (success.equals("1")) {
                            String count = (status.equals("1"))
                                    ? String.valueOf(Integer.parseInt(items.get(pos).getTotalLikes()) + 1)
                                    : String.valueOf(Integer.parseInt(items.get(pos).getTotalLikes()) - 1);
                            items.get(pos).setLiked((status.equals("1")));
                            items.get(pos).setTotalLikes(count);
                            // POSITION_NONE in getItemPosition makes this recreate every page,
                            // redrawing the like icon and count.
                            notifyDataSetChanged();
                            actionHelper.showToast(result);
                        }
                    }
                }
            }, actionHelper.buildRequest("get_text_like", 0, quote_id, "", status, "", "", "", "",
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
        // Treats every page as removed on each data change, forcing a rebuild from the updated
        // items.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their own root view, which instantiateItem returns.
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated without attaching, then added to the container at the end, where destroyItem
        // later removes it.
        View view = inflater.inflate(R.layout.layout_vp_text, container, false);
        final TextView tv_vp_text = view.findViewById(R.id.tv_vp_text);
        final LinearLayout ll_vp_home_like = view.findViewById(R.id.ll_vp_home_like);
        LinearLayout ll_vp_home_share = view.findViewById(R.id.ll_vp_home_share);
        ImageView iv_vp_home_like = view.findViewById(R.id.iv_vp_home_like);
        TextView tv_home_vp_like = view.findViewById(R.id.tv_home_vp_like);
        tv_vp_text.setText(items.get(position).getQuote());
        // The like total is a string, parsed to a double only for formatCount.
        double like = Double.parseDouble(items.get(position).getTotalLikes());
        tv_home_vp_like.setText(actionHelper.formatCount((like)));
        // The background colour is always parsed, so getBgColor must hold a value Color.parseColor
        // accepts, such as "#RRGGBB".
        tv_vp_text.setBackgroundColor(Color.parseColor(items.get(position).getBgColor()));
        // Text colour and font are applied only when their strings are non-blank after trimming; a
        // blank value keeps the layout's default.
        if (!items.get(position).getFontColor().trim().equals("")) {
            tv_vp_text.setTextColor(Color.parseColor(items.get(position).getFontColor()));
        }
        if (!items.get(position).getFont().trim().equals("")) {
            // The font name is looked up under the assets folder fonts/quotes/, and a new Typeface
            // is loaded each time a page is built.
            Typeface myfont = Typeface.createFromAsset(context.getAssets(), "fonts/quotes/" + items.get(position).getFont());
            tv_vp_text.setTypeface(myfont);
        }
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
                    // The liked flag is read at click time, so it includes changes from earlier
                    // successful toggles.
                    toggleLike(items.get(position).getId(), position, items.get(position).isLiked());
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("from", "app");
                    context.startActivity(intent);
                }
            }
        });
        tv_vp_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // block repeated taps until the delay has passed
                tv_vp_text.setEnabled(false);
                // The Handler uses the click thread's looper, and the quote text stays disabled
                // for 1500 ms after the featured click is handed to the helper.
                actionHelper.handleItemClick(position, context.getString(R.string.featured));
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                try {
                                    tv_vp_text.setEnabled(true);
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
        // Removes the view added by instantiateItem, which is also the key object passed back
        // here.
        container.removeView((View) object);
    }
}
