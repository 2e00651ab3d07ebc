// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members that the
// game calls, with no ad server behind them.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd ad) {}

    public void onAdFailedToLoad(LoadAdError error) {}
}
