/*
 * Posts the request body to the API in the background and reads a status reply that may also carry
 * a user id. onPreExecute signals onStart, and onPostExecute passes "1" or "0" with success,
 * message and userId to the UserCallback.
 */
package app.diary.task;

import android.os.AsyncTask;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import app.diary.listener.UserCallback;
import com.zalmetor.utils.NetworkUtils;

public class UserTask extends AsyncTask<String, String, String> {

    private UserCallback listener;
    private RequestBody params;

    private String success="0";
    private String message="";
    /**
     * Left empty when no entry has user_id.
     */
    private String userId="";

    public UserTask(UserCallback listener, RequestBody params) {

        this.listener = listener;
        this.params = params;

    }

    @Override
    protected String doInBackground(String... strings) {

        try {

            String result = NetworkUtils.getResponse("https://app.example/apps/api.php",params);

            JSONObject mainJson = new JSONObject(result);
            JSONArray jsonArray = mainJson.getJSONArray("QUOTES_DIARY");

            JSONObject objJson = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                objJson = jsonArray.getJSONObject(i);

                success=objJson.getString("success");
                message=objJson.getString("msg");
                // user_id is optional, unlike success and msg, whose absence throws and gives "0";
                // a later entry with user_id overwrites an earlier one.
                if(objJson.has("user_id")){
                    userId=objJson.getString("user_id");
                }



            }


            return "1";
        }catch (Exception e){

            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String s) {
        listener.onEnd(s, success,message,userId);
        super.onPostExecute(s);
    }

    @Override
    protected void onPreExecute() {

        listener.onStart();
        super.onPreExecute();
    }



}
