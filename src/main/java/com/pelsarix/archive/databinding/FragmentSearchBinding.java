/*
 * Holds a NestedScrollView as its root view and returns it from getRoot, as the ViewBinding
 * interface requires.
 */
package com.pelsarix.archive.databinding;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

public final class FragmentSearchBinding implements ViewBinding {
  @NonNull
  private NestedScrollView rootView;

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }
}
