/*
 * Posts a profile status request in the background and reports success, msg and an optional
 * user_profile value to a ProfileListener. onStart runs first. The parsed fields then go to onEnd
 * on the UI thread, with profileImage as the first argument.
 */
package app.diary.task;

import android.os.AsyncTask;

import app.diary.listener.ProfileListener;

import com.zalmetor.utils.HttpUtils;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileStatusTask extends AsyncTask<String, String, String> {
    private RequestBody httpParams;
    private ProfileListener listener;

    private String success = "0", message = "", profileImage = "";

    public ProfileStatusTask(ProfileListener listener, RequestBody httpParams) {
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
                // msg is required in every element, so a missing key throws and the result becomes
                // "0". user_profile is optional and leaves profileImage at "" when it is absent.
                message = jsonObject.getString("msg");
                if (jsonObject.has("user_profile")) {
                    profileImage = jsonObject.getString("user_profile");
                }

            }
            // The result reports parsing only: a reply whose success is "0" still yields result
            // "1".
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onEnd(profileImage, result, success, message);
        super.onPostExecute(result);
    }
}
