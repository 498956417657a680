/*
 * Stand-in for Firebase Remote Config, which is not rebuilt here: there is no server, so a fetch
 * completes unsuccessfully and getString answers the defaults set with setDefaultsAsync, else "".
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Map<String, Object> defaults = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public String getString(String key) {
        Object value = defaults.get(key);
        return value == null ? "" : value.toString();
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // Settings are ignored here; Firebase applies them to later fetches.
        return Task.forResult(null);
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> values) {
        defaults.clear();
        defaults.putAll(values);
        return Task.forResult(null);
    }

    /** No server answers here, so the fetch fails and the values stay as they are. */
    public Task<Boolean> fetchAndActivate() {
        return Task.forException(new IOException("no remote config server"));
    }
}
