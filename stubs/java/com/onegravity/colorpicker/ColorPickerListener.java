// Stand-in for the onegravity colour picker, whose artifact is not served by the registries
// reachable here. The listener a ColorPickerDialog reports to, bound by id.
package com.onegravity.colorpicker;

public interface ColorPickerListener {

    /** The picked colour, reported when OK is pressed. */
    void onColorChanged(int color);

    /** The dialog is closing, after OK, back or a touch outside. */
    void onDialogClosing();
}
