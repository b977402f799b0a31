/*
 * Returns a random UUID made on the first call and the stored one on every later call or launch.
 */
package com.fendatra.aprender.marketing.digital1464013941;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

// This install's id: made at random on the first start and kept in the app's private preferences
public class InstallTracker {

    public static String getInstallId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("install", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so a second call in the same process already sees this id.
            prefs.edit().putString("id", id).apply();
        }
        return id;
    }
}
