/*
 * Sends the request body off the UI thread and keeps the "success" and "msg" values of the last
 * entry in "QUOTES_DIARY". It hands these to a LikeCallback, calling onStart before the request
 * and onEnd with "1" after a full parse or "0" after any exception.
 */
package app.diary.task;

import android.os.AsyncTask;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import app.diary.listener.LikeCallback;
import com.zalmetor.utils.HttpUtils;

public class StatusPollTask extends AsyncTask<String, String, String> {

	private LikeCallback listener;
	private RequestBody params;
	/**
	 * An empty array leaves these as "0" and "", and the result is still "1".
	 */
	private String status = "0";
	private String message = "";
	
	public StatusPollTask(LikeCallback listener, RequestBody params) {
		this.listener = listener;
		this.params = params;
	}

	@Override
	protected String doInBackground(String... strings) {
		
		try {
			
			String response = HttpUtils.postRequest("https://videoapp.example/apps/videos/api.php", params);
			JSONObject reader = new JSONObject(response);
			
			JSONArray entries = reader.getJSONArray("QUOTES_DIARY");
			
			for (int i = 0; i < entries.length(); i++) {
				JSONObject status_item = entries.getJSONObject(i);
	            
				// A missing key throws here, so onEnd gets "0" with whatever earlier entries set.
				status = status_item.getString("success");
				message = status_item.getString("msg");
			}
		
		} catch (Exception e) {
			e.printStackTrace();
			return "0";
		}
		
		return "1";
	}

	@Override
	protected void onPostExecute(String result) {
		listener.onEnd(result, status, message);
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		listener.onStart();
		super.onPreExecute();
	}
}
