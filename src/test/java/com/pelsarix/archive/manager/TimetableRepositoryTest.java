/*
 * Checks when TimetableRepository fetches the timetable again and what it keeps after a failed
 * update, against a local ArchiveServer serving a temporary copy of the data. Between calls to
 * requestUpdate, the test edits data/timetable.json on disk. It then waits for the
 * SectionUpdateListener callbacks collected in heard and reads back the timetable the repository
 * holds. A renamed programme shows whether a fetch happened: the new name appears only after a
 * forced update, and a forced update made to fail by renumbering channel 4 leaves the earlier name
 * in place.
 */
package com.pelsarix.archive.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelsarix.archive.StubBackend;
import com.pelsarix.archive.listener.SectionUpdateListener;
import com.pelsarix.archive.retrofit.response.restful.bean.ApiConstant;
import com.pelsarix.archive.util.DateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import server.ArchiveServer;

/** When the repository fetches the timetable again, and what it holds after a failed update. */
@RunWith(RobolectricTestRunner.class)
public class TimetableRepositoryTest {
    private static final int ORCHESTRA = ApiConstant.CHANNEL_ID_903;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Callback log shared by the listener and update(); it is cleared before each request, so each
     * expected list covers that request alone.
     */
    private final List<String> heard = new ArrayList<>();
    private ArchiveServer server;
    private Path timetable;

    @Before
    public void setUp() throws Exception {
        // The server serves a copy inside the temporary folder, so replace() can rewrite
        // timetable.json without touching the shared data; timetable points at that copy.
        server = StubBackend.start(StubBackend.copyData(tmp.newFolder("data")));
        timetable = new File(tmp.getRoot(), "data/timetable.json").toPath();
    }

    @After
    public void tearDown() {
        StubBackend.stop(server);
    }

    @Test
    public void onlyAForcedUpdateFetchesTodaysTimetableAgainAndAFailedOneKeepsWhatIsHeld() throws Exception {
        TimetableRepository repository = TimetableRepository.getInstance();
        repository.setSectionUpdateListener(new SectionUpdateListener() {
            @Override
            public void onUpdated() {
                heard.add("updated");
            }

            @Override
            public void onUpdateFinished(boolean updated) {
                heard.add("finished " + updated);
            }
        });
        String today = DateUtil.getFormat("yyyy-MM-dd").format(new Date());

        replace("Quiet Hours", "Small Hours");
        update(repository, true, "updated", "finished true");
        // The channel gives seven entries here, and the first equals today's date in the
        // yyyy-MM-dd form computed above.
        assertEquals(7, repository.getChannelNames(ORCHESTRA).size());
        assertEquals(today, repository.getChannelNames(ORCHESTRA).get(0));
        assertEquals("Small Hours", firstProgramme(repository, today));

        replace("Small Hours", "Quiet Hours");
        // Without force the edited file is not read: only "finished true" is heard, with no
        // "updated", and the earlier name stays.
        update(repository, false, "finished true"); // today's timetable is held
        assertEquals("Small Hours", firstProgramme(repository, today));

        replace("\"channel_id\": 4", "\"channel_id\": 9"); // channel 4 is not found: the update fails
        // A failed forced update reports finished false with no "updated", and the held timetable
        // stays instead of being emptied.
        update(repository, true, "finished false");
        assertEquals("Small Hours", firstProgramme(repository, today));

        replace("\"channel_id\": 9", "\"channel_id\": 4");
        update(repository, true, "updated", "finished true");
        assertEquals("Quiet Hours", firstProgramme(repository, today));
    }

    private void update(TimetableRepository repository, boolean force, String... expected) throws InterruptedException {
        heard.clear();
        repository.requestUpdate(force);
        // Polls up to 200 times at 50 ms, about ten seconds, until a finished entry arrives;
        // idling the main looper each round lets the callbacks posted to it run. A timeout ends
        // the loop quietly and the assert below then fails.
        for (int i = 0; i < 200 && heard.stream().noneMatch(s -> s.startsWith("finished")); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The comparison is ordered, so "updated" must arrive before "finished".
        assertEquals(Arrays.asList(expected), heard);
    }

    private static String firstProgramme(TimetableRepository repository, String date) {
        // Takes the first programme of that date's list; an empty list throws here instead of
        // returning a name.
        return repository.getTimetable(ORCHESTRA, date).get(0).getProgramName();
    }

    private void replace(String from, String to) throws Exception {
        String json = new String(Files.readAllBytes(timetable), StandardCharsets.UTF_8);
        // Requiring the text to be present stops a replace that would silently change nothing, for
        // example if an earlier step had already swapped it.
        assertTrue(json.contains(from));
        Files.write(timetable, json.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }
}
