/*
 * Holds an editor's identifier and country from a JSON entry. An empty or absent "ident" yields
 * null, and an absent "country" becomes null.
 */
package com.torlano.library.model;

import org.json.JSONObject;

public final class PressEditor
{
	private String ident; //editor's identifier
	private String country; //editor's country, null when the app has only one

	public static PressEditor fromJSONObject(JSONObject jsonObj)
	{
		if (jsonObj == null || jsonObj.optString("ident").length() == 0)
			return null;

		PressEditor editor = new PressEditor();
		editor.ident = jsonObj.optString("ident");
		editor.country = jsonObj.optString("country", null);
		return editor;
	}

	public String getIdent()
	{
		return ident;
	}

	public String getCountry()
	{
		return country;
	}
}
