package com.torlano.library.model;

import org.json.JSONObject;

public final class PressCategory
{
	private String code; //"" stands for all categories
	private String country; //null when the category is not tied to a country

	private PressCategory(String code, String country)
	{
		this.code = code;
		this.country = country;
	}

	public static PressCategory favoriteCategory()
	{
		return new PressCategory("favoris", null);
	}

	public static PressCategory videoCategory()
	{
		return new PressCategory("video", null);
	}

	public static PressCategory videoCategory(PressCountry country)
	{
		return new PressCategory("video", country.getCode());
	}

	public static PressCategory gpsCategory()
	{
		return new PressCategory("gps", null);
	}

	public static PressCategory savedCategory()
	{
		return new PressCategory("saved", null);
	}

	//category of a menu or config entry, null without a code
	public static PressCategory fromJSONObjectMenu(JSONObject jsonObj)
	{
		if (jsonObj == null || !jsonObj.has("code"))
			return null;

		return new PressCategory(jsonObj.optString("code"), jsonObj.optString("country", null));
	}

	//name of the file caching the posts of the category in the given languages
	public String getCacheFileName(String languages)
	{
		return "category_" + ((country != null) ? country + "_" : "") + code + "_" + ((languages != null) ? languages : "") + ".json";
	}

	public String getCode()
	{
		return code;
	}

	public String getCountry()
	{
		return country;
	}
}
