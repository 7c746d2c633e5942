// Stand-in for Conceal's SharedPrefsBackedKeyChain: random keys made on first use and kept
// (Base64) in the app's SharedPreferences; a fresh random IV on every call.
package com.facebook.crypto.keychain;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

public class SharedPrefsBackedKeyChain implements KeyChain {

    private static final String PREFS = "crypto";
    private static final String CIPHER_KEY = "cipher_key";
    private static final String MAC_KEY = "mac_key";

    private final SharedPreferences prefs;
    private final SecureRandom random = new SecureRandom();

    public SharedPrefsBackedKeyChain(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public synchronized byte[] getCipherKey() {
        return getOrMake(CIPHER_KEY, 16);
    }

    @Override
    public synchronized byte[] getMacKey() {
        return getOrMake(MAC_KEY, 64);
    }

    @Override
    public byte[] getNewIV() {
        byte[] iv = new byte[12];
        random.nextBytes(iv);
        return iv;
    }

    @Override
    public synchronized void destroyKeys() {
        prefs.edit().clear().commit();
    }

    private byte[] getOrMake(String name, int length) {
        String stored = prefs.getString(name, null);
        if (stored != null) {
            return Base64.decode(stored, Base64.DEFAULT);
        }
        byte[] key = new byte[length];
        random.nextBytes(key);
        prefs.edit().putString(name, Base64.encodeToString(key, Base64.NO_WRAP)).commit();
        return key;
    }
}
