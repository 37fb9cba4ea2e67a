/*
 * Hides the soft keyboard when focus leaves a group of edit texts.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import com.google.android.material.internal.ViewUtils;

public final class FocusClearListener implements View.OnFocusChangeListener {
    public final EditText[] fields;

    public FocusClearListener(EditText[] editTexts) {
        this.fields = editTexts;
    }

    @Override
    public final void onFocusChange(View view, boolean focused) {
        // Focus moving from one field in the group to another leaves at least one field focused,
        // so the keyboard stays up.
        for (EditText field : fields) {
            if (field.hasFocus()) {
                return;
            }
        }
        // Runs only after the loop finds no focused field in the group.
        ViewUtils.hideKeyboard(view, false);
    }
}
