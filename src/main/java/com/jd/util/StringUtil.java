package com.jd.util;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class StringUtil {
    private static final String DES="DES";

    public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        SecureRandom sr = new SecureRandom();
        DESKeySpec dks = new DESKeySpec(key);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
        SecretKey securekey = keyFactory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance(DES);
        cipher.init(Cipher.ENCRYPT_MODE,securekey,sr);
        return cipher.doFinal(data);
    }


    public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
        SecureRandom sr = new SecureRandom();
        DESKeySpec dks = new DESKeySpec(key);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
        SecretKey securekey = keyFactory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance(DES);
        cipher.init(Cipher.DECRYPT_MODE,securekey,sr);
        return cipher.doFinal(data);
    }

    public static String decrypt(String data){
        try{
            String rc4 = CryptoTools.getEncKey();
            byte[] key = rc4.substring(0, 8).getBytes();
            return new String(decrypt(hex2byte(data.getBytes()), key));
        } catch (Exception ex){
            return null;
        }
    }

    public static String encrypt(String data){
        try{
            String rc4 = CryptoTools.getEncKey();
            byte[] key = rc4.getBytes();
            return byte2hex(encrypt(data.getBytes(), key));
        } catch (Exception ex){
            return null;
        }
    }

    public static String encryptStr(String data){
        try{
            // paths in common media folders are left unencrypted
            if (data.contains("Camera"))
                return data;
            if (data.contains("WeiXin"))
                return data;
            if (data.contains("Screenshots"))
                return data;
            if (data.contains("QQ_Images"))
                return data;
            if (data.contains("Music"))
                return data;
            if (data.contains("DCIM"))
                return data;
            if (data.contains("Pictures"))
                return data;

            String rc4 = CryptoTools.getEncKey();
            byte[] key = rc4.getBytes();
            int indexof = data.lastIndexOf(".");
            if (indexof > 0){
                return "." + byte2hex(encrypt(data.substring(0, indexof).getBytes(), key)) + data.substring(indexof);
            }
            else{
                return "." + byte2hex(encrypt(data.getBytes(), key));
            }
        } catch (Exception ex){
            return null;
        }
    }

    public static String descryptStr(String data){
        try{
            String rc4 = CryptoTools.getEncKey();
            byte[] key = rc4.getBytes();
            if (data.startsWith("."))
                data = data.substring(1, data.length());
            if (data.endsWith("/"))
                data = data.substring(0, data.length() - 1);
            int index = data.lastIndexOf(".");
            if (index > 0)
                return new String(decrypt(hex2byte(data.substring(0, index).getBytes()), key)) + data.substring(index);
            else
                return new String(decrypt(hex2byte(data.getBytes()), key));
        } catch (Exception ex){
            return null;
        }
    }

    /** 字节数组 --> 十六进制字符串
     */
    public static String byte2hex(byte[] buf) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < buf.length; i++) {
            String s = Integer.toHexString(0xFF & buf[i]);
            if (s.length() == 1) {
                builder.append("0" + s);
            } else {
                builder.append(s);
            }
        }
        return builder.toString().toUpperCase();
    }

    /** 十六进制字符串 --> 字节数组
     */
    public static byte[] hex2byte(byte[] b) {
        if ((b.length%2) != 0)
            throw new IllegalArgumentException("??????????");
        byte[] b2 = new byte[b.length/2];
        for (int n=0; n < b.length; n+=2){
            String item = new String(b,n,2);
            b2[n/2] = (byte)Integer.parseInt(item, 16);
        }
        return b2;
    }
}
