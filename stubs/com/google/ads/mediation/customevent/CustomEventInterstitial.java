// Stand-in for the old Google AdMob mediation API (com.google.ads, not served): a network's interstitial that the mediation asks for an ad and shows.
package com.google.ads.mediation.customevent;

import android.app.Activity;

import com.google.ads.mediation.MediationAdRequest;

public interface CustomEventInterstitial {
    void requestInterstitialAd(CustomEventInterstitialListener listener, Activity activity, String label,
            String serverParameter, MediationAdRequest mediationAdRequest, Object customEventExtra);

    void showInterstitial();

    void destroy();
}
