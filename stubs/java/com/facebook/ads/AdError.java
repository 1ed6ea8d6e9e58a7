// Stand-in for the Facebook Audience Network ad service (not rebuilt): no ad ever loads.
package com.facebook.ads;

/** Why an ad did not load: a code and a message. */
public class AdError {

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }

    static AdError noFill() {
        return new AdError(1001, "No fill: this build serves no ads");
    }
}
