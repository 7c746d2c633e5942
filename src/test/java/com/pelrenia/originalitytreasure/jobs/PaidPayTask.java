package com.pelrenia.originalitytreasure.jobs;

import com.alipay.sdk.app.PayTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * For the tests alone: a billing stand-in that answers paid, so the app's paid path runs. Use with
 * {@code @Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay.sdk.app")}.
 */
@Implements(PayTask.class)
public class PaidPayTask {

    @Implementation
    protected String pay(String payInfo) {
        return "resultStatus={9000};memo={};result={}";
    }
}
