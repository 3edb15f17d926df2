/*
 * Car-mode playback screen that mirrors the shared playback state from ARPlaybackManager into
 * large controls, channel logos or clip thumbnails, and a progress bar. updatePlaybackLayout
 * rebuilds labels, images and button alpha and enabled states from playerState. For a prepared
 * archive or downloaded clip, a Handler polls duration, position and buffered position every
 * second, and the replies arrive in onResult through MyResultReceiver. Polling and the
 * StatusObservable subscription start in onResume and end in onPause. When nothing is loaded, the
 * CarBottomFragment sheet opens at creation.
 */
package com.pelsarix.archive;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.View;

import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;

import com.bumptech.glide.Glide;
import com.pelsarix.archive.databinding.ActivityCarmodeBinding;
import com.pelsarix.archive.fragment.CarBottomFragment;
import com.pelsarix.archive.helper.AnalyticsEvent;
import com.pelsarix.archive.manager.Analytics;
import com.pelsarix.archive.manager.ARPlaybackManager;
import com.pelsarix.archive.observer.StatusObservable;
import com.pelsarix.archive.receiver.MyResultReceiver;
import com.pelsarix.archive.retrofit.response.restful.bean.ApiConstant;
import com.pelsarix.archive.service.ARPlaybackService;
import com.pelsarix.myutil.AccessibilityUtils;
import com.pelsarix.myutil.log.Logger;

import java.util.Calendar;
import java.util.Observable;
import java.util.Observer;

public class CarModeActivity extends PlaybackActivity implements MyResultReceiver.ResultListener, Observer, View.OnClickListener {
    /**
     * View binding created in onCreate. Every UI method here assumes it is set.
     */
    private ActivityCarmodeBinding binding;

    private MyResultReceiver resultReceiver;
    /**
     * Latest bottom sheet created by this activity, or null if none has been shown. Nothing in
     * this class clears it after the sheet closes.
     */
    CarBottomFragment bottomFragment;

    private String resolveString(@StringRes int res) {
        return getString(res);
    }

    /**
     * Non-null exactly while polling is scheduled. stopProgressUpdates resets it to null, which
     * lets startProgressUpdates run again.
     */
    private Handler handler;

    // polls the playback progress every second
    private final Runnable progressRunnable = new Runnable() {
        // Each run sends three requests and then re-posts itself after 1000 ms, so the loop
        // continues until its callbacks are removed.
        public void run() {
            requestDuration(resultReceiver);
            requestCurrentPosition(resultReceiver);
            requestBufferedPosition(resultReceiver);
            handler.postDelayed(this, 1000);
        }
    };

    private void startProgressUpdates() {
        // Prevents a second loop: without this check, a second call would post the runnable twice
        // and double the request rate.
        if (handler != null)
            return;
        handler = new Handler();
        handler.postDelayed(progressRunnable, 0);
    }

    private void stopProgressUpdates() {
        if (handler != null) {
            handler.removeCallbacks(progressRunnable);
            handler = null;
        }
    }

    /**
     * Shared playback info taken from the ARPlaybackManager singleton in onCreate. Layout
     * decisions read it each time rather than caching its values.
     */
    ARPlaybackManager.PlaybackInfo playerState;

