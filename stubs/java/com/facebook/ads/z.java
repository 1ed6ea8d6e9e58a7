// Stand-in for the Facebook Audience Network ad service (not rebuilt): no ad ever loads.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** Builds the view of a loaded native ad; with no ad ever loaded, it is an empty view. */
public class z {

    public enum a_2 {
        HEIGHT_120
    }

    public static View a(Context context, y nativeAd, a_2 height, x style) {
        return new View(context);
    }
}
