/*
 * Process-wide singleton over two SharedPreferences files. One file holds the app wall's cached
 * data, the clicked and update package-name strings, a last-update time and a second-URL flag. The
 * other holds an integer show count per package name, with the package name itself as key. init
 * must run with a Context before any getter or setter, because both preference fields stay null
 * until then. Every write uses apply, so it returns before the value reaches disk.
 */
package com.prisario.appwall.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppWallPreferences {
	private static AppWallPreferences instance;
	private SharedPreferences mPreferences;
	private SharedPreferences mGiftCountPreferences;

	public static AppWallPreferences getInstance() {
		if (instance == null)
			instance = new AppWallPreferences();
		return instance;
	}

	private AppWallPreferences() {

	}

	/**
	 * Each file is opened only while its field is still null, so later calls keep the preferences
	 * from the first Context.
	 */
	public void init(Context context) {
		if (mPreferences == null)
			mPreferences = context.getSharedPreferences("music_preference", Context.MODE_PRIVATE);
		if (mGiftCountPreferences == null)
			mGiftCountPreferences = context.getSharedPreferences("preference_gift_count", Context.MODE_PRIVATE);
	}

	private String getAppWallDataPreferenceKey() {
		return "preference_appwall_data";
	}

	/**
	 * The value is stored as an opaque string; the getter returns null until something has been
	 * written.
	 */
	public void setAppWallDataPreferenceValue(String value) {
		mPreferences.edit().putString(getAppWallDataPreferenceKey(), value).apply();
	}

	public String getAppWallDataPreferenceValue() {
		return mPreferences.getString(getAppWallDataPreferenceKey(), null);
	}

	private String getClickedPackageNamesPreferenceKey() {
		return "preference_clicked_packagenames";
	}

	/**
	 * Both package-name lists are kept as single strings, so callers must join and split them
	 * themselves.
	 */
	public void setClickedPackageNamesPreferenceValue(String value) {
		mPreferences.edit().putString(getClickedPackageNamesPreferenceKey(), value).apply();
	}

	public String getClickedPackageNamesPreferenceValue() {
		return mPreferences.getString(getClickedPackageNamesPreferenceKey(), null);
	}

	private String getUpdatePackageNamesPreferenceKey() {
		return "preference_update_packagenames";
	}

	public void setUpdatePackageNamesPreferenceValue(String value) {
		mPreferences.edit().putString(getUpdatePackageNamesPreferenceKey(), value).apply();
	}

	public String getUpdatePackageNamesPreferenceValue() {
		return mPreferences.getString(getUpdatePackageNamesPreferenceKey(), null);
	}

	private String getLastUpdatePreferenceKey() {
		return "preference_last_appwall_update";
	}

	public void setLastUpdatePreferenceValue(long value) {
		mPreferences.edit().putLong(getLastUpdatePreferenceKey(), value).apply();
	}

	public long getLastUpdatePreferenceValue() {
		// Returns 0 when no time has ever been stored.
		return mPreferences.getLong(getLastUpdatePreferenceKey(), 0l);
	}

	private String getIsUseSecondUrlPreferenceKey() {
		return "preference_is_use_secondurl";
	}

	public void setIsUseSecondUrlPreferenceValue(boolean value) {
		mPreferences.edit().putBoolean(getIsUseSecondUrlPreferenceKey(), value).apply();
	}

	public boolean getIsUseSecondUrlPreferenceValue() {
		// Defaults to false when never set.
		return mPreferences.getBoolean(getIsUseSecondUrlPreferenceKey(), false);
	}

	/**
	 * A package with no stored entry reads as 0.
	 */
	public int getGiftShowCountValue(String packageName) {
		return mGiftCountPreferences.getInt(packageName, 0);
	}

	public void setGiftShowCountValue(String packageName, int countValue) {
		mGiftCountPreferences.edit().putInt(packageName, countValue).apply();
	}

	/**
	 * Removing a key makes the next read return 0 again.
	 */
	public void removeGiftShowCountValue(String packageName) {
		mGiftCountPreferences.edit().remove(packageName).apply();
	}
	
	/**
	 * Drops every package's count at once and leaves the first preference file untouched.
	 */
	public void clearGiftShowCountValue() {
		mGiftCountPreferences.edit().clear().apply();
	}
}
