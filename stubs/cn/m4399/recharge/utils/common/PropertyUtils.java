/*
 * Stand-in for the settings helper of the maker's separate recharge SDK, which no registry serves:
 * one SharedPreferences file for each file name and property name.
 */
package cn.m4399.recharge.utils.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class PropertyUtils {
    private final SharedPreferences preferences;

    public PropertyUtils(Context context, String fileName, String propertyName) {
        preferences = context.getSharedPreferences(fileName + "." + propertyName, Context.MODE_PRIVATE);
    }

    public String getProperty(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public String getProperty(String key) {
        return getProperty(key, null);
    }

    public void setProperty(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public void setProperties(HashMap<String, String> values) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.commit();
    }
}
