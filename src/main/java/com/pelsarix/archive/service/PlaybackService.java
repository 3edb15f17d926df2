/*
 * Plays live channels, archived sections and local or series clips from a media browser service
 * built on a PlayerWrapper. Requests go through preparePlayback, which takes one of three paths.
 * If the current item has no URL, it fetches stream paths through startAuthentication. For a
 * channel, it refreshes the channel list through ChannelLoader. Otherwise it calls loadAndPlay,
 * which builds the stream Uri and loads the player. The current item lives in ARPlaybackManager,
 * and the playlist field is a copy that many methods refresh; setPlaybackState writes status back,
 * updates the media session and notification, and broadcasts the change. Player errors and state
 * callbacks drive retries, auto-advance and stopping, while audio focus, phone calls and
 * noisy-audio events pause, stop or resume, and setPlaybackResources pairs acquiring locks, focus
 * and listeners with releasing them.
 */
package com.pelsarix.archive.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelsarix.archive.MainActivity;
import com.pelsarix.archive.R;
import com.pelsarix.archive.callback.SectionUpdateListener;
import com.pelsarix.archive.data.ChannelRepository;
import com.pelsarix.archive.helper.ArchiveSectionHelper;
import com.pelsarix.archive.manager.AlarmScheduler;
import com.pelsarix.archive.manager.Analytics;
import com.pelsarix.archive.manager.ChannelLoader;
import com.pelsarix.archive.manager.ChannelLoader.LoadCallback;
import com.pelsarix.archive.manager.MediaSessionManager;
import com.pelsarix.archive.manager.NotificationHelper;
import com.pelsarix.archive.manager.PlayStateTracker;
import com.pelsarix.archive.manager.ARPlaybackManager;
import com.pelsarix.archive.manager.ARPlaybackManager.MediaType;
import com.pelsarix.archive.manager.ARPlaybackManager.PlaybackInfo;
import com.pelsarix.archive.manager.ARPlaybackManager.PlaybackState;
import com.pelsarix.archive.manager.SyncManager;
import com.pelsarix.archive.manager.TimetableRepository;
import com.pelsarix.archive.manager.UpdateManager;
import com.pelsarix.archive.manager.UserServiceManager;
import com.pelsarix.archive.observer.StatusObservable;
import com.pelsarix.archive.player.PlayerWrapper;
import com.pelsarix.archive.retrofit.response.restful.ArchiveSectionResponse;
import com.pelsarix.archive.retrofit.response.restful.bean.ArchiveBean;
import com.pelsarix.archive.retrofit.response.restful.bean.ChannelBean;
import com.pelsarix.archive.retrofit.response.restful.bean.SectionBean;
import com.pelsarix.archive.retrofit.response.restful.bean.TimetableBean;
import com.pelsarix.archive.util.AppIcons;
import com.pelsarix.archive.util.NetworkChecker;
import com.pelsarix.myutil.DeviceChecker;
import com.pelsarix.myutil.TimeUtils;
import com.pelsarix.cricommonlibrary.config.CriConfig;
import com.pelsarix.cricommonlibrary.util.AppUtils;
import com.pelsarix.myutil.log.Logger;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the media browser service and also as the audio focus listener and player event
 * listener, so the callbacks further down run on this instance and share its state fields.
 */
