/*
 * Groups, under one country code, the categories and channels that PressConfig.fromJSONObject
 * appends to the lists this class returns.
 */
package com.torlano.library.model;

import java.util.ArrayList;

public final class PressCountry
{
	private final String code;
	private final ArrayList<PressCategory> categories = new ArrayList<PressCategory>();
	private final ArrayList<PressChannel> channels = new ArrayList<PressChannel>();

	public PressCountry(String code)
	{
		this.code = code;
	}

	public String getCode()
	{
		return code;
	}

	public ArrayList<PressCategory> getCategories()
	{
		return categories;
	}

	public ArrayList<PressChannel> getChannels()
	{
		return channels;
	}
}
