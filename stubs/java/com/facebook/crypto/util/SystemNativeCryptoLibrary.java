// Stand-in for Conceal's SystemNativeCryptoLibrary. The real one loads Conceal's native code,
// which no JVM host can load; this stand-in's Crypto uses javax.crypto instead, so there is
// nothing to load.
package com.facebook.crypto.util;

public class SystemNativeCryptoLibrary implements NativeCryptoLibrary {

    @Override
    public void ensureCryptoLoaded() {
    }
}
