/*
 * Binds the layout fragment_program_detail to a LinearLayout root and ten required children: a
 * button, four text views, an ExpandableListView, a SmartRefreshLayout, a FragmentContainerView
 * and two LinearLayouts. inflate creates the tree and hands its root to bind. bind resolves the
 * children one by one in a fixed order. It builds the binding only after every lookup succeeds,
 * and otherwise throws with the first id that was missing. Field names do not always match the ids
 * behind them: textView comes from textView_one and linearLayout from linearLayout_two. The
 * SmartRefreshLayout type here comes from the com.scwang.smartrefresh.layout package.
 */
package com.pelsarix.archive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.pelsarix.archive.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public final class FragmentProgramDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton button;

  @NonNull
  public final AppCompatTextView textView;

  @NonNull
  public final AppCompatTextView textViewTwo;

  @NonNull
  public final ExpandableListView expandableListView;

  /**
   * Found under the smartRefreshLayout id, so the view placed there must be this
   * SmartRefreshLayout type, or the lookup's cast fails.
   */
  @NonNull
  public final SmartRefreshLayout smartRefreshLayout;

  @NonNull
  public final FragmentContainerView fragmentContainerView;

  @NonNull
  public final AppCompatTextView textViewThree;

  /**
   * Holds the view found under linearLayout_two, not the one found under linearLayoutParent.
   */
  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final AppCompatTextView textViewFour;

  /**
   * The parameters follow the order of the lookups in bind, so textViewThree comes between the two
   * LinearLayouts. The field linearLayout is filled from linearLayout2.
   */
  private FragmentProgramDetailBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton button, @NonNull AppCompatTextView textView,
      @NonNull AppCompatTextView textViewTwo, @NonNull ExpandableListView expandableListView,
      @NonNull SmartRefreshLayout smartRefreshLayout,
      @NonNull FragmentContainerView fragmentContainerView,
      @NonNull LinearLayout linearLayout, @NonNull AppCompatTextView textViewThree,
      @NonNull LinearLayout linearLayout2, @NonNull AppCompatTextView textViewFour) {
    this.rootView = rootView;
    this.button = button;
    this.textView = textView;
    this.textViewTwo = textViewTwo;
    this.expandableListView = expandableListView;
    this.smartRefreshLayout = smartRefreshLayout;
    this.fragmentContainerView = fragmentContainerView;
    this.textViewThree = textViewThree;
    this.linearLayout = linearLayout2;
    this.textViewFour = textViewFour;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProgramDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's root, which bind requires; attaching happens
    // separately, through addView, only when asked.
    View root = inflater.inflate(R.layout.fragment_program_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProgramDetailBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id still set.
    int id;
    missingId: {
      // There are ten lookups, run from button through textView_four. If, say, textView_two and
      // textView_four are both absent, the exception names textView_two, because the block is left
      // at the first null.
      id = R.id.button;
      AppCompatButton button = rootView.findViewById(id);
      if (button == null) {
        break missingId;
      }

      id = R.id.textView_one;
      AppCompatTextView textView = rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textView_two;
      AppCompatTextView textViewTwo = rootView.findViewById(id);
      if (textViewTwo == null) {
        break missingId;
      }

      id = R.id.expandableListView;
      ExpandableListView expandableListView = rootView.findViewById(id);
      if (expandableListView == null) {
        break missingId;
      }

      id = R.id.smartRefreshLayout;
      SmartRefreshLayout smartRefreshLayout = rootView.findViewById(id);
      if (smartRefreshLayout == null) {
        break missingId;
      }

      id = R.id.fragment_container_view;
      FragmentContainerView fragmentContainerView = rootView.findViewById(id);
      if (fragmentContainerView == null) {
        break missingId;
      }

      // This lookup must also succeed before a binding is built, even though its view is passed to
      // the constructor rather than kept in a field of its own name.
      id = R.id.linearLayoutParent;
      LinearLayout linearLayout = rootView.findViewById(id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.textView_three;
      AppCompatTextView textViewThree = rootView.findViewById(id);
      if (textViewThree == null) {
        break missingId;
      }

      id = R.id.linearLayout_two;
      LinearLayout linearLayout2 = rootView.findViewById(id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.textView_four;
      AppCompatTextView textViewFour = rootView.findViewById(id);
      if (textViewFour == null) {
        break missingId;
      }

      // Reached only once all ten lookups are non-null. The cast requires the root to be a
      // LinearLayout, otherwise it throws ClassCastException.
      return new FragmentProgramDetailBinding((LinearLayout) rootView, button, textView, textViewTwo,
          expandableListView, smartRefreshLayout, fragmentContainerView, linearLayout, textViewThree,
          linearLayout2, textViewFour);
    }
    // id still holds the lookup that failed, and its package:id/name form goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
