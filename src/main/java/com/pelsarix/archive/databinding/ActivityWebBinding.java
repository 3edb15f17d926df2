/*
 * Wraps a WebView root for view binding; getRoot returns the rootView field, and no child views
 * are held.
 */
package com.pelsarix.archive.databinding;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivityWebBinding implements ViewBinding {
  @NonNull
  private WebView rootView;

  @Override
  @NonNull
  public WebView getRoot() {
    return rootView;
  }
}
