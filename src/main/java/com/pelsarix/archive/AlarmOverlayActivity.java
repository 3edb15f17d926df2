/*
 * Hosts the alarm overlay screen by placing a single AlarmOverlayFragment over the activity's
 * whole content area, and logs when the activity is created and destroyed.
 */
package com.pelsarix.archive;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelsarix.archive.fragment.AlarmOverlayFragment;
import com.pelsarix.myutil.log.Logger;

public class AlarmOverlayActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Logger.log("onCreate: %s, show alarm overlay fragment", "AlarmOverlayActivity");

        FragmentManager fm = getSupportFragmentManager();
        // After a recreation the fragment manager may already hold the tagged fragment, so it is
        // reused instead of built again. Replacing with the same tag keeps only one overlay in the
        // content view.
        Fragment fragment = fm.findFragmentByTag("AlarmOverlayFragment");

        if (fragment == null)
            fragment = AlarmOverlayFragment.newInstance();

        fm.beginTransaction()
                .replace(android.R.id.content, fragment, "AlarmOverlayFragment")
                .commit();
    }

    @Override
    protected void onDestroy()
    {
        Logger.log("%s: onDestroy", "AlarmOverlayActivity");
        super.onDestroy();
    }
}
