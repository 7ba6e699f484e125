/*
 * Builds the whole app configuration from one JSON object, in a fixed order. Editors are parsed
 * first so each channel can be linked to its editor. Channels come next so each country can
 * collect the channels carrying its code. Then come categories, cities and the ad identifiers.
 * Malformed or incomplete entries are dropped one by one rather than failing the whole parse; only
 * a null object returns null.
 */
package com.torlano.library.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PressConfig
{
	private final ArrayList<PressEditor> editors = new ArrayList<PressEditor>();
	/**
	 * Channels whose editor is not found keep a null editor object.
	 */
	private final ArrayList<PressChannel> channels = new ArrayList<PressChannel>(); //each joined to its editor
	private final ArrayList<PressCategory> categories = new ArrayList<PressCategory>();
	private final ArrayList<PressCountry> countries = new ArrayList<PressCountry>();
	private final ArrayList<PressCity> cities = new ArrayList<PressCity>();

	private String admobPublisherID;
	private String admobInterstitialID;
	private String admobMediationID;
	private String admobRewardID; //"" when the reward is disabled

	private boolean haveCategoryAll = false; //menus have an entry for all categories

	public static PressConfig fromJSONObject(JSONObject jsonObj)
	{
		if (jsonObj == null)
			return null;

		PressConfig config = new PressConfig();
		JSONArray arr = jsonObj.optJSONArray("editors");
		// A missing array leaves the list empty; a null or rejected element is skipped.
		for (int i = 0; arr != null && i < arr.length(); ++i)
		{
			PressEditor editor = PressEditor.fromJSONObject(arr.optJSONObject(i));
			if (editor != null)
				config.editors.add(editor);
		}

		arr = jsonObj.optJSONArray("channels");
		for (int i = 0; arr != null && i < arr.length(); ++i)
		{
			PressChannel channel = PressChannel.fromJSONObject(arr.optJSONObject(i));
			if (channel != null)
			{
				// When the channel has no country, the first editor with that ident is taken
				// whatever its country.
				channel.setEditorObj(config.getEditorWithCode(channel.getCountry(), channel.getEditor()));
				config.channels.add(channel);
			}
		}

		config.addCategories(jsonObj.optJSONArray("categories"), config.categories);

		arr = jsonObj.optJSONArray("countries");
		for (int i = 0; arr != null && i < arr.length(); ++i)
		{
			JSONObject jsonCountry = arr.optJSONObject(i);
			// Country entries need a non-empty code.
			if (jsonCountry == null || jsonCountry.optString("code").length() == 0)
				continue;

			PressCountry country = new PressCountry(jsonCountry.optString("code"));
			config.addCategories(jsonCountry.optJSONArray("categories"), country.getCategories());
			// Each country scans every channel. A channel lists under each country entry with the
			// same code, and duplicate codes all end up in the list, though countryWithCode
			// returns only the first.
			for (PressChannel channel : config.channels)
			{
				if (country.getCode().equals(channel.getCountry()))
					country.getChannels().add(channel);
			}
			config.countries.add(country);
		}

		arr = jsonObj.optJSONArray("cities");
		for (int i = 0; arr != null && i < arr.length(); ++i)
		{
			PressCity city = PressCity.fromJSONObject(arr.optJSONObject(i));
			if (city != null)
				config.cities.add(city);
		}

		// Each ad id is null when its key is absent, and "" when the key holds an empty string.
		config.admobPublisherID = jsonObj.optString("admob_banner", null);
		config.admobInterstitialID = jsonObj.optString("admob_interstitial", null);
		config.admobMediationID = jsonObj.optString("admob_mediation", null);
		config.admobRewardID = jsonObj.optString("admob_reward", null);
		return config;
	}

	/**
	 * Adds entries to the given list in order, skipping those that fromJSONObjectMenu rejects for
	 * lacking a code.
	 */
	private void addCategories(JSONArray arr, ArrayList<PressCategory> list)
	{
		for (int i = 0; arr != null && i < arr.length(); ++i)
		{
			PressCategory category = PressCategory.fromJSONObjectMenu(arr.optJSONObject(i));
			if (category != null)
				list.add(category);
		}
	}

	public ArrayList<PressEditor> getEditors()
	{
		return editors;
	}

	public ArrayList<PressChannel> getChannels()
	{
		return channels;
	}

	public ArrayList<PressCategory> getCategories()
	{
		return categories;
	}

	public ArrayList<PressCity> getCities()
	{
		return cities;
	}

	/**
	 * Passing a null country makes the search match on ident alone.
	 */
	public PressEditor getEditorWithCode(String code)
	{
		return getEditorWithCode(null, code);
	}

	//editor with the given identifier, of the given country unless it is null
	public PressEditor getEditorWithCode(String country, String code)
	{
		for (PressEditor editor : editors)
		{
			// First match in list order wins. With editors "sahel" of "TN" and "sahel" of "DZ",
			// asking for ("DZ", "sahel") returns the second one.
			if (editor.getIdent().equals(code) && (country == null || country.equals(editor.getCountry())))
				return editor;
		}

		return null;
	}

	/**
	 * Linear search that returns the first channel with that number. Channels with num 0 are never
	 * stored, so 0 always gives null.
	 */
	public PressChannel getChannelWithNum(int num)
	{
		for (PressChannel channel : channels)
		{
			if (channel.getNum() == num)
				return channel;
		}

		return null;
	}

	/**
	 * Returns the first country with that code, or null.
	 */
	public PressCountry countryWithCode(String code)
	{
		for (PressCountry country : countries)
		{
			if (country.getCode().equals(code))
				return country;
		}

		return null;
	}

	public void setHaveCategoryAll(boolean haveCategoryAll)
	{
		this.haveCategoryAll = haveCategoryAll;
	}

	public String getAdmobPublisherID()
	{
		return admobPublisherID;
	}

	public String getAdmobInterstitialID()
	{
		return admobInterstitialID;
	}

	public String getAdmobMediationID()
	{
		return admobMediationID;
	}

	public String getAdmobRewardID()
	{
		return admobRewardID;
	}
}
