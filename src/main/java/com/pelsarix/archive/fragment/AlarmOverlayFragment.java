/*
 * Full-screen alarm overlay: once its view exists it wakes the screen, starts a per-minute clock
 * refresh and shows the icon for the configured alarm channel. Button taps go to the shared
 * AlarmController or close the overlay. The fragment registers itself as the controller's listener
 * only between onResume and onPause, so status text reaches it only while it is in the foreground.
 * The clock schedule is cancelled in onDestroy.
 */
package com.pelsarix.archive.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.ThreadUtils;
import com.bumptech.glide.Glide;
import com.pelsarix.archive.R;
import com.pelsarix.archive.databinding.FragmentAlarmOverlayBinding;
import com.pelsarix.archive.manager.AlarmController;
import com.pelsarix.archive.util.AppIcons;
import com.pelsarix.archive.util.ScreenUtils;

import java.util.concurrent.TimeUnit;

public class AlarmOverlayFragment extends Fragment
        implements AlarmController.Listener, View.OnClickListener {
    private FragmentAlarmOverlayBinding binding;

    /**
     * Handle to the repeating clock task, kept so it can be cancelled and replaced each time
     * startClock runs.
     */
    private ThreadUtils.SimpleTask<Void> clockTask;

    /**
     * Cancels the current schedule and drops the reference, so the next startClock begins from a
     * fresh task.
     */
    private void cancelClockTask() {
        ThreadUtils.cancel(clockTask);
        clockTask = null;
    }

    public static AlarmOverlayFragment newInstance() {
        return new AlarmOverlayFragment();
    }

    /**
     * Cancelling first keeps a single schedule alive even if the view is created again. The task
     * does no background work; its only effect is setting the clock text in onSuccess.
     */
    private void startClock() {
        cancelClockTask();
        clockTask = new ThreadUtils.SimpleTask<Void>() {

            @Override
            public Void doInBackground() {
                return null;
            }

            @Override
            public void onSuccess(Void result) {
                // The schedule can keep firing after the fragment leaves its activity, so the view
                // update is skipped once it is no longer added.
                if (!isAdded()) {
                    return;
                }
                binding.alarmClock.setText(AppIcons.getCurrentTimeText());
            }
        };
        // Updates the clock text on a one-minute schedule.
        ThreadUtils.executeBySingleAtFixRate(clockTask, 1L, TimeUnit.MINUTES);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alarm_status -> AlarmController.getInstance().handleStatusClick();
            case R.id.alarm_close -> AppIcons.closeOverlay();
            case R.id.alarm_stop -> AlarmController.getInstance().stopAlarm("AlarmOverlayFragment", true, true);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        binding = FragmentAlarmOverlayBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        // The clock runs until the fragment itself is destroyed, not only until its view is.
        cancelClockTask();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onPause() {
        AlarmController.getInstance().setListener(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AlarmController.getInstance().setListener(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Waking the screen needs the host activity, so it is skipped when none is attached.
        if (getActivity() != null) {
            ScreenUtils.wakeUpScreen(getActivity());
        }

        startClock();
        binding.alarmClose.setOnClickListener(this);
        binding.alarmStatus.setOnClickListener(this);
        binding.alarmStop.setOnClickListener(this);

        // Starts from the hd881 icon so a channel value matched by no case below still gets an
        // icon; both 903 and hd903 pick the hd903 icon.
        int channelIcon = R.drawable.alarm_channel_hd881;
        switch (AppIcons.getAlarmChannel()) {
            case "hd881" -> channelIcon = R.drawable.alarm_channel_hd881;
            case "am864" -> channelIcon = R.drawable.alarm_channel_am864;
            case "903", "hd903" -> channelIcon = R.drawable.alarm_channel_hd903;
        }
        Glide.with(this).load(channelIcon).into(binding.alarmChannelIcon);
    }

    @Override
    public void setStatusText(boolean error, String text) {
        // On error the given text is ignored and a fixed paused message is shown.
        if (error) {
            binding.alarmStatus.setText(R.string.alarm_status_paused);
        } else {
            binding.alarmStatus.setText(text);
        }
    }
}
