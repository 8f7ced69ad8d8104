/*
 * Reports a QQ login's end result: the server reply, or an error text.
 */
package com.dalnotra.qob.qq;

import com.dalnotra.qob.network.model.LoginProtocol;

public interface QQLoginCallback {
    void onSuccess(LoginProtocol response);
    void onError(String error);
}
