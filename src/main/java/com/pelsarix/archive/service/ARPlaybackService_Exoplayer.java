/*
 * Runs as a bound Android service that plays a stream through an ExoMediaPlayer and keeps the
 * shared playback info in ARPlaybackManager in step with it. Callers bind, take the service from
 * the binder and call startPlayback. That reads the current data source from the playback info,
 * builds a renderer for contentType, prepares the player and starts it. Player state callbacks, a
 * duration listener that stops and retries playback, and a call-state listener that interrupts
 * playback during calls all report through updateInfo, which stores the new state and sends a
 * broadcast. Clip authorization runs in an AsyncTask whose result fills the playlist items' stream
 * paths before playback restarts.
 */
package com.pelsarix.archive.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.pelsarix.api881903.API881903Exception;
import com.pelsarix.archive.DummyActivity;
import com.pelsarix.archive.R;
import com.pelsarix.archive.bean.AuthenResult;
import com.pelsarix.archive.bean.PlaylistItem;
import com.pelsarix.archive.exoplayer.DurationLogger;
import com.pelsarix.archive.exoplayer.EventLogger;
import com.pelsarix.archive.exoplayer.ExoMediaPlayer;
import com.pelsarix.archive.exoplayer.ExtractorRendererBuilder;
import com.pelsarix.archive.exoplayer.HlsRendererBuilder;
import com.pelsarix.archive.exoplayer.SmoothStreamingRendererBuilder;
import com.pelsarix.archive.exoplayer.SmoothStreamingTestMediaDrmCallback;
import com.pelsarix.archive.helper.ClipURLHelper;
import com.pelsarix.archive.manager.ARPlaybackManager;
import com.pelsarix.archive.manager.UserServiceManager;
import com.pelsarix.cricommonlibrary.log.Log;
import com.pelsarix.cricommonlibrary.util.AppUtils;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.metadata.id3.Id3Frame;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.util.Util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.List;

