/*
 * Wraps a LinearLayout root for view binding; getRoot returns the rootView field, and no child
 * views are held.
 */
package com.pelsarix.archive.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
