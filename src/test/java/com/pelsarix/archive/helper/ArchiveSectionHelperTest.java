/*
 * Tests ArchiveSectionHelper.fetchSection for programme 101 on 4 March 2024 against an
 * ArchiveServer started by StubBackend with DATA. login signs in through API881903Manager and
 * copies the returned session into UserServiceManager. fetch then records every callback in heard
 * as a string, in the order it arrived. A member gets two archives with SD and HD URLs, and a free
 * user gets the server's refusal followed by onFinished(false).
 */
package com.pelsarix.archive.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.pelsarix.api881903.API881903Manager;
import com.pelsarix.archive.StubBackend;
import com.pelsarix.archive.callback.SectionUpdateListener;
import com.pelsarix.archive.manager.UserServiceManager;
import com.pelsarix.archive.retrofit.response.restful.ArchiveSectionResponse;
import com.pelsarix.archive.retrofit.response.restful.bean.ArchiveBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.ArchiveServer;

@RunWith(RobolectricTestRunner.class)
public class ArchiveSectionHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the callbacks of one fetch in arrival order. archives is filled only by onSuccess.
     */
    private final List<String> heard = new ArrayList<>();
    private List<ArchiveBean> archives;
    private ArchiveServer server;

    @Before
    public void setUp() {
        server = StubBackend.start(StubBackend.DATA);
    }

    @After
    public void tearDown() throws Exception {
        // Both managers are logged out, so neither session reaches the next test.
        API881903Manager.getInstance().logout();
        UserServiceManager.getInstance().logout(app);
        StubBackend.stop(server);
    }

    @Test
    public void aMemberGetsTheDaysUrlsAndAFreeUsersRefusalReachesOnFailure() throws Exception {
        login("member@mail.example", "member-pass");
        fetch("success", "finished true");
        // The day's two sections arrive in section order: 1 first, with HD available on 2.
        assertEquals(2, archives.size());
        assertTrue(archives.get(0).getSdUrl().endsWith("/media/101_20240304_1.wav"));
        assertTrue(archives.get(1).getHdUrl().endsWith("/media/101_20240304_2_hd.wav"));

        login("free@mail.example", "free-pass");
        // The same call for a free user must go to onFailure with the server's message, then to
        // onFinished with false.
        fetch("failure: Membership does not include the archive", "finished false");
    }

    private void login(String loginId, String password) throws Exception {
        // The bundle's "token", "displayName" and "srevices" values are saved so the helper's
        // requests carry this user's session.
        Bundle session = API881903Manager.getInstance().login(loginId, password);
        UserServiceManager.getInstance().saveUserService(session.getString("token"),
                session.getString("displayName"), session.getInt("srevices"), app);
    }

    private void fetch(String... expected) throws InterruptedException {
        // Cleared so the second fetch in a test is judged only by its own callbacks.
        heard.clear();
        ArchiveSectionHelper.getInstance().fetchSection(101, "2024-03-04", 0,
                new SectionUpdateListener<ArchiveSectionResponse>() {
                    @Override
                    public void onSuccess(ArchiveSectionResponse response) {
                        archives = response.getArchiveList();
                        heard.add("success");
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        heard.add("failure: " + errorMessage);
                    }

                    @Override
                    public void onFinished(boolean cached) {
                        heard.add("finished " + cached);
                    }
                });
        // Waits up to 200 tries of 50 ms, about 10 seconds, for two callbacks, idling the main
        // looper so they are delivered. The exact list comparison then fails on a missing, extra
        // or reordered callback among those heard.
        for (int i = 0; i < 200 && heard.size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList(expected), heard);
    }
}
