/*
 * Checks API881903Manager against the server that the StubBackend.Server rule runs. A login with
 * the member's credentials returns a session Bundle, and autoLogin accepts that Bundle's token and
 * gives the same token back. A wrong password, or an unknown token, comes out as an
 * API881903Exception that carries the server code and the message resource the login screen shows.
 */
package com.pelsarix.api881903;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.os.Bundle;

import com.pelsarix.archive.R;
import com.pelsarix.archive.StubBackend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class API881903ManagerTest {
    /**
     * JUnit builds a new instance of the test class for every test method, so each test gets its
     * own Server rule object.
     */
    @Rule
    public final StubBackend.Server server = new StubBackend.Server();

    @Test
    public void loginGivesTheMembersSessionAndAutoLoginKeepsIt() throws Exception {
        Bundle session = API881903Manager.getInstance().login("member@mail.example", "member-pass");
        assertFalse(session.getString("token").isEmpty());
        assertEquals("Member", session.getString("displayName"));
        // "srevices" is the Bundle key exactly as the manager writes it; the member account
        // reports 3.
        assertEquals(3, session.getInt("srevices"));

        // Handing the login's token back to autoLogin must yield the same token, which is how a
        // saved session is resumed.
        Bundle again = API881903Manager.getInstance().autoLogin(session.getString("token"));
        assertEquals(session.getString("token"), again.getString("token"));
    }

    @Test
    public void wrongPasswordAndUnknownTokenMapToTheirMessages() throws Exception {
        try {
            API881903Manager.getInstance().login("member@mail.example", "wrong");
            fail("login with a wrong password");
        } catch (API881903Exception e) {
            // The exception keeps the raw server code next to the resource id of the message to
            // display.
            assertEquals(201, e.getErrorCode());
            assertEquals(R.string.login_error_msg_2, e.getErrorMsgID());
        }
        try {
            API881903Manager.getInstance().autoLogin("no-such-token");
            fail("auto login with an unknown token");
        } catch (API881903Exception e) {
            // Only the message is checked here, and it must match the wrong-password case.
            assertEquals(R.string.login_error_msg_2, e.getErrorMsgID());
        }
    }
}
