/*
 * Splits Alipay's answer on ";" and keeps the resultStatus and result values; memo and any other
 * parts are dropped.
 */
package com.dalnotra.qob.utils.pay;

import android.text.TextUtils;

/**
 * Alipay's answer text: resultStatus={9000};memo={...};result={...}. "9000" is paid, "8000" is
 * waiting for confirmation.
 */
public class PayResult {

    /**
     * Both fields stay null when the text is empty or lacks that part.
     */
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            // "resultStatus" also starts with "result", so it must be tested first; otherwise its
            // value would land in result.
            if (part.startsWith("resultStatus")) {
                resultStatus = getValue(part, "resultStatus");
            } else if (part.startsWith("result")) {
                result = getValue(part, "result");
            }
        }
    }

    private String getValue(String part, String key) {
        String prefix = key + "={";
        if (!part.startsWith(prefix) || !part.endsWith("}")) {
            // A part without the key={...} shape gives "" rather than null.
            return "";
        }
        // For "resultStatus={9000}", the prefix "resultStatus={" is 14 characters, so
        // substring(14, length - 1) yields "9000".
        return part.substring(prefix.length(), part.length() - 1);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
