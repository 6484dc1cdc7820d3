/*
 * Wraps one private SharedPreferences file, named by a string resource, with typed getters and
 * setters. The encrypted pair runs values through a fresh AesCrypto with its device-derived key
 * and stores Base64 ciphertext, so a value written with putEncryptedString must be read with
 * getEncryptedString. Writes use apply, which updates the in-memory values at once and saves to
 * disk in the background.
 */
package com.zenrebex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenrebex.R;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class PrefsHelper {

    private SharedPreferences prefs;

    public PrefsHelper(Context context){
        prefs = context.getSharedPreferences(context.getResources().getString(R.string.pref_name), Context.MODE_PRIVATE);
    }

    public String getString(String keyString, String defaultValue) {
        return prefs.getString(keyString, defaultValue);
    }

    public void putString(String keyString, String value) {
        prefs.edit().putString(keyString, value).apply();
    }

    /**
     * A missing key reads as false.
     */
    public boolean getBoolean(String keyString){
        return prefs.getBoolean(keyString, false);
    }

    public String getStringOrEmpty(String keyString) {
        return prefs.getString(keyString, "");
    }

    public void putBoolean(String keyString, boolean value){
        prefs.edit().putBoolean(keyString, value).apply();
    }

    public String getEncryptedString(String keyString) {
        String result = prefs.getString(keyString, "");
        try {
            // An empty or missing entry skips decryption and yields an empty string.
            if(!TextUtils.isEmpty(result)) {
                result = new AesCrypto().decrypt(result);
            }else{
                result = "";
            }
        } catch (InvalidKeyException | NoSuchPaddingException | NoSuchAlgorithmException | BadPaddingException | IllegalBlockSizeException | InvalidAlgorithmParameterException | UnsupportedEncodingException e) {
            Logger.logError(this.getClass().getSimpleName() + " getPreferenceStringEncrypted", e.toString());
        }
        return result;
    }

    public void putEncryptedString(String keyString, String value) {
        try {
            // Empty and null values are stored as an empty string without encryption, matching how
            // the getter treats empty entries.
            if(!TextUtils.isEmpty(value)) {
                value = new AesCrypto().encrypt(value);
            }else{
                value = "";
            }
        } catch (InvalidKeyException | NoSuchPaddingException | NoSuchAlgorithmException | BadPaddingException | IllegalBlockSizeException | InvalidAlgorithmParameterException | UnsupportedEncodingException e) {
            Logger.logError(this.getClass().getSimpleName() + " setPreferenceStringEncrypted", e.toString());
        }
        prefs.edit().putString(keyString, value).apply();
    }
}
