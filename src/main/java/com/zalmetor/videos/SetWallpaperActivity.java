/*
 * Shows the image from AppConfig.wallpaperUri in a crop view; the button opens a bottom sheet with
 * home, lock and both options. Each option starts a SetWallpaperTask: onPreExecute shows progress
 * and takes the cropped bitmap on the main thread, doInBackground passes it to WallpaperManager,
 * and onPostExecute reports the result and closes the screen on success. croppedBitmap,
 * progressDialog and bottomSheet are the state shared between the activity and its tasks.
 */
package com.zalmetor.videos;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zalmetor.utils.AppConfig;
import com.zalmetor.utils.ApiHelper;
import com.theartofdev.edmodo.cropper.CropImageView;

/**
 * Crops the image at AppConfig.wallpaperUri and sets it as the home, lock or both wallpapers.
 * AppConfig.wallpaperUri must be set before this screen opens.
 */
public class SetWallpaperActivity extends AppCompatActivity {
    CropImageView cropView;
    FloatingActionButton setButton;
    /**
     * Filled in each task's onPreExecute and read by that task's doInBackground on the worker
     * thread.
     */
    Bitmap croppedBitmap;
    ProgressDialog progressDialog;
    /**
     * Replaced every time showWallpaperOptions runs; a successful task dismisses the most recent
     * sheet.
     */
    com.google.android.material.bottomsheet.BottomSheetDialog bottomSheet;

    ApiHelper apiHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setwallpaper);

        apiHelper = new ApiHelper(this);
        apiHelper.applyWindowFlags(getWindow());
        apiHelper.styleWindow(getWindow());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));

        // Back button
        ImageView ivBack = findViewById(R.id.iv_back_crop);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivBack.setColorFilter(Color.BLACK);


        // Crop view
        cropView = findViewById(R.id.iv_crop);
        setButton = findViewById(R.id.button_setwallpaper);

        // Load the image to crop
        cropView.setImageUriAsync(AppConfig.wallpaperUri);

        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWallpaperOptions();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens a fresh options sheet on every call; each tap on an option starts its own task, so two
     * taps start two tasks.
     */
    public void showWallpaperOptions() {
        View view = getLayoutInflater().inflate(R.layout.layout_set_wall_op, null);
        bottomSheet = new com.google.android.material.bottomsheet.BottomSheetDialog(this);
        bottomSheet.setContentView(view);
        // Clears the sheet container's background so the inflated layout's own shape shows
        // through.
        bottomSheet.getWindow().findViewById(R.id.design_bottom_sheet)
                .setBackgroundResource(android.R.color.transparent);
        bottomSheet.show();

        TextView tvHome = bottomSheet.findViewById(R.id.tv_set_home);
        TextView tvLock = bottomSheet.findViewById(R.id.tv_set_lock);
        TextView tvAll = bottomSheet.findViewById(R.id.tv_set_all);

        tvHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The string passed here must match a case in doInBackground's switch.
                new SetWallpaperTask().execute("home");
            }
        });

        tvLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SetWallpaperTask().execute("lock");
            }
        });

        tvAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SetWallpaperTask().execute("all");
            }
        });
    }

    private class SetWallpaperTask extends AsyncTask<String, String, String> {
        // Method to get android native wallpaper manager to set the bitmap as wallpaper
        @Override
        protected String doInBackground(String... arg) {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
            try {

                // Reset the wallpaper offset steps
                wallpaperManager.setWallpaperOffsetSteps(0, 0);

                // From API 24 the flag chooses the home or lock screen, and "all" uses the
                // single-argument setBitmap, which sets both; below API 24 every option uses that
                // single-argument call. An argument matching no case sets nothing and still
                // reports success.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    switch (arg[0]) {
                        case "home":
                            // A null crop hint uses the whole bitmap, and true allows the
                            // wallpaper to be backed up.
                            wallpaperManager.setBitmap(croppedBitmap, null, true,
                                    WallpaperManager.FLAG_SYSTEM);
                            break;
                        case "lock":
                            wallpaperManager.setBitmap(croppedBitmap, null, true,
                                    WallpaperManager.FLAG_LOCK);
                            break;
                        case "all":
                            wallpaperManager.setBitmap(croppedBitmap);
                            break;
                    }
                } else wallpaperManager.setBitmap(croppedBitmap);
            } catch (Exception e) {
                e.printStackTrace();
                return "0";
            }
            return "1";
        }

        @Override
        protected void onPostExecute(String msg) {
            // "1" means the wallpaper was set: the user sees a toast, and the sheet and the screen
            // close.
            if (msg.equals("1")) {
                Toast.makeText(SetWallpaperActivity.this, getString(R.string.wallpaper_set), Toast.LENGTH_SHORT).show();
                // Success closes the screen with its options sheet; the progress dialog is still
                // dismissed below.
                bottomSheet.dismiss();
                finish();
            } else
                Toast.makeText(SetWallpaperActivity.this, getString(R.string.err_set_wall), Toast.LENGTH_SHORT).show();

            progressDialog.dismiss();
            super.onPostExecute(msg);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
            croppedBitmap = cropView.getCroppedImage();
            super.onPreExecute();
        }
    }
}
