/*
 * Supplies one app's fixed configuration through the AppInterface contract. Every override returns
 * a compile-time constant or literal, so the values cannot change at run time and the class keeps
 * no mutable state. Any caller holding an AppInterface reference can read ad unit identifiers,
 * analytics and push keys, country and subdomain codes, and feature switches such as night mode,
 * right-to-left layout and language handling through it.
 */
package com.torlano.tunis;

import com.torlano.library.model.AppInterface;

public final class App implements AppInterface {
    private static final String APP_COUNTRY = "TN";
    private static final String SUB_DOMAIN = "tn";
    private static final String PUSH_ID = "YOUR_PUSH_SENDER_ID";

    private static final String FB_APP_ID = "YOUR_FACEBOOK_APP_ID";
    private static final String ADMOB_ID = "YOUR_ADMOB_BANNER_ID";
    /**
     * MEDIATION_ID is assigned from ADMOB_ID, so getMediationId and getBannerId return the same
     * string, and editing ADMOB_ID changes both.
     */
    private static final String MEDIATION_ID = ADMOB_ID;
    private static final String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";
    private static final String INTERSTITIAL_ID = "YOUR_ADMOB_INTERSTITIAL_ID";
    private static final String REWARD_ID = "YOUR_ADMOB_REWARD_ID";
    private static final String FLURRY_ID = "YOUR_FLURRY_API_KEY";

    /**
     * Each of these switches is returned unchanged by its matching getter below, so flipping a
     * value here is the only edit needed to change what callers see.
     */
    private static final boolean MANAGE_LIVES = false;
    private static final boolean MANAGE_REWARD = true;
    private static final boolean SUPPORT_NIGHT_MODE = true;
    private static final boolean SUPPORT_RTL = true;
    private static final boolean MANAGE_LANGUAGES = true;
    /**
     * The languages are stored as one string with no separator, and getLanguages returns it as is,
     * so splitting it is left to whoever reads it.
     */
    private static final String LANGUAGES = "fraren";
    private static final boolean MULTI_COUNTRY = false;
    private static final boolean MANAGE_LOCATION = false;
    private static final boolean MANAGE_NOTIFICATION_IMAGE = false;
    private static final boolean USE_ARABIC_NUMBER = false;

    @Override
    public boolean isManagingReward() {
        return MANAGE_REWARD;
    }

    @Override
    public boolean isManagingLives() {
        return MANAGE_LIVES;
    }

    @Override
    public boolean isManagingNotificationImage() {
        return MANAGE_NOTIFICATION_IMAGE;
    }

    @Override
    public boolean isUsingArabicNumbers() {
        return USE_ARABIC_NUMBER;
    }

    @Override
    public String getFacebookId() {
        return FB_APP_ID;
    }

    @Override
    public String getBannerId() {
        return ADMOB_ID;
    }

    @Override
    public String getMediationId() {
        return MEDIATION_ID;
    }

    @Override
    public String getInterstitialId() {
        return INTERSTITIAL_ID;
    }

    @Override
    public String getRewardId() {
        return REWARD_ID;
    }

    @Override
    public String getFlurryId() {
        return FLURRY_ID;
    }

    @Override
    public String getPushId() {
        return PUSH_ID;
    }

    @Override
    public String getAppCountry() {
        return APP_COUNTRY;
    }

    @Override
    public boolean isSupportingNightMode() {
        return SUPPORT_NIGHT_MODE;
    }

    @Override
    public boolean isSupportingRTL() {
        return SUPPORT_RTL;
    }

    @Override
    public boolean isManagingLanguages() {
        return MANAGE_LANGUAGES;
    }

    @Override
    public String getLanguages() {
        return LANGUAGES;
    }

    @Override
    public String getSubDomain() {
        return SUB_DOMAIN;
    }

    @Override
    public boolean isMultiCountry() {
        return MULTI_COUNTRY;
    }

    @Override
    public boolean isManagingLocation() {
        return MANAGE_LOCATION;
    }

    @Override
    public String getBuild() {
        // Returns a literal rather than reading BuildConfig.BUILD, so the two build strings are
        // kept separately.
        return "3897";
    }

    @Override
    public String getFlavor() {
        return "google";
    }

    @Override
    public int getAppId() {
        // The numeric app identifier is a literal, like the flavor above, not one of the constant
        // fields.
        return 4;
    }
}
