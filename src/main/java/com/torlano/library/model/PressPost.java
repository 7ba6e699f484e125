/*
 * Holds a post's id, channel number, date string, title and link, read from and written back to
 * JSON under the same keys. It is Serializable so lists of posts can be stored as objects in
 * files.
 */
package com.torlano.library.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class PressPost implements Serializable
{
	/**
	 * A fixed version id lets previously written post files still deserialize after compatible
	 * changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private int channelId; //number of the post's channel
	private String dateStr; //YYYY-MM-DD hh:mm:ss (GMT)
	private String title;
	private String link;

	//post of a JSON object, null without an id
	public static PressPost postFromJSONObject(JSONObject jsonObj)
	{
		// A post with a missing or 0 id is rejected. A missing "chan" leaves channelId at 0, which
		// matches no channel.
		if (jsonObj == null || jsonObj.optInt("id") == 0)
			return null;

		PressPost post = new PressPost();
		post.id = jsonObj.optInt("id");
		post.channelId = jsonObj.optInt("chan");
		post.dateStr = jsonObj.optString("date");
		post.title = jsonObj.optString("title");
		post.link = jsonObj.optString("link");
		return post;
	}

	public JSONObject getJSONObject()
	{
		try
		{
			JSONObject obj = new JSONObject();
			// Uses the same keys as postFromJSONObject, so a post round-trips through JSON.
			obj.put("id", id);
			obj.put("chan", channelId);
			obj.put("date", dateStr);
			obj.put("title", title);
			obj.put("link", link);
			return obj;
		}
		catch (JSONException e)
		{
			return null;
		}
	}

	public int getId()
	{
		return id;
	}

	public int getChannelId()
	{
		return channelId;
	}

	public void setChannelId(int channelId)
	{
		this.channelId = channelId;
	}

	public String getDateStr()
	{
		return dateStr;
	}
}
