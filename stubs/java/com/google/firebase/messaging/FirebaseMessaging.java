/*
 * Stand-in for Firebase Cloud Messaging (it needs Play services and Google's push servers, which
 * can't be had here): it hands this install a token, made once and kept in its preferences.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseMessaging
{
	private final SharedPreferences preferences;

	private FirebaseMessaging(SharedPreferences preferences)
	{
		this.preferences = preferences;
	}

	public static FirebaseMessaging getInstance()
	{
		Context context = FirebaseApp.getInstance().getApplicationContext();
		return new FirebaseMessaging(context.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE));
	}

	public Task<String> getToken()
	{
		String token = preferences.getString("token", null);
		if (token == null)
		{
			token = UUID.randomUUID().toString();
			preferences.edit().putString("token", token).apply();
		}

		return new Task<String>(token);
	}
}
