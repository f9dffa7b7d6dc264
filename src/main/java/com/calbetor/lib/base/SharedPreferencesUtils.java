/*
 * Wraps one private SharedPreferences file with chainable put, remove and clear calls that share a
 * single lazily created Editor, and getters that read straight from the file. Changes are staged
 * until apply() is called, so a get made before then still returns the old value.
 */
package com.calbetor.lib.base;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SharedPreferencesUtils {

    private SharedPreferences preferences;
    /**
     * Kept across calls so staged changes build up; after apply the same editor is reused for the
     * next batch.
     */
    private SharedPreferences.Editor editor = null;

    /**
     * 打开指定文件名的SharedPreferences
     * 
     * @param context
     * @param fileName
     *            文件名
     */
    public SharedPreferencesUtils(Context context, String fileName) {
        // MODE_PRIVATE limits the file to this app.
        preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public SharedPreferencesUtils put(String key, String value) {
        getEditor().putString(key, value);
        return this;
    }

    public SharedPreferencesUtils put(String key, int value) {
        getEditor().putInt(key, value);
        return this;
    }

    public SharedPreferencesUtils put(String key, boolean value) {
        getEditor().putBoolean(key, value);
        return this;
    }

    public SharedPreferencesUtils put(String key, float value) {
    	getEditor().putFloat(key, value);
    	return this;
    }
    public SharedPreferencesUtils put(String key, long value) {
    	getEditor().putLong(key, value);
    	return this;
    }

    public SharedPreferencesUtils apply() {
        // apply updates the in-memory values at once and writes them to disk in the background.
        getEditor().apply();
        return this;
    }

    public String get(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public int get(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public boolean get(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }
    
    public long get(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }
    public float get(String key, float defValue) {
    	return preferences.getFloat(key, defValue);
    }

    public SharedPreferencesUtils clear() {
        // On apply, Android runs a staged clear before the other staged edits whatever the call
        // order, so clear().put(k, v).apply() keeps the new value.
        getEditor().clear();
        return this;
    }

    public SharedPreferencesUtils remove(String key) {
        getEditor().remove(key);
        return this;
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public Map getAll(){
        return preferences.getAll();
    }

    /**
     * 获取编辑对象
     */
    private SharedPreferences.Editor getEditor() {
        // Created on first write, so an instance that is only read never creates an editor.
        if (editor == null) {
            editor = preferences.edit();
        }
        return editor;
    }
}
