/*
 * Prepares request parameters: valueJson turns a map into JSON with the shared Gson, and encrypt
 * runs text through AES in ECB mode with PKCS5 padding under a fixed key, returning Base64.
 */
package com.learn.sxzjpx.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求参数：JSON 经 AES 加密后 Base64
 */
public class AesUtil {
    private static final byte[] KEY = "sxzjpx#device@16".getBytes(StandardCharsets.US_ASCII);

    public static String valueJson(Map<String, Object> map) {
        return GsonUtils.gson().toJson(map);
    }

    public static String encrypt(String data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            // The text is encoded as UTF-8 first; NO_WRAP keeps the output on one line.
            return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any cipher failure becomes an unchecked exception, so callers never handle a checked
            // one.
            throw new IllegalStateException(e);
        }
    }
}
