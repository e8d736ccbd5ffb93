// Stand-in for the Facebook Audience Network SDK, an ad service whose servers can't be reached
// here: no ad ever loads, so show() never displays anything and the listener is never called.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
    }

    /** Returns false: there is never a loaded ad to show. */
    public boolean show() {
        return false;
    }

    public void destroy() {
        listener = null;
    }
}
