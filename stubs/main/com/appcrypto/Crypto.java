// Stand-in for com.appcrypto.Crypto, the app's native key holder (native library, not served here).
package com.appcrypto;

import java.security.SecureRandom;

/**
 * Holds the app's AES key. The real key is not known here, so this is a random AES-256 key made
 * once per process: nothing encrypted with the real key can be decrypted with it.
 */
public final class Crypto {

    // Printable ASCII, so that the key's 32 characters give 32 key bytes in any charset.
    private static final String ALPHABET =
            "!\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~";
    private static String key;

    private Crypto() {
    }

    /**
     * The key as text of 32 characters; its bytes are the AES-256 key.
     */
    public static synchronized String getKey() {
        if (key == null) {
            SecureRandom random = new SecureRandom();
            StringBuilder sb = new StringBuilder(32);
            for (int i = 0; i < 32; i++) {
                sb.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
            }
            key = sb.toString();
        }
        return key;
    }
}
