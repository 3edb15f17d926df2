/*
 * Builds the whole screen in code: a LorveraWebView takes all the space above a footer bar of
 * image buttons. Intent extras give the start URL, landscape, survey mode, ad code and survey id,
 * and onCreate hands the last three to the LorveraWebViewClient. The LorveraWebChromeClient calls
 * startHide and endHide, which hide the footer while a full-screen view shows. The close path ends
 * the activity with LORVERA_POPUP_ACTIVITY_RESULT_CODE, except when an in-app banner opened it.
 */
package com.lorvera.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorvera.android.logcontroller.LogController;
import com.lorvera.android.staticclass.UrlRecorder;
import com.lorvera.android.tools.LorveraSurveyPref;
import com.lorvera.android.util.ImageUtil;
import com.lorvera.android.view.LorveraBrowserCallback;
import com.lorvera.android.view.LorveraWebChromeClient;
import com.lorvera.android.view.LorveraWebView;
import com.lorvera.android.view.LorveraWebViewClient;

/**
 * The in-app browser of an ad's link (or of a survey): the page above a footer of back, next,
 * share and close buttons. Closing it when the popup opened it also closes the popup.
 */
public class LorveraBrowserActivity extends LorveraSuperActivity implements LorveraBrowserCallback {

	private WebView webView;
	private LinearLayout footer;
	private String url;
	/**
	 * Read once in onCreate; closeButtonClicked checks it to decide whether the result code is
	 * set.
	 */
	private boolean fromInAppBanner;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which comes at the end of
		// onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = this.getIntent();
		this.url = intent.getStringExtra("lorvera_url_intent_key");
		this.fromInAppBanner = intent.getBooleanExtra("lorvera_in_app_banner_key", false);
		boolean isSurvey = intent.getBooleanExtra("lorvera_popup_is_survey", false);
		LogController.debug("[LorveraBrowserActivity] onCreate(): url = [" + url + "], isSurvey = [" + isSurvey + "]");
		if (intent.getBooleanExtra("lorvera_popup_landscape", false)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);

		webView = new LorveraWebView(this);
		// A wide viewport with overview mode fits desktop-width pages to the screen. Pinch zoom
		// stays on while the zoom buttons are hidden.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);

		LorveraWebViewClient webViewClient = new LorveraWebViewClient(this);
		webViewClient.setSurvey(isSurvey);
		webViewClient.setAdCode(intent.getStringExtra("lorvera_adcode_key"));
		webViewClient.setSurveyId(intent.getStringExtra("lorvera_popup_dynamic_survey_id"));
		// The client can call closeButtonClicked through this callback.
		webViewClient.setInAppBrowserCallback(this);
		webViewClient.setShowAlertViewContext(this);
		webView.setWebViewClient(webViewClient);
		LorveraWebChromeClient webChromeClient = new LorveraWebChromeClient(webView);
		webChromeClient.setLorveraSuperActivity(this);
		webView.setWebChromeClient(webChromeClient);
		// Height 0 with weight 1 lets the web view take whatever height the wrap_content footer
		// leaves.
		mainLayout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		footer = new LinearLayout(this);
		footer.setOrientation(LinearLayout.HORIZONTAL);
		footer.setGravity(Gravity.CENTER_VERTICAL);
		// If the asset image is missing, the footer keeps its default background.
		Bitmap background = ImageUtil.getAssetBitmap(this, "lorvera_image_footer_background");
		if (background != null) {
			footer.setBackground(new BitmapDrawable(getResources(), background));
		}
		footer.addView(footerButton("lorvera_image_footer_icon", null));
		// A weight-1 spacer pushes the four action buttons to the right end, after the icon.
		footer.addView(new View(this), new LinearLayout.LayoutParams(0, 0, 1));
		footer.addView(footerButton("lorvera_image_footer_back_button", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At the first page this does nothing, whereas the hardware back key then closes
				// the activity.
				if (webView.canGoBack()) webView.goBack();
			}
		}));
		footer.addView(footerButton("lorvera_image_footer_next_button", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoForward()) webView.goForward();
			}
		}));
		footer.addView(footerButton("lorvera_image_footer_share_button", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share();
			}
		}));
		footer.addView(footerButton("lorvera_image_footer_close_button", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeButtonClicked();
			}
		}));
		mainLayout.addView(footer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(mainLayout);

		// The survey is recorded as shown on opening, before the page loads, so a survey closed at
		// once still counts for the day.
		if (isSurvey) {
			LorveraSurveyPref.setSurveyShown(this);
		}
		// With no URL extra, the browser opens empty.
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	/**
	 * A missing image leaves an empty but still clickable button. A null listener leaves the
	 * button without a click handler.
	 */
	private ImageView footerButton(String imageIdentifier, View.OnClickListener listener) {
		ImageView button = new ImageView(this);
		button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		Bitmap bitmap = ImageUtil.getAssetBitmap(this, imageIdentifier);
		if (bitmap != null) {
			button.setImageBitmap(bitmap);
		}
		if (listener != null) {
			button.setOnClickListener(listener);
		}
		return button;
	}

	/**
	 * Shares the page last loaded, or the link the browser opened.
	 */
	private void share() {
		// UrlRecorder is process-wide, so this may be a page that any SDK web view finished. url
		// is the fallback only while nothing has been recorded.
		String loadedUrl = UrlRecorder.getLoadedUrl();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, loadedUrl == null ? url : loadedUrl);
		startActivity(Intent.createChooser(intent, null));
	}

	/**
	 * Opened from the popup (not from an in-app banner), the browser's close closes the popup too.
	 */
	@Override
	public void closeButtonClicked() {
		LogController.debug("[LorveraBrowserActivity] closeButtonClicked()");
		if (!fromInAppBanner) {
			// Only the result code is set; no data Intent goes with it.
			setResult(LorveraPopupActivity.LORVERA_POPUP_ACTIVITY_RESULT_CODE);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the page history first. At the first page, Activity's default handling
		// finishes without setting a result, so unlike the close button it leaves the popup open.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void startHideElementsByCustomView() {
		footer.setVisibility(View.GONE);
	}

	@Override
	public void endHideElementsByCustomView() {
		footer.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		// The web view is destroyed before super.onDestroy, once nothing will use it again.
		webView.destroy();
		super.onDestroy();
	}

	public WebView getWebView() {
		return webView;
	}
}
