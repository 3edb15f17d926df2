/*
 * Settings panel for a custom alarm: an enable checkbox plus rows for sound, start time, repeat
 * count, days and volume. Each row opens a dialog, and the dialog's callback stores the choice in
 * a field and rewrites the row's label. init loads the stored settings from AppIcons, maps them
 * back to list positions so the dialogs open with the current choice selected, and attaches the
 * shared click listener to the rows. Nothing is written until the caller invokes saveAlarm with
 * isSaveClicked true; it then saves the fields, or removes the alarm if the box is unchecked.
 */
package com.pelsarix.archive.view;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.StringUtils;
import com.pelsarix.archive.R;
import com.pelsarix.archive.helper.AnalyticsEvent;
import com.pelsarix.archive.manager.Analytics;
import com.pelsarix.archive.listener.ClickListener;
import com.pelsarix.archive.util.AppIcons;
import com.google.android.gms.common.util.CollectionUtils;

import java.util.Arrays;
import java.util.List;

public class CustomAlarmView extends LinearLayout {

    private Context context;
    private AppCompatCheckBox enableCheckBox;
    private TextView switchLabel;
    private LinearLayout contentLayout;
    private RelativeLayout soundLayout, startTimeLayout, repeatLayout, daysLayout, volumeLayout;
    private TextView soundText, timeText, repeatText, daysText, volumeText;

    /**
     * Position in R.array.alarms, passed to the sound dialog as its preselected item.
     */
    private int soundIndex = 0;
    private int hour = 0;
    private int minute = 0;
    /**
     * Stays -1 if init finds no repeat entry whose number matches the stored count.
     */
    private int repeatIndex = -1;
    /**
     * Number of repeats taken from the chosen entry's label; 0 stands for the first entry.
     */
    private int repeatCount = 0;
    /**
     * Comma-joined names of the checked days, saved as-is by saveAlarm.
     */
    private String selectedDays;
    /**
     * Null until init finds stored indexes or the user picks days; used to pre-check the days
     * dialog.
     */
    private Integer[] selectedDayIndexes;
    /**
     * Seekbar progress, between 0 and AppIcons.getMaxVolume().
     */
    private int volume = 0;

    /**
     * One listener shared by all five rows, choosing the dialog by the clicked view's id.
     */
    private ClickListener clickListener =
            new ClickListener() {
                @Override
                protected void onViewClicked(View view) {
                    if (view.getId() == R.id.layout_sound) showSoundDialog();
                    else if (view.getId() == R.id.layout_start_time) showTimePicker();
                    else if (view.getId() == R.id.layout_repeat) showRepeatDialog();
                    else if (view.getId() == R.id.layout_days) showDaysDialog();
                    else if (view.getId() == R.id.layout_volume) showVolumeDialog();
                }
            };

    /**
     * Every constructor ends in init, so the view is filled from stored settings whichever way it
     * is created.
     */
    public CustomAlarmView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public CustomAlarmView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomAlarmView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void initViews() {
        // Inflating with this as the parent attaches the layout to this view, so the lookups below
        // search this view's own children.
        View root = inflate(getContext(), R.layout.view_custom_alarm, this);

        enableCheckBox = root.findViewById(R.id.checkbox_enable_alarm);
        switchLabel = root.findViewById(R.id.switch_label);
        contentLayout = root.findViewById(R.id.alarm_content_layout);

        soundLayout = root.findViewById(R.id.layout_sound);
        soundText = root.findViewById(R.id.text_selected_sound);

        startTimeLayout = root.findViewById(R.id.layout_start_time);
        timeText = root.findViewById(R.id.text_selected_time);

        repeatLayout = root.findViewById(R.id.layout_repeat);
        repeatText = root.findViewById(R.id.text_selected_repeat);

        daysLayout = root.findViewById(R.id.layout_days);
        daysText = root.findViewById(R.id.text_selected_days);

        volumeLayout = root.findViewById(R.id.layout_volume);
        volumeText = root.findViewById(R.id.text_selected_volume);
    }

    /**
     * Only changes how the rows look and respond; the enabled state is stored only by saveAlarm.
     */
    private void onEnableChanged(CompoundButton compoundButton, boolean isChecked) {
        updateEnabledState(isChecked);
    }

