/* Stand-in for Google Mobile Ads (no ad service can be reached here): an interstitial that loads at once and shows nothing. */
package com.google.android.gms.ads.admanager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AdManagerInterstitialAd {

    /** Answers through the callback on the main thread. */
    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
                            AdManagerInterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(new AdManagerInterstitialAd()));
    }

    /**
     * Shows nothing here; the library opens a full-screen ad.
     */
    public void show(Activity activity) {
    }
}
