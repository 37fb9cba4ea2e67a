/*
 * Callback pair for a color that is changing and a color that has been picked; the dialog above
 * calls only onColorPicked, passing a null view.
 */
package com.fenvalix.inline.ui.color;

import android.view.View;

public interface OnColorChangedListener {
    void onColorChanged(View v, int color);
    void onColorPicked(View v, int color);
}
