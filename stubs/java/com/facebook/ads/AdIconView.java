// Stand-in for the Facebook Audience Network SDK, an ad service whose servers can't be reached
// here: no ad ever loads. AdIconView shows a native ad's icon; here it is an empty FrameLayout
// that layouts can hold.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdIconView extends FrameLayout {

    public AdIconView(Context context) {
        super(context);
    }

    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
