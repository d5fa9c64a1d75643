/*
 * Small string helpers: an MD5 hex digest, a list joiner, a random alphanumeric generator and a
 * DES decoder. Text is turned to and from bytes as UTF-8 throughout, so the same input gives the
 * same digest on any device.
 */
package com.solnevik.cn.core.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 签名与解密工具
 */
public class MD5Util {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 字符串 UTF-8 字节的 MD5，32 位小写十六进制
     */
    public static String MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0-255, so -1 prints as ff, and %02x pads 10
                // to 0a; the result is always 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this only wraps the checked exception in an
            // unchecked one.
            throw new IllegalStateException(e);
        }
    }

    public static String getMD5String(String text) {
        return MD5(text);
    }

    /**
     * The separator goes only between items: ["a","b","c"] with ',' gives "a,b,c", an empty list
     * gives "".
     */
    public static String listToString(List<String> list, char separator) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(list.get(i));
        }
        return builder.toString();
    }

    public static String getRandomString(int length) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Each character is picked uniformly from the 62 in RANDOM_CHARS; a length of 0 or
            // less gives "".
            builder.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
        }
        return builder.toString();
    }

    /**
     * DES 解密 Base64 数据，key 为 8 个字符；无法解密时返回 null
     */
    public static String decrypt(String key, String data) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            // ECB mode takes no IV. Any failure, such as a key of the wrong size, bad Base64 or
            // bad padding, is caught below and gives null, so callers must check for null.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(UTF_8), "DES"));
            return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), UTF_8);
        } catch (Exception e) {
            LogUtils.e("解密失败：" + e.getMessage());
            return null;
        }
    }
}
