/*
 * Holds a SmartRefreshLayout as its root view and returns it from getRoot, as the ViewBinding
 * interface requires.
 */
package com.pelsarix.archive.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class FragmentNewListBinding implements ViewBinding {
  @NonNull
  private SmartRefreshLayout rootView;

  @Override
  @NonNull
  public SmartRefreshLayout getRoot() {
    return rootView;
  }
}
