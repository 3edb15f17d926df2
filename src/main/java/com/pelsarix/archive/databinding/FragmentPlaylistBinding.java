/*
 * Holds a RecyclerView as the root view itself and returns it from getRoot for the ViewBinding
 * interface.
 */
package com.pelsarix.archive.databinding;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

public final class FragmentPlaylistBinding implements ViewBinding {
  @NonNull
  private RecyclerView rootView;

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }
}
