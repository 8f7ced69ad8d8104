/*
 * Reads the response to a home-screen request into several fields. The banner array fills list,
 * appVersion fills appVersionModel, ad fills the ad fields, and hint fills hint1 to hint9. Fields
 * are filled in that order. A failure partway through leaves the earlier ones filled, even though
 * the method returns false.
 */
package com.dalnotra.qob.network.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class BannerAndHintProtocol extends BaseProtocol implements Serializable {

	private static final long serialVersionUID = -13353423107527533L;

	public ArrayList<BannerModel> list = new ArrayList<BannerModel>();

	public AppVersionModel appVersionModel = new AppVersionModel();

	public String adUrl;

    public String productId;

    public String productName;
    public int type;

	public String hint1;
	public String hint2;
	public String hint3;
	public String hint4;
	public String hint5;
	public String hint6;
	public String hint7;
	public String hint8;
	public String hint9;

	@Override
	public boolean parseFromJSONProtocol(JSONObject jsonObj) {
		// A null response skips parsing and returns false.
		if (jsonObj != null) {
			try {
				JSONObject data = jsonObj.optJSONObject("data");
				JSONArray as = data.optJSONArray("banner");
				JSONObject appVersion = data.optJSONObject("appVersion");
                JSONObject ad = data.optJSONObject("ad");
				// banner, appVersion and ad are optional. Each is skipped when absent.
				if (as != null) {
					for (int i = 0; i < as.length(); i++) {
						BannerModel model = new BannerModel();
						// getJSONObject throws when an element is not an object, which makes the
						// whole parse return false.
						model.parseFromJSON(as.getJSONObject(i).toString());
						list.add(model);
					}
				}

				if (appVersion != null) {
					appVersionModel.parseFromJSON(appVersion.toString());
				}

				if (ad != null) {
                    adUrl = ad.optString("image");
                    productId = ad.optString("productId");
                    productName = ad.optString("title");
                    // type defaults to 1 when the ad has no "type" key.
                    type = ad.optInt("type",1);
                }

				// getJSONObject throws when "hint" is missing. That exception is caught and
				// returns false, so hint is required, and the null check below never sees null.
				JSONObject hint = data.getJSONObject("hint");
				if (hint != null) {
					hint1 = hint.optString("p_1");
					hint2 = hint.optString("p_2");
					hint3 = hint.optString("p_3");
					hint4 = hint.optString("p_4");
					hint5 = hint.optString("p_5");
					hint6 = hint.optString("p_6");
					hint7 = hint.optString("p_7");
					hint8 = hint.optString("p_8");
					hint9 = hint.optString("p_9");
				}
				return true;
			} catch (Exception e) {
			}
		}
		return false;
	}

}
