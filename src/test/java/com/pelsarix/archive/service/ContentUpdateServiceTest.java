/*
 * Robolectric tests of the content update against a local server that serves a temporary copy of
 * the data folder, checked through the DAOs' counts. A test rewrites catalogue.json between two
 * runs to mimic what the station changed, so the second run shows how stored stamps decide what is
 * fetched, kept or deleted. runUpdate asks ContentUpdateManager for an update, takes the service
 * intent Robolectric recorded, runs the service's onHandleIntent on the test thread and then idles
 * the main looper. That idle delivers the update broadcast to the receiver registered in setUp,
 * whose listener counts in updates.
 */
package com.pelsarix.archive.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.pelsarix.archive.StubBackend;
import com.pelsarix.archive.bean.ProgramBean;
import com.pelsarix.archive.dao.ArchiveProgramDao;
import com.pelsarix.archive.dao.CategoryDAO;
import com.pelsarix.archive.dao.FavoriteDAO;
import com.pelsarix.archive.dao.FreeClipsDao;
import com.pelsarix.archive.helper.FileDownloadHelper;
import com.pelsarix.archive.manager.ARPlaybackManager;
import com.pelsarix.archive.manager.ARPlaybackManager.MediaType;
import com.pelsarix.archive.manager.ContentUpdateManager;
import com.pelsarix.archive.receiver.ContentUpdateReceiver;
import com.pelsarix.archive.util.ARConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import server.ArchiveServer;

@RunWith(RobolectricTestRunner.class)
public class ContentUpdateServiceTest {
    /**
     * A fresh folder per test, deleted afterwards, so one test's edits to catalogue.json never
     * reach another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ArchiveServer server;
    private File data;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so this count starts at zero every time.
     */
    private int updates;

    @Before
    public void setUp() throws Exception {
        // The server serves this copy, so a file written into it is what the next request of
        // runUpdate reads.
        data = StubBackend.copyData(tmp.newFolder("data"));
        server = StubBackend.start(data);
        ContentUpdateReceiver receiver = new ContentUpdateReceiver();
        receiver.setOnDataDidUpdateListener(() -> updates++);
        // The flag keeps the receiver to broadcasts from within the app; Android 14 requires one
        // of the two export flags when such a receiver is registered.
        app.registerReceiver(receiver, new IntentFilter(ARConstants.CONTENT_UPDATE_INTENT), Context.RECEIVER_NOT_EXPORTED);
    }

    @After
    public void tearDown() {
        // Each test starts its own server, and tearDown stops it even when the test has failed.
        StubBackend.stop(server);
    }

    @Test
    public void updateFillsTheCatalogueAndDropsARemovedCategory() throws Exception {
        runUpdate();
        // The first run fills an empty store: one broadcast, two categories, three programmes,
        // nine sections and two free clips.
        assertEquals(1, updates);
        ArchiveProgramDao programs = new ArchiveProgramDao();
        assertEquals(2, CategoryDAO.getTotalNumOfCategories());
        assertEquals(3, programs.getTotalNumOfProgram());
        assertEquals(9, programs.getTotalNumOfSection());
        assertEquals(2, FreeClipsDao.getFreeCLips().size());

        // days later the station removes category 2 (programme 201 and its four sections) and,
        // again, category 3, which the app never had; category 1 is renamed with no new stamp
        Path catalogue = data.toPath().resolve("catalogue.json");
        // The regex removes the first ", {"cid": 2, ...}" object; [^}]* cannot cross a closing
        // brace, so the match stops at the end of that flat object.
        String json = new String(Files.readAllBytes(catalogue), StandardCharsets.UTF_8)
                .replaceFirst(",\\s*\\{\"cid\": 2, [^}]*\\}", "")
                .replace("{\"cid\": 3, \"deleted\": \"20240304120000\"}",
                        "{\"cid\": 3, \"deleted\": \"20240310120000\"}, {\"cid\": 2, \"deleted\": \"20240310120000\"}")
                .replace("\"name\": \"Talk\"", "\"name\": \"Talk renamed\"");
        Files.write(catalogue, json.getBytes(StandardCharsets.UTF_8));

        // The cid 3 deletion gets a later stamp, and cid 2 now carries the same stamp.
        runUpdate();
        assertEquals(2, updates);
        // Removing category 2 takes programme 201 and its sections with it: categories 2 to 1,
        // programmes 3 to 2, sections 9 to 4 fewer, 5.
        assertEquals(1, CategoryDAO.getTotalNumOfCategories());
        assertEquals(2, programs.getTotalNumOfProgram());
        assertEquals(5, programs.getTotalNumOfSection());
        // only what changed since the stored stamps is fetched again
        assertEquals("Talk", programs.getAllCategories().get(0).getName());
    }

