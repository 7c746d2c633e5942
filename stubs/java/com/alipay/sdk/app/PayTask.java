// Stand-in for the Alipay SDK PayTask: no payment can be made here, so every pay() answers that
// the user left without paying (resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static final String RESULT_NOT_PAID = "resultStatus={6001};memo={用户中途取消};result={}";

    public PayTask(Activity activity) {
    }

    /**
     * Blocks like the real call (the app runs it off the UI thread) and returns the result
     * string, in the "resultStatus={..};memo={..};result={..}" form.
     */
    public String pay(String payInfo) {
        return RESULT_NOT_PAID;
    }
}
