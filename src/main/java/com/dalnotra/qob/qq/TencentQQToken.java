/*
 * Plain holder for the openid, access token and expiry that BaseUiListener copies from the QQ
 * login reply and QQTokenKeeper stores.
 */
package com.dalnotra.qob.qq;

/**
 * QQ登录返回的token信息
 *
 */
public class TencentQQToken {

    /**
     * QQ用户的openid
     */
    private String openId;


    /**
     * 获取的token密钥
     */
    private String accessToken;
    /**
     * 过期时间
     */
    private String expiresIn;

    public TencentQQToken() {
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }


    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    /**
     * The expiry is kept as the reply's string, with no parsing here.
     */
    public void setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
    }


}
