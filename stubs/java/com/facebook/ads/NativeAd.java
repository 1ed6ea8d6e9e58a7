// Stand-in for the Facebook Audience Network ad service (not rebuilt): no ad ever loads.
package com.facebook.ads;

import android.content.Context;

/** A native ad. */
public class NativeAd implements Ad {

    private NativeAdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            // Fails at once; the library calls back later.
            listener.onError(this, AdError.noFill());
        }
    }
}
