/*
 * Fetches a list of videos from the API in the background and turns each QUOTES_DIARY entry into a
 * VideoItem, except entries with a success key, which give the status reply. onStart is called
 * before the request and onEnd on the UI thread afterwards, with "1" or "0", the status, the list
 * and num.
 */
package app.diary.task;

import android.os.AsyncTask;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.diary.listener.VideoListCallback;
import app.diary.model.VideoItem;
import com.zalmetor.utils.NetworkUtils;

public class VideoListTask extends AsyncTask<String, String, String> {

    private VideoListCallback listener;
    private RequestBody params;
    /**
     * Holds items in server order; on a parse failure those added before it are still passed on.
     */
    private ArrayList<VideoItem> videos;

    private String success="0";
    private String message="0";
    /**
     * -1 means no video entry supplied num; the last entry carrying one sets it.
     */
    private int num=-1;

    public VideoListTask(VideoListCallback listener, RequestBody params) {
        this.listener = listener;
        this.params = params;

        videos=new ArrayList<VideoItem>();

    }



    @Override
    protected String doInBackground(String... strings) {

        String result = NetworkUtils.getResponse("https://app.example/apps/api.php",params);

        try {
            // A missing required key, such as video_url or total_likes, throws and ends in the
            // catch with "0".
            JSONObject mainJson = new JSONObject(result);
            JSONArray jsonArray = mainJson.getJSONArray("QUOTES_DIARY");

            JSONObject objJson = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                objJson = jsonArray.getJSONObject(i);

                // an entry with "success" carries the status message instead of a video
                if(objJson.has("success")){

                    success=objJson.getString("success");
                    message=objJson.getString("msg");

                }else{
                    if(objJson.has("num")){
                        // num is read from video entries, not from the status entry.
                        num=objJson.getInt("num");
                    }


                    String id=objJson.getString("id");
                    String cat_id=objJson.getString("cat_id");


                    String categoryname = "";
                    if (objJson.has("category_name")) {
                        categoryname = objJson.getString("category_name");
                    }

                    String videoimageb = "";
                    if (objJson.has("video_thumbnail_b")) {
                        videoimageb = objJson.getString("video_thumbnail_b");
                        // Spaces are escaped to %20 for URL use, so "a b.png" becomes "a%20b.png".
                        videoimageb = videoimageb.replace(" ", "%20");
                    }

                    String videoimages = "";
                    if (objJson.has("video_thumbnail_s")) {
                        videoimages = objJson.getString("video_thumbnail_s");
                        videoimages = videoimages.replace(" ", "%20");
                    }



                    String videotitle = objJson.getString("video_title");

                    String videoduration = objJson.getString("video_duration");

                    String video_url = objJson.getString("video_url");

                    String vid = objJson.getString("video_id");

                    String description = objJson.getString("video_description");

                    String video_type = objJson.getString("video_type");

                    // required in the response but not used
                    objJson.getString("rate_avg");


                    Boolean isfav = false;
                    String already_like=objJson.getString("already_like");
                    String already_favourite=objJson.getString("already_favourite");
                    // Only a case-insensitive "true" sets a flag, so "True" counts but "1" does
                    // not; already_favourite drives isdownload.
                    if(already_like.equalsIgnoreCase("true")){
                        isfav=true;
                    }else{
                        isfav=false;
                    }

                    Boolean isdownload = false;
                    if(already_favourite.equalsIgnoreCase("true")){
                        isdownload=true;
                    }else{
                        isdownload=false;
                    }





                    String totalviews=objJson.getString("total_views");
                    String totalfav=objJson.getString("total_likes");
                    String totaldownload=objJson.getString("total_download");

                    // Counts go in as likes, views, downloads, followed by the two flags.
                    VideoItem item = new VideoItem(id,cat_id,categoryname,videotitle,video_url,vid,video_type,videoduration,
                            description, videoimageb, videoimages,
                            totalfav,totalviews, totaldownload,isfav, isdownload);


                    // quote_status is optional; when present, getBoolean throws on anything it
                    // cannot read as a boolean.
                    if(objJson.has("quote_status")){
                        item.setQuoteStatus(objJson.getBoolean("quote_status"));
                    }

                    videos.add(item);


                }

            }


            // An empty array returns "1" with an empty list, num -1 and the default status "0".
            return "1";
        }catch (Exception e){

            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String s) {
        // Runs on the UI thread, so the listener can update views directly with the list.
        listener.onEnd(s,success,message,videos,num);
        super.onPostExecute(s);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }
}
