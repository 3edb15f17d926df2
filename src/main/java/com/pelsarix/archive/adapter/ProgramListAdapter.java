/*
 * Binds a list of program beans to rows showing name, hosts and latest section date, with a
 * navigate button and a demo button on each row. Both buttons carry the row position as an Integer
 * tag, so one shared listener per button kind can find the program. For paid members the demo
 * button shows a bookmark icon, filled when the program is a favourite; for others it shows the
 * point_btn_3mins icon.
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
import com.pelsarix.archive.bean.ProgramBean;
import com.pelsarix.archive.manager.UserServiceManager;

import java.util.ArrayList;

public class ProgramListAdapter extends BaseAdapter {

	static class ProgramViewHolder {

		TextView title;

		TextView date;

		TextView caption;

		ImageButton demoBtn;

		ImageButton nagivateBtn;

		int position;

	}

	private Context context;

	private ArrayList<ProgramBean> mPrograms;

	private View.OnClickListener onNavigateClick;

	private View.OnClickListener onDemoClick;

	public ProgramListAdapter(Context context, ArrayList<ProgramBean> programBeans) {
		this.context = context;
		this.mPrograms = programBeans;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list never asks getView for a position.
		return this.mPrograms == null ? 0 : this.mPrograms.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mPrograms.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the program's pid as the row id rather than the position.
		return this.mPrograms.get(position).getPid();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProgramViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(this.context);
			convertView = inflater.inflate(R.layout.view_program_row, null);
			viewHolder = new ProgramViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.titleText);
			viewHolder.date = (TextView) convertView.findViewById(R.id.dateText);
			viewHolder.caption = (TextView) convertView.findViewById(R.id.captionText);
			viewHolder.demoBtn = (ImageButton) convertView.findViewById(R.id.demoBtn);
			// Bound only at inflation, so setOnDemoClick and setOnNavigateClick must run before
			// rows are first drawn.
			viewHolder.demoBtn.setOnClickListener(this.onDemoClick);
			viewHolder.nagivateBtn = (ImageButton) convertView.findViewById(R.id.navigateBtn);
			viewHolder.nagivateBtn.setOnClickListener(this.onNavigateClick);
			convertView.setTag(viewHolder);
		}

		ProgramBean bean = this.mPrograms.get(position);

		viewHolder = (ProgramViewHolder) convertView.getTag();
		viewHolder.title.setText(bean.getName());
		viewHolder.caption.setText(bean.getHosts());
		viewHolder.date.setText(bean.getLatestSectionDateStr());
		viewHolder.position = position;
		// Rewritten on each bind because recycled rows move, so the shared listener can look up
		// the right program.
		viewHolder.nagivateBtn.setTag(position);

		if (UserServiceManager.getInstance().isPaidMember()) {
			if (bean.getAddedToFavorite()) {
				viewHolder.demoBtn.setImageResource(R.drawable.point_btn_bookmark_o);
			} else {
				viewHolder.demoBtn.setImageResource(R.drawable.point_btn_bookmark);
			}
		} else {
			// Non-members get this icon whatever the favourite flag.
			viewHolder.demoBtn.setImageResource(R.drawable.point_btn_3mins);
		}
		viewHolder.demoBtn.setTag(position);
		return convertView;
	}

	public View.OnClickListener getOnNavigateClick() {
		return this.onNavigateClick;
	}

	public void setOnNavigateClick(View.OnClickListener onProgramNavigateClick) {
		this.onNavigateClick = onProgramNavigateClick;
	}

	public View.OnClickListener getOnDemoClick() {
		return this.onDemoClick;
	}

	public void setOnDemoClick(View.OnClickListener onDemoClick) {
		this.onDemoClick = onDemoClick;
	}

	public void setProgramBeans(ArrayList<ProgramBean> programBeans) {
		// Replaces the backing list without notifying the view; call notifyDataSetChanged
		// afterwards.
		this.mPrograms = programBeans;
	}

}
