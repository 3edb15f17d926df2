/*
 * Exercises playback through ARPlaybackManager's PlaybackInfo, ARPlaybackService and MainActivity,
 * against a server started with the catalogue. Each case sets a playlist on the manager and sets
 * the media type. It then starts playback with startAuthen or startPlayback and idles StubBackend,
 * so authorisation and player setup finish before the asserts. The cases cover a member's
 * programme sections with the now-playing screen, free, downloaded and promo clips, clip removal,
 * PlaybackInfo's index rules and the sleep timer's two choices. Every step reads the same
 * PlaybackInfo from ARPlaybackManager.getInstance(), which is why tearDown stops playback.
 */
package com.pelsarix.archive.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsarix.api881903.API881903Manager;
import com.pelsarix.archive.MainActivity;
import com.pelsarix.archive.NowPlayingActivity;
import com.pelsarix.archive.R;
import com.pelsarix.archive.StubBackend;
import com.pelsarix.archive.bean.FreeClipBean;
import com.pelsarix.archive.bean.PlaylistBean;
import com.pelsarix.archive.bean.PlaylistItem;
import com.pelsarix.archive.bean.ProgramBean;
import com.pelsarix.archive.dao.FreeClipsDao;
import com.pelsarix.archive.manager.ARPlaybackManager;
import com.pelsarix.archive.manager.ARPlaybackManager.MediaType;
import com.pelsarix.archive.manager.ARPlaybackManager.PlaybackInfo;
import com.pelsarix.archive.manager.ARPlaybackManager.PlaybackState;
import com.pelsarix.archive.manager.SleepTimerManager;
import com.pelsarix.archive.manager.UserServiceManager;
import com.pelsarix.archive.util.DateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.ArchiveServer;

