/*
 * Shows the now-playing screen for whatever the shared ARPlaybackManager reports, turning its
 * media type and playing state into button icons, enabled states and a status line. Button and
 * seek-bar listeners call the inherited playback methods, then refresh through
 * updatePlaybackLayout. While a clip is playing, a self-reposting Handler task reads the position
 * every 800 ms and feeds the seek bar and time text. A banner ad is built in onCreate, reloaded in
 * onResume and destroyed in onDestroy. onCreate must run before updatePlaybackLayout or the timer,
 * because it assigns every view field they use.
 */
package com.pelsarix.archive;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import com.pelsarix.archive.config.AppConfig;
import com.pelsarix.archive.fragment.NowPlayingFragment;
import com.pelsarix.archive.helper.SelectorHelper;
import com.pelsarix.archive.manager.ARPlaybackManager;
import com.pelsarix.archive.manager.ARPlaybackManager.MediaType;
import com.pelsarix.archive.manager.ARPlaybackManager.PlaybackInfo;
import com.pelsarix.archive.manager.ARPlaybackManager.PlaybackState;
import com.pelsarix.archive.manager.DoubleClickManager;
import com.pelsarix.archive.manager.UserServiceManager;
import com.pelsarix.cricommonlibrary.log.Log;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class NowPlayingActivity extends PlaybackActivity {

	private static final String TAG = "NowPlayingActivity";

	/**
	 * Selector drawables are built once in onCreate; updatePlaybackLayout swaps the play, pause
	 * and stop ones into playBtn by state.
	 */
	private StateListDrawable playBtnDrawable;
	private StateListDrawable pauseBtnDrawable;
	private StateListDrawable stopBtnDrawable;
	private StateListDrawable prevBtnDrawable;
	private StateListDrawable nextBtnDrawable;
	
	private NowPlayingFragment nowPlayingFragment;
	private ImageButton playBtn;
	private ImageButton nextBtn;
	private ImageButton prevBtn;
	private TextView progressView;
	private TextView statusView;
	private ImageView statusAnimatingIcon;
	private AnimationDrawable frameAnimation;
	
	/**
	 * The handler also works as the timer's running flag: non-null means hMyTimeTask is scheduled,
	 * and stopProgressTimer nulls it so startProgressTimer can schedule again.
	 */
	private Handler mHandler;
	private SeekBar mSeekBar;

	private PublisherAdView mAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_nowplaying);
		
		ActionBar actionBar = getSupportActionBar();

		actionBar.setDisplayShowTitleEnabled(false);
		
		UserServiceManager.getInstance().loadUserInfo(this, false);
		
		LinearLayout ll = (LinearLayout) findViewById(R.id.dfp_adLayout);
		
		DoubleClickManager dcm = DoubleClickManager.getInstance();
		dcm.setLayoutId(R.id.dfp_adLayout);
		
		mAdView = DoubleClickManager.getInstance().createStandardBanner(this, AppConfig.AD_LARGE_BANNER_UNITID);
		// The banner can come back null, so it is only added to the layout when one was created.
		if(mAdView!=null)
			ll.addView(mAdView);
		
		pauseBtnDrawable = SelectorHelper.getSelectorDrawable(this, R.drawable.btn_pause, R.drawable.circle_dim_shape);
		playBtnDrawable = SelectorHelper.getSelectorDrawable(this, R.drawable.btn_play, R.drawable.circle_dim_shape);
		stopBtnDrawable = SelectorHelper.getSelectorDrawable(this, R.drawable.btn_stop, R.drawable.circle_dim_shape);
		
		nowPlayingFragment = (NowPlayingFragment)getSupportFragmentManager().findFragmentById(R.id.nowplayingViewer);
		
		playBtn = (ImageButton)findViewById(R.id.playBtn);
		playBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PlaybackInfo info = ARPlaybackManager.getInstance().getPlaybackInfo();
				// Live channels have no pause: a tap starts playback only when it is neither
				// playing nor buffering, and stops it otherwise.
				switch(info.getMediaType()){
				case LiveChannel:
					if(!isPlaying() && !isBuffering()){ 
						startPlayback();
					}else{
						stopPlayback();
					}
					updatePlaybackLayout();
					break;
					
				case ArchiveClip:
				case FreeClip:
				case DownloadedClip:
					// toggle between stop, pause and resume
					if(isBuffering()){
						stopPlayback();
					}else if(isPlaying()){
						pausePlayback();
					}else if(isPause()){
						startPlayback();		
					}
					updatePlaybackLayout();
					break;
				
				default:
					break;
				}
			}
		});
		
		progressView = (TextView)findViewById(R.id.progressText);
		// Placeholder text until the progress timer writes a real position.
		progressView.setText("--:--");

		prevBtnDrawable = SelectorHelper.getSelectorDrawable(this, R.drawable.btn_rewind, R.drawable.circle_dim_shape);
		prevBtn = (ImageButton)findViewById(R.id.prevBtn);
		prevBtn.setImageDrawable(prevBtnDrawable);
		prevBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startPlayPrev();
			}
		});
		
		nextBtnDrawable = SelectorHelper.getSelectorDrawable(this, R.drawable.btn_fastforward, R.drawable.circle_dim_shape);
		nextBtn = (ImageButton)findViewById(R.id.nextBtn);
		nextBtn.setImageDrawable(nextBtnDrawable);
		nextBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startPlayNext();
			}
		});
		
		mSeekBar = (SeekBar)findViewById(R.id.seekbar);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// update timer
				seekTo(seekBar.getProgress());
				// Restarts the timer stopped in onStartTrackingTouch, but only if a clip is still
				// playing.
				updateTimer();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
				// Stopping the timer during a drag keeps the 800 ms task from moving the thumb
				// back to the playback position.
				stopProgressTimer();
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
				
			}
		});
		
		statusView = (TextView)findViewById(R.id.statusText);
		statusAnimatingIcon = (ImageView) findViewById(R.id.status_anim);
		// The status icon's background must be an AnimationDrawable, or this cast throws.
		frameAnimation = (AnimationDrawable) statusAnimatingIcon.getBackground();
	}
	
	@Override
	public void updatePlaybackLayout() {
		PlaybackInfo info = ARPlaybackManager.getInstance().getPlaybackInfo();
		String str = "";
		
		// The first switch sets the buttons and base status text by media type; the second switch
		// then overrides the play icon by state. For example, a paused archive clip first gets the
		// pause icon, then the Pause case swaps in the play icon and keeps the archive status
		// text.
		switch(info.getMediaType()){
		case LiveChannel:
			mSeekBar.setProgress(0);
			nextBtn.setVisibility(View.GONE);
			prevBtn.setVisibility(View.GONE);
			
			mSeekBar.setEnabled(false);
			str = getString(R.string.status_live);
			playBtn.setImageDrawable(stopBtnDrawable);
			playBtn.setEnabled(true);
			progressView.setText(R.string.default_time);
			break;
		case FreeClip:
		case ArchiveClip:
		case DownloadedClip:
			str = getString(R.string.status_archive);
			
			playBtn.setEnabled(true);
			playBtn.setImageDrawable(pauseBtnDrawable);
			nextBtn.setVisibility(View.VISIBLE);
			prevBtn.setVisibility(View.VISIBLE);
			nextBtn.setEnabled(info.canGoNext());
			prevBtn.setEnabled(info.canGoBack());
			break;
			
		case PromoClip:
			str = getString(R.string.status_archive);
			
			playBtn.setEnabled(false);
			nextBtn.setEnabled(false);
			prevBtn.setEnabled(false);
			mSeekBar.setEnabled(false);
			break;
        default:
        	mSeekBar.setProgress(0);
        	playBtn.setEnabled(false);
        	nextBtn.setEnabled(false);
        	prevBtn.setEnabled(false);
        	mSeekBar.setEnabled(false);
        	break;
			
		}
		// Hidden by default; only the Playing case shows it again.
		statusAnimatingIcon.setVisibility(View.GONE);
		
		String statusmsg = "";
		switch(info.getPlayingState()){
		case Idle:
			playBtn.setImageDrawable(playBtnDrawable);
			statusmsg = getString(R.string.status_empty);
			frameAnimation.stop();
			
			break;
		case Playing:
			statusmsg = str;
			statusAnimatingIcon.setVisibility(View.VISIBLE);
			frameAnimation.start();
			
			break;
		case Pause:
			playBtn.setImageDrawable(playBtnDrawable);
			statusmsg = str;
			
			frameAnimation.stop();
			break;
		case Stop:
			playBtn.setImageDrawable(playBtnDrawable);
			statusmsg = getString(R.string.status_stop);
			
			frameAnimation.stop();
			break;
		case Authenciating:
			playBtn.setImageDrawable(pauseBtnDrawable);
			statusmsg = getString(R.string.status_authen);
			
			frameAnimation.stop();
			break;
		case Buffering:
			playBtn.setImageDrawable(stopBtnDrawable);
			statusmsg = getString(R.string.status_buffering);
			frameAnimation.stop();
			break;
		default:
			break;
		}
		// A non-empty title is appended, giving "<state text> - <title>".
		if(info.getCurrentTitle().length()>0)
			statusmsg += " - " + info.getCurrentTitle();
		
		statusView.setText(statusmsg);
		
		// updateTimer has the last word on the seek bar: it enables it only for playing clips, so
		// promo, live and idle layouts stay disabled.
		updateTimer();
		nowPlayingFragment.notifyLayoutUpdate();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		reloadBanner();
		// Resumes the position polling stopped in onPause, if a clip is playing.
		updateTimer();
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		
		// Stops the task so it does not keep reposting while the screen is hidden.
		stopProgressTimer();
	}
	
	@Override
	protected void onDestroy() {
		// The ad view is destroyed and dropped before the activity is torn down.
		if (mAdView != null) {
			mAdView.destroy();
			mAdView = null;
		}
		super.onDestroy();
	}
	
	private void stopProgressTimer(){
		
		if(mHandler != null){
			// Pending runs are removed before the handler is dropped, so no queued tick survives.
			mHandler.removeCallbacks(hMyTimeTask);
			mHandler = null;
		}
	}
	
	private void startProgressTimer(){
		
		if(mHandler == null){
			Log.d(TAG, "startProgressTimer; duration = " + getDuration());
			
			mHandler = new Handler();
			// A delay of zero runs the first update on the next loop pass; after that the task
			// reschedules itself.
			mHandler.postDelayed(hMyTimeTask, 0);
		}
	}
	
	private void updateTimer(){
		
		PlaybackInfo info = ARPlaybackManager.getInstance().getPlaybackInfo();
		// Only the three clip types count, and only in the Playing state; everything else disables
		// seeking and stops polling.
		if( (info.getMediaType() == MediaType.ArchiveClip 
				|| info.getMediaType() == MediaType.DownloadedClip
				|| info.getMediaType() == MediaType.FreeClip)
				&& info.getPlayingState() == PlaybackState.Playing){
			
			mSeekBar.setEnabled(true);
			startProgressTimer();
			
		}else{
			
			mSeekBar.setEnabled(false);
			stopProgressTimer();
		}
	}
	
	private Runnable hMyTimeTask = new Runnable() {
		
		@Override
		public void run() {
			
			int pos = getCurrentPosition();
			
			// The maximum is refreshed on every tick, so the bar follows the duration the playback
			// reports now. Bar and text use the same units as getCurrentPosition.
			mSeekBar.setMax(getDuration());
			mSeekBar.setProgress(pos);
			progressView.setText(getProgressText(pos));
			
			// Reposting makes an endless loop that ends only when stopProgressTimer removes the
			// callback.
			mHandler.postDelayed(this, 800);  // every 800ms
		}
	};
	
	/**
	 * The value is treated as seconds: 125 gives min 2 and sec 5, so "02:05". Minutes do not roll
	 * into hours, so 3700 gives "61:40".
	 */
	private String getProgressText(int progress){
		
		int sec = progress%60;
		int min = progress/60;
		
		return String.format("%02d:%02d", min, sec);
	}

	/**
	 * Asks DoubleClickManager to load an ad into the current banner view, which may be null if
	 * none was created.
	 */
	public void reloadBanner() {

		DoubleClickManager.loadAd(mAdView);
	}

}
