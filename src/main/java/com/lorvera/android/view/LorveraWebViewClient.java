/*
 * Routes a WebView's page navigation by deciding, per URL, whether it stays in the view, goes to
 * another app through an ACTION_VIEW intent (optionally after a confirmation dialog), or is handed
 * to an in-app callback. shouldOverrideUrlLoading asks isLoadInNewIntent to classify the URL, and
 * newWebViewIntent then dispatches it. When the survey flag is set, each finished page starts a
 * device ID lookup whose callback fills named form fields by running JavaScript in that WebView. A
 * finished page whose URL contains the survey-response API path closes the browser through the
 * browser callback.
 */
package com.lorvera.android.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorvera.android.constant.Constant;
import com.lorvera.android.logcontroller.LogController;
import com.lorvera.android.staticclass.UrlRecorder;
import com.lorvera.android.tools.DeviceIDGetter;
import com.lorvera.android.tools.DeviceIDGetterCallback;

@SuppressLint("SetJavaScriptEnabled")
public class LorveraWebViewClient extends WebViewClient implements DeviceIDGetterCallback {

    /**
     * The four URL lists are taken from Constant when the object is built and are only read
     * afterwards; isLoadInNewIntent and newWebViewIntent both depend on the same lists, so their
     * classification and stripping stay consistent.
     */
    private String[] directLoadList = Constant.directLoadList;
    private String[] newIntentLoadList = Constant.newIntentLoadList;
    private String[] externalURLPrefixList = Constant.externalURLprefixList;
    private String[] internalURLPrefixList = Constant.internalURLprefixList;

    /**
     * Stays null when the one-argument constructor is used, in which case URLs with an internal
     * prefix are swallowed without opening anything.
     */
    private LorveraInAppCallback lorveraInAppCallback = null;
    private boolean isSurvey = false;
    private String adCode = "";
    private String surveyId = "";
    /**
     * Set in onPageFinished while in survey mode and read later by didDeviceIDReceived, which runs
     * its script against this view.
     */
    private WebView currentWebView;

    protected Context context;
    private LorveraBrowserCallback inAppBrowserCallback;

    /**
     * Optional context used only to build confirmation dialogs; when null, the constructor's
     * context is used instead.
     */
    protected Context showAlertViewContext;

    /**
     * Prompt overrides for the confirmation dialog. A non-blank promptMessage replaces the
     * meta-data message, but a blank one suppresses the dialog entirely.
     */
    protected String promptMessage = null;
    protected String promptCancel = null;
    protected String promptConfirm = null;


    public LorveraWebViewClient(Context context) {
        this.context = context;
    }

    public LorveraWebViewClient(Context context, LorveraInAppCallback lorveraInAppCallback) {
        this.context = context;
        this.lorveraInAppCallback = lorveraInAppCallback;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        LogController.debug("[LorveraWebViewClient] onReceivedError(): errorCode[" + errorCode + "], description[" + description + "], failingUrl[" + failingUrl + "]");
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        LogController.debug("[LorveraWebViewClient] onPageStarted( url = [" + url + "] )");
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        LogController.debug("[LorveraWebViewClient] onLoadResource( url = [" + url + "] )");
        super.onLoadResource(view, url);
    }

    @SuppressLint("NewApi")
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        LogController.debug("[LorveraWebViewClient] onPageFinished( url = [" + url + "] )");

        // Only non-data URLs are recorded, so inline data: pages do not replace the last real
        // address in UrlRecorder.
        if (!url.startsWith("data")) {
            LogController.debug("[LorveraWebViewClient] !url.startsWith('data')");
            UrlRecorder.setLoadedUrl(url);
        }

        // The getter receives this object as its callback, which leads to didDeviceIDReceived;
        // this runs on every finished page while survey mode is on, not just the first.
        if(isSurvey){
            new DeviceIDGetter(context, this);
            currentWebView = view;

        }

