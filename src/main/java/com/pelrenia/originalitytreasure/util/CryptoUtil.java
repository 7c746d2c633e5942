/*
 * Encrypts a string into an app-private file and reads it back as text, using the
 * com.facebook.crypto Crypto API over a FakeKeyChain and the system native library. Both
 * directions use the same Entity name, so a file written by encrypting can be opened by
 * decrypting. When native crypto is unavailable, encrypting returns without writing anything.
 */
package com.pelrenia.originalitytreasure.util;

import android.content.Context;

import com.facebook.crypto.Crypto;
import com.facebook.crypto.Entity;
import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.exception.KeyChainException;
import com.facebook.crypto.keychain.KeyChain;
import com.facebook.crypto.keychain.SharedPrefsBackedKeyChain;
import com.facebook.crypto.util.SystemNativeCryptoLibrary;
import com.pelrenia.originalitytreasure.App;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class CryptoUtil {

    /**
     * Bound to the stream on both write and read; both methods must use the same value for written
     * files to be readable.
     */
    private static final String ENTITY_NAME = "TEST";

    public static void encrypting(String fileName, String data) throws IOException, KeyChainException, CryptoInitializationException {


        FileOutputStream fos;
        KeyChain keyChain = new FakeKeyChain();
        Crypto crypto = new Crypto(keyChain, new SystemNativeCryptoLibrary());
        // Check for whether the crypto functionality is available
        // This might fail if Android does not load libaries correctly.
        if (!crypto.isAvailable()) {
            // Returns silently, so the caller cannot tell that no file was written.
            return;
        }
        // MODE_PRIVATE replaces any existing file with this name.
        fos = App.getAppContext().openFileOutput(fileName, Context.MODE_PRIVATE);
        boolean done = false;
        try {
            OutputStream outputStream = crypto.getCipherOutputStream(
                    fos,
                    new Entity(ENTITY_NAME));
            // getBytes() uses the default charset, and the reader in convertStreamToString decodes
            // with the default charset too, so the two match.
            outputStream.write(data.getBytes());
            outputStream.close();
            done = true;
        } finally {
            // On any failure before the close completes, the partial file is deleted so no
            // truncated ciphertext remains.
            if (!done) {
                try {
                    fos.close();
                } finally {
                    App.getAppContext().deleteFile(fileName);
                }
            }
        }

    }

    public static String decrypting(String fileName) throws IOException, KeyChainException, CryptoInitializationException {
        FileInputStream fis = App.getAppContext().openFileInput(fileName);
        KeyChain keyChain = new FakeKeyChain();
        Crypto crypto = new Crypto(keyChain, new SystemNativeCryptoLibrary());


        SharedPrefsBackedKeyChain keyChain1 = new SharedPrefsBackedKeyChain(App.getAppContext());
        InputStream fileInputStream = null;
        try {
            fileInputStream = crypto.getCipherInputStream(
                    fis,
                    new Entity(ENTITY_NAME));
        } finally {
            // Closes the raw stream only when the cipher stream could not be created; otherwise
            // convertStreamToString closes it.
            if (fileInputStream == null) {
                fis.close();
            }
        }
        return convertStreamToString(fileInputStream);
    }

    /**
     * Closes the given stream even on failure. A read error, such as a failed integrity check, is
     * thrown rather than returning the text read so far.
     */
    public static String convertStreamToString(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                // Each line gets "\n", so "a\nb" reads back as "a\nb\n" and "\r\n" endings become
                // "\n".
                sb.append(line + "\n");
            }
        } finally {
            is.close();
        }
        return sb.toString();
    }
}
