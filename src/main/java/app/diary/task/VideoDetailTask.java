/*
 * Loads one video's details and its related videos from the API in the background. Each
 * QUOTES_DIARY entry is parsed into the video field, and its nested related array yields either
 * the status reply, for entries with a success key, or further VideoItem objects appended to the
 * related list. The listener gets onStart before the request and onEnd afterwards with "1" or "0",
 * the status, the video and the related list.
 */
package app.diary.task;

import android.os.AsyncTask;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.diary.listener.VideoDetailCallback;
import app.diary.model.VideoItem;
import com.zalmetor.utils.NetworkUtils;

public class VideoDetailTask extends AsyncTask<String, String, String> {

    private VideoDetailCallback listener;
    private RequestBody params;
    /**
     * Stays null if the array is empty or parsing fails before the first VideoItem is built; with
     * several entries the last one replaces earlier ones.
     */
    private VideoItem video;
    /**
     * Collects related items across all outer entries, not just the last, and keeps what was added
     * before any failure.
     */
    private ArrayList<VideoItem> related;

    private String success="0";
    /**
     * success and msg are read only from the related array here, so they keep these defaults when
     * it holds no status entry.
     */
    private String message="0";

    public VideoDetailTask(VideoDetailCallback listener, RequestBody params) {
        this.listener = listener;
        this.params = params;

        related=new ArrayList<VideoItem>();

    }



    @Override
    protected String doInBackground(String... strings) {

        String result = NetworkUtils.getResponse("https://app.example/apps/api.php",params);

        try {
            // Missing required keys such as video_title or related make getString or getJSONArray
            // throw, which ends in the catch with "0".
            JSONObject mainJson = new JSONObject(result);
            JSONArray jsonArray = mainJson.getJSONArray("QUOTES_DIARY");

            JSONObject objJson = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                objJson = jsonArray.getJSONObject(i);


                // id and cat_id are required; category_name and both thumbnails fall back to empty
                // strings when absent.
                String id=objJson.getString("id");
                String cat_id=objJson.getString("cat_id");


                String categoryname = "";
                if (objJson.has("category_name")) {
                    categoryname = objJson.getString("category_name");
                }

                String videoimageb = "";
                if (objJson.has("video_thumbnail_b")) {
                    videoimageb = objJson.getString("video_thumbnail_b");
                    // Spaces become %20 so the thumbnail path works as a URL: "clip one.jpg" gives
                    // "clip%20one.jpg".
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
                // Only a case-insensitive "true" sets the flag; already_like feeds isfav and
                // already_favourite feeds isdownload.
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

                // The argument order is likes, then views, then downloads, then the two flags.
                video = new VideoItem(id,cat_id,categoryname,videotitle,video_url,vid,video_type,videoduration,
                        description, videoimageb, videoimages,
                        totalfav,totalviews, totaldownload,isfav, isdownload);


                if(objJson.has("quote_status")){
                    video.setQuoteStatus(objJson.getBoolean("quote_status"));
                }


                // videos related to this one
                JSONArray relaJson=objJson.getJSONArray("related");

                JSONObject json = null;
                // An empty related array leaves the list empty and the status at its defaults.
                for (int j = 0; j < relaJson.length(); j++) {
                    json = relaJson.getJSONObject(j);

                    // A status entry sets success and msg but adds no item; the last such entry
                    // wins.
                    if(json.has("success")){

                        success=json.getString("success");
                        message=json.getString("msg");

                    }else {
                        String id1 = json.getString("id");
                        String cat_id1 = json.getString("cat_id");

                        String str_category_name1 = "";
                        if (json.has("category_name")) {
                            str_category_name1 = json.getString("category_name");
                        }

                        String str_video_image_b1 = "";
                        if (json.has("video_thumbnail_b")) {
                            str_video_image_b1 = json.getString("video_thumbnail_b");
                            str_video_image_b1 = str_video_image_b1.replace(" ", "%20");
                        }

                        String str_video_image_s1 = "";
                        if (json.has("video_thumbnail_s")) {
                            str_video_image_s1 = json.getString("video_thumbnail_s");
                            str_video_image_s1 = str_video_image_s1.replace(" ", "%20");
                        }

                        String str_video_title1 = json.getString("video_title");


                        String str_video_duration1 = json.getString("video_duration");

                        String str_video_url1 = json.getString("video_url");

                        String str_video_id1 = json.getString("video_id");

                        String str_video_desc1 = json.getString("video_description");

                        String str_video_type1 = json.getString("video_type");

                        // required in the response but not used
                        json.getString("rate_avg");
                        String already_like1 = json.getString("already_like");
                        // parseBoolean also matches "true" regardless of case, so these flags
                        // follow the same rule as the main video's.
                        boolean bool_already_like1 = Boolean.parseBoolean(already_like1);

                        String already_fav1 = json.getString("already_favourite");
                        boolean bool_already_fav1 = Boolean.parseBoolean(already_fav1);

                        String total_views1 = json.getString("total_views");

                        String total_like1 = json.getString("total_likes");

                        String total_download1 = json.getString("total_download");

                        VideoItem relatedFeed = new VideoItem(id1, cat_id1, str_category_name1, str_video_title1, str_video_url1,
                                str_video_id1, str_video_type1, str_video_duration1, str_video_desc1, str_video_image_b1,
                                str_video_image_s1, total_like1, total_views1, total_download1,
                                bool_already_like1, bool_already_fav1);

                        if (json.has("quote_status")) {
                            relatedFeed.setQuoteStatus(json.getBoolean("quote_status"));
                        }

                        // Related items are appended in the order the server lists them.
                        related.add(relatedFeed);
                    }


                }




            }


            return "1";
        }catch (Exception e){

            e.printStackTrace();
            // onPostExecute still runs, handing over whatever video and related items were built
            // before the exception, along with "0".
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String s) {
        // video may be null here when nothing was parsed.
        listener.onEnd(s,success, message, video,related);
        super.onPostExecute(s);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }
}
