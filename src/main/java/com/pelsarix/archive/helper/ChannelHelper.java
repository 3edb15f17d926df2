/*
 * Keeps the local channel list in step with a dated channel XML document on the server, and stores
 * the version of the last applied document in the private "ArchiveService" preferences.
 * updateChannels reads the stored version, fetches and parses the document against it, replaces
 * every stored channel through ChannelDao, and only then saves the new version.
 * clearChannelLocalVersion empties the stored version, so the next updateChannels call hands the
 * parser null as the local version. getChannels returns whatever the last successful update wrote.
 */
package com.pelsarix.archive.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelsarix.api881903.API881903Manager;
import com.pelsarix.archive.bean.ChannelBean;
import com.pelsarix.archive.dao.ChannelDao;
import com.pelsarix.archive.exception.VersionException;
import com.pelsarix.archive.util.DateUtil;
import com.pelsarix.archive.util.XMLParser;
import com.pelsarix.cricommonlibrary.log.Log;
import com.pelsarix.cricommonlibrary.util.AppUtils;

import java.io.InputStream;
import java.util.ArrayList;

public class ChannelHelper {
	private static final String TAG = "ChannelHelper";
	public static final String USER_PREFS = "ArchiveService";
	public static final String CHANNEL_VERSION = "CHANNEL_VERSION";
	
	/**
	 * Putting null through the editor removes the key, so a later getString with a null default
	 * reads null.
	 */
	public static void clearChannelLocalVersion(Context context){
		SharedPreferences preferences = context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(CHANNEL_VERSION, null);
        editor.commit();
	}
	
	/**
	 * Returns true only when new channels were written and the version saved; a null stream, an
	 * unchanged version or any exception gives false.
	 */
	public static Boolean updateChannels(Context context){
		SharedPreferences preferences = context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
		String userChannelVersion = preferences.getString(CHANNEL_VERSION, null);
        try{
            String URL_CHANNEL_PATH = API881903Manager.CURRENT_DOMAIN + "/" +
            		"mobile/archive/android/" + 
            		"channel/" + DateUtil.getURLCurrentDateString() + "/channel.xml";
            
            InputStream inputStream = XMLParser.getXMLStream(URL_CHANNEL_PATH);
            if(inputStream != null){
            	// throws VersionException when the server version equals the local one
            	ChannelXMLResult xml = XMLParser.parseChannelXML(
                    userChannelVersion,
                    inputStream);

                // The boolean from deleteFile only decides whether the debug line is logged; a
                // missing file is not an error.
                if(context.deleteFile("channel")){
                    Log.d(TAG, "updateChannels deleteFile");
                }
                ChannelDao dao=new ChannelDao();
                // Old rows go before the new list is inserted, so the table holds only the latest
                // document's channels; if either call throws, the version below is not saved and
                // the next call fetches again.
                dao.deleteAll();
                dao.insert(xml.channels);

                // The version is written last, so it only moves forward after the DAO writes have
                // returned.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(CHANNEL_VERSION, xml.version);
                editor.commit();
                
                return true;
            }
		}catch (VersionException e){
			Log.d(TAG, "same channel xml version");
		} catch (Exception e) {
            AppUtils.handleException(TAG, "updateChannels Exception", e);
        }
		return false;
	}
	
	public static ArrayList<ChannelBean> getChannels(Context context){
        ChannelDao dao=new ChannelDao();
        return dao.getChannels();
	}
	
	/**
	 * Holder filled by parseChannelXML: the server's version string and the parsed channels.
	 */
	public static class ChannelXMLResult{
        public String version;
        public ArrayList<ChannelBean> channels;
    }
}
