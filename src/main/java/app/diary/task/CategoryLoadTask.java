/*
 * Posts the given request body to the API on a background thread, turns the entries of the
 * response's "QUOTES_DIARY" array into Category objects, and reports the outcome to a
 * CategoryListener. onPreExecute calls onStart before the request. onPostExecute passes the result
 * flag, the status fields and the list to onEnd. The flag is "1" when the whole response parsed
 * and "0" if any exception was thrown.
 */
package app.diary.task;

import android.os.AsyncTask;

import okhttp3.RequestBody;

import java.util.ArrayList;

import app.diary.listener.CategoryListener;
import app.diary.item.Category;
import com.zalmetor.utils.HttpUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryLoadTask extends AsyncTask<String, String, String> {

	private CategoryListener listener;
	private RequestBody params;
	private ArrayList<Category> categories;
	/**
	 * These keep their defaults unless a status entry appears; with several status entries the
	 * last one wins.
	 */
	private String success = "1";
	private String message = "0";
	
	public CategoryLoadTask(CategoryListener listener, RequestBody params) {
		this.listener = listener;
		this.params = params;
		
		categories = new ArrayList<Category>();
	}

	@Override
	protected String doInBackground(String... strings) {
		String response = HttpUtils.postRequest("https://videoapp.example/apps/videos/api.php", params);
		
		try {
			
			JSONObject reader = new JSONObject(response);
			JSONArray entries = reader.getJSONArray("QUOTES_DIARY");
			
			for (int i = 0; i < entries.length(); i++) {
				JSONObject entry = entries.getJSONObject(i);
				
				// Entries carrying "success" are status messages, not categories
				if (!entry.has("success")) {
					
					String cid = entry.getString("cid");
	                String category_name = entry.getString("category_name");
	                String category_image = entry.getString("category_image");
	                // Spaces in image paths are percent-encoded, so "a b.jpg" becomes "a%20b.jpg";
	                // other characters are left as they are.
	                category_image = category_image.replace(" ", "%20");
	                
	                String category_image_thumb = entry.getString("category_image_thumb");
	                category_image_thumb = category_image_thumb.replace(" ", "%20");
	
	                Category item = new Category(cid, category_name, category_image, category_image_thumb);
	                categories.add(item);
				
				} else {
					success = entry.getString("success");
					message = entry.getString("msg");
				}
			}
		
		} catch (Exception e) {
			e.printStackTrace();
			// Categories added before the failure stay in the list and still reach the listener.
			return "0";
		}
		
		return "1";
	}

	@Override
	protected void onPostExecute(String result) {
		// Runs on the UI thread with the value doInBackground returned.
		listener.onEnd(result, success, message, categories);
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		listener.onStart();
		super.onPreExecute();
	}
}
