/*
 * Implements ObjectEncoder by passing the value and context to a static helper on
 * JsonDataEncoderBuilder when caseIndex is 0, and on ProtobufEncoder.Builder for any other index.
 * The only state it holds is that index.
 */
package unnamed;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.json.JsonDataEncoderBuilder;
import com.google.firebase.encoders.proto.ProtobufEncoder;

public final class ObjectEncodingAdapter implements ObjectEncoder {
    public final int caseIndex;

    public ObjectEncodingAdapter(final int caseIndex) {
        this.caseIndex = caseIndex;
    }

    public final void encode(final Object value, final Object context) {
        switch (caseIndex) {
            case 0: {
                JsonDataEncoderBuilder.b(value, (ObjectEncoderContext)context);
                break;
            }
            default: {
                // The context is cast the same way on both paths, so a context that is not an
                // ObjectEncoderContext fails on either path.
                ProtobufEncoder.Builder.a(value, (ObjectEncoderContext)context);
                break;
            }
        }
    }
}
