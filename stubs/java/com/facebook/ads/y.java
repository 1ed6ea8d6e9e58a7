// Stand-in for the Facebook Audience Network ad service (not rebuilt): no ad ever loads.
package com.facebook.ads;

import android.content.Context;

/** A native ad: a(v) listens, j() loads. */
public class y implements b {

    private v listener;

    public y(Context context, String placementId) {
    }

    public void a(v listener) {
        this.listener = listener;
    }

    public void j() {
        if (listener != null) {
            listener.a(this, (d) AdError.noFill());
        }
    }
}
