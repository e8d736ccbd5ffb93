/*
 * A ViewPager.PageTransformer that maps each page's position to a rotation about a vertical edge;
 * the position is 0 when the page is centred and ±1 one page width away.
 */
package com.alnetro.transformation;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The two pages open like gate doors: the leaving page turns on its left edge, the coming page
 * on its right edge, each up to 90 degrees at the ends.
 */
public class PVMS_GateTransformation implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        // Pages more than one width away are only hidden.
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
            return;
        }
        // Cancels the pager's slide so each door turns in place.
        page.setTranslationX(-position * page.getWidth());
        page.setAlpha(1f);
        page.setPivotY(page.getHeight() / 2f);
        page.setPivotX(position < 0 ? 0f : page.getWidth());
        // Opposite edges with the same sign formula make the two doors turn as mirror images.
        page.setRotationY(-90f * position);
    }
}
