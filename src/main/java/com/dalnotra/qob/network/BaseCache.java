/*
 * Keeps one eagerly created wrapper around the application's ACache, so request replies can be
 * read as strings by key and stored with a lifetime in seconds.
 */
package com.dalnotra.qob.network;

import com.mobile.base.cache.ACache;
import com.dalnotra.qob.MyApp;

public class BaseCache {

    private ACache aCache;

    private BaseCache(){
        aCache = ACache.get(MyApp.getContext());
    }

    private static BaseCache instance = new BaseCache();

    static BaseCache getInstance(){
        return instance;
    }

    public String getString(String key){
        return aCache.getAsString(key);
    }

    public void putString(String key, String value, int second){
        aCache.put(key, value, second);
    }
}
