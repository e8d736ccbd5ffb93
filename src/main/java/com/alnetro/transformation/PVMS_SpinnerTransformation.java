/*
 * A ViewPager.PageTransformer whose rotation, shrinking and fade all grow with the page's distance
 * from the centre; the slide is cancelled so the page stays in place.
 */
package com.alnetro.transformation;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The page spins one turn around its centre while it shrinks and fades; the coming page spins
 * in the same way back to full size.
 */
public class PVMS_SpinnerTransformation implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
            return;
        }
        float abs = Math.abs(position);
        page.setTranslationX(-position * page.getWidth());
        page.setPivotX(page.getWidth() / 2f);
        page.setPivotY(page.getHeight() / 2f);
        page.setRotation(360f * abs);
        // At ±0.25 the page is turned 90 degrees at 0.75 size; at ±1 it has shrunk to nothing.
        page.setScaleX(1f - abs);
        page.setScaleY(1f - abs);
        page.setAlpha(1f - abs);
    }
}