public class PlaybackService extends MediaBrowserServiceCompat
    implements AudioManager.OnAudioFocusChangeListener, Player.EventListener {

  private static final String TAG = "PlaybackService";
  /**
   * Retry ceiling for ordinary playback errors; handleRetry switches to the smaller limit below
   * when the last error was an HTTP 404.
   */
  private static final int MAX_RETRIES_FOR_NORMAL = 100;
  private static final int MAX_RETRIES_FOR_NO_STREAM = 3;
  /**
   * Action of the broadcast sent on every state change in setPlaybackState and after playItemAt.
   */
  private static final String ETLA_TAG = "com.pelsarix.archive.playbackbroadcast";
  /**
   * Runs the delayed retries, the channel reload retry and the periodic metadataUpdater;
   * stopPlayback removes the last two from it.
   */
  private final Handler handler = new Handler();
  /**
   * Held so stopPlayback can cancel a pending channel reload scheduled by loadChannel's onError.
   */
  private Runnable channelRetry;
  /**
   * Set by onPlayerError when the source failed with HTTP 404; handleRetry uses it to pick the
   * retry limit and to re-authenticate non-channel items instead of just resuming.
   */
  private boolean streamNotFound;
  private boolean authFailed;
  /**
   * When true, preparePlayback skips the channel list refresh and loads the stream directly;
   * cleared once playback reaches READY or the retry limit is hit.
   */
  private boolean forceChannelUpdate;
  /**
   * True only between a call starting while something was playing and the call ending, so the
   * hang-up resumes only playback that the call interrupted.
   */
  private boolean callActive;
  private boolean volumeLowered;
  /**
   * Marks that focus was taken away by another app rather than released by this service, so a
   * later AUDIOFOCUS_GAIN may resume playback.
   */
  private boolean audioFocusAutoLoss;
  private boolean noisyReceiverRegistered;
  /**
   * These three values are kept from the last startAuthentication call so retries and
   * preparePlayback can fetch the same section again.
   */
  private int pid;
  /**
   * Counts consecutive failed attempts; it is reset to 0 on READY, on IDLE without error and when
   * the limit is reached.
   */
  private int retryCount = 0;
  private int sectionIndex;
  /**
   * Time in milliseconds of the last Buffering state; canStartPlayback compares against it.
   */
  private long lastBufferingTime = 0;
  private String sectionDate;
  /**
   * Kept between calls: when the current item's URL is empty, loadAndPlay reuses the previous Uri.
   */
  private Uri streamUri;
  private WifiManager.WifiLock wifiLock;
  private PowerManager.WakeLock wakeLock;
  private PlayerWrapper player;
  private PlaybackInfo playlist;
  private MediaSessionManager mediaSession;
  private NotificationHelper notificationHelper;

  private final IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
  /**
   * Pauses when the system reports audio is about to go out through the speaker; for a channel,
   * pausePlayback turns this into a stop that keeps the notification.
   */
  private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
        // Pause the playback
        Logger.info("%s, AudioManager.ACTION_AUDIO_BECOMING_NOISY", TAG);
        pausePlayback();
      }
    }
  };

  /**
   * Stops or pauses playback while a call rings or is in progress and resumes it after hang-up.
   */
  private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
    @Override
    public void onCallStateChanged(int state, String incomingPhoneNumber) {
      switch (state) {
        case TelephonyManager.CALL_STATE_IDLE:
          Logger.info(
              TAG + ": onCallStateChanged: state = " + state + " , TelephonyManager.CALL_STATE_IDLE");
          // phone is hanged up from call
          if (callActive) {
            // resumePlayback runs before callActive is cleared, so registerPhoneStateListener
            // inside it returns early while the listener is in fact still registered.
            resumePlayback();
            callActive = false;
          }
          break;
        case TelephonyManager.CALL_STATE_OFFHOOK: // phone is in use
        case TelephonyManager.CALL_STATE_RINGING: // phone is incoming call
          if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            Logger.info(
                TAG + ": onCallStateChanged: state = " + state + " , TelephonyManager.CALL_STATE_OFFHOOK");
          } else {
            Logger.info(
                TAG + ": onCallStateChanged: state = " + state + " , TelephonyManager.CALL_STATE_RINGING");
          }
          // pause or stop current playing
          // remember to restart, if hang up from call
          if (!callActive && isPlaying()) {
            // Set before stopping or pausing so that unregisterPhoneStateListener, reached through
            // setPlaybackResources, returns early and the listener stays registered to catch the
            // hang-up.
            callActive = true;

            // Live channels are stopped and their notification dismissed; other items are paused
            // so they can resume from the same position.
            if (isLiveChannel()) {
              stopPlaybackAndNotification();
            } else {
              pausePlayback();
            }
          }
          break;
        default:
          Logger.info(TAG + ": onCallStateChanged: unknown state = " + state);
      }
    }
  };

  /**
   * Reports the current channel and program to Analytics every five minutes; it stops rescheduling
   * itself as soon as the current item is no longer a channel.
   */
  private final Runnable metadataUpdater = new Runnable() {
    @Override
    public void run() {
      PlaybackInfo playlist = ARPlaybackManager.getInstance().getCurrent();
      if (!playlist.isChannel()) {
        return;
      }

      String fmChannel = playlist.getChannelKey();
      // Collapses the hd variants of the 903 and 881 keys to the plain key, so "hd881" is tracked
      // as "881"; any key not listed passes through unchanged.
      switch (fmChannel) {
        case "903":
        case "hd903":
          fmChannel = "903";
          break;
        case "881":
        case "hd881":
          fmChannel = "881";
          break;
        case "am864":
          fmChannel = "am864";
          break;
      }

      TimetableBean timetable = TimetableRepository.getInstance()
          .getCurrentProgram(playlist.getChannelId());
      // Programs missing from the timetable are tracked with an empty name.
      String programName = (timetable == null) ? "" : timetable.getProgramName();
      Analytics.trackProgram(fmChannel, programName);

      int delayMillis = 5 * 60 * 1000;
      handler.postDelayed(this, delayMillis);
    }
  };

  /**
   * Re-fetches stream paths for the current item's section date using the pid and section index
   * remembered from the last startAuthentication.
   */
  private void restartAuthentication(PlaybackInfo playlist) {
    startAuthentication(pid, playlist.getSection().getSectionDate(), sectionIndex);
  }

  /**
   * Called by the alarm subscription; when enabled, finds the channel whose key matches
   * case-insensitively, plays the first match and ignores the rest.
   */
  private void playAlarmChannel(String key, boolean enabled, String timeKey) {
    if (!enabled) {
      return;
    }

    List<ChannelBean> channels = new ChannelRepository(this).getChannels();
    for (ChannelBean channel : channels) {
      if (!key.equalsIgnoreCase(channel.getChannelKey())) {
        continue;
      }

      Logger.info("Alarm timer triggered, play channel %s from %s", key, TAG);

      boolean found = ActivityUtils.isActivityExistsInStack(MainActivity.class);
      boolean mainActivityMissing = !found;
      Logger.info("main activity exists = %b", found);
      // Tells the notification whether the main activity is absent from the task stack at the
      // moment the alarm starts playback.
      notificationHelper.setMainActivityMissing(mainActivityMissing);

      ARPlaybackManager.getInstance().setChannel(channel);
      resumePlayback();
      break;
    }
  }

  /**
   * Builds one diagnostic line from network type and state, carrier, retry count, device id and IP
   * address, then writes it to the log and to Crashlytics together with the exception.
   */
  private void reportPlayerError(Throwable throwable) {
    if (throwable == null) {
      return;
    }

    String messages = "";

    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
        Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = null;
    if (connectivityManager != null) {
      info = connectivityManager.getActiveNetworkInfo();
    }
    if (info != null) {
      messages += "type = " + NetworkChecker.getNetworkType(this) + ", state = " + info.getDetailedState();
    } else {
      messages += "no active network";
    }

    // for network provider
    TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    String provider = (telManager != null) ? telManager.getNetworkOperatorName() : "null";
    messages += ", carrier = " + provider;

    // for retry count
    messages += ", retryCount = " + retryCount + "/" + MAX_RETRIES_FOR_NORMAL;

    // for device id
    String deviceId = UpdateManager.getInstance().getDeviceId();
    messages += ", deviceID = " + deviceId;

    // for ip address
    String ipAddress = SyncManager.getInstance().getIpAddress();
    messages += ", ipAddress = " + ipAddress;

    Logger.error(TAG + ": onPlayerError: " + messages);
    Logger.exception(throwable, "%s: onPlayerError", TAG);

    FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
    crashlytics.log(messages);
    crashlytics.recordException(throwable);
  }

  /**
   * Ducks output to 20% volume while another app briefly shares audio focus; volumeLowered tells
   * the next AUDIOFOCUS_GAIN to restore volume instead of resuming.
   */
  private void lowerVolumeForOverlap() {
    if (player == null || !isServiceReady()) {
      return;
    }

    Logger.info("%s: audio handleOverlap lowerVolume", TAG);
    player.setVolumeLevel(0.2f);
    volumeLowered = true;
  }

  private void restoreVolume() {
    if (player == null || !isServiceReady()) {
      return;
    }

    Logger.info("%s: audio handleOverlap maxVolume", TAG);
    player.setVolumeLevel(1.0f);
  }

  /**
   * True for any channel and for clips at position 0 or at their end, where no saved position is
   * worth keeping; e.g. position 0 of a 60000 ms clip returns true.
   */
  private boolean shouldResumeOnStart() {
    if (playlist.isChannel()) {
      return true;
    }

    if (getCurrentPosition() == 0 || getCurrentPosition() == getDuration()) {
      return true;
    }

    return false;
  }

  /**
   * Resolves the stream Uri for the current item and starts the player; realtimeUpdate forces a
   * fresh load even for clips.
   */
  private void loadAndPlay(boolean realtimeUpdate) {
    String urlString = playlist.getUrl();
    if (!TextUtils.isEmpty(urlString)) {
      // Channel URLs get the access key substituted and device query parameters appended, local
      // items become file Uris, and anything else is parsed as given.
      if (playlist.isChannel()) {
        String accessKey = UpdateManager.getInstance().getAccessKey(urlString);
        // The placeholder in ak=[ak] is replaced by the access key. A URL without the
        // placeholder is used unchanged.
        urlString = urlString.replace("ak=[ak]", "ak=" + accessKey);
        streamUri = buildStreamUri(urlString);
      } else if (playlist.isLocal()) {
        streamUri = Uri.fromFile(new File(urlString));
      } else {
        streamUri = Uri.parse(urlString);
      }
    }
    // Returns without playing when no URL was ever resolved; the state set by the caller is left
    // as it is.
    if (streamUri == null) {
      return;
    }

    Logger.info(TAG + ": going to startPlayback = " + streamUri.toString());

    // Only on the first attempt, not on retries
    if (retryCount == 0) {
      // A fresh start or restart resets the play-state tracker; resuming a clip mid-way only marks
      // it active so its progress is kept.
      if (realtimeUpdate || shouldResumeOnStart()) {
        PlayStateTracker.getInstance().setActive(true);
        PlayStateTracker.getInstance().reset();
      } else {
        if (isClipMode()) {
          PlayStateTracker.getInstance().setActive(true);
        }
      }
    }

    if (playlist.isChannel()) {
      Analytics.trackChannelPlay(playlist.getChannelKey());
      // Removing before posting keeps a single metadataUpdater chain, however many times a channel
      // is loaded.
      handler.removeCallbacks(metadataUpdater);
      handler.post(metadataUpdater);
    }

    // Channels and realtime updates always reload; non-clip items also reload, passing false as
    // the second argument on retries; clip mode resumes the existing player instead.
    if (realtimeUpdate || playlist.isChannel()) {
      player.load(streamUri);
    } else if (!isClipMode()) {
      if (retryCount > 0) {
        player.load(streamUri, false);
      } else {
        player.load(streamUri);
      }
    } else {
      player.resume();
    }
  }

  /**
   * Takes a pending alarm key, subscribes playAlarmChannel for it and clears the pending key so
   * later calls find nothing and return early.
   */
  private void subscribeToAlarm() {
    String key = AppIcons.getPendingAlarm();
    if (TextUtils.isEmpty(key)) {
      return;
    }

    AlarmScheduler scheduler = AlarmScheduler.getInstance();
    scheduler.subscribe(this, (enabled, timeKey) -> playAlarmChannel(key, enabled, timeKey));

    AppIcons.clearPendingAlarm();
  }

  /**
   * The flag stops a second registerReceiver and a second unregisterReceiver call, since
   * unregistering a receiver that is not registered throws.
   */
  private void registerAudioNoisyReceiver() {
    if (!noisyReceiverRegistered) {
      Logger.info("%s: registerAudioNoisyReceiver", TAG);
      registerReceiver(noisyReceiver, noisyFilter);
      noisyReceiverRegistered = true;
    }
  }

  /**
   * Skipped while a call is active because the listener is already registered from before the
   * call.
   */
  private void registerPhoneStateListener() {
    TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    if (telManager == null || callActive) {
      return;
    }

    telManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    Logger.info("%s: registerPhoneStateListener", TAG);
  }

  /**
   * With fully false the player is stopped but kept for the next load; only onDestroy passes true
   * and releases it.
   */
  private void releasePlayer(boolean fully) {
    mediaSession.setActive(false);
    if (player != null) {
      player.stop();
      if (fully) {
        player.release();
      }
    }
  }

  private void releaseWakeLock() {
    Logger.info("%s: releaseWakeLock", TAG);
    if ((wakeLock != null) && (wakeLock.isHeld())) {
      wakeLock.release();
    }
  }

  private void releaseWifiLock() {
    Logger.info("%s: releaseWifiLock", TAG);
    if ((wifiLock != null) && (wifiLock.isHeld())) {
      wifiLock.release();
    }
  }

  /**
   * Requests permanent music focus with this service as listener and returns whether the request
   * was granted.
   */
  private boolean requestAudioFocus() {
    Logger.info("%s: requestAudioFocus", TAG);

    AudioManager audioManager =
        (AudioManager) getSystemService(Context.AUDIO_SERVICE);

    boolean granted = false;
    if (audioManager != null) {
      int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
          AudioManager.AUDIOFOCUS_GAIN);
      granted = (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
    }

    return granted;
  }

  private void updatePlaybackState(int state) {
    mediaSession.setPlaybackState(state);
  }

  private void abandonAudioFocus() {
    Logger.info("%s: abandonAudioFocus", TAG);
    AudioManager audioManager =
        (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    if (audioManager != null) {
      audioManager.abandonAudioFocus(this);
    }
  }

  private void unregisterAudioNoisyReceiver() {
    if (noisyReceiverRegistered) {
      Logger.info("%s: unregisterAudioNoisyReceiver", TAG);
      unregisterReceiver(noisyReceiver);
      noisyReceiverRegistered = false;
    }
  }

  /**
   * Skipped while a call is active so the listener stays and can resume playback on hang-up.
   */
  private void unregisterPhoneStateListener() {
    TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    if (telManager == null || callActive) {
      return;
    }

    telManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    Logger.info("%s: unregisterPhoneStateListener", TAG);
  }

  /**
   * Creates the partial wake lock once; because it is not reference counted, repeated acquires are
   * undone by a single release.
   */
  private void acquireWakeLock() {
    Logger.info("%s: acquireWakeLock", TAG);
    if (wakeLock == null) {
      PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
      if (powerManager != null) {
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "archive:PlaybackService_wake_lock");
        wakeLock.setReferenceCounted(false);
      }
    }
    if (wakeLock != null) {
      wakeLock.acquire();
    }
  }

  /**
   * Refreshes the channel list before playing a channel, then calls loadAndPlay(true) on every
   * outcome except an error.
   */
  private void loadChannel(final String channelKey, Boolean forceUpdate) {
    ChannelLoader loader = ChannelLoader.getInstance();
    loader.load(forceUpdate, new LoadCallback() {
      @Override
      public void onError() {
        // On error the reload is retried every 3 seconds with forceUpdate false until it succeeds
        // or stopPlayback cancels channelRetry.
        int delay = 3 * 1000;
        channelRetry = () -> retryLoadChannel(channelKey);
        handler.postDelayed(channelRetry, delay);
      }

      @Override
      public void onUnchanged() {
        loadAndPlay(true);
      }

      @Override
      public void onSkipped() {
        // Sets forceChannelUpdate so that retries going through preparePlayback load the stream
        // directly instead of asking the loader again.
        forceChannelUpdate = true;

        loadAndPlay(true);
      }

      private void retryLoadChannel(String channelKey) {
        loadChannel(channelKey, false);
      }

      @Override
      public void onLoaded(List<ChannelBean> channels) {
        // Only the channel whose key matches exactly becomes current; if none matches, nothing is
        // played and the state stays UpdateChannel.
        for (ChannelBean channel : channels) {
          if (!channelKey.equals(channel.getChannelKey())) {
            continue;
          }
          ARPlaybackManager.getInstance().setChannel(channel);
          loadAndPlay(true);
          break;
        }
      }
    });
  }

  /**
   * Same pattern as acquireWakeLock: one non-reference-counted Wi-Fi lock is created on first use
   * and held while playing.
   */
  private void acquireWifiLock() {
    Logger.info("%s: acquireWifiLock", TAG);
    if (wifiLock == null) {
      WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
      if (wifiManager != null) {
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "archive:PlaybackService_wifi_lock");
        wifiLock.setReferenceCounted(false);
      }
    }
    if (wifiLock != null) {
      wifiLock.acquire();
    }
  }

  /**
   * Appends device details as query parameters; spaces become underscores in the hardware value,
   * so maker "Acme" and model "X 1" give "Acme_X_1", and the OS value reads like "Android10".
   */
  private Uri buildStreamUri(String url) {
    String appVersion = AppUtils.getAppVersion();
    int appId = CriConfig.CRI_APP_ID;
    String uuid = UpdateManager.getInstance().getDeviceId();
    String hardware = (Build.MANUFACTURER + "_" + Build.MODEL).replace(" ", "_");
    String osVersion =  "Android" + Build.VERSION.RELEASE;

    String type = NetworkChecker.getNetworkType(getApplicationContext());

    Uri uri = Uri.parse(url);
    uri = uri.buildUpon()
        .appendQueryParameter("appVersion", appVersion)
        .appendQueryParameter("appID", String.valueOf(appId))
        .appendQueryParameter("uuid", uuid)
        .appendQueryParameter("hardware", hardware)
        .appendQueryParameter("osVersion", osVersion)
        .appendQueryParameter("network", type)
        .build();

    return uri;
  }

  /**
   * Many public methods call this, so the playlist field follows ARPlaybackManager's current item
   * at each call.
   */
  private void refreshCurrentItem() {
    playlist = ARPlaybackManager.getInstance().getCurrent();
  }

  /**
   * Marks the error and either gives up or schedules another attempt after 2 seconds.
   */
  private void handleRetry() {
    setPlaybackState(PlaybackState.Error);

    if (retryCount == 0) {
      getDuration();
    }

    retryCount++;
    // Example: after a 404, the fourth failure gives retryCount 4 > 3, so playback stops with a
    // toast and the counters are reset; other errors allow 100 attempts.
    int maxRetries = streamNotFound ? MAX_RETRIES_FOR_NO_STREAM : MAX_RETRIES_FOR_NORMAL;
    if (retryCount > maxRetries) {
      ToastUtils.showShort(R.string.stream_not_available);
      Logger.info(TAG + ": max retry count " + maxRetries + " times reached");

      stopPlaybackAndNotification();
      retryCount = 0;
      forceChannelUpdate = false;

    } else {
      Logger.info(TAG + ": doRetry, count = " + retryCount);
      final PlaybackInfo playlist = ARPlaybackManager.getInstance().getCurrent();
      // A missing non-channel stream is re-authenticated to obtain fresh stream paths; anything
      // else simply goes back through resumePlayback.
      if (streamNotFound && !playlist.isChannel()) {
        int delayMillis = 2000;
        handler.postDelayed(() -> restartAuthentication(playlist), delayMillis);
      } else {
        int delayMillis = 2000;
        handler.postDelayed(this::resumePlayback, delayMillis);
      }
    }
  }

  /**
   * Changes the type on the cached item and saves it back so ARPlaybackManager sees the change.
   */
  private void setPlaylistType(MediaType type) {
    if (playlist != null) {
      playlist.setType(type);
      ARPlaybackManager.getInstance().save(playlist);
    }
  }

  /**
   * When the last item is removed from a non-playlist item, the item is reset to type None and
   * state Idle; otherwise the change is just saved.
   */
  private void updatePlaylistInfo() {
    Logger.info("%s: updatePlaylistItemsInfo", TAG);
    if ((playlist.getItems().size() == 0) && (playlist.isNoPlaylist())) {
      setPlaylistType(MediaType.None);
      setPlaybackState(PlaybackState.Idle);
    } else {
      ARPlaybackManager.getInstance().save(playlist);
    }
  }

  /**
   * Start acquires wake lock, Wi-Fi lock, audio focus, the phone listener and the noisy receiver;
   * stop releases them in the same order.
   */
  private void setPlaybackResources(boolean start, boolean abandonAudioFocusForce) {
    if (start) {
      acquireWakeLock();
      acquireWifiLock();
      requestAudioFocus();
      audioFocusAutoLoss = false;
      registerPhoneStateListener();
      try {
        registerAudioNoisyReceiver();
      } catch (Exception e) {
        Logger.exception(e, TAG);
      }
    } else {
      releaseWakeLock();
      releaseWifiLock();
      // Focus taken by another app is kept, so the listener is still registered and can receive
      // AUDIOFOCUS_GAIN to resume; onDestroy forces the release.
      if (abandonAudioFocusForce || (!audioFocusAutoLoss)) {
        abandonAudioFocus();
        audioFocusAutoLoss = false;
      }
      unregisterPhoneStateListener();
      try {
        unregisterAudioNoisyReceiver();
      } catch (Exception e) {
        Logger.exception(e, TAG);
      }
    }
  }

  /**
   * Formats whole seconds as minutes and seconds, e.g. 125 gives "02:05"; minutes are not capped
   * at 59, so 3725 gives "62:05".
   */
  private String formatTime(int second) {
    int min = (second / 60);
    int sed = (second % 60);
    return String.format(Locale.US, "%02d:%02d", min, sed);
  }

  /**
   * Volume and audio-focus handling act only while UserServiceManager reports a valid session.
   */
  private boolean isServiceReady() {
    return (UserServiceManager.getInstance().isSessionValid());
  }

  /**
   * Creates the player once at full volume; later loads reuse it until onDestroy.
   */
  private void initPlayer() {
    if (player == null) {
      player = new PlayerWrapper(this, this);
      player.setVolumeLevel(1.0f);
    }
  }

  /**
   * Also refreshes the playlist field from ARPlaybackManager. False while there is no player.
   */
  public boolean isClipMode() {
    refreshCurrentItem();

    if ((player != null) && (playlist != null)) {
      if (playlist.isClip()) {
        return true;
      }
    }

    return false;
  }

  /**
   * Reads the active flag of the current item rather than the player's own state, and is false
   * while there is no player.
   */
  public boolean isPlaying() {
    refreshCurrentItem();

    if ((player != null) && (playlist != null)) {
      return playlist.isActive();
    }

    return false;
  }

  /**
   * Channels cannot pause, so they stop while keeping the notification in Pause state; other items
   * pause only when playing, keeping their position.
   */
  public void pausePlayback() {
    if (ARPlaybackManager.getInstance().getCurrent().isChannel()) {
      stopPlayback(false);
    } else {
      if (isPlaying()) {
        Logger.info("%s: pausePlayback", TAG);
        setPlaybackResources(false, false);
        player.pause();

        setPlaybackState(PlaybackState.Pause);
        PlayStateTracker.getInstance().setActive(false);
      }
    }
  }

  /**
   * Returns true without removing anything when there is no playlist.
   */
  public boolean removeClipAtPosition(int clipIndex) {
    boolean isRemoved = true;

    if (playlist != null) {
      isRemoved = playlist.removeClipAt(clipIndex);
      ARPlaybackManager.getInstance().save(playlist);
      updatePlaylistInfo();
    }

    Logger.info(TAG + ": removeClipAtPosition = " + clipIndex);

    return isRemoved;
  }

  /**
   * Returns the index reported by removeClipById, or 0 when there is no playlist.
   */
  public int removeClip(int archiveId, String archiveName) {
    int newIndex = 0;
    if (playlist != null) {
      newIndex = playlist.removeClipById(archiveId);
      updatePlaylistInfo();
    }
    Logger.info(TAG + ": removeClip, clipId = " + archiveId + " , clipName = " + archiveName);

    return (newIndex);
  }

  /**
   * Ignored unless something is playing and it is not a live channel; the media session position
   * is updated along with the player.
   */
  public void seekTo(long position) {
    if (isPlaying() && !isLiveChannel() && (player != null)) {
      mediaSession.setPosition(position);
      player.seekTo(position);
      Logger.info(TAG + ": seekTo = " + formatTime((int) (position) / 1000));
      Analytics.trackProgress(
          TimeUtils.formatProgress(getCurrentPosition(), getDuration()));
    }
  }

  public void sendPlaybackBroadcast(String tag) {
    sendBroadcast(new Intent(tag));
  }

  /**
   * Unlike lowerVolumeForOverlap, this does not check that the player exists.
   */
  public void setVolume(Float level) {
    player.setVolume(level);
  }

  /**
   * Stores the section to fetch, clears both failure flags and asks ArchiveSectionHelper for
   * stream URLs, which onSuccess writes into the playlist items.
   */
  public void startAuthentication(int pid, String sectionDate, int sectionIndex) {
    try {
      // initialize pid, sectionDate and sectionIndex from parameter
      this.pid = pid;
      this.sectionDate = sectionDate;
      this.sectionIndex = sectionIndex;
      streamNotFound = false;
      authFailed = false;

      Logger.info("PlaybackService: " + "startAuthentication pid: " + pid + " date: " + sectionDate);

      playlist = ARPlaybackManager.getInstance().getCurrent();
      playlist.setStatus(PlaybackState.Authenciating);
      Logger.info(TAG + ": startAuthentication");

      ArchiveSectionHelper helper = ArchiveSectionHelper.getInstance();
      helper.fetchSection(this.pid, this.sectionDate, this.sectionIndex,
          new SectionUpdateListener<ArchiveSectionResponse>() {
            @Override
            public void onFailure(String errorMessage) {
              super.onFailure(errorMessage);
              Logger.error("PlaybackService: Authen ClipsTask result failure, errorMessage = " + errorMessage);
              if (!TextUtils.isEmpty(errorMessage)) {
                ToastUtils.showShort(errorMessage);
              }
            }

            // Whatever the outcome, current playback is stopped; only a result marked cached
            // starts playback again, and any other result sets authFailed so the next
            // preparePlayback re-authenticates.
            @Override
            public void onFinished(boolean cached) {
              super.onFinished(cached);
              stopPlaybackAndNotification();
              authFailed = !cached;

              if (cached) {
                preparePlayback(true);
              }
            }

            @Override
            public void onSuccess(ArchiveSectionResponse response) {
              // Maps archives in order onto the playlist items with the requested section date,
              // starting at the first match; e.g. item dates [A, B, B, C] with date B and two
              // archives put archive 0 into item 1 and archive 1 into item 2.
              List<ArchiveBean> archives = response.getArchiveList();
              int archiveCount = archives.size();
              int newIndex = 0;
              for (int i = 0; i < playlist.getItems().size(); i++) {
                SectionBean section = playlist.getItems().get(i);
                if (section.getSectionDate().equals(PlaybackService.this.sectionDate)) {
                  newIndex = i;
                  break;
                }
              }
              int sectionCount = 0;
              for (int i = 0; i < playlist.getItems().size(); i++) {
                SectionBean section = playlist.getItems().get(i);
                if (section.getSectionDate().equals(PlaybackService.this.sectionDate)) {
                  sectionCount++;
                }
              }
              int youUrlIndex = 0;
              for (int i = newIndex; i < newIndex + sectionCount; i++) {
                // Items beyond the number of archives are left as they were, and empty SD or HD
                // URLs never overwrite an existing path.
                if (youUrlIndex < archiveCount) {
                  ArchiveBean archive = archives.get(youUrlIndex);
                  if (!TextUtils.isEmpty(archive.getSdUrl())) {
                    playlist.getItems().get(i).setStreamPath(archive.getSdUrl());
                  }
                  if (!TextUtils.isEmpty(archive.getHdUrl())) {
                    playlist.getItems().get(i).setStreamHDPath(archive.getHdUrl());
                  }
                }
                youUrlIndex = youUrlIndex + 1;
              }
              Logger.info("PlaybackService: AuthenClipsTask");
            }
          });
    } catch (Exception e) {
      Logger.exception(e, "%s: startAuthentication error", TAG);
    }
  }

  /**
   * Sets the index in ARPlaybackManager, restarts playback with a fresh load and notifies both
   * broadcast listeners and StatusObservable.
   */
  public void playItemAt(int clipIndex) {
    ARPlaybackManager.getInstance().setIndex(clipIndex);
    preparePlayback(true);
    sendPlaybackBroadcast(ETLA_TAG);
    StatusObservable.getInstance().notifyUpdated(true);
  }

  public void playNextItem() {
    int nextIndex = ARPlaybackManager.getInstance().getIndex() + 1;
    playItemAt(nextIndex);
    Analytics.trackNextItem();
  }

  public void playNextSection(String title) {
    int nextIndex = ARPlaybackManager.getInstance().getIndex() + 1;
    playItemAt(nextIndex);
    Analytics.trackNextSection(title);
  }

  public void playPreviousItem(String title) {
    int prevIndex = ARPlaybackManager.getInstance().getIndex() - 1;
    playItemAt(prevIndex);
    Analytics.trackPreviousItem(title);
  }

  public void resumePlayback() {
    preparePlayback(false);
  }

  /**
   * Decides how to start the current item: fetch stream paths, refresh the channel list first or
   * load the stream directly.
   */
  public void preparePlayback(boolean realtimeUpdate) {
    PlaybackInfo current = ARPlaybackManager.getInstance().getCurrent();

    // With no URL the item must be authenticated first; after a failure the stored section date is
    // reused, otherwise it is taken from the item's own section, and with no section nothing
    // happens.
    if (TextUtils.isEmpty(current.getUrl())) {
      if ((streamNotFound || authFailed) && !current.isChannel()) {
        startAuthentication(pid, sectionDate, sectionIndex);
      } else {
        if (current.getSection() != null) {
          sectionDate = current.getSection().getSectionDate();
          startAuthentication(pid, sectionDate, sectionIndex);
        }
      }

      return;
    }

    playlist = ARPlaybackManager.getInstance().getCurrent();

    setPlaybackResources(true, false);

    // The session is activated before any loading so media buttons and the notification reach this
    // service during buffering.
    mediaSession.setActive(true);

    if (playlist.isChannel() && !forceChannelUpdate) {
      setPlaybackState(PlaybackState.UpdateChannel);
      loadChannel(playlist.getChannelKey(), false);
    } else {
      loadAndPlay(realtimeUpdate);
    }
  }

  /**
   * Stops and dismisses the notification, unlike stopPlayback(false), which leaves it showing a
   * paused state.
   */
  public void stopPlaybackAndNotification() {
    stopPlayback(true);
  }

  public void stopPlayback(boolean dismissNotification) {
    Logger.info("%s: stopPlayback, removeNotification = %s", TAG, dismissNotification);
    // Cancels the periodic metadata tracking and any pending channel reload so neither restarts
    // playback after the stop.
    handler.removeCallbacks(metadataUpdater);
    handler.removeCallbacks(channelRetry);
    PlayStateTracker.getInstance().setActive(false);

    setPlaybackResources(false, false);

    if (dismissNotification) {
      setPlaybackState(PlaybackState.Stop);
    } else {
      setPlaybackState(PlaybackState.Pause);
    }

    releasePlayer(false);
  }

  public void hideNotification() {
    notificationHelper.hide();
  }

  public void updateNotificationState(PlaybackState state) {
    notificationHelper.updateStatus(state);
  }

  /**
   * On devices DeviceChecker flags as isXiaomi or isVivo that run Android 10 or later, refuses for
   * 1000 ms after the last Buffering state; e.g. buffering at 5000 and a check at 5600 gives 600 <
   * 1000, so false.
   */
  public boolean canStartPlayback() {
    Logger.info(TAG + ": check canProceed, isXiaomi = " + DeviceChecker.isXiaomi() + ", isVivo = " + DeviceChecker.isVivo());
    if (!DeviceChecker.isXiaomi() && !DeviceChecker.isVivo()) {
      return true;
    }

    Logger.info(TAG + ": check canProceed, isAndroid10OrAbove = " + DeviceChecker.isAndroid10OrAbove());
    if (!DeviceChecker.isAndroid10OrAbove()) {
      return true;
    }

    int delay = 1000;
    boolean canProceed = (System.currentTimeMillis() - lastBufferingTime) >= delay;
    Logger.info(TAG + ": check canProceed = " + canProceed);

    return canProceed;
  }

  /**
   * From Android 10 with the alarm enabled, subscribes to a pending alarm when AppIcons reports
   * both start permission and an alarm, and records the start.
   */
  public void checkStartPermission() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
      return;
    }

    if (!AppIcons.isAlarmEnabled()) {
      return;
    }

    if (AppIcons.hasStartPermission(TAG)) {
      if (AppIcons.hasAlarm(TAG)) {
        subscribeToAlarm();
      }
      AppIcons.recordStart(TAG);
    }
  }

  /**
   * Does nothing while playlist is null; otherwise it saves the status, maps it to the session's
   * PlaybackStateCompat value and notification, then broadcasts ETLA_TAG.
   */
  public void setPlaybackState(PlaybackState state) {
    if (playlist != null) {
      playlist.setStatus(state);
      ARPlaybackManager.getInstance().save(playlist);

      switch (state) {
        case Idle:
          updatePlaybackState(PlaybackStateCompat.STATE_NONE);
          break;
        case Buffering:
          // Stamped here so canStartPlayback can measure time since the last buffering.
          lastBufferingTime = System.currentTimeMillis();
          updatePlaybackState(PlaybackStateCompat.STATE_BUFFERING);
          notificationHelper.showBuffering();
          break;
        case Playing:
          updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
          updateNotificationState(PlaybackState.Playing);
          break;
        case Pause:
          updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
          updateNotificationState(PlaybackState.Pause);
          break;
        case Stop:
          updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);
          notificationHelper.dismiss();
          break;
        case Error:
          updatePlaybackState(PlaybackStateCompat.STATE_ERROR);
          updateNotificationState(PlaybackState.Error);
          break;
        case UpdateChannel:
          // A channel list refresh is shown to the session as buffering.
          updatePlaybackState(PlaybackStateCompat.STATE_BUFFERING);
          updateNotificationState(PlaybackState.UpdateChannel);
          break;
        default:
          break;
      }

      sendPlaybackBroadcast(ETLA_TAG);
    }
  }

  @Override
  public void onAudioFocusChange(int focusChange) {
    switch (focusChange) {
      case AudioManager.AUDIOFOCUS_GAIN:
        Logger.info(TAG + ": onAudioFocusChange: focusChange = " + focusChange + " , AudioManager.AUDIOFOCUS_GAIN");
        // The AUDIOFOCUS_GAIN case restores the volume after ducking, or resumes only if focus was
        // taken by another app and nothing is playing now.
        if ((player == null) || !isServiceReady()) {
          break;
        }
        // Resume playback
        if (volumeLowered) {
          restoreVolume();
        } else {
          Logger.info(TAG + ": isAudioFocusAutoLoss = " + audioFocusAutoLoss);
          // resume only if focus was lost automatically
          if (audioFocusAutoLoss && (!isPlaying())) {
            Logger.info(TAG + ": audio handleOverlap startPlayback");
            resumePlayback();
          }
        }
        volumeLowered = false;
        break;
      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
        Logger.info(TAG + ": onAudioFocusChange: focusChange = " + focusChange + " , AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
        // We get to duck the audio
        lowerVolumeForOverlap();
        break;

      // Transient loss falls through into permanent loss on purpose, so both are handled the same
      // way.
      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
        Logger.info(TAG + ": onAudioFocusChange: focusChange = " + focusChange + " , AudioManager.AUDIOFOCUS_LOSS_TRANSIENT");
      case AudioManager.AUDIOFOCUS_LOSS:
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
          Logger.info(TAG + ": onAudioFocusChange: focusChange = " + focusChange + " , AudioManager.AUDIOFOCUS_LOSS");
        }
        if ((player == null) || !isServiceReady()) {
          break;
        }
        // Focus lost: remember it, then pause or stop playback
        audioFocusAutoLoss = true;
        Logger.info(TAG + ": isAudioFocusAutoLoss");

        if (isLiveChannel()) {
          Logger.info(TAG + ": audio handleOverlap stop playback");
          stopPlayback(false);
        } else {
          Logger.info(TAG + ": audio handleOverlap pause playback");
          pausePlayback();
        }

        volumeLowered = false;
        break;
      default:
        Logger.info(TAG + ": onAudioFocusChange: unknown focusChange = " + focusChange);
        break;
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    Logger.info("%s: onCreate", TAG);

    // The player must exist and mediaSession and notificationHelper must be built before any other
    // method runs, since most of them use these fields without null checks.
    initPlayer();
    mediaSession = new MediaSessionManager(this);
    notificationHelper = new NotificationHelper(this, mediaSession);

    checkStartPermission();
  }

  @Override
  public void onDestroy() {
    // The alarm subscription's receiver is registered on this service and goes with it.
    AlarmScheduler.getInstance().unsubscribe();
    // Forces focus to be abandoned even after an automatic loss, since nothing will resume once
    // the service is gone.
    setPlaybackResources(false, true);
    releasePlayer(true);
    notificationHelper.release();
    mediaSession.release();
    Logger.info("%s: onDestroy", TAG);
    super.onDestroy();
  }

  @Nullable
  @Override
  public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid,
      @Nullable Bundle rootHints) {
    // Only this app's own package receives a browser root; a null root makes the framework refuse
    // other clients.
    if (TextUtils.equals(clientPackageName, getPackageName())) {
      return new BrowserRoot(getString(R.string.app_name), null);
    }

    return null;
  }

  @Override
  public void onLoadChildren(@NonNull String parentId,
      @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
    // No browsable children are offered; the service is used for playback control, not browsing.
    result.sendResult(null);
  }

  @Override
  public void onPlayerError(ExoPlaybackException error) {
    // Unwraps source, renderer and unexpected failures to their cause for reporting; remote errors
    // and unknown types report the wrapper itself.
    Throwable throwable = error;
    // Cleared first so only the most recent error decides between the 404 limit and the normal
    // limit.
    streamNotFound = false;
    String typeStr = "TYPE_UNKNOWN";
    switch (error.type) {
      case ExoPlaybackException.TYPE_SOURCE:
        throwable = error.getSourceException();
        if (throwable instanceof HttpDataSource.InvalidResponseCodeException) {
          HttpDataSource.InvalidResponseCodeException e = (HttpDataSource.InvalidResponseCodeException) throwable;
          int responseCode = e.responseCode;
          if (responseCode == 404) {
            streamNotFound = true;
          }
        }
        typeStr = "TYPE_SOURCE";
        break;
      case ExoPlaybackException.TYPE_RENDERER:
        throwable = error.getRendererException();
        typeStr = "TYPE_RENDERER";
        break;
      case ExoPlaybackException.TYPE_UNEXPECTED:
        throwable = error.getUnexpectedException();
        typeStr = "TYPE_UNEXPECTED";
        break;
      case ExoPlaybackException.TYPE_REMOTE:
        typeStr = "TYPE_REMOTE";
        break;
      default:
        break;
    }

    Logger.error("%s: onPlayerError, error type = %s", TAG, typeStr);
    reportPlayerError(throwable);
    handleRetry();
  }

  @Override
  public void onPlayerStateChanged(boolean playWhenReady,
      int playbackState) {
    // Refreshes playlist first because the ENDED case reads it directly.
    refreshCurrentItem();

    switch (playbackState) {
      case Player.STATE_BUFFERING:
        Logger.info(TAG + ": changed state to ExoPlayer.STATE_BUFFERING - playWhenReady: " + playWhenReady);
        setPlaybackState(PlaybackState.Buffering);
        break;
      case Player.STATE_READY:
        Logger.info(TAG + ": changed state to ExoPlayer.STATE_READY     - playWhenReady: " + playWhenReady);
        // READY only counts as playing when playWhenReady is set, and success resets retryCount
        // and the forced channel update.
        if (playWhenReady) {
          setPlaybackState(PlaybackState.Playing);
          retryCount = 0;
          forceChannelUpdate = false;
        }
        break;
      case Player.STATE_ENDED:
        Logger.info(TAG + ": changed state to ExoPlayer.STATE_ENDED     - playWhenReady: " + playWhenReady);
        // Series and local items advance while a next item exists; e.g. at index 2 of 3 items, 3 <
        // 3 fails and playback stops.
        if (playlist.isSeries() || playlist.isLocal()) {
          if (playlist.getCurrentIndex() + 1 < playlist.getItems().size()) {
            Logger.info("%s: auto play next clip", TAG);
            playNextItem();
          } else {
            stopPlaybackAndNotification();
          }
        } else {
          stopPlaybackAndNotification();
        }
        break;
      case Player.STATE_IDLE:
        // After a failed load, handleRetry has already set the Error state; returning here keeps
        // it from being overwritten by Idle and keeps retryCount from being reset.
        if (ARPlaybackManager.getInstance().getCurrent().hasError()) {
          Logger.info(TAG + ": changed state to ExoPlayer.STATE_ERROR      - playWhenReady: " + playWhenReady);
          return;
        }
        Logger.info(TAG + ": changed state to ExoPlayer.STATE_IDLE      - playWhenReady: " + playWhenReady);
        setPlaybackState(PlaybackState.Idle);
        retryCount = 0;
        break;
      default:
        Logger.info(TAG + ": changed state to UNKNOWN_STATE             - playWhenReady: " + playWhenReady);
        break;
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Forwards media button intents to the session before any other handling of the start command.
    MediaButtonReceiver.handleIntent(mediaSession.getSession(), intent);

    Logger.info(TAG + ": onStartCommand, intent = " + intent);
    // May subscribe to a pending alarm, which has to happen before the publish below for the alarm
    // to reach playAlarmChannel.
    checkStartPermission();
    // Started by the alarm going off: the alarm, taken up just above, is handed to its subscriber.
    if (intent != null && AlarmScheduler.ACTION_ALARM.equals(intent.getAction())) {
      AlarmScheduler.getInstance().publish(this, AppIcons.isAlarmEnabled(), AppIcons.getTimeString());
    }

    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public void onTaskRemoved(Intent rootIntent) {
    super.onTaskRemoved(rootIntent);
    Logger.info("%s: onTaskRemoved", TAG);
    // Drops the alarm subscription when the app's task is swiped away, as onDestroy also does.
    AlarmScheduler.getInstance().unsubscribe();
  }

  /**
   * These getters return 0 while there is no player or a live channel is current, so callers get
   * no progress values for live streams.
   */
  public int getBufferPercent() {
    return ((player != null) && !isLiveChannel()) ? player.getBufferPercent() : 0;
  }

  public List<ChannelBean> getChannelList() {
    ChannelRepository repo = new ChannelRepository(this);
    return repo.getChannels();
  }

  public int getCurrentPosition() {
    return ((player != null) && !isLiveChannel()) ? player.getCurrentPosition() : 0;
  }

  public long getDuration() {
    return ((player != null) && !isLiveChannel()) ? player.getDuration() : 0;
  }

  /**
   * Returns the wrapper's state value, or 0 while there is no player.
   */
  public int getPlayerState() {
    return (player != null) ? player.getState() : 0;
  }

  /**
   * Also refreshes playlist from ARPlaybackManager before reading its type.
   */
  public boolean isLiveChannel() {
    refreshCurrentItem();

    return (playlist.getType() == MediaType.LiveChannel);
  }
}
