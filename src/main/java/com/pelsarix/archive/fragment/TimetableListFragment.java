/*
 * Shows one channel's program list and keeps the program now on air highlighted and scrolled to
 * the top. The list and the channel id arrive in the arguments bundle built by newInstance. On
 * resume it asks the repository, on an IO thread, for the current program, highlights it in the
 * adapter and scrolls to it. It then schedules itself again 30 seconds later through a Handler,
 * and onPause cancels that schedule.
 */
package com.pelsarix.archive.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ThreadUtils;
import com.pelsarix.archive.R;
import com.pelsarix.archive.adapter.TimetableListAdapter;
import com.pelsarix.archive.manager.TimetableRepository;
import com.pelsarix.archive.retrofit.response.restful.bean.TimetableBean;
import com.pelsarix.myutil.TimeUtils;
import com.google.android.gms.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class TimetableListFragment extends Fragment {

    private int channelId;// 電台頻道代碼

    private List<TimetableBean> schedules;// 節目表

    /**
     * Built with the no-argument constructor, so posted refreshes run on the looper of the thread
     * that created the fragment.
     */
    private final Handler handler = new Handler();
    /**
     * A single instance, so removeCallbacks in onPause cancels exactly what refreshCurrent posted.
     */
    private final Runnable refreshRunnable = this::refreshCurrent;// 更新當前正播到的節目

    private RecyclerView recyclerView;
    private TimetableListAdapter adapter;
    private LinearLayoutManager layoutManager;

    public static TimetableListFragment newInstance(ArrayList<TimetableBean> timetables, int channelId) {
        Bundle args = new Bundle();
        // With a null or empty list nothing is stored, so schedules stays null and channelId stays
        // 0.
        if (!CollectionUtils.isEmpty(timetables)) {
            args.putParcelableArrayList("args_program_schedule_list", timetables);
            args.putInt("args_channel_id", channelId);
        }

        TimetableListFragment fragment = new TimetableListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("args_program_schedule_list")) {
                schedules = args.getParcelableArrayList("args_program_schedule_list");
                channelId = args.getInt("args_channel_id");
            }
        }
    }

    private void scrollToCurrent(TimetableBean curr) {
        if (curr == null) return;
        TimetableRepository repository = TimetableRepository.getInstance();
        // Stops at the first program the repository counts as the same one; offset 0 puts it at
        // the top of the list.
        for (TimetableBean bean : schedules) {
            if (repository.isSameProgram(bean, curr)) {
                layoutManager.scrollToPositionWithOffset(schedules.indexOf(bean), 0);
                break;
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_timetable_channel_list, parent, false);
        readArguments();
        recyclerView = root.findViewById(R.id.rv_fragment_timetable_channel_list);
        // Created after readArguments so the adapter receives the program list.
        adapter = new TimetableListAdapter(schedules);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);// 排版
        recyclerView.setAdapter(adapter);

        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshCurrent();
    }

    // 及時更新 UI，表示某一個正在撥放（被選定的那個）的符號，並移動到適當位置
    public void refreshCurrent() {
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<TimetableBean>() {
            @Override
            public TimetableBean doInBackground() {
                return TimetableRepository.getInstance().getCurrentProgram(channelId);
            }

            @Override
            public void onSuccess(TimetableBean curr) {
                // A null result ends the 30-second cycle until the next onResume.
                if (curr != null) {
                    adapter.selectTimetable(curr);
                    scrollToCurrent(curr);
                    long delay = TimeUtils.secondsToMillis(30);
                    handler.postDelayed(refreshRunnable, delay);
                }
            }
        });
    }
}
