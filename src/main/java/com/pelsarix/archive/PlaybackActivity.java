package com.pelsarix.archive;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.pelsarix.archive.config.AppConfig;
import com.pelsarix.archive.data.ChannelRepository;
import com.pelsarix.archive.helper.NetworkHelper;
import com.pelsarix.archive.manager.Analytics;
import com.pelsarix.archive.listener.OnPlaybackChangeListener;
import com.pelsarix.archive.listener.OnRequireAlertListener;
import com.pelsarix.archive.manager.ARPlaybackManager;
import com.pelsarix.archive.manager.DoubleClickManager;
import com.pelsarix.archive.manager.UserServiceManager;
import com.pelsarix.archive.receiver.PlaybackReceiver;
import com.pelsarix.archive.service.ARPlaybackService;
import com.pelsarix.archive.retrofit.response.restful.bean.ChannelBean;
import com.pelsarix.cricommonlibrary.log.Log;
import com.pelsarix.myutil.log.Logger;
import com.google.android.gms.ads.AdListener;

import java.util.Date;
import java.util.List;

/**
 * Base activity for screens that drive playback. It binds ARPlaybackService, which plays every
 * clip, and forwards control calls to it; live channels play in PlaybackService, which takes
 * media buttons and keeps its state in ARPlaybackManager.
 */
public class PlaybackActivity extends AppCompatActivity {
	public static final String TAG = "PlaybackActivity";
	//popup ad Close
    protected Boolean isStartup = true;
    protected Boolean isFullScreenAdClosed = false;
    
    /**
     * Set before returning from another activity so the next resume skips the pop-up ad once.
     * onResume clears it again.
     */
    protected Boolean mResumeFromActivity = false;
    
	private PlaybackReceiver playbackReceiver;
	
	/**
	 * This stays null until onServiceConnected runs, because binding is asynchronous. Every caller
	 * below checks for null and silently skips the call while it is unbound.
	 */
	ARPlaybackService mService;

	boolean mIsBound;
	
	AdListener adListener = new AdListener() {};
	
	protected void updateLayoutForConnectionChanged() {
    	
    }
	
