// Stand-in for the Facebook Audience Network ad service (not rebuilt): no ad ever loads.
package com.facebook.ads;

/** Banner sizes. */
public class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
}
