/*
 * Calls ClipURLHelper's authorize methods directly after logging in through API881903Manager,
 * against an ArchiveServer started by StubBackend with DATA, and parses each JSON reply with
 * parseAuthJSON. A member gets code 100, SD and HD URLs for section 2, and both of the day's URLs
 * in section order. A free user gets 206 with no URLs for a section, but free clip 9001 still
 * returns one URL and no HD list.
 */
package com.pelsarix.archive.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelsarix.api881903.API881903Manager;
import com.pelsarix.archive.StubBackend;
import com.pelsarix.archive.bean.AuthenResult;
import com.pelsarix.archive.util.DateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import server.ArchiveServer;

@RunWith(RobolectricTestRunner.class)
public class ClipURLHelperTest {
    private ArchiveServer server;
    private Date day;

    @Before
    public void setUp() throws Exception {
        server = StubBackend.start(StubBackend.DATA);
        // 4 March 2024, parsed with the same format the helper uses for authorize dates.
        day = DateUtil.getURLAuthorizeDateFormat().parse("20240304");
    }

    @After
    public void tearDown() throws Exception {
        // Logging out keeps this test's session away from the next one.
        API881903Manager.getInstance().logout();
        StubBackend.stop(server);
    }

    @Test
    public void memberGetsTheSectionsUrlsWithHd() throws Exception {
        API881903Manager.getInstance().login("member@mail.example", "member-pass");
        AuthenResult result = ClipURLHelper.parseAuthJSON(
                ClipURLHelper.doURLAuthorize(ClipURLHelper.PURPOSE_PLAY, day, 101, 2));
        assertEquals(100, result.getResultCode());
        assertEquals(1, result.getURLs().size());
        assertTrue(result.getURLs().get(0).endsWith("/media/101_20240304_2.wav"));
        assertTrue(result.getHdURLs().get(0).endsWith("/media/101_20240304_2_hd.wav"));

        // the whole day, in section order
        result = ClipURLHelper.parseAuthJSON(ClipURLHelper.doOneDayURLAuthorize(ClipURLHelper.PURPOSE_PLAY, day, 101));
        assertEquals(2, result.getURLs().size());
        // The first URL is section 1, which shows the day's list keeps section order.
        assertTrue(result.getURLs().get(0).endsWith("/media/101_20240304_1.wav"));
    }

    @Test
    public void nonPaidUserIsRefusedButMayPlayAFreeClip() throws Exception {
        API881903Manager.getInstance().login("free@mail.example", "free-pass");
        AuthenResult refused = ClipURLHelper.parseAuthJSON(
                ClipURLHelper.doURLAuthorize(ClipURLHelper.PURPOSE_PLAY, day, 101, 1));
        // 206 is the refusal code, and it comes with an empty URL list rather than null.
        assertEquals(206, refused.getResultCode());
        assertTrue(refused.getURLs().isEmpty());

        AuthenResult free = ClipURLHelper.parseAuthJSON(ClipURLHelper.doFreeClipURLAuthorize(9001));
        assertEquals(100, free.getResultCode());
        assertEquals(1, free.getURLs().size());
        // A free clip has no HD list at all: it is null, not empty.
        assertNull(free.getHdURLs());
    }
}
