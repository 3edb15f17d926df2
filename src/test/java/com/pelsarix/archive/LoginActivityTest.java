/*
 * Exercises LoginActivity and UserServiceManager against the server started from StubBackend.DATA,
 * and counts LOGIN_CHANGED_INTENT broadcasts through a registered LoginReceiver. The first test
 * walks through a wrong password, a member login, a logout, and a free user's login that stays
 * open behind an upgrade dialog. The second shows MainActivity logging in again when the saved
 * login time is an hour old. The third pins API881903Exception's table from server codes to
 * messages.
 */
package com.pelsarix.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.widget.EditText;

import com.pelsarix.api881903.API881903Exception;
import com.pelsarix.archive.fragment.MainTabsTest;
import com.pelsarix.archive.manager.UserServiceManager;
import com.pelsarix.archive.receiver.LoginReceiver;
import com.pelsarix.archive.util.ARConstants;
import com.pelsarix.archive.util.DateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import server.ArchiveServer;

/** Login and logout against the stand-in's LoginServlet, and the login broadcast they send. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ArchiveServer server;
    private int logins;

    @Before
    public void setUp() {
        // AsyncTasks run inline on the calling thread, so a login request completes within
        // performClick followed by idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = StubBackend.start(StubBackend.DATA);
        // Each test starts logged out; idle drains any broadcast this logout sends, and logins is
        // then reset to 0.
        UserServiceManager.getInstance().logout(app);
        LoginReceiver receiver = new LoginReceiver();
        // Every login-changed broadcast increments logins, so the counts below include the
        // broadcast that logout sends.
        receiver.setOnLoginListener(() -> logins++);
        app.registerReceiver(receiver, new IntentFilter(ARConstants.LOGIN_CHANGED_INTENT));
        StubBackend.idle();
        logins = 0;
    }

    @After
    public void tearDown() {
        StubBackend.stop(server);
    }

    @Test
    public void aBadPasswordIsRefusedAMemberLogsInAndOutAndAFreeUserIsOfferedTheUpgrade() {
        LoginActivity login = logIn("member@mail.example", "wrong");
        // A wrong password shows login_error_msg_2 as a toast, leaves no session, keeps the screen
        // open and sends no broadcast.
        assertEquals(app.getString(R.string.login_error_msg_2), ShadowToast.getTextOfLatestToast());
        assertFalse(UserServiceManager.getInstance().isSessionValid());
        assertFalse(login.isFinishing());
        assertEquals(0, logins);

        login = logIn("member@mail.example", "member-pass");
        assertEquals("Welcome, Member", ShadowToast.getTextOfLatestToast());
        assertTrue(UserServiceManager.getInstance().isSessionValid());
        assertTrue(UserServiceManager.getInstance().isPaidMember());
        assertTrue(login.isFinishing());
        assertEquals(1, logins);

        UserServiceManager.getInstance().logout(app);
        StubBackend.idle();
        assertFalse(UserServiceManager.getInstance().isSessionValid());
        // Logout also sends the login-changed broadcast, which takes the count from 1 to 2.
        assertEquals(2, logins);

        login = logIn("free@mail.example", "free-pass");
        assertTrue(UserServiceManager.getInstance().isSessionValid());
        assertFalse(UserServiceManager.getInstance().isPaidMember());
        assertEquals(3, logins);
        // A non-paid login still creates a session and broadcasts, but the screen shows the
        // upgrade dialog instead of finishing; the negative button then finishes the activity.
        AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.upgrade_dialog_title), shadowOf(upgrade).getTitle());
        assertFalse(login.isFinishing());
        upgrade.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StubBackend.idle();
        assertTrue(login.isFinishing());
    }

    @Test
    public void aSessionOlderThanHalfAnHourLogsInAgainWhenTheMainScreenResumes() throws Exception {
        MainTabsTest.loginAsMember(app);
        // The last login is set one hour back, which puts it past the half-hour limit, so resuming
        // MainActivity should run an auto-login.
        UserServiceManager.getInstance().setLastLoginDate(new Date(System.currentTimeMillis() - 3600 * 1000));
        StubBackend.playbackService();
        MainTabsTest.start();
        assertEquals(1, logins); // the auto-login's broadcast
        assertTrue(UserServiceManager.getInstance().isPaidMember());
        // The auto-login moved the last-login date forward, so the isTimeBeforeNow check with 60
        // no longer holds.
        assertFalse(DateUtil.isTimeBeforeNow(UserServiceManager.getInstance().getLastLoginDate(), 60));
    }

    @Test
    public void serverCodesMapToTheLoginMessages() {
        // Codes 201 and 205 share message 2; 200, 206 and 301 share message 4; 208 gives message
        // 3; 404 gives message 1.
        assertEquals(R.string.login_error_msg_2, API881903Exception.errorMsgWithCode(201));
        assertEquals(R.string.login_error_msg_2, API881903Exception.errorMsgWithCode(205));
        assertEquals(R.string.login_error_msg_4, API881903Exception.errorMsgWithCode(200));
        assertEquals(R.string.login_error_msg_4, API881903Exception.errorMsgWithCode(206));
        assertEquals(R.string.login_error_msg_4, API881903Exception.errorMsgWithCode(301));
        assertEquals(R.string.login_error_msg_3, API881903Exception.errorMsgWithCode(208));
        assertEquals(R.string.login_error_msg_1, API881903Exception.errorMsgWithCode(404));
    }

    private LoginActivity logIn(String id, String password) {
        // Each call builds a fresh LoginActivity and fills the id (editText1) and password
        // (editText2) fields. It taps imageButton2 to submit, then idles so the request and its UI
        // result complete.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editText1)).setText(id);
        ((EditText) login.findViewById(R.id.editText2)).setText(password);
        login.findViewById(R.id.imageButton2).performClick();
        StubBackend.idle();
        return login;
    }
}
