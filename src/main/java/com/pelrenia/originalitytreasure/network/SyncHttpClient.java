/*
 * Subclass of the library's synchronous client that adds no members of its own.
 */
package com.pelrenia.originalitytreasure.network;

public class SyncHttpClient extends com.loopj.android.http.SyncHttpClient {
}
