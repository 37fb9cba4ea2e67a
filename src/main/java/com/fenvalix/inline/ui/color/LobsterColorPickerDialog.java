/*
 * Builds a color-picker dialog that keeps a wheel picker and an #AARRGGBB hex field in step, and
 * reports the chosen color to an OnColorChangedListener when OK is pressed. Typing a full
 * nine-character code moves the picker through the text watcher. Moving the picker rewrites the
 * field through the updateText runnable, debounced by 500 ms on the shared handler. The
 * setThroughTextField flag records that the last change came from the field, which stops picker
 * callbacks from overwriting typed text and makes OK read the field instead of the picker.
 * createDialog must run before the watcher or runnables fire, because they use the views it looks
 * up.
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
import com.larswerkman.lobsterpicker.LobsterPicker;
import com.larswerkman.lobsterpicker.OnColorListener;
import com.larswerkman.lobsterpicker.sliders.LobsterOpacitySlider;
import com.larswerkman.lobsterpicker.sliders.LobsterShadeSlider;
import com.fenvalix.common.logging.Logger;
import com.fenvalix.inline.R;

public class LobsterColorPickerDialog {

    private int currentColor;
    /**
     * Shown first and stored as the picker's history entry; nothing reassigns it after
     * construction.
     */
    private int originalColor;
    private EditText hex;
    private Button okButton;
    private Button backButton;

    private LobsterPicker picker;
    private LobsterOpacitySlider opacityBar;
    private LobsterShadeSlider svBar;
    private OnColorChangedListener listener;
    private Handler handler;
    /**
     * Only onColorSelected resets this from true, so it stays set across later onColorChanged
     * calls until the user finishes a selection on the picker.
     */
    private boolean setThroughTextField = false;

    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Acts only on the full #AARRGGBB form. For example "#FF00FF00" parses to opaque
            // green, while a partial entry such as "#FF00" is ignored until it is complete.
            if (charSequence.length() == 9) {
                int color = 0;
                try {
                    Logger.logInfo("Parse color " + charSequence);
                    color = Color.parseColor(charSequence + "");
                } catch (Exception e) {
                    Logger.logSevere(e);
                    // An unparsable code leaves the picker and the flag unchanged.
                    return;
                }
                Logger.logInfo("Picker color " + colorString(picker.getColor()));
                Logger.logInfo("Setting picker color " + colorString(color));

                // Skipping equal colors stops text that was itself written from the picker's color
                // from feeding back into the picker and setting the flag.
                if (color != picker.getColor()) {
                    Logger.logInfo("Setting color " + colorString(color));
                    // Set before setColor so the picker's change callbacks see it and do not post
                    // a rewrite of the text the user is typing.
                    setThroughTextField = true;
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
            // The watcher is detached while writing, so this programmatic text does not loop back
            // into picker.setColor.
            hex.removeTextChangedListener(watcher);
            hex.setText(colorString(picker.getColor()));
            hex.addTextChangedListener(watcher);
        }
    };

    public LobsterColorPickerDialog(OnColorChangedListener listener, int initialColor) {
        this.originalColor = initialColor;
        this.listener = listener;
        // The no-argument Handler binds to the constructing thread's Looper, so the dialog object
        // must be created on a thread that has one, such as the main thread.
        handler = new Handler();
    }

    /**
     * Each pair is exactly two digits for 0 to 255, so the result is always nine characters and
     * matches the watcher's length check; for example 0xFF0A0000 gives "#ff0A0000".
     */
    private String colorString(int value) {
        return "#" + toHexPair(Color.alpha(value)) + toHexPair(Color.red(value)) + toHexPair(Color.green(value)) + toHexPair(Color.blue(value));
    }

    private String toHexPair(int value) {
        String str = Integer.toHexString(value);
        // Only one-digit values are padded and upper-cased: 10 gives "0A", while 171 stays "ab".
        if (str.length() == 1) str = "0" + str.toUpperCase();
        return str;
    }

    public Dialog createDialog(final Activity context) {

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        View view = context.getLayoutInflater().inflate(R.layout.lobster_color_picker, null);

        hex = view.findViewById(R.id.hex);

        hex.addTextChangedListener(watcher);

        picker = view.findViewById(R.id.picker);

        builder.setView(view)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // If the last change came from the picker, its color is reported;
                        // otherwise the typed text is parsed again.
                        if (!setThroughTextField) {
                        listener.onColorPicked(null, picker.getColor());
                        } else {
                            try {
                                listener.onColorPicked(null, Color.parseColor(hex.getText().toString()));
                            } catch (Exception e) {
                                Logger.logSevere(e);
                                // If the field no longer parses, the picker's color is reported
                                // instead.
                                listener.onColorPicked(null, picker.getColor());
                                return;
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    // Cancel only dismisses; the listener is not called.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        svBar = view.findViewById(R.id.svbar);
        opacityBar = view.findViewById(R.id.opacitybar);

        picker.setColorHistoryEnabled(true);
        // History shows the starting color so the user can return to it.
        picker.setHistory(originalColor);
        picker.setColor(originalColor);
        // This fires the watcher attached above. Because the picker already holds originalColor,
        // the equality check keeps setThroughTextField false.
        hex.setText(colorString(originalColor));

        // Decorators let the shade and opacity sliders follow and adjust the picker's color.
        picker.addDecorator(svBar);
        picker.addDecorator(opacityBar);

        picker.addOnColorListener(new OnColorListener() {
            @Override
            public void onColorChanged(int color) {
                Logger.logInfo("On color changed " + colorString(color));
                // Changes caused by typing are not written back, so the user's text is kept.
                if (!setThroughTextField) {
                    // Removing the pending update before posting debounces: the field updates 500
                    // ms after the last change.
                    handler.removeCallbacks(updateText);
                    handler.postDelayed(updateText, 500);
                    setThroughTextField = false;
                }
            }

            @Override
            public void onColorSelected(int color) {
                Logger.logInfo("On color selected " + color);
                // Finishing a selection always schedules a rewrite and hands control back to the
                // picker.
                handler.removeCallbacks(updateText);
                handler.postDelayed(updateText, 500);
                setThroughTextField = false;
            }
        });
        builder.setTitle(R.string.settings_line_color);

        // Rewrites the picker's color after one second; anything typed or picked in that first
        // second is already in the picker, so it is kept.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hex.setText(colorString(picker.getColor()));
            }
        }, 1000);

        return builder.create();
    }
}
