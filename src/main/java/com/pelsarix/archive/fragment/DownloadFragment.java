/*
 * Shows the clips held by the shared DownloadListManager singleton in a list, and lets the user
 * start a download, play a finished clip, or select clips for deletion in an edit mode. onCreate
 * loads the items and builds the adapter. onCreateView attaches the adapter and the click handlers
 * to the list. onResume and notifyLayoutUpdate reload the items and switch the empty view. The
 * edit-mode flag and the adapter's selection map are shared by the click handlers, changeEditMode
 * and deleteClips. updateDownloadingList takes a result code and a sid in a Bundle, and redraws
 * the list only when that sid's row is on screen.
 */
package com.pelsarix.archive.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.pelsarix.archive.MainActivity;
import com.pelsarix.archive.NowPlayingActivity;
import com.pelsarix.archive.R;
import com.pelsarix.archive.adapter.DownloadListAdapter;
import com.pelsarix.archive.bean.DownloadItem;
import com.pelsarix.archive.bean.PlaylistBean;
import com.pelsarix.archive.manager.ARPlaybackManager;
import com.pelsarix.archive.manager.DownloadListManager;
import com.pelsarix.archive.manager.UserServiceManager;
import com.pelsarix.archive.receiver.DownloadClipReceiver;
import com.pelsarix.cricommonlibrary.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class DownloadFragment extends ArchiveBannerFragment {

	/**
	 * Taken from the hosting MainActivity in onCreateView, so it is null before the view is
	 * created.
	 */
	public DownloadClipReceiver recevier;

	private ListView mListView;

	private DownloadListAdapter mAdapter;

	private DownloadListManager manager;

	private LinearLayout emptyView;

	private Context context;

	/**
	 * Set to false in onCreate before any handler can read it; the click handler unboxes it, so it
	 * must not become null.
	 */
	private Boolean isEditMode;

	/**
	 * Last progress value seen by updateDownloadingList; starting at -1 makes the first
	 * non-negative progress always differ and trigger a redraw.
	 */
	private int lastProgress = -1;

	public String pageName() {
		return "PlayList";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("DownloadFragment", "onCreateView");
		super.onCreate(savedInstanceState);
		// The items are loaded before the adapter is built in this method, so the list has data
		// once onCreateView attaches the adapter.
		manager = DownloadListManager.getInstance();
		context = this.getActivity();
		isEditMode = false;
		manager.loadDownloadItem(context);
		View.OnClickListener downloadBtnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Depends on the adapter tagging each download button with its row position as an
				// Integer.
				int position = (Integer) v.getTag();
				PlaylistBean bean = (PlaylistBean) mAdapter.getItem(position);
				if (!UserServiceManager.getInstance().isSessionValid()) {
					Toast.makeText(context,
							context.getResources().getString(R.string.login_first), Toast.LENGTH_LONG).show();
				} else {
					// Skips beans whose sid is already queued, so a second tap does not add a
					// duplicate download item.
					if (!DownloadListManager.getInstance().isInDownloadingItem(bean.getSid())) {
						DownloadItem item = DownloadListManager.getInstance().createDownloadItem(bean.getSid(), bean,
								1);
						DownloadListManager.getInstance().addToDownloadingItems(item);
						DownloadListManager.getInstance().updateItemPath(context, "download",
								item);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		};
		mAdapter = new DownloadListAdapter(context, downloadBtnClickListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_downloadlist, container, false);
		// The cast requires the host activity to be MainActivity.
		recevier = ((MainActivity) getActivity()).getDownloadClipReceiver();
		rootView = (LinearLayout) view.findViewById(R.id.rootView);
		emptyView = (LinearLayout) view.findViewById(R.id.emptyView);
		mListView = (ListView) view.findViewById(R.id.downloadlist);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				PlaylistBean bean = (PlaylistBean) mAdapter.getItem(position);
				if (isEditMode) {
					DownloadListAdapter.DownloadViewHolder holder = (DownloadListAdapter.DownloadViewHolder) view.getTag();
					holder.deleteClipCheckBox.toggle();
					// HashMap.remove returns null only when the row was not selected, so one call
					// both tests and clears the selection. For example, tapping row 3 twice first
					// adds key 3, then removes it; if that empties the map, edit mode is left.
					if (mAdapter.getSelectedList().remove(position) == null) {
						mAdapter.getSelectedList().put(position, bean);
					} else {
						if (mAdapter.getSelectedList().size() == 0) {
							changeEditMode();
						}
					}
				} else {
					// The total-size check keeps the division away from a zero total; the row is
					// played only when finished divided by total equals 1, and otherwise it goes
					// down the same download path as the button listener.
					if (bean.getTotalSize() > 0 && bean.getFinishedSize() / bean.getTotalSize() == 1) {
						playProgram(bean.getClipId());
					} else {
						if (!UserServiceManager.getInstance().isSessionValid()) {
							Toast.makeText(context,
									context.getResources().getString(R.string.login_first), Toast.LENGTH_LONG).show();
						} else {
							if (!DownloadListManager.getInstance().isInDownloadingItem(bean.getSid())) {
								DownloadItem item = DownloadListManager.getInstance().createDownloadItem(bean.getSid(),
										bean, 1);
								DownloadListManager.getInstance().addToDownloadingItems(item);
								DownloadListManager.getInstance().updateItemPath(context,
										"download", item);
								mAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Returning false while a download runs leaves the long press unhandled and edit
				// mode off; returning true consumes it, so no normal click follows.
				if (DownloadListManager.getInstance().isDownloading()) {
					return false;
				} else {
					changeEditMode();
					return true;
				}
			}
		});
		return view;
	}

	/**
	 * Builds the playlist only from items marked downloaded, in manager order, starting at the
	 * given clip id. Any playing or paused playback is stopped before a new one starts.
	 * NowPlayingActivity is then opened with the host's location.
	 */
	public void playProgram(int startClipid) {
		ArrayList<PlaylistBean> beans = new ArrayList<PlaylistBean>();
		for (PlaylistBean playListBean : DownloadListManager.getInstance().getDownloadItems()) {
			if (playListBean.isDownloaded()) {
				beans.add(playListBean);
			}
		}
		ARPlaybackManager.getInstance().setupPlaylist(beans, startClipid,
				ARPlaybackManager.MediaType.DownloadedClip);
		ARPlaybackManager.getInstance().getPlaybackInfo().setMediaType(ARPlaybackManager.MediaType.DownloadedClip);
		MainActivity activity = (MainActivity) getActivity();
		if (activity.isPlaying() || activity.isPause()) {
			activity.stopPlayback();
		}
		activity.startPlayback();
		Intent intent = new Intent(getActivity(), NowPlayingActivity.class);
		intent.putExtra("longitude", ((MainActivity) getActivity()).getLongitude());
		intent.putExtra("latitude", ((MainActivity) getActivity()).getLatitude());
		startActivityForResult(intent, 0);
	}

	/**
	 * Every selected clip is first removed from the host's playback; a return of 2 shows the
	 * delete-failure toast and keeps the file, and any other value deletes the file through the
	 * manager. Afterwards the selection is cleared and the list is reloaded.
	 */
	public void deleteClips() {
		HashMap<Integer, PlaylistBean> map = mAdapter.getSelectedList();
		if (map != null) {
			Set<Integer> set = map.keySet();
			MainActivity activity = (MainActivity) getActivity();
			for (Integer index : set) {
				PlaylistBean bean = map.get(index);
				if (bean != null) {
					int ret = activity.removeClipWithId(bean.getClipId());
					if (ret != 2) {
						manager.deleteFile(context, bean);
					} else {
						Toast.makeText(context, R.string.delete_fail, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		map.clear();
		notifyLayoutUpdate();
	}

	public Boolean getIsEditMode() {
		return isEditMode;
	}

	/**
	 * Each toggle, in either direction, clears the selection, so entering or leaving edit mode
	 * always starts with nothing checked.
	 */
	public void changeEditMode() {
		isEditMode = !isEditMode;
		if (mAdapter != null) {
			mAdapter.getSelectedList().clear();
			mAdapter.setIsEditMode(isEditMode);
			mAdapter.notifyDataSetChanged();
			invalidateOptionsMenu();
		}
	}

	public void invalidateOptionsMenu() {
		MainActivity main = (MainActivity) getActivity();
		main.supportInvalidateOptionsMenu();
	}

	@Override
	public void onResume() {
		super.onResume();
		notifyLayoutUpdate();
	}

	/**
	 * Reloads from storage through the manager on every call, including each onResume and after
	 * deletes, before choosing whether the empty view is shown.
	 */
	public void notifyLayoutUpdate() {
		DownloadListManager.getInstance().loadDownloadItem(context);
		if (DownloadListManager.getInstance().getDownloadItems().size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
			invalidateOptionsMenu();
		}
	}

	/**
	 * Only rows between the first and last visible positions are checked, so a change for a sid
	 * scrolled off screen causes no redraw. Codes 100 and 300 and unknown codes do nothing.
	 */
	public void updateDownloadingList(int resultCode, Bundle resultData) {
		DownloadListManager manager = DownloadListManager.getInstance();
		int sid = resultData.getInt("sid");
		int firstPosition = mListView.getFirstVisiblePosition();
		int lastPostion = mListView.getLastVisiblePosition();
		switch (resultCode) {
		case 100:
			break;
		case 200:
			// progress update
			int progress = resultData.getInt("progress");
			// Redraws only when the value changed: receiving 42 twice redraws once, and
			// lastProgress still records 42.
			if (lastProgress != progress) {
				for (int i = firstPosition; i <= lastPostion; i++) {
					PlaylistBean bean = (PlaylistBean) mAdapter.getItem(i);
					if (bean.getSid() == sid) {
						mAdapter.setProgress(progress);
						mAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
			lastProgress = progress;
			break;
		case 300:
			break;
		case 400:
			// The options menu is rebuilt only once the manager reports that no download is
			// running.
			if (!manager.isDownloading()) {
				invalidateOptionsMenu();
			}
			for (int i = firstPosition; i <= lastPostion; i++) {
				PlaylistBean bean = (PlaylistBean) mAdapter.getItem(i);
				if (bean.getSid() == sid) {
					mAdapter.notifyDataSetChanged();
					break;
				}
			}
			break;
		case 500:
			// download error
			String erroeMsg = resultData.getString("error");
			Toast.makeText(context, erroeMsg, Toast.LENGTH_SHORT).show();
			if (!manager.isDownloading()) {
				invalidateOptionsMenu();
			}
			for (int i = firstPosition; i <= lastPostion; i++) {
				PlaylistBean bean = (PlaylistBean) mAdapter.getItem(i);
				if (bean.getSid() == sid) {
					mAdapter.notifyDataSetChanged();
					break;
				}
			}
			break;
		default:
			break;
		}
	}
}
