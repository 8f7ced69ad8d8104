/*
 * Keeps each proxy field under its own key in the private "proxy" preferences and reads them fresh
 * on every call, so edits count at once. applyProxy and setProxy share isUsable, so the JVM
 * properties and new request clients agree on when a proxy is set.
 */
package com.dalnotra.qob.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dalnotra.qob.MyApp;
import com.loopj.android.http.AsyncHttpClient;

/**
 * The proxy setting of ProxySettingActivity: host, port and on/off kept in SharedPreferences.
 * applyProxy points the JVM's HTTP traffic (image loading) at it; setProxy does the same for each
 * new request client.
 */
public class ProxyHelper {

    /**
     * One eagerly made shared instance. It holds no state of its own; everything lives in
     * preferences.
     */
    private static ProxyHelper instance = new ProxyHelper();

    public static ProxyHelper getInstance() {
        return instance;
    }

    private SharedPreferences getPreferences() {
        return MyApp.getContext().getSharedPreferences("proxy", Context.MODE_PRIVATE);
    }

    public String getIp() {
        return getPreferences().getString("ip", "");
    }

    public void setIp(String ip) {
        getPreferences().edit().putString("ip", ip).apply();
    }

    public String getPort() {
        return getPreferences().getString("port", "");
    }

    public void setPort(String port) {
        getPreferences().edit().putString("port", port).apply();
    }

    public boolean isEnable() {
        return getPreferences().getBoolean("enable", false);
    }

    public void setEnable(boolean enable) {
        getPreferences().edit().putBoolean("enable", enable).apply();
    }

    /**
     * Sets http.proxyHost/http.proxyPort while the proxy is on and usable, clears them otherwise.
     */
    public void applyProxy() {
        // Clearing the properties when the proxy is unusable stops an old host from staying in
        // effect after the proxy is switched off or emptied.
        if (isUsable()) {
            System.setProperty("http.proxyHost", getIp());
            System.setProperty("http.proxyPort", getPort());
        } else {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /**
     * Routes a fresh request client through the proxy while it is on.
     */
    public void setProxy(AsyncHttpClient client) {
        if (isUsable()) {
            // This line is reached only after isUsable has seen a digits-only, non-empty port. A
            // client made while the proxy is off keeps its direct connection even if the proxy is
            // turned on later.
            client.setProxy(getIp(), Integer.parseInt(getPort()));
        }
    }

    private boolean isUsable() {
        // isDigitsOnly is true for an empty string, so the emptiness check is what rejects "".
        // With the proxy enabled and a host set, a port of "" is unusable, "80a" fails the digits
        // test, and "8080" passes.
        return isEnable() && !TextUtils.isEmpty(getIp()) && TextUtils.isDigitsOnly(getPort())
                && !TextUtils.isEmpty(getPort());
    }
}
