// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members that the
// game calls, with no ad server behind them.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {
    private FullScreenContentCallback callback;

    /** Every load succeeds at once: the callback gets an ad that shows nothing. */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        callback.onAdLoaded(new InterstitialAd());
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** The ad shows, then closes as a user closing it would, on the main thread. */
    public void show(Activity activity) {
        if (callback == null) return;
        callback.onAdShowedFullScreenContent();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
