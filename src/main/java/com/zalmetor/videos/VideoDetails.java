/*
 * Shows the details of one video. The launching Intent supplies a list of VideoItem objects and a
 * position, and the screen asks the server for fresh data on the video at that position. It then
 * fills the title, view count, description, thumbnail, like button, favourite icon and a sideways
 * list of related videos. Like, favourite, report and delete each send a request from
 * ApiHelper.buildRequest and run a task whose callback updates videoList. Like and delete also
 * rewrite the QuoteStore singleton's lists and post a sticky event on the shared bus. Every
 * handler indexes videoList with the field position, so that index must hold an entry before any
 * of them runs.
 */
package com.zalmetor.videos;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pager.DetailsRelatedVideosAdapter;
import app.diary.task.StatusFetchTask;
import app.diary.task.ResultTask;
import app.diary.task.StatusTask;
import app.diary.task.VideoDetailTask;
import app.diary.task.DeleteTask;
import app.model.EventBusHolder;
import app.model.DeleteEvent;
import app.model.LikeChangeEvent;
import app.diary.listener.ItemClickListener;
import app.diary.listener.VideoDetailCallback;
import app.diary.listener.LikeCallback;
import app.diary.model.VideoItem;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zalmetor.utils.ApiHelper;
import com.zalmetor.utils.QuoteStore;
import com.zalmetor.utils.AppConfig;
import com.zalmetor.youtube.YoutubePlay;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Activity state is kept in package-private fields, and the callbacks of several async tasks read
 * and write them after onCreate has bound the views.
 */
public class VideoDetails extends AppCompatActivity {

    /**
     * Comes from the "arr" extra and is edited in place. Like and delete copy its whole contents
     * into QuoteStore's all-videos list.
     */
    ArrayList<VideoItem> videoList;
    /**
     * Starts empty and is filled once, from the detail response in loadVideoDetails. populateViews
     * then hands it to the adapter.
     */
    ArrayList<VideoItem> relatedList;
    RecyclerView relatedRecycler;
    /**
     * Handles network checks, toasts, the banner ad and request building. It also routes "like"
     * and "share" clicks back to the listener given in onCreate.
     */
    ApiHelper helper;
    DetailsRelatedVideosAdapter relatedAdapter;


