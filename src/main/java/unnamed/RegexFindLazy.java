/*
 * Defers a regex search: invoking it passes the stored Regex, input and start index to Regex.a.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.text.Regex;

/**
 * The fields are final, so every invocation searches the same input from the same start index.
 */
public final class RegexFindLazy implements Function0 {
    public final Regex regex;
    public final CharSequence input;
    public final int startIndex;

    public RegexFindLazy(Regex regex, CharSequence input, int startIndex) {
        this.regex = regex;
        this.input = input;
        this.startIndex = startIndex;
    }

    @Override
    public final Object invoke() {
        return Regex.a(regex, input, startIndex);
    }
}
