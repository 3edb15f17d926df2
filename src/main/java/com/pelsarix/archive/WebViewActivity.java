/*
 * Shows a web page in MyWebFragment, taking the page type and URL from the intent extras that
 * createIntent writes. The type decides the title and back behaviour. "tnc" and "user_manual", in
 * any case, show the title, allow back and are tracked as screens. Any other type hides the title
 * and ignores back. A load requested while the activity is paused is held in pendingLoad and
 * performed in onPostResume.
 */
package com.pelsarix.archive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelsarix.archive.fragment.MyWebFragment;
import com.pelsarix.archive.manager.Analytics;

public class WebViewActivity extends AppCompatActivity
{
    private String pageType, pageUrl;

    /**
     * Starts true, so the load from onCreate commits at once. onPause clears it and onPostResume
     * sets it again.
     */
    private boolean resumed = true;
    private boolean pendingLoad = false;

    private boolean showTitle = true;
    private boolean backAllowed = true;

    private void loadPage(String url, boolean showTitle)
    {
        if (resumed)
        {
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment;
            // An existing tagged fragment, such as one restored after recreation, is reused as is.
            // Its type, URL and title flag are not rebuilt from the current values.
            fragment = fm.findFragmentByTag("WebViewActivity");
            if (fragment == null)
                fragment = MyWebFragment.newInstance(pageType, url, showTitle);
            fm.beginTransaction()
                    .replace(R.id.container, fragment, "WebViewActivity")
                    .commit();
            pendingLoad = false;
        }
        else
            pendingLoad = true;
    }

    private void readIntentExtras()
    {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null)
        {
            if (bundle.containsKey("extra_type"))
                pageType = bundle.getString("extra_type");
            if (bundle.containsKey("extra_url"))
                pageUrl = bundle.getString("extra_url");
        }
    }

    /**
     * These keys must match the ones read in readIntentExtras.
     */
    public static Intent createIntent(Context context, String type, String url)
    {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("extra_type", type);
        intent.putExtra("extra_url", url);
        return intent;
    }

    @Override
    public void onBackPressed()
    {
        if(backAllowed)
            super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        readIntentExtras();

        if (pageType.equalsIgnoreCase("tnc"))
        {
            showTitle = true;
            backAllowed = true;
            Analytics.trackScreen(R.string.screen_tnc);
        }
        else if (pageType.equalsIgnoreCase("user_manual"))
        {
            showTitle = true;
            backAllowed = true;
            Analytics.trackScreen(R.string.screen_user_manual);
        }
        else
        {
            showTitle = false;
            backAllowed = false;
        }

        // Nothing is loaded for a null or empty URL, so the container stays empty.
        if (! TextUtils.isEmpty(pageUrl))
            loadPage(pageUrl, showTitle);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        resumed = true;
        // Completes a load deferred while paused, using the URL and title flag stored during
        // onCreate.
        if (pendingLoad)
            loadPage(pageUrl, showTitle);
    }
}
