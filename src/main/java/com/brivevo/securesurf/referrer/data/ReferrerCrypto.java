package com.brivevo.securesurf.referrer.data;

import android.util.Log;

import com.appcrypto.Crypto;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the encrypted install-referrer envelope that an ad network puts in the referrer's
 * utm_content parameter: JSON {"source":{"data":"<hex>","nonce":"<hex>"}}, AES-GCM with a 128-bit
 * tag appended to the ciphertext.
 */
public class ReferrerCrypto {
    private static final String TAG = "ReferrerCrypto";

    private ReferrerCrypto() {
    }

    /**
     * Returns the decrypted envelope, or the referrer unchanged when it carries no envelope or the
     * envelope does not decrypt.
     */
    public static String decrypt(String referrer) {
        // Null and empty input are returned as they are.
        if (referrer == null || referrer.isEmpty()) {
            return referrer;
        }
        try {
            // The whole referrer is read as a query string. The envelope JSON arrives URL-encoded
            // inside utm_content.
            String content = queryParameter(referrer, "utm_content");
            if (content == null || content.isEmpty()) {
                return referrer;
            }
            // Text that is not JSON throws, and the catch below returns the referrer unchanged.
            JSONObject source = new JSONObject(content).optJSONObject("source");
            if (source == null) {
                return referrer;
            }
            String data = source.optString("data");
            String nonce = source.optString("nonce");
            // optString gives an empty value for a missing key, so a missing data or nonce also
            // counts as no envelope.
            if (data.isEmpty() || nonce.isEmpty()) {
                return referrer;
            }
            // Key bytes are taken as AesCipher takes them: the key text in the default charset.
            SecretKeySpec keySpec = new SecretKeySpec(Crypto.getKey().getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The tag is 128 bits. doFinal checks it and throws on a wrong key, nonce or
            // ciphertext, so only text that authenticates is returned.
            cipher.init(Cipher.DECRYPT_MODE, keySpec, new GCMParameterSpec(128, hexToBytes(nonce)));
            // The decrypted bytes are read as UTF-8.
            return new String(cipher.doFinal(hexToBytes(data)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.w(TAG, "referrer not decrypted: " + e);
            return referrer;
        }
    }

    /**
     * URL-decoded value of the first parameter with that name in a query of the form a=b&c=d.
     */
    private static String queryParameter(String query, String name) throws Exception {
        // For example, "a=1&utm_content=%7B%7D" gives "{}" for utm_content. A pair without '='
        // counts as present with an empty value.
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (name.equals(URLDecoder.decode(key, "UTF-8"))) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    /**
     * Two hex digits make one byte, in either case, so "0aFF" gives 0x0a, 0xff. An odd length or
     * any non-hex character throws.
     */
    private static byte[] hexToBytes(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length");
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex");
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
