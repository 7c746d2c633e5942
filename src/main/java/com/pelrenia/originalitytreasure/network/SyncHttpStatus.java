/*
 * Holds a constant for the failure where a host cannot be resolved.
 */
package com.pelrenia.originalitytreasure.network;

public class SyncHttpStatus {
	// 连接不到地址
	public final static String HOST_LINK_FAILURE = "can_t resolve host";
}
