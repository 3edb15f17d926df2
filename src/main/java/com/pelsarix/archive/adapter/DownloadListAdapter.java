/*
 * Adapter for the download list. Rows come straight from the DownloadListManager singleton, so the
 * count and content follow whatever that manager holds at bind time. Each row shows name, time, an
 * HD or SD marker, caption and date, then one of three states. The item for which
 * isDownloadingItem is true shows the progress bar at the shared progress value, one for which
 * isInDownloadingItem is true shows an empty bar, and any other item shows a done icon or a
 * download button. In edit mode the done icon and download button give way to a delete checkbox,
 * whose selection lives in selectedList keyed by row position.
 */
package com.pelsarix.archive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelsarix.archive.R;
import com.pelsarix.archive.bean.PlaylistBean;
import com.pelsarix.archive.manager.DownloadListManager;

import java.util.HashMap;

public class DownloadListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Row position to clip; a row's checkbox is ticked when its position has an entry.
	 */
	private HashMap<Integer, PlaylistBean> selectedList;
	private Boolean isEditMode;
	private View.OnClickListener downloadBtnClickListener;
	
	/**
	 * One value for whichever row isDownloadingItem matches; setProgress only stores it, and it
	 * shows on the next bind.
	 */
	private int progress;

	public DownloadListAdapter(Context c, View.OnClickListener downloadBtnClickListener) {
		context = c;
		this.downloadBtnClickListener = downloadBtnClickListener;
		
		selectedList = new HashMap<Integer, PlaylistBean>();
		isEditMode = false;
	}

	public HashMap<Integer, PlaylistBean> getSelectedList() {
		return selectedList;
	}

	/**
	 * Replaces the map reference; checkbox state is read from it on the next bind.
	 */
	public void setIsSelected(HashMap<Integer, PlaylistBean> selectedList) {
		this.selectedList = selectedList;
	}

	public void setIsEditMode(Boolean isEditModel) {
		this.isEditMode = isEditModel;
	}
	
	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	@Override
	public int getCount() {
		return DownloadListManager.getInstance().getDownloadItems().size();
	}

	@Override
	public Object getItem(int position) {
		return DownloadListManager.getInstance().getDownloadItems().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			LayoutInflater li = LayoutInflater.from(context);

			convertView = li.inflate(R.layout.view_download_row, null);

			DownloadViewHolder holder = new DownloadViewHolder();

			holder.pointIcon = (ImageView) convertView.findViewById(R.id.pointIcon);
			holder.doneIcon = (ImageView) convertView.findViewById(R.id.doneIcon);
			holder.title = (TextView) convertView.findViewById(R.id.titleText);
			holder.timestamp = (TextView) convertView.findViewById(R.id.timeText);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.progressBar);
			holder.downloadBtn = (ImageButton) convertView.findViewById(R.id.downloadBtn);
			holder.deleteClipCheckBox = (CheckBox) convertView.findViewById(R.id.deleteClipCheckBox);
			holder.date = (TextView) convertView.findViewById(R.id.dateText);
			holder.caption = (TextView) convertView.findViewById(R.id.captionText);

			convertView.setTag(holder);
		}
		PlaylistBean selectedClip = DownloadListManager.getInstance().getDownloadItems().get(position);
		DownloadViewHolder holder = (DownloadViewHolder) convertView.getTag();
		holder.title.setText(selectedClip.getName());
		holder.timestamp.setText(selectedClip.getTime());
		if (selectedClip.getIsHD())
			holder.pointIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.point_hd));
		else
			holder.pointIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.point_sd));
		// Falls back to the time when the title is null or empty.
		if (selectedClip.getTitle() != null && selectedClip.getTitle().length() > 0)
			holder.caption.setText(selectedClip.getTitle());
		else
			holder.caption.setText(selectedClip.getTime());
		holder.date.setText(selectedClip.getSectinDateStr());
		// The position tag lets the shared listener tell which clip's button was tapped.
		holder.downloadBtn.setTag(position);

		if (this.downloadBtnClickListener != null) {
			holder.downloadBtn.setOnClickListener(downloadBtnClickListener);
		}

		// Reset first because convertView may be a recycled row that showed the done icon; only
		// the finished, non-edit branch turns it back on.
		holder.doneIcon.setVisibility(View.GONE);

		// isDownloadingItem is checked first, so when both checks would be true the row shows the
		// stored progress rather than 0.
		if (DownloadListManager.getInstance().isDownloadingItem(selectedClip.getSid())) {
			holder.deleteClipCheckBox.setVisibility(View.GONE);
			holder.downloadBtn.setVisibility(View.GONE);
			holder.progress.setVisibility(View.VISIBLE);
			holder.progress.setProgress(progress);
		} else if (DownloadListManager.getInstance().isInDownloadingItem(selectedClip.getSid())) {
			holder.deleteClipCheckBox.setVisibility(View.GONE);
			holder.downloadBtn.setVisibility(View.GONE);
			holder.progress.setVisibility(View.VISIBLE);
			holder.progress.setProgress(0);
		} else {
			// Complete when the total size is positive and finished divided by total equals 1. The
			// total > 0 check avoids dividing by zero, and a zero-size item falls through to the
			// download-button branch.
			if (selectedClip.getTotalSize() > 0
					&& selectedClip.getFinishedSize() / selectedClip.getTotalSize() == 1) {

				if (this.isEditMode) {
					holder.deleteClipCheckBox.setVisibility(View.VISIBLE);
					holder.downloadBtn.setVisibility(View.INVISIBLE);
					holder.doneIcon.setVisibility(View.GONE);
				} else {
					holder.deleteClipCheckBox.setVisibility(View.GONE);
					holder.downloadBtn.setVisibility(View.INVISIBLE);
					holder.doneIcon.setVisibility(View.VISIBLE);
				}

				// Disabled in both modes; the other branch sets it back to true, which matters for
				// recycled rows.
				holder.downloadBtn.setEnabled(false);
				holder.progress.setVisibility(View.GONE);
			} else {

				if (this.isEditMode) {
					holder.deleteClipCheckBox.setVisibility(View.VISIBLE);
					holder.downloadBtn.setVisibility(View.INVISIBLE);
				} else {
					holder.deleteClipCheckBox.setVisibility(View.GONE);
					holder.downloadBtn.setVisibility(View.VISIBLE);
				}

				holder.downloadBtn.setEnabled(true);
				// The download icon is set again on every bind.
				holder.downloadBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.btn_download));

				holder.progress.setVisibility(View.GONE);
			}
		}

		// Rewritten on every bind so a recycled row never keeps another position's tick.
		// Selections are stored by index, so they follow positions rather than clips if the
		// manager's list changes.
		holder.deleteClipCheckBox.setChecked(
				this.getSelectedList().get(position) != null);

		return convertView;
	}

	/**
	 * Caches the row's views in its tag so recycled rows skip findViewById.
	 */
	public static class DownloadViewHolder {
		public int position;
		public ImageView pointIcon;
		public TextView title;
		public TextView caption;
		public ImageView doneIcon;
		public TextView date;
		public TextView timestamp;
		public ProgressBar progress;
		public ImageButton downloadBtn;
		public CheckBox deleteClipCheckBox;
	}
}
