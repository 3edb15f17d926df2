/*
 * Shows the shared ad view held by DoubleClickManager in a full-screen overlay. onCreate centres
 * the ad over a mostly opaque white background and adds a close button. Leaving by the button or
 * by Back sets the manager's resume flag to true before the activity finishes, so both exits raise
 * it. When the manager has no ad view, the activity finishes at once and shows nothing.
 */
package com.pelsarix.archive.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.pelsarix.archive.R;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class DoubleClickPopupActivity extends Activity {
	
	private static final String TAG = DoubleClickPopupActivity.class.getSimpleName();
	private String adUnitId;
	
	public DoubleClickPopupActivity(){
		super();
	}
	
	/**
	 * Android builds activities through the no-argument constructor, so an instance it starts gets
	 * adUnitId only through setAdUnitId.
	 */
	public DoubleClickPopupActivity(String adUnitId,Context ctx) {
		super();
		this.adUnitId = adUnitId;
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final RelativeLayout relativeLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		// Alpha 235 of 255 leaves the screen behind faintly visible through the white.
		relativeLayout.setBackgroundColor(Color.argb(235, 255, 255, 255)) ;
		
		//Get the shared ad view
		PublisherAdView popup = DoubleClickManager.getInstance().getPublishAdView();
		if (popup == null) {
			finish();
			return;
		}
		
		//Add popup and close button to RelativeLayout
	    ImageButton btnClose = new ImageButton(this);
	    btnClose.setImageResource(R.drawable.mae__btn_close);
	    RelativeLayout.LayoutParams btnLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    btnLp.addRule(RelativeLayout.ALIGN_LEFT);
	    btnLp.addRule(RelativeLayout.ALIGN_TOP);
	    btnClose.setLayoutParams(btnLp);
	    btnClose.setBackgroundColor(Color.TRANSPARENT);
	    btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				relativeLayout.setVisibility(RelativeLayout.GONE);
				//Let the previous activity resume
				DoubleClickManager.getInstance().setIsResumeActivity(true);
				finish();                    
			}
		});
	    
	    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT , RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		popup.setLayoutParams(lp);
		// A view can have only one parent, and the shared ad view may still sit in an earlier
		// layout. The addView below would throw IllegalStateException unless the ad is detached
		// first.
		if (popup.getParent() instanceof ViewGroup) {
			((ViewGroup) popup.getParent()).removeView(popup);
		}
		
		relativeLayout.addView(popup);
		// The button is added after the ad so it is drawn on top wherever the two overlap.
		relativeLayout.addView(btnClose);
		setContentView(relativeLayout,rlp);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
		DoubleClickManager.getInstance().setIsResumeActivity(true);
		super.onBackPressed();
	}
	

	public String getAdUnitId() {
		return adUnitId;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}
}
