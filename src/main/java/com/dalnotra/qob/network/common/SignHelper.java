/*
 * Computes a request signature. getTokens merges GET parameters, POST parameters and any query
 * string in the URL into one map. getSign then builds a sorted, URL-encoded key=value string from
 * that map and hashes it twice with Md5, adding the TOKEN constant each time. For a repeated key,
 * POST values replace GET values, and URL query values replace both.
 */
package com.dalnotra.qob.network.common;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 请求参数 sign 签名
 * 
 */
public class SignHelper {

	// 签名密钥
	private static final String TOKEN = "<SIGN_TOKEN>";

	/**
	 * getParams and postParams must be non-null, because putAll throws a NullPointerException on
	 * null.
	 */
	public static String getTokens(String url, Map<String, String> getParams, Map<String, String> postParams) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.putAll(getParams);
		hashMap.putAll(postParams);
		// indexOf("?") > 0 skips a '?' at index 0, so a URL like "?a=1" adds no parameters.
		if (!TextUtils.isEmpty(url) && url.indexOf("?") > 0) {
			int start = url.indexOf("?") + 1;
			int end = url.length();
			String paramstoken = url.substring(start, end);
			if (paramstoken.contains("=")) {

				if (paramstoken.contains("&")) {
					int len = 0;
					String[] allParams = paramstoken.split("&");
					len = allParams.length;
					for (int i = 0; i < len; i++) {
						// "k=v" splits into two parts and keeps v. "k=", a bare "k" and "k=v=w" go
						// to the else branch and store k with an empty value. Values are stored
						// exactly as they appear in the URL.
						if (allParams[i].split("=").length == 2) {
							String key = allParams[i].split("=")[0];
							String value = allParams[i].split("=")[1];
							hashMap.put(key, value);
						} else {
							String key = allParams[i].split("=")[0];
							String value = "";
							hashMap.put(key, value);
						}
					}
				} else {
					// A single pair follows the same rules as each pair in the loop above.
					if (paramstoken.split("=").length == 2) {
						String key = paramstoken.split("=")[0];
						String value = paramstoken.split("=")[1];
						hashMap.put(key, value);
					} else {
						String key = paramstoken.split("=")[0];
						String value = "";
						hashMap.put(key, value);
					}
				}
			}
		}
		return getSign(hashMap);
	}

	/**
	 * token 算法
	 */
	private static String getSign(HashMap<String, String> params) {
		String sign;
		sign = getEncodeString(params);
		// An empty map produces an empty string, so "1=1" is hashed in its place.
		if (TextUtils.isEmpty(sign)) {
			sign = "1=1";
		}
		sign = sign + TOKEN;
		// For the encoded string "a=1" the result is md5(md5("a=1" + TOKEN) + TOKEN).
		sign = Md5.md5s(Md5.md5s(sign) + TOKEN);
		return sign;
	}

	private static String getEncodeString(HashMap<String, String> params) {
		Iterator<String> it = params.keySet().iterator();
		ArrayList<String> al = new ArrayList<String>();
		while (it.hasNext()) {
			al.add(it.next());
		}

		// Keys are sorted in case-sensitive natural order, so the signature does not depend on
		// HashMap iteration order.
		Collections.sort(al);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < al.size(); i++) {
			String key = al.get(i);
			sb.append(key);
			sb.append("=");
			String item = null;
			try {
				// Spaces, newlines and tabs are removed before encoding. URLEncoder leaves '*' as
				// is, so the next line turns it into %2A. A null value throws, the throw is
				// caught, and the string "null" is appended.
				item = URLEncoder.encode(params.get(key).replaceAll(" ", "").replaceAll("\n", "").replaceAll("\t", ""),
						"UTF-8");
				item = item.replaceAll("\\*", "%2A");

			} catch (UnsupportedEncodingException e) {
			} catch (NullPointerException e) {
			}
			// Pairs are joined with no separator, giving for example "a=1b=2".
			sb.append(item);
		}
		return sb.toString();
	}
}
