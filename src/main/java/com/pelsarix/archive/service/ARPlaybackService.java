/*
 * Plays archive, downloaded, free and promo clips through one MediaPlayer, and in-process clients
 * reach it through ArchivePlaybackBinder. Playback state lives in the PlaybackInfo held by
 * ARPlaybackManager. mPlaybackInfo is re-read from it at authentication, at a fresh start and in
 * updatePlaybackInfo, and updateInfo writes state changes back and broadcasts them. startPlayback
 * does one of three things: it resumes a paused player, it has an archive day checked out by
 * AuthenClipsTask when no URL exists, or it builds a new player that onPrepared or
 * onBufferingUpdate later starts. onCompletion moves through the playlist. Call-state changes and
 * the sleep action pause, resume or stop playback.
 */
package com.pelsarix.archive.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.pelsarix.api881903.API881903Exception;
import com.pelsarix.archive.DummyActivity;
import com.pelsarix.archive.R;
import com.pelsarix.archive.bean.AuthenResult;
import com.pelsarix.archive.bean.PlaylistItem;
import com.pelsarix.archive.helper.ClipURLHelper;
import com.pelsarix.archive.manager.ARPlaybackManager;
import com.pelsarix.archive.manager.ARPlaybackManager.MediaType;
import com.pelsarix.archive.manager.ARPlaybackManager.PlaybackState;
import com.pelsarix.archive.manager.ArchiveTrackingManager;
import com.pelsarix.archive.manager.UserServiceManager;
import com.pelsarix.cricommonlibrary.log.Log;
import com.pelsarix.cricommonlibrary.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

/**
 * Each new player gets this instance as all five of its listeners, so callbacks from any player
 * arrive on the same methods and read the same fields.
 */
public class ARPlaybackService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener {
	private static final String TAG = "ARPlaybackService";
	/**
	 * Null until startAuthenciation, the fresh-start branch of startPlayback or updatePlaybackInfo
	 * sets it. isPause only reads it once a player exists, and players are only created after it
	 * is set.
	 */
	private ARPlaybackManager.PlaybackInfo mPlaybackInfo;
	private MediaPlayer mMediaPlayer;
	private AuthenClipsTask authenTask;
	/**
	 * Set only when a call paused playback, so the end of a call resumes only a pause that the
	 * call caused, never one the user made.
	 */
	private boolean isPhonePause = false;
	/**
	 * True from the moment a new player starts preparing until it first starts. Error, completion
	 * and clearPlayback also reset it.
	 */
	private boolean isAudioBuffering = false;
	/**
	 * The last percent reported by onBufferingUpdate, which requestBufferedPosition scales by the
	 * duration.
	 */
	private int bufferedPercent = 0;
	/**
	 * Applied on every start through applyPlaybackSpeed, and 1.0 is normal speed.
	 */
	private float playbackSpeed = 1.0f;

	/**
	 * The result code and keys of the progress answered to a ResultReceiver (the car screen's).
	 */
	public static final int RESULT_PROGRESS = 101;
	public static final String ARGS_DURATION = "args_get_duration";
	public static final String ARGS_CURRENT_POSITION = "args_get_current_position";
	public static final String ARGS_BUFFERED_POSITION = "args_get_buffered_position";
	private PhoneStateListener phoneStateListener = new PhoneStateListener() {
	    public void onCallStateChanged(int state, String incomingNumber) {
	        switch (state) {
	            case TelephonyManager.CALL_STATE_IDLE:
	            	// The shared state must still read Pause, so a user action that changed the
	            	// state during the call keeps playback from resuming.
	            	if (isPause() && isPhonePause){
	            		startPlayback();
	            		isPhonePause = false;
	            	}
	                break;
	            case TelephonyManager.CALL_STATE_OFFHOOK:
	            case TelephonyManager.CALL_STATE_RINGING:
	            	if (isPlaying()){
	            		// Only these three types pause for a call, so a promo keeps playing
	            		// through it.
	            		switch (mPlaybackInfo.getMediaType()) {
	            		case ArchiveClip:
	            		case DownloadedClip:
	            		case FreeClip:
	            			pausePlayback();
		            		// The state is set on the manager's info directly, so the broadcast
		            		// that updateInfo sends does not go out here.
		            		ARPlaybackManager.getInstance().getPlaybackInfo().setPlayingState(PlaybackState.Pause);
		            		isPhonePause = true;
	            			break;
						default:
							break;
	            		}
	            	}
	                break;
	            default:
	                break;
	        }
	        super.onCallStateChanged(state, incomingNumber);
	    }
	};
	// This is the object that receives interactions from clients.
    private final IBinder mBinder = new ArchivePlaybackBinder();
    
