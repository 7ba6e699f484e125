package com.torlano.library.tools;

import android.content.Context;

import java.io.File;

/*
 * Holds the images downloaded by the app in a folder of the cache
 */
public final class ImageLoader
{
	private final File cacheDir;

	public ImageLoader(Context context)
	{
		cacheDir = new File(context.getCacheDir(), "images");
	}

	//delete every cached image
	public void clearCache()
	{
		File[] files = cacheDir.listFiles();
		if (files == null)
			return;

		for (File file : files)
			file.delete();
	}
}
