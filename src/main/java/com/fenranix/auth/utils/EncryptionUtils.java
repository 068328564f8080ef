/*
 * Hashing and encryption keyed by SuperSDKManager.gameKey: md5VerifyCode2 signs request fields,
 * and encrypt and decrypt protect the stored account. cipher() uses the 16-byte MD5 of gameKey as
 * an AES-128 key in ECB mode with PKCS5 padding, and the bytes travel as unwrapped Base64. encrypt
 * throws IllegalStateException on failure, including while gameKey is null, whereas decrypt
 * returns an empty string on any failure, such as malformed Base64.
 */
package com.fenranix.auth.utils;

import android.util.Base64;

import com.fenranix.auth.SuperSDKManager;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtils {

    /** Lower-case hex MD5 of the map's values in order, followed by the game key. */
    public static String md5VerifyCode2(Map<String, String> map) {
        // %032x restores leading zeros that BigInteger drops; a digest starting 0x0a would
        // otherwise give 31 hex digits. Only values are hashed, in map order, not key names.
        return String.format("%032x", new BigInteger(1, md5(String.join("", map.values()) + SuperSDKManager.gameKey)));
    }

    public static String encrypt(String plain) {
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String encrypted) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(md5(SuperSDKManager.gameKey), "AES"));
        return cipher;
    }

    private static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
