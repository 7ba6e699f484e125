/*
 * Static helpers that read and write UTF-8 text in the app's cache and files folders, read raw
 * resources, and parse JSON. Every failure comes back as null, or is ignored on writes, so callers
 * only need null checks.
 */
package com.torlano.library.tools;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JSONDataTools
{
	private JSONDataTools()
	{
	}

	//content of a file of the cache folder, null when missing
	public static String readFileFromCache(Context context, String fileName)
	{
		return readFile(new File(context.getCacheDir(), fileName));
	}

	public static void saveToCache(Context context, String content, String fileName)
	{
		saveFile(new File(context.getCacheDir(), fileName), content);
	}

	//content of a file of the documents folder, null when missing
	public static String readFileFromDocuments(Context context, String fileName)
	{
		return readFile(new File(context.getFilesDir(), fileName));
	}

	public static void saveToDocuments(Context context, String content, String fileName)
	{
		saveFile(new File(context.getFilesDir(), fileName), content);
	}

	//content of the raw resource of the given name, null when missing
	public static String readFileFromResource(Context context, String name)
	{
		// getIdentifier returns 0 when no raw resource has that name.
		int id = context.getResources().getIdentifier(name, "raw", context.getPackageName());
		if (id == 0)
			return null;

		try (InputStream in = context.getResources().openRawResource(id))
		{
			return readStream(in);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Null for null input or malformed JSON, never an exception.
	 */
	public static JSONObject getJsonObject(String content)
	{
		if (content == null)
			return null;

		try
		{
			return new JSONObject(content);
		}
		catch (JSONException e)
		{
			return null;
		}
	}

	public static JSONArray getJsonArray(String content)
	{
		if (content == null)
			return null;

		try
		{
			return new JSONArray(content);
		}
		catch (JSONException e)
		{
			return null;
		}
	}

	/**
	 * jsonObj must not be null; only the exact string "OK" counts.
	 */
	public static boolean isStatusOK(JSONObject jsonObj)
	{
		return "OK".equals(jsonObj.optString("status"));
	}

	/**
	 * Bytes are collected whole and decoded once, so a multi-byte UTF-8 character split across two
	 * reads still decodes correctly.
	 */
	static String readStream(InputStream in) throws java.io.IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);

		return out.toString("UTF-8");
	}

	/**
	 * A missing file and a failed read both give null.
	 */
	private static String readFile(File file)
	{
		if (!file.exists())
			return null;

		try (InputStream in = new FileInputStream(file))
		{
			return readStream(in);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Replaces any existing file. Failures are swallowed, so the caller cannot tell whether the
	 * write happened.
	 */
	private static void saveFile(File file, String content)
	{
		try (OutputStream out = new FileOutputStream(file))
		{
			out.write(content.getBytes(StandardCharsets.UTF_8));
		}
		catch (Exception e)
		{
		}
	}
}
