// Stand-in for Conceal's CryptoInitializationException: the cipher could not be set up.
package com.facebook.crypto.exception;

public class CryptoInitializationException extends Exception {

    public CryptoInitializationException(Throwable cause) {
        super(cause);
    }
}
