/*
 * Posts the form body, reads the server's success flag and message from the QUOTES_DIARY array and
 * passes them to a LikeCallback; no item data is kept.
 */
package app.diary.task;

import android.os.AsyncTask;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import app.diary.listener.LikeCallback;
import com.zalmetor.utils.NetworkUtils;

/**
 * Sends the request and reports only the server's success flag and message.
 */
public class DeleteTask extends AsyncTask<String, String, String> {

    private LikeCallback listener;
    private RequestBody params;

    private String success="0";
    private String message="";

    public DeleteTask(LikeCallback listener, RequestBody params) {

        this.listener = listener;
        this.params = params;

    }

    @Override
    protected String doInBackground(String... strings) {

        try {

            // Runs on the background thread; a failed request lands in the catch and reports "0".
            String result = NetworkUtils.getResponse("https://app.example/apps/api.php",params);

            // The reply must be a JSON object holding a QUOTES_DIARY array, or getJSONArray
            // throws.
            JSONObject mainJson = new JSONObject(result);
            JSONArray jsonArray = mainJson.getJSONArray("QUOTES_DIARY");

            JSONObject objJson = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                objJson = jsonArray.getJSONObject(i);

                // Every entry needs both "success" and "msg", or the task returns "0", and the
                // last entry wins. An empty array returns "1" with success "0" and an empty
                // message.
                success=objJson.getString("success");
                message=objJson.getString("msg");



            }


            return "1";
        }catch (Exception e){

            // Any exception, JSON errors included, ends here; success and message keep whatever
            // earlier entries set before the failure.
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String s) {
        // Runs on the UI thread. s is "1" when the response parsed, separate from the server's
        // success.
        listener.onEnd(s,success,message);
        super.onPostExecute(s);
    }

    @Override
    protected void onPreExecute() {

        // Called on the UI thread before doInBackground, so the caller can show progress.
        listener.onStart();
        super.onPreExecute();
    }



}
