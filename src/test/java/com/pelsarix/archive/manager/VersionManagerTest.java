/*
 * Drives VersionManager's update check through MainActivity's start, with the server's
 * public/setting.json rewritten to the chosen min_version and version. When min_version is above
 * the app's version, the dialog is an AlertDialog that cannot be cancelled. Its only choice opens
 * the store page and finishes the activity. When only version is newer, a MaterialDialog appears
 * over the open Settings screen, with a visible negative action. The last test calls the
 * comparison methods directly, with no server. startWithVersions must run before MainActivity
 * starts, because it also makes AsyncTasks run inline and clears any unfinished check.
 */
package com.pelsarix.archive.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelsarix.archive.MainActivity;
import com.pelsarix.archive.R;
import com.pelsarix.archive.SettingsActivity;
import com.pelsarix.archive.StubBackend;
import com.pelsarix.archive.fragment.MainTabsTest;
import com.pelsarix.archive.service.ARPlaybackService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import server.ArchiveServer;

/** The update check of MainActivity's start, on the stand-in's setting.json. */
@RunWith(RobolectricTestRunner.class)
public class VersionManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aHigherMinVersionForcesTheUpdate() throws Exception {
        ArchiveServer server = startWithVersions("2.0.0", "2.1.0");
        ARPlaybackService service = StubBackend.playbackService();
        try {
            MainActivity main = MainTabsTest.start(); // the app is 1.3.19
            AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(main.getString(R.string.app_update_title), shadowOf(update).getTitle());
            // Neither back nor a cancel button can close the forced dialog, which leaves the
            // positive button as the only way on.
            assertFalse(shadowOf(update).isCancelable());
            assertEquals(View.GONE, update.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

            update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            StubBackend.idle();
            // The positive button opens the store page for the app's package and finishes
            // MainActivity, so the outdated app is not left running.
            assertEquals("market://details?id=com.pelsarix.archive", shadowOf(main).getNextStartedActivity().getDataString());
            assertTrue(main.isFinishing());
        } finally {
            service.stopPlayback();
            StubBackend.stop(server);
        }
    }

    @Test
    public void aNewerVersionIsOfferedOnTheSettingsScreenWhenTheStartsCheckComesBack() throws Exception {
        ArchiveServer server = startWithVersions("1.3.19", "1.4.0");
        ARPlaybackService service = StubBackend.playbackService();
        try {
            // Settings is open when the check of setting.json that the start makes comes back
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            MainTabsTest.start();
            // Picks the first MaterialDialog shown; get() throws if the check showed none.
            MaterialDialog update = (MaterialDialog) ShadowDialog.getShownDialogs().stream()
                    .filter(d -> d instanceof MaterialDialog).findFirst().get();
            assertEquals(settings.getString(R.string.app_update_title), update.getTitleView().getText().toString());
            assertEquals(View.VISIBLE, update.getActionButton(DialogAction.NEGATIVE).getVisibility()); // can be put off
        } finally {
            service.stopPlayback();
            StubBackend.stop(server);
        }
    }

    @Test
    public void versionsCompareByTheirNumbersAndOnlyANewerOneIsOptional() {
        VersionManager versions = VersionManager.getInstance();
        // Parts compare as numbers: 2 is below 10, so "1.2" is older than "1.10", although it
        // would sort after it as a string.
        assertTrue(versions.olderVersion("1.2", "1.10"));
        assertFalse(versions.olderVersion("1.2.1", "1.2"));
        // A missing part is not treated as equal to an explicit 0: "1.2" counts as older than
        // "1.2.0".
        assertTrue(versions.olderVersion("1.2", "1.2.0"));
        assertFalse(versions.olderVersion("1.0.0", "1.0.0"));
        assertFalse(versions.needForceUpdate("1.0.0", "1.0.0"));
        // With "1.1.0" and "1.0.0" in this order, a notice is due.
        assertTrue(versions.needNotifyUpdate("1.1.0", "1.0.0"));
    }

    /** The stand-in on a copy of the data whose setting.json names these versions. */
    private ArchiveServer startWithVersions(String minVersion, String version) throws IOException {
        File data = StubBackend.copyData(tmp.newFolder("data"));
        Path setting = data.toPath().resolve("public/setting.json");
        // Both replacements only match if setting.json holds these exact spaced pairs with 1.3.19;
        // otherwise nothing changes and the check sees the file's own versions.
        String json = new String(Files.readAllBytes(setting), StandardCharsets.UTF_8)
                .replace("\"min_version\": \"1.3.19\"", "\"min_version\": \"" + minVersion + "\"")
                .replace("\"version\": \"1.3.19\"", "\"version\": \"" + version + "\"");
        Files.write(setting, json.getBytes(StandardCharsets.UTF_8));
        // AsyncTasks run on the calling thread, so the check of setting.json finishes during
        // MainActivity's start without pumping an executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        VersionManager.cleanUp(); // a check an earlier test's activity left unfinished
        return StubBackend.start(data);
    }
}
