package com.pelsarix.archive;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelsarix.archive.config.AppConfig;
import com.pelsarix.archive.databinding.ActivityTimetableBinding;
import com.pelsarix.archive.manager.DoubleClickManager;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

/**
 * The timetable screen: a banner ad above TimetableFragment, which the layout declares. The
 * fragment asks for the banner to be reloaded through refreshAd as the user moves between
 * channels and days.
 */
public class TimetableActivity extends AppCompatActivity {

	private PublisherAdView mAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityTimetableBinding binding = ActivityTimetableBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);

		// When no banner is returned, nothing is added and refreshAd does nothing.
		if (AppConfig.ENABLE_BANNER_AD) {
			mAdView = DoubleClickManager.getInstance().createStandardBanner(this, AppConfig.AD_LARGE_BANNER_UNITID);
			if (mAdView != null) {
				binding.bannerAd.container.addView(mAdView);
			}
		}
	}

	public void refreshAd() {
		if (mAdView != null) {
			DoubleClickManager.loadAd(mAdView);
		}
	}

	@Override
	protected void onDestroy() {
		if (mAdView != null) {
			mAdView.destroy();
			mAdView = null;
		}
		super.onDestroy();
	}
}
