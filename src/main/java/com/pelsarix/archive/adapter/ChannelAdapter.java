/*
 * List adapter that draws each channel as a bare ImageButton showing the channel icon, decoded
 * from a file path. Views are recycled: a new button is sized from the channel_btn dimensions and
 * given the shared click listener only when first created. On every bind the button's tag is set
 * to its position, so the listener can tell which channel was tapped.
 */
package com.pelsarix.archive.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.pelsarix.archive.R;
import com.pelsarix.archive.bean.ChannelBean;

import java.util.ArrayList;

public class ChannelAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ChannelBean> channels;
	private View.OnClickListener channelOnClickListener;

	/**
	 * Set this before any views are created; buttons already built keep whatever listener, or
	 * none, they were given.
	 */
	public void setChannelOnClickListener(View.OnClickListener channelOnClickListener) {
		this.channelOnClickListener = channelOnClickListener;
	}

	public ChannelAdapter(Context c) {
		this.context = c;
		channels = new ArrayList<ChannelBean>();
	}

	@Override
	public int getCount() {
		return channels.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageButton channelBtn;
		if (convertView == null) {
			int width = this.context.getResources().getDimensionPixelSize(R.dimen.channel_btn_width);
			int height = this.context.getResources().getDimensionPixelSize(R.dimen.channel_btn_height);

			channelBtn = new ImageButton(this.context);
			// Resource 0 removes the default button background.
			channelBtn.setBackgroundResource(0);

			AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, height);
			channelBtn.setLayoutParams(params);
			channelBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			channelBtn.setPadding(0, 0, 0, 0);
			if (channelOnClickListener != null) {
				channelBtn.setOnClickListener(channelOnClickListener);
			}
		} else {
			channelBtn = (ImageButton) convertView;
		}

		ChannelBean channel = channels.get(position);
		// Only a non-empty path is decoded, and it is decoded on every bind; otherwise the image
		// is cleared.
		if (channel.getIconFile() != null && channel.getIconFile().length() > 0) {
			channelBtn.setImageBitmap(BitmapFactory.decodeFile(channel.getIconFile()));
		} else {
			channelBtn.setImageDrawable(null);
		}
		channelBtn.setTag(position);

		return channelBtn;
	}

	/**
	 * Returns the adapter's own list reference, not a copy.
	 */
	public ArrayList<ChannelBean> getChannels() {
		return channels;
	}

	/**
	 * Replaces the reference; the adapter does not notify its view itself.
	 */
	public void setChannels(ArrayList<ChannelBean> channels) {
		this.channels = channels;
	}

}