    @Override
	public IBinder onBind(Intent intent) {
		// Every bind gets the same binder, which hands out this one service instance.
		return mBinder;
	}

    @Override
    public void onCreate() {
    	Log.d(TAG,"onCreate");
    	super.onCreate();
    	// Register telephony listener
    	TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if(mgr != null) {
            // Registered once per service creation, and onDestroy removes it with LISTEN_NONE.
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }
	
	/**
	 * The start action of the sleep timer's end: the clip that plays stops at once or, with the
	 * first sleep timer choice (finish the current clip), at its end.
	 */
	public static final String ACTION_SLEEP = "com.pelsarix.archive.SLEEP";
	/**
	 * Set by the sleep action when choice 0 is chosen. onCompletion reads it, and stopPlayback
	 * clears it.
	 */
	private boolean stopAtEnd = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a sticky restart, or a sleep action while nothing plays or buffers,
        // does nothing.
        if (intent != null && ACTION_SLEEP.equals(intent.getAction()) && (isPlaying() || isBuffering())) {
            if (UserServiceManager.getInstance().getSleepTimerChoice() == 0) {
                stopAtEnd = true;
            } else {
                // The state is set to Stop before the player is released, so listeners see Stop
                // even though stopPlayback itself changes no state.
                updateInfo(PlaybackState.Stop);
                stopPlayback();
            }
        }
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }
	
    /**
     * Any previous player is stopped and released first, so only one player holds resources and
     * only one sends callbacks to this service.
     */
    private void initPlayer(){
    	if(mMediaPlayer != null){
			mMediaPlayer.stop();  
			mMediaPlayer.reset();
			mMediaPlayer.release(); 
			mMediaPlayer = null;
		}
    	mMediaPlayer = new MediaPlayer(); 
		//设置用户进入后台仍然保持cpu工作 
    	mMediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
		setMediaPlayerListener();
    }
    
