/*
 * Inflates the now-playing layout and resolves its playback buttons, progress slider, time labels
 * and cover image into public fields, plus a nested binding for the banner ad layout. The inflate
 * overloads inflate unattached, add the root to the parent on request and pass it to bind. bind
 * finds each view in a fixed order, binding the banner ad's own views through BannerAdBinding as
 * soon as its root is found. It throws a NullPointerException naming the first id it cannot
 * resolve.
 */
package com.pelsarix.archive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.pelsarix.archive.R;

/**
 * Instances come only from bind, so each field, including the nested adBanner binding, refers to a
 * view inside one inflated tree.
 */
public final class ActivityNowplayingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A child binding rather than a view; its views are reached through its own fields.
   */
  @NonNull
  public final BannerAdBinding adBanner;

  @NonNull
  public final AppCompatImageButton backButton;

  @NonNull
  public final AppCompatImageButton playButton;

  @NonNull
  public final AppCompatImageButton nextButton;

  @NonNull
  public final AppCompatImageButton fastForwardButton;

  @NonNull
  public final AppCompatImageButton previousButton;

  @NonNull
  public final AppCompatTextView durationText;

  @NonNull
  public final AppCompatImageButton shuffleButton;

  @NonNull
  public final AppCompatSeekBar progressSlider;

  @NonNull
  public final AppCompatImageView coverImage;

  @NonNull
  public final AppCompatTextView currentTimeText;

  private ActivityNowplayingBinding(@NonNull LinearLayout rootView,
      @NonNull BannerAdBinding adBanner, @NonNull AppCompatImageButton backButton,
      @NonNull AppCompatImageButton playButton, @NonNull FragmentContainerView fragmentContainer,
      @NonNull AppCompatImageButton nextButton, @NonNull AppCompatImageButton fastForwardButton,
      @NonNull AppCompatImageButton previousButton, @NonNull AppCompatTextView durationText,
      @NonNull AppCompatImageButton shuffleButton, @NonNull AppCompatSeekBar progressSlider,
      @NonNull AppCompatImageView coverImage, @NonNull AppCompatTextView currentTimeText) {
    this.rootView = rootView;
    this.adBanner = adBanner;
    this.backButton = backButton;
    this.playButton = playButton;
    this.nextButton = nextButton;
    this.fastForwardButton = fastForwardButton;
    this.previousButton = previousButton;
    this.durationText = durationText;
    this.shuffleButton = shuffleButton;
    this.progressSlider = progressSlider;
    this.coverImage = coverImage;
    this.currentTimeText = currentTimeText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * No parent and no attaching, so the caller receives a detached root.
   */
  @NonNull
  public static ActivityNowplayingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNowplayingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching stays off here so bind receives the inflated root, not the parent the inflater
    // would return when attaching.
    View root = inflater.inflate(R.layout.activity_nowplaying, parent, false);
    // Needs a non-null parent when true, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNowplayingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.adBanner;
      // Found as a plain View and handed to BannerAdBinding.bind, which resolves the views inside
      // it.
      View adBanner = rootView.findViewById(id);
      if (adBanner == null) {
        break missingId;
      }
      BannerAdBinding binding_adBanner = BannerAdBinding.bind(adBanner);

      // The back button and cover image use the playerBackButton and playerCoverImage ids, unlike
      // their field names.
      id = R.id.playerBackButton;
      AppCompatImageButton backButton = rootView.findViewById(id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.playButton;
      AppCompatImageButton playButton = rootView.findViewById(id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.fragmentContainer;
      FragmentContainerView fragmentContainer = rootView.findViewById(id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.nextButton;
      AppCompatImageButton nextButton = rootView.findViewById(id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.fastForwardButton;
      AppCompatImageButton fastForwardButton = rootView.findViewById(id);
      if (fastForwardButton == null) {
        break missingId;
      }

      id = R.id.previousButton;
      AppCompatImageButton previousButton = rootView.findViewById(id);
      if (previousButton == null) {
        break missingId;
      }

      id = R.id.durationText;
      AppCompatTextView durationText = rootView.findViewById(id);
      if (durationText == null) {
        break missingId;
      }

      id = R.id.shuffleButton;
      AppCompatImageButton shuffleButton = rootView.findViewById(id);
      if (shuffleButton == null) {
        break missingId;
      }

      id = R.id.progressSlider;
      AppCompatSeekBar progressSlider = rootView.findViewById(id);
      if (progressSlider == null) {
        break missingId;
      }

      id = R.id.playerCoverImage;
      AppCompatImageView coverImage = rootView.findViewById(id);
      if (coverImage == null) {
        break missingId;
      }

      id = R.id.currentTimeText;
      AppCompatTextView currentTimeText = rootView.findViewById(id);
      if (currentTimeText == null) {
        break missingId;
      }

      // Reached only when every lookup succeeds; the top view must be a LinearLayout or the cast
      // fails.
      return new ActivityNowplayingBinding((LinearLayout) rootView, binding_adBanner, backButton,
          playButton, fragmentContainer, nextButton, fastForwardButton, previousButton, durationText,
          shuffleButton, progressSlider, coverImage, currentTimeText);
    }
    // id was set just before the failing lookup, so its resource name tells which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
