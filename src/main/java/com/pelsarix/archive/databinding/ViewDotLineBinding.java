/*
 * Implements the ViewBinding contract by returning the stored AppCompatImageView field from
 * getRoot as the binding's root view.
 */
package com.pelsarix.archive.databinding;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

public final class ViewDotLineBinding implements ViewBinding {
  @NonNull
  private AppCompatImageView rootView;

  @Override
  @NonNull
  public AppCompatImageView getRoot() {
    return rootView;
  }
}
