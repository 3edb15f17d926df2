/*
 * Holds a LinearLayout root view and returns it from getRoot, the method the ViewBinding interface
 * requires.
 */
package com.pelsarix.archive.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ViewCarFavouriteRowBinding implements ViewBinding {
  @NonNull
  private LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
