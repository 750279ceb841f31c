/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as 32 lowercase hex
 * characters.
 */
package com.ralnoza.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * @describe MD5加密
 */
public class MD5 {

    /**
     * @return UTF-8字节的MD5, 小写十六进制
     */
    public static String md5(String psText) {
        try {
            byte[] lbDigest = MessageDigest.getInstance("MD5").digest(psText.getBytes(StandardCharsets.UTF_8));
            StringBuilder loHex = new StringBuilder(lbDigest.length * 2);
            for (byte lb : lbDigest) {
                // Each byte gives two hex digits, and masking with 0xf drops the sign bits from
                // the shift; for example, byte -89 (0xa7) gives a and then 7.
                loHex.append(Character.forDigit((lb >> 4) & 0xf, 16)).append(Character.forDigit(lb & 0xf, 16));
            }
            return loHex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required algorithm on Java platforms, so this path is not expected in
            // practice.
            throw new IllegalStateException(e);
        }
    }
}
