package com.jd.util;

/**
 * The source of the DES key of StringUtil's codes (the purchase codes, through Codec). The key
 * itself is not part of this build and no setting or start gives one, so every code made or read
 * through it is refused.
 */
public class CryptoTools {
    public static String getEncKey() {
        throw new IllegalStateException("no code key in this build");
    }
}
