package com.pelsarix.cricommonlibrary.view;

import android.view.View;

public class ViewUtils {

	/**
	 * Sets the visibility where it differs; a null view is left alone.
	 */
	public static void setViewVisibility(View view, int visibility) {
		if (view != null && view.getVisibility() != visibility) {
			view.setVisibility(visibility);
		}
	}
}
