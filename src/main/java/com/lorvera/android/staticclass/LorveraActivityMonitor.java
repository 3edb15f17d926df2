/*
 * Tracks which activity is in the foreground and, when the app comes back from the background,
 * runs a chain that ends in a popup ad, a survey in the browser activity, or a no-ad callback.
 * Host activities report resume and pause through activityOnResumed and activityOnStopped; these
 * flip inBackground and choose activeActivity, and a qualifying resume calls
 * createByActivityOnResume. That picks the ad code and starts a DeviceIDGetter, whose
 * didDeviceIDReceived fetches a LorveraBean on a worker thread. A bean to show goes through
 * lorveraBeanFromNetworkResult to a popup WebView, and onLorveraPopupLoadPageFinished then starts
 * LorveraPopupActivity. One shared instance holds status, the popup and browser flags, and the
 * registered callbacks across all these steps.
 */
package com.lorvera.android.staticclass;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.webkit.WebView;

import com.lorvera.android.activity.LorveraBrowserActivity;
import com.lorvera.android.activity.LorveraPopupActivity;
import com.lorvera.android.bean.LorveraBean;
import com.lorvera.android.constant.Constant;
import com.lorvera.android.logcontroller.LogController;
import com.lorvera.android.tools.DeviceIDGetter;
import com.lorvera.android.tools.DeviceIDGetterCallback;
import com.lorvera.android.tools.LorveraBannerController;
import com.lorvera.android.tools.LorveraBeanMaker;
import com.lorvera.android.tools.LorveraBeanMakerCallback;
import com.lorvera.android.tools.LorveraInfomationGetter;
import com.lorvera.android.tools.LorveraSurveyBeanMaker;
import com.lorvera.android.tools.LorveraSurveyPref;
import com.lorvera.android.tools.ScreenSize;
import com.lorvera.android.view.LorveraBannerCallback;
import com.lorvera.android.view.LorveraInAppBrowserCallback;
import com.lorvera.android.view.LorveraInAppCallback;
import com.lorvera.android.view.LorveraNoAdCallback;
import com.lorvera.android.view.LorveraPopupWebViewMaker;
import com.lorvera.android.view.LorveraPopupWebViewMakerCallback;

/**
 * A monitor of an activity (android.app.Activity).<br>
 */
public class LorveraActivityMonitor implements LorveraBeanMakerCallback, LorveraPopupWebViewMakerCallback, DeviceIDGetterCallback {

    /**
     * Single shared instance, created on the first getInstance call and kept for the life of the
     * process.
     */
    static private LorveraActivityMonitor lorveraActivityMonitor = null;

    /**
     * Process-wide flag switched by setBannerActive and setBannerPassive, shared by all code
     * rather than held per instance.
     */
    public static boolean bannerActive = false;

    /**
     * Set true by activityOnStopped for the active activity and false at the end of
     * activityOnResumed, both only while the screen is on, so turning the screen off and on is not
     * read as leaving and returning.
     */
    private boolean inBackground = true;
    /**
     * The activity popups are launched from and whose WebView getWebView returns; every write
     * takes this object's lock, matching getActiveActivity.
     */
    private Activity activeActivity;
    /**
     * Last activity passed to activityOnResumed, even when activeActivity is not changed;
     * didDeviceIDReceived uses it for the screen size, the bean request, the survey launch and its
     * UI-thread callbacks.
     */
    private Activity inputActivity;
    private LorveraBeanMaker lorveraBeanMaker;
    /**
     * Incremented each time a device ID request starts; the worker thread passes the value current
     * when it finishes to lorveraBeanFromNetworkResult.
     */
    private int threadNumber = 0;
    private LorveraNoAdCallback lorveraNoAdCallback = null;
    private LorveraInAppCallback lorveraInAppCallback = null;
    private LorveraBannerCallback lorveraBannerCallback = null;
    private LorveraInAppBrowserCallback lorveraInAppBrowserCallback = null;
    /**
     * Read each time a popup is built and launched; the constructor's information getter was built
     * while this was still false.
     */
    private boolean forceLandscape = false;
    /**
     * Set once a popup activity has been started so a second page-load callback cannot launch
     * another; cleared when the active activity or a popup activity stops, and by removeFromWindow
     * and closeInAppBrowser.
     */
    private boolean isPopupShown = false;
    /**
     * Pairs didShowInAppBrowser with didCloseInAppBrowser so each fires once per browser
     * appearance.
     */
    private boolean isInAppBrowserShown = false;
    private LorveraInfomationGetter lorveraInformationGetter;
    /**
     * Starts empty, is set in the constructor with no per-size codes and replaced on every
     * createByActivityOnResume; it may become null, in which case no load starts.
     */
    private String adCode = "";
    private String appId = "";

