/*
 * Keeps popups in insertion order and shows or hides them by name or by visibility; visibility
 * state lives in each popup's view, not in the list.
 */
package com.pelsarix.cricommonlibrary.view.popup;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PopupManager {

	private List<Popup> mPopups;

	public PopupManager() {
		mPopups = new ArrayList<Popup>();
	}
	
	/**
	 * Duplicates are not checked, so a later popup with a repeated name is never reached by show
	 * or hide(name).
	 */
	public void addPopup(Popup popup) {
		mPopups.add(popup);
	}

	public void addPopup(String name, View view) {
		addPopup(new Popup(name, view));
	}
	
	/**
	 * An unknown name does nothing, unlike hide(name), which reports whether it found one.
	 */
	public void show(String name) {
		for (Popup popup : mPopups) {
			if (popup.getName().equals(name)) {
				popup.setVisibility(View.VISIBLE);
				break;
			}
		}
	}
	
	public boolean hide(String name) {
		for (Popup popup : mPopups) {
			if (popup.getName().equals(name)) {
				popup.setVisibility(View.GONE);
				return true;
			}
		}
		return false;
	}
	
	// Hides the first visible popup and returns it, or null if none is visible.
	public Popup hide() {
		for (Popup popup : mPopups) {
			if (popup.isVisible()) {
				popup.setVisibility(View.GONE);
				return popup;
			}
		}
		return null;
	}
	
	public void hideAll() {
		for (Popup popup : mPopups) {
			popup.setVisibility(View.GONE);
		}
	}

	public boolean isVisible() {
		for (Popup popup : mPopups) {
			if (popup.isVisible()) {
				return true;
			}
		}
		return false;
	}
}
