/* Stand-in for Google Mobile Ads (no ad service can be reached here): the banner is a plain placeholder of its size that says "Ad". */
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class AdManagerAdView extends TextView {

    private AdListener adListener = new AdListener() {
    };

    public AdManagerAdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.rgb(255, 224, 130));
    }

    public void setAdSize(AdSize adSize) {
        float density = getResources().getDisplayMetrics().density;
        setWidth(Math.round(adSize.getWidth() * density));
        setHeight(Math.round(adSize.getHeight() * density));
    }

    /**
     * Ignored here; the library needs the unit ID before it loads.
     */
    public void setAdUnitId(String adUnitId) {
    }

    /** The placeholder is loaded at once: the listener hears so on the main thread. */
    public void loadAd(AdManagerAdRequest request) {
        // Always reports success; the request is ignored and nothing is fetched.
        new Handler(Looper.getMainLooper()).post(() -> adListener.onAdLoaded());
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }
}