    /**
     * Moves from INIT to LOADING in createByActivityOnResume and to LOADED when a popup loads or
     * the no-ad path runs; stopping the active activity, removeFromWindow and closeInAppBrowser
     * reset it to INIT.
     */
    private Constant.LORVERA_STATUS status = Constant.LORVERA_STATUS.LORVERA_STATUS_INIT;
    /**
     * Holds the most recent worker thread started by didDeviceIDReceived; a new device ID replaces
     * the reference without touching the older thread.
     */
    private Thread lorveraBeanThread;
    private LorveraBean lorveraBean;

    /**
     * Builds the helpers from the first activity given and reads the default ad code and the app
     * id once; forceLandscape is still false here because no instance existed yet to change it.
     */
    private LorveraActivityMonitor( Activity activity ) {
        lorveraBeanMaker = new LorveraBeanMaker( activity );
        lorveraInformationGetter = new LorveraInfomationGetter( activity, forceLandscape );
        adCode = lorveraInformationGetter.getAdCode( activity, null, null, null );
        appId = lorveraInformationGetter.getAppId( activity );
    }

    /**
     * Returns the shared monitor; the activity argument is used only by the call that creates it,
     * so later calls ignore it.
     */
    public static LorveraActivityMonitor getInstance( Activity activity ) {
        if ( lorveraActivityMonitor == null )
            lorveraActivityMonitor = new LorveraActivityMonitor( activity );

        return lorveraActivityMonitor;
    }

    /**
     *
     * @return activeActivity (android.app.Activity)
     */
    synchronized public Activity getActiveActivity() {
        // Synchronized so this read pairs with the locked writes in activityOnResumed.
        return this.activeActivity;
    }

    /**
     * Checks whether the activity is the active activity and starts loading
     * a popup ad when the app comes back from the background.
     * <br>
     * you can use this one line code:
     * <pre>LorveraActivityMonitor.getInstance( this ).activityOnResumed( this );</pre>
     * It is placed in onResume()
     * <pre>protected void onResume() {
     *     super.onResume();
     *     LorveraActivityMonitor.getInstance( this ).activityOnResumed( this );
     * }
     * </pre>
     *
     * @param activity (android.app.Activity)
    */
    public void activityOnResumed( Activity activity ) {
        LogController.debug( "[LorveraActivityMonitor] activityOnResumed(): activity = [" + activity + "]" );
        // Same as the five-argument form with no per-size ad codes and the active-activity check
        // on.
        activityOnResumed( activity, null, null, null, true);
    }

    /**
     * Checks whether the activity is the active activity and starts loading
     * a popup ad when the app comes back from the background.
     * <br>
     * you can use this one line code:
     * <pre>LorveraActivityMonitor.getInstance( this ).activityOnResumed( this );</pre>
     * It is placed in onResume()
     * <pre>protected void onResume() {
     *     super.onResume();
     *     LorveraActivityMonitor.getInstance( this ).activityOnResumed( this );
     * }
     * </pre>
     *
     * @param activity (android.app.Activity)
     * @param shouldCheckActiveActivity (boolean)
     */
    public void activityOnResumed( Activity activity, boolean shouldCheckActiveActivity ) {
        LogController.debug( "[LorveraActivityMonitor] activityOnResumed(): activity = [" + activity + "]" );
        // Passes null per-size ad codes; with shouldCheckActiveActivity false a load starts on
        // every resume of an activity that is not a popup or browser activity.
        activityOnResumed( activity, null, null, null, shouldCheckActiveActivity );
    }

