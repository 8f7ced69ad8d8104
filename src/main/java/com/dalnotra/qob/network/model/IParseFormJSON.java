/*
 * Contract for models that fill themselves from a JSON string and return whether that worked.
 */
package com.dalnotra.qob.network.model;

/**
 * 第一步解析JSON协议包所含的不同对象
 */
public interface IParseFormJSON {

    public abstract boolean parseFromJSON(String str);

}
