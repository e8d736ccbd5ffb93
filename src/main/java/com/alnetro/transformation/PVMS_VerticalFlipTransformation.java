/*
 * A ViewPager.PageTransformer that turns each page about its horizontal axis by 180 degrees per
 * page of offset, with the slide cancelled.
 */
package com.alnetro.transformation;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The page flips over its horizontal centre line; each page shows only for the half of the flip
 * where it faces the viewer.
 */
public class PVMS_VerticalFlipTransformation implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
            return;
        }
        page.setTranslationX(-position * page.getWidth());
        // A distant camera keeps the turning page from being clipped by perspective.
        page.setCameraDistance(20000f);
        page.setRotationX(180f * position);
        // Past ±0.5 the page is turned beyond 90 degrees and shows its back, so it is hidden.
        page.setAlpha(Math.abs(position) <= 0.5f ? 1f : 0f);
    }
}