    /**
     * The same as activityOnResumed( Activity activity ), but with the ad codes given for each screen size.
     *
     * @param activity
     * @param adCodeFor320
     * @param adCodeFor640
     * @param adCodeFor960
     */
    public void activityOnResumed( Activity activity, String adCodeFor320, String adCodeFor640, String adCodeFor960 ) {
        activityOnResumed( activity, adCodeFor320, adCodeFor640, adCodeFor960, true );
    }

    /**
     * Decides whether this resume starts an ad load and records the resumed activity. With the
     * check on, a load starts on the first resume, or when the app was in the background, the
     * screen is on, the activity is not a popup or browser activity, and it is either the previous
     * active activity or the previous one is finishing. Example: A stopped then A resumed loads; A
     * stopped then B resumed loads only if A.isFinishing() is true.
     */
    public void activityOnResumed( Activity activity, String adCodeFor320, String adCodeFor640, String adCodeFor960, boolean shouldCheckActiveActivity ) {

        LogController.debug( "[LorveraActivityMonitor] activityOnResumed(): activity = [" + activity + "]" );
        LogController.debug( "[LorveraActivityMonitor] activityOnResumed(): activeActivity = [" + activeActivity + "]" );
        LogController.debug( "[LorveraActivityMonitor] activityOnResumed(): inBackground = [" + inBackground + "]" );

        // Recorded before any check so the worker thread in didDeviceIDReceived sees the latest
        // resumed activity.
        inputActivity = activity;

        if ( shouldCheckActiveActivity ) {

            if (activeActivity != null) {

                PowerManager pm = ( PowerManager ) activity.getSystemService(Context.POWER_SERVICE);
                // The screen-on test keeps a resume after unlocking from being taken as a return
                // from the background.
                if ( pm.isScreenOn() ) {
                    if (inBackground) {
                        // Resumes of the popup and browser activities never start a load, so
                        // showing an ad does not request another one.
                        if ( !( activity instanceof LorveraPopupActivity ) && !( activity instanceof LorveraBrowserActivity ) ) {
                            LogController.debug( "[LorveraActivityMonitor] activityOnResumed(): activeActivity equals activity? = [" + activeActivity.equals(activity) + "]" );
                            // The activity that was active before the stop has come back, so a
                            // load starts.
                            if (activeActivity.equals(activity)) {
                                synchronized (this) {
                                    activeActivity = activity;
                                }
                                createByActivityOnResume(activity, adCodeFor320, adCodeFor640, adCodeFor960);
                            } else {
                                LogController.debug( "[LorveraActivityMonitor] activityOnResumed(): activeActivity isFinishing? = [" + activeActivity.isFinishing() + "]" );
                                // A different activity resumed after the active one stopped; a
                                // load starts only if the old one is finishing, so moving forward
                                // to a new activity while the previous one stays alive does not
                                // load.
                                if ( activeActivity.isFinishing() ) {
                                    synchronized ( this ) {
                                        activeActivity = activity;
                                    }
                                    createByActivityOnResume( activity, adCodeFor320, adCodeFor640, adCodeFor960 );
                                }
                            }
                        }
                    }
                }

                // Runs whether or not a load started; the flag stops a repeated resume of the
                // browser from being reported as a new show.
                if ( activity instanceof LorveraBrowserActivity && lorveraInAppBrowserCallback != null && !isInAppBrowserShown ) {
                    LogController.debug( "[LorveraActivityMonitor] isInAppBrowserShown = true, didShowInAppBrowser" );
                    isInAppBrowserShown = true;
                    lorveraInAppBrowserCallback.didShowInAppBrowser();
                }

                // Every resumed activity, popup and browser activities included, becomes the
                // active one, which lets getWebView, removeFromWindow and closeInAppBrowser reach
                // it.
                synchronized ( this ) {
                    activeActivity = activity;
                }

            } else {
                // First resume on the checked path: there is no previous activity to compare, so a
                // load starts at once unless the activity is one of the ad activities.
                if ( !( activity instanceof LorveraPopupActivity ) && !( activity instanceof LorveraBrowserActivity ) ) {
                    LogController.debug( "[LorveraActivityMonitor] !(activity instanceof LorveraPopupActivity) && !(activity instanceof LorveraBrowserActivity)" );
                    createByActivityOnResume( activity, adCodeFor320, adCodeFor640, adCodeFor960 );
                }
                synchronized ( this ) {
                    activeActivity = activity;
                }
            }
        } else {

            // Unchecked path: loads on every resume of a non-ad activity and leaves activeActivity
            // unchanged, so later steps keep using whatever the checked path last stored.
            if ( !( activity instanceof LorveraPopupActivity ) && !( activity instanceof LorveraBrowserActivity ) ) {

                LogController.debug( "[LorveraActivityMonitor] !(activity instanceof LorveraPopupActivity) && !(activity instanceof LorveraBrowserActivity)" );
                createByActivityOnResume( activity, adCodeFor320, adCodeFor640, adCodeFor960 );

            }

        }

        // Cleared last, after the decision above has read the old value; with the screen off the
        // flag keeps its value.
        PowerManager pm = ( PowerManager ) activity.getSystemService( Context.POWER_SERVICE );
        if ( pm.isScreenOn() )
            setInBackground( false );

        LogController.debug( "[LorveraActivityMonitor] activityOnResumed() end: activity = [" + activity + "]" );
        LogController.debug( "[LorveraActivityMonitor] activityOnResumed() end: activeActivity = [" + activeActivity + "]" );
    }

