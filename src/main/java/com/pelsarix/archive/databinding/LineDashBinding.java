/*
 * Holds a plain View as its root and returns it from getRoot for the ViewBinding interface.
 */
package com.pelsarix.archive.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class LineDashBinding implements ViewBinding {
  @NonNull
  private View rootView;

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
