package com.pelsarix.archive;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Two-tab screen built on a plain TabHost; each tab shows a view that already exists in the
 * layout.
 */
public class TimeTableActivity extends SherlockFragmentActivity implements TabHost.OnTabChangeListener {

	public static final String TAB_881 = "tab881";
	public static final String TAB_903 = "tab903";

	private TabHost mTabHost;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_time_table);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);

		setupTabs();
	}

	@Override
	public void onTabChanged(String arg0) {
	}

	private void setupTabs() {
		mTabHost = (TabHost) findViewById(R.id.maintabhost);
		// A TabHost found by id must have setup() called before any addTab, or adding a tab
		// throws.
		mTabHost.setup();
		mTabHost.setOnTabChangedListener(this);

		mTabHost.addTab(newTab(TAB_881, R.string.tab_home, R.id.tab_1, R.drawable.plist_tab_881));
		mTabHost.addTab(newTab(TAB_903, R.string.tab_category, R.id.tab_2, R.drawable.plist_tab_903));
	}

	private TabHost.TabSpec newTab(String tag, int labelId, int tabContentId, int iconRes) {
		// Inflated against the tabs widget so its layout params apply, but not attached; the
		// TabHost adds the indicator itself when the tab is added.
		View indicator = LayoutInflater.from(this).inflate(R.layout.tab_time_table, (ViewGroup) findViewById(android.R.id.tabs), false);

		ImageView icon = (ImageView) indicator.findViewById(R.id.tab_icon);
		icon.setImageResource(iconRes);

		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag);
		tabSpec.setIndicator(indicator);
		// The content is an existing child view id, so switching tabs only toggles visibility and
		// creates no fragment or activity.
		tabSpec.setContent(tabContentId);
		return tabSpec;
	}
}
