/*
 * A status bar view that shows what is playing and offers play, HD and upgrade buttons. The
 * constructor inflates the layout, wires the click handlers and sets the starting state. The owner
 * then calls updatePlaybackLayout with each PlaybackInfo and updateLayout when the login state
 * changes. updatePlaybackLayout takes a title and the play button's enabled state from the media
 * type. It then takes a message, icon and animation state from the playing state and joins the
 * message to the current title. Longitude and latitude are kept for the Now Playing screen that
 * opens on tap.
 */
package com.pelsarix.archive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsarix.archive.manager.ARPlaybackManager;
import com.pelsarix.archive.manager.UserServiceManager;
import com.pelsarix.cricommonlibrary.log.Log;

public class AudioStatusBar extends LinearLayout {
	private Context context;
	private static final String TAG = "AudioStatusBar";
	
	private AnimationDrawable frameAnimation;
	private ImageView mAudioView; //animation
	private LinearLayout actionlayout;
	private TextView mStatusTextView;
	private ImageButton upgradeBtn;
	private ImageButton playBtn;
	private ImageButton hdBtn;
	private LinearLayout statusLayout;
	
	/**
	 * Empty until set; sent as extras on every tap of the status area, so NowPlayingActivity gets
	 * empty strings if they were never set.
	 */
	private String longitude = "";
	private String latitude = "";
	 
	public String getLongitude() {
		return longitude;
	}


	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}


	public String getLatitude() {
		return latitude;
	}


	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	
	public ImageButton getPlayBtn() {
		return playBtn;
	}
	
	public LinearLayout getStatusLayout() {
		return statusLayout;
	}
	
	/**
	 * The action row is hidden for anonymous users; a logged-in user sees the HD button if paid
	 * and the upgrade button if not, never both.
	 */
	public void updateLayout() {
		if (UserServiceManager.getInstance().isSessionValid()) {
			actionlayout.setVisibility(View.VISIBLE);
			if (UserServiceManager.getInstance().isPaidMember()) {
				upgradeBtn.setVisibility(View.GONE);
				hdBtn.setVisibility(View.VISIBLE);
			}
			else {
				upgradeBtn.setVisibility(View.VISIBLE);
				hdBtn.setVisibility(View.GONE);
			}
		}
		else { //anonymouse user
			actionlayout.setVisibility(View.GONE);
		}
	}

	public void updatePlaybackLayout(ARPlaybackManager.PlaybackInfo playbackInfo) {
		String title = "";
		// Media Type
		switch (playbackInfo.getMediaType()) {
		// Live streams get a stop image and clips a pause image, but the playing-state switch
		// below replaces the image for Idle, Stop, Pause and Authenciating.
		case LiveChannel:
			title = getContext().getString(R.string.status_live);
			playBtn.setEnabled(true);
			playBtn.setImageResource(R.drawable.statusbar_stopbtn);
			break;
		case ArchiveClip:
		case FreeClip:
		case DownloadedClip:
			title = getContext().getString(R.string.status_archive);
			playBtn.setEnabled(true);
			playBtn.setImageResource(R.drawable.statusbar_pausebtn);
			break;
		// PromoClip and any unknown type disable the button and leave its image as it was; unknown
		// types also keep the title empty.
		case PromoClip:
			title = getContext().getString(R.string.status_archive);
			playBtn.setEnabled(false);
			break;
		default:
			playBtn.setEnabled(false);
			break;
		}
		
		String msg = "";
		// Hidden first so that only the Playing case shows the animation view.
		mAudioView.setVisibility(View.GONE);
		// Buffering, Playing, Stop, Pause
		switch (playbackInfo.getPlayingState()) {
		case Idle:
			playBtn.setImageResource(R.drawable.statusbar_playbtn);
			msg = getContext().getString(R.string.status_empty);
			frameAnimation.stop();
			break;
		case Buffering:
			msg = getContext().getString(R.string.status_buffering);
			frameAnimation.stop();
			break;
        case Playing:
			// Playing and Pause show the media-type title chosen above, so unknown media types
			// show no text here.
			msg = title;
			mAudioView.setVisibility(View.VISIBLE);
			// Start the animation.
			// Animation can NOT be repeatedly started before stop
			if (!frameAnimation.isRunning()) {
				frameAnimation.start();
			}
			Log.d(TAG, "start animatino");
			break;
		case Stop:
			playBtn.setImageResource(R.drawable.statusbar_playbtn);
			msg = getContext().getString(R.string.status_stop);
			frameAnimation.stop();
			break;
        case Pause:
			playBtn.setImageResource(R.drawable.statusbar_playbtn);
        	msg = title;
        	frameAnimation.stop();
			break;
        case Authenciating:
        	msg = getContext().getString(R.string.status_authen);
        	playBtn.setImageResource(R.drawable.statusbar_pausebtn);
        	frameAnimation.stop();
			break;
		}
		// getCurrentTitle must not be null; for example, an archive clip playing with title News
		// shows the status_archive text, then " - News", and an empty title shows the message
		// alone.
		if (playbackInfo.getCurrentTitle().length() > 0) {
			mStatusTextView.setText(msg + " - " + playbackInfo.getCurrentTitle());
		}
		else {
			mStatusTextView.setText(msg);
		}
    }

	public AudioStatusBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_statusbar, this, true);
		mStatusTextView = (TextView) findViewById(R.id.statustext);
		mAudioView = (ImageView) findViewById(R.id.status_anim);
		actionlayout = (LinearLayout) findViewById(R.id.actionlayout);
		upgradeBtn = (ImageButton) findViewById(R.id.upgradeBtn);
		upgradeBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	Intent i = new Intent(Intent.ACTION_VIEW,
                		Uri.parse("http://apps.radio.example/main/crmembership/subscribe_archive_mobile.jsp"));
                 v.getContext().startActivity(i);
            }
		});
		// The owner reaches this button through getPlayBtn; updatePlaybackLayout changes only its
		// image and enabled state.
		playBtn = (ImageButton) findViewById(R.id.togglebtn);
		hdBtn = (ImageButton) findViewById(R.id.hdBtn);
		updateHDBtn(UserServiceManager.getInstance().getIsHD());
		hdBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	// The icon is refreshed from UserServiceManager after the toggle, so it matches
            	// the stored setting, not merely the tap.
            	UserServiceManager.getInstance().toggleHD(getContext());
            	updateHDBtn(UserServiceManager.getInstance().getIsHD());
            }
		});
		statusLayout = (LinearLayout)findViewById(R.id.statusbar);
		statusLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
        		// The cast below requires the view to sit inside an Activity; request code 0 sends
        		// the result back to that Activity.
        		Intent intent = new Intent(v.getContext(), NowPlayingActivity.class);
        		intent.putExtra("longitude", longitude);
        		intent.putExtra("latitude", latitude);
        		Context context = v.getContext();
        		((Activity)context).startActivityForResult(intent, 0);
            }
		});
		
        mStatusTextView.setText(R.string.status_empty);
		
		// Get the background, which has been compiled to an AnimationDrawable object.
		frameAnimation = (AnimationDrawable) mAudioView.getBackground();
		
		// Run last, after every view is bound, so the button visibility matches the session at
		// creation.
		updateLayout();
	}
	
	/**
	 * Called at construction and after each toggle, so the icon shows the HD image for true and
	 * the SD image for false.
	 */
	public void updateHDBtn(Boolean ishd) {
		if (ishd) {
			hdBtn.setImageResource(R.drawable.btn_hd);
		}
		else
		{
			hdBtn.setImageResource(R.drawable.btn_sd);
		}
	}
}
