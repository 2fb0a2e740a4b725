/* Stand-in for Google Mobile Ads (no ad service can be reached here): what a banner tells of its ad. */
package com.google.android.gms.ads;

/**
 * Here only onAdLoaded exists; the library's class also has onAdFailedToLoad.
 */
public abstract class AdListener {

    /** The banner has loaded. */
    public void onAdLoaded() {
    }
}
