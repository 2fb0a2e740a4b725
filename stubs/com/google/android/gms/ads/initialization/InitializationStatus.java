/* Stand-in for Google Mobile Ads (no ad service can be reached here): the state of the ad networks after initialization. */
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {

    Map<String, AdapterStatus> getAdapterStatusMap();
}
