/*
 * Robolectric tests of the pop-up ad flow, with a local server started and stopped for each test
 * by the StubBackend.Server rule. The tests feed activity resumes and stops into
 * LorveraActivityMonitor by hand. A resume that follows a stop makes LorveraPopupWebViewMaker
 * build a new static lorveraPopupWebView. Once that page reports it has finished loading, the host
 * starts LorveraPopupActivity with the ad's LorveraBean, and the monitor marks the pop-up as shown
 * until the pop-up activity stops.
 */
package com.lorvera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lorvera.android.activity.LorveraBrowserActivity;
import com.lorvera.android.activity.LorveraPopupActivity;
import com.lorvera.android.bean.LorveraBean;
import com.lorvera.android.staticclass.LorveraActivityMonitor;
import com.lorvera.android.view.LorveraPopupWebViewMaker;
import com.pelsarix.archive.StubBackend;
import com.pelsarix.archive.manager.DoubleClickPopupActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** The pop-up ad the SDK shows when the app comes back to the foreground, from the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class LorveraPopupTest {
    /**
     * The rule supplies a fresh server to each test; server.get() gives the running instance and
     * its base URL.
     */
    @Rule
    public final StubBackend.Server server = new StubBackend.Server();

    @Test
    public void returnToForegroundShowsThePopupAndCloseReturns() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LorveraActivityMonitor monitor = LorveraActivityMonitor.getInstance(host);
        // Even this first resume builds a pop-up WebView, so the test waits for it and keeps it to
        // compare against later.
        monitor.activityOnResumed(host);
        StubBackend.waitFor(() -> LorveraPopupWebViewMaker.lorveraPopupWebView != null);
        WebView first = LorveraPopupWebViewMaker.lorveraPopupWebView;

        monitor.activityOnStopped(host);
        assertTrue(monitor.isInBackground());
        monitor.activityOnResumed(host);
        // The test waits for a different instance, which shows that the return from the background
        // built a new WebView and did not reuse the first.
        StubBackend.waitFor(() -> LorveraPopupWebViewMaker.lorveraPopupWebView != first);
        WebView page = LorveraPopupWebViewMaker.lorveraPopupWebView;
        // the 320 px wide screen's ad code (manifest meta-data) has an HTML ad: its page is loaded
        assertEquals(server.get().getUrl() + "/mobile/archive/android/ads/popup.html", shadowOf(page).getLastLoadedUrl());

        // the web view reports the page loaded
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        // LorveraPopupActivity is started only after onPageFinished. The ad bean travels as a
        // Serializable extra, and isPopupShown is true from this point on.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(LorveraPopupActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("9001", ((LorveraBean) intent.getSerializableExtra(LorveraPopupActivity.LORVERA_POPUP_LORVERA_BEAN_KEY)).id);
        assertTrue(monitor.isPopupShown());

        ActivityController<LorveraPopupActivity> popup = Robolectric.buildActivity(LorveraPopupActivity.class, intent).setup();
        // The pop-up's own resume is reported to the monitor as the app would report it. The
        // pop-up shows the very WebView the maker built (assertSame), not a copy of it.
        monitor.activityOnResumed(popup.get());
        assertSame(page, popup.get().getWebView());

        ViewGroup content = popup.get().findViewById(android.R.id.content);
        // This index path follows LorveraPopupActivity's view tree: content's first child, then
        // that view's second child, whose first child is the close button. Any change to that
        // layout breaks the path.
        ViewGroup webViewArea = (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
        // the close button closes the pop-up, back to the app
        webViewArea.getChildAt(0).performClick();
        // Finishing can happen after the click returns, so the test waits for it.
        StubBackend.waitFor(() -> popup.get().isFinishing());
        popup.pause().stop();
        monitor.activityOnStopped(popup.get());
        // Stopping the pop-up activity clears the monitor's pop-up-shown flag.
        assertFalse(monitor.isPopupShown());
    }

    @Test
    public void thePopupWaitsBehindItsBrowserAndTheBrowsersCloseClosesIt() throws Exception {
        String link = "http://www.example.com/membership";
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LorveraBean ad = popupAd();
        // Builds the pop-up WebView directly, 300 by 250, for this ad code, bypassing the monitor.
        // The activity is then started in from-resume mode with the same code and bean.
        LorveraPopupWebViewMaker.makePopupWebview(host, "archive-popup-320", ad, 300, 250, null, null, false);
        Intent intent = new Intent(host, LorveraPopupActivity.class)
                .putExtra(LorveraPopupActivity.LORVERA_POPUP_STARTING_MODE_KEY, LorveraPopupActivity.START_POPUP_MODE_FROM_RESUME)
                .putExtra(LorveraPopupActivity.LORVERA_POPUP_DYNAMIC_AD_CODE_KEY, "archive-popup-320")
                .putExtra(LorveraPopupActivity.LORVERA_POPUP_LORVERA_BEAN_KEY, ad);
        ActivityController<LorveraPopupActivity> popup = Robolectric.buildActivity(LorveraPopupActivity.class, intent).setup();
        WebView page = popup.get().getWebView();
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, link));
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
        Intent browser = shadowOf(popup.get()).getNextStartedActivity();
        assertEquals(LorveraBrowserActivity.class.getName(), browser.getComponent().getClassName());

        popup.pause().stop();
        assertFalse(popup.get().isFinishing()); // without the mend: finished here
        // Delivering LORVERA_POPUP_ACTIVITY_RESULT_CODE as the browser's result acts as the
        // browser's close. When the pop-up comes back to the front, it finishes itself.
        shadowOf(popup.get()).receiveResult(browser, LorveraPopupActivity.LORVERA_POPUP_ACTIVITY_RESULT_CODE, null);
        popup.restart().start().resume();
        StubBackend.waitFor(() -> popup.get().isFinishing());
    }

    @Test
    public void theDfpPopupRestoredWithoutItsAdClosesInsteadOfCrashing() {
        // Started with no intent extras, so no ad, the activity finishes during setup and does not
        // throw.
        DoubleClickPopupActivity popup = Robolectric.buildActivity(DoubleClickPopupActivity.class).setup().get();
        assertTrue(popup.isFinishing());
    }

    /**
     * The bean's html field holds the URL of the pop-up page on the running server.
     */
    private LorveraBean popupAd() {
        LorveraBean bean = new LorveraBean();
        bean.id = "9001";
        bean.html = server.get().getUrl() + "/mobile/archive/android/ads/popup.html";
        return bean;
    }
}