@RunWith(RobolectricTestRunner.class)
public class ARPlaybackServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ArchiveServer server;
    private ARPlaybackService service;
    private MainActivity main;

    @Before
    public void setUp() {
        server = StubBackend.startWithCatalogue();
        service = StubBackend.playbackService();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the requests from MainActivity's start finish before a test begins.
        StubBackend.idle();
    }

    @After
    public void tearDown() {
        // Stops playback before the server goes, so the next test starts from a stopped player.
        main.stopPlayback();
        StubBackend.stop(server);
    }

    @Test
    public void memberPlaysAProgrammesSectionsAndMovesThroughThem() throws Exception {
        // Plays programme 101's sections as a logged-in member, starting at the first section.
        playProgramAsMember(101, "20240304000000", 0);
        assertPlaying(0);
        // The playlist holds both sections; item 1 streams the second section's file.
        assertTrue(info().getPlaylistItems().get(1).getStreamPath().endsWith("/media/101_20240304_2.wav"));

        main.findViewById(R.id.statusbar).performClick(); // the status bar opens the now-playing screen
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(NowPlayingActivity.class.getName(), opened.getComponent().getClassName());
        NowPlayingActivity screen = Robolectric.buildActivity(NowPlayingActivity.class, opened).setup().get();
        StubBackend.idle();
        // One list row per section, so two.
        assertEquals(2, ((ListView) screen.findViewById(R.id.playlist)).getAdapter().getCount());
        screen.findViewById(R.id.nextBtn).performClick();
        StubBackend.idle();
        assertPlaying(1);
        assertEquals("Archive - Morning Talk", ((TextView) screen.findViewById(R.id.statusText)).getText().toString());
        // On the last section, next is disabled.
        assertFalse(screen.findViewById(R.id.nextBtn).isEnabled());
        screen.findViewById(R.id.prevBtn).performClick();
        StubBackend.idle();
        assertPlaying(0);
    }

    @Test
    public void freeClipPlaysForAnyoneAndADownloadedClipPlaysItsFile() throws Exception {
        FreeClipBean free = FreeClipsDao.getFreeCLips().get(0);
        ARPlaybackManager.getInstance().setupPlaylist(main, free);
        info().setMediaType(MediaType.FreeClip);
        // A free clip is authorised by its id alone, with no date.
        main.startAuthen(free.getId(), null);
        StubBackend.idle();
        assertPlaying(0);
        assertTrue(info().getCurrentDataSource(app).endsWith("/media/free_9001.wav"));
        main.stopPlayback();

        File clip = new File(app.getFilesDir(), "101_20240304_1.wav");
        Files.copy(new File(StubBackend.DATA, "public/media/101_20240304_1.wav").toPath(), clip.toPath());
        PlaylistBean bean = new PlaylistBean();
        bean.setClipId(7);
        bean.setPid(101);
        bean.setName("Morning Talk");
        bean.setFilePath(clip.getPath());
        ArrayList<PlaylistBean> downloads = new ArrayList<>();
        downloads.add(bean);
        ARPlaybackManager.getInstance().setupPlaylist(downloads, 7, MediaType.DownloadedClip);
        info().setMediaType(MediaType.DownloadedClip);
        server.stop(); // a downloaded clip needs no server
        main.startPlayback();
        StubBackend.idle();
        assertPlaying(0);
        // The data source is the copied file's path, not a server URL.
        assertEquals(clip.getPath(), info().getCurrentDataSource(app));
    }

    @Test
    public void nonPaidUserGetsThePromoClipAfterMaxDemoPlays() {
        FreeClipBean free = FreeClipsDao.getFreeCLips().get(0);
        ARPlaybackManager.getInstance().setupPlaylist(main, free);
        info().setMediaType(MediaType.FreeClip);
        main.startAuthen(free.getId(), null);
        StubBackend.idle();
        assertEquals(MediaType.FreeClip, info().getMediaType());
        main.stopPlayback(); // system_config.json: max_demo 1

        // This second free play goes past max_demo, so the manager switches to PromoClip and plays
        // promo.wav, leaving the promo count at 0.
        info().setMediaType(MediaType.FreeClip);
        main.startAuthen(free.getId(), null);
        StubBackend.idle();
        assertEquals(MediaType.PromoClip, info().getMediaType());
        assertEquals(PlaybackState.Playing, info().getPlayingState());
        assertTrue(info().getCurrentDataSource(app).endsWith("promo.wav"));
        assertEquals(0, info().getPromoCount());
    }

    @Test
    public void removingClipsFromTheNowPlayingList() throws Exception {
        playProgramAsMember(201, "20240305000000", 1);
        assertPlaying(1);

        NowPlayingActivity screen = Robolectric.buildActivity(NowPlayingActivity.class).setup().get();
        StubBackend.idle();
        ListView list = screen.findViewById(R.id.playlist);
        // Measuring and laying out the ListView creates its child rows, so their delete buttons
        // can be clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(1).findViewById(R.id.deleteBtn).performClick(); // the playing clip stays
        // The delete is refused with the delete_fail toast, and the list keeps both clips.
        assertEquals(ShadowToast.getTextOfLatestToast(), screen.getString(R.string.delete_fail));
        assertEquals(2, info().getPlaylistItems().size());
        // Removing row 0, which comes before the playing clip, moves the playing index from 1 to 0
        // while playback goes on.
        list.getChildAt(0).findViewById(R.id.deleteBtn).performClick();
        assertEquals(1, info().getPlaylistItems().size());
        assertPlaying(0);
    }

    @Test
    public void playbackInfoIndexRules() {
        PlaybackInfo info = info();
        ArrayList<PlaylistItem> items = threeClips();
        info.setPlaylistItems(items, MediaType.ArchiveClip);
        // Out-of-range indexes are clamped: 9 with three clips becomes 2, the last one, and -1
        // becomes 0.
        info.setPlayingIndex(9);
        assertEquals(2, info.getPlayingIndex());
        assertFalse(info.canGoNext());
        info.setPlayingIndex(-1);
        assertEquals(0, info.getPlayingIndex());
        assertFalse(info.canGoBack());

        info.setPlayingIndex(1);
        info.setPlayingState(PlaybackState.Playing);
        assertFalse(info.removeClipAt(1)); // the playing clip
        assertEquals(2, info.removeClip(2));
        assertEquals(0, info.removeClip(42));
        assertEquals(1, info.removeClip(1)); // before the playing clip: the index follows it
        assertEquals(0, info.getPlayingIndex());
        // Clip 2, which is playing, is now first in the list the test passed in, matching the
        // index of 0.
        assertEquals(2, items.get(0).getClipId());
        info.setPlayingState(PlaybackState.Stop);
        assertTrue(info.removeClipAt(0)); // stopped, so the current clip may go
        assertEquals(1, items.size());
    }

    @Test
    public void removingTheLastClipWhileStoppedKeepsTheIndexOnAClip() {
        PlaybackInfo info = info();
        ArrayList<PlaylistItem> items = threeClips();
        info.setPlaylistItems(items, MediaType.ArchiveClip);
        info.setMediaType(MediaType.ArchiveClip);
        info.setPlayingIndex(2);
        info.setPlayingState(PlaybackState.Stop);
        assertTrue(info.removeClipAt(2));
        // Removing the last clip while stopped on it moves the index back from 2 to 1, so it still
        // points at a clip, here Clip 2.
        assertEquals(1, info.getPlayingIndex());
        assertEquals("Clip 2", info.getCurrentTitle());
    }

    /** Clips 1 to 3, named "Clip 1" to "Clip 3". */
    private static ArrayList<PlaylistItem> threeClips() {
        ArrayList<PlaylistItem> items = new ArrayList<>();
        for (int id = 1; id <= 3; id++) {
            PlaylistItem item = new PlaylistItem();
            item.setClipId(id);
            item.setProgramName("Clip " + id);
            items.add(item);
        }
        return items;
    }

    @Test
    public void theSleepTimerStopsAClipAtOnceOrWithTheFirstChoiceAtItsEnd() throws Exception {
        // Every source reports 120000 ms, two minutes, so the clip's end falls at a known time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(120000, 0));
        playProgramAsMember(101, "20240304000000", 0);
        UserServiceManager.getInstance().setSleepTimerChoice(1); // stop at once
        sleepTimerRunsOut();
        assertEquals(PlaybackState.Stop, info().getPlayingState());
        assertFalse(service.isPlaying());

        playProgramAsMember(101, "20240304000000", 0);
        UserServiceManager.getInstance().setSleepTimerChoice(0); // finish the current clip
        sleepTimerRunsOut();
        assertPlaying(0);
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES); // the clip's end, not the next section
        assertEquals(PlaybackState.Stop, info().getPlayingState());
        // The index stays at 0, so the player stopped instead of moving on to the next section.
        assertEquals(0, info().getPlayingIndex());
    }

    /** A minute's timer runs out, and its start of the service reaches it. */
    private void sleepTimerRunsOut() {
        SleepTimerManager.start(1, 1);
        // One second past the minute, so the timer's delayed work has surely run.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        List<Intent> started = shadowOf(app).getAllStartedServices();
        // The service start is only recorded, so the latest started intent is handed to
        // onStartCommand by hand.
        service.onStartCommand(started.get(started.size() - 1), 0, 1);
    }

    /** As a programme's page does: the day's sections as the playlist, then their authorisation. */
    private void playProgramAsMember(int pid, String day, int startIndex) throws Exception {
        // Logs in through API881903Manager and saves the token, display name and "srevices" value,
        // so authorisation runs as a member.
        Bundle session = API881903Manager.getInstance().login("member@mail.example", "member-pass");
        UserServiceManager.getInstance().saveUserService(session.getString("token"),
                session.getString("displayName"), session.getInt("srevices"), app);
        ProgramBean program = new ProgramBean();
        program.setPid(pid);
        program.setName(pid == 101 ? "Morning Talk" : "Night Songs");
        Date date = DateUtil.getGeneralFormat().parse(day);
        // startIndex picks the section that plays first in the day's playlist.
        ARPlaybackManager.getInstance().setupPlaylist(main, program, date, startIndex, MediaType.ArchiveClip);
        info().setMediaType(MediaType.ArchiveClip);
        main.startAuthen(pid, date);
        StubBackend.idle();
    }

    private PlaybackInfo info() {
        return ARPlaybackManager.getInstance().getPlaybackInfo();
    }

    private void assertPlaying(int index) {
        assertEquals(PlaybackState.Playing, info().getPlayingState());
        assertEquals(index, info().getPlayingIndex());
        // Checks the service's player itself, not just the state PlaybackInfo records.
        assertTrue(service.isPlaying());
    }
}
