/*
 * Declares the settings each app hands to the shared library. These cover feature switches,
 * advertising and service identifiers, country, language and night-mode or right-to-left support,
 * build and flavor strings, and a numeric app id. Every member is a plain getter.
 */
package com.torlano.library.model;

/*
 * Per-app settings, implemented by the class App of each app's package
 */
public interface AppInterface
{
	boolean isManagingReward();

	boolean isManagingLives();

	boolean isManagingNotificationImage();

	boolean isUsingArabicNumbers();

	String getFacebookId();

	String getBannerId();

	String getMediationId();

	String getInterstitialId();

	String getRewardId();

	String getFlurryId();

	String getPushId();

	String getAppCountry();

	boolean isSupportingNightMode();

	boolean isSupportingRTL();

	boolean isManagingLanguages();

	String getLanguages();

	String getSubDomain();

	boolean isMultiCountry();

	boolean isManagingLocation();

	String getBuild();

	String getFlavor();

	int getAppId();
}
