package app.diary.task;

import android.os.AsyncTask;

import app.diary.listener.LikeCallback;
import com.zalmetor.models.UserInfo;

import com.zalmetor.utils.AppConfig;
import com.zalmetor.utils.HttpUtils;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the profile and replaces the shared AppConfig.currentUser with it. message is never
 * assigned and reaches onEnd as "".
 */
public class UserProfileTask extends AsyncTask<String, String, String> {

    private LikeCallback listener;
    private RequestBody httpParams;
    private String success = "0", message = "";

    public UserProfileTask(LikeCallback listener, RequestBody httpParams) {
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
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                // success is taken before user_id is read. A missing user_id or any other key
                // throws and yields "0", leaving currentUser as it was.
                success = jsonObject.getString("success");
                String userId = jsonObject.getString("user_id");
                if (userId != null) {
                    String name = jsonObject.getString("name");
                    String email = jsonObject.getString("email");
                    String phone = jsonObject.getString("phone");
                    String image = jsonObject.getString("user_profile");
                    // The current login type is carried into the new UserInfo, so
                    // currentUser must be non-null before this task runs, or the result is
                    // "0".
                    String setting1 = AppConfig.currentUser.getLoginType();
                    String setting2 = AppConfig.currentUser.getLoginType();
                    // This assignment happens on the worker thread, before onEnd runs on the UI
                    // thread.
                    AppConfig.currentUser = new UserInfo(
                            userId,
                            name,
                            email,
                            phone,
                            image,
                            setting2, setting1);
                } else {
                    success = "0";
                }
            }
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
