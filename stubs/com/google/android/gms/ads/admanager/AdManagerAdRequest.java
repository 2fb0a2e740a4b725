/* Stand-in for Google Mobile Ads (no ad service can be reached here): a request for an ad. */
package com.google.android.gms.ads.admanager;

public class AdManagerAdRequest {

    /**
     * This builder has no options, unlike the library's.
     */
    public static class Builder {

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest();
        }
    }
}
