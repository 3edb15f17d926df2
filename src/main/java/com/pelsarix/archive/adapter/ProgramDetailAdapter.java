/*
 * Drives an expandable list in which each group is a program date and its children are that date's
 * sections. Group rows show the display date, an expand arrow and an add button; child rows show
 * the section title or time plus an add button. The add button's icon and clickability depend on
 * paid membership, the program type and whether the date or section is already added to downloads.
 * Both kinds of add button share one listener and are told apart by their tags. The expanded group
 * and program type are set from outside and read on each bind.
 */
package com.pelsarix.archive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelsarix.archive.R;
import com.pelsarix.archive.bean.ProgramDateBean;
import com.pelsarix.archive.bean.SectionBean;
import com.pelsarix.archive.manager.UserServiceManager;
import com.pelsarix.archive.util.ARConstants;

import java.util.ArrayList;

public class ProgramDetailAdapter extends BaseExpandableListAdapter {

	static class ChildViewHolder {
		TextView time;
		TextView title;
		ImageButton addBtn;

	}

	static class GroupViewHolder {
		TextView title;
		ImageButton indicatorBtn;
		ImageButton addBtn;

	}

	/**
	 * -1 matches no group position, so until setExpandedGroup is called every arrow shows the
	 * closed image.
	 */
	private int expandedGroup = -1;
	/**
	 * Read on every bind of both row kinds, so set it before the list draws or call
	 * notifyDataSetChanged after changing it.
	 */
	private int programType;
	private Context context;
	private ArrayList<ProgramDateBean> programDates;
	private View.OnClickListener mOnClickListener;
	private View.OnClickListener mOnAddBtnClickListener;

