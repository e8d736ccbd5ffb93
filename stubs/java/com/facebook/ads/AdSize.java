// Stand-in for the Facebook Audience Network SDK, an ad service whose servers can't be reached
// here: no ad ever loads. The banner sizes are plain markers handed to AdView.
package com.facebook.ads;

public class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
    public static final AdSize BANNER_HEIGHT_90 = new AdSize();
    public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize();

    private AdSize() {
    }
}
