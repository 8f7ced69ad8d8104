/*
 * Holds one request's name, its post, get and file parameters, and its cache policy, which
 * BaseClient reads when sending it. A new request does not cache; setCacheSecond switches it to
 * time-limited caching and setCacheWhenNoNet to offline caching.
 */
package com.dalnotra.qob.network;

import java.io.File;
import java.util.HashMap;

/**
 * basic request setting
 */
public class BaseRequest {

    public static final int TIME_HOUR = 3600;
    /**
     * 30 days in seconds: 30 × 24 × 3600 = 2,592,000.
     */
    public static final int TIME_MONTH = 30 * 24 * TIME_HOUR;

    /**
     * request name
     */
    private String requestName;

    private HashMap<String, String> postParams = new HashMap<>();
    private HashMap<String, File> fileParams = new HashMap<>();

    //---- cache
    private CacheType cacheType = CacheType.NO_CACHE;
    private int cacheSecond = TIME_HOUR;

    private HashMap<String, String> getParams = new HashMap<>();

    public int getCacheSecond() {
        return cacheSecond;
    }

    public enum CacheType {
        NO_CACHE,
        TIME_CACHE,
        CACHE_WHEN_NO_NET
    }

    public BaseRequest(String requestName) {
        this.requestName = requestName;
    }

    public String getRequestName() {
        return requestName;
    }

    public void putPostParams(String key, String value) {
        postParams.put(key, value);
    }

    /**
     * Numbers are stored in their Java string form, so 3 becomes "3" and 1.5 becomes "1.5".
     */
    public void putPostParams(String key, double value) {
        putPostParams(key, value + "");
    }

    public void putPostParams(String key, int value) {
        putPostParams(key, value + "");
    }

    public void putPostParams(String key, float value) {
        putPostParams(key, value + "");
    }

    public void putPostParams(String key, long value) {
        putPostParams(key, value + "");
    }

    public void putGetParams(String key, String value) {
        getParams.put(key, value);
    }

    public void putFileParams(String key, File file) {
        fileParams.put(key, file);
    }

    public HashMap<String, File> getFileParams() {
        return fileParams;
    }

    /**
     * The getters return the live maps, so changes made through them alter the request.
     */
    public HashMap<String, String> postParams() {
        return postParams;
    }

    public HashMap<String, String> getParams() {
        return getParams;
    }

    /**
     * Also turns on TIME_CACHE; whichever of this and setCacheWhenNoNet is called last sets both
     * the type and the lifetime.
     */
    public void setCacheSecond(int second){
        setCacheType(CacheType.TIME_CACHE);
        cacheSecond = second;
    }

    private void setCacheType(CacheType cacheType) {
        this.cacheType = cacheType;
    }

    public CacheType getCacheType(){
        return cacheType;
    }

    public void setCacheWhenNoNet(){
        setCacheType(CacheType.CACHE_WHEN_NO_NET);
        // Offline copies are kept for a month.
        cacheSecond = TIME_MONTH;
    }
}
