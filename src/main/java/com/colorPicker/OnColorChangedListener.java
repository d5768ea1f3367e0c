/*
 * Receives the colour a LineColorPicker selected, once the finger lifts.
 */
package com.colorPicker;

public interface OnColorChangedListener {

    void onColorChanged(int c);
}