	public ProgramDetailAdapter(Context context, ArrayList<ProgramDateBean> data) {
		this.programDates = data;
		this.context = context;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return this.programDates.get(groupPosition).getSections().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(this.context);
			convertView = inflater.inflate(R.layout.view_program_session_row, null);
			ChildViewHolder viewHolder = new ChildViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.titleText);
			viewHolder.time = (TextView) convertView.findViewById(R.id.dateText);
			viewHolder.addBtn = (ImageButton) convertView.findViewById(R.id.addbtn);
			// Listeners are bound only when a row is inflated, so both listener setters must be
			// called before the list first draws.
			viewHolder.addBtn.setOnClickListener(this.mOnAddBtnClickListener);
			convertView.setTag(viewHolder);
		}
		ChildViewHolder viewHolder = (ChildViewHolder) convertView.getTag();
		SectionBean sectionBean = this.programDates.get(groupPosition).getSections()
				.get(childPosition);
		// A null or empty title falls back to the section time, so such a row shows the time
		// twice.
		if (sectionBean.getTitle() != null && sectionBean.getTitle().length() > 0) {
			viewHolder.title.setText(sectionBean.getTitle());
		} else {
			viewHolder.title.setText(sectionBean.getTime());
		}
		viewHolder.time.setText(sectionBean.getTime());
		// Paid members: music programs get a fixed non-clickable icon, sections already added to
		// downloads get the point_btn_addtolist_o icon and cannot be clicked again, and the rest
		// stay clickable; non-members always get the clickable point_btn_3mins icon.
		if (UserServiceManager.getInstance().isPaidMember()) {
			if (programType == ARConstants.PROGRAM_TYPE_MUSIC) {
				viewHolder.addBtn.setImageResource(R.drawable.point_music);
				viewHolder.addBtn.setClickable(false);
			} else if (sectionBean.getAddedToDownload()) {
				viewHolder.addBtn.setImageResource(R.drawable.point_btn_addtolist_o);
				viewHolder.addBtn.setClickable(false);
			} else {
				viewHolder.addBtn.setImageResource(R.drawable.point_btn_addtolist);
				viewHolder.addBtn.setClickable(true);
			}
		} else {
			viewHolder.addBtn.setImageResource(R.drawable.point_btn_3mins);
			viewHolder.addBtn.setClickable(true);
		}
		// Group 2, child 5 gives the tag "2,5"; the shared add listener can split on the comma,
		// while a group's add button carries a bare Integer instead.
		viewHolder.addBtn.setTag(groupPosition + "," + childPosition);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this.programDates.get(groupPosition).getSections().size();
	}

	@Override
	public long getCombinedChildId(long groupId, long childId) {
		return super.getCombinedChildId(groupId, childId);
	}

	@Override
	public long getCombinedGroupId(long groupId) {
		return groupId;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.programDates.get(groupPosition);
	}

	public ProgramDateBean getLastGroup() {
		// An empty list makes this get(-1), which throws IndexOutOfBoundsException.
		return this.programDates.get(this.programDates.size() - 1);
	}

	@Override
	public int getGroupCount() {
		return this.programDates.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(this.context);
			convertView = inflater.inflate(R.layout.view_program_date_row, null);
			ImageButton indicaorBtn = (ImageButton) convertView.findViewById(R.id.expandbtn);
			// The arrow is tagged with its group position on each bind, so this shared listener
			// can tell which group was tapped.
			indicaorBtn.setOnClickListener(this.mOnClickListener);
			GroupViewHolder viewHolder = new GroupViewHolder();
			viewHolder.addBtn = (ImageButton) convertView.findViewById(R.id.addbtn);
			viewHolder.addBtn.setOnClickListener(this.mOnAddBtnClickListener);
			viewHolder.indicatorBtn = indicaorBtn;
			viewHolder.title = (TextView) convertView.findViewById(R.id.titleText);
			convertView.setTag(viewHolder);
		}
		GroupViewHolder viewHolder = (GroupViewHolder) convertView.getTag();
		viewHolder.title.setText(this.programDates.get(groupPosition).getDisplayDate());
		// Only the group recorded by setExpandedGroup shows the open arrow; the isExpanded
		// argument is not consulted, so expandedGroup has to be kept in step with the list.
		if (this.expandedGroup == groupPosition) {
			viewHolder.indicatorBtn.setImageResource(R.drawable.arrow_opened);
		} else {
			viewHolder.indicatorBtn.setImageResource(R.drawable.arrow_more);
		}
		viewHolder.indicatorBtn.setTag(groupPosition);

		// Same rules as child rows, with the music check first and the added flag read from the
		// date.
		if (UserServiceManager.getInstance().isPaidMember()) {
			if (programType != ARConstants.PROGRAM_TYPE_MUSIC) {
				if (this.programDates.get(groupPosition).getAddedToDownload()) {
					viewHolder.addBtn.setImageResource(R.drawable.point_btn_addtolist_o);
					viewHolder.addBtn.setClickable(false);
				} else {
					viewHolder.addBtn.setImageResource(R.drawable.point_btn_addtolist);
					viewHolder.addBtn.setClickable(true);
				}
			} else {
				viewHolder.addBtn.setImageResource(R.drawable.point_music);
				viewHolder.addBtn.setClickable(false);
			}
		} else {
			viewHolder.addBtn.setImageResource(R.drawable.point_btn_3mins);
			viewHolder.addBtn.setClickable(true);
		}
		viewHolder.addBtn.setTag(groupPosition);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.mOnClickListener = onClickListener;
	}

	public void setOnAddBtnClickListener(View.OnClickListener onClickListener) {
		this.mOnAddBtnClickListener = onClickListener;
	}

	public ArrayList<ProgramDateBean> getProgramDates() {
		return this.programDates;
	}

	public void setProgramDates(ArrayList<ProgramDateBean> programDates) {
		// Swaps the backing list without notifying the view; call notifyDataSetChanged afterwards.
		this.programDates = programDates;
	}

	public int getExpandedGroup() {
		return this.expandedGroup;
	}

	public void setExpandedGroup(int expandedGroup) {
		this.expandedGroup = expandedGroup;
	}

	public int getProgramType() {
		return this.programType;
	}

	public void setProgramType(int programType) {
		this.programType = programType;
	}

}
