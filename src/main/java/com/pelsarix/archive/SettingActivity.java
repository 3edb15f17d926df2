/*
 * Settings screen that loads the user's options from UserServiceManager into fields in onCreate.
 * Checkboxes and choice dialogs change only those fields, and onPause writes all five back in one
 * saveSetting call. The screen also shows login state and content-update state. It redraws them
 * from updateLayout on resume, after a login or logout tap, after an update tap, and when a
 * content-update broadcast arrives through the receiver held from onCreate to onDestroy. Logout
 * sends the server call on a background task and clears the local session at once.
 */
package com.pelsarix.archive;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.pelsarix.api881903.API881903Manager;
import com.pelsarix.archive.listener.OnDataDidUpdateListener;
import com.pelsarix.archive.manager.ContentUpdateManager;
import com.pelsarix.archive.manager.UserServiceManager;
import com.pelsarix.archive.receiver.ContentUpdateReceiver;
import com.pelsarix.archive.util.DateUtil;
import com.pelsarix.cricommonlibrary.util.AppUtils;

import java.util.Date;

public class SettingActivity extends SherlockActivity {
	
	private static final String TAG = "SettingActivity";
	
	LinearLayout footer;
	private boolean autologin;
	
	private boolean programHint;
	private TextView programTextView;
	/**
	 * Holds 0 for manual and any other value for auto. It is also the checked index of the
	 * two-item choice dialog, so 0 and 1 follow the item order there.
	 */
	private int downloadProgramChoice;
	
	private boolean qualityHint;
	//0: SD quality, 1: HD quality
	private int audioQualityWifi;
	
	private TextView contentupdateText;
	private TextView lastupdateText;
	private ProgressBar progressBar;
	
    private TextView loginTextView;
    private ImageButton logoutBtn;
    
    private SharedPreferences preferences;
    private ContentUpdateReceiver contentUpdateReceiver;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// In this class the file is read only for KEY_LAST_UPDATE_DATE, which decides whether the
		// last-update line is shown.
		preferences = getSharedPreferences("ArchiveService", MODE_PRIVATE);
		
		UserServiceManager.getInstance().loadUserInfo(this, false);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated with no parent; initLayout appends it to baselayout as its last step.
		footer = (LinearLayout)inflater.inflate(R.layout.view_setting_footer, null);
		
		TextView versionTV = (TextView) footer.findViewById(R.id.version);
	    
	    // If the package name is not found, the error is ignored and the label keeps its text from
	    // the layout.
	    try {
			versionTV.setText(
					getString(R.string.setting_footer_version) + " "
					+
					getPackageManager().getPackageInfo(getPackageName(), 0).versionName
					);
		} catch (PackageManager.NameNotFoundException e) {
			
		}
	    
	    // These reads must come before initLayout, which sets the checkboxes, the program row's
	    // visibility and its label from these fields.
	    autologin = UserServiceManager.getInstance().getAutologin();
	    programHint = UserServiceManager.getInstance().getShowDownloadHint();
	    qualityHint = UserServiceManager.getInstance().getQualityHint();
	    audioQualityWifi = UserServiceManager.getInstance().getAudioQualityWifi();
	    downloadProgramChoice = UserServiceManager.getInstance().getDownloadProgramType();
	    
