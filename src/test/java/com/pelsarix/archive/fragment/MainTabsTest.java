/*
 * Drives MainActivity's home, category, favourite and download tabs, and its live channel
 * fragment, under Robolectric. Each test runs on its own copy of the shipped data, served by a
 * local ArchiveServer. setUp runs AsyncTasks inline and gives every clip a 60 s duration. It edits
 * the copied catalogue so one clip falls on yesterday, starts the server, logs out, runs a
 * catalogue update and clears playback and favourites before binding the playback service. The
 * helpers selectTab, programList and start idle the main looper after each step, so posted work
 * has run before any assertion.
 */
package com.pelsarix.archive.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pelsarix.api881903.API881903Manager;
import com.pelsarix.archive.MainActivity;
import com.pelsarix.archive.NowPlayingActivity;
import com.pelsarix.archive.R;
import com.pelsarix.archive.StubBackend;
import com.pelsarix.archive.adapter.ChannelAdapter;
import com.pelsarix.archive.bean.DownloadItem;
import com.pelsarix.archive.bean.PlaylistBean;
import com.pelsarix.archive.bean.ProgramBean;
import com.pelsarix.archive.bean.ProgramDateBean;
import com.pelsarix.archive.bean.SectionBean;
import com.pelsarix.archive.dao.ArchiveProgramDao;
import com.pelsarix.archive.dao.PlaylistDao;
import com.pelsarix.archive.helper.DownloadClipHelper;
import com.pelsarix.archive.manager.ARPlaybackManager;
import com.pelsarix.archive.manager.ARPlaybackManager.PlaybackInfo;
import com.pelsarix.archive.manager.ARPlaybackManager.PlaybackState;
import com.pelsarix.archive.manager.DownloadListManager;
import com.pelsarix.archive.manager.FavoriteListManager;
import com.pelsarix.archive.manager.UserServiceManager;
import com.pelsarix.archive.observable.ChannelDataObservable;
import com.pelsarix.archive.retrofit.response.restful.bean.ChannelBean;
import com.pelsarix.archive.service.ARPlaybackService;
import com.pelsarix.archive.service.ContentUpdateServiceTest;
import com.pelsarix.archive.service.DownloadClipService;
import com.pelsarix.archive.util.DateUtil;
import com.pelsarix.cricommonlibrary.eventbanner.EventBannerView;
import com.pelsarix.cricommonlibrary.eventbanner.MobileActionUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import server.ArchiveServer;

