// Stand-in for the onegravity colour picker, whose artifact is not served by the registries
// reachable here. Binds a listener to the id ColorPickerDialog.show() returned; the binding is
// dropped when that dialog closes.
package com.onegravity.colorpicker;

import java.util.HashMap;
import java.util.Map;

public class SetColorPickerListenerEvent {

    private static final Map<Integer, ColorPickerListener> LISTENERS = new HashMap<>();

    public static void setListener(int dialogId, ColorPickerListener listener) {
        LISTENERS.put(dialogId, listener);
    }

    static ColorPickerListener getListener(int dialogId) {
        return LISTENERS.get(dialogId);
    }

    static void removeListener(int dialogId) {
        LISTENERS.remove(dialogId);
    }
}
