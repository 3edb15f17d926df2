/*
 * Queues analytics events and sends them one at a time by loading a local page, with category,
 * action and label as query parameters, in a transparent full-screen WebView. The singleton starts
 * the local HTTP server when it is first created. addTrack appends to the queue and starts sending
 * if nothing is in flight, and each WebView callback removes its view and starts the next event.
 * setActivity must be called before the first addTrack, because the WebView is created from and
 * attached to that activity.
 */
package com.lorvera.android.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.lorvera.android.bean.LorveraGATrackerObject;
import com.lorvera.android.logcontroller.LogController;

import java.io.IOException;
import java.util.Vector;

public class LorveraGATracker {

	private static LorveraGATracker instance = null;
	/**
	 * True while a WebView for the head event is loading. It stops addTrack from starting a second
	 * load at the same time.
	 */
	private boolean isSending = false;
	private boolean serverStarted = false;
	/**
	 * The event at index 0 is the one being sent, and it is removed only after its page finishes
	 * loading.
	 */
	private Vector<LorveraGATrackerObject> trackers = null;
	private Activity activity;
	
	/**
	 * The local server is started once, here, and a start failure is only logged: events then
	 * have no page to load and are not queued.
	 */
	private LorveraGATracker(){
		trackers = new Vector<LorveraGATrackerObject>();
		LorveraHTTPServer myServer = new LorveraHTTPServer();
        try {
        	myServer.start();
        	serverStarted = true;
		} catch (IOException e) {
			LogController.error("[LorveraInAppBanner] LorveraGATracker()", e);
		}
        
	}
	
	/**
	 * Created on the first call, which also starts the local server.
	 */
	public static LorveraGATracker getInstance(){
		if(instance == null){
			instance = new LorveraGATracker();
		}
		return instance;
	}
	
	/**
	 * When the server failed to start, the event is dropped and false is returned.
	 */
	public boolean addTrack(String category, String action, String label){
		if(!serverStarted) return false;
    	trackers.add(new LorveraGATrackerObject(category, action, label));
    	if(!isSending) startSendTrackRecord();
		return true;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void startSendTrackRecord(){
		RelativeLayout.LayoutParams params;
		WebView mWebview;
		LorveraGATrackerObject trackObj;
    	if(trackers.size() > 0){
			isSending = true;
			mWebview = new WebView(activity);
			trackObj = trackers.get(0);
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			mWebview.setBackgroundColor(0x00000000);
			mWebview.getSettings().setJavaScriptEnabled(true);
			activity.addContentView(mWebview,params);
			mWebview.setWebViewClient(new WebViewClient(){
				          @Override
				          public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
				          {
				        	  // On an error the head event is kept in the queue and loaded again
				        	  // in a fresh WebView.
				        	  ViewGroup viewParent = (ViewGroup) view.getParent();
				        	  viewParent.removeView(view);
				        	  isSending = false;
				        	  if(trackers.size() > 0) startSendTrackRecord();
				              super.onReceivedError(view, errorCode, description, failingUrl);
				          }
				 
				          @Override
				          public void onPageFinished(WebView view, String url)
				          {
				        	  ViewGroup viewParent = (ViewGroup) view.getParent();
				        	  if(viewParent == null){
				        		  // onReceivedError has removed this view and sent its event again.
				        		  view.destroy();
				        		  return;
				        	  }
				        	  viewParent.removeView(view);
				        	  isSending = false;
				        	  // The head is removed only after a successful load, and then the
				        	  // next event, if any, is sent.
				        	  if(trackers.size() > 0){
				        		  trackers.remove(0);
					        	  if(trackers.size() > 0) startSendTrackRecord();
				        	  }
				              super.onPageFinished(view, url);
				              view.destroy();
				          }
		    });
			LogController.debug("GA request send");
			// Uri.encode keeps spaces and ampersands inside their own parameter; for example, "a
			// b&c" is sent as "a%20b%26c".
			mWebview.loadUrl("http://127.0.0.1:12088/share.html?category=" + Uri.encode(trackObj.getCategory()) + "&action=" + Uri.encode(trackObj.getAction()) + "&label=" + Uri.encode(trackObj.getLabel()));
    	}
	}
	
	public void setActivity(Activity activity){
		this.activity = activity;
	}
}
