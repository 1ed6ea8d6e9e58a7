// Stand-in for the Facebook Audience Network ad service (not rebuilt): no ad ever loads.
package com.facebook.ads;

/** Why an ad did not load: a code, a() and a message, b(). */
public class AdError {

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int a() {
        return code;
    }

    public String b() {
        return message;
    }

    static AdError noFill() {
        return new d(1001, "No fill: this build serves no ads");
    }
}
