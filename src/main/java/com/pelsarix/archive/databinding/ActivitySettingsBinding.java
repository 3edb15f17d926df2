package com.pelsarix.archive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.pelsarix.archive.R;

/**
 * View references for R.layout.activity_settings, filled in one pass by bind. Every public field
 * is non-null once an instance exists, so callers need no null checks.
 */
public final class ActivitySettingsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final RelativeLayout RelativeLayoutTop;

  @NonNull
  public final AppCompatCheckBox checkBoxFour;

  @NonNull
  public final AppCompatCheckBox checkBoxOne;

  @NonNull
  public final AppCompatCheckBox checkBoxThree;

  @NonNull
  public final AppCompatCheckBox checkBoxTwo;

  @NonNull
  public final LinearLayout linearLayoutOne;

  @NonNull
  public final LinearLayout linearLayoutThree;

  @NonNull
  public final LinearLayout linearLayoutTwo;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RelativeLayout relativeLayoutBottom;

  @NonNull
  public final RelativeLayout relativeLayoutMiddle;

  @NonNull
  public final AppCompatTextView subtitleText;

  @NonNull
  public final AppCompatTextView textEight;

  @NonNull
  public final AppCompatTextView textEleven;

  @NonNull
  public final AppCompatTextView textFive;

  @NonNull
  public final AppCompatTextView textFour;

  @NonNull
  public final AppCompatTextView textNine;

  @NonNull
  public final AppCompatTextView textOne;

  @NonNull
  public final AppCompatTextView textSeven;

  @NonNull
  public final AppCompatTextView textSix;

  @NonNull
  public final AppCompatTextView textTen;

  @NonNull
  public final AppCompatTextView textThree;

  @NonNull
  public final AppCompatTextView textTwo;

  @NonNull
  public final AppCompatTextView titleText;

  /**
   * Only bind calls this, after every lookup has succeeded. The argument order follows the lookup
   * order in bind, not the field order, so keep the two in step when a view is added or removed.
   */
  private ActivitySettingsBinding(@NonNull ScrollView rootView, @NonNull AppCompatTextView subtitleText,
      @NonNull RelativeLayout RelativeLayoutTop, @NonNull AppCompatTextView textTwelve,
      @NonNull AppCompatTextView textEight, @NonNull AppCompatCheckBox checkBoxFour,
      @NonNull AppCompatCheckBox checkBoxOne, @NonNull LinearLayout linearLayoutOne,
      @NonNull RelativeLayout relativeLayoutBottom, @NonNull AppCompatTextView textEleven,
      @NonNull AppCompatTextView textFive, @NonNull AppCompatTextView textFour,
      @NonNull LinearLayout linearLayoutThree, @NonNull AppCompatTextView textNine,
      @NonNull ProgressBar progressBar, @NonNull AppCompatTextView textOne,
      @NonNull AppCompatTextView textSeven, @NonNull LinearLayout linearLayoutTwo,
      @NonNull AppCompatTextView textThirteen, @NonNull AppCompatTextView textSix,
      @NonNull AppCompatCheckBox checkBoxThree, @NonNull RelativeLayout relativeLayoutMiddle,
      @NonNull AppCompatTextView textTen, @NonNull AppCompatTextView textThree,
      @NonNull AppCompatCheckBox checkBoxTwo, @NonNull AppCompatTextView textTwo,
      @NonNull AppCompatTextView titleText) {
    this.rootView = rootView;
    this.RelativeLayoutTop = RelativeLayoutTop;
    this.checkBoxFour = checkBoxFour;
    this.checkBoxOne = checkBoxOne;
    this.checkBoxThree = checkBoxThree;
    this.checkBoxTwo = checkBoxTwo;
    this.linearLayoutOne = linearLayoutOne;
    this.linearLayoutThree = linearLayoutThree;
    this.linearLayoutTwo = linearLayoutTwo;
    this.progressBar = progressBar;
    this.relativeLayoutBottom = relativeLayoutBottom;
    this.relativeLayoutMiddle = relativeLayoutMiddle;
    this.subtitleText = subtitleText;
    this.textEight = textEight;
    this.textEleven = textEleven;
    this.textFive = textFive;
    this.textFour = textFour;
    this.textNine = textNine;
    this.textOne = textOne;
    this.textSeven = textSeven;
    this.textSix = textSix;
    this.textTen = textTen;
    this.textThree = textThree;
    this.textTwo = textTwo;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to build layout params from, so any layout_
    // attributes on the root element of the XML are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false. Parent is passed only so the root gets layout
    // params that suit it, and attaching is done once below, when asked.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    // Lookups run against root itself, so bind gives the same result whether or not root was added
    // to parent.
    return bind(root);
  }

  /**
   * Looks up every required view under rootView. rootView must be a ScrollView, or the cast at the
   * end throws ClassCastException.
   */
  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Each lookup breaks out of this block on the first null. With several views absent, only the
    // earliest in this sequence is reported and later ones are never checked.
    missingId: {
      id = 2131361894;
      // findViewById searches rootView and its descendants and returns the first match, so an id
      // repeated deeper in the tree still binds to one view.
      AppCompatTextView subtitleText = (AppCompatTextView) rootView.findViewById(id);
      if (subtitleText == null) {
        break missingId;
      }

      id = 2131361898;
      RelativeLayout RelativeLayoutTop = (RelativeLayout) rootView.findViewById(id);
      if (RelativeLayoutTop == null) {
        break missingId;
      }

      id = 2131361905;
      AppCompatTextView textTwelve = (AppCompatTextView) rootView.findViewById(id);
      if (textTwelve == null) {
        break missingId;
      }

      id = 2131361923;
      AppCompatTextView textEight = (AppCompatTextView) rootView.findViewById(id);
      if (textEight == null) {
        break missingId;
      }

      id = 2131361924;
      AppCompatCheckBox checkBoxFour = (AppCompatCheckBox) rootView.findViewById(id);
      if (checkBoxFour == null) {
        break missingId;
      }

      id = 2131361930;
      AppCompatCheckBox checkBoxOne = (AppCompatCheckBox) rootView.findViewById(id);
      if (checkBoxOne == null) {
        break missingId;
      }

      id = 2131361937;
      LinearLayout linearLayoutOne = (LinearLayout) rootView.findViewById(id);
      if (linearLayoutOne == null) {
        break missingId;
      }

      id = 2131361939;
      RelativeLayout relativeLayoutBottom = (RelativeLayout) rootView.findViewById(id);
      if (relativeLayoutBottom == null) {
        break missingId;
      }

      id = 2131361940;
      AppCompatTextView textEleven = (AppCompatTextView) rootView.findViewById(id);
      if (textEleven == null) {
        break missingId;
      }

      id = 2131361978;
      AppCompatTextView textFive = (AppCompatTextView) rootView.findViewById(id);
      if (textFive == null) {
        break missingId;
      }

      id = 2131362001;
      AppCompatTextView textFour = (AppCompatTextView) rootView.findViewById(id);
      if (textFour == null) {
        break missingId;
      }

      id = 2131362004;
      LinearLayout linearLayoutThree = (LinearLayout) rootView.findViewById(id);
      if (linearLayoutThree == null) {
        break missingId;
      }

      id = 2131362006;
      AppCompatTextView textNine = (AppCompatTextView) rootView.findViewById(id);
      if (textNine == null) {
        break missingId;
      }

      id = 2131362201;
      ProgressBar progressBar = (ProgressBar) rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = 2131362202;
      AppCompatTextView textOne = (AppCompatTextView) rootView.findViewById(id);
      if (textOne == null) {
        break missingId;
      }

      id = 2131362220;
      AppCompatTextView textSeven = (AppCompatTextView) rootView.findViewById(id);
      if (textSeven == null) {
        break missingId;
      }

      id = 2131362317;
      LinearLayout linearLayoutTwo = (LinearLayout) rootView.findViewById(id);
      if (linearLayoutTwo == null) {
        break missingId;
      }

      id = 2131362321;
      AppCompatTextView textThirteen = (AppCompatTextView) rootView.findViewById(id);
      if (textThirteen == null) {
        break missingId;
      }

      id = 2131362355;
      AppCompatTextView textSix = (AppCompatTextView) rootView.findViewById(id);
      if (textSix == null) {
        break missingId;
      }

      id = 2131362364;
      AppCompatCheckBox checkBoxThree = (AppCompatCheckBox) rootView.findViewById(id);
      if (checkBoxThree == null) {
        break missingId;
      }

      id = 2131362423;
      RelativeLayout relativeLayoutMiddle = (RelativeLayout) rootView.findViewById(id);
      if (relativeLayoutMiddle == null) {
        break missingId;
      }

      id = 2131362424;
      AppCompatTextView textTen = (AppCompatTextView) rootView.findViewById(id);
      if (textTen == null) {
        break missingId;
      }

      id = 2131362479;
      AppCompatTextView textThree = (AppCompatTextView) rootView.findViewById(id);
      if (textThree == null) {
        break missingId;
      }

      id = 2131362529;
      AppCompatCheckBox checkBoxTwo = (AppCompatCheckBox) rootView.findViewById(id);
      if (checkBoxTwo == null) {
        break missingId;
      }

      id = 2131362540;
      AppCompatTextView textTwo = (AppCompatTextView) rootView.findViewById(id);
      if (textTwo == null) {
        break missingId;
      }

      id = 2131362563;
      AppCompatTextView titleText = (AppCompatTextView) rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      // Reached only when all 26 lookups found a view. Each cast above also throws
      // ClassCastException if the view with that id is of another type.
      return new ActivitySettingsBinding((ScrollView) rootView, subtitleText, RelativeLayoutTop,
          textTwelve, textEight, checkBoxFour, checkBoxOne, linearLayoutOne, relativeLayoutBottom,
          textEleven, textFive, textFour, linearLayoutThree, textNine, progressBar, textOne,
          textSeven, linearLayoutTwo, textThirteen, textSix, checkBoxThree, relativeLayoutMiddle,
          textTen, textThree, checkBoxTwo, textTwo, titleText);
    }
    // Turns the numeric id into its resource name, so the message names the layout id rather than
    // a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
