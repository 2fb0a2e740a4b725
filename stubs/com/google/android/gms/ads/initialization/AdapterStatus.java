/* Stand-in for Google Mobile Ads (no ad service can be reached here): the state of one ad network. */
package com.google.android.gms.ads.initialization;

/**
 * Lacks getInitializationState, which the library's interface has.
 */
public interface AdapterStatus {

    String getDescription();

    int getLatency();
}
