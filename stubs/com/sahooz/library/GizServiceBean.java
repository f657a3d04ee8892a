// Stand-in for com.sahooz.library.GizServiceBean (the country picker library is not served
// here): a country, by name and dialling code, whose Gizwits cloud the user signs in to.
package com.sahooz.library;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class GizServiceBean implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The countries PickActivity offers; the first is the default. */
	static final String[][] COUNTRIES = {
			{"China", "+86"},
			{"United States", "+1"},
			{"United Kingdom", "+44"},
			{"Germany", "+49"},
			{"Japan", "+81"},
	};

	private String name;
	private String code;

	GizServiceBean(String name, String code) {
		this.name = name;
		this.code = code;
	}

	public static GizServiceBean getDefaultCountry() {
		return new GizServiceBean(COUNTRIES[0][0], COUNTRIES[0][1]);
	}

	/** Falls back to the default country when the text is no bean. */
	public static GizServiceBean fromJson(String json) {
		try {
			JSONObject o = new JSONObject(json);
			return new GizServiceBean(o.getString("name"), o.getString("code"));
		} catch (JSONException e) {
			return getDefaultCountry();
		}
	}

	public String toJson() {
		try {
			return new JSONObject().put("name", name).put("code", code).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}
}
