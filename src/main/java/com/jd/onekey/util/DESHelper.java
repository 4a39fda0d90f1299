/*
 * Encrypts and decrypts byte arrays with DES, using key bytes held in an instance field, and turns
 * Base64 text into a decrypted string. desEncrypt and desDecrypt each rebuild the SecretKey from
 * that field on every call, so no cipher object or other state is shared between calls. decrypt
 * chains base64Decode, desDecrypt and a String built with the platform default charset.
 */
package com.jd.onekey.util;

import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DESHelper {

    private byte[] desKey;

    public DESHelper() {
        String desKey = "";
        this.desKey = desKey.getBytes();
    }

    public byte[] desEncrypt(byte[] plainText) throws Exception {
        SecureRandom sr = new SecureRandom();

        DESKeySpec dks = new DESKeySpec(this.desKey);

        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey key = keyFactory.generateSecret(dks);

        // The bare "DES" transformation leaves mode and padding to the provider's defaults, so the
        // other side must use the same defaults for the data to round-trip.
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, key, sr);
        byte data[] = plainText;

        byte[] encryptedData = cipher.doFinal(data);

        return encryptedData;
    }

    public byte[] desDecrypt(byte[] encryptText) throws Exception {

        SecureRandom sr = new SecureRandom();

        DESKeySpec dks = new DESKeySpec(this.desKey);

        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey key = keyFactory.generateSecret(dks);

        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.DECRYPT_MODE, key, sr);

        byte decryptedData[] = cipher.doFinal(encryptText);

        return decryptedData;
    }

    public String decrypt(String message) throws Exception {
        byte[] bytesrc = base64Decode(message);
        byte[] retByte = desDecrypt(bytesrc);

        // The bytes are decoded with the platform default charset, so non-ASCII text only comes
        // back intact if it was encoded the same way.
        return new String(retByte);
    }

    /**
     * A null input gives null instead of an exception, while malformed Base64 makes Base64.decode
     * throw IllegalArgumentException.
     */
    public static byte[] base64Decode(String data) throws IOException {
        if (data == null) return null;
        else return Base64.decode(data,Base64.DEFAULT);

    }

}
