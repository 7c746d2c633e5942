// Stand-in for Conceal's NativeCryptoLibrary: the library Crypto makes sure is loaded before use.
package com.facebook.crypto.util;

import com.facebook.crypto.exception.CryptoInitializationException;

public interface NativeCryptoLibrary {

    void ensureCryptoLoaded() throws CryptoInitializationException;
}
