/*
 * Inflates the car-mode layout and resolves its views by id into public final fields for the
 * caller to use. Both inflate overloads inflate without attaching, add the root to the parent
 * themselves when asked, and then pass the root to bind. bind looks views up one at a time in a
 * fixed order and builds the binding only when every one of them is found. The first missing view
 * ends the search and becomes a NullPointerException carrying that view's resource name.
 */
package com.pelsarix.archive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.pelsarix.archive.R;

/**
 * Instances are created only through bind, reached directly or through either inflate overload, so
 * every field refers to a view found in the same layout tree.
 */
public final class ActivityCarmodeBinding implements ViewBinding {
  /**
   * The layout's top view, cast to LinearLayout by bind and handed back by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageButton backButton;

  @NonNull
  public final AppCompatTextView headlineText;

  @NonNull
  public final LinearLayout topPanel;

  @NonNull
  public final LinearLayout bottomPanel;

  @NonNull
  public final AppCompatImageView coverImage;

  @NonNull
  public final AppCompatImageButton playButton;

  @NonNull
  public final AppCompatTextView timeText;

  @NonNull
  public final AppCompatImageButton nextButton;

  @NonNull
  public final ProgressBar loadingBar;

  @NonNull
  public final AppCompatImageButton previousButton;

  @NonNull
  public final LinearLayout controlsPanel;

  @NonNull
  public final AppCompatImageView albumImage;

  @NonNull
  public final AppCompatTextView artistText;

  @NonNull
  public final AppCompatTextView songText;

  /**
   * Private so that views arrive only after bind has checked each of them for null.
   */
  private ActivityCarmodeBinding(@NonNull LinearLayout rootView, @NonNull AppCompatImageButton backButton,
      @NonNull NestedScrollView scrollView, @NonNull AppCompatTextView headlineText,
      @NonNull AppCompatTextView captionText, @NonNull LinearLayout topPanel,
      @NonNull LinearLayout bottomPanel, @NonNull AppCompatImageView coverImage,
      @NonNull AppCompatImageButton playButton, @NonNull AppCompatTextView timeText,
      @NonNull LinearLayout playPanel, @NonNull AppCompatImageButton nextButton,
      @NonNull ProgressBar loadingBar, @NonNull AppCompatImageButton previousButton,
      @NonNull LinearLayout controlsPanel, @NonNull AppCompatImageView albumImage,
      @NonNull AppCompatTextView artistText, @NonNull AppCompatTextView songText) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.headlineText = headlineText;
    this.topPanel = topPanel;
    this.bottomPanel = bottomPanel;
    this.coverImage = coverImage;
    this.playButton = playButton;
    this.timeText = timeText;
    this.nextButton = nextButton;
    this.loadingBar = loadingBar;
    this.previousButton = previousButton;
    this.controlsPanel = controlsPanel;
    this.albumImage = albumImage;
    this.artistText = artistText;
    this.songText = songText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for the three-argument form with no parent and no attaching, so the returned root
   * stands alone until the caller adds it somewhere.
   */
  @NonNull
  public static ActivityCarmodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCarmodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build the root's layout params from it.
    // Attaching is left to the step below, so bind receives the same root whether or not it is
    // attached.
    View root = inflater.inflate(R.layout.activity_carmode, parent, false);
    // When attachToParent is true the parent must be non-null, as addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCarmodeBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break out of the block it still names the
    // view that was not found.
    int id;
    // Each failed lookup breaks out of this labeled block, skipping the return and falling through
    // to the exception below.
    missingId: {
      id = R.id.backButton;
      AppCompatImageButton backButton = rootView.findViewById(id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = rootView.findViewById(id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.headlineText;
      AppCompatTextView headlineText = rootView.findViewById(id);
      if (headlineText == null) {
        break missingId;
      }

      id = R.id.captionText;
      AppCompatTextView captionText = rootView.findViewById(id);
      if (captionText == null) {
        break missingId;
      }

      id = R.id.topPanel;
      LinearLayout topPanel = rootView.findViewById(id);
      if (topPanel == null) {
        break missingId;
      }

      id = R.id.bottomPanel;
      LinearLayout bottomPanel = rootView.findViewById(id);
      if (bottomPanel == null) {
        break missingId;
      }

      id = R.id.coverImage;
      AppCompatImageView coverImage = rootView.findViewById(id);
      if (coverImage == null) {
        break missingId;
      }

      id = R.id.playButton;
      AppCompatImageButton playButton = rootView.findViewById(id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.timeText;
      AppCompatTextView timeText = rootView.findViewById(id);
      if (timeText == null) {
        break missingId;
      }

      id = R.id.playPanel;
      LinearLayout playPanel = rootView.findViewById(id);
      if (playPanel == null) {
        break missingId;
      }

      id = R.id.nextButton;
      AppCompatImageButton nextButton = rootView.findViewById(id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.loadingBar;
      ProgressBar loadingBar = rootView.findViewById(id);
      if (loadingBar == null) {
        break missingId;
      }

      id = R.id.previousButton;
      AppCompatImageButton previousButton = rootView.findViewById(id);
      if (previousButton == null) {
        break missingId;
      }

      id = R.id.controlsPanel;
      LinearLayout controlsPanel = rootView.findViewById(id);
      if (controlsPanel == null) {
        break missingId;
      }

      id = R.id.albumImage;
      AppCompatImageView albumImage = rootView.findViewById(id);
      if (albumImage == null) {
        break missingId;
      }

      id = R.id.artistText;
      AppCompatTextView artistText = rootView.findViewById(id);
      if (artistText == null) {
        break missingId;
      }

      id = R.id.songText;
      AppCompatTextView songText = rootView.findViewById(id);
      if (songText == null) {
        break missingId;
      }

      // The cast requires the layout's top view to be a LinearLayout; any other root type would
      // fail here with a ClassCastException.
      return new ActivityCarmodeBinding((LinearLayout) rootView, backButton, scrollView, headlineText,
          captionText, topPanel, bottomPanel, coverImage, playButton, timeText, playPanel, nextButton,
          loadingBar, previousButton, controlsPanel, albumImage, artistText, songText);
    }
    // Turns the numeric id into its full resource name, in package:type/entry form, so the message
    // shows which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
