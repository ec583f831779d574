/*
 * Reads and writes the logged-in session and the user's profile and settings as key-value pairs in
 * one private SharedPreferences file. Each getter and setter opens the file by name on its own
 * call, so any Context of the app works and no instance is kept. A getter for a key that was never
 * written returns its default: "" for text, false for flags and 0 for the count.
 */
package com.brilator.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The session and the user's settings, kept in one SharedPreferences file.
 */
public class AppPreferences {

    /**
     * Renaming this file leaves every user with empty settings, because the stored values remain
     * under the old name.
     */
    private static final String PREFS = "BrilatorPrefs";

    /**
     * MODE_PRIVATE keeps the file to this app; Android caches the instance per name, so opening it
     * on every call is cheap.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Each getter and setter pair must use the same key text; changing one side alone makes reads
     * fall back to the default.
     */
    public static String getAgentID(Context context) {
        return prefs(context).getString("AgentID", "");
    }

    /**
     * apply() updates the in-memory copy at once and writes to disk in the background, so a get
     * right afterwards sees the new value, but a crash before the write can lose it.
     */
    public static void setAgentID(Context context, String value) {
        prefs(context).edit().putString("AgentID", value).apply();
    }

    public static String getAttendingEvent(Context context) {
        return prefs(context).getString("AttendingEvent", "");
    }

    public static void setAttendingEvent(Context context, String value) {
        prefs(context).edit().putString("AttendingEvent", value).apply();
    }

    public static void setCountryCode(Context context, String value) {
        prefs(context).edit().putString("CountryCode", value).apply();
    }

    public static void setCountryId(Context context, String value) {
        prefs(context).edit().putString("CountryId", value).apply();
    }

    public static String getCurrentLocation(Context context) {
        return prefs(context).getString("CurrentLocation", "");
    }

    public static void setCurrentLocation(Context context, String value) {
        prefs(context).edit().putString("CurrentLocation", value).apply();
    }

    public static void setDateOfBirth(Context context, String value) {
        prefs(context).edit().putString("DateOfBirth", value).apply();
    }

    public static String getEmail(Context context) {
        return prefs(context).getString("Email", "");
    }

    public static void setEmail(Context context, String value) {
        prefs(context).edit().putString("Email", value).apply();
    }

    public static void setFirstName(Context context, String value) {
        prefs(context).edit().putString("FirstName", value).apply();
    }

    public static void setGender(Context context, String value) {
        prefs(context).edit().putString("Gender", value).apply();
    }

    /**
     * Defaults to false, so a fresh install is treated as having no global profile.
     */
    public static boolean isGlobalProfileExists(Context context) {
        return prefs(context).getBoolean("GlobalProfileExists", false);
    }

    public static void setGlobalProfileExists(Context context, boolean value) {
        prefs(context).edit().putBoolean("GlobalProfileExists", value).apply();
    }

    public static String getID(Context context) {
        return prefs(context).getString("ID", "");
    }

    public static void setID(Context context, String value) {
        prefs(context).edit().putString("ID", value).apply();
    }

    public static void setISUserOTPVERIFIED(Context context, boolean value) {
        prefs(context).edit().putBoolean("ISUserOTPVERIFIED", value).apply();
    }

    public static String getImage(Context context) {
        return prefs(context).getString("Image", "");
    }

    public static void setImage(Context context, String value) {
        prefs(context).edit().putString("Image", value).apply();
    }

    public static void setIsGpsOn(Context context, boolean value) {
        prefs(context).edit().putBoolean("IsGpsOn", value).apply();
    }

    public static boolean getIsMiniProfileComplete(Context context) {
        return prefs(context).getBoolean("IsMiniProfileComplete", false);
    }

    public static void setIsMiniProfileComplete(Context context, boolean value) {
        prefs(context).edit().putBoolean("IsMiniProfileComplete", value).apply();
    }

    public static void setIsSocialLogin(Context context, boolean value) {
        prefs(context).edit().putBoolean("IsSocialLogin", value).apply();
    }

    public static void setIsWelcomecomplete(Context context, boolean value) {
        prefs(context).edit().putBoolean("IsWelcomecomplete", value).apply();
    }

