/*
 * Encrypts and decrypts with AES in CBC mode with PKCS5 padding, using the key string from Crypto
 * and an IV the caller passes on each call. The public methods convert between text, Base64 and
 * bytes and delegate to the private cipher methods. Any exception is printed and turned into a
 * null return, so callers must check for null. One shared instance is created lazily; the context
 * is not used.
 */
package com.brivevo.securesurf.util;

import android.content.Context;
import android.util.Base64;

import com.appcrypto.Crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    private static AesCipher instance;
    private String key = Crypto.getKey();

    private AesCipher(Context context) {
    }

    private String decrypt(byte[] encrypted, String iv) {
        try {
            // The key string's bytes must be 16, 24 or 32 long for AES; any other length makes
            // init throw, and the method returns null.
            SecretKeySpec skeySpec = new SecretKeySpec(this.key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The IV has to be exactly 16 UTF-8 bytes.
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv.getBytes("UTF8")));
            // The decrypted bytes are read as UTF-8, so the plaintext must have been UTF-8 when it
            // was encrypted.
            return new String(cipher.doFinal(encrypted), "UTF8");
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private byte[] encrypt(byte[] input, String iv) {
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(this.key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The same IV has to be supplied again to decrypt.
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv.getBytes("UTF8")));
            return cipher.doFinal(input);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static synchronized AesCipher getInstance(Context context) {
        if (instance == null) {
            // The constructor does nothing with the context.
            instance = new AesCipher(context.getApplicationContext());
        }
        return instance;
    }

    public String decryptBase64(String base64Cipher, String iv) {
        try {
            // With NO_WRAP the input must contain no line breaks.
            return decrypt(Base64.decode(base64Cipher, Base64.NO_WRAP), iv);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public byte[] encryptToBytes(String plainText, String iv) {
        try {
            // The text is encoded as UTF-8 before encryption, which matches how decrypt reads the
            // plaintext back.
            return encrypt(plainText.getBytes("UTF8"), iv);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
