// Stand-in for the old Google AdMob mediation API (com.google.ads, not served): what a custom banner reports to the mediation.
package com.google.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener {
    void onReceivedAd(View view);

    void onFailedToReceiveAd();

    void onDismissScreen();
}
