/*
 * Gives typed access to the layout fragment_car_section_list: a LinearLayout root, a RecyclerView
 * and an image view. inflate creates the tree and passes it to bind. bind checks the RecyclerView
 * first and the image view second, and fails on the first one it misses. Because the fields are
 * final and set once by the private constructor, a binding never changes which views it refers to.
 */
package com.pelsarix.archive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.pelsarix.archive.R;

public final class FragmentCarSectionListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final AppCompatImageView imageView;

  private FragmentCarSectionListBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull AppCompatImageView imageView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCarSectionListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false, inflate returns the layout's root, which bind needs; attaching to the
    // parent is a separate step that follows.
    View root = inflater.inflate(R.layout.fragment_car_section_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCarSectionListBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id still set.
    int id;
    missingId: {
      // The RecyclerView is looked up under the expandableListView id, so the layout must put a
      // RecyclerView there; any other view type fails the implicit cast with ClassCastException.
      id = R.id.expandableListView;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.imageView;
      AppCompatImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      return new FragmentCarSectionListBinding((LinearLayout) rootView, recyclerView, imageView);
    }
    // This line is reached only through a break, and id then holds whichever lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
