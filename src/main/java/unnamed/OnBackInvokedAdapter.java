/*
 * Adapts a platform back-invoked callback to either a Kotlin Function0 or a plain Runnable,
 * depending on kind.
 */
package unnamed;

import android.window.OnBackInvokedCallback;

import androidx.activity.OnBackPressedDispatcher;

import kotlin.jvm.functions.Function0;

public final class OnBackInvokedAdapter implements OnBackInvokedCallback {
    public final int kind;
    public final Object target;

    public OnBackInvokedAdapter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public final void onBackInvoked() {
        Object target = this.target;
        // Kind 0 passes the target, cast to Function0, to the library's API 33 back helper. Other
        // kinds cast the target to Runnable and run it.
        switch (kind) {
            case 0:
                OnBackPressedDispatcher.Api33Impl.a((Function0) target);
                return;
            default:
                ((Runnable) target).run();
        }
    }
}