    /**
     * you can use this one line code:
     * <pre>LorveraActivityMonitor.getInstance( this ).activityOnStopped( this );</pre>
     * It is placed in onPause()
     * <pre>protected void onPause() {
     *     super.onPause();
     *     LorveraActivityMonitor.getInstance( this ).activityOnStopped( this );
     * }
     * </pre>
     *
     * @param activity (android.app.Activity)
     */
    public void activityOnStopped( final Activity activity ) {
        // Delegates with the active-activity check on.
        activityOnStopped( activity, true );
    }

    /**
     * Marks the app as gone to the background when the stopped activity is the active one (or
     * always, when unchecked) and the screen is on, then reports popup and browser activities
     * closing. Android pauses the old activity before resuming the next, so moving to another
     * activity also sets inBackground true; activityOnResumed then tells the cases apart with
     * isFinishing.
     */
    public void activityOnStopped( final Activity activity, boolean shouldCheckActiveActivity ) {
        LogController.debug( "[LorveraActivityMonitor] activityOnStopped( activity = [" + activity + "] )" );
        LogController.debug( "[LorveraActivityMonitor] activityOnStopped( activeActivity = [" + activeActivity + "] )" );

        // Nothing has resumed through the checked path yet, so there is no active activity to
        // compare against.
        if ( shouldCheckActiveActivity && activeActivity == null )
            return;

        if ( !shouldCheckActiveActivity )
            LogController.debug( "[LorveraActivityMonitor] activityOnStopped(): does not check active activity!" );
        else
            LogController.debug( "[LorveraActivityMonitor] activityOnStopped(): activity equals activeActivity? = [" + activity.equals( activeActivity ) + "]" );

        if ( ( !shouldCheckActiveActivity || activity.equals( activeActivity ) ) ) {
            PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            // A screen turning off also pauses the activity; skipping that case keeps a lock and
            // unlock from triggering a new ad.
            if ( pm.isScreenOn() ) {
                setInBackground( true );
                // Resetting status and isPopupShown here lets the next return from the background
                // load and show a fresh popup.
                status = Constant.LORVERA_STATUS.LORVERA_STATUS_INIT;
                isPopupShown = false;
            }
        }

        // A popup activity stopping clears isPopupShown and reports didHideBanner even when it is
        // not the active activity.
        if ( activity instanceof LorveraPopupActivity ) {
            LogController.debug( "[LorveraActivityMonitor] activity instanceof LorveraPopupActivity" );
            isPopupShown = false;
            if ( this.lorveraBannerCallback != null ) {
                this.lorveraBannerCallback.didHideBanner( adCode );
            }
        } else if ( activity instanceof LorveraBrowserActivity ) {
            LogController.debug( "[LorveraActivityMonitor] activity instanceof LorveraBrowserActivity, isInAppBrowserShown = " + this.isInAppBrowserShown );
            // Reports a close only when a matching show was reported.
            if ( this.lorveraInAppBrowserCallback != null && this.isInAppBrowserShown ) {
                this.isInAppBrowserShown = false;
                this.lorveraInAppBrowserCallback.didCloseInAppBrowser();
            }
        }

        if ( shouldCheckActiveActivity && activeActivity != null ) {
            LogController.debug( "[LorveraActivityMonitor] activityOnStopped() end: activity = [" + activity + "]" );
            LogController.debug( "[LorveraActivityMonitor] activityOnStopped() end: activeActivity = [" + activeActivity + "]" );
        }
    }

