/*
 * Holds the app id that QQLoginHelper passes to Tencent.createInstance.
 */
package com.dalnotra.qob.qq;

public class QQConstants {

    public static final String APP_KEY = "YOUR_QQ_APP_ID";// 设定为申请的appid

}
