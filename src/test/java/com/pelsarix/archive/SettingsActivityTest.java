/*
 * Opens SettingsActivity from MainActivity's menu as a signed-in member and drives it. It covers
 * settings that persist through UserServiceManager, the last-update row after a content update
 * succeeds or fails, logout, and the user guide WebView. It also covers a sleep timer that sends a
 * STOP key to PlaybackService, and an alarm that schedules an exact AlarmManager alarm which, when
 * fired, plays its channel and opens AlarmOverlayActivity. startedPlaybackService drains every
 * queued service start and keeps the last one aimed at PlaybackService.
 */
package com.pelsarix.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.pelsarix.archive.data.ChannelRepository;
import com.pelsarix.archive.fragment.MainTabsTest;
import com.pelsarix.archive.fragment.SearchFragmentTest;
import com.pelsarix.archive.manager.ARPlaybackManager;
import com.pelsarix.archive.manager.UserServiceManager;
import com.pelsarix.archive.retrofit.response.restful.bean.ChannelBean;
import com.pelsarix.archive.service.ContentUpdateServiceTest;
import com.pelsarix.archive.service.PlaybackService;
import com.pelsarix.archive.service.PlaybackServiceTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Calendar;

import server.ArchiveServer;

/** The settings screen as MainActivity's Settings item opens it: settings, account, sleep timer and alarm. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Menu item id passed to clickMenuItem on MainActivity; the test asserts that this click
     * starts SettingsActivity.
     */
    private static final int MENU_SETTINGS = 6;

    private final Application app = RuntimeEnvironment.getApplication();
    private ArchiveServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server with a member already logged in.
        server = StubBackend.startAsMember();
    }

    @After
    public void tearDown() {
        StubBackend.stop(server);
    }

    @Test
    public void settingsPersistTheContentUpdateShowsItsTimeAndLogoutMakesAGuest() throws Exception {
        ActivityController<SettingsActivity> controller = openSettings(MainTabsTest.start());
        SettingsActivity settings = controller.get();
        TextView login = settings.findViewById(R.id.loginText);
        assertEquals(UserServiceManager.getInstance().getDisplayName(), login.getText().toString());

        UserServiceManager user = UserServiceManager.getInstance();
        // The value is read before the click, so the check below holds whatever the stored value
        // started as.
        boolean qualityHint = user.getQualityHint();
        settings.findViewById(R.id.autoLoginCB).performClick(); // on by default: now off
        settings.findViewById(R.id.qualityHintCB).performClick();
        settings.findViewById(R.id.audioSwitch).performClick();
        // The pause comes before the reload, so the values checked are those stored by the time
        // onPause returns.
        controller.pause();
        UserServiceManager.getInstance().loadUserInfo(app, true); // as the next start reads them
        assertFalse(user.getAutologin());
        assertEquals(!qualityHint, user.getQualityHint());
        assertTrue(user.isAudioOverlap());
        MainTabsTest.loginAsMember(app); // auto login off dropped the session
        controller.resume();

        // The update row becomes visible, and its text starts with common_last_updated, followed
        // by the time.
        ContentUpdateServiceTest.runUpdate(app); // what the update button starts
        TextView lastUpdate = settings.findViewById(R.id.lastUpdateText);
        assertEquals(View.VISIBLE, lastUpdate.getVisibility());
        assertTrue(lastUpdate.getText().toString().startsWith(settings.getString(R.string.common_last_updated)));

        // For a member, the login row acts as logout. Afterwards it shows the guest header and the
        // sleep timer row is hidden.
        login.performClick(); // logout
        StubBackend.idle();
        assertFalse(user.isSessionValid());
        assertEquals(settings.getString(R.string.common_guest_header), login.getText().toString());
        assertEquals(View.GONE, settings.findViewById(R.id.sleepTimerContainer).getVisibility());
    }

    @Test
    public void aContentUpdateThatFailsShowsFailedInItsRow() {
        SettingsActivity settings = openSettings(MainTabsTest.start()).get();
        // With the server stopped, the update's requests fail and the row shows common_failed
        // instead of a time.
        server.stop(); // the station's server is down
        ContentUpdateServiceTest.runUpdate(app);
        TextView lastUpdate = settings.findViewById(R.id.lastUpdateText);
        assertEquals(View.VISIBLE, lastUpdate.getVisibility());
        assertEquals(settings.getString(R.string.common_failed), lastUpdate.getText().toString());
    }

    @Test
    public void theUserGuideIsTheStandInsPage() throws Exception {
        SettingsActivity settings = openSettings(MainTabsTest.start()).get();
        // The userManual row starts WebViewActivity. The URL it loads is fetched once more to
        // check for status 200 and a UTF-8 HTML content type.
        settings.findViewById(R.id.userManual).performClick();
        WebViewActivity guide = Robolectric.buildActivity(WebViewActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        StubBackend.idle();
        String url = shadowOf((WebView) guide.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertEquals(server.getUrl() + "/staticpage/archiveUserguide", url);
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        assertEquals("text/html; charset=UTF-8", page.getContentType()); // shown, not downloaded
    }

    @Test
    public void theSleepTimerStopsTheChannelWhenItsTimeRunsOut() throws Exception {
        ARPlaybackManager.getInstance().setChannel(new ChannelBean("881", "FM 88.1", null,
                server.getUrl() + "/mobile/archive/android/media/live.wav"));
        // The service's media session callback is driven directly: onPlay starts the channel, and
        // onStop later does what the system would do with the STOP key.
        PlaybackService service = Robolectric.buildService(PlaybackService.class).create().get();
        MediaSessionCompat.Callback session = PlaybackServiceTest.sessionCallback(service);
        session.onPlay();
        assertTrue(ARPlaybackManager.getInstance().getPlaybackInfo().isActive());

        SettingsActivity settings = openSettings(MainTabsTest.start()).get();
        settings.findViewById(R.id.sleepTimerContainer).performClick();
        // Item 1 is the 15-minute choice. At 14 minutes the status text is still showing; after 2
        // more minutes, 16 in all, the timer has fired.
        chooseItem((MaterialDialog) ShadowDialog.getLatestDialog(), 1); // 15 minutes
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
        assertFalse(((TextView) settings.findViewById(R.id.sleepTimerStatus)).getText().toString().isEmpty());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));

        // The timer acts by starting PlaybackService with a KEYCODE_MEDIA_STOP key event.
        Intent stop = startedPlaybackService();
        assertEquals(KeyEvent.KEYCODE_MEDIA_STOP, ((KeyEvent) stop.getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getKeyCode());
        session.onStop(); // what the session does with the STOP key that the system hands it
        assertFalse(ARPlaybackManager.getInstance().getPlaybackInfo().isActive());
    }

    @Test
    public void theAlarmPlaysItsChannelAtItsTimeAndShowsTheOverlay() throws Exception {
        MainActivity main = MainTabsTest.start();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(4).select(); // the Live tab loads the channels
        // Selecting tab 4 makes MainActivity load the channels, and the test waits until
        // ChannelRepository holds them because the alarm dialog picks from that list.
        SearchFragmentTest.waitFor(() -> !new ChannelRepository(app).getChannels().isEmpty());
        // Exact alarms and overlay drawing are both allowed, so confirming the dialog schedules
        // the alarm instead of asking for a permission.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        ShadowSettings.setCanDrawOverlays(true);

        SettingsActivity settings = openSettings(main).get();
        settings.findViewById(R.id.alarmContainer).performClick();
        MaterialDialog alarm = (MaterialDialog) ShadowDialog.getLatestDialog();
        View form = alarm.getCustomView();
        ((android.widget.CheckBox) form.findViewById(R.id.checkbox_enable_alarm)).setChecked(true);
        form.findViewById(R.id.layout_start_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The alarm is set two hours ahead: at 09:37:12 the picker gets 11:37. Seconds and
        // milliseconds are zeroed below because the picker has minute precision and the trigger
        // time must match to the millisecond.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 2);
        picker.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        alarm.getActionButton(DialogAction.POSITIVE).performClick(); // FM 88.1, the first channel

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm scheduled = alarms.getNextScheduledAlarm();
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        assertEquals(at.getTimeInMillis(), scheduled.triggerAtTime);
        // the service that the alarm starts takes the alarm's channel up
        ServiceController<PlaybackService> service = Robolectric.buildService(PlaybackService.class, startedPlaybackService()).create().startCommand(0, 1);

        // Fires the alarm's PendingIntent; the start it causes is then delivered to the same
        // service as start id 2.
        scheduled.operation.send();
        StubBackend.idle();
        service.withIntent(startedPlaybackService()).startCommand(0, 2); // the alarm starts it again
        StubBackend.idle();
        // the channel is the service's item and on its way to playing (PlaybackServiceTest plays one through)
        assertEquals("881", ARPlaybackManager.getInstance().getPlaybackInfo().getChannelKey());
        assertTrue(ARPlaybackManager.getInstance().getPlaybackInfo().isActive());
        // The alarm also opens AlarmOverlayActivity, whose stop button exists once the activity is
        // set up.
        Intent overlay = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmOverlayActivity.class.getName(), overlay.getComponent().getClassName());
        AlarmOverlayActivity shown = Robolectric.buildActivity(AlarmOverlayActivity.class, overlay).setup().get();
        StubBackend.idle();
        assertNotNull(shown.findViewById(R.id.alarm_stop));
        // Stops the live channel and destroys the service so that nothing keeps playing after the
        // test.
        ARPlaybackManager.sendLiveCommand(app, KeyEvent.KEYCODE_MEDIA_STOP);
        service.destroy();
    }

    @Test
    public void turningTheAlarmOnWithoutThePermissionOpensAndroidsScreenToGiveIt() {
        // Without the overlay permission, confirming an enabled alarm opens the system's overlay
        // permission screen for this package instead of scheduling.
        ShadowSettings.setCanDrawOverlays(false);
        SettingsActivity settings = openSettings(MainTabsTest.start()).get();
        settings.findViewById(R.id.alarmContainer).performClick();
        MaterialDialog alarm = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((android.widget.CheckBox) alarm.getCustomView().findViewById(R.id.checkbox_enable_alarm)).setChecked(true);
        alarm.getActionButton(DialogAction.POSITIVE).performClick();

        Intent asked = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertEquals("package:" + app.getPackageName(), asked.getDataString());
    }

    private ActivityController<SettingsActivity> openSettings(MainActivity main) {
        // Returns the controller rather than the activity so that callers can pause and resume it.
        shadowOf(main).clickMenuItem(MENU_SETTINGS);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        StubBackend.idle();
        return controller;
    }

    /** Taps the item of a single-choice list dialog. */
    private static void chooseItem(MaterialDialog dialog, int index) {
        // Lays the list out at 1000 by 2000 so the row at index gets a view holder; the idle after
        // the click lets the dialog's callback run.
        RecyclerView list = dialog.getRecyclerView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(index).itemView.performClick();
        StubBackend.idle();
    }

    /** The latest start of PlaybackService. */
    private Intent startedPlaybackService() {
        // getNextStartedService removes each intent it returns, so this loop empties the queue and
        // later calls see only starts made afterwards.
        Intent started = null;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (PlaybackService.class.getName().equals(intent.getComponent().getClassName())) {
                started = intent;
            }
        }
        assertNotNull("PlaybackService was not started", started);
        return started;
    }
}
