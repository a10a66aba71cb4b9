/*
 * Gives Hessian a serializer and deserializer for Swizzle only, carrying it as a two-entry list
 * typed with its class name: first the int tag, then the byte array. The bytes are written and
 * read as a plain byte array, so the held value is not decoded here and its class is not needed on
 * the way. Other classes get null, so Hessian uses its other factories.
 */
package com.taobao.config.common.protocol;

import com.caucho.hessian.io.AbstractDeserializer;
import com.caucho.hessian.io.AbstractHessianInput;
import com.caucho.hessian.io.AbstractHessianOutput;
import com.caucho.hessian.io.AbstractSerializer;
import com.caucho.hessian.io.AbstractSerializerFactory;
import com.caucho.hessian.io.Deserializer;
import com.caucho.hessian.io.Serializer;

import java.io.IOException;

/**
 * Hessian codec of {@link Swizzle}: written as a typed list [serialization, bytes], so the held
 * value is never deserialized on the way.
 */
public class SwizzleCodec extends AbstractSerializerFactory {

    private static final Serializer SERIALIZER = new AbstractSerializer() {
        @Override
        public void writeObject(Object obj, AbstractHessianOutput out) throws IOException {
            // A Swizzle already written in this stream goes out as a back-reference only.
            if (out.addRef(obj)) {
                return;
            }
            Swizzle swizzle = (Swizzle) obj;
            boolean hasEnd = out.writeListBegin(2, Swizzle.class.getName());
            out.writeInt(swizzle.serialization());
            out.writeBytes(swizzle.bytes());
            if (hasEnd) {
                out.writeListEnd();
            }
        }
    };

    private static final Deserializer DESERIALIZER = new AbstractDeserializer() {
        @Override
        public Class<?> getType() {
            return Swizzle.class;
        }

        @Override
        public Object readList(AbstractHessianInput in, int length) throws IOException {
            // An unbounded list carries the same two entries, and its end marker must still be
            // consumed after them.
            Object swizzle = readLengthList(in, length);
            in.readEnd();
            return swizzle;
        }

        @Override
        public Object readLengthList(AbstractHessianInput in, int length) throws IOException {
            // The slot is reserved before reading to keep the writer's reference numbering and
            // filled once the object exists; Java evaluates the arguments left to right, so the
            // tag is read before the bytes, the order they were written in.
            int ref = in.addRef(null);
            Swizzle swizzle = new Swizzle(in.readInt(), in.readBytes());
            in.setRef(ref, swizzle);
            return swizzle;
        }
    };

    @Override
    public Serializer getSerializer(Class cl) {
        return cl == Swizzle.class ? SERIALIZER : null;
    }

    @Override
    public Deserializer getDeserializer(Class cl) {
        return cl == Swizzle.class ? DESERIALIZER : null;
    }
}
