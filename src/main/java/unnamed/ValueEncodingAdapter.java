/*
 * Implements ValueEncoder by passing a String (index 0) or a Boolean (any other index), together
 * with its ValueEncoderContext, to a static JsonDataEncoderBuilder helper. encode declares
 * IOException, so callers must handle it.
 */
package unnamed;

import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;
import com.google.firebase.encoders.json.JsonDataEncoderBuilder;

import java.io.IOException;

public final class ValueEncodingAdapter implements ValueEncoder {
    public final int caseIndex;

    public ValueEncodingAdapter(final int caseIndex) {
        this.caseIndex = caseIndex;
    }

    /**
     * The runtime type of value must match caseIndex; a String sent to the Boolean path throws
     * ClassCastException.
     */
    public final void encode(final Object value, final Object context) throws IOException {
        switch (caseIndex) {
            case 0: {
                JsonDataEncoderBuilder.c((String)value, (ValueEncoderContext)context);
                break;
            }
            default: {
                // A null value passes the Boolean cast and reaches the helper as null.
                JsonDataEncoderBuilder.a((Boolean)value, (ValueEncoderContext)context);
                break;
            }
        }
    }
}
