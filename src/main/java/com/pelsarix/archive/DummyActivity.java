/*
 * Finishes itself during creation, so it never shows a screen.
 */
package com.pelsarix.archive;

import android.app.Activity;
import android.os.Bundle;

public class DummyActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
