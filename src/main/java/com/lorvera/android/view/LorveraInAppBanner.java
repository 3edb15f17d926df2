/*
 * Fetches a server-chosen ad banner, shows it in a web view sized from the given width, and runs
 * its display, fade-out and auto-reload cycle. A constructor or loadAd starts a DeviceIDGetter,
 * and didDeviceIDReceived then fetches a LorveraBean on a worker thread. If the bean may be shown,
 * setWebView builds the web view once and loadBannerData loads either the bean's HTML link or
 * generated markup. For dynamic-height banners the page calls back through the JavaScript
 * interface methods, which measure the content and resize both the web view and this layout.
 * Fade-out and auto-reload each run on their own thread and share width, height and the
 * shown/loaded flags with UI-thread code via runOnUiThread and the supplied Handler; destoryBanner
 * cancels the shared timer and destroys the web view.
 */
package com.lorvera.android.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.lorvera.android.activity.LorveraBrowserActivity;
import com.lorvera.android.bean.LorveraBean;
import com.lorvera.android.constant.Constant;
import com.lorvera.android.constant.Constant.LORVERA_STATUS;
import com.lorvera.android.logcontroller.LogController;
import com.lorvera.android.staticclass.LorveraActivityMonitor;
import com.lorvera.android.tools.AndroidAPILevelGetter;
import com.lorvera.android.tools.DeviceIDGetter;
import com.lorvera.android.tools.DeviceIDGetterCallback;
import com.lorvera.android.tools.LorveraBannerController;
import com.lorvera.android.tools.LorveraBannerHtmlMaker;
import com.lorvera.android.tools.LorveraBeanMaker;
import com.lorvera.android.view.LorveraPopupWebViewClient.LORVERA_WEBVIEW_CONTENT_TYPE;

import java.util.Calendar;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/* Lorvera In APP Banner */

@SuppressLint("SetJavaScriptEnabled")
public class LorveraInAppBanner extends LinearLayout implements LorveraPopupWebViewCallback, DeviceIDGetterCallback {
    
    /**
     * Intent extra key that openLorveraBrowser sets to true, marking browser launches that come
     * from this banner.
     */
    public static final String LORVERA_IN_APP_BANNER_KEY = "lorvera_in_app_banner_key";
    /**
     * Name of a page-level JavaScript variable. On each touch-down the web view reads it, and when
     * it holds a boolean, appIsScrollable decides whether the parent may intercept the touch.
     */
    private static final String LORVERA_IS_VIEW_SCROLLABLE = "isLorveraViewScrollable";

    /**
     * Default banner proportions, used when no size is given or when a given side is zero.
     */
    private int standardWidth = 318;
    private int standardHeight = 53;
    /**
     * This is integer division, but 318 / 53 is exactly 6, so the default rate is 6.0. A 636-pixel
     * width therefore gives a 106-pixel height in calcRate().
     */
    private double rate = standardWidth / standardHeight;

    private Activity activity;
    /**
     * onDraw and didDeviceIDReceived post loading work through this handler, and the reload thread
     * posts its own cleanup, so it must not be null.
     */
    private Handler handler;
    private String appId = "";
    private String adCode = "";

    /**
     * Created once by setWebView and cleared by destoryBanner. Many posted runnables dereference
     * it.
     */
    private LorveraWebView webView = null;
    private LinearLayout.LayoutParams webViewLayoutParams;
    /**
     * Used only in setWebView, to pick which edge the web view is anchored to.
     */
    private FADE_OUT_DIRECTION currentFadeOutDirection;

    /**
     * These three are set together by setFadeOutDelay. startFadeOutDelay does nothing until
     * fadeOutSetted is true. delay is the wait in milliseconds before shrinking starts, and
     * durationMillis is spread across the shrink steps.
     */
    private boolean fadeOutSetted = false;
    private int delay;
    private int durationMillis;

    /**
     * Moves from INIT to LOADING in getLorveraBeanFromServer, then to LOADED once the fetch
     * answers, whether or not an ad is shown. onDraw reacts only to LOADING.
     */
    private LORVERA_STATUS status = LORVERA_STATUS.LORVERA_STATUS_INIT;
    /**
     * Shared timer for delayed size measurements. It is created lazily, and destoryBanner cancels
     * it and sets it to null.
     */
    private Timer timer;

    /**
     * Pixel size of the banner. calcRate derives height, the resize callbacks replace it, and
     * custFadeOutAnimation counts it down to zero.
     */
    private int width;
    private int height;
    /**
     * Becomes true on the first draw while loading, or when didDeviceIDReceived posts the load.
     * loadBannerData proceeds only when it is true.
     */
    private boolean onDrawInit = false;

    private Thread loadBannerDataThread;
    private Thread reloadBannerThread;

    /**
     * isShown backs the isShown() override. didShowBanner and didLoadBanner make each banner
     * callback fire once, until a hide or fade-out resets them.
     */
    private boolean isShown = false;
    private boolean didShowBanner = false;
    private boolean didLoadBanner = false;
    /**
     * Volatile because the auto-reload thread polls it while other threads clear it.
     */
    private volatile boolean reloadBannerSetted = false;
    /**
     * True while a reload was started by the auto-reload loop, so the loadBannerData that follows
     * does not try to start a second loop.
     */
    private boolean loadBannerByAutoReload = false;
    /**
     * Default auto-reload period in milliseconds; startAutoReloadBanner(int) replaces it.
     */
    private int _intervalTime = 20000;
    /**
     * Extra pause in milliseconds that the reload loop takes while another activity of the app is
     * in front.
     */
    private int sleepTimeInBackground = 100;

    private LorveraNoAdCallback lorveraNoAdCallback = null;
    private LorveraInAppCallback lorveraInAppCallback = null;
    private LorveraBannerCallback lorveraBannerCallback = null;

    private LorveraPopupWebViewClient lorveraLandingWebViewClient;
    private LorveraBeanMaker lorveraBeanMaker;
    private LorveraBean lorveraBean;

    /**
     * Only the constructors without a bannerHeight set this to true. In that case the web view
     * stays invisible until the page reports its size.
     */
    private boolean isDynamicHeight;
    /**
     * Counts failed size measurements. After more than 10, the banner is hidden and the no-ad
     * callback runs.
     */
    private int getDynamicHeightTryCount = 0;
    /**
     * Set once a size callback has applied a height, so later resizeHeight calls are ignored until
     * reloadBannerProcess clears it.
     */
    private boolean resized;

