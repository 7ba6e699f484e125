/*
 * Stand-in for Google Play services' GoogleApiAvailability (Play services can't be had here):
 * it answers that Play services are available.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability
{
	private static final GoogleApiAvailability instance = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance()
	{
		return instance;
	}

	public int isGooglePlayServicesAvailable(Context context)
	{
		return ConnectionResult.SUCCESS;
	}

	//no error can be resolved by the user here
	public boolean isUserResolvableError(int errorCode)
	{
		return false;
	}
}
