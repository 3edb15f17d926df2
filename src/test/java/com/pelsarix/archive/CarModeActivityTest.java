/*
 * Drives CarModeActivity under Robolectric against the catalogue that StubBackend serves. It
 * checks that the car controls, the bottom sheet's channel, favourites and downloads lists, and a
 * favourite programme's day list all end up in the PlaybackInfo of the shared ARPlaybackManager
 * singleton. Each test signs in as a member in setUp and seeds what it needs through the app's own
 * DAOs and managers. It then clicks views and calls StubBackend.idle() so that queued main-thread
 * work and background results settle before it asserts.
 */
package com.pelsarix.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelsarix.archive.bean.PlaylistBean;
import com.pelsarix.archive.bean.ProgramBean;
import com.pelsarix.archive.bean.SectionBean;
import com.pelsarix.archive.dao.ArchiveProgramDao;
import com.pelsarix.archive.dao.PlaylistDao;
import com.pelsarix.archive.database.ProgramDataCache;
import com.pelsarix.archive.fragment.CarBottomFragment;
import com.pelsarix.archive.fragment.CarSectionListFragment;
import com.pelsarix.archive.fragment.MainTabsTest;
import com.pelsarix.archive.fragment.SearchFragmentTest;
import com.pelsarix.archive.manager.ARPlaybackManager;
import com.pelsarix.archive.manager.ARPlaybackManager.MediaType;
import com.pelsarix.archive.manager.ARPlaybackManager.PlaybackInfo;
import com.pelsarix.archive.manager.ARPlaybackManager.PlaybackState;
import com.pelsarix.archive.manager.ChannelLoader;
import com.pelsarix.archive.manager.ChannelLoaderTest;
import com.pelsarix.archive.manager.DownloadListManager;
import com.pelsarix.archive.manager.FavoriteListManager;
import com.pelsarix.archive.service.ARPlaybackService;
import com.pelsarix.archive.service.PlaybackService;
import com.pelsarix.archive.util.DateUtil;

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
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import server.ArchiveServer;

