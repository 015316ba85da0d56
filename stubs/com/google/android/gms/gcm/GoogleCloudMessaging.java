package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Plain stand-in for Google Cloud Messaging (a push service, not rebuilt): register(senderId)
 * answers one registration token for this install, made once and kept in its preferences.
 */
public class GoogleCloudMessaging {

    private final SharedPreferences preferences;

    private GoogleCloudMessaging(Context context) {
        preferences = context.getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String senderId) {
        String key = "token_" + senderId;
        if (!preferences.contains(key)) {
            preferences.edit().putString(key, senderId + ":" + UUID.randomUUID()).commit();
        }
        return preferences.getString(key, null);
    }
}
