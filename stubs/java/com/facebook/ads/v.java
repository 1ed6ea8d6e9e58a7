// Stand-in for the Facebook Audience Network ad service (not rebuilt): no ad ever loads.
package com.facebook.ads;

/**
 * Native ad callbacks: a(ad) loaded, a(ad, error) failed, b(ad) clicked, c(ad) impression,
 * d(ad) media downloaded.
 */
public interface v {

    void a(b ad);

    void a(b ad, d error);

    void b(b ad);

    void c(b ad);

    void d(b ad);
}
