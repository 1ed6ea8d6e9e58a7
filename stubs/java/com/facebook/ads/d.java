// Stand-in for the Facebook Audience Network ad service (not rebuilt): no ad ever loads.
package com.facebook.ads;

/** The error a native ad reports. */
public class d extends AdError {

    public d(int code, String message) {
        super(code, message);
    }
}