    public void setBannerActive() {
        bannerActive = true;
    }

    public void setBannerPassive() {
        bannerActive = false;
    }

    private void setInBackground( boolean inBackground ) {
        this.inBackground = inBackground;
        LogController.debug( "[LorveraActivityMonitor] setInBackground( inBackground = [" + inBackground + "] )" );
    }

    public boolean isInBackground() {
        return inBackground;
    }

    private void createByActivityOnResume( Activity activity, String adCodeFor320, String adCodeFor640, String adCodeFor960 ) {
        // Shorthand with the check flag set to true.
        createByActivityOnResume( activity, adCodeFor320, adCodeFor640, adCodeFor960, true );
    }

    /**
     * Starts one ad load: picks the ad code from the per-size codes, marks status LOADING and asks
     * for the device ID; the load continues in didDeviceIDReceived.
     */
    private void createByActivityOnResume( Activity activity, String adCodeFor320, String adCodeFor640, String adCodeFor960, boolean shouldCheckActiveActivity ) {

        LogController.debug( "[LorveraActivityMonitor] createByActivityOnResume( activity = [" + activity + "], " +
                "adCodeFor320 = [" + adCodeFor320 + "], adCodeFor640 = [" + adCodeFor640 + "], adCodeFor960 = [" + adCodeFor960 + "] )" );
        LogController.debug( "[LorveraActivityMonitor] adCode = [" + adCode + "]" );

        // Overwrites the shared adCode that the worker thread and later callbacks read, so a newer
        // resume changes the code an earlier load still in flight will report.
        adCode = lorveraInformationGetter.getAdCode( activity, adCodeFor320, adCodeFor640, adCodeFor960 );

        // Set even when adCode is null and no request starts, so status can stay LOADING until the
        // next stop resets it.
        status = Constant.LORVERA_STATUS.LORVERA_STATUS_LOADING;

        if ( adCode != null ) {
            threadNumber++;
            // The device ID is reported back through didDeviceIDReceived()
            new DeviceIDGetter( activity, this );
        }
    }

    @Override
    public void lorveraBeanFromNetworkResult( int threadNumber, final String adCode, final LorveraBean lorveraBean ) {
        // Callback entry point; runs the checked form.
        lorveraBeanFromNetworkResult( threadNumber, adCode, lorveraBean, true );
    }

