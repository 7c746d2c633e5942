package com.pelrenia.originalitytreasure.util;

import com.facebook.crypto.keychain.KeyChain;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * The app's fixed key chain of CryptoUtil: the same keys on every run and
 * install, so the stored user file can always be read back; only the IV is new each time.
 */
public class FakeKeyChain implements KeyChain {

    private static final byte[] CIPHER_KEY = "OriginalityTrsKy".getBytes();
    private static final byte[] MAC_KEY = Arrays.copyOf(CIPHER_KEY, 64);

    private final SecureRandom mRandom = new SecureRandom();

    @Override
    public byte[] getCipherKey() {
        return CIPHER_KEY;
    }

    @Override
    public byte[] getMacKey() {
        return MAC_KEY;
    }

    @Override
    public byte[] getNewIV() {
        byte[] iv = new byte[12];
        mRandom.nextBytes(iv);
        return iv;
    }

    @Override
    public void destroyKeys() {
    }
}
