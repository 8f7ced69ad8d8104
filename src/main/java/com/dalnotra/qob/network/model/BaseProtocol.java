/*
 * Response parsers extend this class. parseFromJSON checks the envelope's code and then hands the
 * whole object to the subclass's parseFromJSONProtocol. What getErrorDetail returns depends on how
 * far parsing got: the default network text, the server's errorDetail, or the parse-failure text.
 */
package com.dalnotra.qob.network.model;

import org.apache.http.Header;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * Base of every response parser. The envelope agreed with the server is
 * success: {"code":0,"data":{...}}, failure: {"code":<not 0>,"errorDetail":"<text for the user>"}.
 * The subclass parses the whole object (it reads "data").
 */
public abstract class BaseProtocol implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Kept when no body was parsed at all (an HTTP or network failure).
     */
    private String errorDetail = "网络连接失败";

    /**
     * Transient, so the headers are dropped when the object is serialized.
     */
    private transient Header[] headers;

    public abstract boolean parseFromJSONProtocol(JSONObject obj);

    /**
     * Returns false, with the text for getErrorDetail, when the envelope reports a failure or the
     * body cannot be parsed; otherwise the subclass's result. Never throws.
     */
    public boolean parseFromJSON(String body) {
        if (body == null) {
            return false;
        }
        try {
            JSONObject obj = new JSONObject(body);
            // A missing code reads as -1 and so counts as a failure.
            if (obj.optInt("code", -1) != 0) {
                errorDetail = obj.optString("errorDetail", "请求失败");
                return false;
            }
            if (parseFromJSONProtocol(obj)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the subclass returns false or anything throws, including malformed JSON.
        errorDetail = "数据解析失败";
        return false;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public void setHeader(Header[] headers) {
        this.headers = headers;
    }
}
