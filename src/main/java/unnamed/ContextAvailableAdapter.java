/*
 * Listens for the moment an activity's context becomes available and forwards it, with the
 * activity, to a library hook. The kind value picks the hook.
 */
package unnamed;

import android.content.Context;

import androidx.activity.ComponentActivity;
import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.fragment.app.FragmentActivity;

public final class ContextAvailableAdapter implements OnContextAvailableListener {
    public final int kind;
    public final ComponentActivity activity;

    public ContextAvailableAdapter(ComponentActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onContextAvailable(Context context) {
        ComponentActivity activity = this.activity;
        // Kind 0 calls the ComponentActivity hook. Any other kind casts the activity to
        // FragmentActivity, which throws ClassCastException if it is not one.
        switch (kind) {
            case 0:
                ComponentActivity.a(activity, context);
                return;
            default:
                FragmentActivity.d((FragmentActivity) activity, context);
        }
    }
}