    @Test
    public void aLaterUpdateKeepsTheCatalogueAndAddsWhatTheServerAdded() throws Exception {
        runUpdate();
        // the station adds a programme to Talk, a category News with its programme, and two sections
        Path catalogue = data.toPath().resolve("catalogue.json");
        // Each replace puts the new objects at the head of their array, before the existing
        // entries.
        String json = new String(Files.readAllBytes(catalogue), StandardCharsets.UTF_8)
                .replace("\"categories\": [", "\"categories\": [{\"cid\": 4, \"name\": \"News\", \"intro\": \"News\", \"sequence\": 3, \"updated\": \"20240310090000\"},")
                .replace("\"programs\": [", "\"programs\": [{\"pid\": 103, \"cid\": 1, \"name\": \"Late Debate\", \"hosts\": \"Eve Lam\", \"type\": 1, \"sequence\": 3, \"updated\": \"20240310090000\"},"
                        + "{\"pid\": 401, \"cid\": 4, \"name\": \"News Hour\", \"hosts\": \"Fay Ng\", \"type\": 1, \"sequence\": 1, \"updated\": \"20240310090000\"},")
                .replace("\"sections\": [", "\"sections\": [{\"sid\": 2015, \"pid\": 201, \"title\": \"Night Songs part 1\", \"date\": \"20240306000000\", \"time\": \"22:00\", \"sectionNo\": 1, \"updated\": \"20240310120000\"},"
                        + "{\"sid\": 4011, \"pid\": 401, \"title\": \"News Hour\", \"date\": \"20240310000000\", \"time\": \"12:00\", \"sectionNo\": 1, \"updated\": \"20240310120000\"},");
        Files.write(catalogue, json.getBytes(StandardCharsets.UTF_8));

        runUpdate();
        ArchiveProgramDao programs = new ArchiveProgramDao();
        // One added category gives 3; Talk goes from 2 programmes to 3; two added sections give 9
        // + 2 = 11.
        assertEquals(3, CategoryDAO.getTotalNumOfCategories());
        assertEquals(3, programs.getPrograms(1).size());
        assertEquals(1, programs.getPrograms(2).size());
        assertEquals(1, programs.getPrograms(4).size());
        assertEquals(11, programs.getTotalNumOfSection());
    }

    @Test
    public void aFailedFileFetchLeavesNothingThatANextFetchTakesAsDone() {
        String url = server.getUrl() + "/mobile/archive/android/no-such-alarm.mp3";
        // Both calls must give null, so the first failure cannot leave a file that the second
        // takes as already downloaded.
        assertNull(FileDownloadHelper.downloadFile(url, "setting", "no-such-alarm.mp3", app));
        assertNull(FileDownloadHelper.downloadFile(url, "setting", "no-such-alarm.mp3", app));
        assertFalse(new File(app.getDir("setting", Context.MODE_PRIVATE), "no-such-alarm.mp3").exists());
    }

    @Test
    public void aProgrammeWithNoSectionsYetShowsNoLatestDateAndStillPlaysWithoutACrash() throws Exception {
        runUpdate();
        Path catalogue = data.toPath().resolve("catalogue.json");
        String json = new String(Files.readAllBytes(catalogue), StandardCharsets.UTF_8)
                .replace("\"programs\": [", "\"programs\": [{\"pid\": 103, \"cid\": 1, \"name\": \"Late Debate\", \"hosts\": \"Eve Lam\", \"type\": 1, \"sequence\": 3, \"updated\": \"20240310090000\"},");
        Files.write(catalogue, json.getBytes(StandardCharsets.UTF_8));
        runUpdate();
        // If programme 103 is not found, late stays null and the next line throws
        // NullPointerException instead of failing an assertion.
        ProgramBean late = null;
        for (ProgramBean p : new ArchiveProgramDao().getPrograms(1))
            if (p.getPid() == 103) late = p;
        assertNull(late.getLatestSectionDateStr()); // not 1970-01-01
        // as ProgramListFragment.playProgram hands it on
        ARPlaybackManager.getInstance().setupPlaylist(app, late, late.getLatestSectionDate(), 0, MediaType.ArchiveClip);
        FavoriteDAO.insert(103); // and as a favourite
        // get(0) takes 103 to be the first favourite the DAO returns.
        assertNull(FavoriteDAO.fetchAll().get(0).getLatestSectionDateStr());
    }

    private void runUpdate() {
        runUpdate(app);
    }

    /** Runs the content update as Android would run the service that it starts. */
    public static void runUpdate(Application app) {
        // Robolectric records a started service instead of running it, so the intent is taken from
        // the shadow and the service is built by hand.
        assertTrue(ContentUpdateManager.getInstance().triggerUpdate(app, false));
        Intent intent = shadowOf(app).getNextStartedService();
        ContentUpdateService service = Robolectric.buildService(ContentUpdateService.class, intent).create().get();
        // Called directly on the test thread rather than through the service's own start path.
        service.onHandleIntent(intent);
        // The update broadcast is queued on the paused main looper; without this idle the receiver
        // would not count it before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
