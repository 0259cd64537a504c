// Stand-in for Firebase Remote Config (Google Firebase SDK, not served here). The server is a JSON
// object file {"key": value, ...} named by the system property "firebase.remoteconfig.file";
// fetchAndActivate reads it and makes its values the active REMOTE values. A key without a value
// answers "" from the STATIC source. The app sets no in-app defaults, so the DEFAULT source never answers.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseRemoteConfig {
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_REMOTE = 2;

    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private volatile Map<String, String> activeValues = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /** Fetches the server's values and activates them; the result is whether the active values changed. */
    public Task<Boolean> fetchAndActivate() {
        String path = System.getProperty("firebase.remoteconfig.file");
        Map<String, String> fetched = new HashMap<>();
        try {
            if (path == null) throw new IllegalStateException("no firebase.remoteconfig.file");
            JSONObject json = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                fetched.put(key, json.get(key).toString());
            }
        } catch (Exception e) {
            System.out.println("FirebaseRemoteConfig fetchAndActivate " + path + " failed: " + e);
            return Tasks.forException(e);
        }
        boolean changed = !fetched.equals(activeValues);
        activeValues = fetched;
        System.out.println("FirebaseRemoteConfig fetchAndActivate " + path + " " + fetched);
        return Tasks.forResult(changed);
    }

    public FirebaseRemoteConfigValue getValue(String key) {
        String remote = activeValues.get(key);
        final String value;
        final int source;
        if (remote != null) {
            value = remote;
            source = VALUE_SOURCE_REMOTE;
        } else {
            value = "";
            source = VALUE_SOURCE_STATIC;
        }
        System.out.println("FirebaseRemoteConfig getValue " + key + "=" + value + " source=" + source);
        return new FirebaseRemoteConfigValue() {
            @Override
            public String asString() {
                return value;
            }

            @Override
            public int getSource() {
                return source;
            }
        };
    }
}
