/*
 * Lists the image files found under the app's folder on external storage in a two-column grid.
 * Each LoadImagesTask scans into its own list in the background and, on the main thread, swaps the
 * result into filePaths, creates FileImageAdapter on the first result or notifies it afterwards,
 * then switches between the grid and the empty text. Scans start from onCreateView and from every
 * onResume, so the list refreshes each time the fragment returns to the foreground. Overlapping
 * scans each replace the list, so the last one to finish decides what is shown.
 */
package app.quotes.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmetor.utils.ApiHelper;
import com.zalmetor.videos.R;

import app.pager.FileImageAdapter;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class MyCollectionFragment extends Fragment {

    RecyclerView recyclerView;
    GridLayoutManager gridLayoutManager;
    FileImageAdapter adapter;
    /**
     * The list handed to the adapter; only onPostExecute changes it, and it does so on the main
     * thread.
     */
    ArrayList<String> filePaths;

    TextView emptyText;
    /**
     * 0 scans the my_quotes subfolder; any other value scans the whole app folder.
     */
    int folderMode;

    @Override
    public void onResume() {
        if (getActivity() != null) {
            // Rescans on each resume so files added while away appear; skipped when detached.
            new LoadImagesTask().execute();
        }
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_my_coll, container, false);

        filePaths = new ArrayList<>();
        // Reads the argument stored by newInstance, defaulting to 0 if the key is missing;
        // getArguments must be non-null here.
        folderMode = getArguments().getInt("someInt", 0);
        new ApiHelper(getActivity());

        emptyText = v.findViewById(R.id.tv_mycoll_empty);

        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView = v.findViewById(R.id.recyclerView_myCollection);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);

        new LoadImagesTask().execute();

        setHasOptionsMenu(true);

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes menu items added by the host or other fragments; this page adds none.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Builds and returns a new fragment rather than configuring the receiver, so the instance it
     * is called on is left unchanged.
     */
    public MyCollectionFragment newInstance(int someInt) {
        MyCollectionFragment myFragment = new MyCollectionFragment();

        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        myFragment.setArguments(args);

        return myFragment;
    }

    public class LoadImagesTask extends AsyncTask<String, String, String> {

        /**
         * Each task fills its own fresh list, so concurrent scans never mix results before
         * posting.
         */
        private final ArrayList<String> found = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The scan runs off the main thread into its own list; filePaths, the list the adapter
            // holds, takes it on the main thread.
            scanFiles(found);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // A task that finishes after the fragment detached changes nothing.
            if (getActivity() != null) {
                // Clearing first makes each rescan replace the list rather than append to it.
                filePaths.clear();
                filePaths.addAll(found);
                if (adapter == null) {
                    adapter = new FileImageAdapter(getActivity(), filePaths);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

                updateVisibility();
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Adds the absolute path of every file ending in jpg, jpeg or png to paths. The search is
     * recursive, so folder mode 1 also picks up files inside my_quotes and any other subfolder.
     */
    public void scanFiles(ArrayList<String> paths) {
        File fileDir;
        if (folderMode == 0) {
            fileDir = new File(Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name) + File.separator + getString(R.string.my_quotes) + File.separator);
        } else {
            fileDir = new File(Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name) + "/");
        }
        // A missing folder leaves the list empty.
        if (fileDir.exists()) {
            Collection<File> listFiles = FileUtils.listFiles(fileDir, new String[]{"jpg", "jpeg", "png"}, true);
            for (File file : listFiles) {
                String path = file.getAbsolutePath();
                paths.add(path);
            }
        }
    }

    public void updateVisibility() {
        // The grid is shown only when at least one file was found.
        if (filePaths.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }
}
