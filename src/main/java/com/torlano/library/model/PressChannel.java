/*
 * Holds one channel read from the config's channel list. Numbers, identifiers, language, category
 * and place strings come from JSON. Favorite, push and editor-object fields start at their
 * defaults and are filled afterwards, such as by PressConfig.fromJSONObject, which links each
 * channel to its editor.
 */
package com.torlano.library.model;

import org.json.JSONObject;

public final class PressChannel
{
	private int num; //channel's number, posts refer to it
	private String editor; //identifier of editor
	private String ident; //identifier of channel inside its editor
	private String lang;
	private String catego;
	private String catego2;
	private String ville;
	private String dept;
	private String country;
	private boolean video;
	private boolean nouveau;

	/**
	 * Not read from JSON; these keep their defaults until a caller sets them.
	 */
	private boolean isFavori = false;
	private boolean noPush = false;
	private PressEditor editorObj = null;

	/**
	 * Returns null when num is 0 or missing, or when editor or ident is empty. optString gives ""
	 * for the other absent string keys, so lang, catego and the like are never null.
	 */
	public static PressChannel fromJSONObject(JSONObject jsonObj)
	{
		if (jsonObj == null || jsonObj.optInt("num") == 0 || jsonObj.optString("editor").length() == 0 || jsonObj.optString("ident").length() == 0)
			return null;

		PressChannel channel = new PressChannel();
		channel.num = jsonObj.optInt("num");
		channel.editor = jsonObj.optString("editor");
		channel.ident = jsonObj.optString("ident");
		channel.lang = jsonObj.optString("lang");
		channel.catego = jsonObj.optString("catego");
		channel.catego2 = jsonObj.optString("catego2");
		channel.ville = jsonObj.optString("ville");
		channel.dept = jsonObj.optString("dept");
		// Country alone defaults to null, which getCacheFileName and PressConfig's editor lookup
		// treat as "no country".
		channel.country = jsonObj.optString("country", null);
		channel.video = jsonObj.optBoolean("video");
		channel.nouveau = jsonObj.optBoolean("nouveau");
		return channel;
	}

	//name of the file caching the posts of the channel
	public String getCacheFileName()
	{
		// For example country "TN", editor "carthage" and ident "une" give
		// "channel_TN_carthage_une.json". Without a country this becomes
		// "channel_carthage_une.json".
		return "channel_" + ((country != null) ? country + "_" : "") + editor + "_" + ident + ".json";
	}

	public int getNum()
	{
		return num;
	}

	public String getEditor()
	{
		return editor;
	}

	public String getIdent()
	{
		return ident;
	}

	public String getLang()
	{
		return lang;
	}

	public String getCatego()
	{
		return catego;
	}

	public String getCatego2()
	{
		return catego2;
	}

	public String getVille()
	{
		return ville;
	}

	public String getDept()
	{
		return dept;
	}

	public String getCountry()
	{
		return country;
	}

	public boolean isVideo()
	{
		return video;
	}

	public boolean isNouveau()
	{
		return nouveau;
	}

	public boolean getIsFavori()
	{
		return isFavori;
	}

	public void setIsFavori(boolean isFavori)
	{
		this.isFavori = isFavori;
	}

	public void setNoPush(boolean noPush)
	{
		this.noPush = noPush;
	}

	public PressEditor getEditorObj()
	{
		return editorObj;
	}

	public void setEditorObj(PressEditor editorObj)
	{
		this.editorObj = editorObj;
	}
}
