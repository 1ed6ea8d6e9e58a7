// Stand-in for the Facebook Audience Network ad service (not rebuilt): no ad ever loads.
package com.facebook.ads;

/** A native ad as its listener sees it. */
public interface b extends Ad {
}
