// Stand-in for the Facebook Audience Network ad service (not rebuilt): no ad ever loads.
package com.facebook.ads;

import android.content.Context;

/** An interstitial: a() loads, b() destroys, c() is loaded (never), d() shows, a(p) listens. */
public class m implements Ad {

    private p listener;

    public m(Context context, String placementId) {
    }

    public void a(p listener) {
        this.listener = listener;
    }

    public void a() {
        if (listener != null) {
            listener.a(this, AdError.noFill());
        }
    }

    public void b() {
        listener = null;
    }

    public boolean c() {
        return false;
    }

    public void d() {
    }
}
