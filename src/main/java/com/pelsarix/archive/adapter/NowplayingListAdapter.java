/*
 * Binds the playback manager's playlist items to list rows, one row per item showing program name,
 * time, item name and section date. The list reference is fetched once in the constructor and read
 * again on every getCount and getView call. Each row's delete button carries its position as an
 * Integer tag for one shared delete listener. A playing icon marks the row at the manager's
 * playing index, but only while the media type is one of three clip types.
 */
package com.pelsarix.archive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsarix.archive.R;
import com.pelsarix.archive.bean.PlaylistItem;
import com.pelsarix.archive.manager.ARPlaybackManager;

import java.util.ArrayList;

public class NowplayingListAdapter extends BaseAdapter {

	/**
	 * Caches one row's child views in the row's tag so recycled rows skip the findViewById
	 * lookups.
	 */
	static class NowplayingViewHolder {
		TextView title;
		TextView timestamp;
		ImageButton deleteBtn;
		TextView date;
		TextView caption;
		ImageView playingIcon;
		int position;
	}

	private Context context;
	private View.OnClickListener mOnDeleteClickListener;
	private ArrayList<PlaylistItem> items;

	public NowplayingListAdapter(Context context) {
		this.context = context;
		this.items = ARPlaybackManager.getInstance().getPlaybackInfo().getPlaylistItems();
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NowplayingViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(this.context);
			convertView = inflater.inflate(R.layout.view_playlist_row, null);
			viewHolder = new NowplayingViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.titleText);
			viewHolder.timestamp = (TextView) convertView.findViewById(R.id.timeText);
			viewHolder.deleteBtn = (ImageButton) convertView.findViewById(R.id.deleteBtn);
			// The listener is attached only at inflation, so setOnDeleteClickListener must run
			// before rows are first drawn; recycled rows keep the listener they got then.
			viewHolder.deleteBtn.setOnClickListener(this.mOnDeleteClickListener);
			viewHolder.date = (TextView) convertView.findViewById(R.id.dateText);
			viewHolder.caption = (TextView) convertView.findViewById(R.id.captionText);
			viewHolder.playingIcon = (ImageView) convertView.findViewById(R.id.playingIcon);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (NowplayingViewHolder) convertView.getTag();
		}

		PlaylistItem item = this.items.get(position);
		viewHolder.title.setText(item.getProgramName());
		viewHolder.timestamp.setText(item.getTime());
		viewHolder.caption.setText(item.getName());
		// Rewritten on every bind because recycled rows change position; the delete listener can
		// read this Integer to find the tapped item.
		viewHolder.deleteBtn.setTag(position);
		viewHolder.date.setText(item.getSectinDateStr());

		// Show the playing icon only on the row of the clip currently being played
		ARPlaybackManager.PlaybackInfo info = ARPlaybackManager.getInstance().getPlaybackInfo();
		// Both tests must pass: a matching index under any other media type hides the icon.
		if (position == ARPlaybackManager.getInstance().getPlayingIndex() && 
				(info.getMediaType() == ARPlaybackManager.MediaType.ArchiveClip 
				|| info.getMediaType() == ARPlaybackManager.MediaType.DownloadedClip
				|| info.getMediaType() == ARPlaybackManager.MediaType.FreeClip)) {
			viewHolder.playingIcon.setVisibility(View.VISIBLE);
		} else {
			viewHolder.playingIcon.setVisibility(View.GONE);
		}

		return convertView;
	}

	public View.OnClickListener getOnDeleteClickListener() {
		return this.mOnDeleteClickListener;
	}

	public void setOnDeleteClickListener(View.OnClickListener onDeleteClickListener) {
		this.mOnDeleteClickListener = onDeleteClickListener;
	}
}