    /**
     * Keeps both the chosen position, to preselect it next time, and its label, which saveAlarm
     * later saves as the sound name.
     */
    private boolean onSoundSelected(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        soundIndex = which;
        soundText.setText(text);
        return true;
    }

    /**
     * Checking Monday and Friday, for example, gives "Monday, Friday"; the indexes are kept so the
     * dialog reopens with the same boxes checked.
     */
    private boolean onDaysSelected(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
        selectedDays = TextUtils.join(", ", text);
        selectedDayIndexes = which;
        daysText.setText(AppIcons.getDaysText(selectedDays));
        return true;
    }

    private boolean onRepeatSelected(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        repeatIndex = which;
        // The first entry means no repeat; every other entry is read as the number made from its
        // digits, so "3 times" gives 3.
        if (which == 0) {
            repeatCount = 0;
        } else {
            repeatCount = Integer.parseInt(text.toString().replaceAll("[^0-9]", ""));
        }
        repeatText.setText(AppIcons.getRepeatText(repeatCount));
        return true;
    }

    /**
     * The hour and minute are kept so the picker reopens at the chosen time.
     */
    private void onTimeSet(TimePicker timePicker, int hour, int min) {
        this.hour = hour;
        this.minute = min;
        timeText.setText(AppIcons.getTimeText(hour, min));
    }

    /**
     * Runs on the positive button and reads the seekbar back; closing with the negative button
     * leaves volume unchanged.
     */
    private void onVolumeShown(MaterialDialog dialog, DialogAction which) {
        View customView = dialog.getCustomView();
        if (customView != null) {
            SeekBar seekBar = (AppCompatSeekBar) customView.findViewById(R.id.seekbar);
            volume = seekBar.getProgress();
            volumeText.setText(AppIcons.getVolumeText(volume));
        }
    }