        // Detecting the submit-response page here closes the browser once the survey form has been
        // posted and its result loaded.
        if (isLorveraSurveySubmit(url)) {
            if(inAppBrowserCallback != null){
                inAppBrowserCallback.closeButtonClicked();
            }
        }
    }

    protected boolean isLorveraSurveySubmit(String url) {
        // Requires the path to appear after index 0, so a URL that is exactly the path with no
        // scheme or host gives false; with an https host in front, the index is positive and the
        // result is true.
        return url.indexOf("ad.hot-mob.com/hmapi/api/survey_res.do") > 0;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogController.debug("[LorveraWebViewClient] shouldOverrideUrlLoading( url = [" + url + "] )");

        // Returning true stops the WebView from loading the URL itself; false lets it load in
        // place.
        if (isLoadInNewIntent(url)) {
            LogController.debug("[LorveraWebViewClient] shouldOverrideUrlLoading --> newWebViewIntent( url = [" + url + "] )");
            newWebViewIntent(url);
            return true;
        } else {
            LogController.debug("[LorveraWebViewClient] shouldOverrideUrlLoading --> loadUrl( url = [" + url + "] )");
            return false;
        }
    }

    protected boolean isLorveraApi(String url) {
        return url.indexOf("/hmapi/api/") > 0;
    }

    /**
     * Checks run in a fixed order and the first match wins: external prefixes, internal prefixes,
     * then endings from newIntentLoadList, all giving true. Only after those does a directLoadList
     * prefix give false. A URL that matches nothing also gives true, so only direct-load URLs stay
     * in the WebView.
     */
    protected boolean isLoadInNewIntent(String url) {
        for (int i = 0; i < externalURLPrefixList.length; i++) {
            String currentKeyword = externalURLPrefixList[i];
            if (url.startsWith(currentKeyword)) {
                return true;
            }
        }
        for (int i = 0; i < internalURLPrefixList.length; i++) {
            String currentKeyword = internalURLPrefixList[i];
            if (url.startsWith(currentKeyword)) {
                return true;
            }
        }
        for (int i = 0; i < newIntentLoadList.length; i++) {
            String currentKeyword = newIntentLoadList[i];
            if (url.endsWith(currentKeyword)) {
                return true;
            }
        }
        for (int i = 0; i < directLoadList.length; i++) {
            String currentKeyword = directLoadList[i];
            if (url.startsWith(currentKeyword)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Dispatches a URL that isLoadInNewIntent has sent out of the WebView. URLs matching
     * androidHandleList are launched, with or without a confirmation dialog. Internal-prefix URLs
     * go to the in-app callback, and all other URLs are opened with ACTION_VIEW after any external
     * prefix is removed. Every failure, including a missing package entry or no handling activity,
     * is caught and logged by the outer catch.
     */
    protected void newWebViewIntent(String url) {
        LogController.debug("[LorveraWebViewClient] newWebViewIntent( url = [" + url + "], context = [" + context + "]");
        try {
            // Application meta-data provides the optional dialog message and button texts; an
            // empty Bundle stands in when none is declared, so later lookups return null instead
            // of failing.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            if (bundle == null) bundle = new Bundle();


            if (url != null) {

                boolean isMatchAndroidList = false;
                int matchItem = 0;
                for (int i = 0; i < Constant.androidHandleList.length; i++) {
                    // The first list entry that matches the trimmed URL decides matchItem, and
                    // that index selects both the message key and the default message.
                    if (url.trim().startsWith(Constant.androidHandleList[i])) {
                        isMatchAndroidList = true;
                        matchItem = i;
                        break;
                    }
                }

                if (isMatchAndroidList) {
                    String messageKey = null;
                    switch (matchItem) {
                        case 0:
                            messageKey = "lorvera_alert_tel_message";
                            url = url.replace("//", "");
                            break;
                        case 1:
                            messageKey = "lorvera_alert_sms_message";
                            break;
                        case 2:
                            messageKey = "lorvera_alert_market_message";
                            break;
                    }

                    String message = null;
                    String positiveBtnLabel = null;
                    String negativeBtnLabel = null;

                    // Label precedence: a non-blank prompt field wins, then the meta-data string,
                    // then the built-in default. Because a blank promptMessage leaves message
                    // null, such a URL is launched without any dialog.
                    if (promptMessage != null) {
                        if (promptMessage.trim().length() == 0) {
                            // DO NOTHING
                        } else {
                            message = promptMessage;

                            if (promptConfirm != null) {
                                if (promptConfirm.trim().length() == 0) {
                                    positiveBtnLabel = bundle.getString("lorvera_alert_positive_button_text");
                                    if (positiveBtnLabel == null || positiveBtnLabel.trim().length() == 0) {
                                        positiveBtnLabel = getDefaultDialogPositiveBtnLabel();
                                    }
                                } else {
                                    positiveBtnLabel = promptConfirm;
                                }
                            } else {
                                positiveBtnLabel = bundle.getString("lorvera_alert_positive_button_text");
                                if (positiveBtnLabel == null || positiveBtnLabel.trim().length() == 0) {
                                    positiveBtnLabel = getDefaultDialogPositiveBtnLabel();
                                }
                            }
                            if (promptCancel != null) {
                                if (promptCancel.trim().length() == 0) {
                                    negativeBtnLabel = bundle.getString("lorvera_alert_negative_button_text");
                                    if (negativeBtnLabel == null || negativeBtnLabel.trim().length() == 0) {
                                        negativeBtnLabel = getDefaultDialogNegativeBtnLabel();
                                    }
                                } else {
                                    negativeBtnLabel = promptCancel;
                                }
                            } else {
                                negativeBtnLabel = bundle.getString("lorvera_alert_negative_button_text");
                                if (negativeBtnLabel == null || negativeBtnLabel.trim().length() == 0) {
                                    negativeBtnLabel = getDefaultDialogNegativeBtnLabel();
                                }
                            }
                        }
                    } else {
                        // messageKey is null when matchItem is above 2, in which case no meta-data
                        // is read and the defaults below fill every text.
                        if (messageKey != null && bundle != null) {
                            message = bundle.getString(messageKey);
                            positiveBtnLabel = bundle.getString("lorvera_alert_positive_button_text");
                            negativeBtnLabel = bundle.getString("lorvera_alert_negative_button_text");
                        }

                        // On this branch message always ends up non-null, so a dialog is always
                        // shown when no promptMessage is set.
                        if (message != null) {
                            if (message.trim().length() == 0) {
                                message = getDefaultDialogMessgae(matchItem);
                            }
                        } else {
                            message = getDefaultDialogMessgae(matchItem);
                        }
                        if (positiveBtnLabel != null) {
                            if (positiveBtnLabel.trim().length() == 0) {
                                positiveBtnLabel = getDefaultDialogPositiveBtnLabel();
                            }
                        } else {
                            positiveBtnLabel = getDefaultDialogPositiveBtnLabel();
                        }
                        if (negativeBtnLabel != null) {
                            if (negativeBtnLabel.trim().length() == 0) {
                                negativeBtnLabel = getDefaultDialogNegativeBtnLabel();
                            }
                        } else {
                            negativeBtnLabel = getDefaultDialogNegativeBtnLabel();
                        }
                    }

                    // The listener below is an inner class, so it needs an effectively final copy
                    // of the possibly rewritten url.
                    final String finalUrl = url;

                    if (message != null) {
                        try {
                            // The dialog uses the separate alert context when one is set, because
                            // the base context may not be able to host a window.
                            AlertDialog.Builder builder = new AlertDialog.Builder(showAlertViewContext == null ? context : showAlertViewContext);
                            builder.setMessage(message);

                            builder.setPositiveButton(positiveBtnLabel, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        Uri uri = Uri.parse(finalUrl);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        context.startActivity(intent);
                                    } catch (android.content.ActivityNotFoundException anfe) {
                                        LogController.error("[LorveraWebViewClient] newWebViewIntent()", anfe);
                                    }
                                }

                            });

                            // A null listener means Cancel only closes the dialog, and the URL is
                            // not launched.
                            builder.setNegativeButton(negativeBtnLabel, null);
                            AlertDialog alert = builder.create();
                            alert.show();

                        } catch (Exception e) {
                            LogController.error("[LorveraWebViewClient] newWebViewIntent()", e);
                        }
                    } else {
                        try {
                            Uri uri = Uri.parse(finalUrl);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            context.startActivity(intent);
                        } catch (android.content.ActivityNotFoundException anfe) {
                            LogController.error("[LorveraWebViewClient] newWebViewIntent()", anfe);
                        }
                    }


                } else {

                    // Matching an internal prefix always ends the dispatch here. The callback only
                    // fires if it is set and the context is an Activity; otherwise nothing opens.
                    boolean isInternalUrlPerfix = false;
                    int i;
                    for (i = 0; i < internalURLPrefixList.length; i++) {
                        if (url.startsWith(internalURLPrefixList[i])) {
                            if (lorveraInAppCallback != null) {
                                // replace removes every occurrence of the prefix text, not only
                                // the leading one, before the remainder is passed to the callback.
                                final String internalUrl = url.replace(internalURLPrefixList[i], "");

                                if (context instanceof Activity) {
                                    Activity act = (Activity) context;
                                    // The callback is posted to the UI thread, so the caller can
                                    // update views from it.
                                    act.runOnUiThread(new Runnable() {
                                        public void run() {
                                            LogController.debug("[LorveraWebViewClient] newWebViewIntent --> openInAppCallback( internalUrl = [" + internalUrl + "]");
                                            lorveraInAppCallback.openInAppCallback(internalUrl);
                                        }
                                    });
                                }
                            }
                            isInternalUrlPerfix = true;
                            break;
                        }
                    }

                    String resultUrl = url;

                    // URLs without an internal prefix open externally. A matching external prefix
                    // is stripped first, and a URL with no matching prefix is parsed and launched
                    // exactly as given.
                    if (!isInternalUrlPerfix) {
                        for (i = 0; i < externalURLPrefixList.length; i++) {
                            if (url.startsWith(externalURLPrefixList[i])) {
                                resultUrl = url.replace(externalURLPrefixList[i], "");
                                LogController.debug("[LorveraWebViewClient] match external perfix, resultUrl = [" + resultUrl + "]");
                                break;
                            }
                        }
                        Uri uri = Uri.parse(resultUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                    }
                }
            }

        } catch (Exception e) {
            LogController.error("[LorveraWebViewClient] newWebViewIntent()", e);
        }
    }

    /**
     * Maps matchItem to a default confirmation text: indexes 0 to 2 have specific texts, and any
     * other index falls back to the dial text.
     */
    private String getDefaultDialogMessgae(int identify) {
        String message;
        switch (identify) {
            case 0:
                message = "Confirm to open Dial Box?";
                break;
            case 1:
                message = "Confirm to open SMS Box?";
                break;
            case 2:
                message = "Confirm to open Play Store?";
                break;
            default:
                message = "Confirm to open Dial Box?.";
                break;
        }
        return message;
    }

    private String getDefaultDialogPositiveBtnLabel() {
        return "Confirm";
    }

    private String getDefaultDialogNegativeBtnLabel() {
        return "Cancel";
    }

    /**
     * Turns on form filling for every page that finishes loading afterwards.
     */
    public void setSurvey(boolean isSurvey) {
        this.isSurvey = isSurvey;
    }
    /**
     * adCode and surveyId are written into the survey form's k and survey_id fields by
     * didDeviceIDReceived.
     */
    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public void setSurveyId( String surveyId )
    {
        this.surveyId = surveyId;
    }

    public void setInAppBrowserCallback(LorveraBrowserCallback inAppBrowserCallback) {
        this.inAppBrowserCallback = inAppBrowserCallback;
    }

    /**
     * Overrides the context used to build confirmation dialogs in newWebViewIntent.
     */
    public void setShowAlertViewContext(Context context) {
        this.showAlertViewContext = context;
    }

    @SuppressLint("NewApi")
    @Override
    public void didDeviceIDReceived(final DeviceIDGetter deviceIDGetter) {
        // WebView methods have to run on the main thread, so the form filling is posted to the
        // main looper whatever thread delivered the ID.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // evaluateJavascript exists from API 19; older devices run the same four
                // assignments through a single javascript: URL. Each statement sets the first
                // element with that name: survey_id, k, s (the device ID) and v (a fixed version
                // string).
                if (Build.VERSION.SDK_INT >= 19) {
                    currentWebView.evaluateJavascript("document.getElementsByName('survey_id')[0].value=\""+ surveyId +"\"", null);
                    currentWebView.evaluateJavascript("document.getElementsByName('k')[0].value=\""+ adCode +"\"", null);
                    currentWebView.evaluateJavascript("document.getElementsByName('s')[0].value=\""+ deviceIDGetter.getDeviceId() +"\"", null);
                    currentWebView.evaluateJavascript("document.getElementsByName('v')[0].value=\""+ "2.2.1" +"\";", null);
                }else {
                    currentWebView.loadUrl(
                            "javascript:document.getElementsByName('survey_id')[0].value=\"" + surveyId + "\";" +
                                    "document.getElementsByName('k')[0].value=\"" + adCode + "\";" +
                                    "document.getElementsByName('s')[0].value=\"" + deviceIDGetter.getDeviceId() + "\";" +
                                    "document.getElementsByName('v')[0].value=\"" + "2.2.1" + "\";"
                    );
                }

            }
        });
    }
}
