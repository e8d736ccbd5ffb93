// Stand-in for Google Mobile Ads (play-services-ads), which is not served by the registries
// reachable here: no ad ever loads. A request carries nothing; it is only handed to loadAd.
package com.google.android.gms.ads;

public class AdRequest {
}
