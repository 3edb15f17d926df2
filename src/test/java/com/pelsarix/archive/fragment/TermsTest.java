/*
 * Robolectric tests of the terms flow against an ArchiveServer started by StubBackend with DATA.
 * On first start a non-cancelable AgreementFragment appears and stays away once agreed to. For a
 * member, the server's TncDialogFragment appears only after the agreement is accepted, and it is
 * still added when the app has gone to the background. Confirming the T&C reaches the server and
 * shows a toast, while a T&C that asks for no reply is remembered in SPUtils. The WebViewActivity
 * terms page and the agreement's web view are checked for how they react to load errors. setUp
 * resets the login and preferences so each test begins as a first start.
 */
package com.pelsarix.archive.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.pelsarix.archive.MainActivity;
import com.pelsarix.archive.R;
import com.pelsarix.archive.StubBackend;
import com.pelsarix.archive.WebViewActivity;
import com.pelsarix.archive.manager.UserServiceManager;
import com.pelsarix.archive.service.ARPlaybackService;
import com.pelsarix.archive.util.ARConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;

import server.ArchiveServer;

/** The terms: the agreement of the first start, a T&C to confirm, and the terms page. */
@RunWith(RobolectricTestRunner.class)
public class TermsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ArchiveServer server;
    private ARPlaybackService service;

    @Before
    public void setUp() {
        // Paused AsyncTasks run straight away on the thread that executes them, so their work has
        // finished when execute returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = StubBackend.start(StubBackend.DATA);
        // Logging out and clearing both preference stores removes the saved login, agreement and
        // T&C ids, which brings back the first-start agreement.
        UserServiceManager.getInstance().logout(app);
        SPUtils.getInstance("all_version").clear();
        SPUtils.getInstance().clear();
        service = StubBackend.playbackService();
    }

    @After
    public void tearDown() {
        service.stopPlayback();
        StubBackend.stop(server);
    }

    @Test
    public void theFirstStartShowsTheAgreementUntilAcceptedAndATncConfirmReachesTheServer() throws Exception {
        MainActivity main = MainTabsTest.start();
        AgreementFragment agreement = (AgreementFragment) main.getSupportFragmentManager().findFragmentByTag("agreement");
        // The agreement cannot be dismissed with back; only the agree button closes it.
        assertFalse(agreement.isCancelable());
        agreement.getView().findViewById(R.id.agree_button).performClick();
        StubBackend.idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("agreement"));
        // A second start without the agreement shows that acceptance was persisted.
        assertNull(MainTabsTest.start().getSupportFragmentManager().findFragmentByTag("agreement"));

        // the start shows a member the server's T&C that asks for a reply, until it is confirmed
        MainTabsTest.loginAsMember(app);
        MainActivity member = MainTabsTest.start();
        // The member's T&C comes from a REST answer, so the test polls until the dialog is added.
        SearchFragmentTest.waitFor(() -> member.getSupportFragmentManager().findFragmentByTag("tnc") != null);
        TncDialogFragment tnc = (TncDialogFragment) member.getSupportFragmentManager().findFragmentByTag("tnc");
        // Idling lets the dialog create its view before its button is clicked.
        StubBackend.idle();
        tnc.getView().findViewById(R.id.btn_confirm_fragment_tnc).performClick();
        SearchFragmentTest.waitFor(() -> member.getSupportFragmentManager().findFragmentByTag("tnc") == null);
        // ToastUtils shows its text in a view of its own
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        // The toast text must be the app's own success message, proving the confirmation was
        // accepted by the server.
        assertEquals(app.getString(R.string.message_update_tnc_pass), toast.getText().toString());
        MainActivity again = MainTabsTest.start();
        // The half-second sleep and idle give a late T&C answer time to arrive, so the null check
        // is not passing too early.
        Thread.sleep(500);
        StubBackend.idle();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("tnc"));

        // one that asks for none is remembered here
        TncDialogFragment.newInstance(8, ARConstants.TNC_URL, false).show(main.getSupportFragmentManager(), "tnc");
        StubBackend.idle();
        tnc = (TncDialogFragment) main.getSupportFragmentManager().findFragmentByTag("tnc");
        tnc.getView().findViewById(R.id.btn_confirm_fragment_tnc).performClick();
        StubBackend.idle();
        // Ids are kept as a string set in the default preferences, so 8 is stored as "8".
        assertTrue(SPUtils.getInstance().getStringSet("sp_tnc_id").contains("8"));

        // the terms page falls back to the bundled copy when the site can't be reached
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.createIntent(app, "tnc", ARConstants.TNC_URL)).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        assertEquals(ARConstants.TNC_URL, shadowOf(web).getLastLoadedUrl());
        // Error code -2 is WebViewClient.ERROR_HOST_LOOKUP, reported for the page's own URL
        // through the four-argument callback.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", ARConstants.TNC_URL);
        // The fallback is a bundled asset, and the next line proves that asset exists.
        assertEquals("file:///android_asset/tou.html", shadowOf(web).getLastLoadedUrl());
        assertNotNull(app.getAssets().open("tou.html"));
    }

    @Test
    public void theServersTncWaitsUntilTheAgreementIsAgreedTo() throws Exception {
        MainTabsTest.loginAsMember(app); // the server has a T&C for the member to confirm
        MainActivity main = MainTabsTest.start();
        Thread.sleep(500);
        StubBackend.idle();
        // With the agreement still open, no T&C dialog may be added even after the server has had
        // time to answer.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("tnc"));
        AgreementFragment agreement = (AgreementFragment) main.getSupportFragmentManager().findFragmentByTag("agreement");
        agreement.getView().findViewById(R.id.agree_button).performClick();
        // Accepting the agreement is what lets the waiting T&C be shown.
        StubBackend.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("tnc") != null);
    }

    @Test
    public void aTncAnsweredAfterTheAppWentToTheBackgroundIsStillAdded() throws Exception {
        MainTabsTest.loginAsMember(app); // the server has a T&C for the member to confirm
        // The controller is kept so the test can move the activity through pause, save and stop.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        StubBackend.idle();
        MainActivity main = controller.get();
        AgreementFragment agreement = (AgreementFragment) main.getSupportFragmentManager().findFragmentByTag("agreement");
        agreement.getView().findViewById(R.id.agree_button).performClick(); // asks the server for its T&C
        controller.pause().saveInstanceState(new Bundle()).stop(); // home pressed at once
        // The dialog must still be added, even though the answer comes after the instance state
        // was saved.
        StubBackend.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("tnc") != null);
    }

    @Test
    public void aSubResourceThatFailsLeavesTheTermsPageShown() throws Exception {
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.createIntent(app, "tnc", ARConstants.TNC_URL)).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        // A failed request that is not for the main frame must not replace the page with the
        // bundled copy.
        shadowOf(web).getWebViewClient().onReceivedError(web, subResource("https://cdn.example/logo.png"), offline());
        assertEquals(ARConstants.TNC_URL, shadowOf(web).getLastLoadedUrl());

        MainActivity main = MainTabsTest.start();
        AgreementFragment agreement = (AgreementFragment) main.getSupportFragmentManager().findFragmentByTag("agreement");
        WebView terms = agreement.getView().findViewById(R.id.webview);
        // The URL the agreement shows, whichever it is, is kept so the check below does not depend
        // on it.
        String shown = shadowOf(terms).getLastLoadedUrl();
        shadowOf(terms).getWebViewClient().onReceivedError(terms, subResource("https://cdn.example/logo.png"), offline());
        assertEquals(shown, shadowOf(terms).getLastLoadedUrl());
    }

    /**
     * Builds a request that reports itself as a plain GET outside the main frame, with no headers,
     * which is the case the error handlers must ignore.
     */
    private static WebResourceRequest subResource(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return false; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * Builds an error with ERROR_HOST_LOOKUP, the same code the main-frame check passes as -2.
     */
    private static WebResourceError offline() {
        return new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            @Override public CharSequence getDescription() { return "offline"; }
        };
    }
}
