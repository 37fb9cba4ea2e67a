/*
 * Window insets listener that hands value, the view and the incoming insets to EdgeToEdgeUtil. It
 * applies them as padding when kind is 0 and as margins otherwise, and returns what that call
 * returns.
 */
package unnamed;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.fenvalix.inline.util.EdgeToEdgeUtil;

public final class WindowInsetsListener implements OnApplyWindowInsetsListener {

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        switch (this.kind) {
            case 0:
                return ((EdgeToEdgeUtil.Companion) null).applyPaddingInsets(value, view, insets);
            default:
                return ((EdgeToEdgeUtil.Companion) null).applyMarginInsets(value, view, insets);
        }
    }

    // Selects which handler onApplyWindowInsets() forwards to.
    public final int kind;
    /**
     * Passed unchanged to both EdgeToEdgeUtil calls, which decide what it means.
     */
    public final int value;

    public WindowInsetsListener(int value, int kind) {
        this.kind = kind;
        this.value = value;
    }
}
