/*
 * A two-argument function used as a fold step over coroutine context elements: each call passes
 * the running accumulator and the next element to a library helper. The kind value picks the
 * helper and the type the accumulator is cast to: a String, a CoroutineContext, a Boolean or an
 * untyped object.
 */
package unnamed;

import kotlin.coroutines.CombinedContext;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineContextKt;
import kotlinx.coroutines.internal.ThreadContextKt;

public final class CoroutineFunction2 implements Function2 {
    public final int kind;

    public CoroutineFunction2(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object acc, Object element) {
        // Kinds 0 to 4 return the helper's result. Any other kind returns null after a call: a
        // null accumulator goes to ThreadContextKt.a, and a non-null one goes to
        // ThrowHelper.throwClassCast.
        switch (kind) {
            case 0:
                return CombinedContext.a((String) acc, (CoroutineContext.Element) element);
            case 1:
                return CoroutineContext.DefaultImpls.a((CoroutineContext) acc, (CoroutineContext.Element) element);
            case 2:
                return CoroutineContextKt.c((Boolean) acc, (CoroutineContext.Element) element);
            case 3:
                return CoroutineContextKt.b((CoroutineContext) acc, (CoroutineContext.Element) element);
            case 4:
                return ThreadContextKt.b(acc, (CoroutineContext.Element) element);
            default:
                if (acc == null) {
                    ThreadContextKt.a((CoroutineContext.Element) element);
                } else {
                    ThrowHelper.throwClassCast();
                }
                return null;
        }
    }
}