	protected ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = ((ARPlaybackService.ArchivePlaybackBinder) service).getService();
		}

		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}
	};
	

	/**
	 * Binds the service. mIsBound stops a second bind, since onResume calls this every
	 * time.
	 */
	void doBindService() {
		if (mIsBound == false) {
			bindService(new Intent(PlaybackActivity.this,
					ARPlaybackService.class), mConnection,
					Context.BIND_AUTO_CREATE);
			mIsBound = true;
		}
	}

	/**
	 * Called from both onPause and onStop. mIsBound makes the second call a no-op, so a connection
	 * is never unbound twice.
	 */
	void doUnbindService() {
		if (mIsBound) {
			unbindService(mConnection);
			mIsBound = false;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		doUnbindService();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		doUnbindService();
		// A new receiver is created in every onResume, so each registration is matched by one
		// unregister here.
		if (playbackReceiver != null) {
			unregisterReceiver(playbackReceiver);
		}
	}
	
	@Override
    protected void onResume() {
     super.onResume();
     doBindService();

     playbackReceiver = new PlaybackReceiver();
     playbackReceiver.setOnPlaybackChangeListener(new OnPlaybackChangeListener() {
    	
			@Override
			public void OnDidChangeEvent() {
				updatePlaybackLayout();
			}
    	});
     //set on alert trigger listener
     playbackReceiver.setOnRequireAlertListener(new OnRequireAlertListener() {
			@Override
			public void OnRequireAlertEvent() {
				alertForHDWithSuspendTimeCheck();
			}
     	});
     IntentFilter aFilter = new IntentFilter();
     aFilter.addAction("com.pelsarix.archive.playbackbroadcast");
     aFilter.addAction("com.pelsarix.archive.playbackalertbroadcast");
     registerReceiver(playbackReceiver, aFilter);
     
     updateLayoutForConnectionChanged();
     
     // No ad on the first resume, and none on a flagged resume from another activity. Otherwise
     // the ad shows only when the screen is on and this resume was not caused by closing the ad
     // itself.
     if (isStartup) {
         isStartup = false;
     } else {
	     if (mResumeFromActivity) {
	    	 mResumeFromActivity = false;
	     } else {
	    	 PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			 boolean isScreenOn = pm.isScreenOn();
			 if (isScreenOn) {
				 // Closing the ad resumes this activity again. The flag set in adClosed absorbs
				 // that single resume so the ad does not reopen at once.
				 if (isFullScreenAdClosed || isStartup) {
					 isFullScreenAdClosed = false;
				 } else {
					 showFullScreenAdActivity();
				 }
			 } //else nothing
	     }
     }
	}
    
    protected void showFullScreenAdActivity() {
    	DoubleClickManager.getInstance().showPopupAd(this, AppConfig.AD_POPUP_UNITID,
    			new DoubleClickManager.AdClosedCallback() {

    		@Override
    		public void adClosed() {
    			isFullScreenAdClosed = true;
    		}
		});
    }

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		updatePlaybackLayout();
	}

	/**
	 * Ignored while a promo clip plays. Any playing or paused item is stopped first, and the state
	 * becomes Authenciating before the service starts. startService keeps the service alive after
	 * unbinding. If it is not bound yet, the authentication request is dropped.
	 */
	public void startAuthen(int programid, Date timeToPlay) {
		//do nothing when reference audio is playing
		if (!ARPlaybackManager.getInstance().promoClipPlaying()) {
			UserServiceManager.getInstance().setActiveNetworkType(NetworkHelper.getActiveNetwork(this));
			//stop current playback
			if (isPlaying() || isPause()) {
				stopPlayback();
			}
			ARPlaybackManager.getInstance().getPlaybackInfo().setPlayingState(ARPlaybackManager.PlaybackState.Authenciating);
			Intent aIntent = new Intent(this, ARPlaybackService.class);
			startService(aIntent);
			if (mService != null) {
				mService.startAuthenciation(programid, timeToPlay);
			}
		}
	}
	
	/**
	 * No range check happens here. From index 0 this asks for -1, and from the last item it asks
	 * for one past the end.
	 */
	protected void startPlayPrev() {
		startPlayAt(ARPlaybackManager.getInstance().getPlayingIndex() - 1);
	}
	
	protected void startPlayNext() {
		startPlayAt(ARPlaybackManager.getInstance().getPlayingIndex() + 1);
	}
	
	/**
	 * Order is select index, stop whatever plays, then start.
	 */
	public void startPlayAt(int playAt) {
		ARPlaybackManager.getInstance().playAtIndex(playAt);
	    //stop current playback
		if (isPlaying() || isPause()) {
			stopPlayback();
		}
	    startPlayback();
	}
	
	public void pausePlayback() {
	
		if (mService != null) {
			mService.pausePlayback();
		}
		ARPlaybackManager.getInstance().getPlaybackInfo().setPlayingState(ARPlaybackManager.PlaybackState.Pause);
	}
	
	public void startPlayback() {
		UserServiceManager.getInstance().setActiveNetworkType(NetworkHelper.getActiveNetwork(this));
		// LiveChannel media goes to PlaybackService. Every other media type goes to
		// ARPlaybackService.
		if (isLive()) {
			ARPlaybackManager.sendLiveCommand(this, KeyEvent.KEYCODE_MEDIA_PLAY);
		} else {
			Intent aIntent = new Intent(this, ARPlaybackService.class);
			startService(aIntent);
			if (mService != null) {
				mService.startPlayback();
			}
		}
	}

	/**
	 * Starts the current item, as startPlayback, for the screen named by source.
	 */
	public void startPlayback(String source, boolean local) {
		Logger.info("start playback in %s, local %s", source, local);
		startPlayback();
	}

	/**
	 * Play or pause, whichever the current item is not doing: a live channel through its media
	 * buttons, a clip in the clip service (a paused clip resumes where it paused).
	 */
	public void togglePlayback(String source) {
		Logger.info("toggle playback in %s", source);
		if (isLive()) {
			ARPlaybackManager.sendLiveCommand(this, ARPlaybackManager.getInstance().getPlaybackInfo().isActive()
					? KeyEvent.KEYCODE_MEDIA_PAUSE : KeyEvent.KEYCODE_MEDIA_PLAY);
		} else if (isPlaying()) {
			pausePlayback();
		} else {
			startPlayback();
		}
		updatePlaybackLayout();
	}

	/**
	 * A live channel moves to the channel before it in the channel list; a clip to the item before
	 * it in the playlist. Nothing happens at the first one.
	 */
	public void playPrevious(String source) {
		Logger.info("play previous in %s", source);
		ARPlaybackManager.PlaybackInfo info = ARPlaybackManager.getInstance().getPlaybackInfo();
		if (isLive()) {
			playChannelAt(channelIndex(info) - 1);
		} else if (info.canGoBack()) {
			Analytics.trackPreviousItem(info.getCurrentTitle());
			startPlayPrev();
		}
		updatePlaybackLayout();
	}

	/**
	 * The channel or playlist item after the current one; nothing happens at the last one.
	 */
	public void playNext(String source) {
		Logger.info("play next in %s", source);
		ARPlaybackManager.PlaybackInfo info = ARPlaybackManager.getInstance().getPlaybackInfo();
		if (isLive()) {
			playChannelAt(channelIndex(info) + 1);
		} else if (info.canGoNext()) {
			Analytics.trackNextItem();
			startPlayNext();
		}
		updatePlaybackLayout();
	}

	private int channelIndex(ARPlaybackManager.PlaybackInfo info) {
		List<ChannelBean> channels = new ChannelRepository(this).getChannels();
		for (int i = 0; i < channels.size(); i++) {
			if (channels.get(i).getChannelKey().equals(info.getChannelKey())) {
				return i;
			}
		}
		return -1;
	}

	private void playChannelAt(int index) {
		List<ChannelBean> channels = new ChannelRepository(this).getChannels();
		if (index >= 0 && index < channels.size()) {
			Analytics.trackChannelPlay(channels.get(index).getChannelKey());
			ARPlaybackManager.getInstance().playChannel(channels.get(index));
		}
	}

	public boolean isArchiveClipPlaying() {
		return ARPlaybackManager.getInstance().getPlaybackInfo().getMediaType() == ARPlaybackManager.MediaType.ArchiveClip && isPlaying();
	}

	public boolean isDownloadedClipPlaying() {
		return ARPlaybackManager.getInstance().getPlaybackInfo().getMediaType() == ARPlaybackManager.MediaType.DownloadedClip && isPlaying();
	}

	/**
	 * The clip service answers the clip's duration (seconds) to receiver; nothing is answered while
	 * it is not bound.
	 */
	public void requestDuration(ResultReceiver receiver) {
		if (mService != null) {
			mService.requestDuration(receiver);
		}
	}

	public void requestCurrentPosition(ResultReceiver receiver) {
		if (mService != null) {
			mService.requestCurrentPosition(receiver);
		}
	}

	public void requestBufferedPosition(ResultReceiver receiver) {
		if (mService != null) {
			mService.requestBufferedPosition(receiver);
		}
	}

	/**
	 * The clip player's speed (1.0 is normal); live channels play at normal speed.
	 */
	public void setPlaybackSpeed(float speed) {
		if (mService != null) {
			mService.setPlaybackSpeed(speed);
		}
	}

	private boolean isLive() {
		return ARPlaybackManager.getInstance().getPlaybackInfo().getMediaType() == ARPlaybackManager.MediaType.LiveChannel;
	}

	/**
	 * The clip player's volume, 0 to 1; live channels always play at full volume.
	 */
	public void setVolume(float level) {
		if (mService != null) {
			mService.setVolume(level);
		}
	}

	public void updatePlaybackInfo(){
		if (mService != null) {
			mService.updatePlaybackInfo();
		}
	}
	
	public void clearPlayback() {
		if (mService != null) {
			mService.clearPlayback();
		}
	}
	
	/**
	 * Stops the clip player whatever the media type (and a live channel), then stops the clip
	 * service so it does not keep running after unbinding.
	 */
	public void stopPlayback() {
		if (mService != null) {
			mService.stopPlayback();
		}
		if (isLive()) {
			ARPlaybackManager.sendLiveCommand(this, KeyEvent.KEYCODE_MEDIA_STOP);
		}
		ARPlaybackManager.getInstance().getPlaybackInfo().setPlayingState(ARPlaybackManager.PlaybackState.Stop);

		Intent aIntent = new Intent(this, ARPlaybackService.class);
		stopService(aIntent);
	}

	/**
	 * True if the service reports playing. An unbound service counts as not playing.
	 */
	public Boolean isPlaying() {
		if (isLive()) {
			return ARPlaybackManager.getInstance().getPlaybackInfo().isPlaying();
		}
		if (mService != null && mService.isPlaying()) {
			return true;
		} else {
			return false;
		}
	}
	
	public Boolean isPause() {
		if (isLive()) {
			return ARPlaybackManager.getInstance().getPlaybackInfo().getPlayerStatus() == ARPlaybackManager.PlaybackState.Pause;
		}
		if (mService != null && mService.isPause()) {
			return true;
		} else {
			return false;
		}
	}
	
	public Boolean isBuffering() {
		if (isLive()) {
			return ARPlaybackManager.getInstance().getPlaybackInfo().getPlayerStatus() == ARPlaybackManager.PlaybackState.Buffering;
		}
		if (mService != null && mService.isBuffering()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns 0 when the service is not bound.
	 */
	public int getCurrentPosition() {
		if (mService != null)
			return mService.getCurrentPosition();
		return 0;
	}

	protected int getDuration() {
		if (mService != null)
			return mService.getDuration();
		return 0;
	}

	protected void seekTo(int msec) {
		if (mService != null)
			mService.seekTo(msec);
	}

	/**
	 * With no bound service this reports true without removing anything.
	 */
	public Boolean removeClipAt(int index) {
		if (mService != null)
			return mService.removeClipAt(index);
		return true;
	}
	
	/**
	 * Returns 0 when ARPlaybackService is not bound.
	 */
	public int removeClipWithId(int clipId) {
		if (mService != null)
			return mService.removeClipWithId(clipId);
		return 0;
	}

	public void updatePlaybackLayout() {
		//stub
	}
	
	public static final String KEY_LAST_HD_POPUP_TIMESTAMP = "KEY_LAST_HD_POPUP_TIMESTAMP";
	
	/**
	 * Same preferences file that SettingActivity opens by name.
	 */
	public static final String USER_PREFS = "ArchiveService";
	
	/**
	 * Warns when an HD source plays over a mobile network. Any exception, including one from a
	 * null source, is logged and the alert is skipped.
	 */
	private void alertForHDWithSuspendTimeCheck() {
		try {
			ARPlaybackManager.PlaybackInfo aInfo = ARPlaybackManager.getInstance().getPlaybackInfo();
			String playURL = aInfo.getCurrentDataSource(PlaybackActivity.this);
			
			if (playURL.length() > 0) {
				if (playURL.contains("HD")) {
					NetworkHelper.Connectivity nwStatus = NetworkHelper.getActiveNetwork(PlaybackActivity.this);
					if (nwStatus == NetworkHelper.Connectivity.Mobile) {
						long nowTimestamp = System.currentTimeMillis();
						SharedPreferences settings = PlaybackActivity.this.getSharedPreferences(USER_PREFS, MODE_PRIVATE);
						long lastPopupTimestamp = settings.getLong(KEY_LAST_HD_POPUP_TIMESTAMP, 0);
						// 480 * 60 * 1000 = 28,800,000 ms, so the warning shows at most once every
						// 8 hours. A missing stored time reads as 0, so the first check always
						// passes.
						if (nowTimestamp - lastPopupTimestamp > 480 * 60 * 1000) {
							new AlertDialog.Builder(this)
							.setTitle(R.string.dialog_hint)
							.setMessage(R.string.dialog_hd_in_mobile_network)
							.setNegativeButton(R.string.confirm,
					            	null
					        )
							.show();
							// The timestamp is stored only after the dialog is shown. commit
							// writes it synchronously.
							SharedPreferences.Editor editor = settings.edit();
						    editor.putLong(KEY_LAST_HD_POPUP_TIMESTAMP, nowTimestamp);
						    editor.commit();
						}
					}
				}
			}
		} catch(Exception ex) {
			Log.e(TAG, "alertForHDWithSuspendTimeCheck Error: " + ex.getLocalizedMessage());
		}
    }
	
	public Boolean getIsFullScreenAdClosed() {
    	return isFullScreenAdClosed;
    }
}