    private void showSoundDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(R.string.help_custom_alarms_title);
        builder.items(R.array.alarms);
        builder.itemsCallbackSingleChoice(soundIndex, this::onSoundSelected);
        builder.show();
    }

    private void showDaysDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(R.string.custom_alarm_days);
        builder.items(AppIcons.getDayNames());
        builder.itemsCallbackMultiChoice(selectedDayIndexes, this::onDaysSelected);
        builder.positiveText(R.string.help_close);
        builder.show();
    }

    private void showRepeatDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(R.string.custom_alarm_repeat_times);
        builder.items(R.array.arrayRepeats);
        builder.itemsCallbackSingleChoice(repeatIndex, this::onRepeatSelected);
        builder.show();
    }

    private void showTimePicker() {
        // The last argument selects the 24-hour clock.
        new TimePickerDialog(context, this::onTimeSet, hour, minute, true).show();
    }

    private void showVolumeDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(R.string.my_getView_alarms_volume);
        builder.customView(R.layout.seekbar, false);
        builder.positiveText(R.string.help_close);
        builder.onPositive(this::onVolumeShown);
        builder.negativeText(R.string.custom_alarm_sun_volume_control_off);
        MaterialDialog dialog = builder.show();
        // The seekbar is set up on the dialog that has just been shown, with the current volume as
        // its starting position.
        View customView = dialog.getCustomView();
        if (customView != null) {
            SeekBar seekBar = (AppCompatSeekBar) customView.findViewById(R.id.seekbar);
            seekBar.setMax(AppIcons.getMaxVolume());
            seekBar.setProgress(volume);
        }
    }

    /**
     * Off dims the rows to 30% opacity and stops them taking clicks; the checkbox itself stays
     * usable so the alarm can be turned back on.
     */
    private void updateEnabledState(boolean isChecked) {
        if (isChecked) {
            switchLabel.setText(R.string.on);
            contentLayout.setAlpha(1.0f);
        } else {
            switchLabel.setText(R.string.off);
            contentLayout.setAlpha(0.3f);
        }
        soundLayout.setClickable(isChecked);
        startTimeLayout.setClickable(isChecked);
        repeatLayout.setClickable(isChecked);
        daysLayout.setClickable(isChecked);
        volumeLayout.setClickable(isChecked);
    }

    public void init(Context context) {
        this.context = context;

        // The views must be looked up first, because every step below writes to them.
        initViews();

        enableCheckBox.setChecked(AppIcons.isAlarmEnabled());
        enableCheckBox.setOnCheckedChangeListener(this::onEnableChanged);

        // sound
        String[] alarms = getResources().getStringArray(R.array.alarms);

        // A stored sound name is matched against R.array.alarms, and indexOf gives -1 if the name
        // is not in the list; with no stored name, the first entry is shown with index 0.
        String oldSound = AppIcons.getSoundName();
        if (!TextUtils.isEmpty(oldSound)) {
            List<String> sounds = Arrays.asList(alarms);
            soundIndex = sounds.indexOf(oldSound);
        } else {
            soundIndex = 0;
            if (alarms.length > 0) oldSound = alarms[0];
        }
        soundText.setText(oldSound);

        soundLayout.setOnClickListener(clickListener);

        // time
        hour = AppIcons.getHour();
        minute = AppIcons.getMinute();
        timeText.setText(AppIcons.getTimeString());
        startTimeLayout.setOnClickListener(clickListener);

        // repeat
        repeatCount = AppIcons.getRepeatCount();
        if (repeatCount != 0) {
            String[] repeats = StringUtils.getStringArray(R.array.arrayRepeats);
            for (String repeat : repeats) {
                String d = repeat.replaceAll("[^0-9]", "");
                if (!TextUtils.isEmpty(d) && Integer.parseInt(d) == repeatCount) {
                    repeatIndex = Arrays.asList(repeats).indexOf(repeat);
                    break;
                }
            }
        } else {
            // A count of 0 maps to the first entry, the no-repeat option.
            repeatIndex = 0;
        }

        repeatText.setText(AppIcons.getRepeatText(repeatCount));
        repeatLayout.setOnClickListener(clickListener);

        // days
        selectedDays = AppIcons.getSelectedDaysString();
        // An empty result leaves selectedDayIndexes as it was, which is null when the view is
        // first built.
        List<Integer> indexes = AppIcons.parseDayIndexes(selectedDays);
        if (!CollectionUtils.isEmpty(indexes)) {
            selectedDayIndexes = indexes.toArray(new Integer[0]);
        }
        daysText.setText(AppIcons.getDaysText(selectedDays));
        daysLayout.setOnClickListener(clickListener);

        // volume
        if (AppIcons.hasNoVolumeControl()) {
            volumeLayout.setVisibility(GONE);
        } else {
            volume = AppIcons.getVolume();
            volumeText.setText(AppIcons.getVolumeText(volume));
            volumeLayout.setOnClickListener(clickListener);
        }

        // This must run after the rows get their listener, because setOnClickListener makes a view
        // clickable again and would undo the disabled state.
        updateEnabledState(enableCheckBox.isChecked());
    }

    /**
     * The iconView parameter is the caller's view that receives the icon, not this view's label.
     * Nothing happens unless isSaveClicked is true.
     */
    public void saveAlarm(String tag, TextView iconView, boolean isSaveClicked) {
        if (isSaveClicked) {
            if (enableCheckBox.isChecked()) {
                // The sound and time are saved from the labels on screen, so the time goes in as
                // the text from AppIcons.getTimeString or getTimeText rather than the hour and
                // minute fields.
                String selectedSound = this.soundText.getText().toString();
                String selectedTime = timeText.getText().toString();
                AppIcons.saveAlarmSettings(selectedSound, selectedTime, repeatCount, selectedDays, volume);
                AppIcons.saveSoundSetting(tag, AppIcons.getSoundUri(), true);
                // PlaybackService takes the alarm up only with the permission to draw over other
                // apps, which Android does not give by default: its screen to give it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !AppIcons.hasStartPermission(tag)) {
                    // Opens the system screen where the user can grant this package the right to
                    // draw over other apps.
                    context.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName())));
                }
                // The caller's icon is refreshed in both branches from AppIcons.getIconRes after
                // the new state is written.
                iconView.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppIcons.getIconRes(), 0);
                Analytics.trackEvent(AnalyticsEvent.SETTINGS, AnalyticsEvent.SETTINGS_ALARM, "on");
            } else {
                // Turning the alarm off removes the alarm registered for this tag and clears both
                // the alarm-on and repeating flags.
                AppIcons.removeAlarm(tag);
                AppIcons.setAlarmOn(false);
                AppIcons.setRepeating(false);
                iconView.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppIcons.getIconRes(), 0);
                Analytics.trackEvent(AnalyticsEvent.SETTINGS, AnalyticsEvent.SETTINGS_ALARM, "off");
            }
        }
    }
}
