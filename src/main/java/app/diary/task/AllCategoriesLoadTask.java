/*
 * Posts the given form body, parses a QUOTES_DIARY array and splits the category entries into
 * image, video and text lists. onPreExecute calls onStart, and doInBackground fills the lists and
 * status fields. onPostExecute then hands all of them to the listener on the UI thread.
 */
package app.diary.task;

import android.os.AsyncTask;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.diary.item.Category;
import app.listener.AllCategoriesListener;
import com.zalmetor.utils.HttpUtils;

/**
 * Loads the image, video and text categories with one request; each category entry names its
 * list in "type". Entries carrying "success" are status entries, and the last one wins.
 */
public class AllCategoriesLoadTask extends AsyncTask<String, String, String> {

    private AllCategoriesListener listener;
    private RequestBody params;
    /**
     * Filled only on the background thread and read in onPostExecute; an AsyncTask runs once, so
     * these never carry entries from an earlier run.
     */
    private ArrayList<Category> imageCategories = new ArrayList<Category>();
    private ArrayList<Category> videoCategories = new ArrayList<Category>();
    private ArrayList<Category> textCategories = new ArrayList<Category>();

    /**
     * Defaults kept when the array has no status entry, so such a reply reports success "1" and
     * message "0".
     */
    private String success = "1";
    private String message = "0";

    public AllCategoriesLoadTask(AllCategoriesListener listener, RequestBody params) {
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            String response = HttpUtils.postRequest("https://videoapp.example/apps/videos/api.php", params);

            JSONArray jsonArray = new JSONObject(response).getJSONArray("QUOTES_DIARY");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                if (item.has("success")) {
                    success = item.getString("success");
                    message = item.getString("msg");
                } else {
                    // A missing key makes getString throw, so the task ends with "0" while the
                    // lists keep the entries parsed so far; only spaces are escaped in the image
                    // URLs.
                    Category category = new Category(item.getString("cid"), item.getString("category_name"),
                            item.getString("category_image").replace(" ", "%20"),
                            item.getString("category_image_thumb").replace(" ", "%20"));
                    String type = item.getString("type");
                    if (type.equals("video")) {
                        videoCategories.add(category);
                    } else if (type.equals("text")) {
                        textCategories.add(category);
                    } else {
                        imageCategories.add(category);
                    }
                }
            }
            // "1" only means the reply parsed; the server's verdict is in success.
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onEnd(result, success, message, imageCategories, videoCategories, textCategories);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }
}
