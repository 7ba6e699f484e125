/*
 * Records a favorite channel by editor, ident and country rather than by channel number, plus
 * whether pushes are off. It converts to and from JSON with the keys "editor", "id", "country" and
 * "nopush".
 */
package com.torlano.library.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class PressFavorite
{
	private String editor; //identifier of the channel's editor
	private String indent; //identifier of the channel
	private String country;
	private boolean noPush;

	private PressFavorite()
	{
	}

	public PressFavorite(PressChannel channel, boolean noPush)
	{
		this.editor = channel.getEditor();
		this.indent = channel.getIdent();
		this.country = channel.getCountry();
		this.noPush = noPush;
	}

	public static PressFavorite fromJSONObject(JSONObject jsonObj)
	{
		// Both "editor" and "id" must be non-empty, otherwise null.
		if (jsonObj == null || jsonObj.optString("editor").length() == 0 || jsonObj.optString("id").length() == 0)
			return null;

		PressFavorite favorite = new PressFavorite();
		favorite.editor = jsonObj.optString("editor");
		favorite.indent = jsonObj.optString("id");
		favorite.country = jsonObj.optString("country", null);
		favorite.noPush = jsonObj.optBoolean("nopush");
		return favorite;
	}

	public JSONObject getJSONObject()
	{
		try
		{
			JSONObject obj = new JSONObject();
			obj.put("editor", editor);
			obj.put("id", indent);
			// org.json's put drops the key when the value is null, so a null country is left out
			// and reads back as null through optString's default.
			obj.put("country", country);
			obj.put("nopush", noPush);
			return obj;
		}
		catch (JSONException e)
		{
			// Null here means the object could not be built; callers get no partial result.
			return null;
		}
	}

	public String getEditor()
	{
		return editor;
	}

	public String getIndent()
	{
		return indent;
	}

	public String getCountry()
	{
		return country;
	}

	public boolean getNoPush()
	{
		return noPush;
	}

	public void setNoPush(boolean noPush)
	{
		this.noPush = noPush;
	}
}
