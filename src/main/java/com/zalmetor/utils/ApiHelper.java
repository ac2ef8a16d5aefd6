/*
 * Wraps one Context and, optionally, one ItemClickListener, and every instance method runs against
 * that context. buildRequest turns a RequestSigner's fields plus the named arguments into base64
 * JSON inside a multipart form, adding files when they are present. The UI helpers create toasts,
 * dialogs, window settings and backgrounds on that context. shareImage and showBannerAd hand work
 * to Picasso and a ConsentManager and finish in their callbacks, while getPathFromUri resolves a
 * Uri to a readable file path, copying the content into the cache when it must. formatCount is
 * static and needs no instance.
 */
package com.zalmetor.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.zalmetor.videos.LoginActivity;
import com.zalmetor.videos.R;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;

import app.diary.listener.ItemClickListener;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * The helpers every screen calls: the request body, network check, toasts and dialogs, window
 * styling, item clicks routed back to the listener, counts, sharing, banner and file paths.
 */
public class ApiHelper {

    /**
     * Every instance method reads this context; the AlertDialogs and the startActivity calls here
     * need it to be an Activity.
     */
    private Context context;
    /**
     * This is null when the one-argument constructor is used, and then handleItemClick does
     * nothing.
     */
    private ItemClickListener listener;
    // Picasso keeps targets weakly, so the one loading a shared image is held here.
    private Target shareTarget;

    public ApiHelper(Context context) {
        this.context = context;
    }

