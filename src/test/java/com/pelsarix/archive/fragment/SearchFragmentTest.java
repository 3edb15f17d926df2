/*
 * Robolectric tests that drive MainActivity's search tab as a logged-in member against an
 * ArchiveServer that StubBackend starts with its catalogue. searchMorningsMonths types "morning",
 * waits for the single programme found and opens its month dialog. Each test then picks the first
 * month, waits for the date headers, expands some of them and clicks rows, then checks
 * ARPlaybackManager's playback info or PlaylistDao's stored clips. holder lays the RecyclerView
 * out before every lookup so the rows it asks for are bound. waitFor polls while idling the main
 * looper, because the answers are delivered there from other threads.
 */
package com.pelsarix.archive.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsarix.archive.MainActivity;
import com.pelsarix.archive.R;
import com.pelsarix.archive.StubBackend;
import com.pelsarix.archive.adapter.ExpandableProgramAdapter;
import com.pelsarix.archive.bean.PlaylistBean;
import com.pelsarix.archive.dao.PlaylistDao;
import com.pelsarix.archive.manager.ARPlaybackManager;
import com.pelsarix.archive.manager.ARPlaybackManager.PlaybackInfo;
import com.pelsarix.archive.manager.ARPlaybackManager.PlaybackState;
import com.pelsarix.archive.retrofit.response.ExpandableProgramDateBean;
import com.pelsarix.archive.service.ARPlaybackService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import server.ArchiveServer;

/** Searching a programme's sections by month from MainActivity's search, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {
    /**
     * Used to log the member in and to resolve the playing data source into a URL.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ArchiveServer server;
    private ARPlaybackService service;

    @Before
    public void setUp() {
        // Each test gets its own server with the catalogue, so downloads and playback from one
        // test do not reach the next.
        server = StubBackend.startWithCatalogue();
        service = StubBackend.playbackService();
    }

    @After
    public void tearDown() {
        // Any playback a test started is stopped before its server is stopped.
        service.stopPlayback();
        StubBackend.stop(server);
    }

    @Test
    public void aMemberFindsAProgrammesSectionsOfAMonthPlaysOneAndDownloadsADay() throws Exception {
        MainActivity main = searchMorningsMonths();
        // The latest dialog is the month list opened by imageButton_more in searchMorningsMonths.
        ListView months = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("March 2024", months.getAdapter().getItem(0));
        // A null view and id 0 are enough to select position 0, March 2024. Idling then delivers
        // the choice so the section search can start.
        months.performItemClick(null, 0, 0);
        StubBackend.idle();

        RecyclerView sections = main.findViewById(R.id.searchResult).findViewById(R.id.recycler_view);
        // Two collapsed date headers (5 and 4 March) must be present, and row 0 must already be a
        // header rather than a section.
        waitFor(() -> header(sections, 0) != null && sections.getAdapter().getItemCount() == 2);
        assertEquals("2024-03-05", header(sections, 0).getDisplayDate());
        // 2 headers plus 5 March's 2 sections gives 4 rows: 0 is 5 March, 1 and 2 are its
        // sections, 3 is the 4 March header.
        holder(sections, 0).findViewById(R.id.expand).performClick(); // 5 March: two sections
        assertEquals(4, sections.getAdapter().getItemCount());
        // Row 2 is the second section of 5 March, so the zero-based playing index is 1 and the
        // file ends in _2.
        holder(sections, 2).performClick(); // its second section
        StubBackend.idle();
        PlaybackInfo info = ARPlaybackManager.getInstance().getPlaybackInfo();
        assertEquals(PlaybackState.Playing, info.getPlayingState());
        assertEquals(1, info.getPlayingIndex());
        assertTrue(info.getCurrentDataSource(app).endsWith("/media/101_20240305_2.wav"));

        holder(sections, 3).findViewById(R.id.ib_download).performClick(); // 4 March, the whole day
        assertEquals(2, new PlaylistDao().getPlaylistItems().size());
        for (PlaylistBean clip : new PlaylistDao().getPlaylistItems()) {
            assertEquals(101, clip.getPid());
            assertEquals("2024-03-04", clip.getSectinDateStr());
        }
        // The header row itself records that its day was queued.
        assertTrue(header(sections, 3).isAddedToDownload());
    }

    @Test
    public void aSectionBelowAHeaderExpandedLaterPlaysItself() throws Exception {
        MainActivity main = searchMorningsMonths();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        StubBackend.idle();
        RecyclerView sections = main.findViewById(R.id.searchResult).findViewById(R.id.recycler_view);
        waitFor(() -> header(sections, 0) != null && sections.getAdapter().getItemCount() == 2);
        // With only 4 March open, the rows are 0 (5 March), 1 (4 March), and 2 and 3 (its
        // sections).
        holder(sections, 1).findViewById(R.id.expand).performClick(); // 4 March: rows 2 and 3
        holder(sections, 3);                                          // its rows are bound
        // Opening 5 March inserts two rows above, which moves the 4 March header to row 3 and its
        // sections to rows 4 and 5.
        holder(sections, 0).findViewById(R.id.expand).performClick(); // 5 March above it opens
        assertEquals("2024-03-04", header(sections, 3).getDisplayDate());
        // The click on row 5 must play 4 March's own second section, not a row from the shifted
        // positions.
        holder(sections, 5).performClick(); // 4 March's second section
        StubBackend.idle();
        PlaybackInfo info = ARPlaybackManager.getInstance().getPlaybackInfo();
        assertEquals(1, info.getPlayingIndex());
        assertTrue(info.getCurrentDataSource(app).endsWith("/media/101_20240304_2.wav"));
    }

    /** A member searches "morning" and opens the month list of the one programme found. */
    private MainActivity searchMorningsMonths() throws Exception {
        // The login is saved before the activity starts, so MainActivity starts with the member's
        // session.
        MainTabsTest.loginAsMember(app);
        MainActivity main = MainTabsTest.start();
        shadowOf(main).clickMenuItem(3); // Search
        ((EditText) main.findViewById(R.id.searchQuery)).setText("morning");
        RecyclerView programs = main.findViewById(R.id.searchPrograms);
        // The filter runs off the main thread, so the count is polled until exactly one programme
        // matches.
        waitFor(() -> programs.getAdapter().getItemCount() == 1);
        holder(programs, 0).findViewById(R.id.imageButton_more).performClick();
        return main;
    }

    /**
     * Returns the adapter item at position when it is a date header, and null for a section row,
     * so callers can also tell the two kinds apart.
     */
    private static ExpandableProgramDateBean header(RecyclerView list, int position) {
        Object item = ((ExpandableProgramAdapter) list.getAdapter()).getItem(position);
        return item instanceof ExpandableProgramDateBean ? (ExpandableProgramDateBean) item : null;
    }

    private static View holder(RecyclerView list, int position) {
        // An exact 1000 by 4000 pixel measure and layout makes the RecyclerView apply pending
        // adapter changes and bind rows. Without it findViewHolderForAdapterPosition can return
        // null and itemView would throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Filtering and the REST call run on threads of their own; their answers come to the main looper. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 100 tries of 50 ms, about 5 seconds. Idling after each sleep runs the callbacks
        // that were posted meanwhile, and the final assert fails the test if the condition never
        // held.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            StubBackend.idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
