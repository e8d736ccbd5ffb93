// Stand-in for the Facebook Audience Network SDK, an ad service whose servers can't be reached
// here: no ad ever loads. The banner is an empty LinearLayout that never gets content.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdView extends LinearLayout implements Ad {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /** Requests a banner; none ever arrives and no listener is told. */
    public void loadAd() {
    }

    /** Frees the banner; as none ever loads, there is nothing to free. */
    public void destroy() {
    }

    /** Always true: this view never holds a valid ad. */
    public boolean isAdInvalidated() {
        return true;
    }
}
