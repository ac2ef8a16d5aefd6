/*
 * Shows image files from a list of absolute paths, each row's ImageView loaded from disk by
 * Picasso with a placeholder until the file decodes. A tap stores that file's Uri in the shared
 * AppConfig.wallpaperUri and then starts SetWallpaperActivity, so the field is always set before
 * the activity opens.
 */
package app.pager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.zalmetor.utils.AppConfig;
import com.zalmetor.videos.R;
import com.zalmetor.videos.SetWallpaperActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Image files saved on the device, by absolute path; a tap opens the image in
 * SetWallpaperActivity, which shows AppConfig.wallpaperUri.
 */
public class FileImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * The caller's list is held by reference, so the caller can change it in place and then call a
     * notify method.
     */
    private ArrayList<String> filePaths;

    public FileImageAdapter(Context context, ArrayList<String> filePaths) {
        this.context = context;
        this.filePaths = filePaths;
    }

    @Override
    public int getItemCount() {
        return filePaths.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // onBindViewHolder casts the root of this layout to ImageView, so layout_file_image must
        // have an ImageView as its root.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_file_image, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        Picasso.get().load(new File(filePaths.get(position))).placeholder(R.drawable.placeholder).into((ImageView) holder.itemView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The path is read again by the holder's current position at tap time, so a list
                // that shifted after binding still opens the tapped file.
                AppConfig.wallpaperUri = Uri.fromFile(new File(filePaths.get(holder.getAdapterPosition())));
                context.startActivity(new Intent(context, SetWallpaperActivity.class));
            }
        });
    }
}
