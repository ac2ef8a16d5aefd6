/*
 * Sends a login request on a background thread and hands the server's answer to a LoginCallback.
 * onStart runs before the request. doInBackground posts httpParams and reads the QUOTES_DIARY
 * array into the fields. onPostExecute then passes the fields to onEnd on the UI thread.
 */
package app.diary.task;

import android.os.AsyncTask;

import app.diary.listener.LoginCallback;

import com.zalmetor.utils.HttpUtils;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<String, String, String> {
    private RequestBody httpParams;
    private LoginCallback listener;
    /**
     * These defaults reach onEnd unchanged when the reply array is empty, so an empty reply
     * reports success "0".
     */
    private String success = "0", message = "", userId = "", userName = "";

    public LoginTask(LoginCallback listener, RequestBody httpParams) {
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
            String response = HttpUtils.postRequest(
                    "https://app-server.example/api/api.php", httpParams);
            JSONArray jsonArray = new JSONObject(response)
                    .getJSONArray("QUOTES_DIARY");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                success = jsonObject.getString("success");
                // Each element overwrites the fields, so the last one decides. A "1" element fills
                // the user fields and leaves message as it was; any other value fills message
                // instead.
                if (success.equals("1")) {
                    userId = jsonObject.getString("user_id");
                    userName = jsonObject.getString("name");
                } else {
                    message = jsonObject.getString("msg");
                }
            }
            // "1" means only that the reply parsed; whether the login worked is carried by
            // success.
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onEnd(result, success, message, userId, userName);
        super.onPostExecute(result);
    }
}
