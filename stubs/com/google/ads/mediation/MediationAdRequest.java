// Stand-in for the old Google AdMob mediation API (com.google.ads, not served): what the mediation knows of the ad request.
package com.google.ads.mediation;

public final class MediationAdRequest {
}
