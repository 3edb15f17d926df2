/*
 * Requests a survey from the survey server for an ad code and device id, and parses the response
 * into a LorveraBean. The width reported to the server comes from the ScreenSize captured at
 * construction. The async methods fetch on a new thread. They call the callback only when a bean
 * was parsed and LorveraBannerController.isShowBanner accepts it.
 */
package com.lorvera.android.tools;

import android.app.Activity;

import com.lorvera.android.bean.LorveraBean;
import com.lorvera.android.bean.LorveraBeanParse;
import com.lorvera.android.constant.Constant;
import com.lorvera.android.logcontroller.LogController;

import java.io.InputStream;

public class LorveraSurveyBeanMaker {
	
	private ScreenSize screenSize;
	/**
	 * Holds the most recently started fetch thread; each async call replaces the reference.
	 */
	private Thread lorveraSurveyBean;

	public LorveraSurveyBeanMaker(Activity activity) {
		this.screenSize = new ScreenSize(activity);
	}
	
	/**
	 * The parser receives whatever stream Tools returns, including null when there is no network
	 * or the response is not 200.
	 */
	private LorveraBean makeBean(Activity activity, String weburl){
		Tools tools = new Tools();
		InputStream is = tools.getUrlToInputStream(activity, weburl);
		return new LorveraBeanParse().parse(is);
	}
	
	public LorveraBean getLorveraSurveyBean(Activity activity, String adCode, String deviceId, int width) {
		// The query carries the ad code as k, the device id as s and the width as w. Tools appends
		// a further &random parameter.
		String weburl = Constant.SURVEY_SERVER_URL + "survey_req.do?k=" + adCode + "&s=" + deviceId + "&w=" + width + "&sdk=android&ver=2.2.1";
		return makeBean(activity, weburl);
	}
	
	public LorveraBean getLorveraSurveyBean(Activity activity, String adCode, String deviceId, int width, boolean isDeviceIdUseable) {
		// oo is "0" when the device id is usable and "1" otherwise.
		String weburl = Constant.SURVEY_SERVER_URL + "survey_req.do?k=" + adCode + "&s=" + deviceId + "&w=" + width + "&sdk=android&ver=" + "2.2.1" + "&oo=" + (isDeviceIdUseable?"0":"1");
		return makeBean(activity, weburl);
	}
	
	/**
	 * The callback runs on the background thread, not the caller's. threadNumber and adCode are
	 * passed back so the caller can match results. A null bean or a rejected banner produces no
	 * callback at all.
	 */
	public void getLorveraBeanFromServer(final Activity activity, final int threadNumber, final String adCode, final String deviceId, final LorveraBeanMakerCallback lorveraBeanMakerCallback){
		lorveraSurveyBean = new Thread(new Runnable() {
            public void run() {
                LorveraBean lorveraHTMLInfomation = getLorveraSurveyBean(activity, adCode, deviceId, screenSize.getWidth());
                if(lorveraBeanMakerCallback!=null){
                	if(lorveraHTMLInfomation!=null){
                		boolean showSurvey = LorveraBannerController.isShowBanner(lorveraHTMLInfomation);
                		LogController.info("[LorveraBean] requestAd: adCode = ["+adCode+"], showSurvey = ["+showSurvey+"]");
                		if(showSurvey){
                			LogController.info("[LorveraBean] requestAd: adCode = ["+adCode+"], ID = ["+lorveraHTMLInfomation.id+"]");
                			lorveraBeanMakerCallback.lorveraBeanFromNetworkResult(threadNumber, adCode, lorveraHTMLInfomation);
                		}
                	}
                }
            }
        });

		lorveraSurveyBean.start();
	}
	
	/**
	 * Identical to the other variant except that isDeviceIdUseable is forwarded, which adds the oo
	 * parameter.
	 */
	public void getLorveraBeanFromServer(final Activity activity, final int threadNumber, final String adCode, final String deviceId, final boolean isDeviceIdUseable, final LorveraBeanMakerCallback lorveraBeanMakerCallback){
		lorveraSurveyBean = new Thread(new Runnable() {
            public void run() {
                LorveraBean lorveraHTMLInfomation = getLorveraSurveyBean(activity, adCode, deviceId, screenSize.getWidth(), isDeviceIdUseable);
                if(lorveraBeanMakerCallback!=null){
                	if(lorveraHTMLInfomation!=null){
                		boolean showSurvey = LorveraBannerController.isShowBanner(lorveraHTMLInfomation);
                		LogController.info("[LorveraBean] requestAd: adCode = ["+adCode+"], showSurvey = ["+showSurvey+"]");
                		if(showSurvey){
                			LogController.info("[LorveraBean] requestAd: adCode = ["+adCode+"], ID = ["+lorveraHTMLInfomation.id+"]");
                			lorveraBeanMakerCallback.lorveraBeanFromNetworkResult(threadNumber, adCode, lorveraHTMLInfomation);
                		}
                	}
                }
            }
        });

		lorveraSurveyBean.start();
	}
}
