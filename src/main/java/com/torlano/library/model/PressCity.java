/*
 * Holds a city code and its coordinates read from a JSON entry.
 */
package com.torlano.library.model;

import org.json.JSONObject;

public final class PressCity
{
	private String code;
	private double latitude;
	private double longitude;

	public static PressCity fromJSONObject(JSONObject jsonObj)
	{
		// An entry without a non-empty code yields null.
		if (jsonObj == null || jsonObj.optString("code").length() == 0)
			return null;

		PressCity city = new PressCity();
		city.code = jsonObj.optString("code");
		// optDouble gives NaN, not 0, when "lat" or "long" is absent.
		city.latitude = jsonObj.optDouble("lat");
		city.longitude = jsonObj.optDouble("long");
		return city;
	}

	public String getCode()
	{
		return code;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}
}
