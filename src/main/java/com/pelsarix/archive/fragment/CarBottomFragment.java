/*
 * Car-mode bottom sheet that fills the screen above the navigation bar and acts as a menu: its
 * buttons close the sheet, open bookmark or playlist screens, play one of three live channels,
 * step back, or finish the activity. Bookmark and playlist screens are pushed onto the child
 * fragment manager inside fragment_container. showControls and showPlaybackControls swap between
 * that container and the menu panels. Channels load in onCreateView, and onViewCreated reads the
 * current playback to dim the channel already playing. onStart takes the sheet's behavior, and
 * hiding the sheet reports the current title as a screen view.
 */
package com.pelsarix.archive.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelsarix.archive.CarModeActivity;
import com.pelsarix.archive.R;
import com.pelsarix.archive.data.ChannelRepository;
import com.pelsarix.archive.databinding.FragmentCarBottomBinding;
import com.pelsarix.archive.helper.AnalyticsEvent;
import com.pelsarix.archive.manager.Analytics;
import com.pelsarix.archive.manager.ARPlaybackManager;
import com.pelsarix.archive.manager.UserServiceManager;
import com.pelsarix.archive.retrofit.response.restful.bean.ApiConstant;
import com.pelsarix.archive.retrofit.response.restful.bean.ChannelBean;
import com.pelsarix.myutil.AccessibilityUtils;
import com.pelsarix.myutil.log.Logger;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Calendar;
import java.util.List;

