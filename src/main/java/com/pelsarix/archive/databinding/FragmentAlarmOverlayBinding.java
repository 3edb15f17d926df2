/*
 * Binds an alarm overlay whose root is a RelativeLayout. The inflate method builds the overlay
 * from the layout resource under an optional parent and passes it to bind. bind looks up seven
 * child views by id in a fixed order and stops at the first one that is absent. The close and
 * channel icon images, the status and stop buttons and the clock text are exposed as public
 * fields. Only the three-argument inflate exists, so callers must always give a parent choice and
 * an attach flag.
 */
package com.pelsarix.archive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.pelsarix.archive.R;

public final class FragmentAlarmOverlayBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatButton alarmStatus;

  @NonNull
  public final AppCompatButton alarmStop;

  @NonNull
  public final AppCompatImageView alarmClose;

  @NonNull
  public final AppCompatImageView alarmChannelIcon;

  @NonNull
  public final AppCompatTextView alarmClock;

  /**
   * Private, so instances come only from bind; parameters follow bind's lookup order, so a new
   * view must be added at matching positions here and in the bind call.
   */
  private FragmentAlarmOverlayBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView alarmClose, @NonNull AppCompatImageView alarmChannelIcon,
      @NonNull AppCompatImageView alarmLogo, @NonNull AppCompatTextView alarmTitle,
      @NonNull AppCompatButton alarmStatus, @NonNull AppCompatButton alarmStop,
      @NonNull AppCompatTextView alarmClock) {
    this.rootView = rootView;
    this.alarmClose = alarmClose;
    this.alarmChannelIcon = alarmChannelIcon;
    this.alarmStatus = alarmStatus;
    this.alarmStop = alarmStop;
    this.alarmClock = alarmClock;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAlarmOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the return value the overlay root; when attachToParent is
    // true the root is added afterwards, and parent must then be non-null.
    View root = inflater.inflate(R.layout.fragment_alarm_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAlarmOverlayBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // A break from any null check skips the return and lands on the error path. Example: if
    // alarm_status is absent, the close, icon, logo and title lookups succeed and id is left as
    // R.id.alarm_status.
    missingId: {
      id = R.id.alarm_close;
      // findViewById searches rootView and its descendants; a view with this id but another class
      // makes the cast throw ClassCastException instead of reaching the null check.
      AppCompatImageView alarmClose = (AppCompatImageView) rootView.findViewById(id);
      if (alarmClose == null) {
        break missingId;
      }

      id = R.id.alarm_channel_icon;
      AppCompatImageView alarmChannelIcon = (AppCompatImageView) rootView.findViewById(id);
      if (alarmChannelIcon == null) {
        break missingId;
      }

      id = R.id.alarm_logo;
      AppCompatImageView alarmLogo = (AppCompatImageView) rootView.findViewById(id);
      if (alarmLogo == null) {
        break missingId;
      }

      id = R.id.alarm_title;
      AppCompatTextView alarmTitle = (AppCompatTextView) rootView.findViewById(id);
      if (alarmTitle == null) {
        break missingId;
      }

      id = R.id.alarm_status;
      AppCompatButton alarmStatus = (AppCompatButton) rootView.findViewById(id);
      if (alarmStatus == null) {
        break missingId;
      }

      id = R.id.alarm_stop;
      AppCompatButton alarmStop = (AppCompatButton) rootView.findViewById(id);
      if (alarmStop == null) {
        break missingId;
      }

      id = R.id.alarm_clock;
      AppCompatTextView alarmClock = (AppCompatTextView) rootView.findViewById(id);
      if (alarmClock == null) {
        break missingId;
      }

      // Reached only when all seven lookups returned non-null; the root cast requires the layout's
      // top view to be a RelativeLayout.
      return new FragmentAlarmOverlayBinding((RelativeLayout) rootView, alarmClose, alarmChannelIcon,
          alarmLogo, alarmTitle, alarmStatus, alarmStop, alarmClock);
    }
    // getResourceName turns the int id into its package-qualified name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
