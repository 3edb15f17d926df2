/*
 * Implements the ViewBinding contract by returning the stored RelativeLayout field from getRoot as
 * the binding's root.
 */
package com.pelsarix.archive.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ViewChannelRowBinding implements ViewBinding {
  @NonNull
  private RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