    /**
     * Load Lorvera InApp Banner banner if fit to CTR
     * @param activity
     * @param handler
     * @param width
     * @param bannerWidth
     * @param bannerHeight
     * @param appID
     * @param adCode
     * @param fadeOutDirection
     * @param loadImmediately
     */
    public LorveraInAppBanner(
            Activity activity,
            Handler handler,
            int width, int bannerWidth, int bannerHeight,
            String appID,
            String adCode,
            FADE_OUT_DIRECTION fadeOutDirection,
            boolean loadImmediately) {
        super(activity);
        LogController.debug("[LorveraInAppBanner] LorveraInAppBanner() activity = " + activity + " handler = " + handler + " width " + width);
        LogController.debug("[LorveraInAppBanner] LorveraInAppBanner() appID = " + appID + " adCode = " + adCode + " FADE_OUT_DIRECTION " + fadeOutDirection);
        // LinearLayout skips onDraw by default. Turning that off lets onDraw start the load when
        // the view is first drawn.
        setWillNotDraw(false);

        this.activity = activity;
        this.handler = handler;
        this.width = width;
        this.appId = appID;
        this.adCode = adCode;
        this.currentFadeOutDirection = fadeOutDirection;

        this.isDynamicHeight = false;
        this.resized = false;
        
        this.setBackgroundColor(Color.TRANSPARENT);
        // Starts at zero size through the super method, because this class discards outside
        // setLayoutParams calls. setWebView later applies the computed width and height.
        super.setLayoutParams(new LinearLayout.LayoutParams(0,0));

        // When this check fails, the view stays zero-sized and no request is made.
        if (AndroidAPILevelGetter.enableLorveraBanner()) {
            // For example, 320 by 50 gives a rate of 6.4, so a width of 720 gives a height of
            // ceil(112.5) = 113.
            calcRate(bannerWidth, bannerHeight);

            // With loadImmediately false, nothing is fetched until loadAd is called.
            if (loadImmediately) {
                // Load Lorvera Bean
                getLorveraBeanFromServer();
            }
        } else {
            LogController.debug("[LorveraInAppBanner] LorveraInAppBanner(): Disable show lorvera banner on Android 3.x");
        }

    }

    /**
     * Load Lorvera InApp Banner dynamic height banner if fit to CTR
     * @param activity
     * @param handler
     * @param width
     * @param bannerWidth
     * @param appID
     * @param adCode
     * @param fadeOutDirection
     * @param loadImmediately
     */
    public LorveraInAppBanner(
            Activity activity,
            Handler handler,
            int width, int bannerWidth,
            String appID,
            String adCode,
            FADE_OUT_DIRECTION fadeOutDirection,
            boolean loadImmediately) {
        super(activity);
        LogController.debug("[LorveraInAppBanner] LorveraInAppBanner() activity = " + activity + " handler = " + handler + " width " + width);
        LogController.debug("[LorveraInAppBanner] LorveraInAppBanner() appID = " + appID + " adCode = " + adCode + " FADE_OUT_DIRECTION " + fadeOutDirection);
        setWillNotDraw(false);

        this.activity = activity;
        this.handler = handler;
        this.width = width;
        this.appId = appID;
        this.adCode = adCode;
        this.currentFadeOutDirection = fadeOutDirection;

        this.isDynamicHeight = true;
        this.resized = false;

        this.setBackgroundColor(Color.TRANSPARENT);
        super.setLayoutParams(new LinearLayout.LayoutParams(0,0));

        if (AndroidAPILevelGetter.enableLorveraBanner()) {
            // Passing 1 as the height makes the rate equal bannerWidth, so the first height is
            // only a placeholder. Width 720 with bannerWidth 320 gives ceil(2.25) = 3 pixels until
            // the page reports its real size.
            calcRate(bannerWidth, 1);

            if (loadImmediately) {
                // Load Lorvera Bean
                getLorveraBeanFromServer();
            }
        } else {
            LogController.debug("[LorveraInAppBanner] LorveraInAppBanner(): Disable show lorvera banner on Android 3.x");
        }

    }

    /**
     * Load Lorvera InApp Banner banner if fit to CTR by standard size
     * @param activity
     * @param handler
     * @param width
     * @param appID
     * @param adCode
     * @param fadeOutDirection
     * @param loadImmediately
     */
    public LorveraInAppBanner(
            Activity activity,
            Handler handler,
            int width,
            String appID,
            String adCode,
            FADE_OUT_DIRECTION fadeOutDirection,
            boolean loadImmediately) {
        super(activity);
        LogController.debug("[LorveraInAppBanner] LorveraInAppBanner() activity = " + activity + " handler = " + handler + " width " + width);
        LogController.debug("[LorveraInAppBanner] LorveraInAppBanner() appID = " + appID + " adCode = " + adCode + " FADE_OUT_DIRECTION " + fadeOutDirection);
        setWillNotDraw(false);

        this.activity = activity;
        this.handler = handler;
        this.width = width;
        this.appId = appID;
        this.adCode = adCode;
        this.currentFadeOutDirection = fadeOutDirection;
                
        this.isDynamicHeight = false;
        this.resized = false;

        this.setBackgroundColor(Color.TRANSPARENT);
        super.setLayoutParams(new LinearLayout.LayoutParams(0,0));

        if (AndroidAPILevelGetter.enableLorveraBanner()) {
            // Uses the default 6.0 rate with truncation, so a width of 640 gives a height of 106.
            calcRate();

            if (loadImmediately) {
                // Load Lorvera Bean
                getLorveraBeanFromServer();
            }
        } else {
            LogController.debug("[LorveraInAppBanner] LorveraInAppBanner(): Disable show lorvera banner on Android 3.x");
        }

    }

    /**
     * Constructor
     */
    public LorveraInAppBanner(
            Activity activity,
            Handler handler,
            int width,
            String appID,
            String adCode,
            FADE_OUT_DIRECTION fadeOutDirection) {
        // This and the next two constructors pass true for loadImmediately, so the fetch starts at
        // once.
        this(activity, handler, width, appID, adCode, fadeOutDirection, true);
    }

    public LorveraInAppBanner(
            Activity activity,
            Handler handler,
            int width,
            int bannerWidth,
            int bannerHeight,
            String appID,
            String adCode,
            FADE_OUT_DIRECTION fadeOutDirection) {
        this(activity, handler, width, bannerWidth, bannerHeight, appID, adCode, fadeOutDirection, true);
    }

