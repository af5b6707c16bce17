package com.sellevia.agedcareathome.util;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Login cipher: the key from login/getpk is Base64 of raw AES key bytes; data is encrypted with
 * AES/ECB/PKCS5Padding.
 */
public class AesUtil {

    public static Key parseKey(String base64) {
        return new SecretKeySpec(Base64.decode(base64, Base64.DEFAULT), "AES");
    }

    public static Key getPublicKey(String base64) {
        return parseKey(base64);
    }

    public static byte[] encrypt(byte[] data, Key key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }
}
