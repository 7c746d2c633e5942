/*
 * Parses the raw payment string once, in the constructor, into a status and a result; either stays
 * null if absent.
 */
package com.pelrenia.originalitytreasure.model;

import android.text.TextUtils;

/**
 * 支付宝 PayTask.pay 的结果，格式为 resultStatus={9000};memo={...};result={...}。
 * resultStatus：9000 支付成功，8000 处理中，其他为失败。
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        // An empty or null input leaves both fields null.
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        // Keys are matched by prefix within each ';'-separated part; memo and any other keys are
        // ignored.
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus=")) {
                resultStatus = getValue(part, "resultStatus");
            } else if (part.startsWith("result=")) {
                result = getValue(part, "result");
            }
        }
    }

    /**
     * 取出 key={value} 中的 value
     */
    private String getValue(String part, String key) {
        String prefix = key + "={";
        // Takes the text between "key={" and the last '}'. For "resultStatus={9000}", the prefix
        // length is 14 and lastIndexOf gives 18, yielding "9000".
        return part.substring(prefix.length(), part.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
