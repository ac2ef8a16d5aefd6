/*
 * Lets a logged-in user submit a video entry to the server: title, duration, category, type, tags,
 * URL, description, and an optional thumbnail image and local video file. onCreateView binds the
 * views, fills the type spinner with three fixed choices, loads categories when a network is
 * available, and wires the listeners. Picking an image or video goes through the system chooser
 * and returns in onActivityResult, which stores the resolved file paths in wallpaperPath and
 * videoPath. The submit handler checks the fields against the current videoType before uploadVideo
 * builds a request and runs it as a MessageTask. Both request callbacks show and dismiss
 * progressDialog, and a successful upload clears the form.
 */
package app.quotes.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import app.diary.listener.CategoryListener;
import app.diary.listener.LikeCallback;
import app.diary.item.Category;
import app.diary.task.CategoryLoadTask;
import app.diary.task.MessageTask;
import com.zalmetor.utils.ApiHelper;
import com.zalmetor.utils.AppConfig;
import com.zalmetor.videos.R;

public class UploadVideoFragment extends Fragment {

    /**
     * The two request codes tell the picker results apart in onActivityResult, so they must stay
     * different from each other.
     */
    private int imageRequestCode = 1;
    private int videoRequestCode = 2;
    /**
     * An empty string means "nothing chosen", which is what the submit checks compare against.
     * videoType starts as "youtube" to match spinner position 0, and the same lowercase values
     * drive both validation and uploadVideo.
     */
    private String wallpaperPath = "", videoPath = "", videoType = "youtube";

    // Cardview Image
    private CardView imageCard;

    // Linearlayout Video + Url
    private LinearLayout videoLayout, urlLayout;

    private AppCompatButton browseButton, submitButton, selectVideoButton;
    private AppCompatEditText tagsInput, titleInput, durationInput, videoNameInput, urlInput, descriptionInput;
    private ImageView wallpaperView;

    /**
     * categoryNames and categoryIds are parallel lists filled in one loop, so spinner position i
     * indexes both the shown name and its id.
     */
    private ArrayList<String> categoryNames, categoryIds, videoTypeNames;
    private Spinner categorySpinner, typeSpinner;

