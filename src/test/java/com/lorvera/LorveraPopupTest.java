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

import com.lorvera.android.activity.LorveraPopupActivity;
import com.lorvera.android.bean.LorveraBean;
import com.lorvera.android.staticclass.LorveraActivityMonitor;
import com.lorvera.android.view.LorveraPopupWebViewMaker;
import com.pelsarix.archive.StubBackend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The pop-up ad the SDK shows when the app comes back to the foreground, from the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class LorveraPopupTest {
    @Rule
    public final StubBackend.Server server = new StubBackend.Server();

    @Test
    public void returnToForegroundShowsThePopupAndCloseReturns() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LorveraActivityMonitor monitor = LorveraActivityMonitor.getInstance(host);
        monitor.activityOnResumed(host);
        StubBackend.waitFor(() -> LorveraPopupWebViewMaker.lorveraPopupWebView != null);
        WebView first = LorveraPopupWebViewMaker.lorveraPopupWebView;

        monitor.activityOnStopped(host);
        assertTrue(monitor.isInBackground());
        monitor.activityOnResumed(host);
        StubBackend.waitFor(() -> LorveraPopupWebViewMaker.lorveraPopupWebView != first);
        WebView page = LorveraPopupWebViewMaker.lorveraPopupWebView;
        // the 320 px wide screen's ad code (manifest meta-data) has an HTML ad: its page is loaded
        assertEquals(server.get().getUrl() + "/mobile/archive/android/ads/popup.html", shadowOf(page).getLastLoadedUrl());

        // the web view reports the page loaded
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(LorveraPopupActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("9001", ((LorveraBean) intent.getSerializableExtra(LorveraPopupActivity.LORVERA_POPUP_LORVERA_BEAN_KEY)).id);
        assertTrue(monitor.isPopupShown());

        ActivityController<LorveraPopupActivity> popup = Robolectric.buildActivity(LorveraPopupActivity.class, intent).setup();
        monitor.activityOnResumed(popup.get());
        assertSame(page, popup.get().getWebView());

        ViewGroup content = popup.get().findViewById(android.R.id.content);
        ViewGroup webViewArea = (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
        // the close button closes the pop-up, back to the app
        webViewArea.getChildAt(0).performClick();
        StubBackend.waitFor(() -> popup.get().isFinishing());
        popup.pause().stop();
        monitor.activityOnStopped(popup.get());
        assertFalse(monitor.isPopupShown());
    }
}
