/*
 * Adapter for the favourites list, reading rows on every call from the FavoriteListManager
 * singleton. Each row shows a program's name, hosts and latest section date, plus a navigate
 * button whose tag is the row position. Edit mode hides that button and shows a delete checkbox
 * instead, ticked when selectedList holds the row's position.
 */
package com.pelsarix.archive.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelsarix.archive.R;
import com.pelsarix.archive.bean.ProgramBean;
import com.pelsarix.archive.manager.FavoriteListManager;

public class FavoriteListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Keyed by row position; SparseArray maps int keys without boxing them.
	 */
	private SparseArray<ProgramBean> selectedList;
	private Boolean isEditMode;
	
	private View.OnClickListener onNavigateClick;
	private int progress;

	/**
	 * Set this before rows are first inflated: the listener is attached only when a row view is
	 * created, so rows built earlier keep the old one.
	 */
	public void setOnNavigateClick(View.OnClickListener onNavigateClick) {
		this.onNavigateClick = onNavigateClick;
	}

	public FavoriteListAdapter(Context c) {
		context = c;

		selectedList = new SparseArray<ProgramBean>();
		isEditMode = false;
	}

	public SparseArray<ProgramBean> getSelectedList() {
		return selectedList;
	}

	public void setIsSelected(SparseArray<ProgramBean> selectedList) {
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
		return FavoriteListManager.getInstance().getFavoriteItems().size();
	}

	@Override
	public Object getItem(int position) {
		return FavoriteListManager.getInstance().getFavoriteItems().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			LayoutInflater li = LayoutInflater.from(context);

			convertView = li.inflate(R.layout.view_favorite_row, null);

			FavoriteViewHolder holder = new FavoriteViewHolder();

			holder.title = (TextView) convertView.findViewById(R.id.titleText);
			holder.date = (TextView) convertView.findViewById(R.id.dateText);
			holder.caption = (TextView) convertView.findViewById(R.id.captionText);
			holder.nagivateBtn = (ImageButton) convertView.findViewById(R.id.navigateBtn);
			holder.nagivateBtn.setOnClickListener(onNavigateClick);
			holder.deleteCheckBox = (CheckBox) convertView.findViewById(R.id.deleteClipCheckBox);

			convertView.setTag(holder);
		}
		ProgramBean selectedProgram = FavoriteListManager.getInstance().getFavoriteItems().get(position);
		FavoriteViewHolder holder = (FavoriteViewHolder) convertView.getTag();
		
		holder.title.setText(selectedProgram.getName());
		holder.caption.setText(selectedProgram.getHosts());
		holder.date.setText(selectedProgram.getLatestSectionDateStr());
		// The position tag tells the shared listener which favourite was tapped.
		holder.nagivateBtn.setTag(position);

		if (this.isEditMode) {
			holder.deleteCheckBox.setVisibility(View.VISIBLE);
			// INVISIBLE, not GONE, keeps the button's space, so the row layout does not shift when
			// edit mode toggles.
			holder.nagivateBtn.setVisibility(View.INVISIBLE);
		} else {
			holder.deleteCheckBox.setVisibility(View.GONE);
			holder.nagivateBtn.setVisibility(View.VISIBLE);
		}

		// Rewritten on every bind so a recycled row never keeps another position's tick.
		holder.deleteCheckBox.setChecked(
				this.getSelectedList().get(position) != null);

		return convertView;
	}

	/**
	 * Caches the row's views in its tag so recycled rows skip findViewById.
	 */
	public static class FavoriteViewHolder {
		public int position;
		public TextView title;
		public TextView caption;

		public TextView date;
		public TextView timestamp;
		public ImageButton nagivateBtn;
		public CheckBox deleteCheckBox;
	}
}
