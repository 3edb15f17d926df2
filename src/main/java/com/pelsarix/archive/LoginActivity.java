/*
 * Sign-in screen: it loads stored user info, prefills the login ID and checks that both fields are
 * non-empty. It then saves the ID and runs LoginAsyncTask, which calls API881903Manager.login off
 * the main thread and stores the returned token, display name and services through
 * UserServiceManager. A progress dialog held in a shared field covers the request and is closed in
 * onPostExecute. Paid members get a welcome toast, a login broadcast and the screen closes. Other
 * members get the same broadcast and an upgrade dialog. Failures show a toast.
 */
package com.pelsarix.archive;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelsarix.api881903.API881903Exception;
import com.pelsarix.api881903.API881903Manager;
import com.pelsarix.archive.config.AppConfig;
import com.pelsarix.archive.manager.UserServiceManager;
import com.pelsarix.cricommonlibrary.log.Log;

public class LoginActivity extends AppCompatActivity {
	/**
	 * Holds the most recently started login task.
	 */
	private LoginAsyncTask loginTask;
	private EditText loginNameText;
	private EditText pwdText;
	/**
	 * Shared by doLogin and onPostExecute; it is reset to null after cancelling so the next
	 * attempt can show a new one.
	 */
	private ProgressDialog dialog;
	private final static String TAG = "LoginActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
	    ActionBar ab = getSupportActionBar();
	    ab.setDisplayShowTitleEnabled(true);
	    ab.setDisplayShowHomeEnabled(false);
	    
		// Must run before getLoginID below, which prefills the name field from the loaded info.
		UserServiceManager.getInstance().loadUserInfo(this, false);
		
		loginNameText = (EditText) findViewById(R.id.editText1);
		pwdText =  (EditText) findViewById(R.id.editText2);
		pwdText.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if(actionId==EditorInfo.IME_ACTION_DONE) {
					doLogin();
				}
				// Returning false lets the keyboard's default handling of the action continue
				// after the login starts.
				return false;
			}
			
		});
		loginNameText.setText(UserServiceManager.getInstance().getLoginID());
		
		ImageButton tmpBtn = (ImageButton) findViewById(R.id.imageButton2);
		tmpBtn.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View v) {
				doLogin();
				
			}
			
		});
		
		ImageButton forgetPw = (ImageButton) findViewById(R.id.forgetpwBtn);
		forgetPw.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(
				        "http://apps.radio.example/framework/pccs.gateway?from=android&url=jsp/crmembership/forget_pw1.jsp"));
				startActivity(i);
			}
		});
		
		ImageButton registerBtn = (ImageButton) findViewById(R.id.regBtn);
		registerBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(
				        "http://apps.radio.example/apps/crmembership/reg_selectlevel_mobile.html?from=androidarchive"));
				startActivity(i);
			}
		});
		
		// In debug builds, the testing credentials replace the prefilled login ID.
		if(AppConfig.DEBUG) {
		    loginNameText.setText(AppConfig.TESTING_USERNAME);
            pwdText.setText(AppConfig.TESTING_PASSWORD);
		}
	}
	
	private void doLogin() {
	    // Only zero length counts as missing, so a name made of spaces passes; the name is checked
	    // before the password.
	    if(loginNameText.getText().length()<=0) {
            Toast.makeText(this, R.string.login_name_missing, Toast.LENGTH_SHORT).show();
        } else if(pwdText.getText().length()<=0) {
            Toast.makeText(this, R.string.login_pw_missing, Toast.LENGTH_SHORT).show();
        } else {
            // The login ID is saved before the request, so it is kept even when the login fails.
            UserServiceManager.getInstance().saveLoginID(loginNameText.getText().toString(),
                    this);
            loginTask = new LoginAsyncTask();
            // The two null parameters are ignored by doInBackground.
            loginTask.execute(new Void[]{null,null});
            // A new indeterminate progress dialog is only created when none is showing.
            if(dialog==null || !dialog.isShowing())
            dialog = ProgressDialog.show(this, getString(R.string.loging_in_title), 
                    null, true);
        }
	}
	
	private class LoginAsyncTask extends AsyncTask<Void, Void, Object> {

		/**
		 * Returns null on success, or the caught exception, which onPostExecute uses to tell the
		 * two outcomes apart.
		 */
		protected Object doInBackground(Void... params) {
			Object msg = null;
			API881903Manager manager = API881903Manager.getInstance();
			try {
				Bundle bundle = manager.login(loginNameText.getText().toString(), 
						pwdText.getText().toString());
				// The services value is read under the key "srevices" exactly as spelled.
				UserServiceManager.getInstance().saveUserService(bundle.getString("token"), 
						bundle.getString("displayName"), bundle.getInt("srevices"), 
						getBaseContext());
			} catch(API881903Exception e) {
				msg = e;
			} catch(Exception ex) {
				msg = ex;
			}
			return msg;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// The progress dialog closes before either outcome is reported.
			if(dialog!=null) {
				dialog.cancel();
				dialog = null;
			}
			if(result==null) {
				Log.d(TAG, "login success");
				// Reads the membership state that doInBackground has just saved.
				if(UserServiceManager.getInstance().isPaidMember()) {
				    String msg = "Welcome, " + UserServiceManager.getInstance().getDisplayName();             
				    Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
	                Intent intent = new Intent();
	                intent.setAction("com.pelsarix.archive.loginbroadcast");
	                sendBroadcast(intent);
	                finish();
				} else {
				    showAlert();
				}
				
			} else {
				String msg = null;
				if(result instanceof API881903Exception) {
					API881903Exception ex = (API881903Exception)result;
					// An API881903Exception carries its own string resource ID; any other
					// exception falls back to login_error_msg_1.
					msg = getString(ex.getErrorMsgID());
				} else {
					msg = getString(R.string.login_error_msg_1);
				}
				Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
				Log.d(TAG, "result=" + msg);
			}
		}
	}
	
	/**
	 * Sends the same login broadcast as the paid path before showing the dialog, so receivers are
	 * notified for non-paid members too. Choosing upgrade opens the subscription page and leaves
	 * this screen open; choosing cancel closes it.
	 */
	public void showAlert() {
		Intent intent = new Intent();
		intent.setAction("com.pelsarix.archive.loginbroadcast");
		sendBroadcast(intent); 
		new android.app.AlertDialog.Builder(this)
		.setTitle(R.string.upgrade_dialog_title)
		.setMessage(R.string.upgrade_dialog_msg)
		.setPositiveButton(R.string.upgrade_dialog_ok,
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				 
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(
					        "http://apps.radio.example/main/crmembership/subscribe_archive_mobile.jsp"));
					startActivity(i);
					
				}
				})
				.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {				 
					LoginActivity.this.finish();
				}
				}).show();

	}
}
