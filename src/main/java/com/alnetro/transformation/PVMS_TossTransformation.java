/*
 * A ViewPager.PageTransformer that shrinks, spins, lifts and fades each page by its distance from
 * the centre, with the pager's slide cancelled.
 */
package com.alnetro.transformation;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The page is tossed away: it shrinks, spins three turns and drifts up as it leaves; the coming
 * page does the same in reverse.
 */
public class PVMS_TossTransformation implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
            return;
        }
        float abs = Math.abs(position);
        page.setTranslationX(-position * page.getWidth());
        // At ±0.5 the page rises a quarter of its height, at half size and turned 540 degrees.
        page.setTranslationY(-abs * page.getHeight() / 2f);
        page.setScaleX(1f - abs);
        page.setScaleY(1f - abs);
        page.setRotation(1080f * abs);
        page.setAlpha(1f - abs);
    }
}
