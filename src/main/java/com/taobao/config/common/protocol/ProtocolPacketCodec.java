/*
 * Plugs into Hessian as a serializer factory for ProtocolPackage alone: a package is written as a
 * list typed with the package class name, one entry per element, and read back into a new package.
 * Both directions register the package in the stream's reference table before any element, so a
 * package met twice in one stream travels once and later as a back-reference. Any other class gets
 * null, leaving it to Hessian's other factories.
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
import java.util.List;

/**
 * Hessian codec of {@link ProtocolPackage}: written as a typed list of its elements.
 */
public class ProtocolPacketCodec extends AbstractSerializerFactory {

    private static final Serializer SERIALIZER = new AbstractSerializer() {
        @Override
        public void writeObject(Object obj, AbstractHessianOutput out) throws IOException {
            // True when this package was already written in this stream; Hessian has then emitted
            // a reference, and no list may follow.
            if (out.addRef(obj)) {
                return;
            }
            List<ProtocolElement> elements = ((ProtocolPackage) obj).getElements();
            // The return tells whether this list form needs an explicit end marker; only then is
            // writeListEnd called.
            boolean hasEnd = out.writeListBegin(elements.size(), ProtocolPackage.class.getName());
            for (ProtocolElement element : elements) {
                out.writeObject(element);
            }
            if (hasEnd) {
                out.writeListEnd();
            }
        }
    };

    private static final Deserializer DESERIALIZER = new AbstractDeserializer() {
        @Override
        public Class<?> getType() {
            return ProtocolPackage.class;
        }

        @Override
        public Object readList(AbstractHessianInput in, int length) throws IOException {
            ProtocolPackage pp = new ProtocolPackage();
            // Registered before the elements are read, so reference numbers stay aligned with the
            // writer's and a back-reference to the package resolves to this object.
            in.addRef(pp);
            // Unbounded list: elements are read up to the end marker, which readEnd then consumes.
            while (!in.isEnd()) {
                pp.addElement((ProtocolElement) in.readObject());
            }
            in.readEnd();
            return pp;
        }

        @Override
        public Object readLengthList(AbstractHessianInput in, int length) throws IOException {
            ProtocolPackage pp = new ProtocolPackage();
            in.addRef(pp);
            // Length-prefixed list: exactly length elements and no end marker.
            for (int i = 0; i < length; i++) {
                pp.addElement((ProtocolElement) in.readObject());
            }
            return pp;
        }
    };

    @Override
    public Serializer getSerializer(Class cl) {
        return cl == ProtocolPackage.class ? SERIALIZER : null;
    }

    @Override
    public Deserializer getDeserializer(Class cl) {
        return cl == ProtocolPackage.class ? DESERIALIZER : null;
    }
}
