/*
 * A ViewPager.PageTransformer that pins each page at its top-left corner, then rotates and fades
 * it in proportion to its distance from the centre.
 */
package com.alnetro.transformation;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The page hangs from its top-left corner and swings down (clockwise) out of view while fading;
 * the next page swings back up into place.
 */
public class PVMS_HingeTransformation implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
            return;
        }
        // Cancels the pager's own sliding so the page turns in place.
        page.setTranslationX(-position * page.getWidth());
        page.setPivotX(0f);
        page.setPivotY(0f);
        // At position ±0.5 the page is turned 45 degrees and is half transparent.
        page.setRotation(90f * Math.abs(position));
        page.setAlpha(1f - Math.abs(position));
    }
}
