/*
 * Car-mode list of downloaded clips shown inside the bottom sheet's child container. Items are
 * loaded through DownloadListManager in onCreate and shown by CarDownloadListAdapter. A tap on a
 * complete clip builds a playlist of downloaded clips only, hands it to ARPlaybackManager, then
 * collapses the parent sheet. When a downloaded clip is already playing, onViewCreated scrolls to
 * its row.
 */
package com.pelsarix.archive.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.pelsarix.archive.CarModeActivity;
import com.pelsarix.archive.R;
import com.pelsarix.archive.adapter.CarDownloadListAdapter;
import com.pelsarix.archive.bean.PlaylistBean;
import com.pelsarix.archive.databinding.FragmentCarDownloadBinding;
import com.pelsarix.archive.helper.AnalyticsEvent;
import com.pelsarix.archive.helper.DividerItemDecoration;
import com.pelsarix.archive.manager.Analytics;
import com.pelsarix.archive.manager.DownloadListManager;
import com.pelsarix.archive.manager.ARPlaybackManager;
import com.pelsarix.archive.manager.UserServiceManager;

import java.util.ArrayList;
import java.util.List;

public class CarDownloadFragment extends BaseFragment {
    /**
     * Shared by all instances; -1 means no row is selected. It is set by taps and selectPosition
     * and reset when the view is destroyed.
     */
    public static int selectedIndex = -1;
    private FragmentCarDownloadBinding binding;
    private Context context;
    private CarDownloadListAdapter adapter;

    public static CarDownloadFragment newInstance() {
        return new CarDownloadFragment();
    }

    /**
     * Filters the manager's items to downloaded ones and finds the tapped clip's index within that
     * filtered list. Example: with A downloaded, B not and C downloaded, tapping C gives the list
     * [A, C] and index 1. An unmatched id leaves index 0, and a repeated id keeps the last match.
     */
    public void playDownloaded(int clipId) {
        CarModeActivity activity = (CarModeActivity) getActivity();
        if (activity == null) return;
        ArrayList<PlaylistBean> playlists = new ArrayList<>();
        int clickIndex = 0;
        int listIndex = 0;
        for (PlaylistBean playlist : DownloadListManager.getInstance().getDownloadItems()) {
            if (playlist.isDownloaded()) {
                playlists.add(playlist);
                if (playlist.getClipId() == clipId) {
                    clickIndex = listIndex;
                }
                listIndex++;
            }
        }
        // Downloaded clips use the member's saved speed, whereas live channels in
        // CarBottomFragment reset it to 1.0.
        activity.setPlaybackSpeed(UserServiceManager.getInstance().getPlaybackSpeed());
        ARPlaybackManager.getInstance().playList(playlists,
                            clickIndex,
                            ARPlaybackManager.MediaType.DownloadedClip,
                            AnalyticsEvent.DOWNLOAD_PLAY,
                            null,
                                activity,
                "CarDownloadFragment",
                            true);
    }

    /**
     * Stores the row in the shared selection and scrolls the list so it is visible.
     */
    public void selectPosition(int position) {
        selectedIndex = position;
        binding.recyclerView.scrollToPosition(selectedIndex);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Items are loaded here, before onCreateView builds the adapter.
        context = getActivity();
        DownloadListManager.getInstance().loadDownloadItem(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        binding = FragmentCarDownloadBinding.inflate(inflater, container, false);
        View rootView = binding.getRoot();
        adapter = new CarDownloadListAdapter(context);
        // With no items the placeholder text shows and the adapter is never attached to the list.
        if (adapter.getData().isEmpty()) {
            binding.textView.setVisibility(View.VISIBLE);
            binding.recyclerView.setVisibility(View.GONE);
        } else {
            binding.recyclerView.setAdapter(adapter);
        }
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(requireActivity(), 1, false);
        Drawable dividerDrawable =
                ContextCompat.getDrawable(requireActivity(), R.drawable.divider_light);
        if (dividerDrawable != null) {
            dividerItemDecoration.setDrawable(dividerDrawable);
        }
        binding.recyclerView.addItemDecoration(dividerItemDecoration);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Attaches the adapter's drag and swipe handling to the list.
        ItemDragAndSwipeCallback mItemDragAndSwipeCallback = new ItemDragAndSwipeCallback(adapter);
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(mItemDragAndSwipeCallback);
        mItemTouchHelper.attachToRecyclerView(binding.recyclerView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                selectedIndex = position;
                PlaylistBean clip = CarDownloadFragment.this.adapter.getItem(
                        position);
                if (clip == null) {
                    return;
                }
                // A clip counts as complete when its finished size divided by its total equals 1;
                // the positive-total check avoids dividing by zero. Example: 100 of 100 plays,
                // while 50 of 100 goes to the else branch.
                if (clip.getTotalSize() > 0 &&
                    clip.getFinishedSize() / clip.getTotalSize() == 1) {
                    playDownloaded(clip.getClipId());
                    // This fragment is pushed into CarBottomFragment's child manager, so its
                    // parent is that sheet, which is hidden once playback starts.
                    CarBottomFragment parentFragment =
                            (CarBottomFragment) getParentFragment();
                    if (parentFragment != null) {
                        parentFragment.collapseSheet();
                    }
                } else {
                    // For incomplete clips, non-members get a toast, clips already downloading are
                    // left alone, and any other clip makes the adapter reload its data.
                    if (!UserServiceManager.getInstance().isPaidMember()) {
                        Toast.makeText(context,
                                       context.getResources()
                                              .getString(R.string.download_playlist_add_to_download_list),
                                       Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (DownloadListManager.getInstance().isInDownloadingItem(clip.getSectionId())) {
                        return;
                    }
                    CarDownloadFragment.this.adapter.reloadData();
                }
            }
        });
        Analytics.trackScreen(R.string.recent);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        binding = null;
        // Clearing the shared selection keeps a later instance from starting on a stale row.
        selectedIndex = -1;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ARPlaybackManager.PlaybackInfo info = ARPlaybackManager.getInstance().getPlaybackInfo();
        // Example: rows A downloaded, B not and C downloaded with player index 1 select row 2; an
        // index past the last downloaded row selects nothing.
        if (info.getMediaType() == ARPlaybackManager.MediaType.DownloadedClip) {
            // The player index counts only downloaded clips, so map it to the list row.
            List<PlaylistBean> rows = adapter.getData();
            int downloadedIndex = 0;
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i).isDownloaded()) {
                    if (downloadedIndex == info.getCurrentIndex()) {
                        selectPosition(i);
                        break;
                    }
                    downloadedIndex++;
                }
            }
        }
    }
}
