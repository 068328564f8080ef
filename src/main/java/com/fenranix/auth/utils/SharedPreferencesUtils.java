/*
 * Every read and write goes to the private super_sdk file, and getters default to an empty string,
 * which callers treat as logged out. save writes all three values in one apply, visible to reads
 * at once, and encrypts only the account, so it needs gameKey to be set. clear removes every key
 * in the file.
 */
package com.fenranix.auth.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The stored login: sid, session and the account, kept encrypted. */
public class SharedPreferencesUtils {
    private final SharedPreferences preferences;

    public SharedPreferencesUtils(Context context) {
        preferences = context.getSharedPreferences("super_sdk", Context.MODE_PRIVATE);
    }

    public void save(String sid, String account, String session) {
        preferences.edit().putString("sid", sid).putString("account", EncryptionUtils.encrypt(account))
                .putString("session", session).apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }

    public String getSid() {
        return preferences.getString("sid", "");
    }

    public String getSession() {
        return preferences.getString("session", "");
    }

    public String getDecryptAccount() {
        return EncryptionUtils.decrypt(preferences.getString("account", ""));
    }
}
