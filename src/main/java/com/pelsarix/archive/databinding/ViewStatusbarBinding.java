/*
 * Holds typed references to the status bar layout's root LinearLayout and its six child views, so
 * callers reach them through fields instead of repeated lookups. inflate creates the view tree
 * from R.layout.view_statusbar and hands it to bind, which resolves every child by ID and builds
 * the immutable binding through the private constructor. bind can also be called on a tree that
 * was inflated elsewhere, and it fails fast when any expected child is absent.
 */
package com.pelsarix.archive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.pelsarix.archive.R;

public final class ViewStatusbarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final AppCompatImageButton backButton;

  @NonNull
  public final AppCompatImageView iconView;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final AppCompatTextView titleView;

  @NonNull
  public final AppCompatImageButton actionButton;

  /**
   * Private so that instances come only from bind, which has already checked every argument for
   * null.
   */
  private ViewStatusbarBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout contentLayout,
      @NonNull AppCompatImageButton backButton, @NonNull AppCompatImageView iconView,
      @NonNull LinearLayout bottomLayout, @NonNull AppCompatTextView titleView,
      @NonNull AppCompatImageButton actionButton) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.backButton = backButton;
    this.iconView = iconView;
    this.bottomLayout = bottomLayout;
    this.titleView = titleView;
    this.actionButton = actionButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with attachToParent false and then adds the root manually, so the result is always
   * the inflated root rather than the parent; passing true requires a non-null parent, because
   * parent.addView is called on it.
   */
  @NonNull
  public static ViewStatusbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_statusbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up the children in a fixed order, and the first lookup that returns null records its ID
   * and leaves the labelled block; the exception message then names that resource, so only the
   * first missing view is reported even if several are absent.
   */
  @NonNull
  public static ViewStatusbarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      LinearLayout contentLayout = rootView.findViewById(R.id.contentLayout);
      if (contentLayout == null) {
        id = R.id.contentLayout;
        break missingId;
      }
      AppCompatImageButton backButton = rootView.findViewById(R.id.backbutton);
      if (backButton == null) {
        id = R.id.backbutton;
        break missingId;
      }
      AppCompatImageView iconView = rootView.findViewById(R.id.iconview);
      if (iconView == null) {
        id = R.id.iconview;
        break missingId;
      }
      LinearLayout bottomLayout = rootView.findViewById(R.id.bottomLayout);
      if (bottomLayout == null) {
        id = R.id.bottomLayout;
        break missingId;
      }
      AppCompatTextView titleView = rootView.findViewById(R.id.titleview);
      if (titleView == null) {
        id = R.id.titleview;
        break missingId;
      }
      AppCompatImageButton actionButton = rootView.findViewById(R.id.actionviewbutton);
      if (actionButton == null) {
        id = R.id.actionviewbutton;
        break missingId;
      }
      // The cast requires the supplied root itself to be a LinearLayout, otherwise a
      // ClassCastException is thrown here even though all children were found.
      return new ViewStatusbarBinding((LinearLayout) rootView, contentLayout, backButton, iconView,
          bottomLayout, titleView, actionButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
