package com.pelsarix.archive;

import android.os.Bundle;
import android.view.View;

import com.pelsarix.archive.manager.ARPlaybackManager;

/**
 * The app's main screen, opened by the splash. It hosts the tabs and the screens that the
 * fragments open, with the audio status bar that leads to the now-playing screen.
 */
public class MainActivity extends PlaybackActivity {

	private AudioStatusBar statusBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		statusBar = (AudioStatusBar) findViewById(R.id.audioStatusBar);
		// Buffering or a live channel stops, playing pauses and paused resumes.
		statusBar.getPlayBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean live = ARPlaybackManager.getInstance().getPlaybackInfo().getMediaType() == ARPlaybackManager.MediaType.LiveChannel;
				if (isBuffering() || (live && isPlaying())) {
					stopPlayback();
				} else if (isPlaying()) {
					pausePlayback();
				} else if (isPause() || live) {
					startPlayback();
				}
				updatePlaybackLayout();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		statusBar.updateLayout();
		updatePlaybackLayout();
	}

	@Override
	public void updatePlaybackLayout() {
		statusBar.updatePlaybackLayout(ARPlaybackManager.getInstance().getPlaybackInfo());
	}
}
