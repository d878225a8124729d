/* Stand-in for the ad service's AdListener: the app overrides onAdClosed, which the stand-in,
 * showing no ad, never calls. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
