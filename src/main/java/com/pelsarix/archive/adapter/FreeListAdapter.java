/*
 * Adapter over a list of free clips handed in at construction. Each clip's name, display date and
 * length are bound into a recycled row whose views are cached in a FreeViewHolder tag.
 */
package com.pelsarix.archive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsarix.archive.R;
import com.pelsarix.archive.bean.FreeClipBean;

import java.util.ArrayList;

public class FreeListAdapter extends BaseAdapter {

	private ArrayList<FreeClipBean> freeClips;
	private Context context;
	
	/**
	 * Keeps the caller's list reference, so later changes to that list show after the view
	 * refreshes; getCount reads it with no null check.
	 */
	public FreeListAdapter(ArrayList<FreeClipBean> freeClips, Context context) {
		this.freeClips = freeClips;
		this.context = context;
	}

	@Override
	public int getCount() {
		return this.freeClips.size();
	}

	@Override
	public Object getItem(int position) {		
		return this.freeClips.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {

			LayoutInflater li = LayoutInflater.from(this.context);

			convertView = li.inflate(R.layout.view_freeclip_row, null);

			FreeViewHolder holder = new FreeViewHolder();
			
			holder.title = (TextView) convertView.findViewById(R.id.titleText);
			holder.length = (TextView) convertView.findViewById(R.id.lengthText);
			holder.date = (TextView) convertView.findViewById(R.id.dateText);

			convertView.setTag(holder);
		}

		// Binds on every call, whether the view is new or recycled.
		FreeClipBean item = this.freeClips.get(position);
		FreeViewHolder holder = (FreeViewHolder) convertView.getTag();
		holder.title.setText(item.getName());
		holder.date.setText(item.getDisplayDate());
		holder.length.setText(item.getLength());
		
		return convertView;
	}

	static class FreeViewHolder {
		int position;
		TextView title;
		TextView length;
		TextView date;
	}
}
