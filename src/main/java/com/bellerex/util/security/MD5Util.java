package com.bellerex.util.security;

import java.nio.charset.StandardCharsets;

import org.springframework.util.DigestUtils;

public class MD5Util {
    /**
     * @return the MD5 digest of the UTF-8 bytes of str, as 32 lower-case hex digits
     */
    public static String getCrypt(String str) {
        return DigestUtils.md5DigestAsHex(str.getBytes(StandardCharsets.UTF_8));
    }
}
