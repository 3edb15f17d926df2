/*
 * Robolectric tests that play a live channel through PlaybackService against a local server: a tap
 * in MainActivity's Live tab, pause and stop from the media session, audio focus and
 * noisy-headphone events, retries after a missing or unreachable stream, a stop while the channel
 * list fails to load, and the alarm starting the service. Robolectric routes no media keys, so
 * sessionCallback pulls the session's callback out by reflection and the tests call onPlay,
 * onPause and onStop on it. The main looper is paused, so untilState and runFor advance its clock
 * in small steps, with short real sleeps for work on other threads. Every check reads the
 * PlaybackInfo of the ARPlaybackManager singleton.
 */
package com.pelsarix.archive.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.pelsarix.archive.MainActivity;
import com.pelsarix.archive.R;
import com.pelsarix.archive.StubBackend;
import com.pelsarix.archive.data.ChannelRepository;
import com.pelsarix.archive.fragment.MainTabsTest;
import com.pelsarix.archive.fragment.SearchFragmentTest;
import com.pelsarix.archive.manager.ARPlaybackManager;
import com.pelsarix.archive.manager.ARPlaybackManager.PlaybackInfo;
import com.pelsarix.archive.manager.ARPlaybackManager.PlaybackState;
import com.pelsarix.archive.manager.AlarmController;
import com.pelsarix.archive.manager.ChannelLoader;
import com.pelsarix.archive.manager.MediaSessionManager;
import com.pelsarix.archive.manager.UserServiceManager;
import com.pelsarix.archive.retrofit.response.restful.bean.ChannelBean;
import com.pelsarix.archive.util.AppIcons;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.ArchiveServer;

