// Stand-in for the old Google AdMob mediation API (com.google.ads, not served): an ad's size.
package com.google.ads;

public final class AdSize {
}
