/*
 * Inflates the contact-us layout and resolves its submit button, message input, back button, logo,
 * topic spinner and title into public fields. Inflation never attaches by itself; the root is
 * added to the parent only when asked, then passed to bind. bind checks each view in turn and
 * throws a NullPointerException naming the first id it cannot find.
 */
package com.pelsarix.archive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.pelsarix.archive.R;

public final class ActivityContactUsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton submitButton;

  @NonNull
  public final AppCompatEditText messageInput;

  @NonNull
  public final AppCompatImageButton backButton;

  @NonNull
  public final AppCompatImageView logoImage;

  @NonNull
  public final AppCompatSpinner topicSpinner;

  @NonNull
  public final AppCompatTextView titleText;

  /**
   * Private; reached only from bind after every lookup has returned a non-null view.
   */
  private ActivityContactUsBinding(@NonNull LinearLayout rootView, @NonNull AppCompatButton submitButton,
      @NonNull AppCompatEditText messageInput, @NonNull AppCompatImageButton backButton,
      @NonNull AppCompatImageView logoImage, @NonNull AppCompatTextView hintText,
      @NonNull AppCompatSpinner topicSpinner, @NonNull AppCompatTextView titleText) {
    this.rootView = rootView;
    this.submitButton = submitButton;
    this.messageInput = messageInput;
    this.backButton = backButton;
    this.logoImage = logoImage;
    this.topicSpinner = topicSpinner;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Uses no parent and no attaching, so the result is a detached root the caller must place.
   */
  @NonNull
  public static ActivityContactUsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityContactUsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_contact_us, parent, false);
    // Requires a non-null parent when true, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityContactUsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in a fixed order; when several views are absent, only the first one in this
      // order is reported.
      id = R.id.submitButton;
      AppCompatButton submitButton = rootView.findViewById(id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.messageInput;
      AppCompatEditText messageInput = rootView.findViewById(id);
      if (messageInput == null) {
        break missingId;
      }

      // The back button is found under the contactBackButton id while the field keeps the name
      // backButton.
      id = R.id.contactBackButton;
      AppCompatImageButton backButton = rootView.findViewById(id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.logoImage;
      AppCompatImageView logoImage = rootView.findViewById(id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.hintText;
      AppCompatTextView hintText = rootView.findViewById(id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.topicSpinner;
      AppCompatSpinner topicSpinner = rootView.findViewById(id);
      if (topicSpinner == null) {
        break missingId;
      }

      id = R.id.titleText;
      AppCompatTextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed; the cast needs the layout's top view to be a
      // LinearLayout.
      return new ActivityContactUsBinding((LinearLayout) rootView, submitButton, messageInput,
          backButton, logoImage, hintText, topicSpinner, titleText);
    }
    // id still holds the value of the failed lookup, so its resource name identifies the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
