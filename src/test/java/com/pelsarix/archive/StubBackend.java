package com.pelsarix.archive;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.pelsarix.archive.config.AppConfig;
import com.pelsarix.archive.config.ConfigHelper;
import com.pelsarix.archive.fragment.MainTabsTest;
import com.pelsarix.archive.manager.ARPlaybackManager;
import com.pelsarix.archive.manager.ChannelLoader;
import com.pelsarix.archive.manager.UserServiceManager;
import com.pelsarix.archive.service.ARPlaybackService;
import com.pelsarix.archive.service.ContentUpdateServiceTest;
import com.pelsarix.cricommonlibrary.util.AppUtils;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import server.ArchiveServer;

/**
 * Starts the stand-in server on a data folder and sets the app up against it, as the splash does;
 * and, as Android would, creates the playback service that activities bind.
 */
public final class StubBackend {
    public static final File DATA = new File("stubs/server/data");

    private StubBackend() {
    }

    public static ArchiveServer start(File dataDir) {
        ArchiveServer server = ArchiveServer.start(0, dataDir);
        System.setProperty(AppConfig.SERVER_PROPERTY, server.getUrl());
        Application app = RuntimeEnvironment.getApplication();
        ConfigHelper.initConfig(app, true, false);
        // the library keeps the first context of the process; each test has an application of its own
        AppUtils.init(app);
        return server;
    }

    public static void stop(ArchiveServer server) {
        server.stop();
        System.clearProperty(AppConfig.SERVER_PROPERTY);
    }

    /** The server on the shipped data for each test of a class that needs nothing more. */
    public static final class Server extends ExternalResource {
        private ArchiveServer server;

        @Override
        protected void before() {
            server = start(DATA);
        }

        @Override
        protected void after() {
            stop(server);
        }

        public ArchiveServer get() {
            return server;
        }
    }

    /** The server on the shipped data, no playback left from another test, and a paid member logged in. */
    public static ArchiveServer startAsMember() throws Exception {
        ArchiveServer server = start(DATA);
        ARPlaybackManager.cleanUp();
        resetChannelLoader();
        playbackService();
        MainTabsTest.loginAsMember(RuntimeEnvironment.getApplication());
        return server;
    }

    /**
     * The server on the shipped data, a guest whose catalogue is updated, no playback left from another
     * test; checkouts answer at once and each clip plays for a minute.
     */
    public static ArchiveServer startWithCatalogue() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ArchiveServer server = start(DATA);
        Application app = RuntimeEnvironment.getApplication();
        UserServiceManager.getInstance().logout(app);
        ContentUpdateServiceTest.runUpdate(app);
        ARPlaybackManager.cleanUp();
        return server;
    }

    /** The playback service, created and handed to every activity that binds it. */
    public static ARPlaybackService playbackService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ARPlaybackService.class);
        ARPlaybackService service = Robolectric.buildService(ARPlaybackService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, ARPlaybackService.class), service.onBind(intent));
        return service;
    }

    /** A copy of the shipped data folder, for a test that changes it. */
    public static File copyData(File to) throws IOException {
        Path from = DATA.toPath();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path target = to.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target);
                }
            }
        }
        return to;
    }

    /** Runs what the main looper has queued. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Work on threads of its own answers on the main looper: waits up to 10 s for it. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The channel loader is a singleton that outlives a test's application and server. */
    public static void resetChannelLoader() throws ReflectiveOperationException {
        Field instance = ChannelLoader.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
