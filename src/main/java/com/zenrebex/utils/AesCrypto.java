/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding. Encryption returns Base64
 * text, and decryption expects Base64 text. Every public overload funnels into crypt, which copies
 * the UTF-8 key and iv strings into the instance's fixed 32-byte and 16-byte buffers and
 * re-initializes the one shared Cipher on each call. The single-argument overloads derive both
 * strings with sha256Hex, the key from DeviceId plus a fixed suffix. Text encrypted on one device
 * therefore decrypts only where DeviceId yields the same value.
 */
package com.zenrebex.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {

    private enum Mode {ENCRYPT, DECRYPT}

    /**
     * Created during construction, which is why the empty constructor declares the algorithm and
     * padding lookup exceptions. Each crypt call re-inits it, so no mode carries over from one
     * call to the next.
     */
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

    /**
     * The buffer sizes fix the key at 32 bytes, so AES-256, and the IV at the 16-byte AES block
     * size. Crypt writes into these buffers and hands them whole to the key and IV specs.
     */
    byte[] key = new byte[32];
    byte[] iv = new byte[16];

    public AesCrypto() throws NoSuchAlgorithmException, NoSuchPaddingException {

    }


    /**
     * SHA-256 hex digest of the input, cut to the given length
     */
    public static String sha256Hex(String base, int length) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(base.getBytes("UTF-8"));
        byte[] digest = md.digest();
        StringBuffer buffer = new StringBuffer();
        // Each of the 32 digest bytes becomes two lowercase hex characters, so the full string is
        // 64 characters long.
        for (byte b : digest) {
            buffer.append(String.format("%02x", b));
        }

        // A length above 64 returns the whole digest, and 64 or less cuts it with substring. A
        // negative length makes substring throw StringIndexOutOfBoundsException.
        if (length > buffer.toString().length()) {
            return buffer.toString();
        } else {
            return buffer.toString().substring(0, length);
        }
    }

    /**
     * Encrypt or decrypt with AES/CBC; key and iv are copied into fixed size buffers
     */
    private String crypt(String input, String key, Mode mode, String iv)
            throws UnsupportedEncodingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException {

        String output = "";

        // Only the first 32 key bytes and the first 16 iv bytes are copied. For example, the
        // 54-character hex key built by encrypt(String) contributes just its first 32 characters.
        int len = key.getBytes("UTF-8").length;    // length of the key provided
        if (key.getBytes("UTF-8").length > this.key.length) len = this.key.length;
        int ivlen = iv.getBytes("UTF-8").length;
        if (iv.getBytes("UTF-8").length > this.iv.length) ivlen = this.iv.length;

        System.arraycopy(key.getBytes("UTF-8"), 0, this.key, 0, len);
        System.arraycopy(iv.getBytes("UTF-8"), 0, this.iv, 0, ivlen);


        SecretKeySpec keySpec = new SecretKeySpec(this.key, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(this.iv);

        // Encrypt
        if (mode.equals(Mode.ENCRYPT)) {
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            byte[] results = cipher.doFinal(input.getBytes("UTF-8"));
            output = Base64.encodeToString(results, Base64.DEFAULT);
        }
        // Decrypt
        if (mode.equals(Mode.DECRYPT)) {
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            // The input must be Base64 text such as the encrypt branch produces. Invalid Base64
            // makes decode throw IllegalArgumentException, which is not one of the declared
            // checked exceptions.
            byte[] decodedValue = Base64.decode(input.getBytes(), Base64.DEFAULT);
            byte[] decryptedVal = cipher.doFinal(decodedValue);
            output = new String(decryptedVal);
        }

        return output;

    }

    /**
     * Encrypt plain text with a key derived from the device id and a fixed iv
     */
    public String encrypt(String plainText) throws InvalidKeyException, UnsupportedEncodingException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, NoSuchAlgorithmException {
        // The UUID from DeviceId is 36 characters and the suffix is 18, so keygen is 54 characters
        // and sha256Hex returns 54 hex characters, of which crypt keeps 32. The iv hash, cut to 16
        // hex characters, fills the 16-byte iv buffer exactly.
        String keygen = DeviceId.getDeviceId() + ":ASNWDARCOHIHD2672";
        return encrypt(plainText, sha256Hex(keygen, keygen.length()), sha256Hex("BJJR26RIAI18INIS81JAMH62LIAN21BH68bjjr", 16));
    }

    /**
     * Encrypt plain text using the given key and iv
     */
    public String encrypt(String plainText, String key, String iv)
            throws InvalidKeyException, UnsupportedEncodingException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {
        return crypt(plainText, key, Mode.ENCRYPT, iv);
    }

    /**
     * Decrypt encrypted string with a key derived from the device id and a fixed iv
     */
    public String decrypt(String cipherText) throws InvalidKeyException, UnsupportedEncodingException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException, NoSuchAlgorithmException {

        // This must derive the same key and iv as encrypt(String). Otherwise stored values
        // typically fail with BadPaddingException or come back garbled.
        String keygen = DeviceId.getDeviceId() + ":ASNWDARCOHIHD2672";
        return decrypt(cipherText, sha256Hex(keygen, keygen.length()), sha256Hex("BJJR26RIAI18INIS81JAMH62LIAN21BH68bjjr", 16));
    }

    /**
     * Decrypt encrypted string using the given key and iv
     */
    public String decrypt(String cipherText, String key, String iv)
            throws InvalidKeyException, UnsupportedEncodingException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException {
        return crypt(cipherText, key, Mode.DECRYPT, iv);
    }
}