public class ARPlaybackService_Exoplayer extends Service implements ExoMediaPlayer.Listener,
    ExoMediaPlayer.CaptionListener,ExoMediaPlayer.Id3MetadataListener,AudioCapabilitiesReceiver.Listener{

	private static final String TAG = "ARPlaybackService";

	/**
	 * Local copy of the manager's playback info, refreshed by startPlayback, startAuthenciation
	 * and updatePlaybackInfo and written back with setPlaybackInfo. isPause, updateInfo and the
	 * call listener read it directly, so one of those refreshing calls has to run first.
	 */
	private ARPlaybackManager.PlaybackInfo mPlaybackInfo;

    /**
     * Non-null exactly while a player exists; isPlaying and isBuffering test this field rather
     * than the player's own state, and clearPlayback sets it back to null.
     */
    private ExoMediaPlayer mMediaPlayer;
	/**
	 * Set when a call interrupted playback, so that the idle call state knows to restart it.
	 */
	private boolean isPhonePause = false;
    /**
     * Set by startPlayback and cleared when the player reports STATE_READY or is released.
     */
    private boolean isAudioBuffering = false;
    private EventLogger eventLogger;
    private DurationLogger durationLogger;
    private Uri contentUri;
    /**
     * Selects the renderer builder: 1 Smooth Streaming, 2 HLS, 3 extractor; any other value makes
     * getRendererBuilder throw.
     */
    private int contentType;

    /**
     * Counts retries started by the duration listener; reset to 0 on STATE_READY, so the limit
     * counts retries that never reached ready.
     */
    private int contentRetry;

	private PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Ringing and off-hook both interrupt playback: live channels are stopped and the
			// three clip types are paused, and in both cases isPhonePause is set so that the idle
			// state restarts playback.
			switch (state) {
				case TelephonyManager.CALL_STATE_RINGING:
				case TelephonyManager.CALL_STATE_OFFHOOK:
					if (isPlaying()) {
						switch (mPlaybackInfo.getMediaType()) {
							case LiveChannel:
								ARPlaybackManager.getInstance().getPlaybackInfo()
										.setPlayingState(ARPlaybackManager.PlaybackState.Pause);
								isPhonePause = true;
								stopPlayback();
								break;
							case ArchiveClip:
							case DownloadedClip:
							case FreeClip:
								pausePlayback();
								ARPlaybackManager.getInstance().getPlaybackInfo()
										.setPlayingState(ARPlaybackManager.PlaybackState.Pause);
								isPhonePause = true;
								// Calls super itself and returns, so the super call at the end of
								// the method is not made a second time.
								super.onCallStateChanged(state, incomingNumber);
								return;
							default:
								break;
						}
						// Media types not listed above fall through to here and are stopped.
						stopPlayback();
					}
					break;

				case TelephonyManager.CALL_STATE_IDLE:
					// Resumes through startPlayback, which builds a new player from the manager's
					// current data source.
					if (isPhonePause) {
						startPlayback();
						isPhonePause = false;
					}
					break;
			}

			super.onCallStateChanged(state, incomingNumber);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

    public class ExoplayerPlaybackBinder extends Binder {
        public ARPlaybackService_Exoplayer getService() {
            return ARPlaybackService_Exoplayer.this;
        }
    }

	/**
	 * One binder is returned to every client; getService hands back this service instance for
	 * direct calls.
	 */
	private final IBinder mBinder = new ExoplayerPlaybackBinder();

	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate");

		super.onCreate();

		// Registers for call-state changes; onDestroy unregisters the same listener with
		// LISTEN_NONE.
		TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (mgr != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}

        // Default source and type until startPlayback replaces contentUri; contentType is not
        // reassigned anywhere else in this class, so every player is built with the HLS builder.
        String mMediaSource = "http://stream-redirect.example/radio-HTTP/channel-hd.3gp/playlist.m3u8";
        contentType = 2; // HLS
        contentUri = Uri.parse(mMediaSource);
        contentRetry = 0;
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed; the intent itself
        // is not read.
        return START_STICKY;
    }

    private void initPlayer()
    {
        startPlaybackImpl();
    }

    private ExoMediaPlayer.RendererBuilder getRendererBuilder() {
        String userAgent = Util.getUserAgent(this, "ExoPlayerDemo");
        ExoMediaPlayer.RendererBuilder builder;
        switch (contentType) {
            case 1: // Smooth Streaming
                builder = new SmoothStreamingRendererBuilder(this, userAgent, contentUri.toString(),
                        new SmoothStreamingTestMediaDrmCallback());
                break;
            case 2: // HLS
                builder = new HlsRendererBuilder(this, userAgent, contentUri.toString());
                break;
            case 3: // other formats via extractor
                builder = new ExtractorRendererBuilder(this, userAgent, contentUri);
                break;
            default:
                throw new IllegalStateException("Unsupported type: " + contentType);
        }
        return builder;
    }

    private void startPlaybackImpl() {
        // Listeners and loggers are attached only when a new player is built; when a player
        // already exists, this just prepares it and starts it again.
        if (mMediaPlayer == null) {
            mMediaPlayer = new ExoMediaPlayer(getRendererBuilder());
            mMediaPlayer.addListener(this);
			eventLogger = new EventLogger();
			eventLogger.startSession();
			mMediaPlayer.addListener(eventLogger);
			mMediaPlayer.setInfoListener(eventLogger);
			mMediaPlayer.setInternalErrorListener(eventLogger);
            durationLogger = new DurationLogger();
            // The callback registered with 0 stops playback and marks it Stop. While fewer than
            // four retries have run, it also restarts playback after 500 ms.
            durationLogger.addListener(0,
                    new DurationLogger.OnTimeReached() {
                        @Override
                        public void onPositionRemainingReached(long duration,long position) {
                            Log.d("VideoTimeLogger", "0_duration: " + duration);
                            Log.d("VideoTimeLogger", "0_position: " + position);

                            if (isPlaying()) {
                                stopPlayback();
                                updateInfo(ARPlaybackManager.PlaybackState.Stop);
                                // The retry is scheduled while contentRetry is 0 to 3, so at most
                                // four retries follow one another before STATE_READY resets the
                                // counter.
                                if(contentRetry < 4){
                                    // new Handler() uses the calling thread's Looper, so this
                                    // callback has to arrive on a thread that has one.
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Retry playback after 500 ms
                                            startPlayback();
                                            isPhonePause = false;
                                            contentRetry++;
                                        }
                                    }, 500);

                                }

                            }
                        }
                    });

            mMediaPlayer.addListener(durationLogger);
            durationLogger.start(mMediaPlayer);
            mMediaPlayer.setMetadataListener(this);
        }
        // prepare followed by setPlayWhenReady(true) makes playback begin as soon as the player
        // reaches the ready state.
        mMediaPlayer.prepare();
        startMediaPlayer();
    }

    void startMediaPlayer()
    {
		Log.d(TAG, "startMediaPlayer.run");
        mMediaPlayer.setPlayWhenReady(true);
    }

	@Override
	public void onDestroy() {
		// Releases the player and leaves the foreground before the call listener is removed.
		stopPlayback();
		TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (mgr != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		super.onDestroy();
	}

	/**
	 * Fetches authorization JSON in the background. On the main thread it then copies the returned
	 * URLs into the playlist items and restarts playback, or it stops playback and shows an error
	 * toast.
	 */
	private class AuthenClipsTask  extends  AsyncTask<Object, Void, String>{

		@Override
		protected String doInBackground(Object... params) {
			Log.d("debug", "AuthenClipsTask doInBackground params: " + params[0] + " / " + params[1]);
			Integer pid = (Integer)params[0];
			String authJson = null;
			// A non-null date in params[1] selects the one-day authorization for pid; otherwise
			// the free-clip authorization is used.
			if(params.length > 1 && params[1] != null){
				Log.d("debug", "AuthenClipsTask doOneDayURLAuthorize");
				authJson = ClipURLHelper.doOneDayURLAuthorize("play", (Date)params[1], pid);
			}else{
				Log.d("debug", "AuthenClipsTask doFreeClipURLAuthorize pid: " + pid);
				authJson = ClipURLHelper.doFreeClipURLAuthorize(pid);
			}
			return authJson;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if(result != null){
					AuthenResult ar = ClipURLHelper.parseAuthJSON(result);
					if(ar != null){
						// Result code 100 counts as success. Any other code while the session is
						// valid shows the mapped error message and logs out, but the URLs are
						// still applied below.
						if(ar.getResultCode() != 100 && UserServiceManager.getInstance().isSessionValid()){
							String msgText = getString(API881903Exception.errorMsgWithCode(ar.getResultCode()));
							Toast.makeText(getApplicationContext(),msgText, Toast.LENGTH_LONG).show();			
							UserServiceManager.getInstance().logout(getApplicationContext());
						}
						// URLs are matched to playlist items by index, and items beyond a list's
						// length keep their old paths; for example, three items and two URLs leave
						// the third item unchanged. HD URLs are optional.
						int i = 0;
						for(PlaylistItem plItem : mPlaybackInfo.getPlaylistItems()){
							if(i < ar.getURLs().size()){
								plItem.setStreamPath(ar.getURLs().get(i));
							}
							
							if(ar.getHdURLs() != null && i < ar.getHdURLs().size()){
								plItem.setStreamHDPath(ar.getHdURLs().get(i));
							}
							
							i++;
						}
						Log.d("debug", "AuthenClipsTask mPlaybackInfo: " + mPlaybackInfo);
						// Stopping and then starting makes startPlayback rebuild the player from
						// the newly set stream paths.
						if (isPlaying()) {
                            stopPlayback();
                        }
                        startPlayback();
					}else{
                        if (isPlaying()) {
                            stopPlayback();
                        }
                        Toast.makeText(getApplicationContext(),R.string.login_error_msg_1, Toast.LENGTH_LONG).show();

                        updateInfo(ARPlaybackManager.PlaybackState.Stop);
                    }
				}else {
                    if (isPlaying()) {
                        stopPlayback();
                    }
                    Toast.makeText(getApplicationContext(),R.string.login_error_msg_1, Toast.LENGTH_LONG).show();
					
					updateInfo(ARPlaybackManager.PlaybackState.Stop);
				}
			} catch (Exception ex) {
				// Any exception ends here, and playback state is not updated on this path.
				AppUtils.handleException("ARPlaybackService", "AuthenClipsTask onPostExecute Exception", ex);
			}
		}
	}
	
	private AuthenClipsTask authenTask = null;

	public void startAuthenciation(int pid, Date date){
		try{
			Log.d("debug","startAuthenciation pid: "+pid +" date: "+date);
            mPlaybackInfo = ARPlaybackManager.getInstance().getPlaybackInfo();
            Log.d("debug","startAuthenciation mPlaybackInfo: "+mPlaybackInfo);
			// A cancelled AsyncTask does not run onPostExecute, so only the latest request updates
			// the playlist.
			if(authenTask != null) authenTask.cancel(true);
				authenTask = new AuthenClipsTask();
				authenTask.execute(pid, date);
			Log.d(TAG, "startAuthenciation success");
		}catch(Exception ex){
			AppUtils.handleException("ARPlaybackService", "startAuthenciation error", ex);
		}
	}

	public Boolean isPause(){
		// Reports a pause only while a player object exists and the shared state is Pause.
		if(mMediaPlayer == null || mPlaybackInfo.getPlayingState() != ARPlaybackManager.PlaybackState.Pause){
			return false;
		}
		return true;
	}

	public Notification createNotification(String musicTitle,String radioName)
	{	
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher_archive)
				.setContentTitle(musicTitle)
				.setContentText(radioName);
		
		Intent resultIntent = new Intent(this, DummyActivity.class);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent for DummyActivity
		// and replaces its extras each time.
		PendingIntent resultPendingIntent =
				PendingIntent.getActivity(
						getApplicationContext(),
						0,
						resultIntent,
						PendingIntent.FLAG_UPDATE_CURRENT
						);

		mBuilder.setContentIntent(resultPendingIntent);

		return mBuilder.build();
	}

    /**
     * Refreshes the playback info, marks it Buffering (broadcast only if the state changed),
     * resolves the URL from the current data source, then builds and prepares the player.
     */
    public void startPlayback() {
        mPlaybackInfo = ARPlaybackManager.getInstance().getPlaybackInfo();
        isAudioBuffering = true;
        updateInfo(ARPlaybackManager.PlaybackState.Buffering);
        String playURL = mPlaybackInfo.getCurrentDataSource(this);
        contentUri = Uri.parse(playURL);
        initPlayer();
        startPlaybackImpl();
	}

	/**
	 * Opens a connection with redirects disabled and returns the Location header when it is
	 * present and non-empty. Otherwise, and on a malformed URL or I/O error, it returns the input.
	 * It performs network I/O, so it must be called off the main thread.
	 */
	public String getDirectedUrl(String sUrl)
	{
		try
		{
			URL url = new URL(sUrl);

			HttpURLConnection ucon = (HttpURLConnection) url.openConnection();
			ucon.setInstanceFollowRedirects(false);

			String sRedirectedUrl = ucon.getHeaderField("Location");
			ucon.disconnect();
			if( (sRedirectedUrl != null) && !sRedirectedUrl.isEmpty() )
			{
				sUrl = sRedirectedUrl;
			}
			else
			{
				Log.d(TAG, "no redirect; sUrl=" + sUrl);
			}
		} 
		catch (MalformedURLException e)
		{
			Log.e(TAG, "MalformedURLException; sUrl=" + sUrl + ", " + e.toString());
			e.printStackTrace();
		} 
		catch (IOException e)
		{
			Log.e(TAG, "IOException; sUrl=" + sUrl + ", " + e.toString());
			e.printStackTrace();
		} 

		return sUrl;
	}

	public int getCurrentPosition(){		
		if(isPlaying()){
			// The player works in milliseconds and this truncates to whole seconds; for example,
			// 61999 ms gives 61. Returns 0 when there is no player.
			return (int)(mMediaPlayer.getCurrentPosition()/1000);
		}else{
			return 0;
		}
	}

	public int getDuration(){
		if(isPlaying()){
			return (int)(mMediaPlayer.getDuration()/1000);
		}else{
			return 0;
		}
	}

	public void seekTo(int sec){
		if(isPlaying()){
			// Seconds are converted to milliseconds, so 90 seeks to 90000 ms; with no player the
			// call does nothing.
			mMediaPlayer.seekTo(sec*1000);
		}
	}

	/**
	 * True whenever a player object exists, regardless of its ready state.
	 */
	public Boolean isPlaying(){
		return mMediaPlayer != null;
	}

    public Boolean isBuffering(){
        return mMediaPlayer != null && isAudioBuffering;
    }

	/**
	 * Releases the player rather than pausing it, so resuming goes through startPlayback, which
	 * builds a new player.
	 */
	public void pausePlayback(){
		if(isPlaying()){
			clearPlayback();
			stopForeground(true);
		}
	}

	public void stopPlayback(){
		// For users who are not paid members, stopping an archive or free clip increments the
		// promo count on the manager's playback info before the player is released.
		if (!UserServiceManager.getInstance().isPaidMember() && mPlaybackInfo != null&& (mPlaybackInfo.getMediaType()==ARPlaybackManager.MediaType.ArchiveClip || mPlaybackInfo.getMediaType()==ARPlaybackManager.MediaType.FreeClip)){		 
			ARPlaybackManager.getInstance().getPlaybackInfo().addPromoCount();			
		}
		clearPlayback();
		stopForeground(true);
	}

	/**
	 * Returns true when there is no playback info. Otherwise it returns the result of removing by
	 * position, then stores the info back and resets an emptied clip playlist.
	 */
	public Boolean removeClipAt(int position){
		Boolean result = true;

		if(mPlaybackInfo != null){
			result = mPlaybackInfo.removeClipAt(position);
			
			ARPlaybackManager.getInstance().setPlaybackInfo(mPlaybackInfo);
			
			updatePlaylistItemsInfo();
		}
		return result;
	}
	
	private void updatePlaylistItemsInfo(){
		// When a clip-type playlist becomes empty, the media type becomes None and the state Idle,
		// which updateInfo stores and broadcasts; otherwise the info is only stored back.
		if(mPlaybackInfo.getPlaylistItems().size() == 0
			&& (mPlaybackInfo.getMediaType() == ARPlaybackManager.MediaType.ArchiveClip
				|| mPlaybackInfo.getMediaType() == ARPlaybackManager.MediaType.DownloadedClip
				|| mPlaybackInfo.getMediaType() == ARPlaybackManager.MediaType.FreeClip)
		){
			mPlaybackInfo.setMediaType(ARPlaybackManager.MediaType.None);
			updateInfo(ARPlaybackManager.PlaybackState.Idle);
		}else{
			ARPlaybackManager.getInstance().setPlaybackInfo(mPlaybackInfo);
		}
	}

	/**
	 * Returns 0 when there is no playback info, otherwise the value returned by removeClip.
	 */
	public int removeClipWithId(int clipId){
		int result = 0;
		
		if(mPlaybackInfo != null){
			result = mPlaybackInfo.removeClip(clipId);

			updatePlaylistItemsInfo();
		}
		
		return result;
	}

	public void clearPlayback(){
		// Ends both logger sessions and releases the player, nulling each so that the next
		// startPlaybackImpl builds new ones; does nothing when there is no player.
		if(mMediaPlayer != null){
		    durationLogger.endSession();
            durationLogger = null;
			mMediaPlayer.release();
			mMediaPlayer = null;
			eventLogger.endSession();
			eventLogger = null;
            isAudioBuffering = false;
		}
	}

    private void setMediaPlayerListener() {
	}

	private void updateInfo(ARPlaybackManager.PlaybackState state){
		// Only an actual change of state is stored and broadcast, so repeated STATE_READY reports
		// from the player send a single Playing broadcast.
		if(state != mPlaybackInfo.getPlayingState()){
			mPlaybackInfo.setPlayingState(state);
			ARPlaybackManager.getInstance().setPlaybackInfo(mPlaybackInfo);
			//Create a new Intent object
			Intent intent = new Intent();
			intent.setAction("com.pelsarix.archive.playbackbroadcast");
			//send it
			sendBroadcast(intent);
		}
	}
	
	public void updatePlaybackInfo(){
		mPlaybackInfo = ARPlaybackManager.getInstance().getPlaybackInfo();
	}

	private void alertForHD(){
		//Create a new Intent object
		Intent intent = new Intent();
		intent.setAction("com.pelsarix.archive.playbackalertbroadcast");
		//send it
		sendBroadcast(intent);
	}

	public void onChannelTokenRequestSuccess(String streamingUrl) {
	}

	public void onChannelTokenRequestFail(String errorCode) {
	}

	@Override
	public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {

	}

	@Override
	public void onId3Metadata(List<Id3Frame> id3Frames) {

	}

	@Override
	public void onCues(List<Cue> cues) {

	}

	@Override
	public void onStateChanged(boolean playWhenReady, int playbackState) {
        // STATE_READY marks playback as Playing; further down, the same state resets the retry
        // counter and ends buffering.
        if(playbackState == ExoPlayer.STATE_READY){
            updateInfo(ARPlaybackManager.PlaybackState.Playing);
        }
        String text = "playWhenReady=" + playWhenReady + ", playbackState=";
        switch(playbackState) {
            case ExoPlayer.STATE_BUFFERING:
                text += "buffering";
                break;
            case ExoPlayer.STATE_ENDED:
                text += "ended";
                break;
            case ExoPlayer.STATE_IDLE:
                text += "idle";
                break;
            case ExoPlayer.STATE_PREPARING:
                text += "preparing";
                break;
            case ExoPlayer.STATE_READY:
                text += "ready";
                contentRetry = 0;
                isAudioBuffering = false;
                break;
            default:
                text += "unknown";
                break;
        }

    }

	@Override
	public void onError(Exception e) {

	}

	@Override
	public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

	}

}
