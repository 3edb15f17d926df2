/*
 * Builds the ad-request URL from the ad code, device ID, screen width and SDK version, then parses
 * the response stream with LorveraBeanParse. The getLorveraBean methods block the calling thread.
 * The getLorveraBeanFromServer variants run them on a new thread and pass a bean to the callback
 * only when it parsed and LorveraBannerController.isShowBanner accepts it. The screen width is
 * measured once, in the constructor.
 */
package com.lorvera.android.tools;

import android.app.Activity;

import com.lorvera.android.bean.LorveraBean;
import com.lorvera.android.bean.LorveraBeanParse;
import com.lorvera.android.constant.Constant;
import com.lorvera.android.logcontroller.LogController;

import java.io.InputStream;

/**
 * Fetches ad descriptions from the ad server and parses them into LorveraBean objects.
 */
public class LorveraBeanMaker{

	/**
	 * Holds only the most recently started request thread, since each request overwrites it.
	 */
	private Thread lorveraBean;
	private ScreenSize screenSize;
	
    public LorveraBeanMaker(Activity activity){
    	screenSize = new ScreenSize(activity);
    }
    
    /**
     * Blocks on network I/O, so the getLorveraBeanFromServer methods call it on their own threads.
     */
    private LorveraBean makeBean(Activity activity, String weburl){
    	Tools tools = new Tools();
    	InputStream is = tools.getUrlToInputStream(activity, weburl);
    	return (new LorveraBeanParse()).parse(is); 	
    }
    
	public LorveraBean getLorveraBean(Activity activity, String adCode, String deviceId, int width){		
		
		// adCode and deviceId are appended as given, without URL encoding, so they must already be
		// safe to use in a query string.
		String weburl = Constant.AD_SERVER_URL + "adx.do?k=" + adCode + "&s=" + deviceId + "&w=" + width + "&sdk=android&ver=2.2.1";	
		return makeBean(activity, weburl);
	}
	
	public LorveraBean getLorveraBean(Activity activity, String adCode, String deviceId, int width, boolean isDeviceIdUseable){		
		
		// The oo parameter is "0" when the device ID is usable and "1" otherwise; for example,
		// false appends "&oo=1".
		String weburl = Constant.AD_SERVER_URL + "adx.do?k=" + adCode + "&s=" + deviceId + "&w=" + width + "&sdk=android&ver=" + "2.2.1" + "&oo=" + ((isDeviceIdUseable)?"0":"1");	
		return makeBean(activity, weburl);
	}
	
	/**
	 * The callback runs on the worker thread, not the main thread. Nothing is reported when the
	 * bean is null or not shown, and threadNumber is passed back unchanged so the caller can match
	 * the result to its request.
	 */
	public void getLorveraBeanFromServer(final Activity activity, final int threadNumber, final String adCode, final String deviceId, final LorveraBeanMakerCallback lorveraBeanMakerCallback){
		lorveraBean = new Thread(new Runnable() {
			@Override
			public void run()
			{
				LorveraBean lorveraBean = getLorveraBean(activity, adCode, deviceId, screenSize.getWidth());
				if(lorveraBeanMakerCallback != null && lorveraBean != null){
					boolean showBanner = LorveraBannerController.isShowBanner(lorveraBean);
					LogController.info("[LorveraBean] requestAd: adCode = [" + adCode + "], showBanner = [" + showBanner + "]");
					if(showBanner){
						LogController.info("[LorveraBean] requestAd: adCode = [" + adCode + "], ID = [" + lorveraBean.id + "]");
						lorveraBeanMakerCallback.lorveraBeanFromNetworkResult(threadNumber, adCode, lorveraBean);
					}
				}
			}});
		lorveraBean.start();
	}
	
	/**
	 * Same as the variant above, except that isDeviceIdUseable is forwarded to the server as the
	 * oo parameter.
	 */
	public void getLorveraBeanFromServer(final Activity activity, final int threadNumber, final String adCode, final String deviceId, final boolean isDeviceIdUseable, final LorveraBeanMakerCallback lorveraBeanMakerCallback){
		lorveraBean = new Thread(new Runnable() {
			@Override
			public void run()
			{
				LorveraBean lorveraBean = getLorveraBean(activity, adCode, deviceId, screenSize.getWidth(), isDeviceIdUseable);
				if(lorveraBeanMakerCallback != null && lorveraBean != null){
					boolean showBanner = LorveraBannerController.isShowBanner(lorveraBean);
					LogController.info("[LorveraBean] requestAd: adCode = [" + adCode + "], showBanner = [" + showBanner + "]");
					if(showBanner){
						LogController.info("[LorveraBean] requestAd: adCode = [" + adCode + "], ID = [" + lorveraBean.id + "]");
						lorveraBeanMakerCallback.lorveraBeanFromNetworkResult(threadNumber, adCode, lorveraBean);
					}
				}
			}});
		lorveraBean.start();
	}	
}
