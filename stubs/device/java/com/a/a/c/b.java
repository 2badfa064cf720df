/*
 * Stand-in for the UTDID device-id library (com.a.a.c.b of the maker's obfuscated jar), which
 * is not served by any registry. b.a(Context) hands out the device's id holder: a random id made
 * once and kept in the app's SharedPreferences.
 */
package com.a.a.c;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class b {

    private static final String PREFS = "utdid";
    private static final String KEY = "id";

    private b() {
    }

    public static synchronized a_2 a(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY, id).commit();
        }
        return new a_2(id);
    }
}
