/*
 * A no-argument supplier that produces a value from a stored owner on each invocation, through a
 * helper chosen by kind. It is used where a value is supplied on demand.
 */
package unnamed;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.SavedStateHandlesProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.savedstate.SavedStateRegistryController;
import androidx.savedstate.SavedStateRegistryOwner;

import com.fenvalix.inline.MainActivity;

import kotlin.jvm.functions.Function0;

public final class LazyProvider implements Function0 {
    public final int kind;
    public final Object owner;

    public LazyProvider(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        Object owner = this.owner;
        // Kind 0 treats the owner as a ComponentActivity, 1 as a MainActivity and 2 as a
        // ViewModelStoreOwner. Any other kind treats it as a SavedStateRegistryOwner. An owner of
        // the wrong type throws ClassCastException.
        switch (kind) {
            case 0:
                return ComponentActivity.c((ComponentActivity) owner);
            case 1:
                return MainActivity.provideLazyValue((MainActivity) owner);
            case 2:
                return SavedStateHandlesProvider.a((ViewModelStoreOwner) owner);
            default:
                return ((SavedStateRegistryController.Companion) null).a((SavedStateRegistryOwner) owner);
        }
    }
}
