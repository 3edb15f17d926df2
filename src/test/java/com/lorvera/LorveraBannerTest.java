/*
 * Robolectric tests that start a local ArchiveServer through StubBackend before each test and
 * build a plain host Activity. They drive LorveraInAppBanner, LorveraBrowserActivity and
 * LorveraCustomEventBanner against the ads the server returns for each ad code. Ad loading is
 * asynchronous, so the tests poll with StubBackend.waitFor, either on the events list or on what
 * the shadow WebView last loaded. Banner callbacks record their calls as strings such as "load
 * <code>", in the order they arrive. The server is stopped after each test.
 */
package com.lorvera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.lorvera.android.activity.LorveraBrowserActivity;
import com.lorvera.android.view.LorveraBannerCallback;
import com.lorvera.android.view.LorveraInAppBanner;
import com.lorvera.mediation.LorveraCustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.pelsarix.archive.StubBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import server.ArchiveServer;

/** In-app banners, their links and the mediation's custom banner, on ads the stand-in serves from ads.json. */
@RunWith(RobolectricTestRunner.class)
public class LorveraBannerTest {
    /**
     * The link is expected twice: as the href in the page served for the image ad, and as the URL
     * that the in-app browser receives.
     */
    private static final String LINK = "http://www.example.com/membership";
    private ArchiveServer server;
    private Activity host;
    /**
     * JUnit makes a new test instance for each test, so this list starts empty every time and
     * needs no clearing.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        server = StubBackend.start(StubBackend.DATA);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        StubBackend.stop(server);
    }

    /**
     * Builds a banner with a main-looper Handler, width 320 and app id "3006", which the mediation
     * test reads back through getAppId. Callbacks are registered before loadAd so that no event is
     * missed.
     */
    private LorveraInAppBanner load(String adCode) {
        LorveraInAppBanner banner = new LorveraInAppBanner(host, new Handler(Looper.getMainLooper()), 320, "3006", adCode, null, false);
        banner.setLorveraBannerCallback(new LorveraBannerCallback() {
            @Override public void didLoadBanner(String code) { events.add("load " + code); }
            @Override public void didShowBanner(String code) { events.add("show " + code); }
            @Override public void didHideBanner(String code) { events.add("hide " + code); }
        });
        banner.setLorveraNoAdCallback(code -> events.add("no ad " + code));
        banner.loadAd();
        return banner;
    }

    @Test
    public void imageAdShowsAndItsLinkOpensTheBrowser() throws Exception {
        LorveraInAppBanner banner = load("archive-banner-image");
        // An image ad is wrapped in generated HTML and passed to loadDataWithBaseURL, not loaded
        // by URL, so the test waits on that data naming banner.png.
        StubBackend.waitFor(() -> banner.getWebView() != null && shadowOf(banner.getWebView()).getLastLoadDataWithBaseURL() != null
                && shadowOf(banner.getWebView()).getLastLoadDataWithBaseURL().data.contains("banner.png"));
        StubBackend.waitFor(() -> events.contains("show archive-banner-image"));
        // The load event must come first, ahead of show.
        assertEquals("load archive-banner-image", events.get(0));
        String page = shadowOf(banner.getWebView()).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("href=\"" + LINK + "\""));
        // The image URL is resolved against the running server's base URL.
        assertTrue(page, page.contains(server.getUrl() + "/mobile/archive/android/ads/banner.png"));

        // a tap on the image follows its link: the in-app browser opens on it
        WebView web = banner.getWebView();
        // The hit-test result marks the tap as one on an image inside a link. When
        // shouldOverrideUrlLoading returns true, the WebView does not navigate itself; the host
        // starts LorveraBrowserActivity with the link and the ad code as extras.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, LINK));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, LINK));
        Intent browser = shadowOf(host).getNextStartedActivity();
        assertEquals(LorveraBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(LINK, browser.getStringExtra("lorvera_url_intent_key"));
        assertEquals("archive-banner-image", browser.getStringExtra("lorvera_adcode_key"));
    }

    @Test
    public void htmlAdLoadsItsPage() throws Exception {
        LorveraInAppBanner banner = load("archive-banner-html");
        // An HTML ad, unlike an image ad, is loaded by URL through loadUrl.
        StubBackend.waitFor(() -> banner.getWebView() != null && shadowOf(banner.getWebView()).getLastLoadedUrl() != null);
        assertEquals(server.getUrl() + "/mobile/archive/android/ads/banner.html", shadowOf(banner.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void noAdCallsTheNoAdCallback() throws Exception {
        LorveraInAppBanner banner = load("archive-banner-none");
        // A response with no ad fires only the no-ad callback and never creates a WebView.
        StubBackend.waitFor(() -> events.contains("no ad archive-banner-none"));
        assertNull(banner.getWebView());
    }

    @Test
    public void browserLoadsTheLinkAndATelLinkAsksFirst() throws Exception {
        // Starts the browser directly with the URL extra and the in-app-banner flag, without going
        // through a banner.
        Intent intent = new Intent(host, LorveraBrowserActivity.class)
                .putExtra("lorvera_url_intent_key", LINK).putExtra("lorvera_in_app_banner_key", true);
        LorveraBrowserActivity browser = Robolectric.buildActivity(LorveraBrowserActivity.class, intent).setup().get();
        WebView web = browser.getWebView();
        assertEquals(LINK, shadowOf(web).getLastLoadedUrl());

        // A tel link is intercepted but starts nothing yet; it waits for the user to confirm in a
        // dialog.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel://+85221234567"));
        assertNull(shadowOf(browser).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // the manifest's text, as the ad names none
        assertEquals("Call this number?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's queued work so that the activity started by the button click is
        // recorded before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        // The "//" after the tel scheme is dropped in the dial intent's data.
        assertEquals("tel:+85221234567", call.getDataString());
    }

    @Test
    public void mediationBannerReportsTheReceivedAdView() throws Exception {
        List<View> received = new ArrayList<>();
        CustomEventBannerListener listener = new CustomEventBannerListener() {
            @Override public void onReceivedAd(View view) { received.add(view); }
            @Override public void onFailedToReceiveAd() { events.add("failed"); }
            @Override public void onDismissScreen() { events.add("dismissed"); }
        };
        // The server parameter string carries the app id and ad code as a query-style string; the
        // other arguments are null.
        new LorveraCustomEventBanner().requestBannerAd(listener, host, "lorvera", "appId=3006&adCode=archive-banner-image", null, null, null);
        StubBackend.waitFor(() -> !received.isEmpty());
        // The view handed to onReceivedAd is a container whose first child is the banner itself.
        LorveraInAppBanner banner = (LorveraInAppBanner) ((android.view.ViewGroup) received.get(0)).getChildAt(0);
        assertEquals("archive-banner-image", banner.getAdCode());
        assertEquals("3006", banner.getAppId());
        // In this test only the mediation listener writes to events, so an empty list means
        // neither failure nor dismissal was reported.
        assertTrue(events.isEmpty());
    }
}
