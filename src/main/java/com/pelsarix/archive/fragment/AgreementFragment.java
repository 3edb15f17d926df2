/*
 * Shows a terms page in a WebView inside a DialogFragment, with back, forward, reload and stop
 * buttons and an agree button. onCreate reads the URL and mode from the arguments and picks the
 * theme; onCreateView then binds views, attaches listeners, configures settings and loads the URL.
 * The WebViewClient keeps every navigation inside this WebView, except mailto and tel links, which
 * go to ExternalLinks, and it tracks the current address in tncUrl. A main-frame load error, or an
 * HTTP error on that address, switches to a bundled asset page and hides the toolbar group.
 * Agreeing stores a preference flag, notifies the listener and dismisses the dialog.
 */
package com.pelsarix.archive.fragment;

import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pelsarix.archive.R;
import com.pelsarix.archive.util.ExternalLinks;
import com.pelsarix.myutil.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AgreementFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Receives the result of the dialog; in the code shown, it is called only from the agree
     * button and always with true.
     */
    public interface AgreementCallback {
        void onAgree(boolean okClicked);
    }

    /**
     * Optional; when setListener was never called, agreeing still stores the flag and dismisses
     * without a callback.
     */
    private AgreementCallback listener;
    /**
     * Cached in onAttach and refreshed in onResume if null; used as the context for the SSL
     * dialog, the external links and colour lookup.
     */
    private AppCompatActivity hostActivity;

    private ConstraintLayout rootLayout;
    private ProgressBar progressBar;
    private WebView webView;
    private ImageView backNavButton;
    private ImageView forwardNavButton;
    private ImageView reloadButton;
    private ImageView stopButton;
    private Group contentGroup;
    private TextView agreeButton;

    /**
     * Starts as the argument value and is then overwritten on each in-app navigation and each
     * finished page; onReceivedHttpError compares against it to decide whether a failure concerns
     * the page itself.
     */
    private String tncUrl;
    /**
     * True selects a normal, cancelable window; false selects a fullscreen dialog that cannot be
     * cancelled.
     */
    private boolean fromActivity;


    /**
     * Must run first, because every later setup step reads these fields.
     */
    private void bindViews(View view) {
        rootLayout = view.findViewById(R.id.root_layout);
        progressBar = view.findViewById(R.id.progressbar);
        webView = view.findViewById(R.id.webview);
        backNavButton = view.findViewById(R.id.back_nav);
        forwardNavButton = view.findViewById(R.id.forward_nav);
        reloadButton = view.findViewById(R.id.reload_nav);
        stopButton = view.findViewById(R.id.stop_nav);
        contentGroup = view.findViewById(R.id.content_group);
        agreeButton = view.findViewById(R.id.agree_button);
    }

    /**
     * Enables JavaScript and pinch zoom while hiding the on-screen zoom controls, then logs the
     * user agent string.
     */
    private void configureWebSettings() {
        if (webView != null) {
            WebSettings ws = webView.getSettings();
            ws.setJavaScriptEnabled(true);
            ws.setSupportZoom(true);
            ws.setBuiltInZoomControls(true);
            ws.setDisplayZoomControls(false);

            Logger.log("%s: UserAgent = %s", "AgreementFragment", ws.getUserAgentString());
        }
    }

    /**
     * Both clients are installed before loadUrl, so the first load already reports progress,
     * errors and link clicks through them.
     */
    private void setupWebView() {

        setupWebViewClient();
        setupWebChromeClient();

        webView.loadUrl(tncUrl);
    }

    private void setupWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {

            // A mailto link opens the mail handler and then reloads the current page; a tel link
            // opens the dialer and leaves the page unchanged; any other URL is loaded in this
            // fragment's WebView and becomes the new tncUrl.
            private void openLink(WebView webView, String url) {
                if (url.startsWith("mailto:")) {
                    ExternalLinks.sendMail(hostActivity, url);
                    webView.reload();
                } else if (url.startsWith("tel:")) {
                    ExternalLinks.dial(hostActivity, url);
                } else {
                    // 更新tncUrl
                    tncUrl = url;
                    AgreementFragment.this.webView.loadUrl(tncUrl);

                    updateNavButtons();
                }
            }

            // Returning true means the WebView never navigates on its own; every click passes
            // through openLink. This overload is the one the framework calls from Android N on.
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                String url = request.getUrl().toString();
                openLink(webView, url);

                return true;
            }

            // Legacy overload for devices before N, routed through the same openLink logic.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                openLink(webView, url);

                return true;
            }

            // Records the address that actually finished loading and refreshes the back and
            // forward state to match the new history.
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                tncUrl = url;
                updateNavButtons();
            }

            // Any error reported here, whatever its code, replaces the page with the bundled copy.
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                loadLocalHtml();
            }

            // From Android M this overload receives the errors and passes on main-frame ones to
            // the legacy overload.
            @RequiresApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                // Forwards only main-frame failures, so errors on sub-resources do not trigger
                // the fallback.
                if (request.isForMainFrame()) {
                    onReceivedError(webView, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                }
            }

            // The fallback happens only when the failing request's URL equals tncUrl; for example,
            // a 404 on a stylesheet has a different URL and leaves the page as it is. The SDK
            // check guards request.getUrl, which needs Lollipop.
            @Override
            public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(webView, request, errorResponse);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if(tncUrl.equals(request.getUrl().toString())){
                        loadLocalHtml();
                    }
                }
            }

            // The dialog cannot be dismissed by back or an outside touch, so the load stays paused
            // until the user presses the single button.
            @Override
            public void onReceivedSslError(WebView webView, final SslErrorHandler handler, SslError error) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(hostActivity);
                builder.title("與該網站的連線不安全");
                builder.content("SSL錯誤, 無法認證該網站的安全證書");
                builder.negativeText("取消瀏覽");
                builder.cancelable(false);
                builder.canceledOnTouchOutside(false);

                // The only action cancels the load; a page with an invalid certificate is never shown.
                builder.onAny((materialDialog, dialogAction) -> handler.cancel());

                builder.show();
            }
        });
    }

    /**
     * At 100 the bar is hidden; at any other value it is shown again if needed and updated, so 40
     * then 100 shows the bar at 40 and then hides it.
     */
    private void setupWebChromeClient() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100)
                    progressBar.setVisibility(View.GONE);
                else {
                    if (progressBar.getVisibility() == View.GONE)
                        progressBar.setVisibility(View.VISIBLE);

                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * After the toolbar group is hidden, updateNavButtons returns early, so the buttons stay
     * hidden for the rest of the dialog's life. The asset page's own onPageFinished later sets
     * tncUrl to the asset address.
     */
    private void loadLocalHtml() {
        Logger.log("setLocalHTML");
        rootLayout.setBackgroundColor(ContextCompat.getColor(hostActivity, R.color.cr_light_gray));

        //禁用网页前进后退等工具列按钮
        contentGroup.setVisibility(View.GONE);
        //显示本地端备份的网页信息
        webView.loadUrl("file:///android_asset/tou.html");
    }

    /**
     * Enables each arrow and swaps its icon according to the WebView history, and always shows the
     * enabled icons for reload and stop; it does nothing while the toolbar is hidden or after the
     * WebView has been destroyed.
     */
    private void updateNavButtons() {
        if (contentGroup.getVisibility() == View.GONE) {
            return;
        }
        if (webView != null) {
            if (webView.canGoBack()) {
                backNavButton.setEnabled(true);
                backNavButton.setImageResource(R.drawable.omega_back_enabled);
            } else {
                backNavButton.setEnabled(false);
                backNavButton.setImageResource(R.drawable.omega_back_disabled);
            }

            if (webView.canGoForward()) {
                forwardNavButton.setEnabled(true);
                forwardNavButton.setImageResource(R.drawable.omega_forward_enabled);
            } else {
                forwardNavButton.setEnabled(false);
                forwardNavButton.setImageResource(R.drawable.omega_forward_disabled);
            }

            reloadButton.setImageResource(R.drawable.omega_refresh_enabled);
            stopButton.setImageResource(R.drawable.omega_stop_enabled);
        }
    }

    /**
     * The keys match those written by newInstance; if a key or the whole Bundle is missing, tncUrl
     * stays null and fromActivity stays false.
     */
    private void readArguments() {
        // 读取Arguments
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("args_tnc_url")) {
                tncUrl = args.getString("args_tnc_url");
            }

            if (args.containsKey("args_from_activity")) {
                fromActivity = args.getBoolean("args_from_activity");
            }
        }
    }

    public AgreementFragment() {
        // Required empty public constructor
    }

    /**
     * Storing the values as arguments rather than fields lets them survive when the framework
     * recreates the fragment through the empty constructor.
     */
    public static AgreementFragment newInstance(String tncUrl, boolean fromActivity) {
        AgreementFragment fragment = new AgreementFragment();
        Bundle args = new Bundle();
        args.putString("args_tnc_url", tncUrl);
        args.putBoolean("args_from_activity", fromActivity);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Written only when the agree button is pressed, into the "all_version" preference store.
     */
    private void markAgreementShown() {
        SPUtils.getInstance("all_version").put("is_agreement_showed", true);
    }

    /**
     * updateNavButtons runs here before any URL is loaded, so both arrows start disabled.
     */
    private void setClickListeners() {
        updateNavButtons();
        backNavButton.setOnClickListener(this);
        forwardNavButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        agreeButton.setOnClickListener(this);
    }

    public void setListener(AgreementCallback callback) {
        this.listener = callback;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Assumes the host is an AppCompatActivity; any other host makes this cast throw.
        hostActivity = (AppCompatActivity) getActivity();
    }

    /**
     * Back and forward refresh the arrows right after navigating; agree writes the flag before
     * calling the listener, so the callback already sees it stored.
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.back_nav:
                if (webView != null)
                {
                    webView.goBack();

                    updateNavButtons();
                }
                break;
            case R.id.forward_nav:
                if (webView != null)
                {
                    webView.goForward();

                    updateNavButtons();
                }
                break;
            case R.id.reload_nav:
                if (webView != null) {
                    webView.reload();

                    ToastUtils.showShort("刷新頁面");
                }
                break;
            case R.id.stop_nav:
                if (webView != null) {
                    webView.stopLoading();
                }
                break;
            case R.id.agree_button:
                markAgreementShown();
                if(listener != null){
                    listener.onAgree(true);
                }
                dismiss();
                break;
        }
    }

    /**
     * Arguments must be read before setStyle, since fromActivity picks the theme; when false, the
     * dialog is also made non-cancelable so that back cannot close it without agreeing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readArguments();
        if(fromActivity){
            setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_NoActionBar);
        }else{
            setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
            setCancelable(false);
        }
    }

    /**
     * Order matters: views are bound before listeners and settings use them, and setupWebView,
     * which starts the load, comes last.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_agreement, container);

        bindViews(view);
        setClickListeners();
        configureWebSettings();
        setupWebView();

        return view;
    }

    /**
     * The field is cleared after destroy so that the null checks in onPause, onResume and the
     * click handlers skip the destroyed WebView.
     */
    @Override
    public void onDestroy() {
        if (webView != null)
        {
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }

        super.onDestroy();
    }

    /**
     * WebView.onPause is looked up and invoked by name through reflection; any reflection failure
     * is only printed and does not stop the lifecycle.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (webView != null) {
            try {
                Method method = webView.getClass().getMethod("onPause");
                method.invoke(webView, (Object[]) null);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Refills hostActivity when it is null, then resumes the WebView through the same reflective
     * call pattern used in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (hostActivity == null) {
            hostActivity = (AppCompatActivity) getActivity();
        }

        if (webView != null) {
            try {
                Method method = webView.getClass().getMethod("onResume");
                method.invoke(webView, (Object[]) null);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }
}
