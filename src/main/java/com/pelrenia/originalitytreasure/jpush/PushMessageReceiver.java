package com.pelrenia.originalitytreasure.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrenia.originalitytreasure.model.MessageObserver;

/**
 * The app's JPush custom receiver: a custom message that JPush delivers
 * (action cn.jpush.android.intent.MESSAGE_RECEIVED) is broadcast again as
 * MessageObserver.MESSAGE_RECEIVED_ACTION with its message and extras, for the screens that
 * observe it.
 */
public class PushMessageReceiver extends BroadcastReceiver {

    // Names used by the JPush SDK.
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Intent msgIntent = new Intent(MessageObserver.MESSAGE_RECEIVED_ACTION);
            msgIntent.putExtra(MessageObserver.KEY_MESSAGE, intent.getStringExtra(EXTRA_MESSAGE));
            msgIntent.putExtra(MessageObserver.KEY_EXTRAS, intent.getStringExtra(EXTRA_EXTRA));
            context.sendBroadcast(msgIntent);
        }
    }
}
