/*
 * Stores app wall state and per-package gift counts in two private SharedPreferences files,
 * reached through a lazily created singleton. Callers get the instance with getInstance and must
 * call init with a Context before any getter or setter, because every accessor uses a preference
 * field that only init fills. The first file holds the app wall data string, the clicked and
 * update package name strings, the last update time and a second-URL flag. The second file maps
 * package names to integer counts.
 */
package com.prisario.appwall;

import android.content.Context;
import android.content.SharedPreferences;

public class AppWallPreferences {

    /**
     * Created on the first getInstance call and reused from this static field afterwards.
     */
    private static AppWallPreferences instance;

    private SharedPreferences mPreferences;
    private SharedPreferences mPreferences2;

    public static AppWallPreferences getInstance() {
        if (instance == null) {
            instance = new AppWallPreferences();
        }
        return instance;
    }

    private AppWallPreferences() {

    }

    /**
     * Each file is opened only while its field is still null, so later calls, even with another
     * Context, keep the first handles.
     */
    public void init(Context context) {

        if (mPreferences == null) {
            mPreferences = context.getSharedPreferences("music_preference", Context.MODE_PRIVATE);
        }

        if (mPreferences2 == null) {
            mPreferences2 = context.getSharedPreferences("preference_gift_count", Context.MODE_PRIVATE);
        }
    }


    private String getAppWallDataPreferenceKey() {
        return "preference_appwall_data";
    }

    /**
     * apply updates memory at once and writes to disk in the background, so this returns without
     * waiting for the file write.
     */
    public void setAppWallDataPreferenceValue(String data) {
        mPreferences.edit().putString(getAppWallDataPreferenceKey(), data).apply();
    }

    /**
     * Returns null until a value has been stored.
     */
    public String getAppWallDataPreferenceValue() {
        return mPreferences.getString(getAppWallDataPreferenceKey(), null);
    }


    private String getClickedPackageNamesPreferenceKey() {
        return "preference_clicked_packagenames";
    }

    public void setClickedPackageNamesPreferenceValue(String data) {
        mPreferences.edit().putString(getClickedPackageNamesPreferenceKey(), data).apply();
    }

    public String getClickedPackageNamesPreferenceValue() {
        return mPreferences.getString(getClickedPackageNamesPreferenceKey(), null);
    }


    private String getUpdatePackageNamesPreferenceKey() {
        return "preference_update_packagenames";
    }

    public void setUpdatePackageNamesPreferenceValue(String data) {
        mPreferences.edit().putString(getUpdatePackageNamesPreferenceKey(), data).apply();
    }

    public String getUpdatePackageNamesPreferenceValue() {
        return mPreferences.getString(getUpdatePackageNamesPreferenceKey(), null);
    }


    private String getLastUpdatePreferenceKey() {
        return "preference_last_appwall_update";
    }

    public void setLastUpdatePreferenceValue(long time) {
        mPreferences.edit().putLong(getLastUpdatePreferenceKey(), time).apply();
    }

    public long getLastUpdatePreferenceValue() {
        return mPreferences.getLong(getLastUpdatePreferenceKey(), 0);
    }


    private String getIsUseSecondUrlPreferenceKey() {
        return "preference_is_use_secondurl";
    }

    public void setIsUseSecondUrlPreferenceValue(boolean isUseSecondUrl) {
        mPreferences.edit().putBoolean(getIsUseSecondUrlPreferenceKey(), isUseSecondUrl).apply();
    }

    /**
     * Reads false until the flag has been saved.
     */
    public boolean getIsUseSecondUrlPreferenceValue() {
        return mPreferences.getBoolean(getIsUseSecondUrlPreferenceKey(), false);
    }


    /**
     * The package name itself is the key in the second file, and an unknown package reads as 0.
     */
    public int getGiftShowCountValue(String packageName) {
        return mPreferences2.getInt(packageName, 0);
    }

    /**
     * commit writes synchronously, unlike the apply used for the first file, so the count is on
     * disk when this returns.
     */
    public void setGiftShowCountValue(String packagename, int count) {
        mPreferences2.edit().putInt(packagename, count).commit();
    }

    public void removeGiftShowCountValue(String packagename) {
        mPreferences2.edit().remove(packagename).commit();
    }

    /**
     * Removes every package count from the second file and leaves the first file untouched.
     */
    public void clearGiftShowCountValue() {
        mPreferences2.edit().clear().commit();
    }
}
