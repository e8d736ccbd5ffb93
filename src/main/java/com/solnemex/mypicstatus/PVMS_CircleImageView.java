/*
 * Clips the ImageView's normal drawing to a circle centred in the padded content area. The circle
 * is rebuilt on every draw, so changes to size and padding take effect.
 */
package com.solnemex.mypicstatus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * ImageView that shows its picture cut to the largest circle fitting inside its padding.
 */
public class PVMS_CircleImageView extends AppCompatImageView {

    /**
     * Reused across draws so no Path is allocated each frame.
     */
    private final Path clipPath = new Path();

    public PVMS_CircleImageView(Context context) {
        super(context);
    }

    public PVMS_CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PVMS_CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no content area there is no circle, so the image is drawn unclipped.
        if (contentWidth <= 0 || contentHeight <= 0) {
            super.onDraw(canvas);
            return;
        }
        // For a 200x100 view without padding the radius is 50 and the centre is (100, 50).
        float radius = Math.min(contentWidth, contentHeight) / 2f;
        float cx = getPaddingLeft() + contentWidth / 2f;
        float cy = getPaddingTop() + contentHeight / 2f;

        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);

        // Saving and restoring keeps the clip from reaching whatever draws on this canvas
        // afterwards.
        int saveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