    public LorveraInAppBanner(
            Activity activity,
            Handler handler,
            int width,
            int bannerWidth,
            String appID,
            String adCode,
            FADE_OUT_DIRECTION fadeOutDirection) {
        this(activity, handler, width, bannerWidth, appID, adCode, fadeOutDirection, true);
    }

    /**
     * promotion request
     */
    public void loadAd() {
        // Does nothing while a bean from an earlier fetch is still held; see
        // getLorveraBeanFromServer.
        getLorveraBeanFromServer();
    }

    /**
     * Calculate the Height by standardWidth , StandardHeight , Width.
     */
    private void calcRate() {
        // A negative width collapses the banner to 0 by 0 instead of producing a negative size.
        if (width < 0) {
            width = 0;
            height = 0;
        } else {
            height = (int) (width / rate);
        }
        LogController.debug("[LorveraInAppBanner] calcRate(): width = " + width + " height " + height);
    }

    /**
     * Calculate the Height by bannerWidth , bannerHeight , Width.
     */
    private void calcRate(int bannerWidth, int bannerHeight) {
        if (width < 0) {
            width = 0;
            height = 0;
        } else {
            // A zero on either side keeps the previous rate (6.0 unless set earlier), which avoids
            // dividing by zero.
            if (bannerWidth != 0 && bannerHeight != 0) {
                rate = (double) bannerWidth / (double) bannerHeight;
            }
            // Rounds up, whereas calcRate() truncates, so a fractional height gains a pixel here.
            height = (int) Math.ceil(width / rate);
        }
        LogController.debug("[LorveraInAppBanner] calcRate(bannerWidth:" + bannerWidth + ", bannerHeight:" + bannerHeight + ", rate:" + rate + "): width = " + width + " height " + height);
    }

    private void setLayoutSzie() {
        // Goes through super because the overridden setLayoutParams below discards every call.
        super.setLayoutParams(new LinearLayout.LayoutParams(width, height));
    }

    /**
     * Ignores every outside request, so the host layout cannot change the computed size. Internal
     * code sizes the view through super.setLayoutParams, or by editing its current params in
     * place.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Disable setLayoutParams
    }

    /**
     * Manually reload the banner
     * @param adCode
     */
    public void manualRefresh(String adCode) {
        LogController.info("[LorveraBanner] manualRefresh: adCode = [" + adCode + "]");
        // Clearing the auto-reload flag lets the following loadBannerData start the auto-reload
        // loop if it is enabled.
        this.loadBannerByAutoReload = false;
        reloadBannerProcess(adCode);
    }

    private void reloadBannerByAutoReload(String adCode) {
        LogController.info("[LorveraBanner] autoReload: adCode = [" + adCode + "]");
        this.loadBannerByAutoReload = true;
        reloadBannerProcess(adCode);
    }

    /**
     * Shared by both refresh paths. Dropping the bean is what lets getLorveraBeanFromServer run
     * again, and clearing resized lets a dynamic banner be measured again.
     */
    private void reloadBannerProcess(final String adCode) {
        this.lorveraBean = null;
        this.adCode = adCode;
        this.resized = false;

        try {
            PowerManager pm = (PowerManager)this.activity.getSystemService(android.content.Context.POWER_SERVICE);
            // Skips the fetch while the screen is off. If the power service lookup or query
            // throws, the fetch runs anyway.
            if(pm.isScreenOn()){
                LogController.debug("[LorveraBanner] reloadBannerByAutoReload getLorveraBeanFromServer()");
                getLorveraBeanFromServer();
            }
        } catch (Exception e) {
            LogController.debug("[LorveraBanner] reloadBannerByAutoReload getLorveraBeanFromServer().");
            getLorveraBeanFromServer();
        }
    }

    /**
     * Get LorveraBean From Lorvera ADserver
     */
    private void getLorveraBeanFromServer() {
        LogController.debug("[LorveraBanner] getLorveraBeanFromServer() lorveraBean = [" + lorveraBean + "]");
        // At most one fetch per bean. Once a bean is stored, including one that is not shown,
        // further calls do nothing until reloadBannerProcess clears it.
        if (lorveraBean == null) {
            this.status = Constant.LORVERA_STATUS.LORVERA_STATUS_LOADING;
            try {
                // The getter reports back through didDeviceIDReceived, which then uses
                // lorveraBeanMaker to fetch the bean.
                new DeviceIDGetter(this.activity, this);
                this.lorveraBeanMaker = new LorveraBeanMaker(this.activity);
            } catch (Exception e) {
                LogController.error("[LorveraInAppBanner] getLorveraBeanFromServer()", e);
            }
        }
    }