/** Live channels from MainActivity's Live tab, played by PlaybackService against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private ArchiveServer server;

    @Before
    public void setUp() throws Exception {
        server = StubBackend.startAsMember();
    }

    @After
    public void tearDown() {
        // The three stream tests replace server with a server of their own, and this stops
        // whichever one is current.
        StubBackend.stop(server);
    }

    @Test
    public void aChannelTappedInTheLiveTabPlaysAndTheSessionPausesAndStopsIt() throws Exception {
        MainActivity main = MainTabsTest.start();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(4).select();
        RecyclerView channels = main.findViewById(R.id.liveTab).findViewById(R.id.recyclerView);
        // Three rows means the channel list has arrived from the server.
        SearchFragmentTest.waitFor(() -> channels.getAdapter().getItemCount() == 3);
        // Until the view is measured and laid out no view holders exist, and
        // findViewHolderForAdapterPosition(0) would give null.
        channels.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        channels.layout(0, 0, 1000, 2000);
        channels.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.channel_icon).performClick();

        // startedIntent discards recorded service starts until it finds PlaybackService; the tap
        // sent PLAY as a KeyEvent in EXTRA_KEY_EVENT.
        Intent play = startedIntent();
        assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY, ((KeyEvent) play.getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getKeyCode());
        // startCommand(0, 1) hands the intent to onStartCommand with flags 0 and start id 1.
        PlaybackService service = Robolectric.buildService(PlaybackService.class, play).create().startCommand(0, 1).get();
        MediaSessionCompat.Callback session = sessionCallback(service);
        session.onPlay(); // what the session does with the PLAY key that the system hands it
        // info is asserted again after pause and stop, so the test depends on getPlaybackInfo
        // giving an object that follows later state changes.
        PlaybackInfo info = ARPlaybackManager.getInstance().getPlaybackInfo();
        untilState(PlaybackState.Playing);
        // "881" is the key of the row tapped at position 0.
        assertEquals("881", info.getChannelKey());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(info.getCurrentTitle(), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        session.onPause(); // a channel stops, its notification stays
        assertFalse(info.isActive());
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        session.onPlay();
        untilState(PlaybackState.Playing);
        session.onStop(); // and now the notification goes too
        assertFalse(info.isActive());
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void losingAudioFocusOrTheHeadphonesStopsTheChannelAndFocusBringsItBack() throws Exception {
        // playChannel skips the UI; the URL given must match the one the served channel list
        // holds.
        PlaybackService service = playChannel(server.getUrl() + "/mobile/archive/android/media/live.wav");
        untilState(PlaybackState.Playing);
        // The shadow records the last focus request, so the listener it carries can be called
        // directly.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT); // a call from another app
        // A transient loss stops the channel.
        assertFalse(ARPlaybackManager.getInstance().getPlaybackInfo().isActive());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        untilState(PlaybackState.Playing);

        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY)); // headphones out
        // The broadcast is queued on the paused main looper and reaches the service only when it
        // idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ARPlaybackManager.getInstance().getPlaybackInfo().isActive());

        UserServiceManager.getInstance().logout(app); // without a login the focus is not acted on
        sessionCallback(service).onPlay();
        untilState(PlaybackState.Playing);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        // After logout even a permanent loss leaves the channel playing.
        assertEquals(PlaybackState.Playing, ARPlaybackManager.getInstance().getPlaybackInfo().getPlayerStatus());
        // ARPlaybackManager is a singleton that outlives this test, so the channel is stopped here
        // rather than left playing.
        service.stopPlaybackAndNotification();
    }

    @Test
    public void aMissingStreamIsTriedThreeTimesMoreThenGivenUp() throws Exception {
        // The server is restarted over an edited copy whose channel points at gone.wav, a file the
        // data folder does not hold.
        StubBackend.stop(server);
        File data = StubBackend.copyData(tmp.newFolder("data"));
        Path channels = data.toPath().resolve("channels.json");
        Files.write(channels, new String(Files.readAllBytes(channels), StandardCharsets.UTF_8)
                .replace("media/live.wav", "media/gone.wav").getBytes(StandardCharsets.UTF_8));
        server = StubBackend.start(data);
        playChannel(server.getUrl() + "/mobile/archive/android/media/gone.wav");
        // 30000 ms gives 300 steps of 100 ms looper time, each after a 15 ms real sleep, about 4.5
        // s in all.
        runFor(30000); // the first try and three retries, each after its own not found
        PlaybackInfo info = ARPlaybackManager.getInstance().getPlaybackInfo();
        // Neither playing nor in an error that is still being retried.
        assertFalse(info.isActive() || info.hasError()); // given up: stopped, not retrying
    }

    @Test
    public void otherStreamErrorsKeepBeingRetried() throws Exception {
        StubBackend.stop(server);
        File data = StubBackend.copyData(tmp.newFolder("data"));
        Path channels = data.toPath().resolve("channels.json");
        String unreachable = "http://127.0.0.1:1/live.wav"; // nothing listens on port 1 of this machine
        Files.write(channels, new String(Files.readAllBytes(channels), StandardCharsets.UTF_8)
                .replace("{{server}}/mobile/archive/android/media/live.wav", unreachable).getBytes(StandardCharsets.UTF_8));
        server = StubBackend.start(data);
        // Registered before playing so the first error broadcast is counted too.
        int[] errors = countErrors();
        PlaybackService service = playChannel(unreachable);
        runFor(30000);
        // At least five error broadcasts in 30 s of looper time, more than the three retries that
        // a not-found stream gets.
        assertTrue(errors[0] >= 5);
        PlaybackInfo info = ARPlaybackManager.getInstance().getPlaybackInfo();
        assertTrue(info.isActive() || info.hasError()); // still trying
        service.stopPlaybackAndNotification();
    }

    @Test
    public void aChannelStoppedWhileItsListFailsToLoadIsNotStartedByTheRetries() throws Exception {
        StubBackend.stop(server);
        File data = StubBackend.copyData(tmp.newFolder("data"));
        Path channels = data.toPath().resolve("channels.json");
        // The bytes are kept so that the same list can be written back once the load has failed.
        byte[] list = Files.readAllBytes(channels);
        Files.delete(channels); // the channel list cannot be loaded
        server = StubBackend.start(data);
        PlaybackService service = playChannel(server.getUrl() + "/mobile/archive/android/media/live.wav");
        // True right after playing means that the play started a load of the channel list.
        assertTrue(channelListLoading());
        StubBackend.waitFor(() -> !channelListLoading()); // the load has failed and its retry waits
        service.stopPlaybackAndNotification(); // the user stops
        List<PlaybackState> states = new ArrayList<>();
        // Registered only after the stop, so it sees only broadcasts from a later restart.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(ARPlaybackManager.getInstance().getPlaybackInfo().getPlayerStatus());
            }
        }, new IntentFilter("com.pelsarix.archive.playbackbroadcast"), Context.RECEIVER_NOT_EXPORTED);
        Files.write(channels, list); // the server answers again
        // Gives the waiting retry 10 s of looper time in which it could run.
        runFor(10000);
        assertEquals(Collections.emptyList(), states); // nothing started again
        assertEquals(PlaybackState.Stop, ARPlaybackManager.getInstance().getPlaybackInfo().getPlayerStatus());
    }

    @Test
    public void theAlarmGoingOffWithNoServiceRunningStartsItAndItsChannelPlays() throws Exception {
        // The list is loaded and awaited first, so the alarm's channel "FM 88.1" can be found in
        // the repository.
        ChannelLoader.getInstance().load(true, null);
        StubBackend.waitFor(() -> !new ChannelRepository(app).getChannels().isEmpty());
        // The shadow reports the overlay permission as granted for the alarm path.
        ShadowSettings.setCanDrawOverlays(true);
        AppIcons.saveAlarmSettings("FM 88.1", "07:00", 0, "", 0);
        AppIcons.saveSoundSetting("test", AppIcons.getSoundUri(), false);
        AppIcons.clearPendingAlarm(); // taken up by a service that Android has stopped since

        // onReceive is called with an empty intent; the service start it makes is what
        // startedIntent then finds.
        new AlarmController.AlarmReceiver().onReceive(app, new Intent());
        ServiceController<PlaybackService> service = Robolectric.buildService(PlaybackService.class, startedIntent()).create().startCommand(0, 1);
        untilState(PlaybackState.Playing);
        assertEquals("881", ARPlaybackManager.getInstance().getPlaybackInfo().getChannelKey());
        // destroy runs onDestroy, so the service does not stay up after the test.
        service.destroy();
    }

    /** Makes the channel current and hands PLAY to the service's session. */
    private PlaybackService playChannel(String stream) throws Exception {
        ARPlaybackManager.getInstance().setChannel(new ChannelBean("881", "FM 88.1", null, stream));
        // Only onCreate runs; no intent and no onStartCommand.
        PlaybackService service = Robolectric.buildService(PlaybackService.class).create().get();
        sessionCallback(service).onPlay();
        return service;
    }

    /** Counts the playback broadcasts that report the error state. */
    private int[] countErrors() {
        // A one-element array, because the anonymous receiver may only capture effectively final
        // locals but must change the count.
        int[] errors = {0};
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The state is read from the manager at delivery time; the intent's extras are not
                // looked at.
                if (ARPlaybackManager.getInstance().getPlaybackInfo().hasError()) {
                    errors[0]++;
                }
            }
        }, new IntentFilter("com.pelsarix.archive.playbackbroadcast"), Context.RECEIVER_NOT_EXPORTED);
        return errors;
    }

    /** Whether the channel loader waits for the server's answer. */
    private static boolean channelListLoading() {
        try {
            // A renamed field turns into an AssertionError wrapping NoSuchFieldException.
            Field loading = ChannelLoader.class.getDeclaredField("loading");
            loading.setAccessible(true);
            return loading.getBoolean(ChannelLoader.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void runFor(int millis) throws InterruptedException {
        // millis / 100 steps: 10000 gives 100 steps, about 1.5 s of real sleep and 10 s of looper
        // time.
        for (int i = 0; i < millis / 100; i++) {
            Thread.sleep(15);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Lets the player's clock run a millisecond at a time until the playback reaches the state. */
    public static void untilState(PlaybackState state) throws InterruptedException {
        // At most 3000 steps of 1 ms, so 3 s of looper time; if the state is still not reached,
        // the assert below fails and reports the state found.
        for (int i = 0; i < 3000 && ARPlaybackManager.getInstance().getPlaybackInfo().getPlayerStatus() != state; i++) {
            Thread.sleep(1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        }
        assertEquals(state, ARPlaybackManager.getInstance().getPlaybackInfo().getPlayerStatus());
    }

    private Intent startedIntent() {
        // getNextStartedService consumes what it returns, so the starts skipped here cannot be
        // found again.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (PlaybackService.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError("PlaybackService was not started");
    }

    /** The callback that the service's media session runs; Robolectric has no media session service to route to it. */
    public static MediaSessionCompat.Callback sessionCallback(PlaybackService service) throws Exception {
        // The service's private mediaSession field holds a MediaSessionManager, not the
        // MediaSessionCompat itself.
        Field manager = PlaybackService.class.getDeclaredField("mediaSession");
        manager.setAccessible(true);
        MediaSessionCompat session = ((MediaSessionManager) manager.get(service)).getSession();
        // mImpl is MediaSessionCompat's private implementation; getMethod finds only public
        // methods, and setAccessible lets it be invoked when the implementing class is not public.
        Field impl = MediaSessionCompat.class.getDeclaredField("mImpl");
        impl.setAccessible(true);
        Object sessionImpl = impl.get(session);
        Method callback = sessionImpl.getClass().getMethod("getCallback");
        callback.setAccessible(true);
        return (MediaSessionCompat.Callback) callback.invoke(sessionImpl);
    }
}
