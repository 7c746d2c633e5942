/*
 * Relays in-app message broadcasts to a single listener as formatted text. The constructor only
 * builds the receiver; registerMessageBroadcastReceiver stores the listener and registers the
 * receiver with the context, and unRegisterMessageBroadcastReceiver must later be called on that
 * same context.
 */
package com.pelrenia.originalitytreasure.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pelrenia.originalitytreasure.jpush.JPushUtil;

public class MessageObserver {
	
	
	
	public interface OnReceiveMessageListener {
		public void onReceive(String messageStr);
	}

	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	public static final String MESSAGE_RECEIVED_ACTION = "com.pelrenia.originalitytreasure.MESSAGE_RECEIVED_ACTION";

	public MessageObserver(Context context){
		mContext = context;
		messageBroadcastReceiver = new MessageBroadcastReceiver();
	}

	public void registerMessageBroadcastReceiver(OnReceiveMessageListener onReceiveMessageListener) {
		this.onReceiveMessageListener = onReceiveMessageListener;
		IntentFilter filter = new IntentFilter();
		// The high priority only affects this receiver's place when a broadcast is sent ordered; a
		// normal broadcast reaches every matching receiver regardless.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		mContext.registerReceiver(messageBroadcastReceiver, filter);
	}
	
	
	/**
	 * Android throws IllegalArgumentException if the receiver is not currently registered, so call
	 * this only after a register call and not twice in a row.
	 */
	public void unRegisterMessageBroadcastReceiver(){
		mContext.unregisterReceiver(messageBroadcastReceiver);
	}

	private MessageBroadcastReceiver messageBroadcastReceiver;
	private OnReceiveMessageListener onReceiveMessageListener;
	
	private Context mContext;

	private class MessageBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String message = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append( "message : " + message + "\n");
				if (!JPushUtil.isEmpty(extras)) {
					showMsg.append("extras : " + extras + "\n");
				}
				// For a message extra of "hi" this passes "message : hi\n"; a missing message
				// extra gives "message : null\n". The listener is assigned in register, before the
				// receiver can get any broadcast.
				onReceiveMessageListener.onReceive(showMsg.toString());
			}
		}

	}

}
