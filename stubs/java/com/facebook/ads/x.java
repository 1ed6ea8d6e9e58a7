// Stand-in for the Facebook Audience Network ad service (not rebuilt): no ad ever loads.
package com.facebook.ads;

/** Colours of a native ad view: a() background, b() title, c() description, d() button. */
public class x {

    public x a(int color) {
        return this;
    }

    public x b(int color) {
        return this;
    }

    public x c(int color) {
        return this;
    }

    public x d(int color) {
        return this;
    }
}
