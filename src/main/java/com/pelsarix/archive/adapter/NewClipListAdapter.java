/*
 * Adapter for new clip sections that binds each item's name, time, caption and date, plus a demo
 * button whose image and clickability depend on membership and on the item's state. Rows are
 * recycled through a NewClipViewHolder tag, and the demo button carries the row position as its
 * tag for the shared listener.
 */
package com.pelsarix.archive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelsarix.archive.R;
import com.pelsarix.archive.bean.NewSectionBean;
import com.pelsarix.archive.manager.UserServiceManager;
import com.pelsarix.archive.util.ARConstants;

import java.util.ArrayList;

public class NewClipListAdapter extends BaseAdapter {

	private ArrayList<NewSectionBean> items;
	private Context context;
	private View.OnClickListener onDemoClickListener;
	
	/**
	 * 產生NewClipListAdapter
	 * @param context Context
	 * @param items list items
	 */
	public NewClipListAdapter(Context context, ArrayList<NewSectionBean> items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * Replaces the list reference only; the adapter does not notify its view itself.
	 */
	public void setItems(ArrayList<NewSectionBean> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			LayoutInflater li = LayoutInflater.from(this.context);

			convertView = li.inflate(R.layout.view_newclip_row, null);

			NewClipViewHolder holder = new NewClipViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.titleText);
			holder.timestamp = (TextView) convertView.findViewById(R.id.timeText);
			holder.date = (TextView) convertView.findViewById(R.id.dateText);
			holder.caption = (TextView) convertView.findViewById(R.id.captionText);
			holder.demoBtn = (ImageButton) convertView.findViewById(R.id.demoBtn);
			convertView.setTag(holder);
		}
		
    	NewClipViewHolder holder = (NewClipViewHolder) convertView.getTag();
    	NewSectionBean item = this.items.get(position);
		holder.title.setText(item.getName());
		holder.timestamp.setText(item.getTime());
		// Falls back to the time when the title is null or empty.
		if (item.getTitle() != null && item.getTitle().length() > 0)
			holder.caption.setText(item.getTitle());
		else
			holder.caption.setText(item.getTime());
		holder.date.setText(item.getDisplayDate());
		
		// Reattached on every bind, so a listener set later reaches recycled rows too. Setting a
		// listener makes a view clickable, so the setClickable calls below must come after it to
		// take effect.
		holder.demoBtn.setOnClickListener(onDemoClickListener);
		
		// Paid members see a music marker with no click for music-type items. Other items show the
		// add-to-list image, or its _o variant with no click once the item is already added to
		// download. Non-members always get the point_btn_3mins image and a clickable button.
		if (UserServiceManager.getInstance().isPaidMember()) {
			if (item.getType() == ARConstants.PROGRAM_TYPE_MUSIC) {
				holder.demoBtn.setImageResource(R.drawable.point_music);
				holder.demoBtn.setClickable(false);
			} else {
				if (item.getAddedToDownload()) {
					holder.demoBtn.setImageResource(R.drawable.point_btn_addtolist_o);
					holder.demoBtn.setClickable(false);
				} else {
					holder.demoBtn.setImageResource(R.drawable.point_btn_addtolist);
					holder.demoBtn.setClickable(true);
				}
			}
		} else {
			holder.demoBtn.setImageResource(R.drawable.point_btn_3mins);
			holder.demoBtn.setClickable(true);
		}
		
		// The position tag tells the shared listener which item's button was tapped.
		holder.demoBtn.setTag(position);

		return convertView;
	}
	
	public View.OnClickListener getOnDemoClickListener() {
		return onDemoClickListener;
	}

	public void setOnDemoClickListener(View.OnClickListener onDemoClickListener) {
		this.onDemoClickListener = onDemoClickListener;
	}

	/**
	 * Caches the row's views in its tag so recycled rows skip findViewById.
	 */
	static class NewClipViewHolder {
		int position;
		TextView title;
		TextView caption;
		TextView timestamp;
		TextView date;
		ImageButton demoBtn;
	}

}
