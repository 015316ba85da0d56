/*
 * Keeps this device's push settings in private preferences and mirrors them to the push service.
 * init must run first, because it sets the preferences, sender id and service URL that the other
 * methods use. Registration returns a token through onRegistered. Every setter writes its
 * preference, then queues sync on the single worker, which posts the whole current state as a
 * form. sync reads the preferences only when its task runs, so changes made before a token exists
 * go out with the first registered sync.
 */
package com.lansavio.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Client of the Lansavio push service. The device's token, provider, alias, tags and notifications
 * switch are kept in the app's preferences and, once a token is known, sent to the push service on
 * every change. Settings come from the manifest's meta-data: com.lansavio.push.SENDER_ID and
 * com.lansavio.push.SERVICE_URL.
 */
public class Lansavio {

    /**
     * Eager singleton. The static setters act on it, so they too depend on init having run.
     */
    private static final Lansavio instance = new Lansavio();
    // One thread keeps registration and the updates that follow it in order.
    static final ExecutorService worker = Executors.newSingleThreadExecutor();

    private Context context;
    private SharedPreferences preferences;
    private String senderId;
    private String serviceUrl;

    public static Lansavio sharedInstance() {
        return instance;
    }

    static Context getContext() {
        return instance.context;
    }

    public void init(Context context) {
        // Keeps the application context, so the static singleton never holds on to the calling
        // activity.
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences("lansavio", Context.MODE_PRIVATE);
        try {
            Bundle metaData = this.context.getPackageManager()
                    .getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Read as a plain object and turned to text, since the platform may store a
            // numeric-looking value as a number, where getString would return null. An absent key
            // becomes the text null.
            senderId = String.valueOf(metaData.get("com.lansavio.push.SENDER_ID"));
            serviceUrl = metaData.getString("com.lansavio.push.SERVICE_URL");
        } catch (PackageManager.NameNotFoundException e) {
            // Rethrown unchecked, so callers of init need no try block.
            throw new IllegalStateException(e);
        }
    }

    public void registerForRemoteNotifications() {
        // The provider fetches the token on the worker, then calls onRegistered.
        new PBRegisterGCM().register(senderId);
    }

    void onRegistered(String token, String provider) {
        // apply updates the in-memory preferences at once, so the sync queued next already sees
        // the new token.
        preferences.edit().putString("token", token).putString("provider", provider).apply();
        sync();
    }

    public static void setAlias(String alias) {
        instance.preferences.edit().putString("alias", alias).apply();
        instance.sync();
    }

    public static void removeAlias() {
        instance.preferences.edit().remove("alias").apply();
        instance.sync();
    }

    public static void tag(String tag) {
        instance.updateTags(tag, true);
    }

    public static void untag(String tag) {
        instance.updateTags(tag, false);
    }

    private void updateTags(String tag, boolean add) {
        // Copied into a new TreeSet because the set from getStringSet must not be modified; it
        // also keeps tags sorted. Adding a tag already present or removing one that is absent
        // still rewrites and syncs.
        Set<String> tags = new TreeSet<>(preferences.getStringSet("tags", Collections.<String>emptySet()));
        if (add) {
            tags.add(tag);
        } else {
            tags.remove(tag);
        }
        preferences.edit().putStringSet("tags", tags).apply();
        sync();
    }

    public void toggleNotifications(boolean enabled) {
        preferences.edit().putBoolean("enabled", enabled).apply();
        sync();
    }

    /**
     * Sends the device's current state, read when the worker gets to it; nothing before a token.
     */
    private void sync() {
        // Tasks run one at a time in queue order, so each post carries state at least as new as
        // the one before.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                String token = preferences.getString("token", null);
                // Before registration there is nothing to send. The stored values go out with the
                // sync that onRegistered queues.
                if (token == null) {
                    return;
                }
                // Every value is URL-encoded. An unset provider or alias is sent as empty, and
                // enabled defaults to true. For example, tags {segunda, primera} are sent as
                // tags=primera%2Csegunda.
                String form = "token=" + encode(token)
                        + "&provider=" + encode(preferences.getString("provider", ""))
                        + "&alias=" + encode(preferences.getString("alias", ""))
                        + "&tags=" + encode(TextUtils.join(",", new TreeSet<>(preferences.getStringSet("tags", Collections.<String>emptySet()))))
                        + "&enabled=" + preferences.getBoolean("enabled", true);
                try {
                    // serviceUrl must end with a slash, since device is appended directly.
                    HttpURLConnection connection = (HttpURLConnection) new URL(serviceUrl + "device").openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(form.getBytes(StandardCharsets.UTF_8));
                    }
                    // Any answer other than 200 is only logged, and nothing is retried. The next
                    // change sends the full state again.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        Log.e("Lansavio", "push service answered " + connection.getResponseCode());
                    }
                    connection.disconnect();
                } catch (IOException e) {
                    Log.e("Lansavio", "push service unreachable", e);
                }
            }
        });
    }

    /**
     * URLEncoder declares UnsupportedEncodingException, which is an IOException. UTF-8 is always
     * available, so the exception is rethrown unchecked.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