    /**
     * Builds the popup WebView for a bean that should be shown; it is called from the worker
     * thread, so the building is posted to the active activity's UI thread. Results are dropped
     * when no activity is active, when the bean or ad code is null, or when the active activity is
     * finishing.
     */
    public void lorveraBeanFromNetworkResult( int threadNumber, final String adCode, final LorveraBean lorveraBean, boolean shouldCheckActiveActivity ) {

        LogController.debug( "[LorveraActivityMonitor] lorveraBeanFromNetworkResult( threadNumber = [" + threadNumber + "], adCode = [" + adCode + "], " + "lorveraBean.id = [" + lorveraBean.id + "] )" );
        LogController.debug( "[LorveraActivityMonitor] lorveraBeanFromNetworkResult( activeActivity = [" + activeActivity + "]" );
        if ( activeActivity == null )
            return;

        if ( lorveraBean == null || adCode == null )
            return;

        LogController.debug( "[LorveraActivityMonitor] lorveraBeanFromNetworkResult( activeActivity.isFinishing() = " + activeActivity.isFinishing() );
        if ( !activeActivity.isFinishing() ) {
            final String finalAdCode = adCode;
            final LorveraBean finalLorveraBean = lorveraBean;
            // showHTML is handed to LorveraInfomationGetter before the popup width and height are
            // read from it.
            final boolean showHTML = lorveraBean.html != null;
            activeActivity.runOnUiThread( new Runnable() {
                public void run() {
                    // The Runnable reads activeActivity and forceLandscape when it runs, not when
                    // it was posted, so the popup is built on whichever activity is active by
                    // then.
                    final LorveraInfomationGetter lorveraInfomationGetter = new LorveraInfomationGetter(activeActivity, forceLandscape, showHTML);
                    int htmlWidth = lorveraInfomationGetter.getHtmlWidth();
                    int htmlHeight = lorveraInfomationGetter.getHtmlHeight();
                    LogController.debug( "[LorveraActivityMonitor] lorveraBeanFromNetworkResult makePopupWebview" );
                    // Passing this as the callback sends the page-load result back to
                    // onLorveraPopupLoadPageFinished.
                    LorveraPopupWebViewMaker.makePopupWebview(activeActivity, finalAdCode, finalLorveraBean, htmlWidth, htmlHeight, LorveraActivityMonitor.this, lorveraInAppCallback, forceLandscape );
                }
            });
        }
    }

    @Override
    public void onLorveraPopupLoadPageFinished(final String adCode, final LorveraBean lorveraBean) {
        LogController.debug( "[LorveraActivityMonitor] onLorveraPopupLoadPageFinished adCode = [" + adCode + "], lorveraBean = [" + lorveraBean + "]" );
        LogController.debug( "[LorveraActivityMonitor] onLorveraPopupLoadPageFinished activeActivity.isFinishing() " + activeActivity.isFinishing() + " isPopupShown " + isPopupShown );
        if ( !activeActivity.isFinishing() && !isPopupShown ) {
            // didLoadBanner fires before the launch and didShowBanner right after startActivity
            // returns, before the popup activity has appeared.
            status = Constant.LORVERA_STATUS.LORVERA_STATUS_LOADED;
            if ( this.lorveraBannerCallback != null ) {
                LogController.debug( "[LorveraActivityMonitor] didLoadBanner" );
                this.lorveraBannerCallback.didLoadBanner( adCode );
            }

            Intent lorveraPopupIntent = new Intent( activeActivity, LorveraPopupActivity.class );
            lorveraPopupIntent.putExtra( "lorvera_popup_starting_mode_key", 1 );
            lorveraPopupIntent.putExtra( "lorvera_popup_ad_code_key", adCode );
            lorveraPopupIntent.putExtra( "lorvera_popup_lorvera_bean_key", lorveraBean ) ;
            lorveraPopupIntent.putExtra( "lorvera_popup_landscape", this.forceLandscape );
            activeActivity.startActivity( lorveraPopupIntent );
            // Set straight after the launch, so a page-load callback arriving before the popup
            // resumes is still blocked.
            isPopupShown = true;
            if ( this.lorveraBannerCallback != null ) {
                LogController.debug( "[LorveraActivityMonitor] didShowBanner " + adCode );
                this.lorveraBannerCallback.didShowBanner( adCode );
            }
        } else {
            LogController.debug( "[LorveraActivityMonitor] You should not see this message when opening popup" );
        }
    }

