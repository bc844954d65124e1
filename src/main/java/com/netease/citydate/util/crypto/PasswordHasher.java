/*
 * Hashes with UTF-8 bytes. Any exception, including a null password, gives an empty string.
 */
package com.netease.citydate.util.crypto;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 密码摘要：MD5，小写十六进制
 */
public class PasswordHasher {

    public static String hash(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
            // The signum of 1 keeps the number positive, and %032x pads leading zeros so the
            // result is always 32 hex chars.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return "";
        }
    }
}
