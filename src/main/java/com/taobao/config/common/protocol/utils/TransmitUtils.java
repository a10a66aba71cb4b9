/*
 * Static helpers that turn a string list into JSON with one shared Gson instance and parse it
 * back, and that gzip-compress and expand byte arrays in memory.
 */
package com.taobao.config.common.protocol.utils;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Compact transfer form of data lists: JSON, then gzip.
 */
public class TransmitUtils {

    private static final Gson GSON = new Gson();

    public static String toJSON(List<String> list) {
        return GSON.toJson(list);
    }

    @SuppressWarnings("unchecked")
    public static List<Object> fromJSON(String json) {
        // Parsed into a raw List, so values come back as Gson's default types, for example numbers
        // as Double.
        return GSON.fromJson(json, List.class);
    }

    public static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        // Closing the stream writes the gzip trailer, which is why the bytes are taken only after
        // the try block.
        try (GZIPOutputStream out = new GZIPOutputStream(bout)) {
            out.write(data);
        }
        return bout.toByteArray();
    }

    public static byte[] unzip(byte[] data) throws IOException {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return IOUtils.toByteArray(in);
        }
    }
}