    /**
     * Closes the ad popup if it is the active activity, resets status and the popup flag, and
     * reports didHideBanner; with any other active activity it does nothing.
     */
    public void removeFromWindow() {
        LogController.debug( "[LorveraActivityMonitor] removeFromWindow" );
        LogController.debug( "[LorveraActivityMonitor] activeActivity = " + activeActivity );
        // The second test excludes a class that is both popup and browser, so this method and
        // closeInAppBrowser never finish the same activity.
        if ( activeActivity instanceof LorveraPopupActivity && !( activeActivity instanceof LorveraBrowserActivity ) ) {
            activeActivity.finish();
            status = Constant.LORVERA_STATUS.LORVERA_STATUS_INIT;
            isPopupShown = false;
            if ( this.lorveraBannerCallback != null ) {
                this.lorveraBannerCallback.didHideBanner( adCode );
            }
        }
    }

    /**
     * Finishes the in-app browser only when it is the active activity; it does not call
     * didCloseInAppBrowser, which activityOnStopped calls when a browser activity is reported
     * stopped.
     */
    public void closeInAppBrowser() {
        LogController.debug( "[LorveraActivityMonitor] closeInAppBrowser" );
        LogController.debug( "[LorveraActivityMonitor] activeActivity = " + activeActivity );
        if ( !( activeActivity instanceof LorveraPopupActivity ) && activeActivity instanceof LorveraBrowserActivity ) {
            activeActivity.finish();
            status = Constant.LORVERA_STATUS.LORVERA_STATUS_INIT;
            isPopupShown = false;
        }
    }

    public void setLorveraNoAdCallback( LorveraNoAdCallback lorveraNoAdCallback ) {
        LogController.debug( "[LorveraActivityMonitor] setLorveraNoAdCallback " + lorveraNoAdCallback );
        this.lorveraNoAdCallback = lorveraNoAdCallback;
    }

    public void setLorveraInAppCallback( LorveraInAppCallback lorveraInAppCallback ) {
        LogController.debug( "[LorveraActivityMonitor] setLorveraInAppCallback " + lorveraInAppCallback );
        this.lorveraInAppCallback = lorveraInAppCallback;
    }

    public void setForceLandscape( boolean forceLandscape ) {
        this.forceLandscape = forceLandscape;
    }

    public boolean isForceLandscape() {
        return forceLandscape;
    }

    public void setDebug( boolean debug ) {
        // Writes a process-wide flag in Constant, so it affects every reader of that constant, not
        // just this monitor.
        Constant.DEBUGGING = debug;
    }

    public String getAdCode() {
        return this.adCode;
    }

    /**
     * Returns the WebView of an active popup or browser activity, or null for any other active
     * activity or none.
     */
    public WebView getWebView() {
        if ( this.activeActivity instanceof LorveraPopupActivity ) {
            LorveraPopupActivity lorveraPopupActivity = ( LorveraPopupActivity ) activeActivity;
            return lorveraPopupActivity.getWebView();
        } else if ( this.activeActivity instanceof LorveraBrowserActivity ) {
            LorveraBrowserActivity lorveraBrowserActivity = ( LorveraBrowserActivity ) activeActivity;
            return lorveraBrowserActivity.getWebView();
        }
        return null;
    }

