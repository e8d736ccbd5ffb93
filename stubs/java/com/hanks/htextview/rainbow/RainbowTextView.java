// Stand-in for the HTextView rainbow effect, whose artifact is not served by the registries
// reachable here. animateText sets the text at once; while the view is drawn, a rainbow
// LinearGradient slides across it.
package com.hanks.htextview.rainbow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

public class RainbowTextView extends TextView {

    private static final int[] COLORS = {
            0xFFFF2B22, 0xFFFF7F22, 0xFFEDFF22, 0xFF22FF22, 0xFF22F4FF, 0xFF2239FF, 0xFF5400F7
    };
    private static final long FRAME_DELAY_MS = 60;
    private static final float STEP_PX = 8f;

    private final Matrix matrix = new Matrix();
    private LinearGradient gradient;
    private int gradientWidth;
    private float offset;

    public RainbowTextView(Context context) {
        super(context);
    }

    public RainbowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RainbowTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void animateText(CharSequence text) {
        setText(text);
        offset = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = Math.max(getWidth(), 1);
        if (gradient == null || gradientWidth != width) {
            gradientWidth = width;
            gradient = new LinearGradient(0, 0, width, 0, COLORS, null, Shader.TileMode.MIRROR);
            getPaint().setShader(gradient);
        }
        offset = (offset + STEP_PX) % (2f * width);
        matrix.setTranslate(offset, 0);
        gradient.setLocalMatrix(matrix);
        super.onDraw(canvas);
        postInvalidateDelayed(FRAME_DELAY_MS);
    }
}
