/*
 * Lets a logged-in user choose an image and a category, enter tags, and upload them with
 * MessageTask. On view creation it loads category names and ids into two parallel lists that fill
 * the spinner, and it can prefill the image from the "image" argument. The browse button and the
 * preview both check the storage permission before opening the picker, and onActivityResult stores
 * the picked bitmap and path. Submit checks login, network and a non-empty imagePath before
 * uploadImage sends the file with the chosen category id and the tags. A success resets the form
 * and shows a dialog.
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
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.diary.listener.CategoryListener;
import app.diary.listener.LikeCallback;
import app.diary.item.Category;
import app.diary.task.CategoryLoadTask;
import app.diary.task.MessageTask;

import com.zalmetor.utils.ApiHelper;
import com.zalmetor.utils.AppConfig;
import com.zalmetor.videos.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class UploadFragment extends Fragment {

    private ApiHelper helper;
    /**
     * progressDialog serves both the category load and the upload: each task's onStart shows it
     * and its reply dismisses it.
     */
    private ProgressDialog loadingDialog, progressDialog;
    private AppCompatButton browseButton, submitButton;
    private AppCompatEditText tagsEditText;
    private ImageView previewImage;
    /**
     * Parallel lists: the name at an index belongs to the id at the same index, which lets the
     * spinner position select an id.
     */
    private ArrayList<String> categoryNames, categoryIds;
    private Spinner categorySpinner;
    private Bitmap selectedBitmap;
    /**
     * An empty imagePath means no image is chosen, and submit refuses to upload while it is empty.
     * selectedCategoryId stays null until categories load.
     */
    private String imagePath = "", selectedCategoryId;
    /**
     * Passed to startActivityForResult and matched in onActivityResult to recognise the picker's
     * reply.
     */
    private int pickImageRequestCode = 1;

    /**
     * The imagePath parameter hides the field, so the success branch clears the field through
     * UploadFragment.this.
     */
    private void uploadImage(String imagePath) {
        File file = new File(imagePath);

        // status "1" means a reply came back. Then response "1" is a success and any other
        // response shows the server's message. The request carries selectedCategoryId, the current
        // tag text, the user's id and the file, so AppConfig.currentUser must be set.
        MessageTask task = new MessageTask(new LikeCallback() {
            @Override
            public void onEnd(String status, String response, String message) {
                if (getActivity() != null) {
                    if (status.equals("1")) {
                        if (response.equals("1")) {
                            previewImage.setImageResource(R.drawable.placeholder_upload);
                            UploadFragment.this.imagePath = "";
                            tagsEditText.setText("");
                            showUploadSuccess();
                        } else {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.err_server), Toast.LENGTH_LONG).show();
                    }

                    // The dialog is dismissed for every outcome, but only while the fragment is
                    // still attached.
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onStart() {
                progressDialog.show();
            }
        }, helper.buildRequest("upload_image_quote", 0, "",
                "", "", selectedCategoryId, "", tagsEditText.getText().toString(), "",
                "", "", "", "", "", "",
                AppConfig.currentUser.getId(), "", file, null));
        task.execute();
    }

    /**
     * Categories are appended to the lists, which onCreateView creates empty just before this
     * call.
     */
    private void loadCategories() {
        CategoryLoadTask task = new CategoryLoadTask(new CategoryListener() {
            @Override
            public void onEnd(String status, String response, String message, ArrayList<Category> categories) {
                if (getActivity() != null) {
                    // The dialog is dismissed before the reply is read, so it closes for every
                    // reply handled while the fragment is attached.
                    progressDialog.dismiss();
                    if (status.equals("1")) {
                        // A response other than "1", "-2" or "-1", or a status other than "1",
                        // leaves the spinner empty.
                        switch (response) {
                            case "1": {
                                for (int i = 0; i < categories.size(); i++) {
                                    categoryNames.add(categories.get(i).getName());
                                    categoryIds.add(categories.get(i).getId());
                                }
                                ArrayAdapter adapter = new ArrayAdapter<>(getActivity(), R.layout.layout_spinner, categoryNames);
                                categorySpinner.setAdapter(adapter);
                                // The first category is preselected so that selectedCategoryId has
                                // a value before the user picks one.
                                if (categoryIds.size() > 0) {
                                    selectedCategoryId = categoryIds.get(0);
                                }
                                break;
                            }
                            case "-2": {
                                helper.showStatusMessage(message);
                                break;
                            }
                            case "-1": {
                                helper.showErrorDialog(getString(R.string.error_unauth_access), message);
                                break;
                            }
                        }
                    }
                }
            }

            @Override
            public void onStart() {
                progressDialog.show();
            }
        }, helper.buildRequest("get_category_users", 0, "",
                "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", null, null));
        task.execute();
    }

    /**
     * The chooser's result comes back to onActivityResult under pickImageRequestCode.
     */
    private void openImagePicker() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_image)), pickImageRequestCode);
    }

    /**
     * The OK listener is empty, so tapping it only closes the dialog.
     */
    private void showUploadSuccess() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        builder.setTitle(getString(R.string.upload_success))
                .setMessage(getString(R.string.upload_success_message))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_uploads, container, false);
        helper = new ApiHelper(getActivity());
        // Both dialogs are not cancelable, so the user cannot dismiss them while a task runs.
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setMessage(getActivity().getResources().getString(R.string.loading));
        loadingDialog.setCancelable(false);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getActivity().getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        browseButton = view.findViewById(R.id.button_upload_wall_browse);
        submitButton = view.findViewById(R.id.button_upload_wall_submit);
        tagsEditText = view.findViewById(R.id.et_upload_tags);
        previewImage = view.findViewById(R.id.iv_upload_wall_submit);
        categoryNames = new ArrayList<>();
        categoryIds = new ArrayList<>();
        categorySpinner = view.findViewById(R.id.spinner_upload_wallcat);

        // Without a network the categories are never requested, leaving the spinner empty and
        // selectedCategoryId null.
        if (helper.isNetworkAvailable()) {
            loadCategories();
        } else {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }

        browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkStoragePermission()) {
                    openImagePicker();
                }
            }
        });

        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkStoragePermission()) {
                    openImagePicker();
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uploading needs AppConfig.isLoggedIn; otherwise the login dialog is shown
                // instead.
                if (AppConfig.isLoggedIn) {
                    if (helper.isNetworkAvailable()) {
                        if (!imagePath.equals("")) {
                            uploadImage(imagePath);
                        } else {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.select_wallpaper), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    helper.showLoginDialog();
                }
            }
        });

        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes categoryIds directly; this holds because names and ids were
                // added in step.
                selectedCategoryId = categoryIds.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // getArguments must not be null here, and newInstance always sets a Bundle. When that
        // Bundle has no "image" key, no prefill happens.
        if (getArguments().getString("image") != null) {
            String imagePath = getArguments().getString("image");
            File file = new File(imagePath);
            Uri uri = Uri.fromFile(file);
            // Here the path is stored before the bitmap is decoded, so imagePath is set even if
            // decoding throws. onActivityResult uses the opposite order.
            this.imagePath = helper.getPathFromUri(uri);
            try {
                selectedBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                previewImage.setImageBitmap(selectedBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker gives RESULT_CANCELED or no data, and these checks ignore both.
        if (requestCode == pickImageRequestCode && resultCode == Activity.RESULT_OK
                && data != null && data.getData() != null) {
            Uri imageUri = data.getData();
            // The path is updated only once the bitmap is decoded. If decoding throws, the earlier
            // path stays with the earlier preview.
            try {
                selectedBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri);
                previewImage.setImageBitmap(selectedBitmap);
                imagePath = helper.getPathFromUri(imageUri);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 102 is the code used in checkStoragePermission. A grant does not open the picker by
        // itself, so the user has to tap again.
        if (requestCode == 102) {
            if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                Toast.makeText(getActivity(), getResources().getString(R.string.cannot_use_feature), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * It is an instance method, so a caller needs an existing UploadFragment to build a new one.
     * The Bundle is always set, and it holds "image" only when imagePath is non-null.
     */
    public UploadFragment newInstance(String imagePath) {
        UploadFragment fragment = new UploadFragment();
        Bundle args = new Bundle();
        if (imagePath != null) {
            args.putString("image", imagePath);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns true when the permission is held or the SDK is below M. When it returns false, a
     * permission request has started and its answer arrives in onRequestPermissionsResult.
     */
    public Boolean checkStoragePermission() {
        Boolean hasPermission = true;
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
            hasPermission = false;
        }

        return hasPermission;
    }
}
