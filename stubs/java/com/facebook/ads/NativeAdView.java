// Stand-in for the Facebook Audience Network ad service (not rebuilt): no ad ever loads.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** Builds the view of a loaded native ad; with no ad ever loaded, it is an empty view. */
public class NativeAdView {

    public enum Type {
        HEIGHT_120
    }

    public static View render(Context context, NativeAd nativeAd, Type type,
            NativeAdViewAttributes attributes) {
        // Ignores the ad, type and attributes entirely.
        return new View(context);
    }
}
