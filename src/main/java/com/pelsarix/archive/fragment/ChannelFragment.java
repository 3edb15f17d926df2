/*
 * Shows the channel list in a two-column grid, read from ChannelRepository when the view is
 * created; when that list is empty, ChannelLoader is asked to load it. While started, the fragment
 * observes ChannelDataObservable and swaps in a new list only when isChannelListChanged reports a
 * real difference. Tapping a channel starts playback through ARPlaybackManager and opens the
 * player in MainActivity. It does nothing when that channel is already buffering or playing, and
 * shows the login dialog when the session is not valid.
 */
package com.pelsarix.archive.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelsarix.archive.MainActivity;
import com.pelsarix.archive.R;
import com.pelsarix.archive.adapter.ChannelAdapter;
import com.pelsarix.archive.data.ChannelRepository;
import com.pelsarix.archive.manager.Analytics;
import com.pelsarix.archive.manager.ChannelLoader;
import com.pelsarix.archive.manager.ARPlaybackManager;
import com.pelsarix.archive.manager.UserServiceManager;
import com.pelsarix.archive.observable.ChannelDataObservable;
import com.pelsarix.archive.retrofit.response.restful.bean.ChannelBean;
import com.pelsarix.myutil.log.Logger;
import com.google.android.gms.common.util.CollectionUtils;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ChannelFragment extends Fragment implements Observer {

    private RecyclerView recyclerView;
    private ChannelAdapter channelAdapter;
    /**
     * The same list the adapter shows, so a click position indexes it directly; update replaces
     * both together.
     */
    private List<ChannelBean> channels;

    private void onChannelClick(BaseQuickAdapter adapter, View view, int position) {
        String playingChannelKey = ARPlaybackManager.getInstance().getPlaybackInfo().getChannelKey();
        ChannelBean channel = channels.get(position);

        boolean isLoading = ARPlaybackManager.getInstance().getPlaybackInfo().getPlayerStatus() == ARPlaybackManager.PlaybackState.Buffering ? true : false;
        boolean isPlaying = ARPlaybackManager.getInstance().getPlaybackInfo().isPlaying();
        // Keys are compared ignoring case. A matching channel that is paused or stopped is played
        // again.
        if (playingChannelKey.equalsIgnoreCase(channel.getChannelKey()) && (isLoading || isPlaying)) {
            // skip the same channel when player is buffering or playing
            Logger.info("Skip action User click play channel %s in %s", channel.getChannelKey(), ChannelFragment.class.getSimpleName());
            return;
        }
        Logger.info("User click play channel %s in %s", channel.getChannelKey(), ChannelFragment.class.getSimpleName());

        if (UserServiceManager.getInstance().isSessionValid()) {
            Analytics.trackChannelPlay(channel.getChannelKey());
            ARPlaybackManager.getInstance().playChannel(channel);

            MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
                // Channel playback always starts at full volume, unlike archive clips, which use
                // the user's stored volume.
                activity.setVolume(1.0f);
                activity.openPlayer(ChannelFragment.class.getSimpleName(), false);
                activity.resetPlayer(ChannelFragment.class.getSimpleName());
                activity.updatePlaybackLayout();
            }
        } else {
            UserServiceManager.showUserLoginDialog(getActivity());
        }
    }

    // 1.is empty 2.container is empty 3.size not same 4.has same, other not same
    private boolean isChannelListChanged(List<ChannelBean> newList) {
        // An empty or null new list is treated as no change, so the current channels stay on
        // screen.
        if (CollectionUtils.isEmpty(newList))
            return false;
        if (CollectionUtils.isEmpty(channels))
            return true;
        // Order is not compared: the same channels in a different order give false. Every old key
        // must appear in the new list, and a shared key whose stream server, icon URL or name
        // differs gives true.
        if (channels.size() != newList.size())
            return true;
        for (ChannelBean oldItem : channels) {
            boolean found = false;
            for (ChannelBean newItem : newList) {
                if (newItem.getChannelKey().equals(oldItem.getChannelKey()))
                    found = true;
                if (newItem.getChannelKey().equals(oldItem.getChannelKey())
                        && (
                        !newItem.getChannelStreamServer().equals(oldItem.getChannelStreamServer())
                                || !newItem.getChannelIconUrl().equals(oldItem.getChannelIconUrl())
                                || !newItem.getChannelName().equals(oldItem.getChannelName())
                )
                ) {
                    return true;
                }
            }
            // An old key with no match in the new list means a channel was replaced, even though
            // the sizes are equal.
            if (!found)
                return true;
        }
        return false;
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_channel, container, false);

        // read channels
        channels = new ChannelRepository(getActivity()).getChannels();

        // create recyclerView
        channelAdapter = new ChannelAdapter(R.layout.item_channel, channels);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setAdapter(channelAdapter);
        channelAdapter.setOnItemChildClickListener((adapter, child, position) -> onChannelClick(adapter, child, position));

        // Note: load channels data after init recyclerView
        if (CollectionUtils.isEmpty(channels)) {
            // The loader is only started when the repository has nothing; its result arrives later
            // through update once the fragment is started.
            ChannelLoader.getInstance().load(true, null);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment only observes while it is started, so data published while it is stopped
        // does not reach the adapter. The channels are read again when a new view is created.
        ChannelDataObservable.getInstance().addObserver(this);
    }

    // 操作系统调用方法 onStop()，这可能在销毁 Activity 的流程中发生，也可能由其他事件触发
    @Override
    public void onStop() {
        ChannelDataObservable.getInstance().deleteObserver(this);
        super.onStop();
    }

    /**
     * observer trigger event, then update UI
     */
    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof ChannelDataObservable) {
            List<ChannelBean> newDataList = ((ChannelDataObservable) o).getChannels();
            if (isChannelListChanged(newDataList)) {
                // The field and the adapter are replaced together so click positions keep matching
                // the items shown.
                channels = newDataList;
                channelAdapter.setNewData(newDataList);
            }
        }
    }

}
