/*
 * Holds a FragmentContainerView as its root view and returns it from getRoot, as the ViewBinding
 * interface requires.
 */
package com.pelsarix.archive.databinding;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

public final class FragmentTabBinding implements ViewBinding {
  @NonNull
  private FragmentContainerView rootView;

  @Override
  @NonNull
  public FragmentContainerView getRoot() {
    return rootView;
  }
}
