/*
 * Shows a grid of channels that first loads the locally stored channels and then refreshes them in
 * the background. UpdateChannelTask updates the list through ChannelHelper, downloads any missing
 * channel icons, saves their paths with ChannelDao, and then puts the refreshed list into the
 * adapter on the UI thread. A tap on a channel, unless a promo clip is playing, either plays it
 * through the NowPlayingActivity host (type 0) or opens ARVideoPlayerActivity with the channel's
 * stream server as the URL.
 */
package com.pelsarix.archive.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.actionbarsherlock.app.SherlockFragment;
import com.pelsarix.archive.ARVideoPlayerActivity;
import com.pelsarix.archive.NowPlayingActivity;
import com.pelsarix.archive.R;
import com.pelsarix.archive.adapter.ChannelAdapter;
import com.pelsarix.archive.bean.ChannelBean;
import com.pelsarix.archive.dao.ChannelDao;
import com.pelsarix.archive.helper.ChannelHelper;
import com.pelsarix.archive.helper.FileDownloadHelper;
import com.pelsarix.archive.manager.ARPlaybackManager;
import com.pelsarix.cricommonlibrary.util.AppUtils;

import java.util.ArrayList;

public class ChannalFragment extends SherlockFragment {
	private static final String TAG = "ChannalFragment";

	private GridView channelGridView;
	private ChannelAdapter adapter;
	/**
	 * Used by both the click listener and the update task; grid item tags are positions in this
	 * list, so the adapter must hold the same list.
	 */
	private ArrayList<ChannelBean> channels;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new ChannelAdapter(getActivity());
		adapter.setChannelOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (!ARPlaybackManager.getInstance().promoClipPlaying()) {
					// The clicked view's tag holds the position as text; for example, a tag of "3"
					// selects channels.get(3).
					int pos = Integer.valueOf(v.getTag().toString());
					ChannelBean channel = channels.get(pos);
					if (channel.getType() == 0) {
						// A channel always starts playing at offset 0.
						int progress = 0;
						NowPlayingActivity activity = (NowPlayingActivity) getActivity();
						ARPlaybackManager.getInstance().playChannel(channel, progress);
						// The channel is set first, then playback is stopped, started again and
						// its layout refreshed.
						activity.stopPlayback();
						activity.startPlayback();
						activity.updatePlaybackLayout();
					}
					else {
						NowPlayingActivity activity = (NowPlayingActivity) getActivity();
						// Other channel types stop local playback before the video player is
						// opened.
						activity.stopPlayback();
						Intent intent = new Intent(getActivity(), ARVideoPlayerActivity.class);
						intent.putExtra("videoUrl", channel.getStreamServer());
						startActivityForResult(intent, 0);
					}
				}
				
			}});
		
		
		// The stored channels are shown at once, so the grid has content before the network
		// refresh ends.
		channels = ChannelHelper.getChannels(getActivity());
		adapter.setChannels(channels);
		new UpdateChannelTask().execute();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_channal, container, false);
		channelGridView = (GridView)view.findViewById(R.id.gridview);
		channelGridView.setAdapter(adapter);
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	private class UpdateChannelTask extends AsyncTask<Void, Void, Boolean> {
		private ArrayList<ChannelBean> updatedChannels;

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean b = false;
			// If no update arrives, the current list is used, so missing icons are still fetched
			// for it.
			ArrayList<ChannelBean> list = channels;
			try {
				b = ChannelHelper.updateChannels(getActivity());
				if(b) {
					list = ChannelHelper.getChannels(getActivity());
				}
				ChannelDao dao = new ChannelDao();
				//update icon
				for (ChannelBean channel : list) {
					// Channels that already have an icon path are skipped; only null or empty ones
					// are downloaded.
					if (channel.getIconFile() != null && channel.getIconFile().length() > 0) {
						continue;
					}
					String iconName = FileDownloadHelper.getFileName(channel.getRemotePath());
					String path = FileDownloadHelper.downloadFile(channel.getRemotePath(), "channel", iconName, getActivity());
					channel.setIconFile(path);
					dao.update(channel);
				}
				updatedChannels = list;
			} catch (Exception ex) {
				AppUtils.handleException(TAG, "UpdateChannelTask Exception", ex);
				// Any failure sets the result to false, so onPostExecute keeps the old list.
				b = false;
			}
			return b;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread; a false result leaves the grid unchanged, even though icon
			// paths may already be set on the existing channel objects.
			if(result) {
				channels = updatedChannels;
				adapter.setChannels(channels);
				adapter.notifyDataSetChanged();
			}
		}
		
	}
	
}
