/*
 * Implements the ViewBinding contract by returning the stored AppCompatTextView field from getRoot
 * as the binding's root view.
 */
package com.pelsarix.archive.databinding;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

public final class ViewHeaderDownloadlistBinding implements ViewBinding {
  @NonNull
  private AppCompatTextView rootView;

  @Override
  @NonNull
  public AppCompatTextView getRoot() {
    return rootView;
  }
}
