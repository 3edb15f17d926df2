/*
 * Shows a full-screen popup with one ad banner in a WebView. The ad code, an optional prepared
 * bean, a starting mode and a landscape flag come from the launch Intent extras. If the current
 * orientation must change first, onCreate only requests the change and leaves setup to the
 * recreated instance. Otherwise it sizes the views, builds the main layout, a LandingView and a
 * webViewArea holding the close button. LandingView obtains a device ID, fetches the bean on a
 * background thread and loads either its html link or a generated image banner. closePopup plays a
 * shrink-and-fade animation, then starts the class named in manifest meta-data (first-time mode)
 * or just finishes.
 */
package com.lorvera.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorvera.android.bean.LorveraBean;
import com.lorvera.android.logcontroller.LogController;
import com.lorvera.android.tools.AndroidAPILevelGetter;
import com.lorvera.android.tools.DeviceIDGetter;
import com.lorvera.android.tools.DeviceIDGetterCallback;
import com.lorvera.android.tools.LorveraBannerController;
import com.lorvera.android.tools.LorveraBannerHtmlMaker;
import com.lorvera.android.tools.LorveraBeanMaker;
import com.lorvera.android.tools.LorveraInfomationGetter;
import com.lorvera.android.util.ImageUtil;
import com.lorvera.android.view.LorveraPopupWebViewCallback;
import com.lorvera.android.view.LorveraPopupWebViewClient;
import com.lorvera.android.view.LorveraPopupWebViewMaker;
import com.lorvera.android.view.LorveraWebChromeClient;

public class LorveraPopupActivity extends LorveraSuperActivity {

	/**
	 * onActivityResult closes the popup only when the browser result carries both this request
	 * code and the result code below; any other result only clears browserOpened.
	 */
	public static final int LORVERA_POPUP_ACTIVITY_REQUEST_CODE 	= 62511;
	public static final int LORVERA_POPUP_ACTIVITY_RESULT_CODE	= 65874;
	
	/**
	 * Extra keys read in onCreate. The landscape flag uses the literal key
	 * "lorvera_popup_landscape", which openLorveraBrowser also passes on to the browser.
	 */
	public static final String LORVERA_POPUP_DYNAMIC_AD_CODE_KEY = "lorvera_popup_ad_code_key";
	public static final String LORVERA_POPUP_LORVERA_BEAN_KEY 	= "lorvera_popup_lorvera_bean_key";
	public static final String LORVERA_POPUP_STARTING_MODE_KEY 	= "lorvera_popup_starting_mode_key";
	
	/**
	 * While this is null, LandingView.init never fetches or loads anything, even when a bean came
	 * with the Intent.
	 */
	private String adCode = null;
	private LorveraBean lorveraBean;
	private FrameLayout mainLayout;
	private FrameLayout webViewArea;
	private String directionClassName = null;
	private ImageView closeButton;
	private boolean appStarted = false;
	/**
	 * Read in closePopup's animation end: FIRST_TIME launches directionClassName and FROM_RESUME
	 * only finishes. getInt returns 0 when the extra is absent, which is FIRST_TIME.
	 */
	private int currentStartingMode = START_POPUP_MODE_FIRST_TIME;
	/**
	 * Set in onStop and consumed by the next onResume, which then reloads the banner once.
	 */
	private boolean activityStopped = false;
	private int webViewWidth = 0;
	private int webViewHeight = 0;
	private int htmlWidth = 0;
	private int htmlHeight = 0;
	/**
	 * Keeps a second closePopup call from starting another animation while one runs; reset when
	 * the animation ends.
	 */
	private boolean popupClosing = false;
	private LorveraBeanMaker lorveraBeanMaker;
	/**
	 * True when onCreate requested an orientation change. onCreate then skips all setup, and
	 * onStop does not finish, so the recreated instance does the work.
	 */
	private boolean willProcessOrientation = false;
	private boolean forceLandscape = false;
	private LandingView landingView;
	private LorveraInfomationGetter lorveraAdCodeGetter;
	private Bitmap closeBitmap;
	/**
	 * Set just before the browser starts and cleared in onActivityResult; while true, onStop keeps
	 * the popup alive.
	 */
	private boolean browserOpened = false;
	
