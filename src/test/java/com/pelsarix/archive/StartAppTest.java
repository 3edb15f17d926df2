/*
 * Runs the app's launch path under Robolectric against a local ArchiveServer on the shipped data.
 * The launcher activity is found through the package manager's launch intent and built. The main
 * looper's clock is then advanced in two steps, to bracket the moment the launcher hands over to
 * MainActivity, and MainActivity is built from the intent it captured. Setup publishes the server
 * URL as a system property before any activity reads it, and binds the playback service. Teardown
 * stops the server and clears that property.
 */
package com.pelsarix.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import server.ArchiveServer;

/**
 * The app's start as a device runs it, against the stand-in server and its shipped data: the
 * manifest's launcher, then what the splash opens. It is also the README's start command, and
 * prints the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {
    private ArchiveServer server;

    @Before
    public void startServer() {
        // Unlike StubBackend.start, this skips ConfigHelper.initConfig and AppUtils.init, so the
        // app's setup is left to the launched activities.
        server = ArchiveServer.start(0, StubBackend.DATA);
        System.setProperty(com.pelsarix.archive.config.AppConfig.SERVER_PROPERTY, server.getUrl());
        StubBackend.playbackService();
    }

    @After
    public void stopServer() {
        StubBackend.stop(server);
    }

    @Test
    public void launcherReachesMainActivityAfterSplash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ARApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher is read from the manifest's launch intent rather than named here, so the
        // test follows whatever the manifest declares.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

        // After 2400 ms nothing may have started. After the further 100 ms below, MainActivity
        // must have started, which places the hand-over more than 2400 ms and at most 2500 ms
        // after setup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertFalse(splash.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Activity reached = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("Started " + launcher.getSimpleName() + " against " + server.getUrl()
                + ", reached " + reached.getClass().getSimpleName());
    }
}