public class CarBottomFragment extends BottomSheetDialogFragment implements View.OnClickListener {
    private FragmentCarBottomBinding binding;
    private BottomSheetBehavior<FrameLayout> bottomSheetBehavior;
    /**
     * Loaded in onCreateView; index 0, 1 and 2 are played by buttonFour, buttonSix and buttonFive.
     */
    private List<ChannelBean> channels;
    private ChannelBean channel;
    CarModeActivity carModeActivity;
    /**
     * Playback info fetched in onViewCreated; showCurrentTitle reads this same reference when the
     * sheet hides.
     */
    ARPlaybackManager.PlaybackInfo playState;
    /**
     * Child manager holding the bookmark and playlist stack; assigned in onViewCreated.
     */
    FragmentManager childManager;

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        switch (v.getId()) {
            // Closing only hides the sheet; the hide callback then reports the current title.
            case R.id.button_seven -> {
                Analytics.trackEvent(AnalyticsEvent.CAR_MODE, AnalyticsEvent.CAR_MODE_CLOSE, null);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
            // The menu is hidden before the list is pushed; the back-stack name is what button_one
            // reads to report which screen was left.
            case R.id.button_two -> {
                Analytics.trackEvent(AnalyticsEvent.CAR_MODE, AnalyticsEvent.CAR_MODE_BOOKMARK, null);
                showControls();
                Fragment fragment = CarFavouriteFragment.newInstance();
                childManager.beginTransaction().replace(R.id.fragment_container, fragment, "bookmark")
                            .addToBackStack("bookmark")
                            .commit();
            }
            case R.id.button_three -> {
                Analytics.trackEvent(AnalyticsEvent.CAR_MODE, AnalyticsEvent.CAR_MODE_PLAYLIST, null);
                showControls();
                Fragment fragment = CarDownloadFragment.newInstance();
                childManager.beginTransaction().replace(R.id.fragment_container, fragment, "playlist")
                            .addToBackStack("playlist")
                            .commit();
            }
            case R.id.button_six -> {
                Analytics.trackEvent(AnalyticsEvent.CAR_MODE, AnalyticsEvent.CAR_MODE_CHANNEL_2, null);
                // The second alpha of 140 and the matching false dim and disable buttonSix, whose
                // channel at index 1 is now playing; the other two stay full and enabled. Needs at
                // least two channels.
                setChannelAlphas(255, 140, 255, true, false, true);
                channel = channels.get(1);
                playChannel();
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
            case R.id.button_five -> {
                Analytics.trackEvent(AnalyticsEvent.CAR_MODE, AnalyticsEvent.CAR_MODE_CHANNEL_3, null);
                setChannelAlphas(255, 255, 140, true, true, false);
                channel = channels.get(2);
                playChannel();
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
            case R.id.button_four -> {
                Analytics.trackEvent(AnalyticsEvent.CAR_MODE, AnalyticsEvent.CAR_MODE_CHANNEL_1, null);
                setChannelAlphas(140, 255, 255, false, true, true);
                channel = channels.get(0);
                playChannel();
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
            case R.id.button_one -> {
                // Back only acts when a child screen is open. The top entry's name picks the
                // analytics label, and a section opened from bookmarks counts as bookmark.
                if (childManager.getBackStackEntryCount() > 0) {
                    String second = childManager.getBackStackEntryAt(childManager.getBackStackEntryCount() -
                                                                 1)
                                                .getName();
                    if (second != null) {
                        switch (second) {
                            case "playlist" -> Analytics.trackEvent(AnalyticsEvent.CAR_MODE, AnalyticsEvent.CAR_MODE_BACK, "playlist");
                            case "bookmark", "carModeBookmarkSection" ->
                                    Analytics.trackEvent(AnalyticsEvent.CAR_MODE, AnalyticsEvent.CAR_MODE_BACK, "bookmark");
                        }
                    }
                    // When one entry remains, popping it leaves the container empty, so the menu
                    // is restored first. Example: bookmarks then a section gives two entries; the
                    // first back pops the section with the menu still hidden, and the second
                    // restores the menu.
                    if (childManager.getBackStackEntryCount() == 1) {
                        showPlaybackControls();
                        Analytics.trackScreen(R.string.program_schedule_service_title);
                    }
                    childManager.popBackStack();
                }
            }
            case R.id.button_eight -> {
                Analytics.trackEvent(AnalyticsEvent.CAR_MODE, AnalyticsEvent.CAR_MODE_EXIT, null);
                // Exit finishes the whole host activity, not just the sheet.
                requireActivity().finish();
            }
        }
    }

    @
            NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle sis) {
        // A plain bottom-sheet dialog; sizing and behavior setup happen later in onStart.
        return new BottomSheetDialog(requireContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = FragmentCarBottomBinding.inflate(inflater, container, false);
        binding.buttonSeven.setOnClickListener(this);
        binding.buttonEight.setOnClickListener(this);
        binding.buttonOne.setOnClickListener(this);
        binding.buttonTwo.setOnClickListener(this);
        binding.buttonFour.setOnClickListener(this);
        binding.buttonSix.setOnClickListener(this);
        binding.buttonFive.setOnClickListener(this);
        binding.buttonThree.setOnClickListener(this);
        // The root must be focusable and focused to receive key events. The listener consumes
        // back-key down events that reach it and lets other keys through.
        binding.getRoot().setFocusableInTouchMode(true);
        binding.getRoot().requestFocus();
        binding.getRoot()
               .setOnKeyListener((view, i, keyEvent) -> keyEvent.getAction() ==
                                                        KeyEvent.ACTION_DOWN &&
                                                        i == KeyEvent.KEYCODE_BACK);
        // Loaded before onViewCreated, which reads channels.
        ChannelRepository cd = new ChannelRepository(requireActivity());
        channels = cd.getChannels();
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The sheet view only exists inside the shown dialog, so sizing waits for onStart.
        BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
        FrameLayout bottomSheet = null;
        if (dialog != null) {
            bottomSheet = dialog.getDelegate().findViewById(R.id.design_bottom_sheet);
        }
        if (bottomSheet != null) {
            // The sheet sits in a CoordinatorLayout, so its params are coordinator params whose
            // height can be set directly.
            ViewGroup.MarginLayoutParams lp =
                    (CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams();
            lp.height = computeSheetHeight();
            bottomSheet.setLayoutParams(lp);
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
            // onStart can run many times for the same sheet; comparing with the stored behavior
            // adds the hide callback only once per behavior instance.
            boolean firstAttach = behavior != bottomSheetBehavior;
            bottomSheetBehavior = behavior;
            bottomSheetBehavior.setPeekHeight(computeSheetHeight());
            if (firstAttach) bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        showCurrentTitle();
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                    //Not implemented
                }
            });
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        childManager = getChildFragmentManager();
        carModeActivity = (CarModeActivity) getActivity();
        // Spoken descriptions are set only when exactly three channels were loaded.
        if (channels.size() == 3) {
            binding.buttonFour.setContentDescription(AccessibilityUtils.formatDescription(AccessibilityUtils.NAME, getContext(),
                    R.string.play,
                                                                          channels.get(0)
                                                                                  .getChannelName()));
            binding.buttonSix.setContentDescription(AccessibilityUtils.formatDescription(AccessibilityUtils.NAME, getContext(),
                    R.string.play,
                                                                         channels.get(1)
                                                                                 .getChannelName()));
            binding.buttonFive.setContentDescription(AccessibilityUtils.formatDescription(AccessibilityUtils.NAME, getContext(),
                    R.string.play,
                                                                          channels.get(2)
                                                                                  .getChannelName()));
        }
        this.playState = ARPlaybackManager.getInstance().getPlaybackInfo();
        // A live channel already playing gets its button dimmed and disabled: 881 maps to
        // buttonFour, 903 to buttonSix and 864 to buttonFive. Other media types leave all three
        // enabled.
        if (playState.isPlaying()) {
            if (playState.getMediaType() == ARPlaybackManager.MediaType.LiveChannel) {
                if (playState.getChannelId() == ApiConstant.CHANNEL_ID_881) {
                    binding.buttonFour.setImageAlpha(140);
                    binding.buttonFour.setEnabled(false);
                } else if (playState.getChannelId() == ApiConstant.CHANNEL_ID_903) {
                    binding.buttonSix.setImageAlpha(140);
                    binding.buttonSix.setEnabled(false);
                } else if (playState.getChannelId() == ApiConstant.CHANNEL_ID_864) {
                    binding.buttonFive.setImageAlpha(140);
                    binding.buttonFive.setEnabled(false);
                }
            }
        }
        Analytics.trackScreen(R.string.program_schedule_service_title);
        // Pattern letters give year, month and day; the characters between them are printed as
        // literal text.
        CharSequence time = DateFormat.format("yyyy年MM月dd日",
                                              Calendar.getInstance().getTime());
        binding.sheetDateText.setText(time);
        // No child screen is open yet, so the back button starts hidden.
        binding.buttonOne.setVisibility(View.GONE);
    }

    public void showPlaybackControls() {
        binding.buttonOne.setVisibility(View.GONE);
        binding.fragmentContainer.setVisibility(View.GONE);
        binding.menuScroll.setVisibility(View.VISIBLE);
        binding.channelPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Relies on onStart having stored bottomSheetBehavior; called by CarDownloadFragment after it
     * starts playback.
     */
    public void collapseSheet() {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Screen height minus the system navigation bar height when the platform defines that
     * dimension. getIdentifier gives 0 when it is absent, and then the full height is used.
     * Example: a 1920 px screen with a 126 px bar gives 1794.
     */
    protected int computeSheetHeight() {
        int navigationBarHeightResource = getResources().getIdentifier("navigation_bar_height",
                                                                       "dimen",
                                                                       "android");
        if (navigationBarHeightResource > 0) {
            int navigationBarHeight = getResources().getDimensionPixelSize(
                    navigationBarHeightResource);
            return getResources().getDisplayMetrics().heightPixels - navigationBarHeight;
        } else {
            return getResources().getDisplayMetrics().heightPixels;
        }
    }

    /**
     * Arguments go to buttonFour, buttonSix and buttonFive in that order, which play channels 0, 1
     * and 2; 140 is the dimmed alpha and 255 is full.
     */
    public void setChannelAlphas(int first, int second, int third,
                                 Boolean firstEnabled, Boolean secondEnabled, Boolean thirdEnabled) {
        binding.buttonFour.setImageAlpha(first);
        binding.buttonSix.setImageAlpha(second);
        binding.buttonFive.setImageAlpha(third);
        binding.buttonFour.setEnabled(firstEnabled);
        binding.buttonSix.setEnabled(secondEnabled);
        binding.buttonFive.setEnabled(thirdEnabled);
    }

    public void playChannel() {
        Logger.info("User click play channel %s in %s",
                 channel.getChannelKey(),
                 "CarBottomFragment_Download");
        // Only paid members can play; others get the user alert and nothing starts. Live play
        // resets the activity's speed to 1.0 before starting playback and refreshing its layout.
        if (UserServiceManager.getInstance().isPaidMember()) {
            Analytics.trackChannelPlay(channel.getChannelKey());
            ARPlaybackManager.getInstance().playChannel(channel);
            carModeActivity = (CarModeActivity) getActivity();
            if (carModeActivity != null) {
                carModeActivity.setPlaybackSpeed(1.0F);
                carModeActivity.startPlayback("CarBottomFragment_Download", false);
                carModeActivity.updatePlaybackLayout();
            }
        } else {
            UserServiceManager.getInstance().showUserAlert(getActivity());
        }
    }

    public void showControls() {
        binding.buttonOne.setVisibility(View.VISIBLE);
        binding.fragmentContainer.setVisibility(View.VISIBLE);
        binding.menuScroll.setVisibility(View.GONE);
        binding.channelPanel.setVisibility(View.GONE);
    }

    public void showCurrentTitle() {
        // Reports the now-playing screen with the current title for any media type other than
        // None, and with the media type's own name for None.
        if (playState.getMediaType() != ARPlaybackManager.MediaType.None) {
            if (playState.getMediaType() == ARPlaybackManager.MediaType.LiveChannel) {
                Analytics.trackScreen(getString(R.string.title_nowplaying_descriptive) + playState.getCurrentTitle());
            } else {
                Analytics.trackScreen(getString(R.string.title_nowplaying_descriptive) +
                            playState.getCurrentTitle());
            }
        } else {
            Analytics.trackScreen(getString(R.string.title_nowplaying_descriptive) +
                        playState.getMediaType().toString());
        }
    }
}
