// Stand-in for the HTextView typer effect, whose artifact is not served by the registries
// reachable here. animateText types the text out one character every 50 ms on the main looper,
// starting over when called again; once done, getText() is the full text.
package com.hanks.htextview.typer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

public class TyperTextView extends TextView {

    private static final long CHAR_DELAY_MS = 50;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CharSequence fullText = "";
    private int shown;

    private final Runnable typeNext = new Runnable() {
        @Override
        public void run() {
            shown++;
            setText(fullText.subSequence(0, shown));
            if (shown < fullText.length()) {
                handler.postDelayed(this, CHAR_DELAY_MS);
            }
        }
    };

    public TyperTextView(Context context) {
        super(context);
    }

    public TyperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TyperTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void animateText(CharSequence text) {
        handler.removeCallbacks(typeNext);
        fullText = text == null ? "" : text;
        shown = 0;
        setText("");
        if (fullText.length() > 0) {
            handler.postDelayed(typeNext, CHAR_DELAY_MS);
        }
    }
}
