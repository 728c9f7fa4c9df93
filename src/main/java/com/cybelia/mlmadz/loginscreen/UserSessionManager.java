/*
 * Stores and reads the logged-in user's id in a private SharedPreferences file named UserSession.
 * createUserLoginSession writes it under usr_id, and getUserDetails returns it in a fresh map,
 * holding null when no id has been saved.
 */
package com.cybelia.mlmadz.loginscreen;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Keeps the logged-in user's id in the app's SharedPreferences.
 * Every screen reads it through getUserDetails().get("usr_id").
 */
public class UserSessionManager {

    private static final String PREF_NAME = "UserSession";
    public static final String KEY_USER_ID = "usr_id";

    private SharedPreferences pref;

    public UserSessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void createUserLoginSession(String userId) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getUserDetails call right after sees the new id.
        pref.edit().putString(KEY_USER_ID, userId).apply();
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_USER_ID, pref.getString(KEY_USER_ID, null));
        return user;
    }
}