/** The four tabs as MainActivity hosts them, on the catalogue synced from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    /**
     * Menu item that toggles edit mode: the first click enters it, and the second applies the
     * selected deletions and leaves it.
     */
    private static final int MENU_EDIT = 1;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private ArchiveServer server;
    private File data;
    private ARPlaybackService service;

    @Before
    public void setUp() throws Exception {
        // AsyncTasks run on the calling thread, so loads and downloads finish inside the call that
        // starts them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Every media source reports a 60000 ms duration, so the media player shadow can prepare
        // any clip without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The data is copied so this test can edit it without touching the shipped folder.
        data = StubBackend.copyData(tmp.newFolder("data"));
        // the second part of Night Songs on 5 March is moved to yesterday: the one latest clip
        Path catalogue = data.toPath().resolve("catalogue.json");
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        String day = DateUtil.getURLAuthorizeDateFormat().format(yesterday.getTime());
        // The search text must match the catalogue exactly, spacing included. Otherwise replace
        // leaves the file unchanged, and the home test finds no latest clip. The new date keeps
        // the time of day at zero.
        String json = new String(Files.readAllBytes(catalogue), StandardCharsets.UTF_8)
                .replace("\"sid\": 2014, \"pid\": 201, \"title\": \"Night Songs part 2\", \"date\": \"20240305000000\"",
                        "\"sid\": 2014, \"pid\": 201, \"title\": \"Night Songs part 2\", \"date\": \"" + day + "000000\"");
        Files.write(catalogue, json.getBytes(StandardCharsets.UTF_8));
        server = StubBackend.start(data);
        UserServiceManager.getInstance().logout(app);
        // runUpdate syncs the catalogue from this server into the local database the tabs read, so
        // it must follow start.
        ContentUpdateServiceTest.runUpdate(app);
        // These managers are singletons that outlive a test's application, so playback and
        // favourites left by an earlier test are cleared.
        ARPlaybackManager.cleanUp();
        FavoriteListManager.cleanUp();
        service = StubBackend.playbackService();
    }

    @After
    public void tearDown() {
        // Playback is stopped before the server, and stopping it also releases the service bound
        // in setUp.
        service.stopPlayback();
        StubBackend.stop(server);
    }

    @Test
    public void browseACategoryToAProgrammesSectionsAndPlayOne() throws Exception {
        loginAsMember(app);
        MainActivity main = start();
        ViewPager pager = selectTab(main, 1).getView().findViewById(R.id.pager);
        // The first category is Talk, with two programmes and Morning Talk first.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Talk", pager.getAdapter().getPageTitle(0));
        ListView programs = programList(pager, 0);
        assertEquals(2, programs.getAdapter().getCount());
        assertEquals("Morning Talk", ((ProgramBean) programs.getAdapter().getItem(0)).getName());

        // navigateBtn opens the programme's detail fragment, and idling lets that fragment
        // transaction run.
        row(programs, 0).findViewById(R.id.navigateBtn).performClick();
        StubBackend.idle();
        ProgramDetailFragment detail = (ProgramDetailFragment) main.getSupportFragmentManager()
                .findFragmentByTag(ARProgramFragment.PROGRAM_DETAIL_FRAG);
        ExpandableListView dates = detail.getView().findViewById(R.id.programlist);
        assertEquals(2, dates.getExpandableListAdapter().getGroupCount());
        // The detail shows two dates, newest first.
        assertEquals("2024-03-05", ((ProgramDateBean) dates.getExpandableListAdapter().getGroup(0)).getDisplayDate());

        dates.expandGroup(0);
        // The flat position counts group headers. With group 0 expanded at the top, its header is
        // 0, child 0 is 1 and child 1 is 2.
        int flat = dates.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1));
        dates.performItemClick(dates, flat, 0);
        StubBackend.idle();
        PlaybackInfo info = ARPlaybackManager.getInstance().getPlaybackInfo();
        assertEquals(PlaybackState.Playing, info.getPlayingState());
        // The playing index matches the clicked child 1, the second part of that day.
        assertEquals(1, info.getPlayingIndex());
        assertTrue(info.getCurrentDataSource(app).endsWith("/media/101_20240305_2.wav"));
        // Playing a section also opens NowPlayingActivity.
        assertEquals(NowPlayingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeListsFreeAndLatestClipsAndItsBannersOpenAPageOrAVideo() throws Exception {
        MainActivity main = start();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_HOME);
        ListAdapter free = null;
        ListAdapter latest = null;
        // The home fragment hosts both lists as child fragments, found by type rather than by tag.
        for (Fragment page : home.getChildFragmentManager().getFragments()) {
            if (page instanceof FreeListFragment) free = ((FreeListFragment) page).getListAdapter();
            if (page instanceof NewListFragment) latest = ((NewListFragment) page).getListAdapter();
        }
        assertEquals(2, free.getCount());
        assertEquals(1, latest.getCount()); // only the clip of the last seven days
        assertEquals("Night Songs part 2", ((SectionBean) latest.getItem(0)).getTitle());

        // the banners come from the server on a thread of their own
        List<EventBannerView> banners = new ArrayList<>();
        // The loop polls up to 100 times at 50 ms, about 5 s, idling each time because the banners
        // post back to the main looper. collect walks the whole view tree.
        for (int i = 0; i < 100 && banners.isEmpty(); i++) {
            Thread.sleep(50);
            StubBackend.idle();
            collect(home.eventBannerView, banners);
        }
        assertEquals(3, banners.size()); // webview, video, noaction
        ((ViewGroup) banners.get(0)).getChildAt(0).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals("https://www.radio.example/archive", page.getDataString());

        ((ViewGroup) banners.get(1)).getChildAt(0).performClick();
        StubBackend.idle();
        DialogFragment confirm = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubBackend.idle();
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals("https://video.radio.example/archive.mp4", video.getDataString());
        assertEquals("video/*", video.getType());
    }

    @Test
    public void favouritesAreAddedFromACategoryListedNewestFirstAndDeletedInEditMode() throws Exception {
        loginAsMember(app);
        MainActivity main = start();
        ListView programs = programList(selectTab(main, 1).getView().findViewById(R.id.pager), 0);
        // A member's button bookmarks a programme rather than playing a demo, and both programmes
        // are added in order.
        row(programs, 0).findViewById(R.id.demoBtn).performClick(); // a member's button bookmarks
        row(programs, 1).findViewById(R.id.demoBtn).performClick();

        TabFragment tab = (TabFragment) selectTab(main, 2);
        ListView favourites = tab.getView().findViewById(R.id.favoritelist);
        // The list is newest first, so the second programme added comes before the first.
        assertArrayEquals(new String[] {"City Forum", "Morning Talk"}, names(favourites));
        assertEquals(View.VISIBLE, favourites.getVisibility()); // not the empty message

        shadowOf(main).clickMenuItem(MENU_EDIT);
        // In edit mode a click selects the row instead of opening it.
        favourites.performItemClick(row(favourites, 0), 0, 0);
        shadowOf(main).clickMenuItem(MENU_EDIT); // done: the selected programme goes
        assertArrayEquals(new String[] {"Morning Talk"}, names(favourites));
        assertFalse(tab.isFavEditing());
        // Clearing the in-memory list and reloading it from the database shows the deletion was
        // stored, not only shown.
        FavoriteListManager.cleanUp();
        FavoriteListManager.getInstance().loadFromDB(app);
        assertEquals(1, FavoriteListManager.getInstance().getFavoriteItems().size());
    }

    @Test
    public void noFavouriteIsAddedBeyondTheConfiguredMaximum() throws Exception {
        // The limit is set to 1 in the preferences that loadConfig reads. The second bookmark must
        // then be refused with the favorite_full toast, and its programme must stay unmarked.
        app.getSharedPreferences("systemconfigpref", 0).edit().putInt("max_favorite_item", 1).commit();
        UserServiceManager.getInstance().loadConfig(app);
        loginAsMember(app);
        MainActivity main = start();
        ListView programs = programList(selectTab(main, 1).getView().findViewById(R.id.pager), 0);
        row(programs, 0).findViewById(R.id.demoBtn).performClick();
        row(programs, 1).findViewById(R.id.demoBtn).performClick();

        assertEquals(main.getString(R.string.favorite_full), ShadowToast.getTextOfLatestToast());
        assertEquals(1, FavoriteListManager.getInstance().getFavoriteItems().size());
        assertFalse(((ProgramBean) programs.getAdapter().getItem(1)).getAddedToFavorite());
        // UserServiceManager keeps the loaded config, so it is reloaded after clearing the
        // preferences to restore the default limit.
        app.getSharedPreferences("systemconfigpref", 0).edit().clear().commit();
        UserServiceManager.getInstance().loadConfig(app);
    }

    @Test
    public void aMemberDownloadsADayPlaysItOfflineAndDeletesAClip() throws Exception {
        loginAsMember(app);
        MainActivity main = start();
        downloadTheFirstDay(main);

        // Android starts the service that each stored URL asks for
        int started = 0;
        // The loop drains every started service intent. Only DownloadClipService intents are
        // created and given a start command, with start ids 1, 2 and so on: one per clip of the
        // downloaded day.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (DownloadClipService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(DownloadClipService.class, intent).create().startCommand(0, ++started);
                StubBackend.idle();
            }
        }
        assertEquals(2, started);
        DownloadListManager downloads = DownloadListManager.getInstance();
        assertFalse(downloads.isDownloading());
        assertEquals(2, downloads.getDownloadItems().size());
        for (PlaylistBean clip : downloads.getDownloadItems()) {
            assertTrue(clip.isDownloaded());
            File file = new File(clip.getFilePath());
            assertEquals(new File(app.getFilesDir(), "clips"), file.getParentFile());
            // Each saved file must sit in the clips folder and be as long as the served media file
            // of its sequence.
            assertEquals(new File(data, "public/media/101_20240305_" + clip.getSequence() + ".wav").length(), file.length());
        }

        DownloadFragment tab = (DownloadFragment) selectTab(main, 3);
        ListView list = tab.getView().findViewById(R.id.downloadlist);
        PlaylistBean first = (PlaylistBean) list.getAdapter().getItem(0);
        // The server is stopped before the click, so playback must come from the local file path.
        server.stop(); // offline
        list.performItemClick(row(list, 0), 0, 0);
        StubBackend.idle();
        assertEquals(PlaybackState.Playing, ARPlaybackManager.getInstance().getPlaybackInfo().getPlayingState());
        assertEquals(first.getFilePath(), ARPlaybackManager.getInstance().getPlaybackInfo().getCurrentDataSource(app));
        main.stopPlayback();

        shadowOf(main).clickMenuItem(MENU_EDIT);
        list.performItemClick(row(list, 0), 0, 0);
        // The second edit click deletes the selected clip from disk and from the list, which
        // leaves 1 row.
        shadowOf(main).clickMenuItem(MENU_EDIT); // delete
        assertFalse(new File(first.getFilePath()).exists());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aDownloadCancelledMidwayKeepsWhatItSavedAndResumesAfterIt() throws Exception {
        // Each clip is rewritten as 8192 zero bytes, so its download needs several reads and
        // reports progress before it ends.
        for (int sequence = 1; sequence <= 2; sequence++) { // several reads a clip
            Files.write(new File(data, "public/media/101_20240305_" + sequence + ".wav").toPath(), new byte[8192]);
        }
        loginAsMember(app);
        downloadTheFirstDay(start());
        Intent intent;
        // Started services are skipped until the first DownloadClipService intent, whose item
        // extra is the clip to fetch.
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!DownloadClipService.class.getName().equals(intent.getComponent().getClassName()));
        DownloadItem item = intent.getParcelableExtra("item");

        List<Integer> codes = new ArrayList<>();
        DownloadClipHelper.DownloadFileTask task = new DownloadClipHelper.DownloadFileTask();
        // With a null handler, ResultReceiver.send calls onReceiveResult directly, and the task
        // runs inline. The codes are therefore in order by the time execute returns. Cancelling on
        // the first 200 stops the task after one chunk.
        task.execute(app, new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int code, Bundle data) {
                codes.add(code);
                if (code == 200) task.cancel(false);
            }
        }, item);
        assertEquals(Arrays.asList(100, 200, 300), codes); // starting, progress, paused
        PlaylistBean saved = DownloadListManager.getInstance().getDownloadItems().stream()
                .filter(clip -> clip.getSid() == item.getSid()).findFirst().get();
        assertFalse(saved.isDownloaded());
        // The recorded finished size must equal the bytes already on disk, so a resume can
        // continue after them.
        assertEquals(new File(saved.getFilePath()).length(), saved.getFinishedSize());

        // Downloading the same item again must bring the file to the full 8192 bytes.
        DownloadClipHelper.downloadClip(app, new ResultReceiver(null), item);
        assertEquals(8192, new File(saved.getFilePath()).length());
    }

    @Test
    public void withoutLoginTheAppAsksForItAndDownloadsNothing() throws Exception {
        // The first programme's sections for one day are inserted straight into the playlist
        // table, so the download tab has two rows without any login.
        ProgramBean program = new ArchiveProgramDao().getPrograms(1).get(0);
        ArrayList<SectionBean> sections = new ArchiveProgramDao().getSections(program.getPid(),
                DateUtil.getGeneralFormat().parse("20240304000000"));
        new PlaylistDao().insert(program, DateUtil.getGeneralFormat().parse("20240304000000"), sections, 0, false);
        MainActivity main = start();
        ListView programs = programList(selectTab(main, 1).getView().findViewById(R.id.pager), 0);
        // As a guest, clicking a programme shows the login dialog instead of opening it.
        programs.performItemClick(row(programs, 0), 0, 0);
        assertEquals(main.getString(R.string.login_dialog_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        DownloadFragment tab = (DownloadFragment) selectTab(main, 3);
        ListView list = tab.getView().findViewById(R.id.downloadlist);
        assertEquals(2, list.getAdapter().getCount());
        // Playing a stored clip as a guest must give the login_first toast, start no download and
        // leave the remote path null.
        list.performItemClick(row(list, 0), 0, 0);
        StubBackend.idle();
        assertEquals(main.getString(R.string.login_first), ShadowToast.getTextOfLatestToast());
        assertFalse(DownloadListManager.getInstance().isDownloading());
        assertEquals(null, ((PlaylistBean) list.getAdapter().getItem(0)).getRemotePath());
    }

    @Test
    public void theLiveTabShowsAChannelThatReplacedAnother() throws Exception {
        MainActivity main = start();
        ChannelFragment live = (ChannelFragment) main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_LIVE);
        RecyclerView grid = live.getView().findViewById(R.id.recyclerView);
        ChannelAdapter adapter = (ChannelAdapter) grid.getAdapter();
        // The test waits until the channel list from the server has 3 entries.
        StubBackend.waitFor(() -> { StubBackend.idle(); return adapter.getData().size() == 3; });
        List<ChannelBean> next = new ArrayList<>();
        for (ChannelBean c : adapter.getData()) {
            next.add(new ChannelBean(c.getChannelKey(), c.getChannelName(), c.getChannelIconUrl(), c.getChannelStreamServer()));
        }
        // The published list has the same length as the current one and one key changed. The
        // assertion fails if the adapter ignores such a list.
        next.get(2).setChannelKey("hd903"); // same size, one key replaced
        ChannelDataObservable.getInstance().publish(next);
        assertEquals("hd903", adapter.getData().get(2).getChannelKey());
    }

    @Test
    public void anAppStoreBannerOnADeviceWithNoStoreNorBrowserIsOnlyLogged() {
        MainActivity main = start();
        shadowOf(app).checkActivities(true); // as a device: an intent no app takes throws
        MobileActionUtils.openAppStore(main, "market://details?id=com.example.game");
        // The call must return without throwing and record no started activity.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    /**
     * Logs in through the API manager against the running server and stores the returned token,
     * display name and services in UserServiceManager. The server URL must already be set.
     */
    public static void loginAsMember(Application app) throws Exception {
        Bundle session = API881903Manager.getInstance().login("member@mail.example", "member-pass");
        UserServiceManager.getInstance().saveUserService(session.getString("token"),
                session.getString("displayName"), session.getInt("srevices"), app);
    }

    /**
     * Builds MainActivity through its full lifecycle, then idles so posted tab setup has run.
     */
    public static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StubBackend.idle();
        return main;
    }

    private static Fragment selectTab(MainActivity main, int index) {
        TabLayout tabs = main.findViewById(R.id.tabs);
        tabs.getTabAt(index).select();
        StubBackend.idle();
        // Tab indexes map to tags in this order, and the selected tab's fragment must already have
        // a view.
        String[] ids = {MainActivity.TAB_HOME, MainActivity.TAB_CATEGORY, MainActivity.TAB_FAVORITE, MainActivity.TAB_DOWNLOAD};
        assertEquals(ids[index], main.getCurrentTabId());
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag(ids[index]);
        assertNotNull(tab.getView());
        return tab;
    }

    /** Opens the first programme of the first category and downloads its first day now. */
    private static void downloadTheFirstDay(MainActivity main) {
        ListView programs = programList(selectTab(main, 1).getView().findViewById(R.id.pager), 0);
        row(programs, 0).findViewById(R.id.navigateBtn).performClick();
        StubBackend.idle();
        ProgramDetailFragment detail = (ProgramDetailFragment) main.getSupportFragmentManager()
                .findFragmentByTag(ARProgramFragment.PROGRAM_DETAIL_FRAG);
        ExpandableListView dates = detail.getView().findViewById(R.id.programlist);
        // The group view for the first date is built directly and its add button clicked. The
        // dialog's positive button then starts the download.
        dates.getExpandableListAdapter().getGroupView(0, false, null, dates).findViewById(R.id.addbtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // download now
        StubBackend.idle();
    }

    private static ListView programList(ViewPager pager, int page) {
        // instantiateItem followed by finishUpdate commits the page's fragment even if the pager
        // has not laid it out; idling then lets it create its view.
        Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, page);
        pager.getAdapter().finishUpdate(pager);
        StubBackend.idle();
        return fragment.getView().findViewById(R.id.contentlist);
    }

    private static View row(ListView list, int position) {
        // A fresh row is built from the adapter instead of reading one on screen, so its buttons
        // carry the adapter's listeners.
        return list.getAdapter().getView(position, null, list);
    }

    private static String[] names(ListView list) {
        String[] names = new String[list.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((ProgramBean) list.getAdapter().getItem(i)).getName();
        }
        return names;
    }

    private static void collect(View view, List<EventBannerView> into) {
        // This is a depth-first walk, and an EventBannerView is collected without looking inside
        // it.
        if (view instanceof EventBannerView) {
            into.add((EventBannerView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }
}
