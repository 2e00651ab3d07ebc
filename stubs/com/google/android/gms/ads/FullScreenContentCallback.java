// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members that the
// game calls, with no ad server behind them.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {}

    public void onAdFailedToShowFullScreenContent(AdError error) {}

    public void onAdShowedFullScreenContent() {}
}