/** Car mode as MainActivity opens it, on the catalogue and channels of the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CarModeActivityTest {
    /**
     * Menu item id passed to clickMenuItem on MainActivity; the test asserts that this click
     * starts CarModeActivity.
     */
    private static final int MENU_CAR_MODE = 5;

    /**
     * Holds the fake downloaded clip files; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private ArchiveServer server;
    private ARPlaybackService service;

    @Before
    public void setUp() throws Exception {
        server = StubBackend.startWithCatalogue();
        // Favourites are cleaned up before any test adds one; favouriteDays then expects exactly
        // one favourite row.
        FavoriteListManager.cleanUp();
        service = StubBackend.playbackService();
        MainTabsTest.loginAsMember(app);
    }

    @After
    public void tearDown() {
        // Playback is stopped before the server it may stream from goes down.
        service.stopPlayback();
        StubBackend.stop(server);
    }

    @Test
    public void mainActivityOpensCarModeWhoseControlsActOnThePlayingClips() throws Exception {
        // The clips of one day become downloaded items, so the playlist has indexes 0 and 1.
        downloadDay();
        MainActivity main = MainTabsTest.start();
        ArrayList<PlaylistBean> clips = DownloadListManager.getInstance().getDownloadItems();
        // Playback starts at index 0 before car mode opens, so the car screen must show this
        // existing playback rather than start its own.
        ARPlaybackManager.getInstance().playList(clips, 0, MediaType.DownloadedClip, "Play", null, main, "test", true);
        StubBackend.idle();

        shadowOf(main).clickMenuItem(MENU_CAR_MODE);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CarModeActivity.class.getName(), intent.getComponent().getClassName());
        CarModeActivity car = Robolectric.buildActivity(CarModeActivity.class, intent).setup().get();
        StubBackend.idle();
        // Called directly so the layout is refreshed from the current PlaybackInfo before the
        // texts are read.
        car.updatePlaybackLayout();
        PlaybackInfo info = ARPlaybackManager.getInstance().getPlaybackInfo();
        assertEquals(View.VISIBLE, car.findViewById(R.id.controlsPanel).getVisibility());
        // The song line joins the clip's name and title with one space, and the time line ends
        // with the title of the following clip, here clips.get(1).
        assertEquals(clips.get(0).getName() + " " + clips.get(0).getTitle(),
                text(car, R.id.songText));
        assertTrue(text(car, R.id.timeText).endsWith(clips.get(1).getTitle()));
        // On this screen nextButton toggles pause and play while playButton skips forward, as the
        // clicks below show; at index 0 of two, previous is off and skipping is on.
        assertTrue(!car.findViewById(R.id.previousButton).isEnabled() && car.findViewById(R.id.playButton).isEnabled());

        car.findViewById(R.id.nextButton).performClick(); // pause
        assertEquals(PlaybackState.Pause, info.getPlayingState());
        car.findViewById(R.id.nextButton).performClick(); // play on
        assertEquals(PlaybackState.Playing, info.getPlayingState());
        car.findViewById(R.id.playButton).performClick(); // next
        StubBackend.idle();
        // Index 1 is the last of two clips, so skipping is now off and previous is on.
        assertEquals(1, info.getPlayingIndex());
        assertEquals(PlaybackState.Playing, info.getPlayingState());
        assertTrue(car.findViewById(R.id.previousButton).isEnabled() && !car.findViewById(R.id.playButton).isEnabled());
        car.findViewById(R.id.previousButton).performClick();
        StubBackend.idle();
        assertEquals(0, info.getPlayingIndex());
    }

    @Test
    public void aChannelPickedInTheSheetPlays() throws Exception {
        loadChannels();
        CarModeActivity car = Robolectric.buildActivity(CarModeActivity.class).setup().get();
        StubBackend.idle();
        // The sheet is looked up by the fragment tag "bottomMenu" that CarModeActivity adds during
        // setup.
        CarBottomFragment sheet = (CarBottomFragment) car.getSupportFragmentManager().findFragmentByTag("bottomMenu");
        View channel = sheet.getView().findViewById(R.id.button_six);
        // Earlier service starts are cleared so that the next started service is the one this
        // click causes.
        shadowOf(app).clearStartedServices();
        channel.performClick();
        StubBackend.idle();

        PlaybackInfo info = ARPlaybackManager.getInstance().getPlaybackInfo();
        assertEquals(MediaType.LiveChannel, info.getMediaType());
        // button_six maps to channel key "903", one of the three channels that loadChannels waited
        // for.
        assertEquals("903", info.getChannelKey());
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals(PlaybackService.class.getName(), play.getComponent().getClassName());
        // Live playback is requested from PlaybackService through a MEDIA_PLAY key event, and the
        // tapped channel button is then disabled.
        assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY, ((KeyEvent) play.getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getKeyCode());
        assertTrue(!channel.isEnabled());
    }

    @Test
    public void aFavouriteProgrammesSectionsComeFromTheApiAndATappedDayPlaysItsOwnClip() throws Exception {
        // The first programme of the catalogue; favouriteDays makes it the only favourite.
        ProgramBean program = new ArchiveProgramDao().getPrograms(1).get(0);
        RecyclerView dates = favouriteDays(program).getView().findViewById(R.id.expandableListView);
        ProgramDataCache cache = new ProgramDataCache(app);
        // Opening the section list fetched the programme's sections into ProgramDataCache, and the
        // list shows one row per cached date.
        assertTrue(cache.hasSections(program.getPid()));
        assertEquals(cache.getProgramDates(program.getPid(), true).size(), dates.getAdapter().getItemCount());
        // Rows run newest first, so position 0 is the cache's latest date, and its first clip is
        // the one expected below.
        dates.findViewHolderForAdapterPosition(0).itemView.performClick(); // the newer of two days
        StubBackend.idle();

        PlaybackInfo info = ARPlaybackManager.getInstance().getPlaybackInfo();
        assertEquals(MediaType.ArchiveClip, info.getMediaType());
        assertEquals(program.getPid(), info.getProgramId());
        assertEquals(cache.getLatestDate(program.getPid()), info.getSection().getSectionDate());
        assertTrue(info.getCurrentDataSource(app).endsWith("/media/101_20240305_1.wav"));
        assertEquals(PlaybackState.Playing, info.getPlayingState());
    }

    @Test
    public void nextFromTheLastClipOfADayPlaysTheFollowingDay() throws Exception {
        // Position 1 is the older of the two days and has two clips, so one skip reaches its
        // second clip and a second skip crosses into the newer day.
        CarSectionListFragment sections = favouriteDays(new ArchiveProgramDao().getPrograms(1).get(0));
        CarModeActivity car = (CarModeActivity) sections.requireActivity();
        RecyclerView dates = sections.getView().findViewById(R.id.expandableListView);
        dates.findViewHolderForAdapterPosition(1).itemView.performClick(); // 2024-03-04, two clips
        StubBackend.idle();
        car.findViewById(R.id.playButton).performClick(); // next
        StubBackend.idle();
        car.findViewById(R.id.playButton).performClick(); // next, into 2024-03-05
        StubBackend.idle();

        PlaybackInfo info = ARPlaybackManager.getInstance().getPlaybackInfo();
        // The index counts across days: clips 0 and 1 of the older day, then 2 for the first clip
        // of the newer one.
        assertEquals(2, info.getPlayingIndex());
        assertTrue(info.getCurrentDataSource(app).endsWith("/media/101_20240305_1.wav"));
        assertEquals(PlaybackState.Playing, info.getPlayingState());
    }

    @Test
    public void aDownloadedClipPlaysFromTheSheet() throws Exception {
        downloadDay();
        CarModeActivity car = Robolectric.buildActivity(CarModeActivity.class).setup().get();
        StubBackend.idle();
        CarBottomFragment sheet = (CarBottomFragment) car.getSupportFragmentManager().findFragmentByTag("bottomMenu");
        // button_three switches the sheet's list to downloads. findViewHolderForAdapterPosition
        // returns null until the RecyclerView is measured and laid out, hence layout().
        sheet.getView().findViewById(R.id.button_three).performClick();
        StubBackend.idle();
        RecyclerView downloads = sheet.getView().findViewById(R.id.recycler_view);
        layout(downloads);
        assertEquals(2, downloads.getAdapter().getItemCount());
        // Tapping position 1 starts the downloaded list at its second clip.
        downloads.findViewHolderForAdapterPosition(1).itemView.performClick();
        StubBackend.idle();

        PlaybackInfo info = ARPlaybackManager.getInstance().getPlaybackInfo();
        assertEquals(MediaType.DownloadedClip, info.getMediaType());
        assertEquals(1, info.getPlayingIndex());
        assertEquals(PlaybackState.Playing, info.getPlayingState());
    }

    private void downloadDay() throws Exception {
        // Takes one day's sections of the first programme and stores them as a playlist. It then
        // fakes a finished download of each section: a 100-byte file whose path, total size 100
        // and finished size 100 are written to DownloadListManager, so that loadDownloadItem reads
        // the sizes back as equal.
        ProgramBean program = new ArchiveProgramDao().getPrograms(1).get(0);
        Date day = DateUtil.getGeneralFormat().parse("20240304000000");
        ArrayList<SectionBean> sections = new ArchiveProgramDao().getSections(program.getPid(), day);
        new PlaylistDao().insert(program, day, sections, 0, false);
        for (SectionBean section : sections) {
            File file = tmp.newFile("clip" + section.getSequence() + ".mp3");
            Files.write(file.toPath(), new byte[100]);
            DownloadListManager.getInstance().updateItemTotalSizeAndLocalPath(app, 100, file.getPath(), program.getPid(), section.getSid());
            DownloadListManager.getInstance().updateItemFinishedSize(app, 100, program.getPid(), section.getSid());
        }
        DownloadListManager.getInstance().loadDownloadItem(app);
    }

    /** Car mode opened on a favourite programme's days, as the sheet lists them, laid out. */
    private CarSectionListFragment favouriteDays(ProgramBean program) throws Exception {
        // The favourite is added before the activity is built, so the sheet's favourites list,
        // opened with button_two, shows it as its single row.
        FavoriteListManager.getInstance().addProgram(app, program.getPid());
        CarModeActivity car = Robolectric.buildActivity(CarModeActivity.class).setup().get();
        StubBackend.idle();
        CarBottomFragment sheet = (CarBottomFragment) car.getSupportFragmentManager().findFragmentByTag("bottomMenu");
        sheet.getView().findViewById(R.id.button_two).performClick();
        StubBackend.idle();
        RecyclerView favourites = sheet.getView().findViewById(R.id.recycler_view);
        layout(favourites);
        assertEquals(1, favourites.getAdapter().getItemCount());
        favourites.findViewHolderForAdapterPosition(0).itemView.performClick();
        StubBackend.idle();

        // Tapping the favourite adds the day list as a child fragment of the sheet under
        // "carModeBookmarkSection". Its dates arrive later, so the test waits until the adapter
        // has rows before laying it out.
        CarSectionListFragment sections = (CarSectionListFragment) sheet.getChildFragmentManager()
                .findFragmentByTag("carModeBookmarkSection");
        RecyclerView dates = sections.getView().findViewById(R.id.expandableListView);
        StubBackend.waitFor(() -> dates.getAdapter().getItemCount() > 0);
        layout(dates);
        return sections;
    }

    private void loadChannels() throws Exception {
        // The loader that is shared across tests is reset before this load. The listener built by
        // ChannelLoaderTest.noting appends each message to heard, and the first message must
        // report three channels.
        StubBackend.resetChannelLoader();
        List<String> heard = new ArrayList<>();
        ChannelLoader.getInstance().load(true, ChannelLoaderTest.noting(heard));
        // Each poll idles the main looper so the result callback can run; the wait ends at the
        // first message.
        SearchFragmentTest.waitFor(() -> {
            StubBackend.idle();
            return !heard.isEmpty();
        });
        assertEquals("loaded 3", heard.get(0));
    }

    private static void layout(RecyclerView list) {
        // A fixed 1080 by 1920 size is enough for the visible rows to get view holders, which the
        // callers then click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertNotNull(list.getAdapter());
    }

    private static String text(CarModeActivity car, int id) {
        // Reads the text of a TextView found by id.
        return ((android.widget.TextView) car.findViewById(id)).getText().toString();
    }
}
