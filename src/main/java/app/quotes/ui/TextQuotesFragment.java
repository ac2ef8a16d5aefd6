/*
 * Lets a logged-in user send one text quote under a chosen category. onCreateView builds the views
 * and a shared progress dialog, then loads the category list when online. The spinner maps
 * positions onto categoryIds and keeps selectedCategoryId current. Submit checks login, network
 * and non-blank text before uploadText sends the request, whose callback clears the field and
 * shows a success dialog, or shows a toast. Both tasks show the same non-cancellable dialog on
 * start and dismiss it in their callbacks.
 */
package app.quotes.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import app.diary.item.Category;
import app.diary.listener.CategoryListener;
import app.diary.listener.LikeCallback;
import app.diary.task.CategoryLoadTask;
import app.diary.task.MessageTask;

import com.zalmetor.utils.ApiHelper;
import com.zalmetor.utils.AppConfig;
import com.zalmetor.videos.R;

import java.util.ArrayList;

/**
 * Third page of the upload screen: a text quote with its category, sent like the image and video
 * pages.
 */
public class TextQuotesFragment extends Fragment {

    /**
     * Created in onCreateView; every network check, request and message dialog here goes through
     * it.
     */
    private ApiHelper helper;
    private ProgressDialog progressDialog;
    private AppCompatEditText quoteEditText;
    /**
     * Parallel lists: the name at index i is shown in the spinner, and the id at index i is the
     * category that gets sent.
     */
    private ArrayList<String> categoryNames, categoryIds;
    private Spinner categorySpinner;
    /**
     * Null until categories arrive; then it holds the first id, and later the spinner's choice.
     */
    private String selectedCategoryId;

    /**
     * The request carries the quote text, the selected category id and the current user's id.
     */
    private void uploadText(String text) {
        // A status other than "1" shows the generic server error. With status "1", a response of
        // "1" counts as success, and any other response shows the returned message.
        MessageTask task = new MessageTask(new LikeCallback() {
            @Override
            public void onEnd(String status, String response, String message) {
                // The whole callback runs only while the fragment has an activity, because the
                // toasts and the dialog need one.
                if (getActivity() != null) {
                    if (status.equals("1")) {
                        if (response.equals("1")) {
                            quoteEditText.setText("");
                            showUploadSuccess();
                        } else {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.err_server), Toast.LENGTH_LONG).show();
                    }
                    // Dismissed after the result is shown, on every path inside the attached
                    // check.
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onStart() {
                progressDialog.show();
            }
        }, helper.buildRequest("upload_text_quote", 0, "",
                text, "", selectedCategoryId, "", "", "",
                "", "", "", "", "", "",
                AppConfig.currentUser.getId(), "", null, null));
        // execute starts the request, and the callback's onStart shows the dialog.
        task.execute();
    }

    private void loadCategories() {
        CategoryLoadTask task = new CategoryLoadTask(new CategoryListener() {
            @Override
            public void onEnd(String status, String response, String message, ArrayList<Category> categories) {
                if (getActivity() != null) {
                    progressDialog.dismiss();
                    // A status other than "1" ends with only the dismissal.
                    if (status.equals("1")) {
                        // Response "1" fills the lists, "-2" shows a status message and "-1" shows
                        // the unauthorised-access dialog; any other code shows nothing.
                        switch (response) {
                            case "1":
                                // Appends to the lists; onCreateView recreates them empty, so one
                                // load per view fills them once.
                                for (int i = 0; i < categories.size(); i++) {
                                    categoryNames.add(categories.get(i).getName());
                                    categoryIds.add(categories.get(i).getId());
                                }
                                // selectedCategoryId is also set directly below, so an id exists
                                // before any selection event arrives.
                                categorySpinner.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.layout_spinner, categoryNames));
                                // An empty category list leaves selectedCategoryId null.
                                if (categoryIds.size() > 0) {
                                    selectedCategoryId = categoryIds.get(0);
                                }
                                break;
                            case "-2":
                                helper.showStatusMessage(message);
                                break;
                            case "-1":
                                helper.showErrorDialog(getString(R.string.error_unauth_access), message);
                                break;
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

    private void showUploadSuccess() {
        // The OK listener is empty; a button tap still closes the AlertDialog.
        new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
                .setTitle(getString(R.string.upload_success))
                .setMessage(getString(R.string.upload_success_message))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upload_text, container, false);
        helper = new ApiHelper(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading));
        // Back presses and outside taps cannot close the dialog, so it stays until a callback
        // dismisses it.
        progressDialog.setCancelable(false);

        quoteEditText = view.findViewById(R.id.et_upload_quote);
        categorySpinner = view.findViewById(R.id.spinner_upload_wallcat);
        AppCompatButton submitButton = view.findViewById(R.id.button_upload_wall_submit);
        categoryNames = new ArrayList<>();
        // Created before loadCategories runs, so that its callback has lists to fill.
        categoryIds = new ArrayList<>();

        // Offline, only a toast shows and the spinner stays empty.
        if (helper.isNetworkAvailable()) {
            loadCategories();
        } else {
            Toast.makeText(getActivity(), getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests get the login dialog before any network or text check.
                if (AppConfig.isLoggedIn) {
                    if (helper.isNetworkAvailable()) {
                        // Trimmed, so whitespace-only input counts as empty, and the trimmed text
                        // is what gets sent.
                        String text = quoteEditText.getText().toString().trim();
                        if (!text.equals("")) {
                            uploadText(text);
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.enter_quote), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    helper.showLoginDialog();
                }
            }
        });

        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes categoryIds directly, because both lists were filled in the
                // same order.
                selectedCategoryId = categoryIds.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        return view;
    }

    /**
     * An instance method that returns a new fragment with no arguments and without reading the
     * receiver.
     */
    public TextQuotesFragment newInstance() {
        return new TextQuotesFragment();
    }
}
