package com.dalnotra.qob.weibo;

import com.dalnotra.qob.network.model.LoginProtocol;

/**
 * Receives the outcome of a Weibo login, either the server's login result or an error message.
 */
public interface WeiBoLoginCallback {
	public void onSuccess(LoginProtocol profile);
	public void onError(String errorMessage);
}
