/*
 * Posts the form body, parses the QUOTES_DIARY array and stores the app details in the static
 * AppConfig.appDetails, where other code reads them. Callbacks follow AsyncTask order: onStart
 * runs before the request, and onEnd runs on the UI thread afterwards.
 */
package app.diary.task;

import android.os.AsyncTask;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import app.diary.listener.AppDetailsCallback;
import com.zalmetor.models.AdConfig;
import com.zalmetor.utils.AppConfig;
import com.zalmetor.utils.NetworkUtils;

/**
 * Fetches the app details into AppConfig.appDetails and reports the server's success flag and
 * message. Entries carrying "success" are status entries; any other entry holds the details.
 */
public class AppDetailsTask extends AsyncTask<String, String, String> {

    private AppDetailsCallback listener;
    private RequestBody params;

    /**
     * Stay "0" and empty when no status entry arrives.
     */
    private String success = "0";
    private String message = "";

    public AppDetailsTask(AppDetailsCallback listener, RequestBody params) {
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            String result = NetworkUtils.getResponse("https://app.example/apps/api.php", params);

            JSONArray jsonArray = new JSONObject(result).getJSONArray("QUOTES_DIARY");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objJson = jsonArray.getJSONObject(i);
                if (objJson.has("success")) {
                    success = objJson.getString("success");
                    // Status entries use getString, so a missing "msg" aborts the parse with "0".
                    message = objJson.getString("msg");
                } else {
                    // Written from the background thread. optString yields "" for absent keys, so
                    // the detail fields never fail the parse; with several detail entries only the
                    // last remains, and with none the earlier value stays.
                    AppConfig.appDetails = new AdConfig(objJson.optString("app_name"), objJson.optString("app_logo"),
                            objJson.optString("app_description"), objJson.optString("app_version"),
                            objJson.optString("app_company"), objJson.optString("app_contact"),
                            objJson.optString("app_email"), objJson.optString("app_website"),
                            objJson.optString("version_code"), objJson.optString("package_name"));
                }
            }
            return "1";
        } catch (Exception e) {
            // Network or JSON failure; AppConfig.appDetails may already hold a new value if the
            // failure came after it.
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String s) {
        listener.onEnd(s, success, message);
        super.onPostExecute(s);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }
}
