// Stand-in for com.theartofdev.edmodo.cropper.CropImageView (the library is not served by the
// registry): shows the image at a uri filling the view, and crops the image to the part the view
// shows.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;

public class CropImageView extends ImageView {

    private Bitmap bitmap;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    /** Decodes the image off the main thread, then shows it. */
    public void setImageUriAsync(final Uri uri) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap decoded = null;
                try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                    decoded = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap result = decoded;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        bitmap = result;
                        setImageBitmap(result);
                    }
                });
            }
        }).start();
    }

    /** The centred part of the image with the view's aspect ratio; the whole image before layout. */
    public Bitmap getCroppedImage() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Unlike the library, which crops to the user's crop window, this takes the centred part
        // with the view's shape: a 400x300 image in a 100x100 view gives a 300x300 crop starting
        // at x 50.
        if ((long) width * getHeight() > (long) height * getWidth()) {
            int cropWidth = (int) ((long) height * getWidth() / getHeight());
            return Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, 0, cropWidth, height);
        }
        int cropHeight = (int) ((long) width * getHeight() / getWidth());
        return Bitmap.createBitmap(bitmap, 0, (height - cropHeight) / 2, width, cropHeight);
    }
}
