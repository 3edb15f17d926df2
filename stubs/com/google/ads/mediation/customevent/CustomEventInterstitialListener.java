// Stand-in for the old Google AdMob mediation API (com.google.ads, not served): what a custom interstitial reports to the mediation.
package com.google.ads.mediation.customevent;

public interface CustomEventInterstitialListener {
    void onReceivedAd();

    void onFailedToReceiveAd();
}