    @Override
    public void onDestroy() {
    	// This goes through stopPlayback, so destroying the service during a free user's clip also
    	// adds to the promo count.
    	stopPlayback();
    	// Unregister telephony listener
    	TelephonyManager mgr = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        if(mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    	super.onDestroy();
    }
    
    /**
     * A date marks a one-day checkout and a null date marks a free clip, as AuthenClipsTask reads
     * them. Cancelling the previous task keeps its onPostExecute from running, so only the latest
     * answer sets paths.
     */
    public void startAuthenciation(int pid, Date date){
    	try{
				Log.d("debug", "startAuthenciation pid: "+pid +" date: "+date);
		    	mPlaybackInfo = ARPlaybackManager.getInstance().getPlaybackInfo();
		    	Log.d("debug", "startAuthenciation mPlaybackInfo: "+mPlaybackInfo);
		    	if(authenTask != null)
		    		authenTask.cancel(true);
		    	authenTask = new AuthenClipsTask();
		    	authenTask.execute(pid, date);
		    Log.d(TAG,"startAuthenciation success");
    	}catch(Exception ex){
    		AppUtils.handleException(TAG, "startAuthenciation error", ex);
    	}
    }
    
    public Boolean isPause(){
    	// Only the shared state is checked, together with the player's existence, not the player's
    	// own state.
    	return mMediaPlayer != null && mPlaybackInfo.getPlayingState() == PlaybackState.Pause ? true : false; 
    }

	private static final String NOTIFICATION_CHANNEL = "playback";

	public Notification createNotification(String title, String context){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The channel is created on each call. Creating a channel that already exists with the
			// same values has no effect.
			NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL,
					getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
		}
		// The parameter named context is used as the notification text.
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL)
		        .setSmallIcon(R.drawable.ic_launcher_archive)
		        .setContentTitle(title)
		        .setContentText(context);
		// Creates an explicit intent for an Activity in your app
		Intent resultIntent = new Intent(this, DummyActivity.class);
		// Creates the PendingIntent
		PendingIntent resultPendingIntent =
		    PendingIntent.getActivity(
		    getApplicationContext(),
		    0,
		    resultIntent,
		    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
		);
		// A tap opens DummyActivity. FLAG_IMMUTABLE is required for PendingIntents on newer
		// Android versions.
		mBuilder.setContentIntent(resultPendingIntent);
		return mBuilder.build();
	}
	
    public void startPlayback(){
    	// Resuming keeps the position. The same notification id 90 replaces any earlier foreground
    	// notification.
    	if(isPause()){
    		alertForHD();
    		mMediaPlayer.start();
    		applyPlaybackSpeed();
    		startForeground(90, createNotification(getResources().getString(R.string.app_name), 
    				getResources().getString(R.string.status_archive)+ " - " + mPlaybackInfo.getCurrentTitle()));
    		updateInfo(ARPlaybackManager.PlaybackState.Playing);
    	}
    	else{
    		ARPlaybackManager.PlaybackInfo info = ARPlaybackManager.getInstance().getPlaybackInfo();
    		// A free user whose promo count has reached getInterval3Min gets a promo, except on
    		// downloaded clips. For example, with an interval of 3 and a count of 3, the type
    		// becomes PromoClip and the count goes back to 0 before the data source is read.
    		if(UserServiceManager.getInstance().isPaidMember() == false && 
				info.getPromoCount() >= UserServiceManager.getInstance().getConfig(this).getInterval3Min() &&
				info.getMediaType() != ARPlaybackManager.MediaType.DownloadedClip){    			
				ARPlaybackManager.getInstance().getPlaybackInfo().setMediaType(ARPlaybackManager.MediaType.PromoClip);
				ARPlaybackManager.getInstance().getPlaybackInfo().setPromoCount(0);	
			}
			mPlaybackInfo = ARPlaybackManager.getInstance().getPlaybackInfo();
			String playURL = mPlaybackInfo.getCurrentDataSource(this);
			// An archive clip reached without a URL (next, or the clip before it ended) has its
			// day checked out first; the checkout's answer starts it again.
			PlaylistItem clip = mPlaybackInfo.getCurrentClip();
			// The state check stops a loop. After AuthenClipsTask sets paths it calls
			// startPlayback again in the Authenciating state, so a URL that is still null falls
			// through here instead of checking the day out again.
			if (playURL == null && mPlaybackInfo.getMediaType() == MediaType.ArchiveClip && clip != null
					&& mPlaybackInfo.getPlayingState() != PlaybackState.Authenciating) {
				updateInfo(PlaybackState.Authenciating);
				startAuthenciation(clip.getPid(), clip.getSectionDate());
				return;
			}
			alertForHD();
			// With no URL nothing is played and the state is left as it was.
			if (playURL != null) {
				try{
			        // The broadcast asks other music players to pause before this one starts.
			        Intent i = new Intent("com.android.music.musicservicecommand");
			        i.putExtra("command", "pause");
			        sendBroadcast(i);	
			        
					Log.d(TAG,"startPlayback; playUR="+playURL);
			        initPlayer();
					// Downloaded and promo clips are local file paths and are opened through a
					// file descriptor; every other type is a URL, whose redirect is resolved off
					// the main thread before the player prepares it.
					if (info.getMediaType() != MediaType.DownloadedClip && 
						info.getMediaType() != MediaType.PromoClip){
						// The task keeps the player it was given. If a later start releases that
						// player first, the task's setDataSource throws and the error is only
						// logged.
						new PrepareUrlTask(mMediaPlayer).execute(playURL);
					} else {
					    File file = new File(playURL);
					    // The stream is closed right after setDataSource. The MediaPlayer
					    // documentation allows the caller to close the descriptor once that call
					    // returns.
					    FileInputStream fis = new FileInputStream(file);
					    try {
				        Log.d(TAG,"startPlayback;fis dataSource="+fis.getFD());
						mMediaPlayer.setDataSource(fis.getFD());
					    } finally {
					        fis.close();
					    }
						// Preparing ends in onPrepared, or in onBufferingUpdate once 20 percent is
						// buffered.
						mMediaPlayer.prepareAsync();
					}

					startForeground(90, createNotification(getResources().getString(R.string.app_name), 
							getResources().getString(R.string.status_archive)+ " - " + mPlaybackInfo.getCurrentTitle()));
					
					isAudioBuffering = true;
					// Track a page view unless the source is an m3u8 stream
					Uri uri = Uri.parse(playURL);
					// m3u8 sources are not tracked. For example, a paid member playing segment
					// a.mp3 in HD gives "AudioPlayer_ProgramArchive_member_a.mp3_HD".
					if(uri.getLastPathSegment().indexOf(".m3u8") < 0) {
						String pageName = "AudioPlayer_ProgramArchive_";
						if(UserServiceManager.getInstance().isPaidMember())
							pageName += "member_"; 
						else
							pageName += "preview_";  
						pageName += uri.getLastPathSegment() + "_";
						if(UserServiceManager.getInstance().getIsHD())
							pageName += "HD";
						else
							pageName += "SD";
						ArchiveTrackingManager.TrackPageView(this, pageName);
					}
					// Player callbacks arrive through the main looper after this method returns,
					// so Buffering is already set when onPrepared changes it to Playing.
					updateInfo(ARPlaybackManager.PlaybackState.Buffering);
				}catch(Exception ex){
					AppUtils.handleException(TAG, "startPlayback Exception", ex);
				}
	    	}
    	}
    }
    
    /**
     * Makes a single request without following redirects and returns its Location header, or sUrl
     * when the header is absent or empty or any IO error occurs. Only one hop is resolved, and the
     * call blocks, so PrepareUrlTask runs it in the background.
     */
    public String getDirectedUrl(String sUrl){
    	try {  
    	  URL url = new URL(sUrl);  
    	  HttpURLConnection ucon = (HttpURLConnection) url.openConnection();  
    	  ucon.setInstanceFollowRedirects(false);  
    	  String sRedirectedUrl = ucon.getHeaderField("Location");  
    	  ucon.disconnect();
    	  if (sRedirectedUrl != null && !sRedirectedUrl.isEmpty()) {
			sUrl = sRedirectedUrl;
    	  } else {
			Log.d(TAG,"no redirect; sUrl=" + sUrl);
    	  }
    	} catch (MalformedURLException e) {  
    		Log.e(TAG,"MalformedURLException; sUrl="+sUrl+", "+e.toString());
  			e.printStackTrace();
    	} catch (IOException e) {
    		Log.e(TAG,"IOException; sUrl="+sUrl+", "+e.toString());
  			e.printStackTrace();
    	}  
    	return sUrl;
    }
    
    public void setVolume(float level){
    	if (mMediaPlayer != null) {
    		mMediaPlayer.setVolume(level, level);
    	}
    }

    /**
     * Answers getDuration to receiver, under RESULT_PROGRESS and ARGS_DURATION.
     */
    public void requestDuration(ResultReceiver receiver){
    	Bundle data = new Bundle();
    	// getDuration is 0 unless the player is playing, so a paused or buffering clip reports 0.
    	data.putInt(ARGS_DURATION, getDuration());
    	receiver.send(RESULT_PROGRESS, data);
    }

    public void requestCurrentPosition(ResultReceiver receiver){
    	Bundle data = new Bundle();
    	data.putInt(ARGS_CURRENT_POSITION, getCurrentPosition());
    	receiver.send(RESULT_PROGRESS, data);
    }

    /**
     * The part of the clip buffered, in seconds like getDuration: the last buffering percent of it.
     */
    public void requestBufferedPosition(ResultReceiver receiver){
    	Bundle data = new Bundle();
    	// The multiplication comes first. For example, 600 seconds at 25 percent gives 600*25/100
    	// = 150, while dividing first would make 25/100 equal 0.
    	data.putInt(ARGS_BUFFERED_POSITION, getDuration() * bufferedPercent / 100);
    	receiver.send(RESULT_PROGRESS, data);
    }

    /**
     * Kept for each clip the player starts; applied at once while one plays.
     */
    public void setPlaybackSpeed(float speed){
    	// The speed is stored even while paused and is applied at the next start.
    	playbackSpeed = speed;
    	if (isPlaying()) {
    		applyPlaybackSpeed();
    	}
    }

    private void applyPlaybackSpeed(){
    	// PlaybackParams needs Android M or later. Earlier versions play at normal speed and keep
    	// the stored value.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    		mMediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(playbackSpeed));
    	}
    }

    public int getCurrentPosition(){
    	// Milliseconds are truncated to whole seconds, so 61999 ms gives 61.
    	return isPlaying() ? mMediaPlayer.getCurrentPosition()/1000 : 0;
    }
    
    public int getDuration(){
    	return isPlaying() ? mMediaPlayer.getDuration()/1000 : 0;
    }
    
    public void seekTo(int sec){
    	// Ignored unless playing. The seconds are converted to the milliseconds the player
    	// expects.
    	if(isPlaying())
    		mMediaPlayer.seekTo(sec*1000);
    }
    
    public Boolean isPlaying(){
    	return mMediaPlayer != null && mMediaPlayer.isPlaying() ? true : false; 
    }
    
    public Boolean isBuffering(){
    	return mMediaPlayer != null && isAudioBuffering ? true : false; 
    }
    
    /**
     * Only the player and the notification change here. Callers such as the call listener set the
     * Pause state themselves.
     */
    public void pausePlayback(){
    	if(isPlaying()){
    		mMediaPlayer.pause();
        	stopForeground(true);
    	}
    }
    
    public void stopPlayback(){
    	// Each stop of an archive or free clip by a free user adds one promo count. That includes
    	// onCompletion's stop before it moves to the next item and onError's stop.
    	if(UserServiceManager.getInstance().isPaidMember() == false &&
    	   mPlaybackInfo != null &&
    	  (mPlaybackInfo.getMediaType() == ARPlaybackManager.MediaType.ArchiveClip ||
    	   mPlaybackInfo.getMediaType() == ARPlaybackManager.MediaType.FreeClip))
		{
    		ARPlaybackManager.getInstance().getPlaybackInfo().addPromoCount();
		}
    	clearPlayback();
    	stopForeground(true);
    	stopAtEnd = false;
    }
    
    public Boolean removeClipAt(int position){
    	// Returns true when there is no playback info, and otherwise the result of
    	// PlaybackInfo.removeClipAt.
    	Boolean result = true;
    	if(mPlaybackInfo != null){
    		result = mPlaybackInfo.removeClipAt(position);
    		ARPlaybackManager.getInstance().setPlaybackInfo(mPlaybackInfo);
    		updatePlaylistItemsInfo();
    	}
    	return result;
    }
    
    /**
     * An empty playlist of a playlist type resets the type to None and the state to Idle.
     * updateInfo stores the info only if the state actually changed.
     */
    private void updatePlaylistItemsInfo(){
    	if(mPlaybackInfo.getPlaylistItems().size() == 0 && 
    	   (mPlaybackInfo.getMediaType() == ARPlaybackManager.MediaType.ArchiveClip ||
    		mPlaybackInfo.getMediaType() == ARPlaybackManager.MediaType.DownloadedClip ||
    		mPlaybackInfo.getMediaType() == ARPlaybackManager.MediaType.FreeClip))
		{
    		mPlaybackInfo.setMediaType(MediaType.None);
			updateInfo(PlaybackState.Idle);
		}
    	else{
    		ARPlaybackManager.getInstance().setPlaybackInfo(mPlaybackInfo);
		}
    }
    
    public int removeClipWithId(int clipId){
    	// Returns 0 when there is no playback info.
    	int result = 0;
    	if(mPlaybackInfo != null){
    		result = mPlaybackInfo.removeClip(clipId);
    		updatePlaylistItemsInfo();
    	}
    	return result;
    }
    
	/**
	 * Any exception is swallowed. The finally block still releases a player whose stop or reset
	 * threw before it was set to null, and clears the buffering flag.
	 */
	public void clearPlayback(){
    	try{
    		if(mMediaPlayer != null){
        		mMediaPlayer.setVolume(0, 0);
        		mMediaPlayer.stop();  
    			mMediaPlayer.reset();
    			mMediaPlayer.release();
    			mMediaPlayer = null;
        		isAudioBuffering = false;
    		}
    	}catch(Exception ex){
    	}finally{
    		if(mMediaPlayer != null){
    			mMediaPlayer.release();
    			mMediaPlayer = null;
    		}
    		isAudioBuffering = false;
    	}
    }
    
	/**
     * Sets the relevant media player listeners
     */
    private void setMediaPlayerListener()
    {       
      
        mMediaPlayer.setOnPreparedListener( this );
        mMediaPlayer.setOnCompletionListener( this );
        mMediaPlayer.setOnErrorListener( this );
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setOnInfoListener(this);
    }
    
	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		// onPrepared and onBufferingUpdate share this guard. Whichever runs first starts the
		// player, and the other then sees it playing. A pause made during preparing keeps it from
		// starting.
		if(mMediaPlayer !=null && mMediaPlayer.isPlaying() == false && isPause() == false){
			mMediaPlayer.start();   
			applyPlaybackSpeed();
			updateInfo(ARPlaybackManager.PlaybackState.Playing);
			isAudioBuffering = false;
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
		bufferedPercent = percent;
		// Below 20 percent buffered the player waits. At 20 or more, a player that is not paused
		// and not yet started starts as onPrepared would start it.
		if (percent >= 20){
			if(mMediaPlayer != null && mMediaPlayer.isPlaying() == false && isPause() == false){
				Log.d(TAG, "percent = " + percent);
      	  	    mMediaPlayer.start();   
      	  	    applyPlaybackSpeed();
      	  	    updateInfo(ARPlaybackManager.PlaybackState.Playing);
      	  	    isAudioBuffering = false;
			}
		}
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		Log.e(TAG, "onError; what="+what+", extra="+extra);
		// A failed promo goes back to ArchiveClip, so for a free user the stopPlayback that
		// follows adds one promo count.
		if(mPlaybackInfo.getMediaType() == ARPlaybackManager.MediaType.PromoClip)
			mPlaybackInfo.setMediaType(ARPlaybackManager.MediaType.ArchiveClip);
		stopPlayback();
		updateInfo(ARPlaybackManager.PlaybackState.Stop);
		isAudioBuffering = false;
		// Returning false leaves the error unhandled as the MediaPlayer API defines it.
		return false;
	}
	
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		isAudioBuffering = false;
		// Archive and downloaded clips move on to the next playlist item, unless the sleep timer
		// ended during this one. Stopping first also adds to the promo count, so the next start
		// may play a promo instead.
		switch (mPlaybackInfo.getMediaType()) {
		case ArchiveClip:
		case DownloadedClip:
			// For example, at index 2 of 3 items, 2+1 >= 3, so playback stops instead of moving
			// on.
			if(stopAtEnd || mPlaybackInfo.getPlayingIndex()+1 >= mPlaybackInfo.getPlaylistItems().size()){
				updateInfo(ARPlaybackManager.PlaybackState.Stop);
				stopPlayback();
			}
			else{
				stopPlayback();
				// The index moves only after stopPlayback has released the player and cleared
				// stopAtEnd. Buffering is then broadcast before startPlayback reads the new item.
				mPlaybackInfo.setPlayingIndex(mPlaybackInfo.getPlayingIndex()+1);
				updateInfo(ARPlaybackManager.PlaybackState.Buffering);
				startPlayback();
			}
			break;
		case PromoClip:
		case FreeClip:
			// Falls through to the default case, so these types also stop after their type is
			// reset to None.
			mPlaybackInfo.setMediaType(MediaType.None);
		default:
			updateInfo(ARPlaybackManager.PlaybackState.Stop);
			stopPlayback();
			break;
		}
	}
	
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
	    Log.d(TAG, "onInfo what = " + what + ",extra = " + extra);
	    return false;
	}
	
	private void updateInfo(PlaybackState state){
		// A state equal to the current one is neither stored nor broadcast, so repeated calls send
		// only one broadcast.
		if(state != mPlaybackInfo.getPlayingState()) {
			mPlaybackInfo.setPlayingState(state);
			ARPlaybackManager.getInstance().setPlaybackInfo(mPlaybackInfo);
			Intent intent = new Intent(); 
	        intent.setAction("com.pelsarix.archive.playbackbroadcast"); 
	        this.sendBroadcast(intent); 
		}
	}
	
	public void updatePlaybackInfo(){
		// Re-reads the shared info, for clients that replaced it in the manager.
		mPlaybackInfo = ARPlaybackManager.getInstance().getPlaybackInfo();
	}
	
	private class PrepareUrlTask extends AsyncTask<String, Void, String> {
		/**
		 * The player is fixed at creation, so its result always goes to the player that
		 * startPlayback made for this URL.
		 */
		private final MediaPlayer player;

		PrepareUrlTask(MediaPlayer player) {
			this.player = player;
		}

		@Override
		protected String doInBackground(String... url) {
			return getDirectedUrl(url[0]);
		}

		@Override
		protected void onPostExecute(String playURL) {
			try {
				Log.d(TAG,"startPlayback;playURL dataSource="+playURL);
				player.setDataSource(playURL);
				player.prepareAsync();
			} catch (Exception ex) {
				AppUtils.handleException(TAG, "startPlayback Exception", ex);
			}
		}
	}

	private class AuthenClipsTask extends AsyncTask<Object, Void, String> {
		/**
		 * Holds the day being checked out, and stays null for a free clip, so onPostExecute can
		 * pick out the items of that day.
		 */
		private Date date;
		
		@Override
		protected String doInBackground(Object... params) {
			Log.d("debug", "AuthenClipsTask doInBackground params: "+params[0] +" / "+ params[1]);
			Integer pid = (Integer) params[0];
			// With no date the pid goes to the free-clip authorization instead.
			if(params.length > 1 && params[1] != null){
				Log.d("debug", "AuthenClipsTask doOneDayURLAuthorize");
				date = (Date) params[1];
				return ClipURLHelper.doOneDayURLAuthorize("play", (Date) params[1], pid);
			}else{
				Log.d("debug", "AuthenClipsTask doFreeClipURLAuthorize pid: "+pid);
				return ClipURLHelper.doFreeClipURLAuthorize(pid);
			}
		}
		
		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			try{
				if(result != null){
					AuthenResult ar = ClipURLHelper.parseAuthJSON(result);
					if(ar != null)
					{
						// Any code but 100 logs out a valid session and shows the message, but the
						// URLs below are still assigned and playback still restarts.
						if(ar.getResultCode() != 100){
							// Authorization failed while using the member service
							if(UserServiceManager.getInstance().isSessionValid()){
								String msg = getString(API881903Exception.errorMsgWithCode(ar.getResultCode()));
								Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_LONG).show();
								UserServiceManager.getInstance().logout(getApplicationContext());
							}
						}
						
						int i = 0;
						// URLs go in order to the items of the date checked out (every item of a
						// free clip's list). Items past the end of a list keep their old path, and
						// the HD list may be absent.
						for(PlaylistItem item : mPlaybackInfo.getPlaylistItems()){
							// Items of other days are skipped without using up a URL. For example,
							// with date D and items dated D, E, D, URL 0 goes to item 0 and URL 1
							// goes to item 2.
							if(date != null && !date.equals(item.getSectionDate()))
								continue;
							if(i < ar.getURLs().size())
								item.setStreamPath(ar.getURLs().get(i));
							if (ar.getHdURLs() != null && i < ar.getHdURLs().size()){
								item.setStreamHDPath(ar.getHdURLs().get(i));
							}
							
							i++;
						}
						
						Log.d("debug", "AuthenClipsTask mPlaybackInfo: "+mPlaybackInfo);
						if(isPlaying())
							stopPlayback();
						// startPlayback runs in the Authenciating state that startPlayback set, so
						// a URL that is still missing does not start another checkout.
						startPlayback();
					} else {
						// An answer that cannot be parsed ends like no answer at all: a message is
						// shown and the state is set to Stop.
						if(isPlaying())
							stopPlayback();
						Toast.makeText(getApplicationContext(), R.string.login_error_msg_1, Toast.LENGTH_LONG).show();
						updateInfo(PlaybackState.Stop);
					}
				}
				else{
					if(isPlaying())
						stopPlayback();
					Toast.makeText(getApplicationContext(), R.string.login_error_msg_1, Toast.LENGTH_LONG).show();
					updateInfo(PlaybackState.Stop);
				}
			}catch(Exception ex){
				AppUtils.handleException(TAG, "AuthenClipsTask onPostExecute Exception", ex);
			}
		}

	}
	
    /**
     * Class used for the client Binder.  Because we know this service always
     * runs in the same process as its clients, we don't need to deal with IPC.
     */
    public class ArchivePlaybackBinder extends Binder {
    	/**
    	 * The clients share this one instance with the service and its callbacks.
    	 */
    	public ARPlaybackService getService() {
            // Return this instance so clients can call public methods
            return ARPlaybackService.this;
        }
    }
    
    private void alertForHD(){
    	// Sent before every start that has a URL, and on every resume. Receivers decide what to
    	// show.
    	Intent intent = new Intent();
        intent.setAction("com.pelsarix.archive.playbackalertbroadcast"); 
        this.sendBroadcast(intent); 
    }
	
}
