package com.jd.util;

/**
 * The text form of a purchase code: the record encrypted by StringUtil, in hex on one line, so
 * that it can be pasted and sent as a message.
 */
public class Codec {
    /** "" when no code can be made. */
    public static String encode(String plain) {
        String code = StringUtil.encrypt(plain);
        return code == null ? "" : code;
    }

    /** "" when the text is not a code. */
    public static String decode(String code) {
        String plain = StringUtil.decrypt(code.trim());
        return plain == null ? "" : plain;
    }
}
