/*
 * Binds a settings screen whose root is a ScrollView, gathering its checkboxes, text rows,
 * containers and a progress bar into public final fields. The inflate methods build the view tree
 * from the layout resource and pass it to bind. bind looks up twenty-six views by id in
 * alphabetical order and builds the binding only if every lookup succeeds. Otherwise it throws a
 * NullPointerException naming the first id it could not find. The binding holds references only,
 * and reading or changing the views is up to its callers.
 */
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
 * Each public field is final and set once in the private constructor, so the references stay fixed
 * for the binding's life; re-inflating the layout needs a new binding.
 */
public final class ActivitySettingsBinding implements ViewBinding {
  /**
   * Kept private and returned through getRoot, typed as ScrollView so callers get the concrete
   * root without casting.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final RelativeLayout alarmContainer;

  @NonNull
  public final AppCompatCheckBox audioSwitch;

  @NonNull
  public final AppCompatCheckBox autoLoginCB;

  @NonNull
  public final AppCompatCheckBox qualityHintCB;

  @NonNull
  public final AppCompatCheckBox transmissionHintCB;

  @NonNull
  public final LinearLayout baseLayout;

  @NonNull
  public final LinearLayout contentUpdateContainer;

  @NonNull
  public final LinearLayout playStoreRating;

  @NonNull
  public final ProgressBar lastUpdateProgress;

  @NonNull
  public final RelativeLayout batterySettingContainer;

  @NonNull
  public final RelativeLayout sleepTimerContainer;

  @NonNull
  public final AppCompatTextView alarm;

  @NonNull
  public final AppCompatTextView audioOverlapHintTv;

  @NonNull
  public final AppCompatTextView batterySettingStatus;

  @NonNull
  public final AppCompatTextView changeInfoLayout;

  @NonNull
  public final AppCompatTextView contactUs;

  @NonNull
  public final AppCompatTextView contentUpdateText;

  @NonNull
  public final AppCompatTextView lastUpdateText;

  @NonNull
  public final AppCompatTextView loginText;

  @NonNull
  public final AppCompatTextView programChoice;

  @NonNull
  public final AppCompatTextView sleepTimerStatus;

  @NonNull
  public final AppCompatTextView tnc;

  @NonNull
  public final AppCompatTextView userManual;

  @NonNull
  public final AppCompatTextView whenSleepTimerTurnOff;

  /**
   * Private, so instances come only from bind, which has already checked every argument.
   * Parameters follow bind's alphabetical lookup order rather than field order, so a new view must
   * be added at matching positions in this signature, the assignments and the bind call.
   */
  private ActivitySettingsBinding(@NonNull ScrollView rootView, @NonNull AppCompatTextView alarm,
      @NonNull RelativeLayout alarmContainer, @NonNull AppCompatTextView alarmTitle,
      @NonNull AppCompatTextView audioOverlapHintTv, @NonNull AppCompatCheckBox audioSwitch,
      @NonNull AppCompatCheckBox autoLoginCB, @NonNull LinearLayout baseLayout,
      @NonNull RelativeLayout batterySettingContainer, @NonNull AppCompatTextView batterySettingStatus,
      @NonNull AppCompatTextView changeInfoLayout, @NonNull AppCompatTextView contactUs,
      @NonNull LinearLayout contentUpdateContainer, @NonNull AppCompatTextView contentUpdateText,
      @NonNull ProgressBar lastUpdateProgress, @NonNull AppCompatTextView lastUpdateText,
      @NonNull AppCompatTextView loginText, @NonNull LinearLayout playStoreRating,
      @NonNull AppCompatTextView playStoreRatingTitle, @NonNull AppCompatTextView programChoice,
      @NonNull AppCompatCheckBox qualityHintCB, @NonNull RelativeLayout sleepTimerContainer,
      @NonNull AppCompatTextView sleepTimerStatus, @NonNull AppCompatTextView tnc,
      @NonNull AppCompatCheckBox transmissionHintCB, @NonNull AppCompatTextView userManual,
      @NonNull AppCompatTextView whenSleepTimerTurnOff) {
    this.rootView = rootView;
    this.alarmContainer = alarmContainer;
    this.audioSwitch = audioSwitch;
    this.autoLoginCB = autoLoginCB;
    this.qualityHintCB = qualityHintCB;
    this.transmissionHintCB = transmissionHintCB;
    this.baseLayout = baseLayout;
    this.contentUpdateContainer = contentUpdateContainer;
    this.playStoreRating = playStoreRating;
    this.lastUpdateProgress = lastUpdateProgress;
    this.batterySettingContainer = batterySettingContainer;
    this.sleepTimerContainer = sleepTimerContainer;
    this.alarm = alarm;
    this.audioOverlapHintTv = audioOverlapHintTv;
    this.batterySettingStatus = batterySettingStatus;
    this.changeInfoLayout = changeInfoLayout;
    this.contactUs = contactUs;
    this.contentUpdateText = contentUpdateText;
    this.lastUpdateText = lastUpdateText;
    this.loginText = loginText;
    this.programChoice = programChoice;
    this.sleepTimerStatus = sleepTimerStatus;
    this.tnc = tnc;
    this.userManual = userManual;
    this.whenSleepTimerTurnOff = whenSleepTimerTurnOff;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the same view that bind received, so attaching this one view shows the whole bound
    // layout.
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand with no parent and no attaching, so the root gets no layout params from a parent
    // until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here because LayoutInflater would otherwise return the parent
    // instead of the inflated root; parent is still passed so the root's layout params are
    // generated for it.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    // Attaching happens after inflation and before binding; with attachToParent true, a null
    // parent fails here with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Every successful lookup falls through to the next; any null breaks out of this block,
    // skipping the return, so control reaches the error path below only when a view is absent.
    missingId: {
      // Example: if only batterySettingStatus is missing, the first eight lookups succeed, id is
      // set to R.id.batterySettingStatus, and the break leaves that value for the message.
      id = R.id.alarm;
      // findViewById searches rootView and its descendants; a view with this id but an
      // incompatible class makes the cast throw ClassCastException before the null check is
      // reached.
      AppCompatTextView alarm = (AppCompatTextView) rootView.findViewById(id);
      if (alarm == null) {
        break missingId;
      }

      id = R.id.alarmContainer;
      RelativeLayout alarmContainer = (RelativeLayout) rootView.findViewById(id);
      if (alarmContainer == null) {
        break missingId;
      }

      id = R.id.alarmTitle;
      AppCompatTextView alarmTitle = (AppCompatTextView) rootView.findViewById(id);
      if (alarmTitle == null) {
        break missingId;
      }

      id = R.id.audioOverlapHintTv;
      AppCompatTextView audioOverlapHintTv = (AppCompatTextView) rootView.findViewById(id);
      if (audioOverlapHintTv == null) {
        break missingId;
      }

      id = R.id.audioSwitch;
      AppCompatCheckBox audioSwitch = (AppCompatCheckBox) rootView.findViewById(id);
      if (audioSwitch == null) {
        break missingId;
      }

      id = R.id.autoLoginCB;
      AppCompatCheckBox autoLoginCB = (AppCompatCheckBox) rootView.findViewById(id);
      if (autoLoginCB == null) {
        break missingId;
      }

      id = R.id.baseLayout;
      LinearLayout baseLayout = (LinearLayout) rootView.findViewById(id);
      if (baseLayout == null) {
        break missingId;
      }

      id = R.id.batterySettingContainer;
      RelativeLayout batterySettingContainer = (RelativeLayout) rootView.findViewById(id);
      if (batterySettingContainer == null) {
        break missingId;
      }

      id = R.id.batterySettingStatus;
      AppCompatTextView batterySettingStatus = (AppCompatTextView) rootView.findViewById(id);
      if (batterySettingStatus == null) {
        break missingId;
      }

      id = R.id.changeInfoLayout;
      AppCompatTextView changeInfoLayout = (AppCompatTextView) rootView.findViewById(id);
      if (changeInfoLayout == null) {
        break missingId;
      }

      id = R.id.contactUs;
      AppCompatTextView contactUs = (AppCompatTextView) rootView.findViewById(id);
      if (contactUs == null) {
        break missingId;
      }

      id = R.id.contentUpdateContainer;
      LinearLayout contentUpdateContainer = (LinearLayout) rootView.findViewById(id);
      if (contentUpdateContainer == null) {
        break missingId;
      }

      id = R.id.contentUpdateText;
      AppCompatTextView contentUpdateText = (AppCompatTextView) rootView.findViewById(id);
      if (contentUpdateText == null) {
        break missingId;
      }

      id = R.id.lastUpdateProgress;
      ProgressBar lastUpdateProgress = (ProgressBar) rootView.findViewById(id);
      if (lastUpdateProgress == null) {
        break missingId;
      }

      id = R.id.lastUpdateText;
      AppCompatTextView lastUpdateText = (AppCompatTextView) rootView.findViewById(id);
      if (lastUpdateText == null) {
        break missingId;
      }

      id = R.id.loginText;
      AppCompatTextView loginText = (AppCompatTextView) rootView.findViewById(id);
      if (loginText == null) {
        break missingId;
      }

      id = R.id.playStoreRating;
      LinearLayout playStoreRating = (LinearLayout) rootView.findViewById(id);
      if (playStoreRating == null) {
        break missingId;
      }

      id = R.id.playStoreRatingTitle;
      AppCompatTextView playStoreRatingTitle = (AppCompatTextView) rootView.findViewById(id);
      if (playStoreRatingTitle == null) {
        break missingId;
      }

      id = R.id.programChoice;
      AppCompatTextView programChoice = (AppCompatTextView) rootView.findViewById(id);
      if (programChoice == null) {
        break missingId;
      }

      id = R.id.qualityHintCB;
      AppCompatCheckBox qualityHintCB = (AppCompatCheckBox) rootView.findViewById(id);
      if (qualityHintCB == null) {
        break missingId;
      }

      id = R.id.sleepTimerContainer;
      RelativeLayout sleepTimerContainer = (RelativeLayout) rootView.findViewById(id);
      if (sleepTimerContainer == null) {
        break missingId;
      }

      id = R.id.sleepTimerStatus;
      AppCompatTextView sleepTimerStatus = (AppCompatTextView) rootView.findViewById(id);
      if (sleepTimerStatus == null) {
        break missingId;
      }

      id = R.id.tnc;
      AppCompatTextView tnc = (AppCompatTextView) rootView.findViewById(id);
      if (tnc == null) {
        break missingId;
      }

      id = R.id.transmissionHintCB;
      AppCompatCheckBox transmissionHintCB = (AppCompatCheckBox) rootView.findViewById(id);
      if (transmissionHintCB == null) {
        break missingId;
      }

      id = R.id.userManual;
      AppCompatTextView userManual = (AppCompatTextView) rootView.findViewById(id);
      if (userManual == null) {
        break missingId;
      }

      id = R.id.whenSleepTimerTurnOff;
      AppCompatTextView whenSleepTimerTurnOff = (AppCompatTextView) rootView.findViewById(id);
      if (whenSleepTimerTurnOff == null) {
        break missingId;
      }

      // Reached only when all twenty-six lookups found a view; the root cast assumes the layout's
      // top element is a ScrollView, and any other type throws ClassCastException.
      return new ActivitySettingsBinding((ScrollView) rootView, alarm, alarmContainer,
          alarmTitle, audioOverlapHintTv, audioSwitch, autoLoginCB, baseLayout, batterySettingContainer,
          batterySettingStatus, changeInfoLayout, contactUs, contentUpdateContainer, contentUpdateText, lastUpdateProgress, lastUpdateText,
          loginText, playStoreRating, playStoreRatingTitle, programChoice, qualityHintCB, sleepTimerContainer,
          sleepTimerStatus, tnc, transmissionHintCB, userManual, whenSleepTimerTurnOff);
    }
    // getResourceName maps the int id back to its package:type/entry name, so the message
    // identifies the missing view by name rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here keeps bind's @NonNull return, so a layout mismatch shows up at bind time
    // instead of on first use of a field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
