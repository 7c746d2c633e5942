// Stand-in for Conceal's KeyChainException: a key chain could not give a key or IV.
package com.facebook.crypto.exception;

public class KeyChainException extends Exception {

    public KeyChainException(String message) {
        super(message);
    }
}
