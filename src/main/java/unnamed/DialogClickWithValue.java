/*
 * A dialog button listener that carries an activity and one extra value, and hands both, with the
 * dialog and the pressed button, to an activity handler chosen by kind.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvalix.inline.LineActivity;
import com.fenvalix.inline.MainActivity;
import com.fenvalix.inline.domain.Line;

public final class DialogClickWithValue implements DialogInterface.OnClickListener {
    public final int kind;
    public final AppCompatActivity activity;
    public final Object value;

    public DialogClickWithValue(AppCompatActivity activity, Object value, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.value = value;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Object value = this.value;
        AppCompatActivity activity = this.activity;
        // Kind 0 needs a LineActivity with an EditText value. Any other kind needs a MainActivity
        // with a Line value. A mismatch throws ClassCastException when the button is pressed.
        switch (kind) {
            case 0:
                LineActivity.onInputDialogClick((LineActivity) activity, (EditText) value, dialog, which);
                return;
            default:
                MainActivity.onLineDialogClick((MainActivity) activity, (Line) value, dialog, which);
        }
    }
}
