/*
 * Binds a banner layout whose root LinearLayout is also its container: bind casts the given view
 * once and stores it as both rootView and container, so no child lookup takes place.
 */
package com.pelsarix.archive.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class BannerAdBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout container;

  private BannerAdBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout container) {
    this.rootView = rootView;
    this.container = container;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BannerAdBinding bind(@NonNull View rootView) {
    // The @NonNull annotation is not checked at runtime, so this test gives a null argument an
    // exception whose message names the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a LinearLayout throws ClassCastException here.
    LinearLayout container = (LinearLayout) rootView;

    return new BannerAdBinding((LinearLayout) rootView, container);
  }
}