    public static void setLastName(Context context, String value) {
        prefs(context).edit().putString("LastName", value).apply();
    }

    /**
     * Stored as a long, so it must be read with getLong; reading this key as another type throws
     * ClassCastException.
     */
    public static void setLastrateTime(Context context, long value) {
        prefs(context).edit().putLong("LastrateTime", value).apply();
    }

    public static String getLoginType(Context context) {
        return prefs(context).getString("LoginType", "");
    }

    public static void setLoginType(Context context, String value) {
        prefs(context).edit().putString("LoginType", value).apply();
    }

    /**
     * Returns "" when no mandatory event has been saved, which callers can test with isEmpty.
     */
    public static String getMandatoryEventId(Context context) {
        return prefs(context).getString("MandatoryEventId", "");
    }

    public static void setMandatoryEventId(Context context, String value) {
        prefs(context).edit().putString("MandatoryEventId", value).apply();
    }

    public static void setMobile(Context context, String value) {
        prefs(context).edit().putString("Mobile", value).apply();
    }

    public static String getName(Context context) {
        return prefs(context).getString("Name", "");
    }

    public static void setName(Context context, String value) {
        prefs(context).edit().putString("Name", value).apply();
    }

    public static String getPath(Context context) {
        return prefs(context).getString("Path", "");
    }

    public static void setPath(Context context, String value) {
        prefs(context).edit().putString("Path", value).apply();
    }

    public static String getQbId(Context context) {
        return prefs(context).getString("QbId", "");
    }

    public static void setQbId(Context context, String value) {
        prefs(context).edit().putString("QbId", value).apply();
    }

    public static void setRatingStatus(Context context, boolean value) {
        prefs(context).edit().putBoolean("RatingStatus", value).apply();
    }

    public static void setRefferalCode(Context context, String value) {
        prefs(context).edit().putString("RefferalCode", value).apply();
    }

    /**
     * Reads the same "RefferalCode" key as setRefferalCode, including its spelling.
     */
    public static String getRefferalCode(Context context) {
        return prefs(context).getString("RefferalCode", "");
    }

    /**
     * Returns "" unless something has written "RegCity" into this file.
     */
    public static String getRegCity(Context context) {
        return prefs(context).getString("RegCity", "");
    }

    /**
     * 0 when never set; the value is an int, so it has to be stored with setRemainingMessageCount,
     * not as text.
     */
    public static int getRemainingMessageCount(Context context) {
        return prefs(context).getInt("RemainingMessageCount", 0);
    }

    public static void setRemainingMessageCount(Context context, int value) {
        prefs(context).edit().putInt("RemainingMessageCount", value).apply();
    }

    /**
     * The session token; "" means none is stored.
     */
    public static String getToken(Context context) {
        return prefs(context).getString("Token", "");
    }

    public static void setToken(Context context, String value) {
        prefs(context).edit().putString("Token", value).apply();
    }

    public static String getUniqueCode(Context context) {
        return prefs(context).getString("UniqueCode", "");
    }

    public static void setUniqueCode(Context context, String value) {
        prefs(context).edit().putString("UniqueCode", value).apply();
    }

    public static void setUserLocation(Context context, String value) {
        prefs(context).edit().putString("UserLocation", value).apply();
    }

    /**
     * Defaults to false, so a fresh install counts as logged out until setUserLoggedIn(true) is
     * called.
     */
    public static boolean isUserLoggedIn(Context context) {
        return prefs(context).getBoolean("UserLoggedIn", false);
    }

    public static void setUserLoggedIn(Context context, boolean value) {
        prefs(context).edit().putBoolean("UserLoggedIn", value).apply();
    }

    public static String getUserType(Context context) {
        return prefs(context).getString("UserType", "");
    }

    public static void setUserType(Context context, String value) {
        prefs(context).edit().putString("UserType", value).apply();
    }

    /**
     * Kept as text rather than a number; "" when unset.
     */
    public static String getValidEnglishScore(Context context) {
        return prefs(context).getString("ValidEnglishScore", "");
    }

    public static void setValidEnglishScore(Context context, String value) {
        prefs(context).edit().putString("ValidEnglishScore", value).apply();
    }

}
