/*
 * Implements ViewBinding by returning the stored plain View field from getRoot as its root.
 */
package com.pelsarix.archive.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ViewLineBinding implements ViewBinding {
  @NonNull
  private View rootView;

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