    public ApiHelper(Context context, ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The body of every request: part "data" is the signed JSON (salt, sign and the fields by
     * position) in base64; the files go as parts "image" and "video" when given.
     */
    public RequestBody buildRequest(String methodName, int page, String id, String searchText, String like,
                                    String catId, String type, String tags, String url, String duration,
                                    String description, String email, String password, String name,
                                    String phone, String userId, String report, File image, File video) {
        // Starts from a fresh RequestSigner serialized by Gson, so the signer's fields share one
        // JSON object with the request fields added below.
        JsonObject json = new Gson().toJsonTree(new RequestSigner()).getAsJsonObject();
        json.addProperty("method_name", methodName);
        // page is sent as text, so 2 becomes "2".
        json.addProperty("page", String.valueOf(page));
        // Every key below is added on every call, whatever methodName is.
        json.addProperty("id", id);
        json.addProperty("search_text", searchText);
        json.addProperty("like", like);
        json.addProperty("cat_id", catId);
        json.addProperty("type", type);
        json.addProperty("tags", tags);
        json.addProperty("url", url);
        json.addProperty("duration", duration);
        json.addProperty("description", description);
        json.addProperty("email", email);
        json.addProperty("password", password);
        json.addProperty("name", name);
        json.addProperty("phone", phone);
        json.addProperty("user_id", userId);
        json.addProperty("report", report);

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("data", RequestSigner.base64(json.toString()));
        // Files are sent as generic binary, with their own name as the filename, so
        // /cache/clip.mp4 goes as clip.mp4.
        MediaType fileType = MediaType.parse("application/octet-stream");
        // A null file leaves its part out entirely rather than sending an empty part.
        if (image != null) {
            builder.addFormDataPart("image", image.getName(), RequestBody.create(fileType, image));
        }
        if (video != null) {
            builder.addFormDataPart("video", video.getName(), RequestBody.create(fileType, video));
        }
        return builder.build();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which gives false.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The "-1" answer: the title (unauthorized access) over the server's message.
     */
    public void showErrorDialog(String title, String message) {
        // A null button listener makes OK simply dismiss the dialog.
        new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * The "-2" answer: the server's message.
     */
    public void showStatusMessage(String message) {
        new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Hands a click back to the listener given to the constructor.
     */
    public void handleItemClick(int position, String type) {
        if (listener != null) {
            listener.onItemClick(position, type);
        }
    }

    /**
     * A count in short form: 999 stays "999", 1500 gives "1.5K", 2000000 gives "2M".
     */
    public static String formatCount(double count) {
        // Below 1000, the long cast cuts off any fraction, so 999.9 gives "999".
        if (count < 1000) {
            return String.valueOf((long) count);
        }
        // exp counts the powers of 1000 in count and is capped at 4, so charAt stays inside KMBT.
        // For 12345, the log ratio is about 1.36, exp is 1, and 12.345 formats as "12.3K". For
        // 5e15, exp is capped at 4, giving "5000T".
        int exp = Math.min(4, (int) (Math.log(count) / Math.log(1000)));
        return new DecimalFormat("0.#").format(count / Math.pow(1000, exp)) + "KMBT".charAt(exp - 1);
    }

    /**
     * Loads the image, saves it under the app's folder (the one My Collection lists) and in the
     * media store under the quote's id, and offers it to the apps that can share an image.
     */
    public void shareImage(String action, String imageUrl, final String id) {
        // Each call replaces the held target, so only the latest share keeps a strong reference.
        shareTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // The folder sits at the external storage root and is named by the app_name
                // string; mkdirs does nothing if the folder already exists.
                File folder = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));
                folder.mkdirs();
                // The id names the file, so sharing the same id again overwrites id.jpg. The image
                // is written as JPEG at quality 100.
                try (FileOutputStream out = new FileOutputStream(new File(folder, id + ".jpg"))) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } catch (Exception e) {
                    showToast(context.getString(R.string.share_image_failed));
                    // A failed write stops here, before anything is added to the media store.
                    return;
                }
                // The bitmap is inserted a second time, through MediaStore, and the content Uri
                // string it returns is what gets shared. A null result means the insert failed.
                String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, id, null);
                if (path == null) {
                    showToast(context.getString(R.string.share_image_failed));
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_via)));
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                // A load failure ends with the same toast as a failed write.
                showToast(context.getString(R.string.share_image_failed));
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // Loading is asynchronous, so this method returns before any of the callbacks above run.
        Picasso.get().load(imageUrl).into(shareTarget);
    }

    /**
     * A banner at the bottom of the screen when ads are on, requested once the user's ad consent
     * is known.
     */
    public void showBannerAd(LinearLayout container) {
        // With ads turned off, nothing is added to the container.
        if (AppConfig.showAds) {
            AdView adView = new AdView(context);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(AppConfig.adUnitId);
            // The view joins the layout at once but stays empty until loadAd is called.
            container.addView(adView);
            // The ad request is built only inside this lambda, so no ad loads unless
            // ConsentManager invokes it.
            new ConsentManager(context, () -> adView.loadAd(new AdRequest.Builder().build())).requestConsent();
        }
    }

    public void styleWindow(Window window) {
        // The colour comes from the colorPrimaryDark resource and shows only after
        // applyWindowFlags has also been called.
        window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
    }

    /**
     * Lets the window draw the status bar background, so the colour of styleWindow shows.
     */
    public void applyWindowFlags(Window window) {
        // Both flag changes are needed, because a translucent status bar would not draw the colour
        // set in styleWindow.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    /**
     * The file behind a picked or file Uri. A content Uri without a file path in the media store
     * is copied to a cache file named after the provider's display name where it gives one. ""
     * when the content cannot be read.
     */
    public String getPathFromUri(Uri uri) {
        // A file Uri already carries the path, so no resolver query is made.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = new File(uri.getPath()).getName();
        // The cursor is closed by try-with-resources, and a null or empty cursor falls through to
        // the copy below.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // DATA may be missing (index -1) or hold null, and in either case the code moves
                // on to the display name.
                int data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (data >= 0 && cursor.getString(data) != null) {
                    return cursor.getString(data);
                }
                int displayName = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (displayName >= 0 && cursor.getString(displayName) != null) {
                    // A display name of photo.jpg replaces the fallback, so the copy becomes
                    // cacheDir/photo.jpg.
                    name = cursor.getString(displayName);
                }
            }
        } catch (Exception e) {
            // A query error is only logged, and the copy below is still attempted.
            e.printStackTrace();
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // Two Uris with the same name share one cache file, so the later copy overwrites the
            // earlier one.
            File file = new File(context.getCacheDir(), name);
            FileUtils.copyInputStreamToFile(in, file);
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            // Callers get an empty string, not null, when the stream cannot be opened or copied.
            return "";
        }
    }

    public int getScreenWidth() {
        // Both sizes are in pixels, not dp.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * A rounded background in the given colour.
     */
    public Drawable createBackground(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // The 8 is in dp, so on a screen with density 2.0 the radius is 16 pixels.
        drawable.setCornerRadius(8 * context.getResources().getDisplayMetrics().density);
        return drawable;
    }

    /**
     * Opens the login screen; after it the user comes back to this screen.
     */
    public void openLogin() {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("from", "app");
        context.startActivity(intent);
    }

    /**
     * Tells the user to log in first, with a button that opens the login screen.
     */
    public void showLoginDialog() {
        new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setMessage(R.string.login_required)
                .setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Calls openLogin on the outer helper, so the same context starts
                        // LoginActivity.
                        openLogin();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
