/*
 * Wraps a value as bytes plus a tag naming the serialization that made them, so the value can be
 * stored and forwarded as opaque bytes and rebuilt only when extract is called. The public
 * constructor always encodes with Hessian; the package-private constructor and accessors let the
 * codec write and rebuild a Swizzle from its raw parts.
 */
package com.taobao.config.common.protocol;

import com.caucho.hessian.io.HessianInput;
import com.caucho.hessian.io.HessianOutput;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * Holds published data in serialized form, so that the server keeps and forwards it without
 * knowing its class. {@link #extract()} gives the value back.
 */
public class Swizzle implements Serializable {

    private static final long serialVersionUID = 1L;

    static final int JAVA = 1;

    static final int HESSIAN = 2;

    private byte[] bytes;

    private int serialization;

    public Swizzle(Object data) {
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            HessianOutput out = new HessianOutput(bout);
            out.writeObject(data);
            out.flush();
            this.bytes = bout.toByteArray();
            this.serialization = HESSIAN;
        } catch (IOException e) {
            // A value Hessian cannot write surfaces as an unchecked exception, so callers need no
            // IOException handling.
            throw new IllegalArgumentException("cannot serialize " + data, e);
        }
    }

    Swizzle(int serialization, byte[] bytes) {
        this.serialization = serialization;
        this.bytes = bytes;
    }

    byte[] bytes() {
        return bytes;
    }

    int serialization() {
        return serialization;
    }

    public Object extract() throws IOException, ClassNotFoundException {
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        // Any tag other than JAVA, HESSIAN included, is decoded with Hessian.
        if (serialization == JAVA) {
            return new ObjectInputStream(in).readObject();
        }
        return new HessianInput(in).readObject();
    }
}
