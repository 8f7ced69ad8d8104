/*
 * Reads the description, download URL and version text from "data".
 */
package com.dalnotra.qob.network.model;

import java.io.Serializable;

import org.json.JSONObject;

@SuppressWarnings("serial")
public class CheckVersionProtocol extends BaseProtocol implements Serializable {
	private static final long serialVersionUID = -13353423107527532L;

	public String desc;
	public String appUrl;
	public String version;

	@Override
	public boolean parseFromJSONProtocol(JSONObject jsonObj) {
		if (jsonObj != null) {
			try {
				JSONObject data = jsonObj.optJSONObject("data");

				// A missing "data" throws, is caught and returns false. Missing keys inside it
				// give empty strings, and the method still returns true.
				desc = data.optString("description");

				appUrl = data.optString("app_url");

				version = data.optString("version");
				return true;
			} catch (Exception e) {
			}
		}
		return false;
	}
}
