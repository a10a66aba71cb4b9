/*
 * Reads the private "bytes" and "serialization" fields of Swizzle by reflection and compares
 * Swizzle values by those two fields rather than by Swizzle's own equals.
 */
package com.alibaba.nacos.configserver.server.utils;

import com.taobao.config.common.protocol.Swizzle;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

public class SwizzleUtil {
    private static final Field F_BYTES;
    private static final Field F_SERIALIZATION;

    static {
        // Resolved once at class load; if either field is missing, the RuntimeException fails
        // class initialization, so every later use of this class fails as well.
        try {
            F_BYTES = Swizzle.class.getDeclaredField("bytes");
            F_BYTES.setAccessible(true);

            F_SERIALIZATION = Swizzle.class.getDeclaredField("serialization");
            F_SERIALIZATION.setAccessible(true);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static byte[] getBytes(Swizzle swizzle) {
        try {
            return (byte[]) F_BYTES.get(swizzle);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static int getSerialization(Swizzle swizzle) {
        try {
            return (Integer) F_SERIALIZATION.get(swizzle);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Order-sensitive: lists are equal only with the same size and equal elements at each index;
     * two null lists count as equal, one null does not.
     */
    public static boolean equals(List<Swizzle> datumA, List<Swizzle> datumB) {
        if (datumA == datumB) {
            return true;
        }
        if (null == datumA || null == datumB) {
            return false;
        }
        if (datumA.size() != datumB.size()) {
            return false;
        }
        for (int i = 0; i < datumA.size(); i++) {
            if (!equals(datumA.get(i), datumB.get(i))) {
                return false;
            }
        }

        return true;
    }

    public static boolean equals(Swizzle a, Swizzle b) {
        if (a == b) {
            return true;
        }
        if (null == a || null == b) {
            return false;
        }

        // Equal when the serialization codes match and the byte arrays hold identical contents;
        // two null byte arrays also compare equal.
        return getSerialization(a) == getSerialization(b) && Arrays.equals(getBytes(a), getBytes(b));
    }
}
