/*
 * Shows the current playlist in a list and decides what a row tap does from the shared playback
 * info: play that row, resume it, or do nothing. Delete buttons ask NowPlayingActivity to remove
 * the clip, then refresh the list or show a failure toast.
 */
package com.pelsarix.archive.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import com.pelsarix.archive.NowPlayingActivity;
import com.pelsarix.archive.R;
import com.pelsarix.archive.adapter.NowplayingListAdapter;
import com.pelsarix.archive.manager.ARPlaybackManager;

public class NowPlayingListFragment extends Fragment {
	private NowplayingListAdapter mAdapter;
	private ListView mListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = new NowplayingListAdapter(getActivity());
		// The field initializer has already created the delete listener, so it is non-null here.
		mAdapter.setOnDeleteClickListener(mOnDeleteClickListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_playlist,
				container, false);
		mListView = (ListView) rootView.findViewById(R.id.playlist);
		mListView.setAdapter(mAdapter);
		mListView.setCacheColorHint(0);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final ARPlaybackManager.PlaybackInfo info = ARPlaybackManager.getInstance()
						.getPlaybackInfo();
				final NowPlayingActivity activity = (NowPlayingActivity) getActivity();

				switch (info.getMediaType()) {
				case LiveChannel:
					// Leaving a live channel restores the playlist's media type before playing the
					// tapped row.
					info.setMediaType(info.getPlaylistMediaType());
					activity.startPlayAt(position);
					break;
				case None:
				case FreeClip:
				case DownloadedClip:
				case ArchiveClip:
					// Restarts when playback is stopped or another row is tapped. The same row
					// resumes when paused and is left alone while playing.
					if (info.getPlayingState() == ARPlaybackManager.PlaybackState.Stop
							|| info.getPlayingIndex() != position) {
						info.setMediaType(info.getPlaylistMediaType());
						activity.startPlayAt(position);
					} else {
						if (info.getPlayingState() == ARPlaybackManager.PlaybackState.Pause
								&& info.getPlayingIndex() == position) {
							activity.startPlayback();
						}
					}
					break;
				default:
					break;
				}
			}

		});
		return rootView;
	}

	
	/**
	 * Any exception is swallowed, for example when called before onCreate has created the adapter.
	 */
	public void notifyLayoutUpdate(){
		try {
			mAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			// ignored
		}
	}
	
	private View.OnClickListener mOnDeleteClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// The delete button's tag holds the row index as a string.
			int i = Integer.valueOf(v.getTag().toString());
			NowPlayingActivity activity = (NowPlayingActivity) getActivity();
			if (activity.removeClipAt(i)) {
				mAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(getActivity(), R.string.delete_fail,
						Toast.LENGTH_LONG).show();
			}
		}

	};
}
