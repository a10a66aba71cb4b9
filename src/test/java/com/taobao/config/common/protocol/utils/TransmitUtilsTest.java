/*
 * Checks that a string list survives JSON encoding, UTF-8 bytes, gzip and the reverse path
 * unchanged. It includes escaped quotes, an empty string and non-ASCII text.
 */
package com.taobao.config.common.protocol.utils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class TransmitUtilsTest {

    @Test
    void gzippedJsonListRoundTrips() throws Exception {
        List<String> data = Arrays.asList("10.0.0.1:80?a=\"b\"", "", "数据");
        byte[] zipped = TransmitUtils.gzip(TransmitUtils.toJSON(data).getBytes(StandardCharsets.UTF_8));
        String json = new String(TransmitUtils.unzip(zipped), StandardCharsets.UTF_8);
        assertEquals(data, TransmitUtils.fromJSON(json));
    }
}
