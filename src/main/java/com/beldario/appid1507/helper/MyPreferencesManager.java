/*
 * A thin wrapper over the app's default SharedPreferences with typed load and save calls. A
 * missing key loads as false, 0 or an empty string, except for the string set, which loads as
 * null. Each save writes synchronously with commit.
 */
package com.beldario.appid1507.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

public class MyPreferencesManager {
    // Класс для хранения значений настроек SharedPreferences (стандартный)
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    Context context;
    public MyPreferencesManager(Context context){
        this.context = context;
        settings = PreferenceManager.getDefaultSharedPreferences(this.context);
        // One editor is made here, and every save on this instance goes through it.
        editor = settings.edit();

    }
    public boolean loadBooleanPreferences(String key){
        return settings.getBoolean(key, false);
    }
    public float loadFloatPreferences(String key){
        return settings.getFloat(key, 0);
    }
    public int loadIntPreferences(String key){
        return settings.getInt(key, 0);

    }
    public long loadLongPreferences(String key){
        return settings.getLong(key, 0);
    }
    public String loadStringPreferences(String key){
        return settings.getString(key, "");
    }
    public Set<String> loadStringSet(String key){
        // The returned set belongs to SharedPreferences and must not be modified; copy it before
        // changing it and saving it back.
        return settings.getStringSet(key, null);
    }
    public void saveBooleanPreferences(String key, boolean value){
        editor.putBoolean(key, value);
        // commit blocks until the write finishes and its boolean result is ignored here, so a call
        // on the UI thread holds that thread for the write.
        editor.commit();
    }
    public void saveFloatPreferences(String key, float value){
        editor.putFloat(key, value);
        editor.commit();
    }
    public void saveIntPreferences(String key, int value){
        editor.putInt(key, value);
        editor.commit();
    }
    public void saveLongPreferences(String key, long value){
        editor.putLong(key, value);
        editor.commit();
    }
    public void saveStringPreferences(String key, String value){
        editor.putString(key, value);
        editor.commit();
    }
    public void saveStringSet(String key, Set<String> values){
        editor.putStringSet(key, values);
        editor.commit();
    }
}
