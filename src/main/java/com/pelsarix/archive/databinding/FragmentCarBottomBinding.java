/*
 * Binds a bottom panel whose root is a LinearLayout holding eight image buttons, a channel panel,
 * a scrolling menu, a fragment container and a header with a date text. The inflate method builds
 * the view tree from the layout resource and passes it to bind. bind looks up each child by id in
 * a fixed sequence and builds the binding only if all fourteen lookups succeed. If any view is
 * absent, bind throws a NullPointerException naming the first missing id. The binding holds
 * references only, and the views' behaviour is set by whoever uses it.
 */
package com.pelsarix.archive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.pelsarix.archive.R;

public final class FragmentCarBottomBinding implements ViewBinding {
  /**
   * Private and returned through getRoot, typed as LinearLayout so callers get the concrete root
   * without casting.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageButton buttonEight;

  @NonNull
  public final AppCompatImageButton buttonFive;

  @NonNull
  public final AppCompatImageButton buttonFour;

  @NonNull
  public final AppCompatImageButton buttonOne;

  @NonNull
  public final AppCompatImageButton buttonSeven;

  @NonNull
  public final AppCompatImageButton buttonSix;

  @NonNull
  public final AppCompatImageButton buttonThree;

  @NonNull
  public final AppCompatImageButton buttonTwo;

  /**
   * FragmentContainerView is a FrameLayout subclass from the androidx fragment library, meant to
   * host fragments within this panel.
   */
  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final LinearLayout channelPanel;

  @NonNull
  public final NestedScrollView menuScroll;

  @NonNull
  public final TextView sheetDateText;

  /**
   * Private, so instances come only from bind. Parameters follow bind's lookup order (eight, five,
   * four, channel panel, menu scroll, one, seven and so on) rather than field order, so a new view
   * must be placed at the same position in this signature and in the bind call.
   */
  private FragmentCarBottomBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageButton buttonEight, @NonNull AppCompatImageButton buttonFive,
      @NonNull AppCompatImageButton buttonFour, @NonNull LinearLayout channelPanel,
      @NonNull NestedScrollView menuScroll, @NonNull AppCompatImageButton buttonOne,
      @NonNull AppCompatImageButton buttonSeven, @NonNull AppCompatImageButton buttonSix,
      @NonNull AppCompatImageButton buttonThree, @NonNull AppCompatImageButton buttonTwo,
      @NonNull FragmentContainerView fragmentContainer, @NonNull LinearLayout menuPanel,
      @NonNull TextView sheetDateText, @NonNull LinearLayout sheetHeader) {
    this.rootView = rootView;
    this.buttonEight = buttonEight;
    this.buttonFive = buttonFive;
    this.buttonFour = buttonFour;
    this.buttonOne = buttonOne;
    this.buttonSeven = buttonSeven;
    this.buttonSix = buttonSix;
    this.buttonThree = buttonThree;
    this.buttonTwo = buttonTwo;
    this.fragmentContainer = fragmentContainer;
    this.channelPanel = channelPanel;
    this.menuScroll = menuScroll;
    this.sheetDateText = sheetDateText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCarBottomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflated root itself is bound; with attachToParent true the
    // root is added afterwards, and parent must then be non-null.
    View root = inflater.inflate(R.layout.fragment_car_bottom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCarBottomBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // id is updated before each findViewById so that breaking out of this labeled block leaves it
    // naming the absent view. Example: a layout lacking menu_scroll passes the first four checks
    // and reports R.id.menu_scroll.
    missingId: {
      id = R.id.button_eight;
      // A view with this id but a class other than AppCompatImageButton or a subclass makes the
      // cast throw ClassCastException before the null check.
      AppCompatImageButton buttonEight = (AppCompatImageButton) rootView.findViewById(id);
      if (buttonEight == null) {
        break missingId;
      }

      id = R.id.button_five;
      AppCompatImageButton buttonFive = (AppCompatImageButton) rootView.findViewById(id);
      if (buttonFive == null) {
        break missingId;
      }

      id = R.id.button_four;
      AppCompatImageButton buttonFour = (AppCompatImageButton) rootView.findViewById(id);
      if (buttonFour == null) {
        break missingId;
      }

      id = R.id.channel_panel;
      LinearLayout channelPanel = (LinearLayout) rootView.findViewById(id);
      if (channelPanel == null) {
        break missingId;
      }

      id = R.id.menu_scroll;
      NestedScrollView menuScroll = (NestedScrollView) rootView.findViewById(id);
      if (menuScroll == null) {
        break missingId;
      }

      id = R.id.button_one;
      AppCompatImageButton buttonOne = (AppCompatImageButton) rootView.findViewById(id);
      if (buttonOne == null) {
        break missingId;
      }

      id = R.id.button_seven;
      AppCompatImageButton buttonSeven = (AppCompatImageButton) rootView.findViewById(id);
      if (buttonSeven == null) {
        break missingId;
      }

      id = R.id.button_six;
      AppCompatImageButton buttonSix = (AppCompatImageButton) rootView.findViewById(id);
      if (buttonSix == null) {
        break missingId;
      }

      id = R.id.button_three;
      AppCompatImageButton buttonThree = (AppCompatImageButton) rootView.findViewById(id);
      if (buttonThree == null) {
        break missingId;
      }

      id = R.id.button_two;
      AppCompatImageButton buttonTwo = (AppCompatImageButton) rootView.findViewById(id);
      if (buttonTwo == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FragmentContainerView fragmentContainer = (FragmentContainerView) rootView.findViewById(id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.menu_panel;
      LinearLayout menuPanel = (LinearLayout) rootView.findViewById(id);
      if (menuPanel == null) {
        break missingId;
      }

      id = R.id.sheet_date_text;
      // Cast to plain TextView, so any TextView subclass in the layout, including
      // AppCompatTextView, satisfies this lookup.
      TextView sheetDateText = (TextView) rootView.findViewById(id);
      if (sheetDateText == null) {
        break missingId;
      }

      id = R.id.sheet_header;
      LinearLayout sheetHeader = (LinearLayout) rootView.findViewById(id);
      if (sheetHeader == null) {
        break missingId;
      }

      // All fourteen views were found; arguments are passed in the constructor's order, and the
      // root cast requires the layout's top view to be a LinearLayout.
      return new FragmentCarBottomBinding((LinearLayout) rootView, buttonEight, buttonFive,
          buttonFour, channelPanel, menuScroll, buttonOne, buttonSeven, buttonSix, buttonThree,
          buttonTwo, fragmentContainer, menuPanel, sheetDateText, sheetHeader);
    }
    // getResourceName converts the int id into its qualified resource name, so the exception text
    // identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
