/*
 * Pairs a name with a View; visibility is read from the view and set through ViewUtils.
 */
package com.pelsarix.cricommonlibrary.view.popup;

import android.view.View;

import com.pelsarix.cricommonlibrary.view.ViewUtils;

public class Popup {
	String mName;
	View mView;
	
	public Popup(String name, View view) {
		mName = name;
		mView = view;
	}

	public boolean isVisible() {
		return getVisibility() == View.VISIBLE;
	}
	
	public int getVisibility() {
		return mView.getVisibility();
	}
	
	public void setVisibility(int visibility) {
		ViewUtils.setViewVisibility(mView, visibility);
	}
	
	public String getName() {
		return mName;
	}
	
	public View getView() {
		return mView;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Equality uses the name alone; two popups with the same name but different views are
		// equal.
		return !(obj instanceof Popup) ? false : mName.equals(((Popup)obj).getName());
	}
}
