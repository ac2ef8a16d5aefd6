/*
 * Fetches a page of quotes from the API in the background and builds Quote objects from the
 * QUOTES_DIARY array. Entries with a success key are read as the status reply, and every other
 * entry becomes one Quote appended to the list. The listener gets onStart before the request and,
 * on the UI thread afterwards, onEnd with "1" or "0", the status, the list and the num value.
 */
package app.diary.task;

import android.os.AsyncTask;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.diary.listener.QuotesCallback;
import app.diary.model.Quote;
import com.zalmetor.utils.NetworkUtils;

public class QuotesTask extends AsyncTask<String, String, String> {

    private QuotesCallback listener;
    private RequestBody params;
    /**
     * Filled only by doInBackground and passed whole to the listener; a parse failure midway
     * leaves the quotes read so far in it.
     */
    private ArrayList<Quote> quotes;

    private String success="0";
    private String message="0";
    /**
     * Stays -1 unless some quote entry carries num; when several do, the last one read wins.
     */
    private int num=-1;

    public QuotesTask(QuotesCallback listener, RequestBody params) {
        this.listener = listener;
        this.params = params;

        quotes=new ArrayList<Quote>();

    }



    @Override
    protected String doInBackground(String... strings) {

        String result = NetworkUtils.getResponse("https://app.example/apps/api.php",params);

        // Any missing required key makes getString throw, which lands in the catch and yields "0".
        try {
            JSONObject mainJson = new JSONObject(result);
            JSONArray jsonArray = mainJson.getJSONArray("QUOTES_DIARY");

            JSONObject objJson = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                objJson = jsonArray.getJSONObject(i);

                // an entry with "success" carries the status message instead of a quote
                if(objJson.has("success")){

                    success=objJson.getString("success");
                    message=objJson.getString("msg");

                }else{
                     if(objJson.has("num")){
                         num=objJson.getInt("num");
                     }


                    String id=objJson.getString("id");
                    String cat_id=objJson.getString("cat_id");


                    String categoryname = "";
                    if (objJson.has("category_name")) {
                        categoryname = objJson.getString("category_name");
                    }

                    String quoteimageb = "";
                    if (objJson.has("quote_image_b")) {
                        quoteimageb = objJson.getString("quote_image_b");
                        // Spaces are escaped for use in a URL, so "my pic.jpg" becomes
                        // "my%20pic.jpg"; other characters are left as they are.
                        quoteimageb = quoteimageb.replace(" ", "%20");
                    }

                    String quoteimages = "";
                    if (objJson.has("quote_image_s")) {
                        quoteimages = objJson.getString("quote_image_s");
                        quoteimages = quoteimages.replace(" ", "%20");
                    }

                    String quote = "", quotebg = "", quotefont = "", quotefontcolor = "";
                    // The three style fields are read only when a quote text is present, and then
                    // they are required.
                    if(objJson.has("quote")){

                        quote = objJson.getString("quote");

                        quotebg = objJson.getString("quote_bg");

                        quotefont = objJson.getString("quote_font");

                        quotefontcolor = objJson.getString("quote_font_color");


                    }

                    Boolean isfav = false;
                     String already_like=objJson.getString("already_like");
                     String already_favourite=objJson.getString("already_favourite");
                            // Only a case-insensitive "true" counts, so "TRUE" gives true while
                            // "1" or "yes" gives false.
                            if(already_like.equalsIgnoreCase("true")){
                                isfav=true;
                            }else{
                                isfav=false;
                            }

                    Boolean isdownload = false;
                            // already_favourite feeds the isdownload flag passed to Quote.
                            if(already_favourite.equalsIgnoreCase("true")){
                                isdownload=true;
                            }else{
                                isdownload=false;
                            }



                    String totalviews=objJson.getString("total_views");
                    String totalfav=objJson.getString("quotes_likes");
                    String totaldownload=objJson.getString("total_download");

                    Quote item = new Quote(id, cat_id, categoryname, quoteimageb, quoteimages, quote,totalfav, isfav, isdownload, totalviews, totaldownload, quotebg, quotefont, quotefontcolor);


                          // getBoolean throws for a value it cannot read as a boolean, which ends
                          // parsing with "0".
                          if(objJson.has("quote_status")){
                               item.setQuoteStatus(objJson.getBoolean("quote_status"));
                          }

                    quotes.add(item);



                }



            }


            // Reached even for an empty array, in which case the default status and an empty list
            // go to the listener.
            return "1";
        }catch (Exception e){

            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String s) {
        listener.onEnd(s,success, message,quotes,num);
        super.onPostExecute(s);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }
}
