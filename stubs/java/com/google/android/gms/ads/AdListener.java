// Stand-in for Google Mobile Ads (play-services-ads), which is not served by the registries
// reachable here: no ad ever loads, so no callback is ever made. Callers override what they need.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdClosed() {
    }
}