    /**
     * Set to the first id once categories load and updated on each category selection. It stays
     * null if loading fails or returns no items, and it is then sent as null in the upload
     * request.
     */
    private String selectedCategoryId;
    /**
     * Held only so the chosen image can be shown in wallpaperView; the upload sends the file at
     * wallpaperPath instead.
     */
    private Bitmap wallpaperBitmap;
    private ApiHelper apiHelper;
    /**
     * progressDialog is the dialog that both request callbacks show and dismiss.
     */
    private ProgressDialog loadingDialog, progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_uploads_video, container, false);

        apiHelper = new ApiHelper(getActivity());

        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setMessage(getActivity().getResources().getString(R.string.loading));
        loadingDialog.setCancelable(false);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getActivity().getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        imageCard = rootView.findViewById(R.id.cv_upload_video_image);
        videoLayout = rootView.findViewById(R.id.ll_upload_video);
        urlLayout = rootView.findViewById(R.id.ll_upload_video_url);
        browseButton = rootView.findViewById(R.id.button_upload_wall_browse);
        submitButton = rootView.findViewById(R.id.button_upload_wall_submit);
        selectVideoButton = rootView.findViewById(R.id.btn_upload_video_select);
        tagsInput = rootView.findViewById(R.id.et_upload_tags);
        titleInput = rootView.findViewById(R.id.et_upload_video_title);
        urlInput = rootView.findViewById(R.id.et_upload_video_url);
        durationInput = rootView.findViewById(R.id.et_upload_video_duration);
        descriptionInput = rootView.findViewById(R.id.et_upload_description);
        videoNameInput = rootView.findViewById(R.id.et_upload_video);
        wallpaperView = rootView.findViewById(R.id.iv_upload_wall_submit);
        categoryNames = new ArrayList<>();
        categoryIds = new ArrayList<>();

        // The order of these names matters, because the type spinner listener maps positions 0, 1
        // and 2 to youtube, facebook and local.
        videoTypeNames = new ArrayList<>();
        videoTypeNames.add("Youtube");
        videoTypeNames.add("Facebook");
        videoTypeNames.add("Local");

        categorySpinner = rootView.findViewById(R.id.spinner_upload_wallcat);
        typeSpinner = rootView.findViewById(R.id.spinner_upload_video_type);

        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(getActivity(), R.layout.layout_spinner, videoTypeNames);
        typeSpinner.setAdapter(typeAdapter);

        // Categories are fetched once per view creation; with no network the category spinner
        // stays empty and selectedCategoryId stays null.
        if (apiHelper.isNetworkAvailable()) {
            loadCategories();
        }
        else {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }

        // If storage permission is not yet granted, the tap only triggers the permission request,
        // so the user must tap again after granting it.
        browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkStoragePermission()) {
                    pickImage();
                }
            }
        });

        // Tapping the preview image opens the same image picker as the browse button.
        wallpaperView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkStoragePermission()) {
                    pickImage();
                }
            }
        });

        // Opens the video picker, and uses the same permission gate as the image picker.
        selectVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkStoragePermission()) {
                    pickVideo();
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation and upload only happen when AppConfig.isLoggedIn is true. Otherwise
                // the login dialog is shown and no field is checked.
                if (AppConfig.isLoggedIn) {
                    if (apiHelper.isNetworkAvailable()) {
                        // The checks run in order and the first one that fails shows its toast and
                        // stops. Example: with type facebook, a URL filled in and no image picked,
                        // the select_wallpaper toast appears.
                        if (titleInput.getText().toString().trim().equals("")) {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.enter_title), Toast.LENGTH_SHORT).show();
                        }
                        else if (durationInput.getText().toString().trim().equals("")) {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.enter_duration), Toast.LENGTH_SHORT).show();
                        }
                        else if (urlInput.getText().toString().trim().equals("") && !videoType.equals("local")) {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.enter_url), Toast.LENGTH_SHORT).show();
                        }
                        else if (wallpaperPath.equals("") && !videoType.equals("youtube")) {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.select_wallpaper), Toast.LENGTH_SHORT).show();
                        }
                        else if (videoPath.equals("") && videoType.equals("local")) {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.select_video), Toast.LENGTH_SHORT).show();
                        }
                        else {
                            // Any exception raised while building or starting the request is only
                            // printed, and the submit ends with no message to the user.
                            try {
                                uploadVideo(wallpaperPath, videoPath);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    apiHelper.showLoginDialog();
                }
            }
        });

        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The position indexes categoryIds directly, which relies on the two lists staying
                // in step.
                selectedCategoryId = categoryIds.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });

        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Example: choosing "Local" at position 2 shows the image card and the video row
                // and hides the URL row. Changing the type leaves any earlier picked paths in
                // place.
                switch (position) {
                    case 0:
                        videoType = "youtube";
                        imageCard.setVisibility(View.GONE);
                        videoLayout.setVisibility(View.GONE);
                        urlLayout.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        videoType = "facebook";
                        imageCard.setVisibility(View.VISIBLE);
                        videoLayout.setVisibility(View.GONE);
                        urlLayout.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        videoType = "local";
                        imageCard.setVisibility(View.VISIBLE);
                        videoLayout.setVisibility(View.VISIBLE);
                        urlLayout.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });

        // The arguments may carry an "image" path put there by newInstance. The path is turned
        // into a file Uri, resolved to a path and previewed, so the form opens with a thumbnail
        // already chosen.
        if (getArguments().getString("image") != null) {
            String path = getArguments().getString("image");
            Uri uri = Uri.fromFile(new File(path));
            wallpaperPath = apiHelper.getPathFromUri(uri);

            try {
                wallpaperBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                wallpaperView.setImageBitmap(wallpaperBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled pick or a result with no data leaves the earlier path and preview unchanged.
        if (requestCode == imageRequestCode && resultCode == Activity.RESULT_OK) {
            if (intent != null && intent.getData() != null) {
                Uri imageUri = intent.getData();

                try {
                    // The bitmap is decoded before the path is stored, so if decoding throws,
                    // wallpaperPath keeps its previous value.
                    wallpaperBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri);
                    wallpaperView.setImageBitmap(wallpaperBitmap);
                    wallpaperPath = apiHelper.getPathFromUri(imageUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        else if (requestCode == videoRequestCode && resultCode == Activity.RESULT_OK) {
            if (intent != null && intent.getData() != null) {
                try {
                    Uri videoUri = intent.getData();
                    this.videoPath = apiHelper.getPathFromUri(videoUri);

                    File file = new File(this.videoPath);

                    // The limit is 10 * 1024 * 1024 = 10,485,760 bytes, and a file of exactly that
                    // size is accepted. A larger file clears videoPath, so a later local submit
                    // stops at the select_video check.
                    if (file.length() <= 10 * 1024 * 1024) {
                        videoNameInput.setText(file.getName());
                    }
                    else {
                        this.videoPath = "";
                        Toast.makeText(getActivity(), getString(R.string.video_size_less_10mb), Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception e) {
                    // Any failure while resolving or reading the picked video also clears the
                    // path, so no stale value reaches the upload.
                    videoPath = "";
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 102 matches the code passed to requestPermissions in checkStoragePermission.
        if (requestCode == 102) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            }
            else {
                Toast.makeText(getActivity(), getResources().getString(R.string.cannot_use_feature), Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Create Instance Of This Fragment
    public UploadVideoFragment newInstance(String imagePath) {
        // Builds and returns a fresh fragment rather than changing this one. The "image" key is
        // stored only for a non-null path, so onCreateView's null check then skips the preview.
        UploadVideoFragment f = new UploadVideoFragment();
        Bundle b = new Bundle();
        if (imagePath != null) {
            b.putString("image", imagePath);
        }
        f.setArguments(b);
        return f;
    }

    public Boolean checkStoragePermission() {
        // Returns true when the permission is already held or the device is below API 23, where
        // runtime requests don't apply. Otherwise it starts the request and returns false, so the
        // caller doesn't open a picker yet.
        if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            requestPermissions(permissions, 102);
            return false;
        }
        else {
            return true;
        }
    }

    private void pickImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chooser's result comes back to onActivityResult tagged with imageRequestCode.
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_image)), imageRequestCode);
    }

    private void pickVideo() {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // EXTRA_SIZE_LIMIT only asks the picker to respect 10 MB, which is why onActivityResult
        // checks the file length itself.
        intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 10 * 1024 * 1024L);
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_image)), videoRequestCode);
    }

    /**
     * The parameters shadow the fields of the same names, which is why the callback uses
     * UploadVideoFragment.this to reset the fields.
     */
    private void uploadVideo(String wallpaperPath, String videoPath) {
        File wallpaperFile = null;
        File videoFile = null;

        try {
            // A youtube upload sends no files, facebook sends only the image file, and local sends
            // both. Files that are not sent stay null.
            if (!videoType.equals("youtube")) {
                wallpaperFile = new File(wallpaperPath);

                if (videoType.equals("local")) {
                    videoFile = new File(videoPath);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        LikeCallback callback = new LikeCallback() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onEnd(String success, String responseCode, String msg) {
                // The whole result is ignored when getActivity() returns null. Otherwise the progress dialog
                // is dismissed on every branch.
                if (getActivity() != null) {
                    if (success.equals("1")) {
                        if (responseCode.equals("1")) {
                            wallpaperView.setImageResource(R.drawable.placeholder_upload);
                            // The paths are reset so that the next submit needs fresh picks. The
                            // URL field, the category and the type selection are left as they
                            // were.
                            UploadVideoFragment.this.wallpaperPath = "";
                            UploadVideoFragment.this.videoPath = "";

                            tagsInput.setText("");
                            titleInput.setText("");
                            durationInput.setText("");
                            videoNameInput.setText(getString(R.string.no_video_selected));
                            descriptionInput.setText("");

                            showUploadSuccessDialog();
                        }
                        else {
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.err_server), Toast.LENGTH_LONG).show();
                    }

                    progressDialog.dismiss();
                }
            }
        };

        // The arguments are passed by position, so this order must stay aligned with
        // buildRequest's parameter list. AppConfig.currentUser is read here, and the submit
        // handler reaches this call only when AppConfig.isLoggedIn is true.
        MessageTask msgTask = new MessageTask(callback, apiHelper.buildRequest("upload_video_quote", 0, "",
                titleInput.getText().toString(),
                "", selectedCategoryId, videoType, tagsInput.getText().toString(), urlInput.getText().toString(),
                durationInput.getText().toString(), descriptionInput.getText().toString(), "", "", "", "",
                AppConfig.currentUser.getId(), "", wallpaperFile, videoFile));

        msgTask.execute();
    }

    private void loadCategories() {
        CategoryListener listener = new CategoryListener() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onEnd(String success, String responseCode, String msg, ArrayList<Category> list) {
                // The dialog is dismissed before any branching. If success is not "1", or the
                // response code is not 1, -1 or -2, nothing else is shown.
                if (getActivity() != null) {
                    progressDialog.dismiss();

                    if (success.equals("1")) {
                        switch (responseCode) {
                            case "1":
                                // Names and ids are appended in the same iteration, which keeps
                                // the lists parallel for the category listener.
                                for (int i = 0; i < list.size(); i++) {
                                    categoryNames.add(list.get(i).getName());
                                    categoryIds.add(list.get(i).getId());
                                }

                                ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.layout_spinner, categoryNames);
                                categorySpinner.setAdapter(adapter);

                                // For an empty list no default is chosen, so selectedCategoryId
                                // stays null.
                                if (categoryIds.size() > 0) {
                                    selectedCategoryId = categoryIds.get(0);
                                }
                                break;
                            case "-1":
                                apiHelper.showErrorDialog(getString(R.string.error_unauth_access), msg);
                                break;
                            case "-2":
                                apiHelper.showStatusMessage(msg);
                                break;
                        }
                    }
                }
            }
        };

        // The category request uses the same buildRequest with empty strings in every text slot
        // and no files.
        CategoryLoadTask task = new CategoryLoadTask(listener, apiHelper.buildRequest("get_category_users", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null, null));
        task.execute();
    }

    private void showUploadSuccessDialog() {
        // The success dialog's OK button has an empty handler, so tapping it just closes the
        // dialog.
        AlertDialog.Builder successBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        successBuilder.setTitle(getString(R.string.upload_success));
        successBuilder.setMessage(getString(R.string.upload_success_message));
        successBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        successBuilder.show();
    }

}
