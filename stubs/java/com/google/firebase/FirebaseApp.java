/*
 * Stand-in for Firebase's FirebaseApp (Firebase needs Play services and Google's servers, which
 * can't be had here): it keeps the application context for the other stand-ins.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp
{
	private static FirebaseApp instance;

	private final Context context;

	private FirebaseApp(Context context)
	{
		this.context = context.getApplicationContext();
	}

	public static FirebaseApp initializeApp(Context context)
	{
		instance = new FirebaseApp(context);
		return instance;
	}

	public static FirebaseApp getInstance()
	{
		if (instance == null)
			throw new IllegalStateException("FirebaseApp is not initialized");

		return instance;
	}

	public Context getApplicationContext()
	{
		return context;
	}
}
