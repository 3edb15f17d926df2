/*
 * Asks the server, through the API881903Manager singleton, for authorised clip URLs and turns the
 * JSON reply into an AuthenResult. doURLAuthorize posts purpose, program id, section date and an
 * optional section number to the checkout servlet; the doOneDayURLAuthorize overloads feed it
 * either from a DownloadItem's bean or with -1 for a whole day. doFreeClipURLAuthorize posts a
 * free clip id to a separate servlet. The strings these return are meant for parseAuthJSON, and
 * all share one convention: null after a caught exception, the text "null" when the server sent
 * nothing.
 */
package com.pelsarix.archive.helper;

import android.os.Bundle;

import com.pelsarix.api881903.API881903Manager;
import com.pelsarix.api881903.API881903Util;
import com.pelsarix.archive.bean.AuthenResult;
import com.pelsarix.archive.bean.DownloadItem;
import com.pelsarix.archive.util.DateUtil;
import com.pelsarix.cricommonlibrary.log.Log;
import com.pelsarix.cricommonlibrary.util.AppUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClipURLHelper {
    private static final String TAG = "ClipURLHelper";

    public static final String PURPOSE_PLAY = "play";
    public static final String PURPOSE_DOWNLAOD = "download";

    /**
     * Example: pid 42 and sectionno 3 send programid "42" and sectionno "3" with the formatted
     * date; sectionno -1 leaves the sectionno key out. Only the three IO exceptions are caught
     * here, giving null; unchecked exceptions reach the caller.
     */
    public static String doURLAuthorize(String purpose, Date date, int pid, int sectionno) {

        try {
            String path = "servlet/CheckoutServlet/json";
            SimpleDateFormat sdf = DateUtil.getURLAuthorizeDateFormat();

            Bundle param=new Bundle();
            param.putString("purpose", purpose);
            param.putString("programid", String.valueOf(pid));
            param.putString("sectiondate", sdf.format(date));

            // a negative section number requests the whole day
            if (sectionno >= 0){
                param.putString("sectionno", String.valueOf(sectionno));
            }

            Log.d("debug","doURLAuthorize - purpose" + purpose + " programid:" + pid + " sectiondate: " +
             sdf.format(date) + " seq: " + sectionno);

            API881903Manager manager=API881903Manager.getInstance();
            String json = manager.request(path, "POST", param);
            Log.d(TAG, "doURLAuthorize - " + json);
            // A null or empty reply becomes the four-letter string "null", which differs from the
            // null returned after an exception.
            return json != null && json.length() > 0 ? json : "null";			
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike doURLAuthorize, this catches every exception and reports it through AppUtils before
     * returning null.
     */
    public static String doFreeClipURLAuthorize(int freeid) {

        try {
            String path = "servlet/CheckoutFreeServlet";

            Bundle param=new Bundle();
            param.putString("freeid", String.valueOf(freeid));
            // JSON output is asked for by a parameter here, whereas the checkout servlet path
            // above ends in "/json".
            param.putString("format", "json");
            API881903Manager manager=API881903Manager.getInstance();
            String json = manager.request(path, "POST", param);
            Log.d(TAG, "freeid = "+ freeid +",doFreeClipURLAuthorize - " + json);
            return json != null && json.length() > 0 ? json : "null";
        }catch (Exception e) {
            AppUtils.handleException(TAG, "doFreeClipURLAuthorize Exception", e);
            return null;
        }
    }

    public static String doOneDayURLAuthorize(String purpose, DownloadItem item) {
        // Passes the bean's sequence, so one section is requested unless that sequence is
        // negative.
        return doURLAuthorize(purpose, item.getBean().getSectionDate(), item.getBean().getPid(), item.getBean().getSequence());
    }

    public static String doOneDayURLAuthorize(String purpose, Date date, int pid) {
        return doURLAuthorize(purpose, date, pid, -1);
    }

    /**
     * "result_code" and "url" are required: if either is missing or of the wrong type the JSON
     * call throws, and the catch returns null. "hd_url" is optional; without it the HD list is
     * never set on the result.
     */
    public static AuthenResult parseAuthJSON(String response) {
        try {
            JSONObject json = API881903Util.parseJson(response);
            AuthenResult result=new AuthenResult();

            result.setResultCode(json.getInt("result_code"));
            JSONArray jsonArray_urls = json.getJSONArray("url");
            ArrayList<String> urls = new ArrayList<String>();
            for(int i = 0; i < jsonArray_urls.length(); i++){
            	urls.add(jsonArray_urls.getString(i));
            }
            
            result.setURLs(urls);
            
            if(json.has("hd_url")){
            	JSONArray jsonArray_HDUrls = json.getJSONArray("hd_url");
	            ArrayList<String> HDUrls = new ArrayList<String>();
	            for(int i = 0; i < jsonArray_HDUrls.length(); i++){
	            	HDUrls.add(jsonArray_HDUrls.getString(i));
	            }
	            
	            result.setHdURLs(HDUrls);
            }
            
            return result;
        } catch (Exception e) {
            AppUtils.handleException(TAG, "parseAuthJSON Exception; response=" + response, e);
            return null;
        }
    }
}
