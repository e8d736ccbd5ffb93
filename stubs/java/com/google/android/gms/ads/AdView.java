// Stand-in for Google Mobile Ads (play-services-ads), which is not served by the registries
// reachable here: no ad ever loads. The banner is an empty FrameLayout that layouts can hold.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Requests a banner; none ever arrives. */
    public void loadAd(AdRequest adRequest) {
    }
}
