// Stand-in for the Facebook Audience Network ad service (not rebuilt): no ad ever loads.
package com.facebook.ads;

/** Banner sizes; c is the 50 dp high banner. */
public class AdSize {

    public static final AdSize c = new AdSize();
}