	    initLayout();
	    
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		
		//register broadcast receiver
		contentUpdateReceiver = new ContentUpdateReceiver();
		contentUpdateReceiver.setOnDataDidUpdateListener(
				new OnDataDidUpdateListener() {
					
					@Override
					public void OnDidUpdateEvent() {
						updateLayout();
					}
				}
		);
		// Registered after initLayout because the callback runs updateLayout, which uses the views
		// found there. It stays registered until onDestroy, so updates arriving while the screen
		// is paused are also handled.
		IntentFilter aFilter = new IntentFilter("com.pelsarix.archive.contentupdatebroadcast");
		registerReceiver(contentUpdateReceiver, aFilter);
	}
	
	@Override
	protected void onDestroy() {
		if (contentUpdateReceiver != null) {
			unregisterReceiver(contentUpdateReceiver);
		}
		super.onDestroy();
	}
	
	@Override
    protected void onResume() {
    	super.onResume();
    	
    	// Redrawing on resume picks up a login completed in LoginActivity, which this screen opens
    	// from the same button.
    	updateLayout();
    }
	
	private void updateLayout() {
		//update login button
		if (UserServiceManager.getInstance().isSessionValid()) {
			this.loginTextView.setText(UserServiceManager.getInstance().getDisplayName());
			this.logoutBtn.setImageResource(R.drawable.setting_btn_logout);
		} else {
			this.loginTextView.setText(R.string.login_title);
			this.logoutBtn.setImageResource(R.drawable.setting_btn_login);
		}
		
		//update content updating
		if (ContentUpdateManager.getInstance().isUpdating()) {
			this.contentupdateText.setText(R.string.setting_content_updating);
			this.progressBar.setVisibility(View.VISIBLE);
			this.lastupdateText.setVisibility(View.GONE);
		} else {
			this.contentupdateText.setText(R.string.setting_content_update);
			this.progressBar.setVisibility(View.GONE);
			
			long lastupdate = preferences.getLong("KEY_LAST_UPDATE_DATE", 0);
			if (lastupdate == 0) {
				this.lastupdateText.setVisibility(View.GONE);
			} else {
				Date date = new Date(lastupdate);
				this.lastupdateText.setText(getString(R.string.setting_lastupdate) +
						DateUtil.FormatDateForSetting(date)
						);
				this.lastupdateText.setVisibility(View.VISIBLE);
			}
		}			
	}
	
	private void initLayout() {
		setContentView(R.layout.activity_setting_logout);
		
		loginTextView = (TextView) this.findViewById(R.id.titleText);
		logoutBtn = (ImageButton) this
				.findViewById(R.id.logoutBtn);
		logoutBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With a valid session, the server logout starts in the background. The local
				// session is cleared and the screen redrawn straight away, without waiting for
				// that task. Without a session, tapping opens LoginActivity.
				if (UserServiceManager.getInstance().isSessionValid()) {
					new LogoutTask().execute();
					UserServiceManager.getInstance().logout(v.getContext());		
					updateLayout();
				} else {
					Intent i5 = new Intent(getApplicationContext(), LoginActivity.class);
					startActivity(i5);
				}
			}
		});
		
		CheckBox tmp = (CheckBox) this.findViewById(R.id.checkBox1);
		tmp.setChecked(autologin);
		tmp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				autologin = isChecked;
			}
		});
		
		tmp = (CheckBox) this.findViewById(R.id.checkBox2);
		// setChecked runs before the listener is attached, so it triggers no callback. That
		// matters because the listener uses programTextView, which is assigned only further down.
		tmp.setChecked(programHint);
		tmp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				programHint = isChecked;
				// A checked hint box hides the download-choice row and an unchecked one shows it.
				// The same rule sets the row's first visibility just below.
				if (programHint == true) {
					programTextView.setVisibility(View.GONE);
				} else {
					programTextView.setVisibility(View.VISIBLE);
				}
			}
		});
		
		programTextView = (TextView)findViewById(R.id.progromChoiceTextView);
		if (programHint == true) {
			programTextView.setVisibility(View.GONE);
		} else {
			programTextView.setVisibility(View.VISIBLE);
		}
		String text = getString(R.string.setting_program_hint2) + " - ";
		if (downloadProgramChoice == 0) {
			text += getString(R.string.setting_program_manual);
		} else {
			text += getString(R.string.setting_program_auto);
		}
		programTextView.setText(text);
		programTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder ab = new AlertDialog.Builder(v.getContext());
				
				ab.setTitle(R.string.setting_program_hint2);
				CharSequence[] items = { 
						getString(R.string.setting_program_manual),
						getString(R.string.setting_program_auto)
						};
				
				
				// The selected index goes straight into downloadProgramChoice and rebuilds the
				// label; for example, which = 1 gives the hint text followed by " - " and the auto
				// text. Confirm only closes the dialog, and the value is saved in onPause.
				ab.setSingleChoiceItems(items, downloadProgramChoice, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						downloadProgramChoice = which;
						String text = getString(R.string.setting_program_hint2) + " - ";
						if (downloadProgramChoice == 0) {
							text += getString(R.string.setting_program_manual);
						} else {
							text += getString(R.string.setting_program_auto);
						}
						programTextView.setText(text);
					}
				});
				ab.setPositiveButton(R.string.confirm, null);
				ab.show();
			}
		});
		
		tmp = (CheckBox) this.findViewById(R.id.checkBox3);
		tmp.setChecked(qualityHint);
		tmp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				qualityHint = isChecked;
			}
		});
		
		LinearLayout tmpLayout = (LinearLayout)findViewById(R.id.wifilayout);
		tmpLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder ab = new AlertDialog.Builder(v.getContext());

				ab.setTitle(R.string.setting_wifi_hint);
				CharSequence[] items = { 
						getString(R.string.sd),
						getString(R.string.hd)
						};
				
				
				// Index 0 is SD and 1 is HD, matching the item order. Unlike the program choice,
				// no label changes here.
				ab.setSingleChoiceItems(items, audioQualityWifi, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						audioQualityWifi = which;					
					}
				});
				ab.setPositiveButton(R.string.confirm, null);
				ab.show();
			}
		});
		
		lastupdateText = (TextView)findViewById(R.id.lastupdate);
		
		progressBar = (ProgressBar)findViewById(R.id.progressBar1);
		
		contentupdateText = (TextView)findViewById(R.id.contentupdateText);
		tmpLayout = (LinearLayout)findViewById(R.id.contentlayout);
		tmpLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// updateLayout runs right away so the updating state shows at once if the manager
				// reports it. The broadcast receiver redraws again when the update finishes.
				ContentUpdateManager.getInstance().triggerUpdate(v.getContext(), true);
				updateLayout();
			}
		});
		
		tmpLayout = (LinearLayout)findViewById(R.id.contactuslayout);
		tmpLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), ContactUsActivity.class);
				startActivity(intent);
			}
		});
		
		tmpLayout = (LinearLayout)findViewById(R.id.termslayout);
		tmpLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(SettingActivity.this, ARWebActivity.class);
				i.putExtra("url", "http://www.station-terms.example/terms/tou.html");
				startActivity(i);
			}
		});
		
		// Must follow every findViewById above, because updateLayout writes to the login,
		// update-text, progress and last-update views.
		updateLayout();
		
		//add footer to setting
		LinearLayout layout = (LinearLayout) findViewById(R.id.baselayout);
		layout.addView(footer);
	}

	@Override
	 protected void onPause() {
		super.onPause();
		// Choices made on this screen exist only in fields until here. Saving in onPause stores
		// them whenever the screen leaves the foreground, including when LoginActivity or another
		// screen opens.
		UserServiceManager usm = UserServiceManager.getInstance();
		usm.saveSetting(this, 
				autologin,
				programHint, 
				qualityHint,
				audioQualityWifi,
				downloadProgramChoice
				);
	 }
	 
	 private class LogoutTask extends AsyncTask<Void, Void, String> {
			
			/**
			 * Any exception from the server logout goes to AppUtils.handleException and is not
			 * shown to the user. The local session was already cleared by the click handler.
			 */
			protected String doInBackground(Void... params) {
							
				try {
					
					API881903Manager.getInstance().logout();
					
				} catch (Exception ex) {
					AppUtils.handleException(TAG, "LogoutTask Exception", ex);
				}
				
				return null;
			}
		}
}
