package com.pelsarix.archive;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's main screen, opened by the splash. It hosts the tabs and the screens that the
 * fragments open.
 */
public class MainActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}
}
