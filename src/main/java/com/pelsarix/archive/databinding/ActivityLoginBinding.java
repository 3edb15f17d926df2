/*
 * Inflates the login layout and resolves its header, close button, password toggle, email and
 * password inputs, login button and forgot-password text into public fields. Both inflate
 * overloads inflate unattached, add the root to the parent only on request, then hand it to bind.
 * bind looks up ten views in a fixed order, including the content panel and the two Material
 * TextInputLayout wrappers, and builds the binding only when all are present. Otherwise it throws
 * a NullPointerException naming the first missing id.
 */
package com.pelsarix.archive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.pelsarix.archive.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Created only by bind, so every public field points into one inflated login tree.
 */
public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView headerText;

  @NonNull
  public final AppCompatImageButton closeButton;

  @NonNull
  public final AppCompatImageButton togglePasswordButton;

  @NonNull
  public final TextInputEditText emailInput;

  @NonNull
  public final AppCompatButton loginButton;

  @NonNull
  public final AppCompatTextView forgotPasswordText;

  @NonNull
  public final TextInputEditText passwordInput;

  /**
   * Private; callers go through bind or inflate, which check every view before calling it.
   */
  private ActivityLoginBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout contentPanel,
      @NonNull AppCompatTextView headerText, @NonNull AppCompatImageButton closeButton,
      @NonNull AppCompatImageButton togglePasswordButton, @NonNull TextInputEditText emailInput,
      @NonNull TextInputLayout emailLayout, @NonNull AppCompatButton loginButton,
      @NonNull AppCompatTextView forgotPasswordText, @NonNull TextInputEditText passwordInput,
      @NonNull TextInputLayout passwordLayout) {
    this.rootView = rootView;
    this.headerText = headerText;
    this.closeButton = closeButton;
    this.togglePasswordButton = togglePasswordButton;
    this.emailInput = emailInput;
    this.loginButton = loginButton;
    this.forgotPasswordText = forgotPasswordText;
    this.passwordInput = passwordInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and no attaching, leaving the returned root detached.
   */
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never done by the inflater here, so bind always receives the inflated root
    // itself rather than the parent.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    // The parent must be non-null whenever attachToParent is true, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Updated before each lookup so that, after a break, it holds the id that failed.
    int id;
    missingId: {
      id = R.id.contentPanel;
      LinearLayout contentPanel = rootView.findViewById(id);
      if (contentPanel == null) {
        break missingId;
      }

      id = R.id.headerText;
      AppCompatTextView headerText = rootView.findViewById(id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.closeButton;
      AppCompatImageButton closeButton = rootView.findViewById(id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.togglePasswordButton;
      AppCompatImageButton togglePasswordButton = rootView.findViewById(id);
      if (togglePasswordButton == null) {
        break missingId;
      }

      id = R.id.emailInput;
      TextInputEditText emailInput = rootView.findViewById(id);
      if (emailInput == null) {
        break missingId;
      }

      // The text inputs and their TextInputLayout wrappers are checked as separate views, so the
      // layout must declare both ids.
      id = R.id.emailLayout;
      TextInputLayout emailLayout = rootView.findViewById(id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.loginButton;
      AppCompatButton loginButton = rootView.findViewById(id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.forgotPasswordText;
      AppCompatTextView forgotPasswordText = rootView.findViewById(id);
      if (forgotPasswordText == null) {
        break missingId;
      }

      id = R.id.passwordInput;
      TextInputEditText passwordInput = rootView.findViewById(id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.passwordLayout;
      TextInputLayout passwordLayout = rootView.findViewById(id);
      if (passwordLayout == null) {
        break missingId;
      }

      // Runs only once all ten lookups succeed; the cast requires a LinearLayout at the top of the
      // layout.
      return new ActivityLoginBinding((LinearLayout) rootView, contentPanel, headerText,
          closeButton, togglePasswordButton, emailInput, emailLayout, loginButton,
          forgotPasswordText, passwordInput, passwordLayout);
    }
    // Converts the failed id into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
