// Stand-in for the Facebook Audience Network ad service (not rebuilt): no ad ever loads.
package com.facebook.ads;

/** Anything that loads as an ad. */
public interface Ad {
}
