package com.jd.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The text form of a purchase code: the record's UTF-8 bytes in URL-safe Base64 on one line, so
 * that it can be pasted and sent as a message.
 */
public class Codec {
    public static String encode(String plain) {
        return Base64.encodeToString(plain.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE);
    }

    /** "" when the text is not a code. */
    public static String decode(String code) {
        try {
            return new String(Base64.decode(code.trim(), Base64.NO_WRAP | Base64.URL_SAFE), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
