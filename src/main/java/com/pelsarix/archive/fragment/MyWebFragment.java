/*
 * Hosts a WebView that loads a link given through fragment arguments, with an optional bar of
 * back, forward, reload and stop buttons kept in step with the page history. A custom
 * WebViewClient sends every navigation through handleUrl. That method passes mailto: and tel:
 * links to ExternalLinks and loads all other links in the same view, and for the "tnc" type a
 * bundled asset page replaces the main page when it fails. Downloads started by the page are
 * queued with the system DownloadManager, carrying the page's cookies and user agent. A receiver
 * registered on the activity hears each completion and opens the file with an ACTION_VIEW intent,
 * and an OK result for that request relaunches the app. Views are bound in onCreateView before the
 * listeners, settings and clients are set up, because each of those steps reads fields bound by an
 * earlier one.
 */
package com.pelsarix.archive.fragment;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pelsarix.archive.R;
import com.pelsarix.archive.util.ExternalLinks;
import com.pelsarix.myutil.log.Logger;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MyWebFragment extends Fragment implements View.OnClickListener {
    /**
     * Defaults to "tnc", so the local-page fallback is active unless the arguments name another
     * type; it is compared case-insensitively.
     */
    private String type = "tnc";
    /**
     * Holds the current URL. handleUrl and onPageFinished update it, and onReceivedHttpError
     * compares against it to tell main-page failures from others.
     */
    private String link = "";
    private WebView webView;
    private ProgressBar progressBar;
    private ImageView backButton, forwardButton, reloadButton, stopButton;
    private LinearLayout navBar;
    private AppCompatActivity activity;
    /**
     * showPanel set to false hides the nav bar on the first updateNavigationState call.
     * receiverRegistered makes register and unregister each take effect at most once per pairing.
     */
    private boolean showPanel = true, receiverRegistered;

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                // If the extra is missing, the id falls back to 0 and is passed on unchanged.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                onDownloadComplete(context, downloadId);
            }
        }
    };

    /**
     * The keys written here must match the ones readArguments looks up.
     */
    public static MyWebFragment newInstance(String type, String link, boolean showPanel) {
        Bundle bundle = new Bundle();
        bundle.putString("args_type", type);
        bundle.putString("args_link", link);
        bundle.putBoolean("args_show_panel", showPanel);
        MyWebFragment fragment = new MyWebFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Looks up the finished download by id. A file is opened only when its row reports
     * STATUS_SUCCESSFUL and has a local URI, and the cursor is closed in every case.
     */
    private void onDownloadComplete(Context context, long downloadId) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);

        // If no row exists for the id, nothing is opened.
        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            String attachmentUriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            String attachmentMimeType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));

            if (status == DownloadManager.STATUS_SUCCESSFUL && attachmentUriString != null) {
                openDownloadedFile(context, Uri.parse(attachmentUriString), attachmentMimeType);
            }
        }
        cursor.close();
    }

    /**
     * Reads the activity field, so onAttach or onResume must already have set it.
     */
    private void openDownloadedFile(Context context, Uri attachmentUri, final String attachmentMimeType) {
        Logger.debug("attachmentMimeType = " + attachmentMimeType);
        if (attachmentUri != null) {
            Logger.debug("original attachmentUri = " + attachmentUri);
            if (ContentResolver.SCHEME_FILE.equals(attachmentUri.getScheme())) {
                File file = new File(attachmentUri.getPath());
                attachmentUri = FileProvider.getUriForFile(activity, "com.pelsarix.archive.fileprovider", file);
                Logger.debug("converted attachmentUri = " + attachmentUri);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(attachmentUri, attachmentMimeType);
            // Lets the receiving app read the content URI without holding storage permission.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                // Request code 100 is the one onActivityResult checks. When no app can handle the
                // type, a short message is logged and shown as a toast instead.
                startActivityForResult(intent, 100);
            } catch (ActivityNotFoundException e) {
                String msg = "無法自動打開，請在通知欄點擊證書安裝";
                Logger.error(msg);
                ToastUtils.showShort(msg);
            }
        }
    }

    /**
     * A key that is absent leaves the field default (tnc, empty link, panel shown) unchanged.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("args_type")) {
                type = bundle.getString("args_type");
            }
            if (bundle.containsKey("args_link")) {
                link = bundle.getString("args_link");
            }
            if (bundle.containsKey("args_show_panel"))
                showPanel = bundle.getBoolean("args_show_panel");
        }
    }

    private void bindViews(View view) {
        progressBar = view.findViewById(R.id.progress_horizontal);
        webView = view.findViewById(R.id.web_view);
        backButton = view.findViewById(R.id.button_back);
        forwardButton = view.findViewById(R.id.button_forward);
        reloadButton = view.findViewById(R.id.button_reload);
        stopButton = view.findViewById(R.id.button_stop);
        navBar = view.findViewById(R.id.nav_bar);
    }

    /**
     * Sets the button state before any click can occur. The WebView has no history yet at this
     * point, so back and forward both start out disabled.
     */
    private void setupListeners() {
        updateNavigationState();
        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
    }

    /**
     * Turns on JavaScript and pinch zoom but hides the on-screen zoom buttons. The user agent is
     * logged because downloads later send it as a header.
     */
    private void configureWebSettings() {
        if (webView != null) {
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
            Logger.info("%s: UserAgent = %s", "MyWebFragment", settings.getUserAgentString());
        }
    }

    private void startDownload(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // The file name is derived from the URL, the Content-Disposition header and the MIME type,
        // and is reused as the notification title and the saved file name.
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(mimetype);
        // Sends the WebView's cookies for this URL and its user agent, so the download is made in
        // the same session as the page.
        String cookies = CookieManager.getInstance().getCookie(url);
        request.addRequestHeader("cookie", cookies);
        request.addRequestHeader("User-Agent", userAgent);
        request.setDescription("下載中...");
        request.setTitle(fileName);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file is saved in the public Downloads directory, and its notification stays after
        // completion.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The completion broadcast for this download reaches downloadReceiver, which leads to
        // onDownloadComplete.
        dm.enqueue(request);
    }

    private void setupDownloadListener() {
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> startDownload(url, userAgent, contentDisposition, mimetype, contentLength));
    }

    /**
     * Registers on the activity rather than the fragment, so unregisterDownloadReceiver has to use
     * that same activity. If registration throws, the error is printed and the flag stays false.
     */
    private void registerDownloadReceiver() {
        try {
            if (!receiverRegistered) {
                activity.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                receiverRegistered = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag is cleared only when unregistering succeeds.
     */
    private void unregisterDownloadReceiver() {
        if (receiverRegistered) {
            try {
                activity.unregisterReceiver(downloadReceiver);
                receiverRegistered = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setupWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            // A mailto: link opens the mail app and reloads the current page, and a tel: link
            // opens the dialer. Any other link becomes the current link and loads in this view,
            // after which the nav buttons are refreshed.
            private void handleUrl(WebView view, String url) {
                if (url.startsWith("mailto:")) {
                    ExternalLinks.sendMail(activity, url);
                    view.reload();
                } else if (url.startsWith("tel:")) {
                    ExternalLinks.dial(activity, url);
                } else {
                    link = url;
                    webView.loadUrl(link);
                    updateNavigationState();
                }
            }

            // For the tnc type, any error reported here swaps in the local page. Errors on API 23
            // and later arrive through the override below, which forwards only main-frame
            // failures.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (type.equalsIgnoreCase("tnc"))
                    loadLocalHtml();
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Only an HTTP error on the current link triggers the fallback, so a failing
                    // image or script on the page leaves it in place.
                    if (type.equalsIgnoreCase("tnc") && link.equals(request.getUrl().toString()))
                        loadLocalHtml();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Records the final URL, which may differ from the one requested after redirects,
                // and refreshes the buttons because the history has changed.
                link = url;
                updateNavigationState();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The dialog has a single negative button and cannot be dismissed by back or an
                // outside touch. Any choice calls handler.cancel, so the page never loads past an
                // SSL error.
                MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
                builder.title("與該網站的連線不安全");
                builder.content("SSL錯誤, 無法認證該網站的安全證書");
                builder.negativeText("取消瀏覽");
                builder.cancelable(false);
                builder.canceledOnTouchOutside(false);
                builder.onAny((dialog, which) -> handler.cancel());  //certificate not trusted, do not load
                builder.show();
            }

            // Both overrides return true, so the WebView does not load the URL itself and
            // handleUrl decides what happens. Devices on API 24 and later use the request-based
            // version.
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                handleUrl(view, url);
                return true;
            }

            @Override
            @RequiresApi(api = Build.VERSION_CODES.N)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                handleUrl(view, request.getUrl().toString());
                return true;
            }

            @Override
            @RequiresApi(api = Build.VERSION_CODES.M)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Subresource failures are ignored, so only a failed main page can trigger the
                // fallback.
                if (!request.isForMainFrame())
                    return;
                this.onReceivedError(view, error.getErrorCode(),
                        error.getDescription().toString(),
                        request.getUrl().toString());
            }
        });
    }

    /**
     * Hides the nav bar. Because updateNavigationState returns early while the bar is GONE, the
     * bar stays hidden for the rest of this view's life.
     */
    private void loadLocalHtml() {
        Logger.debug("setLocalHTML");
        navBar.setVisibility(View.GONE);
        webView.loadUrl("file:///android_asset/tou.html");
    }

    private void setupChromeClient() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value shows it again and sets its progress.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * The clients and the download listener are attached before loadUrl, so the first load already
     * passes through them.
     */
    private void initWebView() {
        setupWebViewClient();
        setupChromeClient();
        setupDownloadListener();
        registerDownloadReceiver();
        webView.loadUrl(link);
    }

    /**
     * The early return keeps a bar that is already hidden hidden, whether showPanel or
     * loadLocalHtml hid it. Otherwise each arrow is enabled, with a matching icon, only when the
     * history allows that move.
     */
    private void updateNavigationState() {
        if (navBar.getVisibility() == View.GONE)
            return;
        if (!showPanel) {
            navBar.setVisibility(View.GONE);
        } else if (webView != null) {
            if (webView.canGoBack()) {
                backButton.setEnabled(true);
                backButton.setImageResource(R.drawable.ic_back_n);
            } else {
                backButton.setEnabled(false);
                backButton.setImageResource(R.drawable.ic_back_null);
            }

            if (webView.canGoForward()) {
                forwardButton.setEnabled(true);
                forwardButton.setImageResource(R.drawable.ic_forward_n);
            } else {
                forwardButton.setEnabled(false);
                forwardButton.setImageResource(R.drawable.ic_forward_null);
            }
            reloadButton.setImageResource(R.drawable.ic_reload);
            stopButton.setImageResource(R.drawable.ic_stop_teal);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 comes from openDownloadedFile. An OK result relaunches the app, while any other
        // result is only logged.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                Logger.debug("install cert ok");
                AppUtils.relaunchApp(true);
            } else {
                Logger.debug("install cert cancel");
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires the host to be an AppCompatActivity.
        activity = (AppCompatActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments must be read before initWebView loads the link, and views must be bound before
        // listeners and settings touch them.
        View view = inflater.inflate(R.layout.fragment_my_web, container, false);
        readArguments();
        bindViews(view);
        setupListeners();
        configureWebSettings();
        initWebView();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                if (webView != null) {
                    // The nav state is refreshed right after each history move so the arrows match
                    // the new position.
                    webView.goBack();
                    updateNavigationState();
                }
                break;
            case R.id.button_forward:
                if (webView != null) {
                    webView.goForward();
                    updateNavigationState();
                }
                break;
            case R.id.button_reload:
                if (webView != null) {
                    webView.reload();
                    ToastUtils.showShort("刷新頁面");
                }
                break;
            case R.id.button_stop:
                if (webView != null) {
                    webView.stopLoading();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Destroys the WebView and clears the field, so the null checks in onClick, onPause and
        // onResume skip it from then on.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration made in onCreateView through initWebView, so a recreated
        // view can register again.
        unregisterDownloadReceiver();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != webView) {
            try {
                // Calls WebView.onPause through reflection. Any reflective failure is printed
                // rather than thrown.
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

    @Override
    public void onResume() {
        super.onResume();
        // Restores the activity reference if it has been lost, because downloads and dialogs read
        // it.
        if (activity == null)
            activity = (AppCompatActivity) getActivity();
        if (null != webView) {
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
