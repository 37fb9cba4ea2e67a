/*
 * View click listener bound to one MaterialDatePicker. A click goes to the positive-button handler
 * for kind 0, the negative-button handler for kind 1, or a static MaterialDatePicker method for
 * any other kind.
 */
package unnamed;

import android.view.View;

import com.google.android.material.datepicker.MaterialDatePicker;

public final class DatePickerClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
        // kind is set only in the constructor, so an instance always takes the same branch on
        // every click.
        switch (this.kind) {
            case 0:
                picker.onPositiveButtonClick(view);
                return;
            case 1:
                picker.onNegativeButtonClick(view);
                return;
            default:
                MaterialDatePicker.a(picker, view);
                return;
        }
    }

    // Selects which handler onClick() forwards to.
    public final int kind;
    public final MaterialDatePicker picker;

    public DatePickerClickListener(MaterialDatePicker picker, int kind) {
        this.kind = kind;
        this.picker = picker;
    }
}
