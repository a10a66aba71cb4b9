/*
 * Stand-in: replaces the outside library com.taobao.remoting (no registry serves it). Own code,
 * written from its callers in 002_com; built on mina-core 1.1.7 and hessian.
 */
package com.taobao.remoting.serialize.impl;

import com.caucho.hessian.io.Hessian2Input;
import com.caucho.hessian.io.Hessian2Output;
import com.taobao.remoting.Remoting;
import com.taobao.remoting.impl.ConnectionRequest;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Encodes a frame: a 10-byte header (type, id, protocol) and the body, in Java serialization
 * (protocol 1) or Hessian 2 through Remoting's shared SerializerFactory (protocol 2).
 */
public class ConnRequestSerialization {

    public static final byte JAVA = 1;
    public static final byte HESSIAN = 2;
    private static final int HEADER_SIZE = 10;

    public void serialize(ConnectionRequest request, byte protocol, OutputStream out) throws IOException {
        DataOutputStream header = new DataOutputStream(out);
        header.writeByte(request.type);
        header.writeLong(request.id);
        header.writeByte(protocol);
        header.flush();
        if (protocol == HESSIAN) {
            Hessian2Output hessian = new Hessian2Output(out);
            hessian.setSerializerFactory(Remoting.serialUtil().getHessianSerializerFactory());
            hessian.writeObject(request.body);
            hessian.flush();
        } else if (protocol == JAVA) {
            ObjectOutputStream java = new ObjectOutputStream(out);
            java.writeObject(request.body);
            java.flush();
        } else {
            throw new IOException("Unknown protocol " + protocol);
        }
    }

    /** The frame's header; the body is left for {@link #readBody}. */
    public ConnectionRequest readHeader(byte[] frame) {
        ByteBuffer in = ByteBuffer.wrap(frame);
        return new ConnectionRequest(in.get(), in.getLong(), in.get(), null);
    }

    public Object readBody(byte[] frame) throws IOException, ClassNotFoundException {
        InputStream in = new ByteArrayInputStream(frame, HEADER_SIZE, frame.length - HEADER_SIZE);
        if (frame[HEADER_SIZE - 1] == HESSIAN) {
            Hessian2Input hessian = new Hessian2Input(in);
            hessian.setSerializerFactory(Remoting.serialUtil().getHessianSerializerFactory());
            return hessian.readObject();
        }
        if (frame[HEADER_SIZE - 1] == JAVA) {
            return new ObjectInputStream(in).readObject();
        }
        throw new IOException("Unknown protocol " + frame[HEADER_SIZE - 1]);
    }
}
