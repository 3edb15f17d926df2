/*
 * Binds a timetable screen whose root is a LinearLayout. inflate builds the tree from the layout
 * resource and hands it to bind. bind finds the banner ad view and a fragment container view by
 * id, then builds the binding. The banner view is wrapped by BannerAdBinding, so its views are
 * reached through that nested binding. A missing view makes bind throw a NullPointerException
 * naming its resource id.
 */
package com.pelsarix.archive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.pelsarix.archive.R;

public final class ActivityTimetableBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A nested binding rather than a plain view, so the banner's own views are reached through it,
   * for example bannerAd.container.
   */
  @NonNull
  public final BannerAdBinding bannerAd;

  private ActivityTimetableBinding(@NonNull LinearLayout rootView,
      @NonNull BannerAdBinding bannerAd, @NonNull FragmentContainerView fragmentContainerView) {
    this.rootView = rootView;
    this.bannerAd = bannerAd;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTimetableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTimetableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflated root, not the parent, is what gets bound; when
    // attachToParent is true the root is added afterwards, and parent must then be non-null.
    View root = inflater.inflate(R.layout.activity_timetable, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTimetableBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      // id is set before each lookup so that a break leaves it holding the absent view's id for
      // the error message.
      id = R.id.banner_ad;
      View bannerAd = rootView.findViewById(id);
      if (bannerAd == null) {
        break missingId;
      }
      // The banner view is handed to BannerAdBinding.bind, which casts it to LinearLayout; a
      // banner root of another type throws ClassCastException here.
      BannerAdBinding binding_bannerAd = BannerAdBinding.bind(bannerAd);

      id = R.id.fragment_container_view;
      FragmentContainerView fragmentContainerView = (FragmentContainerView) rootView.findViewById(id);
      if (fragmentContainerView == null) {
        break missingId;
      }

      return new ActivityTimetableBinding((LinearLayout) rootView, binding_bannerAd,
          fragmentContainerView);
    }
    // getResourceName turns the int id into its qualified resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
