/*
 * Consumer that receives a loaded Typeface and applies it through the static method of the
 * AppCompat view class that kind selects. kind 0 means a button, 1 an edit text, and any other
 * value a text view.
 */
package unnamed;

import android.graphics.Typeface;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.util.Consumer;

public final class TypefaceConsumer implements Consumer {

    @Override
    public final void accept(Object result) {
        // The stored TextView is cast to the subclass for its kind, so a view of another class
        // throws ClassCastException when the typeface arrives.
        switch (this.kind) {
            case 0:
                AppCompatButton.a((AppCompatButton) view, (Typeface) result);
                return;
            case 1:
                AppCompatEditText.a((AppCompatEditText) view, (Typeface) result);
                return;
            default:
                AppCompatTextView.a((AppCompatTextView) view, (Typeface) result);
        }
    }

    // Selects which view type accept() applies the typeface to.
    public final int kind;
    public final TextView view;

    public TypefaceConsumer(TextView view, int kind) {
        this.kind = kind;
        this.view = view;
    }
}