    public Constant.LORVERA_STATUS getStatus() {
        return status;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isPopupShown() {
        return isPopupShown;
    }

    public boolean isInAppBrowserShown() {
        return isInAppBrowserShown;
    }

    public void setLorveraBannerCallback(LorveraBannerCallback lorveraBannerCallback) {
        LogController.debug( "[LorveraActivityMonitor] setLorveraBannerCallback " + lorveraBannerCallback );
        this.lorveraBannerCallback = lorveraBannerCallback;
    }

    public void setLorveraInAppBrowserCallback(LorveraInAppBrowserCallback lorveraInAppBrowserCallback) {
        LogController.debug( "[LorveraActivityMonitor] setLorveraInAppBrowserCallback " + lorveraInAppBrowserCallback );
        this.lorveraInAppBrowserCallback = lorveraInAppBrowserCallback;
    }

    /**
     * Continues a load once the device ID is known: a new thread fetches a bean for the current
     * adCode and screen width, then shows it as a popup, opens a survey in the browser activity,
     * or reports no ad. A null bean ends the load with no callback and status left at LOADING.
     */
    @Override
    public void didDeviceIDReceived(DeviceIDGetter deviceIDGetter) {

        final String deviceId = deviceIDGetter.getDeviceId();
        // Screen size is taken from the last resumed activity on the calling thread, before the
        // worker starts.
        final ScreenSize screenSize = new ScreenSize( inputActivity );
        final boolean isDeviceIdUseable = deviceIDGetter.getDeviceIdStatus();

        lorveraBeanThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread; adCode is read as the worker runs, so it reflects any
                // later createByActivityOnResume.
                final LorveraBean lorveraBean = lorveraBeanMaker.getLorveraBean(inputActivity, adCode, deviceId, screenSize.getWidth(), isDeviceIdUseable);

                if ( lorveraBean != null ) {
                    // A bean that should be shown skips the survey path entirely.
                    boolean showBanner = LorveraBannerController.isShowBanner( lorveraBean );
                    LogController.debug( "[LorveraActivityMonitor] showBanner = [" + showBanner + "], activity = [" + inputActivity + "]" );
                    if ( showBanner ) {
                        // threadNumber and adCode are passed as they are at this moment, not as
                        // they were when this load began.
                        lorveraBeanFromNetworkResult(threadNumber, adCode, lorveraBean);
                    } else {
                        // The survey and no-ad paths need a live activity; if it is gone or
                        // finishing, nothing is reported.
                        if (inputActivity != null) {
                            if ( !inputActivity.isFinishing() ) {
                                // The survey preference decides whether a survey request is made
                                // at all; if not, the code goes to the same no-ad report below.
                                if ( LorveraSurveyPref.shouldLoadNewSurvey( inputActivity ) ) {
                                    LorveraSurveyBeanMaker lorveraSurveyBeanMaker = new LorveraSurveyBeanMaker( inputActivity );
                                    LorveraBean lorveraSurveyBean = lorveraSurveyBeanMaker.getLorveraSurveyBean( inputActivity, adCode, deviceId, screenSize.getWidth(), isDeviceIdUseable );
                                    boolean showSurvey = LorveraBannerController.isShowSurvey(lorveraSurveyBean);
                                    if ( showSurvey ) {

                                        // The survey's html value is passed under the URL key, and
                                        // this Intent is started from the worker thread rather
                                        // than the UI thread.
                                        Intent browserIntent = new Intent(inputActivity, LorveraBrowserActivity.class);
                                        browserIntent.putExtra( "lorvera_url_intent_key", lorveraSurveyBean.html );
                                        browserIntent.putExtra( "lorvera_in_app_banner_key", true );
                                        browserIntent.putExtra( "lorvera_popup_is_survey", true );
                                        browserIntent.putExtra( "lorvera_adcode_key", adCode );
                                        browserIntent.putExtra( "lorvera_popup_dynamic_survey_id", lorveraSurveyBean.id );
                                        inputActivity.startActivity(browserIntent);
                                    } else {
                                        // Status change and the no-ad callback run on the UI
                                        // thread, so callback code can touch views.
                                        inputActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                LogController.debug("[LorveraActivityMonitor] Popup: lorveraNoAdCallback.openNoAdCallback()..." + adCode);
                                                status = Constant.LORVERA_STATUS.LORVERA_STATUS_LOADED;
                                                if (lorveraNoAdCallback != null)
                                                    lorveraNoAdCallback.openNoAdCallback(adCode);
                                            }
                                        });
                                    }
                                } else {
                                    // Same no-ad report as above, for when no new survey is due.
                                    inputActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            LogController.debug("[LorveraActivityMonitor] Popup: lorveraNoAdCallback.openNoAdCallback()..." + adCode);
                                            status = Constant.LORVERA_STATUS.LORVERA_STATUS_LOADED;
                                            if (lorveraNoAdCallback != null)
                                                lorveraNoAdCallback.openNoAdCallback(adCode);
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }
        });
        // Started without waiting for it; didDeviceIDReceived returns at once.
        lorveraBeanThread.start();
    }
}
