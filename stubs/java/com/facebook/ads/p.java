// Stand-in for the Facebook Audience Network ad service (not rebuilt): no ad ever loads.
package com.facebook.ads;

/** Interstitial callbacks: those of a banner, d(ad) displayed and e(ad) dismissed. */
public interface p extends AdListener {

    void d(Ad ad);

    void e(Ad ad);
}
