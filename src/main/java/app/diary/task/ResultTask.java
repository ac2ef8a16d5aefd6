/*
 * Posts a single request in the background and reports the server's success flag and message to a
 * LikeCallback. onStart is called first, and onEnd receives the result afterwards on the UI
 * thread.
 */
package app.diary.task;

import android.os.AsyncTask;

import app.diary.listener.LikeCallback;

import com.zalmetor.utils.HttpUtils;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResultTask extends AsyncTask<String, String, String> {

    private LikeCallback listener;
    private RequestBody httpParams;
    /**
     * Both stay at these defaults when the reply array is empty.
     */
    private String success = "0", message = "";

    public ResultTask(LikeCallback listener, RequestBody httpParams) {
        super();
        this.listener = listener;
        this.httpParams = httpParams;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            String response = HttpUtils.postRequest("https://app-server.example/api/api.php",
                    httpParams);

            JSONArray jsonArray = new JSONObject(response)
                    .getJSONArray("QUOTES_DIARY");
            // The last element's values win. Both keys are required in each element; a missing one
            // makes the result "0".
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                success = jsonObject.getString("success");
                message = jsonObject.getString("msg");
            }
            // "1" means only that the reply parsed; the server's verdict is carried by success.
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onEnd(result, success, message);
        super.onPostExecute(result);
    }
}
