// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app): no payment is made. pay() answers as the
// real SDK does when the user cancels: "resultStatus={6001};memo={用户取消};result={}" (unpaid).
// Test hook: PayTask.setTestResult(String) — only a test's own call may set another answer (e.g. a paid
// "resultStatus={9000};..."); it holds until the test sets null again.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static final String UNPAID = "resultStatus={6001};memo={用户取消};result={}";
    private static volatile String sTestResult;

    /** For tests only: the answer pay() gives from now on; null restores the unpaid answer. */
    public static void setTestResult(String result) {
        sTestResult = result;
    }

    public PayTask(Activity activity) {
    }

    /**
     * Returns at once on any thread; the real pay() blocks until its payment screens close.
     */
    public String pay(String orderInfo) {
        String result = sTestResult;
        return result != null ? result : UNPAID;
    }
}
