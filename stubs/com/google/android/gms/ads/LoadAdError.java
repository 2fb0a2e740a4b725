/* Stand-in for Google Mobile Ads (no ad service can be reached here): why an ad did not load. */
package com.google.android.gms.ads;

/**
 * Empty, unlike the library's class, which has getCode and getMessage.
 */
public class LoadAdError {
}
