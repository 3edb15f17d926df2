/*
 * Holds a RelativeLayout root view and returns it from getRoot, the method the ViewBinding
 * interface requires.
 */
package com.pelsarix.archive.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class FragmentMyWebViewBinding implements ViewBinding {
  @NonNull
  private RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
