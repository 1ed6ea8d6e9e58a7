// Stand-in for the Facebook Audience Network ad service (not rebuilt): no ad ever loads.
package com.facebook.ads;

/** Banner callbacks: a(ad, error) failed, a(ad) loaded, b(ad) clicked, c(ad) impression. */
public interface AdListener {

    void a(Ad ad, AdError adError);

    void a(Ad ad);

    void b(Ad ad);

    void c(Ad ad);
}
