// Stand-in for the Facebook Audience Network ad service (not rebuilt): no ad ever loads.
package com.facebook.ads;

/** Native ad callbacks: those of a banner, and when its media is downloaded. */
public interface NativeAdListener extends AdListener {

    void onMediaDownloaded(Ad ad);
}
