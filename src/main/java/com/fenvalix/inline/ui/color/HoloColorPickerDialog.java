/*
 * Builds a color picker dialog whose wheel, saturation/value bar and opacity bar are kept in step
 * with a hex text field. Edits to the text set the picker once a full #AARRGGBB string parses.
 * Picker changes rewrite the text after a 500 ms pause, with the watcher detached so the two
 * directions do not trigger each other. OK passes the picker's color to the
 * OnColorChangedListener, and Cancel does nothing.
 */
package com.fenvalix.inline.ui.color;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;
import com.fenvalix.common.logging.Logger;
import com.fenvalix.inline.R;

public class HoloColorPickerDialog {

    private ColorPicker picker;
    private SVBar svBar;

    private OpacityBar opacityBar;

    private OnColorChangedListener listener;

    private int currentColor;
    private int originalColor;
    private EditText hex;
    private Button okButton;
    private Button backButton;

    private Handler handler;

    public HoloColorPickerDialog(OnColorChangedListener listener, int originalColor) {
        this.originalColor = originalColor;
        this.listener = listener;

        // The Handler binds to the looper of the constructing thread, so construction must happen
        // on a thread with a looper, normally the main one.
        this.handler = new Handler();
    }

    /**
     * Pads single hex digits to two: 10 gives "0A", while 171 gives "ab", because uppercase is
     * applied only when padding.
     */
    private String formatHexComponent(int i) {
        String s = Integer.toHexString(i);
        if (s.length() == 1) s = "0" + s.toUpperCase();
        return s;
    }

    private String colorString(int color) {
        return  "#" + formatHexComponent(Color.alpha(color)) + formatHexComponent(Color.red(color)) + formatHexComponent(Color.green(color)) + formatHexComponent(Color.blue(color));

    }

    TextWatcher watcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            // Only nine characters, a '#' and eight hex digits, are parsed; shorter partial input
            // is ignored.
            if (charSequence.length() == 9) {
                int color = 0;
                try {
                    Logger.logInfo("Parse color "+charSequence);
                    color = Color.parseColor("" + charSequence);
                } catch (Exception e) {
                    Logger.logSevere(e);
                    return;
                }
                // Skipping an unchanged color avoids resetting the picker when the text merely
                // echoes it.
                if (color != picker.getColor()) {
                    Logger.logInfo("Picker color "+ colorString(picker.getColor()));
                    Logger.logInfo("Setting picker color "+ colorString(color));
                    picker.setColor(color);

                }

            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }

    };

    Runnable updateText = new Runnable() {

        @Override
            public void run() {
                // Detaching the watcher stops this programmatic text from being parsed back into
                // the picker.
                hex.removeTextChangedListener(watcher);
                hex.setText(colorString(picker.getColor()));
                hex.addTextChangedListener(watcher);
            }
    };

    public Dialog createDialog(Activity activity) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.holo_color_picker, null);

        builder.setView(view)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onColorPicked(null, picker.getColor());
                    }
                })
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        hex = view.findViewById(R.id.hex);
        // The watcher reads picker, which is assigned below before any text is set.
        hex.addTextChangedListener(watcher);

        picker = view.findViewById(R.id.picker);
        svBar = view.findViewById(R.id.svbar);
        opacityBar = view.findViewById(R.id.opacitybar);

        picker.addSVBar(svBar);
        picker.addOpacityBar(opacityBar);

        picker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {

                // Removing the pending update first debounces drags, so the text is rewritten
                // once, 500 ms after the last change.
                handler.removeCallbacks(updateText);
                handler.postDelayed(updateText, 500);

            }
        });



        // The original color is shown in the wheel's center for comparison and is also the
        // starting selection.
        picker.setOldCenterColor(originalColor);
        picker.setColor(originalColor);

        hex.setText(colorString(originalColor));

        builder.setTitle(R.string.settings_line_color);
        return builder.create();
    }

}
