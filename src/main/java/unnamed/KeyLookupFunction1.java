/*
 * A one-argument function over coroutine context elements: it casts its argument to
 * CoroutineContext.Element and passes it to a method on a dispatcher key type chosen by kind.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;

public final class KeyLookupFunction1 implements Function1 {
    public final int kind;

    public KeyLookupFunction1(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        CoroutineContext.Element element = (CoroutineContext.Element) value;
        // Kind 0 uses CoroutineDispatcher.Key; every other kind uses
        // ExecutorCoroutineDispatcher.Key.
        switch (kind) {
            case 0:
                return ((CoroutineDispatcher.Key) null).a(element);
            default:
                return ((ExecutorCoroutineDispatcher.Key) null).a(element);
        }
    }
}