    ImageView playButton, thumbnail;
    TextView viewsText, titleText, descText;
    RelativeLayout relatedLayout;
    WebView descWebView;
    FloatingActionButton likeButton, reportButton, deleteButton;
    /**
     * Set from the "user" extra. Only when it is true is the delete button shown and wired.
     */
    Boolean isUserVideo = false;
    /**
     * Null until onCreateOptionsMenu runs. While it is null, setFavIcon does nothing.
     */
    MenuItem favMenuItem;
    LinearLayout adLayout;
    Toolbar toolbar;
    Button expandButton, collapseButton;
    ProgressDialog progressDialog;
    BottomSheetDialog reportSheet;
    TextView timeText, categoryText;
    /**
     * Index of the shown video in videoList, taken from the "pos" extra with a default of 0. The
     * listener's own position parameter hides this field, which is why that code writes
     * VideoDetails.this.position.
     */
    int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail);

        toolbar = findViewById(R.id.toolbar_video_details);
        toolbar.setTitle(getResources().getString(R.string.henna_video));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The action strings come from helper.handleItemClick: "like" from the like button and
        // "share" from the menu. The listener ignores its position argument and uses the field
        // instead.
        helper = new ApiHelper(this, new ItemClickListener() {
            @Override
            public void onItemClick(int position, String action) {
                switch (action) {
                    case "like":
                        handleLikeClick();
                        break;
                    case "share":
                        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, VideoDetails.this.getResources().getString(R.string.share_via));
                        String title = (videoList.get(VideoDetails.this.position).getTitle());
                        // The shared text is the title, " - " and the video URL, followed by a
                        // fixed line and a store link built from this app's package name.
                        intent.putExtra(android.content.Intent.EXTRA_TEXT, title + (" - ") + videoList.get(VideoDetails.this.position).getUrl() + "\n\nDownload Petal Art App for Beautiful Mehndi Designs" + " - " + "https://play.google.com/store/apps/details?id=" + VideoDetails.this.getPackageName());
                        VideoDetails.this.startActivity(Intent.createChooser(intent, VideoDetails.this.getResources().getString(R.string.share_via)));
                        break;
                }
            }
        });

        helper.styleWindow(getWindow());
        helper.applyWindowFlags(getWindow());
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        // Must be read before loadVideoDetails, which sends the id of the video at this index.
        position = getIntent().getIntExtra("pos", 0);
        isUserVideo = getIntent().getExtras().getBoolean("user", false);

        VideoItem item = (VideoItem) getIntent().getSerializableExtra("item");
        // The activity changes this list directly. Other screens learn of those changes only
        // through QuoteStore and the posted events.
        videoList = (ArrayList<VideoItem>) getIntent().getSerializableExtra("arr");
        relatedList = new ArrayList<>();
        relatedLayout = findViewById(R.id.rl_video_detail_related);
        descWebView = findViewById(R.id.wb_video_details_desc);
        titleText = findViewById(R.id.tv_video_details_title);
        viewsText = findViewById(R.id.tv_video_details_view);
        playButton = findViewById(R.id.iv_video_details_play);
        thumbnail = findViewById(R.id.iv_video_details);
        LinearLayout linearLayout = findViewById(R.id.lay_main);
        timeText = findViewById(R.id.text_time);
        categoryText = findViewById(R.id.text_cat_name);

        ProgressBar progressBar = findViewById(R.id.progressBar);

        adLayout = findViewById(R.id.ll_adView);
        likeButton = findViewById(R.id.button_likeDislike);
        reportButton = findViewById(R.id.button_report);

        helper.showBannerAd(adLayout);

        relatedRecycler = findViewById(R.id.rv_most_video);
        relatedRecycler.setHasFixedSize(false);
        relatedRecycler.setNestedScrollingEnabled(false);
        // Related videos scroll sideways, and nested scrolling is turned off for this list.
        relatedRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));


        descText = findViewById(R.id.text_show);
        expandButton = findViewById(R.id.expandButton);
        collapseButton = findViewById(R.id.expandButtonLess);

        // For other videos deleteButton is never looked up and stays null.
        if (isUserVideo) {
            deleteButton = findViewById(R.id.button_delete);
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog();
                }
            });
        }

        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The like goes through ApiHelper so it reaches the same listener as share. The 0
                // is not read there.
                helper.handleItemClick(0, "like");
            }
        });

        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReportSheet();
            }
        });


        // Called last, so every view field is bound before the callback's populateViews touches
        // them.
        loadVideoDetails();
    }

    // Index of the current video in the global list, or -1 if it is not there
    private int findGlobalIndex(VideoItem item) {
        // Null entries are skipped. Matching uses the id of the video at the current position; -1
        // when the global list does not hold it.
        for (int i = 0; i < QuoteStore.getInstance().getVideos().size(); i++) {
            if (QuoteStore.getInstance().getVideos().get(i) != null) {
                if (QuoteStore.getInstance().getVideos().get(i).getId().equals(videoList.get(position).getId())) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Shows the hover icon when isFav is true and the plain icon otherwise.
     */
    private void setFavIcon(Boolean isFav) {
        if (favMenuItem != null) {
            if (isFav) {
                favMenuItem.setIcon(R.mipmap.ic_fav_hover);
            } else {
                favMenuItem.setIcon(R.mipmap.ic_fav);
            }
        }
    }

    /**
     * Sends the inverse of the current liked state: "1" to like, "0" to unlike. On success, the
     * count and liked flag are written to both videoList and the global list, the current list is
     * replaced, and a LikeChangeEvent is posted.
     */
    private void toggleLike(final String quoteId, final int index) {
        if (helper.isNetworkAvailable()) {

            String status = "1";

            if (videoList.get(index).isLiked()) {
                status = "0";
            }

            // The request carries action "get_video_like", the video id, the status in its fifth
            // argument and the current user's id, so AppConfig.currentUser must be set.
            ResultTask likeTask = new ResultTask(new LikeCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onEnd(String response, String status, String responseMsg) {
                    // State changes only when the response is "1". The status parameter here is
                    // the server's reply and hides the local status that was sent.
                    if (response.equals("1")) {

                        int cacheIndex = findGlobalIndex(videoList.get(index));

                        String likeCount;

                        if (status.equals("1")) {
                            // Counts are kept as strings. For example, "12" becomes "13" on a like
                            // and "11" on an unlike, and a non-numeric count would throw here.
                            likeCount = String.valueOf(Integer.parseInt(videoList.get(index).getTotalLikes()) + 1);
                            videoList.get(index).setLiked(true);
                            // The global copy is changed only when findGlobalIndex found it, that
                            // is, when it did not return -1.
                            if (cacheIndex >= 0) QuoteStore.getInstance().getVideos().get(cacheIndex).setLiked(true);

                        } else {
                            likeCount = String.valueOf(Integer.parseInt(videoList.get(index).getTotalLikes()) - 1);
                            videoList.get(index).setLiked(false);
                            if (cacheIndex >= 0) QuoteStore.getInstance().getVideos().get(cacheIndex).setLiked(false);
                        }

                        videoList.get(index).setTotalLikes(likeCount);
                        if (cacheIndex >= 0) QuoteStore.getInstance().getVideos().get(cacheIndex).setTotalLikes(likeCount);
                        // The all-videos list is replaced wholesale, so its contents and order
                        // become those of videoList.
                        QuoteStore.getInstance().getAllVideos().clear();
                        QuoteStore.getInstance().getAllVideos().addAll(videoList);


                        // Posted sticky so that a subscriber registering later still gets it. It
                        // carries the new liked flag, the index, the count, the id and the type
                        // "video".
                        EventBusHolder.getBus().postSticky(new LikeChangeEvent(videoList.get(index).isLiked(), index, likeCount, videoList.get(index).getId(), "video"));

                        // updateLikeCount reads the liked flag at the field position, not at
                        // index.
                        updateLikeCount(likeCount);

                        helper.showToast(responseMsg);
                    }
                }
            }, helper.buildRequest("get_video_like", 0, quoteId, "", status, "", "", "", "", "", "", "", "", "", "", AppConfig.currentUser.getId(), "", null, null));

            likeTask.execute();
        } else {
            helper.showToast(getString(R.string.err_internet_not_conn));
        }
    }

    /**
     * Sends "quotes_favourite" with type "video". The server's returned status sets the new flag:
     * "1" marks the video favourite and any other status clears it. Only videoList is updated;
     * QuoteStore is left as is and no event is posted.
     */
    private void toggleFavourite(final String quoteId, final int index, final Boolean isFav) {
        if (helper.isNetworkAvailable()) {

            StatusFetchTask statusTask = new StatusFetchTask(new LikeCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onEnd(String response, String status, String responseMsg) {
                    if (response.equals("1")) {

                        if (status.equals("1")) {
                            videoList.get(index).setFavourite(true);
                        } else {
                            videoList.get(index).setFavourite(false);
                        }

                        // The menu icon follows the stored flag after the change.
                        setFavIcon(videoList.get(index).isFavourite());

                        helper.showToast(responseMsg);
                    }
                }
            }, helper.buildRequest("quotes_favourite", 0, quoteId, "", "", "", "video", "", "", "", "", "", "", "", "", AppConfig.currentUser.getId(), "", null, null));

            statusTask.execute();
        } else {
            helper.showToast(getString(R.string.err_internet_not_conn));
        }
    }

    /**
     * A like goes ahead only with network and AppConfig.isLoggedIn set. Otherwise LoginActivity
     * opens with from=app.
     */
    private void handleLikeClick() {

        if (helper.isNetworkAvailable()) {

            if (AppConfig.isLoggedIn) {

                if (AppConfig.isLoggedIn) {
                    toggleLike(videoList.get(position).getId(), position);
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("from", "app");
                    startActivity(intent);
                }
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("from", "app");
                startActivity(intent);
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches fresh data for the video at position with action "get_video_single_quotes_id".
     * Without a network nothing is requested and the views keep their layout defaults.
     */
    private void loadVideoDetails() {
        if (helper.isNetworkAvailable()) {
            VideoDetailTask detailTask = new VideoDetailTask(new VideoDetailCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onEnd(String response, String status, String responseMsg, VideoItem item, ArrayList<VideoItem> relatedList) {
                    if (response.equals("1")) {

                        // Status "-2" shows the server's message and "-1" opens an
                        // unauthorised-access dialog. In both cases the views are not filled.
                        if (status.equals("-1") || status.equals("-2")) {
                            if (status.equals("-2")) {
                                helper.showStatusMessage(responseMsg);
                            } else {
                                helper.showErrorDialog(getString(R.string.error_unauth_access), responseMsg);
                            }
                        } else {

                            if (item != null) {
                                // A returned item replaces the passed-in entry at the same index,
                                // so the rest of the screen reads the server's copy.
                                videoList.set(position, item);
                            }


                            // Counts this visit locally. For example, "99" becomes "100" before it
                            // is displayed.
                            videoList.get(position).setTotalViews(String.valueOf(Integer.parseInt(videoList.get(position).getTotalViews()) + 1));
                            // Qualified because the callback parameter with the same name hides
                            // the field.
                            VideoDetails.this.relatedList.addAll(relatedList);
                            // The views are filled only after a successful response.
                            populateViews();
                        }
                    }
                }
            }, helper.buildRequest("get_video_single_quotes_id", 0, videoList.get(position).getId(), "", "", "", "", "", "", "", "", "", "", "", "", AppConfig.currentUser.getId(), "", null, null));

            detailTask.execute();
        }
    }

    /**
     * Binds every view from videoList at position and sets up the expand and collapse, thumbnail
     * and play handlers. Only a successful load calls it.
     */
    private void populateViews() {
        updateLikeCount(videoList.get(position).getTotalLikes());
        setFavIcon(videoList.get(position).isFavourite());
        titleText.setText(videoList.get(position).getTitle());
        // formatCount receives the integer view count, and the label adds the localized word in
        // brackets.
        viewsText.setText(ApiHelper.formatCount(Integer.parseInt(videoList.get(position).getTotalViews())) + " (" + getResources().getString(R.string.views) + ")");
        descWebView.setBackgroundColor(Color.TRANSPARENT);
        descWebView.setFocusableInTouchMode(false);
        descWebView.setFocusable(false);
        WebSettings settings = descWebView.getSettings();
        settings.setDefaultFontSize(14);
        descWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        // JavaScript stays off for the description page.
        settings.setJavaScriptEnabled(false);


        // The text direction comes from the isRTL string resource parsed as a boolean: "true"
        // gives rtl and anything else gives ltr. The style loads a font bundled in assets and caps
        // image width at the page width.
        String text = "<html dir=" + (Boolean.parseBoolean(getResources().getString(R.string.isRTL)) ? "rtl" : "ltr") + "><head>" +
                "<style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/Montserrat-Medium_0.otf\")}body,* {font-family: MyFont; color:#6D6D6D; font-size: 14px;line-height:1.6}img{max-width:100%;height:auto; border-radius: 3px;}" +
                "</style></head></html>";

        // The description HTML is appended in a div after this header and loaded with an empty
        // base URL.
        descWebView.loadDataWithBaseURL("", text + "<div>" + videoList.get(position).getDescription() + "</div>", "text/html", "utf-8", null);

        // The collapsed view renders the description through Html.fromHtml in a TextView. The
        // WebView is the expanded view.
        descText.setText(Html.fromHtml(videoList.get(position).getDescription()));
        categoryText.setText(videoList.get(position).getCategoryName());
        timeText.setText(videoList.get(position).getTime());
        descText.setVisibility(View.VISIBLE);
        expandButton.setVisibility(View.VISIBLE);

        // Expand swaps the short TextView for the WebView and swaps the two buttons; collapse
        // undoes both swaps.
        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                descWebView.setVisibility(View.VISIBLE);
                descText.setVisibility(View.GONE);
                expandButton.setVisibility(View.GONE);
                collapseButton.setVisibility(View.VISIBLE);
            }
        });
        collapseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                descWebView.setVisibility(View.GONE);
                descText.setVisibility(View.VISIBLE);
                expandButton.setVisibility(View.VISIBLE);
                collapseButton.setVisibility(View.GONE);
            }
        });

        // The thumbnail source depends on the type. For "youtube" the URL is built from the video
        // id in a fixed thumbnail path, while the other known types load the stored thumbnail URL.
        // Any other type leaves the image unset.
        switch (videoList.get(position).getType()) {
            case "local": {
                Picasso.get()
                        .load(videoList.get(position).getThumbnail())
                        .placeholder(R.drawable.placeholder)
                        .into(thumbnail);
                break;
            }
            case "server_url": {
                Picasso.get()
                        .load(videoList.get(position).getThumbnail())
                        .placeholder(R.drawable.placeholder)
                        .into(thumbnail);
                break;
            }

            case "youtube": {
                Picasso.get()
                        .load("https://img.youtube.com/vi/" + videoList.get(position).getVideoId() + "/hqdefault.jpg")
                        .placeholder(R.drawable.placeholder)
                        .into(thumbnail);
                break;
            }

            case "facebook": {
                Picasso.get()
                        .load(videoList.get(position).getThumbnail())
                        .placeholder(R.drawable.placeholder)
                        .into(thumbnail);

                break;
            }
        }

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Chooses the player screen by type, with "local" and "server_url" sharing one.
                // Any other type returns without starting anything.
                switch (videoList.get(VideoDetails.this.position).getType()) {

                    case "youtube":
                        intent = new Intent(VideoDetails.this, YoutubePlay.class);
                        intent.putExtra("id", videoList.get(VideoDetails.this.position).getVideoId());
                        break;

                    case "local":
                    case "server_url":
                        intent = new Intent(VideoDetails.this, ActivityServerVideo.class);
                        intent.putExtra("id", videoList.get(VideoDetails.this.position).getUrl());
                        intent.putExtra("title", videoList.get(VideoDetails.this.position).getTitle());
                        break;

                    case "facebook":
                        intent = new Intent(VideoDetails.this, ActivityFacebookVideo.class);
                        intent.putExtra("url", videoList.get(VideoDetails.this.position).getUrl());
                        break;

                    default:
                        return;
                }

                startActivity(intent);
            }
        });

        // With no related videos, the whole related section is hidden rather than showing an empty
        // list.
        if (relatedList.size() > 0) {
            relatedAdapter = new DetailsRelatedVideosAdapter(this, relatedList);
            relatedRecycler.setAdapter(relatedAdapter);
        } else {
            relatedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Deletion needs confirmation: only the positive button calls deleteVideo, and cancel just
     * closes the dialog.
     */
    private void showDeleteDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setTitle(getString(R.string.delete));
        builder.setMessage(getString(R.string.sure_delete));

        builder.setPositiveButton(getString(R.string.delete),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteVideo();
                    }
                }).setNegativeButton(
                getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        builder.show();

    }

    /**
     * A new bottom sheet is built on each call and kept in reportSheet, so that submitReport can
     * dismiss it on success.
     */
    private void showReportSheet() {
        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.layout_report, null);

        reportSheet = new BottomSheetDialog(this);
        reportSheet.setContentView(view);

        // Makes the sheet's container transparent so that the inflated layout supplies the visible
        // background.
        reportSheet.getWindow()
                .findViewById(R.id.design_bottom_sheet)
                .setBackgroundResource(android.R.color.transparent);

        reportSheet.show();
        Button sendButton = reportSheet.findViewById(R.id.button_report_submit);
        final EditText editText = reportSheet.findViewById(R.id.et_report);
        TextView textViewTitle = reportSheet.findViewById(R.id.tv_report);
        textViewTitle.setText(getString(R.string.report_video_));

        sendButton.setBackground(helper.createBackground(getResources().getColor(R.color.colorPrimary)));

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Text made only of whitespace counts as empty, but the untrimmed text is what
                // gets sent.
                if (editText.getText().toString().trim().isEmpty()) {
                    Toast.makeText(VideoDetails.this, getString(R.string.enter_report), Toast.LENGTH_SHORT).show();
                } else {
                    // AppConfig.isLoggedIn gates reporting the same way it gates like and
                    // favourite. Without it, the login screen opens.
                    if (AppConfig.isLoggedIn) {
                        submitReport(editText.getText().toString());
                    } else {
                        helper.openLogin();
                    }
                }
            }
        });
    }

    /**
     * Sends "quotes_report" with type "video" and the message in the argument after the user id.
     * The progress dialog stays up from onStart until onEnd.
     */
    public void submitReport(String msg) {

        if (helper.isNetworkAvailable()) {

            StatusTask statusTask = new StatusTask(new LikeCallback() {
                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onEnd(String response, String status, String responseMsg) {
                    progressDialog.dismiss();
                    if (response.equals("1")) {
                        // The sheet closes only when both the response and the status are "1". A
                        // "1" response with any other status leaves it open and shows no message.
                        if (status.equals("1")) {
                            reportSheet.dismiss();
                            Toast.makeText(VideoDetails.this, responseMsg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(VideoDetails.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                    }
                }
            }, helper.buildRequest("quotes_report", 0, videoList.get(position).getId(), "", "", "", "video", "", "", "", "", "", "", "", "", AppConfig.currentUser.getId(), msg, null, null));

            statusTask.execute();
        } else {
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The label shows the count exactly as given, while the icon follows the liked flag of the
     * video at position.
     */
    public void updateLikeCount(String count) {
        likeButton.setLabelText("" + count);

        if (videoList.get(position).isLiked()) {
            likeButton.setImageResource(R.mipmap.ic_like_hover);
        } else {
            likeButton.setImageResource(R.mipmap.ic_like);
        }
    }


    @Override
    public void onBackPressed() {
        // When AppConfig.showInterstitial is set, back clears the flag and returns to MainActivity
        // with CLEAR_TOP before finishing this screen. Otherwise back behaves normally.
        if (!AppConfig.showInterstitial) {
            super.onBackPressed();
        } else {
            AppConfig.showInterstitial = false;
            Intent i = new Intent(this, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_imagedetails, menu);
        // Stored so that setFavIcon can change the icon later.
        favMenuItem = menu.findItem(R.id.item_fav);
        menu.findItem(R.id.item_share).setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home calls onBackPressed, so the showInterstitial routing applies to the up arrow too.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.item_fav:
                if (AppConfig.isLoggedIn) {
                    // Favourite needs login, but the network check happens inside toggleFavourite.
                    toggleFavourite(videoList.get(position).getId(), position, videoList.get(position).isFavourite());
                } else {
                    Intent intent1 = new Intent(this, LoginActivity.class);
                    intent1.putExtra("from", "app");
                    startActivity(intent1);
                }
                break;

            case R.id.item_share:
                // Share is routed through helper to the listener set up in onCreate.
                helper.handleItemClick(0, "share");
                break;
        }
        // Every case falls through to the superclass result.
        return super.onOptionsItemSelected(item);
    }


    /**
     * On success, the video is removed from the global list and from videoList. The current list
     * is refilled, a DeleteEvent with the removed item and its former position is posted, and the
     * screen closes. The toast shows whenever the response is "1", even if the status is not "1".
     */
    public void deleteVideo() {

        if (helper.isNetworkAvailable()) {

            DeleteTask resultTask = new DeleteTask(new LikeCallback() {
                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onEnd(String response, String status, String responseMsg) {
                    progressDialog.dismiss();
                    if (response.equals("1")) {
                        if (status.equals("1")) {

                            // The global index is looked up before removal, because
                            // findGlobalIndex reads videoList at position.
                            int cacheIndex = findGlobalIndex(videoList.get(position));
                            if (cacheIndex >= 0) QuoteStore.getInstance().getVideos().remove(cacheIndex);

                            // Kept before removal so the event can carry it.
                            VideoItem deletedVideo = videoList.get(position);

                            videoList.remove(position);

                            QuoteStore.getInstance().getAllVideos().clear();
                            QuoteStore.getInstance().getAllVideos().addAll(videoList);


                            // Here position is the index the video had before it was removed.
                            EventBusHolder.getBus().postSticky(new DeleteEvent(deletedVideo, position, "video"));
                            // The screen closes because position no longer points at the deleted
                            // video.
                            finish();
                        }

                        Toast.makeText(VideoDetails.this, responseMsg, Toast.LENGTH_SHORT).show();

                    } else {
                        // Any response other than "1" shows the generic server error instead of
                        // the server's message.
                        Toast.makeText(VideoDetails.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                    }
                }
            }, helper.buildRequest("delete_quote", 0, videoList.get(position).getId(), "", "", "", "video", "", "", "", "", "", "", "", "", AppConfig.currentUser.getId(), "", null, null));

            resultTask.execute();
        } else {
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }
}
