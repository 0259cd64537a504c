// Stand-in for Umeng's UMRemoteConfig (Umeng remote config SDK, not served here). The server is a
// JSON object file {"key": value, ...} named by the system property "umeng.cconfig.file". init
// fetches it on the main looper and tells the listener onFetchComplete; activeFetchConfig makes the
// fetched values the answered ones and tells the listener onActiveComplete.
package com.umeng.cconfig;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.cconfig.listener.OnConfigStatusChangedListener;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UMRemoteConfig {
    private static final UMRemoteConfig instance = new UMRemoteConfig();

    private volatile Map<String, String> fetchedValues;
    private volatile Map<String, String> activeValues = new HashMap<>();
    private OnConfigStatusChangedListener listener;

    public static UMRemoteConfig getInstance() {
        return instance;
    }

    public void init(Context context) {
        System.out.println("UMRemoteConfig init " + context.getPackageName());
        new Handler(Looper.getMainLooper()).post(this::fetch);
    }

    private void fetch() {
        String path = System.getProperty("umeng.cconfig.file");
        if (path == null) {
            System.out.println("UMRemoteConfig fetch: no server file");
            return;
        }
        Map<String, String> fetched = new HashMap<>();
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                fetched.put(key, json.get(key).toString());
            }
        } catch (Exception e) {
            System.out.println("UMRemoteConfig fetch failed " + path + " " + e);
            return;
        }
        fetchedValues = fetched;
        System.out.println("UMRemoteConfig fetch " + path + " " + fetched);
        if (listener != null) listener.onFetchComplete();
    }

    public void setConfigSettings(RemoteConfigSettings settings) {
        // The auto-update flag is only printed and changes nothing here, so values become active
        // only through activeFetchConfig, unlike Umeng's auto-update mode, which activates fetched
        // values on its own.
        System.out.println("UMRemoteConfig setConfigSettings autoUpdate=" + settings.isAutoUpdateModeEnabled());
    }

    public void activeFetchConfig() {
        Map<String, String> fetched = fetchedValues;
        System.out.println("UMRemoteConfig activeFetchConfig " + fetched);
        if (fetched == null) return;
        activeValues = fetched;
        fetchedValues = null;
        if (listener != null) listener.onActiveComplete();
    }

    public void setOnNewConfigfecthed(OnConfigStatusChangedListener listener) {
        this.listener = listener;
        System.out.println("UMRemoteConfig setOnNewConfigfecthed");
    }

    public String getConfigValue(String key) {
        String value = activeValues.get(key);
        System.out.println("UMRemoteConfig getConfigValue " + key + "=" + value);
        return value;
    }
}
