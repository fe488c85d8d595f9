package com.beldario.appid1507.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

/**
 * Wraps the app's default SharedPreferences. Missing keys read as false, 0 or an empty string. The
 * string set reads as null.
 */
public class MyPreferencesManager {
    // Класс для хранения значений настроек SharedPreferences (стандартный)
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    Context context;
    public MyPreferencesManager(Context context){
        this.context = context;
        settings = PreferenceManager.getDefaultSharedPreferences(this.context);
        // One editor per instance is reused for every save.
        editor = settings.edit();

    }
    public boolean loadBooleanPreferences(String key){
        boolean bol = settings.getBoolean(key, false);
        return bol;
    }
    public float loadFloatPreferences(String key){
        float f = settings.getFloat(key, 0);
        return f;
    }
    public int loadIntPreferences(String key){
        int i = settings.getInt(key, 0);
        return i;

    }
    public long loadLongPreferences(String key){
        long i = settings.getLong(key, 0);
        return i;
    }
    public String loadStringPreferences(String key){
        String s = settings.getString(key, "");
        return s;
    }
    public Set<String> loadStringSet(String key){
        // Unlike the other loaders, this returns null, not an empty value, when the key is absent.
        Set<String> strings = settings.getStringSet(key, null);
        return strings;
    }
    public void saveBooleanPreferences(String key, boolean disableNag){
        editor.putBoolean(key, disableNag);
        // commit writes synchronously on the calling thread. Its success flag is ignored here and
        // in every save below.
        editor.commit();
    }
    public void saveFloatPreferences(String key, float disableNag){
        editor.putFloat(key, disableNag);
        editor.commit();
    }
    public void saveIntPreferences(String key, int disableNag){
        editor.putInt(key, disableNag);
        editor.commit();
    }
    public void saveLongPreferences(String key, long disableNag){
        editor.putLong(key, disableNag);
        editor.commit();
    }
    public void saveStringPreferences(String key, String disableNag){
        editor.putString(key, disableNag);
        editor.commit();
    }
    public void saveStringSet(String key, Set<String> values){
        editor.putStringSet(key, values);
        editor.commit();
    }
}
