// Stand-in for the onegravity colour picker, whose artifact is not served by the registries
// reachable here. A small dialog built in code: a preview of the colour above alpha (when asked
// for), red, green and blue SeekBars, and an OK button. OK reports the colour through
// onColorChanged to the listener bound to this dialog's id; every close calls onDialogClosing.
package com.onegravity.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class ColorPickerDialog {

    private static int nextId = 1;

    private final Context context;
    private final boolean showAlpha;
    private final int[] argb;
    private View preview;

    public ColorPickerDialog(Context context, int initialColor, boolean showAlpha) {
        this.context = context;
        this.showAlpha = showAlpha;
        this.argb = new int[]{Color.alpha(initialColor), Color.red(initialColor),
                Color.green(initialColor), Color.blue(initialColor)};
    }

    /** Shows the dialog and returns the id to bind a listener to. */
    public int show() {
        final int id = nextId++;
        final Dialog dialog = new Dialog(context);
        dialog.setTitle("Pick a colour");

        int pad = dp(16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        preview = new View(context);
        root.addView(preview, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dp(48)));
        updatePreview();

        String[] labels = {"A", "R", "G", "B"};
        for (int i = showAlpha ? 0 : 1; i < 4; i++) {
            root.addView(channelRow(labels[i], i));
        }

        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorPickerListener listener = SetColorPickerListenerEvent.getListener(id);
                if (listener != null) {
                    listener.onColorChanged(getColor());
                }
                dialog.dismiss();
            }
        });
        root.addView(ok, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        dialog.setContentView(root);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                ColorPickerListener listener = SetColorPickerListenerEvent.getListener(id);
                SetColorPickerListenerEvent.removeListener(id);
                if (listener != null) {
                    listener.onDialogClosing();
                }
            }
        });
        dialog.show();
        return id;
    }

    private LinearLayout channelRow(String label, final int channel) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);

        TextView name = new TextView(context);
        name.setText(label);
        name.setMinWidth(dp(24));
        row.addView(name);

        SeekBar bar = new SeekBar(context);
        bar.setMax(255);
        bar.setProgress(argb[channel]);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                argb[channel] = progress;
                updatePreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        row.addView(bar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        return row;
    }

    private int getColor() {
        return Color.argb(argb[0], argb[1], argb[2], argb[3]);
    }

    private void updatePreview() {
        preview.setBackgroundColor(getColor());
    }

    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