    /**
     * Set style to WebView
     */
    private void setWebView() {
        LogController.debug("[LorveraBanner] setWebView() webView = [" + webView + "]");

        // Built only once. Reloads reuse the same web view and only replace its content.
        if (webView == null) {
            // Gives this layout its computed size before the web view is added to it.
            setLayoutSzie();
            invalidate();

            // Initial WebView
            webView = new LorveraWebView(activity.getApplicationContext()); //Application Context
            // The seed is fixed, so the id is the same number for every banner on every run.
            Random generator = new Random(19890616L);
            int random = generator.nextInt();
            webView.setId(random);

            // Plugins are switched on only for API levels 9 through 17.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            }
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setUseWideViewPort(false);
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setBackgroundColor(Color.TRANSPARENT);

            webView.setFocusable(true);
            webView.setFocusableInTouchMode(true);

            // A dynamic banner stays hidden until getContentSize or getImageSize has set its real
            // height.
            if (isDynamicHeight) {
                webView.setVisibility(View.INVISIBLE);
            }

            webView.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("NewApi")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        // On touch-down, the page is first asked whether it defines the scroll
                        // variable. Only when it does is the variable's value passed to
                        // appIsScrollable.
                        case MotionEvent.ACTION_DOWN:
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                // evaluateJavascript returns JSON. The typeof result therefore
                                // arrives quoted ("boolean" with its quotes), and the value itself
                                // arrives as true or false.
                                webView.evaluateJavascript("typeof " + LORVERA_IS_VIEW_SCROLLABLE, new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {
                                        LogController.debug("[LorveraInAppBanner] type: " + s);
                                        if (s.equals("\"boolean\"")) {
                                            webView.evaluateJavascript(LORVERA_IS_VIEW_SCROLLABLE, new ValueCallback<String>() {
                                                @Override
                                                public void onReceiveValue(String isScrollable) {
                                                    appIsScrollable(Boolean.valueOf(isScrollable));
                                                }
                                            });
                                        }
                                    }
                                });
                            } else {
                                // Below API 19, the same check runs as a javascript: URL that
                                // calls back through the bridge named interface. That bridge is
                                // only registered from API 17.
                                webView.loadUrl("javascript: typeof " + LORVERA_IS_VIEW_SCROLLABLE + " === \"boolean\" ? interface.appIsScrollable("
                                        + LORVERA_IS_VIEW_SCROLLABLE + ") : void(0)");
                            }
                            if (!v.isFocused()) {
                                v.requestFocus();
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            // Releasing the touch hands interception back to the parent, undoing
                            // any block set by appIsScrollable.
                            webView.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                    // Returning false lets the web view still handle the touch itself.
                    return false;
                }
            });
            // Below 4.2 every public method of an added interface is reachable from the page, so
            // the interface is added from 4.2 on, where only @JavascriptInterface methods are.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                webView.addJavascriptInterface(this, "interface");
            }

            // The client receives the callback and the bean held when the web view is first built.
            // Later reloads keep this same client.
            lorveraLandingWebViewClient = new LorveraPopupWebViewClient(activity, LORVERA_WEBVIEW_CONTENT_TYPE.TYPE_IMAGE, lorveraInAppCallback, lorveraBean);
            lorveraLandingWebViewClient.setLorveraPopupWebViewCallback(this);
            lorveraLandingWebViewClient.setDynamicBannerHeight(isDynamicHeight);
            lorveraLandingWebViewClient.setBannerObject(this);
            webView.setWebViewClient(lorveraLandingWebViewClient);

            webViewLayoutParams = new LinearLayout.LayoutParams(width, height);
            // OUT_TO_TOP anchors the web view to the bottom, OUT_TO_BOTTOM to the top, and no
            // direction defaults to the bottom. When custFadeOutAnimation shrinks this layout, the
            // web view stays on its edge while the opposite side is cut off.
            if (currentFadeOutDirection != null) {
                if (currentFadeOutDirection.equals(FADE_OUT_DIRECTION.OUT_TO_TOP)) {
                    webViewLayoutParams.gravity = Gravity.BOTTOM;
                } else if (currentFadeOutDirection.equals(FADE_OUT_DIRECTION.OUT_TO_BOTTOM)) {
                    webViewLayoutParams.gravity = Gravity.TOP;
                }
            } else {
                webViewLayoutParams.gravity = Gravity.BOTTOM;
            }

            this.addView(webView, webViewLayoutParams);
        }
    }

    /**
     * Load Banner data
     *
     * @param lorveraBean
     */
    private void loadBannerData(final LorveraBean lorveraBean) {
        LogController.debug("[LorveraBanner] loadBannerData() lorveraBean = [" + lorveraBean + "], onDrawInit = [" + onDrawInit + "]");
        // Both conditions are needed. The bean comes from the fetch, and onDrawInit from the first
        // draw or from the post in didDeviceIDReceived; if either is missing, nothing is loaded.
        if (lorveraBean != null && onDrawInit) {
            // Runs on a worker thread because webViewLoadByScript sleeps. Every web view call is
            // posted back to the UI thread.
            loadBannerDataThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final String link = lorveraBean.html;
                    // A non-blank html field is loaded as a URL. A null or whitespace-only field
                    // falls back to markup built from img and url.
                    if (link != null) {
                        if (link.trim().length() != 0) {
                            webViewLoadByLink(link);
                        } else {
                            webViewLoadByScript(lorveraBean);
                        }
                    } else {
                        webViewLoadByScript(lorveraBean);
                    }
                    LogController.debug("[LorveraBanner] loadBannerData() activity = [" + activity + "]");
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isShown = true;
                                // didShowBanner fires once per display; webViewLoadByScript or the
                                // fade-out resets it.
                                if (lorveraBannerCallback != null && !didShowBanner) {
                                    // Callback only once per time
                                    didShowBanner = true;
                                    LogController.debug("[LorveraBanner] loadBannerData() didShowBanner");
                                    lorveraBannerCallback.didShowBanner(adCode);
                                }
                            }
                        });
                    }
                    // Both are started after every load. Fade-out does nothing unless
                    // setFadeOutDelay was called, and auto-reload refuses to start a second loop.
                    startFadeOutDelay();
                    startAutoReloadBanner();

                    LogController.debug("[LorveraInAppBanner] loadBannerData(): lorveraBean = [" + (lorveraBean == null ? "" : lorveraBean.id) + "]");
                }
            });
            loadBannerDataThread.start();
        }
    }

	/* Load By HTML link */

    /**
     * Load by link
     */
    private void webViewLoadByLink(String link) {
        LogController.debug("[LorveraInAppBanner] webViewLoadByLink(): link = [" + link + "], webView = " + webView);
        final String loadlink = link;
        // If there is no web view yet, the link is dropped.
        if (webView != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The content type is switched before loading so the client treats the page as
                    // HTML.
                    lorveraLandingWebViewClient.setContentType(LORVERA_WEBVIEW_CONTENT_TYPE.TYPE_HTML);
                    webView.loadUrl(loadlink);
                }
            });
        }
    }

    /**
     * Load by html script
     */
    private void webViewLoadByScript(LorveraBean lorveraBean) {
        LogController.debug("[LorveraInAppBanner] webViewLoadByScript(): img = [" + lorveraBean.img + "], url = [" + lorveraBean.url + "]");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lorveraLandingWebViewClient.setContentType(LORVERA_WEBVIEW_CONTENT_TYPE.TYPE_IMAGE);
            }
        });

        // Both makers receive -1 for width and height.
        String bannerScript;
        if (isDynamicHeight) {
            bannerScript = LorveraBannerHtmlMaker.makeDynamic(lorveraBean.img, lorveraBean.url,
                    -1, -1);
        } else {
            bannerScript = LorveraBannerHtmlMaker.make(lorveraBean.img, lorveraBean.url,
                    -1, -1);
        }
        LogController.debug("[LorveraInAppBanner] webViewLoadByScript(): bannerScript = [" + bannerScript + "]");

        LogController.debug("[LorveraInAppBanner] webViewLoadByScript(): activity = " + activity + " webView " + webView);

        // For fixed-height banners, the old content is blanked first. If the banner had been
        // shown, didHideBanner fires and the flags reset. Dynamic banners skip this step.
        if(!isDynamicHeight) {//not isDynamicHeight
            // Clear WebView
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null) {
                            webView.loadData("<html></html>", "text/html", "utf-8");

                            if (lorveraBannerCallback != null && (didShowBanner)) {
                                // Callback only once per time
                                isShown = false;
                                didShowBanner = false;
                                didLoadBanner = false;
                                LogController.debug("[LorveraBanner] loadBannerData() didHideBanner");
                                lorveraBannerCallback.didHideBanner(adCode);
                            }
                        }
                    }
                });
            }

            try {
                // This sleep runs on loadBannerData's worker thread, giving the posted blank page
                // 200 ms before the new markup is posted.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                LogController.error("[LorveraInAppBanner] webViewLoadByScript()", e);
            }
        }

        // Load html
        final String finalScript = bannerScript;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        LogController.debug("[LorveraInAppBanner] webViewLoadByScript(): loadData()");
                        webView.loadDataWithBaseURL(null, finalScript, "text/html", "utf-8", null);
                    }
                }
            });
        }

    }

    /* Java Script Impacts */

    /**
     * Notify resize Dynamic Height Banner
     */
    @JavascriptInterface
    @SuppressLint("NewApi")
    public void resizeHeight() {
        LogController.debug("[LorveraInAppBanner] start resizeHeight()");
        LogController.debug("[LorveraInAppBanner] activity: " + activity + ", isDynamicHeight?" + isDynamicHeight + ", !resized?" + (!resized));
        // Ignored for fixed-height banners and once a size has already been applied.
        if (activity != null && isDynamicHeight && !resized) {

            // On API 19 and later, the page is checked for a setImageSize function. If it has one,
            // nothing more happens here; otherwise the body size is measured 700 ms later with the
            // try count reset.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript("typeof setImageSize", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                                LogController.debug("resizeHeight value: " + s);
                                if (!s.equals("\"function\"")) {
                                    if (timer == null) {
                                        timer = new Timer();
                                    }
                                    TimerTask timertask = new TimerTask() {

                                        @Override
                                        public void run() {
                                            getDynamicHeightTryCount = 0;//For JavaScript setImageSize, reset the tryCount value to 0
                                            evaluateWebViewWidthAndHeight();
                                        }
                                    };
                                    timer.schedule(timertask, 700);
                                }
                            }
                        });
                    }
                });

            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Below API 19, page script makes the same choice and passes the body
                        // width and height to getContentSize only when setImageSize is absent.
                        webView.loadUrl("javascript: (typeof setImageSize === \"function\" ? void(0) : interface.getContentSize(" +
                                "document.body.offsetWidth, document.body.offsetHeight))");
                    }
                });
            }
        }

    }

    /**
     * Notify CTR view is scrollable
     */
    @JavascriptInterface
    public void appIsScrollable(boolean scrollable) {
        LogController.debug("[LorveraInAppBanner] appIsScrollable(" + scrollable + ")");

        // The value is inverted. A page reporting false makes the parent stop intercepting, and
        // true lets it intercept again.
        final boolean result = !scrollable;

        // Bridge calls arrive off the UI thread, so the view change is posted to it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.getParent().requestDisallowInterceptTouchEvent(result);
            }
        });
    }

    /**
     * evaluate webView width and height.
     */
    @JavascriptInterface
    @SuppressLint("NewApi")
    public void evaluateWebViewWidthAndHeight() {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reads the width first and the height inside that callback. Because results are
                // JSON, a number such as 320 parses directly, while null or undefined throws and
                // is retried.
                webView.evaluateJavascript("document.body.offsetWidth", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String bValue) {
                        final String widthStr = bValue;

                        webView.evaluateJavascript("document.body.offsetHeight", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String cValue) {
                                String heightStr = cValue;

                                try {

                                    int width = Integer.parseInt(widthStr);
                                    int height = Integer.parseInt(heightStr);

                                    // A zero side is treated as not yet laid out and is retried,
                                    // the same as a parse failure.
                                    if (width != 0 && height != 0) {
                                        // Passes the raw strings on. On API 19 and later,
                                        // getContentSize skips its own checks because they were
                                        // done here.
                                        getContentSize(widthStr, heightStr);
                                    } else {
                                        // Retry
                                        retryEvaluateWebViewWidthAndHeight();
                                    }
                                } catch (NumberFormatException e) {
                                    LogController.debug("[LorveraInAppBanner] NumberFormatException - ", e);
                                    // Retry
                                    retryEvaluateWebViewWidthAndHeight();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Retry Get dynamic banner width and height
     */
    private void retryEvaluateWebViewWidthAndHeight() {

        // The count rises before the check, so the banner gives up on the 11th failure. Each
        // earlier failure retries after 400 ms.
        this.getDynamicHeightTryCount++;
        LogController.debug("[LorveraInAppBanner] Dynamic count: " + this.getDynamicHeightTryCount);

        if (getDynamicHeightTryCount > 10) {
            setVisibility(View.GONE);
            if (lorveraNoAdCallback != null) {
                lorveraNoAdCallback.openNoAdCallback(this.adCode);
            }
        } else if (timer != null) { // null once destoryBanner has cancelled it
            TimerTask timertask = new TimerTask() {
                @Override
                public void run() {
                    evaluateWebViewWidthAndHeight();
                }
            };
            timer.schedule(timertask, 400);
        }
    }
    
    /**
     * Set the banner size from the image size.
     * @param returnWidth
     * @param returnHeight
     */
    @JavascriptInterface
    public void getImageSize(String returnWidth, String returnHeight) {
    	if(returnHeight != null) {
    		// resized is set before the UI work, so a resizeHeight arriving in the meantime is
    		// ignored.
    		this.resized = true;
    		// The image is fitted into a 320-unit-wide box and then scaled to the banner width. A
    		// 640 by 200 image gives a content height of 100; width 720 gives ratio 2.25 and
    		// height 225; at density 2 the page receives setImageSize('360.0', '113.0').
    		final double imageWidth = Double.parseDouble(returnWidth);
    		final double imageHeight = Double.parseDouble(returnHeight);
    		LogController.debug("getImageSize: " + imageWidth + " , " + imageHeight);

            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            
            final double finalDisplayRatio = displayMetrics.density;
            final double finalContentWidth = 320.0;
            final double finalContentHeight = (imageHeight / imageWidth) * finalContentWidth;
            
            double ratio = width / finalContentWidth;
            height = (int)(finalContentHeight * ratio);//zoom ratio in display media density
            
            // Converts pixels back to density-independent units for the page script.
            final double finalWidth = Math.ceil(width / finalDisplayRatio);
            final double finalHeight = Math.ceil(height / finalDisplayRatio);
            
            LogController.debug("[LorveraBanner] imageWidth: " + imageWidth + ", imageHeight: " + imageHeight + ", finalContentWidth: " + finalContentWidth +
                    ", finalContentHeight: " + finalContentHeight + ", finalWidth: " + finalWidth + ", finalHeight: " + finalHeight + ", width: " + width + ", height: " + height);
            
            final LorveraInAppBanner banner = this;
            activity.runOnUiThread(new Runnable() {
		        @Override
		        public void run() {
		            webView.loadUrl("javascript:setImageSize('" + finalWidth + "', '" + finalHeight + "')");
	                // Both views' params are edited in place. The banner.setLayoutParams call
	                // below reaches this class's override and is ignored, so the banner's own new
	                // size comes from editing its current params.
	                webViewLayoutParams = (LinearLayout.LayoutParams) webView.getLayoutParams();
	                
	                webViewLayoutParams.width = width;
	                webViewLayoutParams.height = height;
	                banner.getLayoutParams().width = width;
	                banner.getLayoutParams().height = height;

		            webView.setLayoutParams(webViewLayoutParams);
		            banner.setLayoutParams(webViewLayoutParams);
		            // Shows the web view that setWebView hid for dynamic banners.
		            webView.setVisibility(View.VISIBLE);
		        }
    		});
        }
    }
    
    /**
     * Retry path below API 19. It counts the attempt, and 400 ms later has the page call
     * getContentSize again with fresh body sizes; getContentSize stops after more than 10 tries.
     */
    private void retryGetContentSize() {
        this.getDynamicHeightTryCount++;
        if (timer == null) {
            timer = new Timer();
        }
        TimerTask timertask = new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:interface.getContentSize(document.body.offsetWidth, document.body.offsetHeight)");
                    }
                });
            }
        };
        timer.schedule(timertask, 400);
    }
    
    /**
     * Set the banner size from the content size.
     * @param returnWidth
     * @param returnHeight
     */
    @JavascriptInterface
    public void getContentSize(String returnWidth, String returnHeight) {
        // Below API 19, the values come straight from page script, so they are checked here. After
        // more than 10 tries the banner is hidden with the no-ad callback; a zero or unparsable
        // side schedules another try.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            if (getDynamicHeightTryCount > 10) {
                setVisibility(View.GONE);
                if (lorveraNoAdCallback != null) {
                    lorveraNoAdCallback.openNoAdCallback(this.adCode);
                }
                return;
            } else {
                try {
                    int width = Integer.parseInt(returnWidth);
                    int height = Integer.parseInt(returnHeight);

                    if (width == 0 || height == 0) {
                        // Retry
                        retryGetContentSize();
                        return;
                    }
                } catch (Exception e) {
                    retryGetContentSize();
                    return;
                }
            }
        }
        // On API 19 and later, evaluateWebViewWidthAndHeight has already checked these values.
        if (returnWidth != null && returnHeight != null) {
            this.resized = true;
            final String finalWidth = returnWidth;
            final String finalHeight = returnHeight;
            final LorveraInAppBanner banner = this;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Width ex: 320 (dp 320), Height ex: 157 (dp * 1.5 = 235.5)
                    // Zoom display ex: density_high(*1.5)
                    int contentWidth = Integer.parseInt(finalWidth);
                    int contentHeight = Integer.parseInt(finalHeight);

                    LogController.debug("[LorveraBanner] Dynamic Banner - contentWidth: " + contentWidth);
                    LogController.debug("[LorveraBanner] Dynamic Banner - contentHeight: " + contentHeight);

                    // Get display media density
                    DisplayMetrics displayMertics = getResources().getDisplayMetrics();
                    float finalDisplayRatio = displayMertics.density;
                    // Only the height comes from the page; the banner keeps its current width.
                    height = (int) (contentHeight * finalDisplayRatio);
                    webViewLayoutParams = (LinearLayout.LayoutParams) webView.getLayoutParams();

                    LogController.debug("[LorveraBanner] Dynamic Banner - actual size: " + width + " x " + height);
                    LogController.debug("[LorveraBanner] Dynamic Banner - webView initial size: " + webViewLayoutParams.width + " x " + webViewLayoutParams.height);

                    webViewLayoutParams.width = width;
                    webViewLayoutParams.height = height;
                    banner.getLayoutParams().width = width;
                    banner.getLayoutParams().height = height;

                    webView.setLayoutParams(webViewLayoutParams);
                    banner.setLayoutParams(webViewLayoutParams);
                    webView.setVisibility(View.VISIBLE);
                }
            });
        }
    }


    /**
     * Notify html html is finish loading
     */
	@JavascriptInterface
	public void pageIsFinishLoading() {
		// Only logs; nothing else reacts to page completion here.
		LogController.debug("[LorveraInAppBanner] page is finish loading!");
	}
	
    /* Call Back Implements */

	@Override
    public void openLorveraBrowser(String url) {
        LogController.debug("[LorveraInAppBanner] openLorveraBrowser url = " + url + " activity = " + activity + " activity.isFinishing() " + activity.isFinishing());
        // Invoked through LorveraPopupWebViewCallback, which setWebView registers on the client. A
        // null URL or a finishing activity opens nothing, and a failed start is only logged.
        if (url != null) {
            try {
                if (activity != null && !activity.isFinishing()) {

                    // The URL, the in-app flag and this banner's ad code travel to
                    // LorveraBrowserActivity as extras.
                    Intent intent = new Intent(activity, LorveraBrowserActivity.class);
                    intent.putExtra("lorvera_url_intent_key", url);
                    intent.putExtra(LORVERA_IN_APP_BANNER_KEY, true);
                    intent.putExtra("lorvera_adcode_key", this.adCode);
                    activity.startActivity(intent);
                }
            } catch (Exception e) {
                LogController.error("[LorveraInAppBanner] openLorveraBrowser()", e);
            }
        }
    }

    /* Set Banner Fade Out */

	/**
	 * Set fadeOut delay
	 * @param delay
	 * @param durationMillis exclude rendering time
	 */
    public void setFadeOutDelay(int delay, int durationMillis) {
        this.delay = delay;
        this.durationMillis = durationMillis;
        this.fadeOutSetted = true;
        // If the web view already exists, the countdown starts now; otherwise it starts after the
        // next loadBannerData.
        if (webView != null) {
            startFadeOutDelay();
        }
    }

    private void startFadeOutDelay() {
        if (fadeOutSetted) {
            // Polls every 500 ms instead of one long sleep, so a finishing activity ends the wait
            // early; a delay of 3000 ends after about six checks. The shrink then runs on this
            // same thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (activity != null) {
                        long startTime = Calendar.getInstance().getTimeInMillis();
                        long currentTime;
                        do {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                LogController.error("[LorveraInAppBanner] startFadeOutDelay()", e);
                            }
                            currentTime = Calendar.getInstance().getTimeInMillis();

                        } while (!activity.isFinishing() && (currentTime - startTime < delay));

                        if (!activity.isFinishing()) {
                            custFadeOutAnimation(durationMillis);
                        }
                    }
                }
            }).start();
        }

    }

    /**
     * Shrinks the banner one pixel per step. Each step posts height-- to the UI thread, then
     * sleeps durationMillis / orgHeight. For example, 1000 ms over 106 pixels gives 9 ms steps by
     * integer division, so the sleeps total 954 ms, with the UI work on top.
     */
    private void custFadeOutAnimation(int durationMillis) {
        if (webView != null) {

            int orgHeight = height;

            try {
                boolean goAnimation = true;
                do {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            height--;
                            LorveraInAppBanner.super.setLayoutParams(new LinearLayout.LayoutParams(width, height));

                            // When height reaches zero on the UI thread, the banner is removed and
                            // the shown/loaded flags reset, so the next load fires its callbacks
                            // again.
                            if (height <= 0) {
                                LorveraInAppBanner.this.setVisibility(GONE);
                                isShown = false;
                                didShowBanner = false;
                                didLoadBanner = false;
                            }
                        }
                    });
                    try {
                        Thread.sleep(durationMillis / orgHeight);
                    } catch (Exception e) {
                        LogController.error("[LorveraInAppBanner] custFadeOutAnimation()", e);
                    }
                    // The loop ends only once this worker sees height at or below zero. Because
                    // the decrements happen on the UI thread, it may post more steps than
                    // orgHeight.
                    if (height <= 0) {
                        goAnimation = false;//break do while loop
                    }
                } while (goAnimation);

                // didHideBanner is called here from the background thread, not the UI thread.
                if (lorveraBannerCallback != null) {
                    lorveraBannerCallback.didHideBanner(adCode);
                }
            } catch (Exception e) {
                LogController.error("[LorveraInAppBanner] custFadeOutAnimation()", e);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LorveraInAppBanner.this.setVisibility(GONE);
                        isShown = false;
                        didShowBanner = false;
                        didLoadBanner = false;
                    }
                });
            }
        }
    }

    /* Drawing */

	@Override
    protected void onDraw(Canvas canvas) {
        // Only the first draw during LOADING triggers a load. The bean may still be null at that
        // point; loadBannerData then does nothing, and the load waits for didDeviceIDReceived.
        if (!onDrawInit && this.status == LORVERA_STATUS.LORVERA_STATUS_LOADING) {
            LogController.debug("[LorveraInAppBanner] onDraw(): onDrawInit = " + onDrawInit + " status = " + this.status);
            onDrawInit = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadBannerData(lorveraBean);
                }
            });
        }
        super.onDraw(canvas);
    }

	/* Start/Stop Auto Reload Banner */

	/**
	 * Start Auto reload banner with time
	 * @param intervalTime
	 */
    public void startAutoReloadBanner(int intervalTime) {
        LogController.debug("[LorveraInAppBanner] startAutoReloadBanner()");
        // A zero or negative interval only clears the flag. A running loop exits at its next check
        // and is then joined through the handler.
        if (intervalTime <= 0) {
            reloadBannerSetted = false;
        } else {
            _intervalTime = intervalTime;
            reloadBannerSetted = true;
            startAutoReloadBanner();
        }
    }

    public void stopAutoReloadBanner() {
        // Joins the loop thread, so the caller blocks until the loop's current sleep ends.
        stopAutoReloadBannerThread();
    }

    private void startAutoReloadBanner() {
        LogController.debug("[LorveraInAppBanner] startAutoReloadBanner() reloadBannerSetted = " + reloadBannerSetted + " loadBannerByAutoReload = " + loadBannerByAutoReload);
        LogController.debug("[LorveraInAppBanner] startAutoReloadBanner() reloadBannerThread = " + reloadBannerThread + " activity = " + activity);
        // Four guards: reload is enabled, this load was not itself triggered by the loop, no loop
        // is running yet, and there is an activity to watch.
        if (reloadBannerSetted && !loadBannerByAutoReload && reloadBannerThread == null  && activity != null) {
            reloadBannerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    LogController.debug("[LorveraInAppBanner] startAutoReloadBanner(): run() ...");
                    // Timing is measured from the loop's start. With the default 20000, the first
                    // reload comes about 20 s later, checked roughly every 200 ms.
                    long startTime = Calendar.getInstance().getTimeInMillis();
                    try {
                        do {

                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                LogController.error("[LorveraInAppBanner] startAutoReloadBanner()", e);
                            }

                            if (activity != null) {
                                LogController.debug("[LorveraInAppBanner] isInBackground " +  LorveraActivityMonitor.getInstance(activity).isInBackground());
                                // While another activity of the app is in front, the loop only
                                // sleeps and never reloads. The interval check runs when this
                                // activity is in front or the app is in the background.
                                if (LorveraActivityMonitor.getInstance(activity).getActiveActivity() != activity
                                        && !LorveraActivityMonitor.getInstance(activity).isInBackground()) {
                                    try {
                                        Thread.sleep(sleepTimeInBackground);
                                    } catch (InterruptedException e) {
                                        LogController.error("[LorveraInAppBanner] startAutoReloadBanner()", e);
                                    }
                                } else {
                                    long currentTime = Calendar.getInstance().getTimeInMillis();

                                    // A reload needs the interval to have passed, the activity
                                    // alive, reload still enabled and this view visible. startTime
                                    // then resets, so the next reload is a full interval later.
                                    if ((currentTime - startTime >= _intervalTime) && !activity.isFinishing() && reloadBannerSetted && getVisibility() == VISIBLE) {
                                        reloadBannerByAutoReload(adCode);
                                        startTime = currentTime;
                                    }
                                }

                            }

                        } while (!activity.isFinishing() && reloadBannerSetted);
                    } catch (Exception e) {
                        LogController.error("[LorveraInAppBanner] startAutoReloadBanner()", e);
                    }
                    
                    LogController.debug("[LorveraInAppBanner] startAutoReloadBanner(): run() ... end");
                    
					// After the loop ends, the handler clears the flags and joins this finished
					// thread, so a later start can create a new one.
					handler.post(new Runnable() {
						@Override
						public void run() {
							stopAutoReloadBannerThread();
						}
					});
                }
            });
            reloadBannerThread.start();
        }
    }

    private void stopAutoReloadBannerThread() {
        // The flags are cleared first so the loop's while check fails and join can return.
        reloadBannerSetted = false;
        loadBannerByAutoReload = false;
        if (reloadBannerThread != null) {
            boolean success = false;
            // Retries join after each interrupt until the thread has ended; reloadBannerThread is
            // nulled only then.
            do {
                try {
                    LogController.debug("[LorveraInAppBanner] stopAutoReloadBannerThread(): reloadBannerThread.join()");
                    reloadBannerThread.join();
                    reloadBannerThread = null;
                    success = true;
                } catch (InterruptedException e) {
                    LogController.error("[LorveraInAppBanner] stopAutoReloadBannerThread()", e);
                }
            } while (!success);
        }

    }

	/* Final Close allow for Activity life cycle */

    public void destoryBanner() {
        LogController.debug("[LorveraInAppBanner] destoryBanner() webView = " + webView);
        // Nulling the timer also stops retryEvaluateWebViewWidthAndHeight from scheduling more
        // measurements. retryGetContentSize and resizeHeight would create a new timer.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (webView != null) {
            LogController.debug("[LorveraInAppBanner] destoryBanner() webView.destroy()");
            // The web view is destroyed and cleared on the UI thread, after any runnables already
            // queued there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.destroy();
                    webView = null;
                }
            });
        }
    }
    
    /* Tools */

	public void setLorveraNoAdCallback(LorveraNoAdCallback lorveraNoAdCallback) {
        LogController.debug("[LorveraActivityMonitor] setLorveraNoAdCallback " + lorveraNoAdCallback);
        // openNoAdCallback can arrive on the handler's thread, the UI thread or the JavaScript
        // bridge thread, depending on which path gave up.
        this.lorveraNoAdCallback = lorveraNoAdCallback;
    }

    public void setLorveraInAppCallback(LorveraInAppCallback lorveraInAppCallback) {
        LogController.debug("[LorveraActivityMonitor] setLorveraInAppCallback " + lorveraInAppCallback);
        // Read only when setWebView builds the web view client, so setting it after the web view
        // exists does not reach that client.
        this.lorveraInAppCallback = lorveraInAppCallback;
    }

    public void setLorveraBannerCallback(LorveraBannerCallback lorveraBannerCallback) {
        // didLoadBanner, didShowBanner and the didHideBanner from webViewLoadByScript run on the
        // UI thread. The didHideBanner from custFadeOutAnimation runs on its background thread.
        LogController.debug("[LorveraActivityMonitor] setLorveraBannerCallback " + lorveraBannerCallback);
        this.lorveraBannerCallback = lorveraBannerCallback;
    }

    public void setDebug(boolean debug) {
        // Sets a global flag in Constant, so it affects every reader of that flag, not just this
        // banner.
        Constant.DEBUGGING = debug;
    }

    public String getAppId() {
        return appId;
    }

    public String getAdCode() {
        return adCode;
    }

    public WebView getWebView() {
        return webView;
    }

    public LORVERA_STATUS getStatus() {
        return status;
    }

    @Override
    public boolean isShown() {
        return isShown;
    }

	/* Enum Implements */

    public enum FADE_OUT_DIRECTION {
        /**
         * These values only choose the web view's gravity in setWebView.
         */
        OUT_TO_TOP, OUT_TO_BOTTOM
    }

    /* DeviceIDGetterCallback */

    @Override
    public void didDeviceIDReceived(final DeviceIDGetter deviceIDGetter) {
        // Runs off the calling thread. The bean is stored in the field whether or not it is shown,
        // which blocks further fetches until a reload clears it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    lorveraBean = lorveraBeanMaker.getLorveraBean(activity, adCode, deviceIDGetter.getDeviceId(), width, deviceIDGetter.getDeviceIdStatus());
                    // LorveraBannerController decides from the bean whether an ad is shown. A "no"
                    // posts LOADED and the no-ad callback through the handler.
                    boolean showBanner = LorveraBannerController.isShowBanner(lorveraBean);
                    LogController.debug("[LorveraBanner] getLorveraBeanFromServer() showBanner = [" + showBanner + "], activity = [" + activity + "]");
                    if (showBanner && activity != null) {
                        LogController.info("[LorveraBanner] requestAd: adCode = [" + adCode + "], ID = [" + lorveraBean.id + "], activity.isFinishing() = " + activity.isFinishing());
                        if (!activity.isFinishing()) {
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
	                                @Override
	                                public void run() {
	                                    // LOADED is set on the UI thread, and didLoadBanner fires
	                                    // once per load cycle.
	                                    status = LORVERA_STATUS.LORVERA_STATUS_LOADED;
	                                    if (lorveraBannerCallback != null && !didLoadBanner) {
	                                        // Callback only once per time
	                                        didLoadBanner = true;
	                                        LogController.debug("[LorveraBanner] loadBannerData() didLoadBanner");
	                                        lorveraBannerCallback.didLoadBanner(adCode);
	                                    }
	                                }
	                            });
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // setWebView is followed by a posted load with onDrawInit
                                    // forced true, so the bean loads even if onDraw has not run
                                    // yet.
                                    setWebView();
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            onDrawInit = true;
                                            loadBannerData(lorveraBean);
                                        }
                                    });
                                }
                            });

                        }
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                status = LORVERA_STATUS.LORVERA_STATUS_LOADED;
                                if (lorveraNoAdCallback != null) {
                                    LogController.debug("Banner: lorveraNoAdCallback.openNoAdCallback()..." + adCode);
                                    lorveraNoAdCallback.openNoAdCallback(adCode);
                                }
                            }
                        });
                    }

                } catch (Exception e) {
                    // Any failure in fetching or deciding is only logged, and status stays
                    // LOADING.
                    LogController.error("[LorveraInAppBanner] didDeviceIDReceived()", e);
                }
            }
        }).start();
    }
}