	/**
	 * Static and set on every touch-down on the banner WebView; nothing in this class resets it.
	 */
	public static boolean backgroundWebViewClicked = false;
	public static final int START_POPUP_MODE_FIRST_TIME = 0;
	public static final int START_POPUP_MODE_FROM_RESUME = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogController.debug("[LorveraPopupActivity] onCreate()");
		// Must come before setContentView, which only happens later in setMainLayout.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		if(!AndroidAPILevelGetter.enableLorveraBanner()){
			LogController.debug("[LorveraPopupActivity] onCreate(): Disable show lorvera popup on Android 3.x");
			this.finish();
			return;
		}
		
		Bundle bundle = this.getIntent().getExtras();
		// Read before the try block because the orientation check needs it; the extra defaults to
		// false (portrait).
		this.forceLandscape = bundle.getBoolean("lorvera_popup_landscape", false);
		// When the orientation has to change, the activity is recreated and set up then
		if(forceLandscape){			
			// Example: forceLandscape is true on a portrait device, so landscape is requested and
			// nothing is built. The activity is recreated with the same Intent, finds landscape
			// and runs the setup below.
			if(this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE){
				this.willProcessOrientation = true;
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}		
		}else{
			if(this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT){
				this.willProcessOrientation = true;
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		
		if(!willProcessOrientation){
			try{
				
				// Any exception here is only logged, leaving the mode at FIRST_TIME and the bean
				// and ad code null.
				this.currentStartingMode = bundle.getInt(LorveraPopupActivity.LORVERA_POPUP_STARTING_MODE_KEY);
				this.lorveraBean = (LorveraBean)bundle.get(LorveraPopupActivity.LORVERA_POPUP_LORVERA_BEAN_KEY);
				this.adCode = bundle.getString(LorveraPopupActivity.LORVERA_POPUP_DYNAMIC_AD_CODE_KEY);
				this.forceLandscape = bundle.getBoolean("lorvera_popup_landscape");
				LogController.debug("[LorveraPopupActivity] forceLandscape = [" +(forceLandscape ? "true" : "false")+"]");		
				LogController.debug("[LorveraPopupActivity] onCreate(): lorveraBean = [" + (lorveraBean  == null ? "null" : lorveraBean.id) + "]");
			}catch(Exception e){
				LogController.error("[LorveraPopupActivity] onCreate()", e);
			}

			// Requested again so the orientation stays locked even when it already matched and the
			// branch above requested nothing.
			if(this.forceLandscape){
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}else{
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			
			// This is false when either the bean or its html is missing. It feeds the size
			// calculation of LorveraInfomationGetter.
			boolean hasHtml = lorveraBean == null || lorveraBean.html == null ? false : true;
			// The WebView container sizes and the generated banner HTML size both come from this
			// one getter.
			this.lorveraAdCodeGetter = new LorveraInfomationGetter(this, forceLandscape, hasHtml);
			this.webViewWidth = lorveraAdCodeGetter.getWebViewWidth();
			this.webViewHeight = lorveraAdCodeGetter.getWebViewHeight();
			LogController.debug("[LorveraPopupActivity] webViewWidth = ["+webViewWidth+"], webViewHeight = ["+webViewHeight+"]");
			this.htmlWidth = lorveraAdCodeGetter.getHtmlWidth();
			this.htmlHeight = lorveraAdCodeGetter.getHtmlHeight();
			
			// directionClassName is only needed when the popup closes in first-time mode.
			this.getInformationFromMetaData();
			
			// Order matters: setMainLayout creates mainLayout, which setWebViewLayout adds to, and
			// setCloseButton needs webViewArea to exist before it can attach the button.
			this.setMainLayout();
			this.setWebViewLayout();
			this.setCloseButton();		
		}		
	}
	
	/**
	 * Both children are centered at the same size; webViewArea is added second, so it lies over
	 * the LandingView and carries the close button. Existing instances are reused, so
	 * reloadBannerData can call this after clearing mainLayout.
	 */
	private void setWebViewLayout(){
		if(this.landingView == null){
			// Building a LandingView starts the content fetch at once through its init.
			this.landingView = new LandingView(this, new Handler(), this.adCode);	
		}		
		this.landingView.setBackgroundColor(Color.WHITE);
		FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(this.webViewWidth, this.webViewHeight);
		layoutParams1.gravity = Gravity.CENTER;
		this.mainLayout.addView(landingView,layoutParams1);

		if(this.webViewArea == null){
			this.webViewArea = new FrameLayout(this); 			
		}
		FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(this.webViewWidth, this.webViewHeight);
		layoutParams2.gravity = Gravity.CENTER;		
		this.mainLayout.addView(webViewArea,layoutParams2);	
	}
	
	/**
	 * Called from onCreate, LandingView.init and reDrawWebViewAndContent; the earlier button is
	 * removed first so webViewArea holds one button. The bitmap is loaded once and cached.
	 */
	private void setCloseButton(){
		if(this.closeBitmap == null){
			this.closeBitmap = ImageUtil.getAssetBitmap(this, "lorvera_image_close_button");
		}
		if(this.closeButton != null && this.webViewArea != null){
			webViewArea.removeView(this.closeButton);
		}
		this.closeButton = new ImageView(this);
		closeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		if(this.closeBitmap != null){
			closeButton.setImageBitmap(this.closeBitmap);
		}
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
		if(this.closeBitmap != null){
			// Inset by half the bitmap width from the top-right corner, e.g. a 60 px wide bitmap
			// gives 30 px. Without the bitmap the button has no image and no margin.
			layoutParams.setMargins(0,this.closeBitmap.getWidth()/2,this.closeBitmap.getWidth()/2,0);
		}
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closePopup();
			}
		});
		// On the first setWebViewLayout, LandingView's constructor calls this before webViewArea
		// exists, so that button is not attached; the later call from onCreate attaches one.
		if(this.webViewArea!=null){
			webViewArea.addView(closeButton,layoutParams);			
			LogController.debug("[LorveraPopupActivity] setCloseButton webViewArea.getWidth() "+ webViewArea.getWidth()+
					" webViewArea.getHeight() "+ webViewArea.getHeight());		
		}		
	}
	
	@Override  
	public void onWindowFocusChanged(boolean hasFocus) {  	
		super.onWindowFocusChanged(hasFocus);		
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared for every result, so a later stop finishes the popup again.
        browserOpened = false;
        
        if(requestCode == LORVERA_POPUP_ACTIVITY_REQUEST_CODE
        		&& resultCode == LORVERA_POPUP_ACTIVITY_RESULT_CODE){
            this.closePopup();
        }
    }	
		
	@Override
	protected void onStop() {
		LogController.debug("[LorveraPopupActivity] onStop()");
		activityStopped = true;
		super.onStop();		
		// While an orientation change is pending, this stop belongs to the recreation and the
		// activity is kept, as it is while the browser it opened is in front. Any other stop
		// finishes it, so the popup never reappears once the user has left it.
		if(!willProcessOrientation && !browserOpened){			
			this.finish();
		}
	}
	
	@Override
	protected void onResume(){
		LogController.debug("[LorveraPopupActivity] onResume()");
		// Reached after a stop that did not finish the activity, such as while the browser was in
		// front. The banner is discarded and requested again.
		if(activityStopped){
			activityStopped = false;
			if(this.landingView != null){
				this.landingView.reloadBannerData();
			}
		}
		super.onResume();		
	}
	
	private void setMainLayout(){
		this.mainLayout = new FrameLayout(this);		
		// ARGB white with alpha 0xe6, 230 of 255, so the app behind shows faintly.
		this.mainLayout.setBackgroundColor(0xe6ffffff);
		this.mainLayout.setVisibility(View.INVISIBLE);		
		setContentView(this.mainLayout);
		
		// Grows from half size about the center and fades in from 0.4 over 200 ms; closePopup
		// plays the reverse.
		AnimationSet animationSet = new AnimationSet(true);
		AlphaAnimation alpha =  new AlphaAnimation(0.4f, 1);
		alpha.setDuration(200);
		alpha.setFillAfter(true);
		animationSet.addAnimation(alpha);
		ScaleAnimation scale = new ScaleAnimation(0.5f, 1f, 0.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(200);
		scale.setFillAfter(true);
		animationSet.addAnimation(scale);			
		this.mainLayout.startAnimation(animationSet);
		
		this.mainLayout.setVisibility(View.VISIBLE);
	}
	
	private void getInformationFromMetaData(){
		try {	        
			ApplicationInfo ai = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			// A missing meta-data bundle or key ends in the catch below and leaves
			// directionClassName null.
			this.directionClassName = ai.metaData.getString("direction_class_name");
		} catch (Exception e) {			
			LogController.error("[LorveraPopupActivity] getInformationFromMetaData()", e);
		}
	}
	
	@Override
	public void startHideElementsByCustomView(){
		if(closeButton != null){
			closeButton.setVisibility(View.INVISIBLE);			
		}
	}
	
	@Override
	public void endHideElementsByCustomView(){
		if(closeButton != null){
			closeButton.setVisibility(View.VISIBLE);			
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first dismisses a custom view, then steps back in WebView history, and closes only
		// when neither applies. Returns false for every key without calling super.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(this.landingView != null){
				if(landingView.backPressedAndNeedToClose()){
					this.closePopup();
				}
			}else{
				this.closePopup();
			}
		}
		return false;
	}
	
	/**
	 * synchronized plus popupClosing makes repeated calls during the animation do nothing. The
	 * listener is attached right after the animation starts, and the layout is hidden once it is
	 * set.
	 */
	private synchronized void closePopup(){
		if(!popupClosing){
			popupClosing = true;
			AnimationSet animationSet = new AnimationSet(true);
			AlphaAnimation alpha =  new AlphaAnimation(1, 0);
			alpha.setDuration(200);
			alpha.setFillAfter(true);
			animationSet.addAnimation(alpha);
			ScaleAnimation scale = new ScaleAnimation(1f, 0.5f, 1f, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			scale.setDuration(200);
			scale.setFillAfter(true);
			animationSet.addAnimation(scale);
			this.mainLayout.startAnimation(animationSet);
			animationSet.setAnimationListener(new Animation.AnimationListener() {
				@Override public void onAnimationStart(Animation animation) {}
				@Override public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {					
					// appStarted makes the launch or finish happen at most once per instance, even
					// though popupClosing is reset and closePopup can run again.
					if(!appStarted){
						appStarted = true;
						if(currentStartingMode == START_POPUP_MODE_FIRST_TIME){
							if(directionClassName != null){
								LogController.debug("[LorveraPopupActivity] closeBanner(): start up application");
								// Explicit class with ACTION_SEND; the popup finishes only after
								// starting it.
								Intent intent = new Intent(Intent.ACTION_SEND);
								intent.setClassName(LorveraPopupActivity.this, directionClassName);
								startActivity(intent);
								LogController.debug("[LorveraPopupActivity] onAnimationEnd()");
								LorveraPopupActivity.this.finish();	
							}							
						}else if(currentStartingMode == START_POPUP_MODE_FROM_RESUME){
							LogController.debug("[LorveraPopupActivity] currentStartingMode == LorveraPopupActivity.START_POPUP_MODE_FROM_RESUME");
							LorveraPopupActivity.this.finish();
						}						
					}
					popupClosing = false;
				}					
			});
			this.mainLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	protected void onDestroy(){
		LogController.debug("[LorveraPopupActivity] onDestroy()");
		if(this.landingView != null){
			// The WebView is detached from the layout before destoryWebView, which destroys it on
			// the UI thread.
			mainLayout.removeView(landingView);
			landingView.destoryWebView();
		}
		super.onDestroy();
	}
	
	/**
	 * Returns the WebView LandingView holds, null before setWebView or after destoryWebView has
	 * run.
	 */
	public WebView getWebView(){
		return this.landingView.getWebView();
	}
	
	/**
	 * Holds the shared popup WebView, receives the device ID through DeviceIDGetterCallback,
	 * fetches the bean and loads it, and reports link taps through LorveraPopupWebViewCallback.
	 */
	private class LandingView extends FrameLayout implements LorveraPopupWebViewCallback, DeviceIDGetterCallback{

		private WebView lorveraPopupWebView;
		private LorveraPopupWebViewClient lorveraPopupWebViewClient;
		private LorveraWebChromeClient lorveraWebChromeClient;
		private String adCode = null;
		private Handler handler;		
		/**
		 * serverInit is set when a fetched bean is about to be drawn; bannerDrawBefore keeps
		 * loadBannerData from loading content twice.
		 */
		private boolean serverInit = false;
		private boolean onDrawInit = false;
		private boolean bannerDrawBefore = false;
		/**
		 * Passed to the WebView client through setShowAlertViewContext each time setWebView runs.
		 */
		private Context showAlertViewContext; 
		
		public LandingView(Context context, Handler handler, String adCode){
			super(context);
			this.setWillNotDraw(false);
			this.showAlertViewContext = context;
			
			// Fills the activity's lorveraBeanMaker, which didDeviceIDReceived later uses for the
			// request.
			lorveraBeanMaker = new LorveraBeanMaker(LorveraPopupActivity.this);
			this.setAdCode(adCode);
			this.handler = handler;
			this.init();
		}

		/**
		 * Leaves handler and adCode null and does not call init, so no content is fetched through
		 * this constructor.
		 */
		public LandingView(Context context, AttributeSet attrs) {
			super(context, attrs);
			this.setWillNotDraw(false);
		}
		
		public void setAdCode(String adCode){
			this.adCode = adCode;
		}
		
		private void init(){
			if(this.adCode != null){
				getLorveraBeanFromServer();			
			}
			setCloseButton();
		}

		/**
		 * With a bean already present, no request is made and only the WebView and close button
		 * are attached; loadBannerData is not called on this path.
		 */
		private void getLorveraBeanFromServer(){
			if(lorveraBean == null){				
				// DeviceIDGetter reports back through didDeviceIDReceived on this view.
				new DeviceIDGetter(LorveraPopupActivity.this, this);				
			}else{
				reDrawWebViewAndContent(false);
			}
		}
		
		private void reDrawWebViewAndContent(final boolean redraw){
			LogController.debug("[LorveraPopupActivity.LandingView] reDrawWebViewAndContent( redraw = ["+redraw+"] )");
			// isFinishing is the activity's; nothing is attached once it is finishing.
			if(!isFinishing()){			
				setWebView();
				setCloseButton();
				if(redraw){
					// Posted through the handler made in setWebViewLayout on the main thread, so
					// loadBannerData runs in a later message on that thread.
					this.serverInit = true;
					handler.post(new Runnable() {
						@Override
						public void run() {
							loadBannerData(lorveraBean);
						}
					});
				}
			}
		}
		
		/**
		 * WebView and clients are static fields of LorveraPopupWebViewMaker; if any is missing the
		 * popup closes instead. Listeners and callbacks are rebound on every call.
		 */
		private void setWebView(){			
			this.lorveraPopupWebView = LorveraPopupWebViewMaker.lorveraPopupWebView;
			this.lorveraPopupWebViewClient = LorveraPopupWebViewMaker.lorveraPopupWebViewClient;
			this.lorveraWebChromeClient = LorveraPopupWebViewMaker.lorveraWebChromeClient;
			if(lorveraPopupWebView == null
					|| lorveraPopupWebViewClient == null
					|| lorveraWebChromeClient == null){
				LorveraPopupActivity.this.closePopup();
				return;
			}			
			lorveraPopupWebView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()){
			        case MotionEvent.ACTION_DOWN:
			        	// The listener returns false, so the WebView still handles the touch
			        	// itself.
			        	LorveraPopupActivity.backgroundWebViewClicked = true;
			        	if(!v.isFocused())
			        	{
			        		v.requestFocus();
		        		}
			            break;
			        }
			        return false;
				}
			});
			lorveraPopupWebViewClient.setShowAlertViewContext(this.showAlertViewContext);
			lorveraPopupWebViewClient.setLorveraPopupWebViewCallback(this);
			lorveraWebChromeClient.setLorveraSuperActivity(LorveraPopupActivity.this);			
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LorveraPopupActivity.this.webViewWidth, LorveraPopupActivity.this.webViewHeight);
			layoutParams.gravity = Gravity.CENTER;
			// Clears earlier children so the view holds one WebView.
			removeAllViews();
			addView(lorveraPopupWebView, layoutParams);
			this.lorveraPopupWebView.requestFocus();			
		}


		synchronized private void reloadBannerData(){
			// Clears mainLayout, including this view and webViewArea; setWebViewLayout re-adds the
			// same instances. With the bean nulled, the next fetch goes through DeviceIDGetter.
			LorveraPopupActivity.this.mainLayout.removeAllViews();
			lorveraBean = null;
			serverInit = false;
			bannerDrawBefore = false;
			setWebViewLayout();
			getLorveraBeanFromServer();
		}
		
		/**
		 * A non-blank html value is loaded as a URL; a null or blank one, e.g. "  ", gets an image
		 * banner built from img, url and the html size.
		 */
		synchronized private void loadBannerData(final LorveraBean lorveraBean){
			LogController.debug("[LorveraPopupActivity.LandingView] loadBannerData(): lorveraBean = ["+(lorveraBean == null ? "" : lorveraBean.toString())+"] )");
			if(lorveraBean != null && !bannerDrawBefore){
				// Work starts on a new thread; each WebView call is then passed to the UI thread
				// with runOnUiThread.
				new Thread(new Runnable() {
					@Override
					public void run() {	
						String link = lorveraBean.html;
						LogController.debug("LorveraPopupActivity.LandingView] loadBannerData(): run() - lorveraBean = ["+(lorveraBean == null ? "null" : lorveraBean.toString())+"]");
						if(link != null){
							if(link.trim().length() != 0){
								webViewLoadByLink(link);
							}else{
								webViewLoadByScript(lorveraBean);
							}
						}else{
							webViewLoadByScript(lorveraBean);
						}
					}			
				}).start();	
			}
			if(serverInit && onDrawInit){
				if(lorveraBean == null){
					LorveraPopupActivity.this.closePopup();
				}
			}

		}
		
		private void webViewLoadByLink(String link){
			final String loadlink = link;
			if(lorveraPopupWebViewClient!=null){
				LorveraPopupActivity.this.runOnUiThread(new Runnable() {
					@Override
                    public void run() {
						// Content type is set before the load so the client treats the page as
						// HTML; bannerDrawBefore is set only when this runnable runs.
						lorveraPopupWebViewClient.setContentType(LorveraPopupWebViewClient.LORVERA_WEBVIEW_CONTENT_TYPE.TYPE_HTML);
						lorveraPopupWebView.loadUrl(loadlink);
						bannerDrawBefore = true;
                    }
				});
			}
		}
		
		private void webViewLoadByScript(LorveraBean lorveraBean){
			if(lorveraPopupWebViewClient != null){
				LorveraPopupActivity.this.runOnUiThread(new Runnable() {
					@Override
                    public void run() {
						lorveraPopupWebViewClient.setContentType(LorveraPopupWebViewClient.LORVERA_WEBVIEW_CONTENT_TYPE.TYPE_IMAGE);
                    }
				});
				
				// Built on the background thread; only the WebView calls are sent to the UI
				// thread.
				final String bannerScript = LorveraBannerHtmlMaker.make(lorveraBean.img, 
						lorveraBean.url, 
						LorveraPopupActivity.this.htmlWidth, 
						LorveraPopupActivity.this.htmlHeight);
				
				if(lorveraPopupWebView != null){
					LorveraPopupActivity.this.runOnUiThread(new Runnable() {
						@Override
	                    public void run() {
							lorveraPopupWebView.loadDataWithBaseURL(null, bannerScript, "text/html", "utf-8", null);
	                    }
					});					
				}
				// Set on the background thread straight after posting, before the posted load has
				// run.
				bannerDrawBefore = true;
			}
		}
		
		
		
		@Override
		protected void onDraw(Canvas canvas){
			super.onDraw(canvas);
		}


		@Override
		public void openLorveraBrowser(String url) {
			LogController.debug("[LorveraPopupActivity.LandingView] openLorveraBrowser( url = ["+url+"] )");
			if(url != null){
				if(lorveraPopupWebView != null){
					// Below API 18 clearView blanks the banner, else about:blank is loaded; either
					// way it is cleared before the browser opens.
					if(Build.VERSION.SDK_INT < 18){
						LorveraPopupActivity.this.runOnUiThread(new Runnable() {
							@Override
		                    public void run() {
								lorveraPopupWebView.clearView();
		                    }
						});
					}else{
						LorveraPopupActivity.this.runOnUiThread(new Runnable() {
							@Override
		                    public void run() {
								lorveraPopupWebView.loadUrl("about:blank");
		                    }
						});
					}
				}
				
				Intent intent = new Intent(getContext(), LorveraBrowserActivity.class);
				intent.putExtra("lorvera_url_intent_key", url);
				intent.putExtra("lorvera_popup_landscape", LorveraPopupActivity.this.forceLandscape);
				intent.putExtra("lorvera_adcode_key", adCode);
				// Set before startActivityForResult so the stop caused by the browser coming to
				// front does not finish the popup.
				LorveraPopupActivity.this.browserOpened = true;
				LorveraPopupActivity.this.startActivityForResult(intent, LorveraPopupActivity.LORVERA_POPUP_ACTIVITY_REQUEST_CODE);
			}			
		}

		/**
		 * Destroyed on the UI thread and the field nulled there, so getWebView returns null
		 * afterwards.
		 */
		public void destoryWebView() {
			if(this.lorveraPopupWebView != null){
				LorveraPopupActivity.this.runOnUiThread(new Runnable() {
					@Override
                    public void run() {
						lorveraPopupWebView.removeAllViews();
						lorveraPopupWebView.destroy();
						lorveraPopupWebView = null;
                    }
				});				
			}
		}
		
		/**
		 * Returns true only when there is no WebView, or neither a custom view nor back history;
		 * hiding the custom view or going back is posted to the UI thread.
		 */
		public boolean backPressedAndNeedToClose(){
			boolean needToClose = false;
			if(this.lorveraPopupWebView != null){
				if(lorveraWebChromeClient != null && lorveraWebChromeClient.isInCustomView()){
					LorveraPopupActivity.this.runOnUiThread(new Runnable() {
						@Override
	                    public void run() {
							lorveraWebChromeClient.onHideCustomView();
	                    }
					});
				}else if(this.lorveraPopupWebView.canGoBack()){
					LorveraPopupActivity.this.runOnUiThread(new Runnable() {
						@Override
	                    public void run() {
							lorveraPopupWebView.goBack();
	                    }
					});
				}else{
					needToClose = true;
				}
			}else{
				needToClose = true;
			}			
			return needToClose;
		}
		
		public WebView getWebView(){
			return this.lorveraPopupWebView;
		}
		
		@Override
		public void didDeviceIDReceived(final DeviceIDGetter deviceIDGetter) {
			new Thread(new Runnable() {				
				@Override
				public void run() {
					lorveraBean = lorveraBeanMaker.getLorveraBean(LorveraPopupActivity.this, 
							adCode, deviceIDGetter.getDeviceId(), 
							screenSize.getWidth(), deviceIDGetter.getDeviceIdStatus());
					
					boolean showBanner = (LorveraBannerController.isShowBanner(lorveraBean));
					
					LogController.info(new StringBuilder()
					.append("[LorveraPopup]").append(" ")
					.append("requestAd:").append(" ")
					.append("adCode").append(" ").append("=").append(" ").append("[").append(adCode).append("]").append(",").append(" ")
					.append("showBanner").append(" ").append("=").append(" ").append("[").append(showBanner).append("]").toString());
					// The banner is shown only when LorveraBannerController accepts the bean.
					// Otherwise the popup closes.
					if(showBanner){
						LogController.info(new StringBuilder()
						.append("[LorveraPopup]").append(" ")
						.append("requestAd:").append(" ")
						.append("adCode").append(" ").append("=").append(" ").append("[").append(adCode).append("]").append(",").append(" ")
						.append("ID").append(" ").append("=").append(" ").append("[").append(lorveraBean.id).append("]").toString());		
						LorveraPopupActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// redraw true attaches the WebView and posts loadBannerData with
								// the fetched bean.
								reDrawWebViewAndContent(true);								
							}	
						});
					}else{
						LorveraPopupActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LorveraPopupActivity.this.closePopup();								
							}	
						});
					}
				}				
			}).start();
		}		
	}
}