    /**
     * Polling runs only for a prepared archive or downloaded clip. For a live channel or an
     * unprepared clip, the seek bar is disabled, hidden from accessibility services, and any
     * running loop stops.
     */
    private void refreshProgressUpdates() {
        ARPlaybackManager.MediaType type = playerState.getMediaType();
        boolean isClip = type == ARPlaybackManager.MediaType.ArchiveClip || type == ARPlaybackManager.MediaType.DownloadedClip;
        if (playerState.isPrepared() && isClip) {
            binding.loadingBar.setEnabled(true);
            binding.loadingBar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            startProgressUpdates();
        } else {
            binding.loadingBar.setEnabled(false);
            binding.loadingBar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            stopProgressUpdates();
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // Dispatches by view id: nextButton toggles playback, previousButton plays the previous
        // item, playButton plays the next one, and backButton opens a new channel sheet.
        switch (view.getId()) {
            case R.id.nextButton:
                togglePlayback("CarModeActivity");
                break;
            case R.id.backButton:
                Analytics.trackEvent(AnalyticsEvent.CAR_MODE, AnalyticsEvent.CAR_MODE_MENU, null);
                // Each tap creates a new sheet. bottomFragment tracks the latest one so
                // updatePlaybackLayout can set its channel alphas.
                bottomFragment = new CarBottomFragment();
                bottomFragment.show(getSupportFragmentManager(), "bottomMenu");
                break;
            case R.id.previousButton:
                playPrevious("CarModeActivity");
                break;
            case R.id.playButton:
                playNext("CarModeActivity");
                break;
            default:
                break;
        }
    }

    @Override
    public void updatePlaybackLayout() {
        // With media loaded, the idle panels are hidden and the player views shown. With no media,
        // all three control buttons are disabled and dimmed to alpha 140.
        if (playerState.getMediaType() != ARPlaybackManager.MediaType.None) {
            binding.topPanel.setVisibility(View.GONE);
            binding.bottomPanel.setVisibility(View.GONE);
            binding.albumImage.setVisibility(View.VISIBLE);
            binding.controlsPanel.setVisibility(View.VISIBLE);
            switch (playerState.getMediaType()) {
                // refreshProgressUpdates stops polling for a live channel, and resetProgress
                // zeroes both bar values left over from a clip.
                case LiveChannel: {
                    refreshProgressUpdates();
                    resetProgress();
                    // Each known channel gets its name, its logo and a pattern that dims its own
                    // position to 140 and disables it. Example: channel 881 dims the first sheet
                    // entry and the previous button, while channel 864 dims the third entry and
                    // the play button. An unmatched channel id keeps the previous text and image.
                    if (playerState.getChannelId() == ApiConstant.CHANNEL_ID_881) {
                        binding.songText.setText(R.string.channel_name_1);
                        // setChannelAlphas is called only when a sheet has been opened.
                        if (bottomFragment != null) bottomFragment.setChannelAlphas(140, 255, 255, false, true, true);
                        setSeekButtonsState(140, 255, false, true);
                        Glide.with(this).load(R.drawable.logo_channel_1).placeholder(R.drawable.img_car_placeholder).fitCenter().into(binding.albumImage);
                    } else if (playerState.getChannelId() == ApiConstant.CHANNEL_ID_903) {
                        binding.songText.setText(R.string.channel_name_2);
                        if (bottomFragment != null) bottomFragment.setChannelAlphas(255, 140, 255, true, false, true);
                        setSeekButtonsState(255, 255, true, true);
                        Glide.with(this).load(R.drawable.logo_channel_2).placeholder(R.drawable.img_car_placeholder).fitCenter().into(binding.albumImage);
                    } else if (playerState.getChannelId() == ApiConstant.CHANNEL_ID_864) {
                        binding.songText.setText(R.string.channel_name_4);
                        if (bottomFragment != null) bottomFragment.setChannelAlphas(255, 255, 140, true, true, false);
                        setSeekButtonsState(255, 140, true, false);
                        Glide.with(this).load(R.drawable.logo_channel_4).placeholder(R.drawable.img_car_placeholder).fitCenter().into(binding.albumImage);
                    }
                    binding.artistText.setVisibility(View.GONE);
                    binding.coverImage.setVisibility(View.VISIBLE);
                    binding.timeText.setText("");
                    binding.nextButton.setImageResource(R.drawable.ic_car_pause);
                    binding.nextButton.setImageAlpha(255);
                    binding.nextButton.setEnabled(true);
                    break;
                }
                case ArchiveClip:
                    refreshProgressUpdates();
                    // The title line joins the current title and the clip name with a space. The
                    // second line joins the clip's date string and time with " | ".
                    binding.songText.setText(String.format("%s %s", playerState.getCurrentTitle(), playerState.getCurrentClip().getName()));
                    binding.artistText.setText(String.format("%s | %s", playerState.getCurrentClip().getSectinDateStr(), playerState.getCurrentClip().getTime()));
                    binding.songText.setSelected(true);
                    // With a next clip, the line shows the next-up label followed by the program
                    // and clip name. Otherwise the no-next text is shown.
                    if (playerState.getNextClip() != null) {
                        binding.timeText.setText(String.format("%s%s %s", getString(R.string.car_next_up), playerState.getNextClip().getProgramName(), playerState.getNextClip().getName()));
                        binding.timeText.setSelected(true);
                    } else
                        binding.timeText.setText(getString(R.string.car_no_next));
                    // clipThumbnail returns null when the playback info has no section.
                    Glide.with(this).load(clipThumbnail()).placeholder(R.drawable.img_car_placeholder).centerCrop().into(binding.albumImage);
                    binding.artistText.setVisibility(View.VISIBLE);
                    binding.coverImage.setVisibility(View.GONE);
                    binding.nextButton.setImageAlpha(255);
                    binding.nextButton.setEnabled(true);
                    binding.nextButton.setImageResource(R.drawable.ic_car_pause);
                    // Enabled state and alpha follow canGoBack (previous) and canGoNext (next): 255
                    // when possible, 140 when not.
                    binding.previousButton.setEnabled(playerState.canGoBack() ? true : false);
                    if (playerState.canGoBack()) binding.previousButton.setImageAlpha(255);
                    else binding.previousButton.setImageAlpha(140);
                    binding.playButton.setEnabled(playerState.canGoNext() ? true : false);
                    if (playerState.canGoNext()) binding.playButton.setImageAlpha(255);
                    else binding.playButton.setImageAlpha(140);
                    break;
                // Same layout as ArchiveClip, including the section-based thumbnail.
                case DownloadedClip:
                    refreshProgressUpdates();
                    binding.songText.setText(String.format("%s %s", playerState.getCurrentTitle(), playerState.getCurrentClip().getName()));
                    binding.artistText.setText(String.format("%s | %s", playerState.getCurrentClip().getSectinDateStr(), playerState.getCurrentClip().getTime()));
                    binding.songText.setSelected(true);
                    if (playerState.getNextClip() != null) {
                        binding.timeText.setText(String.format("%s%s %s", getString(R.string.car_next_up), playerState.getNextClip().getProgramName(), playerState.getNextClip().getName()));
                        binding.timeText.setSelected(true);
                    } else binding.timeText.setText(getString(R.string.car_no_next));
                    Glide.with(this).load(clipThumbnail()).placeholder(R.drawable.img_car_placeholder).centerCrop().into(binding.albumImage);
                    binding.artistText.setVisibility(View.VISIBLE);
                    binding.coverImage.setVisibility(View.GONE);
                    binding.nextButton.setEnabled(true);
                    binding.nextButton.setImageAlpha(255);
                    binding.nextButton.setImageResource(R.drawable.ic_car_pause);
                    binding.previousButton.setEnabled(playerState.canGoBack() ? true : false);
                    if (playerState.canGoBack()) binding.previousButton.setImageAlpha(255);
                    else binding.previousButton.setImageAlpha(140);
                    binding.playButton.setEnabled(playerState.canGoNext() ? true : false);
                    if (playerState.canGoNext()) binding.playButton.setImageAlpha(255);
                    else binding.playButton.setImageAlpha(140);
                    break;
                default:
                    break;
            }
        } else {
            resetProgress();
            binding.nextButton.setEnabled(false);
            binding.playButton.setEnabled(false);
            binding.previousButton.setEnabled(false);
            binding.previousButton.setImageAlpha(140);
            binding.playButton.setImageAlpha(140);
            binding.nextButton.setImageAlpha(140);
        }
        // Runs after the media-specific layout and overrides the icon set there. Authenciating,
        // Buffering and UpdateChannel count as playing and show the pause icon.
        switch (playerState.getPlayingState()) {
            case Authenciating:
            case Buffering:
            case UpdateChannel:
            case Playing:
                binding.nextButton.setImageResource(R.drawable.ic_car_pause);
                binding.nextButton.setContentDescription(resolveString(R.string.car_pause));
                break;
            case Idle:
            case Pause:
            case Stop:
                // Idle, Pause and Stop show the play icon, and the spoken description includes the
                // current song text.
                binding.nextButton.setImageResource(R.drawable.ic_car_play);
                binding.nextButton.setContentDescription(resolveString(R.string.car_play) + binding.songText.getText());
                binding.nextButton.setContentDescription(AccessibilityUtils.formatDescription(AccessibilityUtils.NAME, getString(R.string.car_play) + binding.songText.getText()));
                break;
            default:
                break;
        }
        Logger.debug(
                "\n" +
                        "mediaType = " + playerState.getMediaType() +
                        "\n" +
                        "playingState = " + playerState.getPlayingState() +
                        "\n" +
                        "statusText = " + playerState.getCurrentTitle()
        );
    }

    @Override
    public void onResult(int resultCode, Bundle resultData) {
        // Only progress results with data are handled, and each key is optional. Values are
        // applied only while a clip is playing, so a reply arriving after a switch to a live
        // channel does not move the bar.
        if (resultCode == ARPlaybackService.RESULT_PROGRESS && resultData != null) {
            if (resultData.containsKey(ARPlaybackService.ARGS_DURATION)) {
                int duration = resultData.getInt(ARPlaybackService.ARGS_DURATION);
                // The duration becomes the bar's max, so the current and buffered positions share
                // the service's units.
                if (isArchiveClipPlaying() || isDownloadedClipPlaying()) binding.loadingBar.setMax(duration);
            }
            if (resultData.containsKey(ARPlaybackService.ARGS_CURRENT_POSITION)) {
                int current = resultData.getInt(ARPlaybackService.ARGS_CURRENT_POSITION);
                if (isArchiveClipPlaying() || isDownloadedClipPlaying()) binding.loadingBar.setProgress(current);
            }
            if (resultData.containsKey(ARPlaybackService.ARGS_BUFFERED_POSITION)) {
                int bufferred = resultData.getInt(ARPlaybackService.ARGS_BUFFERED_POSITION);
                if (isArchiveClipPlaying() || isDownloadedClipPlaying()) binding.loadingBar.setSecondaryProgress(bufferred);
            }
        }
    }

    /**
     * The image of an archive clip's section; downloaded clips keep none.
     */
    private String clipThumbnail() {
        return playerState.getSection() == null ? null : playerState.getSection().getThumbnail();
    }

    /**
     * The previous button gets s_close and e_close; the play button gets s_play and e_play.
     */
    public void setSeekButtonsState(int s_close, int s_play, Boolean e_close, Boolean e_play) {
        binding.previousButton.setImageAlpha(s_close);
        binding.playButton.setImageAlpha(s_play);
        binding.previousButton.setEnabled(e_close);
        binding.playButton.setEnabled(e_play);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only a StatusObservable that asks for a reset zeroes the bar. Other notifications are
        // ignored.
        if (o instanceof StatusObservable) {
            if (((StatusObservable) o).shouldResetProgress()) resetProgress();
        }
    }

    public void resetProgress() {
        binding.loadingBar.setProgress(0);
        binding.loadingBar.setSecondaryProgress(0);
    }

    /**
     * The back press is swallowed: super is never called, so the system back key leaves this
     * screen open.
     */
    @Override
    public void onBackPressed() {
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityCarmodeBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        // Keeps the display on while this view is shown.
        view.setKeepScreenOn(true);
        setContentView(view);

        // The receiver is given a Handler on the thread running onCreate. Its listener is attached
        // later, in onResume.
        resultReceiver = new MyResultReceiver(new Handler());
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false);
        }
        binding.previousButton.setOnClickListener(this);
        binding.playButton.setOnClickListener(this);
        binding.nextButton.setOnClickListener(this);
        binding.backButton.setOnClickListener(this);
        // Tints the bar's progress drawable with a fixed colour using SRC_ATOP.
        binding.loadingBar.getProgressDrawable().setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Color.parseColor("#00C4FF"), BlendModeCompat.SRC_ATOP));
        // The header shows the current date in a year-month-day pattern with Chinese unit
        // characters.
        CharSequence s = DateFormat.format("yyyy年MM月dd日", Calendar.getInstance().getTime());
        binding.headlineText.setText(s);
        playerState = ARPlaybackManager.getInstance().getPlaybackInfo();
        // Mirrors the panel switching in updatePlaybackLayout. For clips it sends a single round
        // of progress requests; the repeating loop is started by onResume.
        if (playerState.getMediaType() != ARPlaybackManager.MediaType.None) {
            binding.topPanel.setVisibility(View.GONE);
            binding.bottomPanel.setVisibility(View.GONE);
            binding.albumImage.setVisibility(View.VISIBLE);
            binding.controlsPanel.setVisibility(View.VISIBLE);
            if (playerState.getMediaType() == ARPlaybackManager.MediaType.LiveChannel) {
                if (playerState.getChannelId() == ApiConstant.CHANNEL_ID_881) {
                    binding.songText.setText(R.string.channel_name_1);
                    Glide.with(this).load(R.drawable.logo_channel_1).placeholder(R.drawable.img_car_placeholder).fitCenter().into(binding.albumImage);
                } else if (playerState.getChannelId() == ApiConstant.CHANNEL_ID_903) {
                    binding.songText.setText(R.string.channel_name_2);
                    Glide.with(this).load(R.drawable.logo_channel_2).placeholder(R.drawable.img_car_placeholder).fitCenter().into(binding.albumImage);
                } else if (playerState.getChannelId() == ApiConstant.CHANNEL_ID_864) {
                    binding.songText.setText(R.string.channel_name_4);
                    Glide.with(this).load(R.drawable.logo_channel_4).placeholder(R.drawable.img_car_placeholder).fitCenter().into(binding.albumImage);
                }
            } else if (playerState.getMediaType() == ARPlaybackManager.MediaType.DownloadedClip || playerState.getMediaType() == ARPlaybackManager.MediaType.ArchiveClip) {
                requestDuration(resultReceiver);
                requestCurrentPosition(resultReceiver);
                requestBufferedPosition(resultReceiver);
                Glide.with(this).load(clipThumbnail()).placeholder(R.drawable.img_car_placeholder).centerCrop().into(binding.albumImage);
            }
        } else {
            binding.topPanel.setVisibility(View.VISIBLE);
            binding.bottomPanel.setVisibility(View.VISIBLE);
            binding.albumImage.setVisibility(View.GONE);
            binding.controlsPanel.setVisibility(View.GONE);
            // With no media, the channel sheet opens at once and the idle panels stay visible.
            bottomFragment = new CarBottomFragment();
            bottomFragment.show(getSupportFragmentManager(), "bottomMenu");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen is tracked only when no sheet was created in this instance. It is named after
        // the live title or the clip's program name.
        if (bottomFragment == null) {
            if (playerState.getMediaType() != ARPlaybackManager.MediaType.None) {
                if (playerState.getMediaType() == ARPlaybackManager.MediaType.LiveChannel)
                    Analytics.trackScreen(getString(R.string.car_now_playing) + playerState.getCurrentTitle());
                else
                    Analytics.trackScreen(getString(R.string.car_now_playing) + playerState.getCurrentClip().getProgramName());
            }
        }
        // The listener is attached on every resume so that progress replies reach onResult.
        if (resultReceiver != null) {
            resultReceiver.setResultListener(this);
        }
        refreshProgressUpdates();
        StatusObservable.getInstance().addObserver(this);
    }

    @Override
    protected void onPause() {
        // Polling stops before super.onPause, so no poll is posted after the activity leaves the
        // foreground. The observer removal pairs with addObserver in onResume.
        stopProgressUpdates();
        StatusObservable.getInstance().deleteObserver(this);
        super.onPause();
    }
}
