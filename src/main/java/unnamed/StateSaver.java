/*
 * Saved-state provider for a saved state registry: when state is saved, it asks the stored owner
 * for a Bundle through a helper chosen by kind.
 */
package unnamed;

import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.internal.SavedStateHandleImpl;
import androidx.savedstate.SavedStateRegistry;

public final class StateSaver implements SavedStateRegistry.SavedStateProvider {
    public final int kind;
    public final Object owner;

    public StateSaver(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Bundle saveState() {
        Object owner = this.owner;
        // Kind 0 needs a ComponentActivity, 1 a FragmentActivity and 2 a FragmentManager. Any
        // other kind needs a SavedStateHandleImpl. The owner is cast on every save, so a wrong
        // type throws ClassCastException then.
        switch (kind) {
            case 0:
                return ComponentActivity.b((ComponentActivity) owner);
            case 1:
                return FragmentActivity.f((FragmentActivity) owner);
            case 2:
                return FragmentManager.b((FragmentManager) owner);
            default:
                return SavedStateHandleImpl.a((SavedStateHandleImpl) owner);
        }
    }
}
