/* Stand-in for Google Mobile Ads (no ad service can be reached here): initialization finds no ad networks. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public class MobileAds {

    /** Calls the listener later on the main thread, with no adapters to wait for. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // The context is ignored here; the library needs it to start the SDK.
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(Collections::emptyMap));
    }
}
