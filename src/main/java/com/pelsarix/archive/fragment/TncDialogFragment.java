/*
 * Shows a terms page in a dialog almost the size of the screen, with a WebView, a confirm button
 * and a close button. The id, the URL and whether the server must be told all come from the
 * arguments. onCreateView reads them, binds the views, turns on zoom and loads the URL. Links
 * tapped inside the page load in the same WebView. Confirming either posts the id to the server
 * and dismisses when the call ends, or, when no reply is needed, adds the id to a locally stored
 * string set and dismisses.
 */
package com.pelsarix.archive.fragment;

import android.app.Dialog;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pelsarix.archive.R;
import com.pelsarix.archive.network.api.ApiClient;
import com.pelsarix.archive.retrofit.response.restful.DummyResponse;
import com.pelsarix.archive.retrofit.response.restful.base.BaseCallback;
import com.pelsarix.archive.retrofit.response.restful.bean.TncConfirmBean;

import java.util.HashSet;
import java.util.Set;

public class TncDialogFragment extends DialogFragment implements View.OnClickListener {

    private int tncId;
    private String tncUrl;
    private boolean needReply;

    private Button confirmButton;
    private WebView webView;
    private ImageView closeButton;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        if (getDialog() != null) {
            // Window features must be requested before the dialog shows its content, so this
            // happens while the view is created.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        View root = inflater.inflate(R.layout.fragment_tnc, parent);
        // Must run before loadPage, which reads tncUrl.
        readArguments();
        bindViews(root);
        configureWebView();
        loadPage();

        return root;
    }

    @Override
    public void onResume() {
        // Divides before multiplying, in integer math: a width of 1080 gives 108 * 9 = 972, and
        // 1085 also gives 972.
        int dialogWidth = getResources().getDisplayMetrics().widthPixels / 10 * 9;
        int dialogHeight = getResources().getDisplayMetrics().heightPixels / 10 * 9;
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(dialogWidth, dialogHeight);
        }
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Both buttons send their clicks here, through bindViews.
        switch (v.getId()) {
            case R.id.btn_confirm_fragment_tnc:
                confirm();
                break;
            case R.id.ib_close_fragment_tnc:
                dismiss();
                break;
        }
    }

    public static TncDialogFragment newInstance(int tncId, String url, boolean needReply) {
        TncDialogFragment tncDialogFragment = new TncDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("tnc_id", tncId);
        bundle.putString("tnc_url", url);
        bundle.putBoolean("tnc_need_reply", needReply);
        tncDialogFragment.setArguments(bundle);
        return tncDialogFragment;
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // Each key is checked on its own; a missing key leaves its field at 0, null or false.
            if (args.containsKey("tnc_id")) {
                tncId = args.getInt("tnc_id");
            }
            if (args.containsKey("tnc_url")) {
                tncUrl = args.getString("tnc_url");
            }
            if (args.containsKey("tnc_need_reply")) {
                needReply = args.getBoolean("tnc_need_reply");
            }
        }
    }

    private void bindViews(View root) {
        confirmButton = root.findViewById(R.id.btn_confirm_fragment_tnc);
        webView = root.findViewById(R.id.wv_fragment_tnc);
        closeButton = root.findViewById(R.id.ib_close_fragment_tnc);

        confirmButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    private void configureWebView() {
        if (webView != null) {
            WebSettings settings = webView.getSettings();
            settings.setSupportZoom(true);
            // Pinch zoom works, but the on-screen zoom buttons stay hidden.
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
        }
    }

    private void loadPage() {
        // The client is set before the first load so links from that page are caught.
        setWebClient();

        webView.loadUrl(tncUrl);
    }

    private void setWebClient() {
        webView.setWebViewClient(new WebViewClient() {

            // Older overload, used below API 24. Both versions pass the URL to openUrl and return
            // true, so the WebView does no handling of its own.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openUrl(url);
                return true;
            }

            @RequiresApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                openUrl(request.getUrl().toString());
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            private void openUrl(String url) {
                // tncUrl follows the page most recently loaded.
                tncUrl = url;
                webView.loadUrl(tncUrl);
            }
        });
    }

    private void confirm() {
        if (needReply) {
            // The dialog is dismissed whether the call succeeds or fails; only success shows the
            // toast.
            ApiClient.getService().confirmTnc(new TncConfirmBean(tncId))
                    .enqueue(new BaseCallback<DummyResponse>() {
                        @Override
                        protected void onSuccess(DummyResponse response) {
                            ToastUtils.showShort(R.string.message_update_tnc_pass);
                            dismiss();
                        }

                        @Override
                        protected void onFailure(String message) {
                            dismiss();
                        }
                    });
        } else {
            Set<String> set = SPUtils.getInstance().getStringSet("sp_tnc_id");
            // The set from shared preferences must not be changed in place, so a copy is extended
            // and written back. A stored {"3"} with tncId 5 becomes {"3","5"}.
            Set<String> newSet = new HashSet<>(set);
            newSet.add(String.valueOf(tncId));
            SPUtils.getInstance().put("sp_tnc_id", newSet);
            dismiss();
        }
    }
}
