// Stand-in for Umeng's RemoteConfigSettings (Umeng remote config SDK, not served here).
package com.umeng.cconfig;

/**
 * Immutable settings made only through the Builder; auto-update stays false unless set.
 */
public class RemoteConfigSettings {
    private final boolean autoUpdateModeEnabled;

    private RemoteConfigSettings(boolean autoUpdateModeEnabled) {
        this.autoUpdateModeEnabled = autoUpdateModeEnabled;
    }

    public boolean isAutoUpdateModeEnabled() {
        return autoUpdateModeEnabled;
    }

    public static class Builder {
        private boolean autoUpdateModeEnabled;

        public Builder setAutoUpdateModeEnabled(boolean enabled) {
            autoUpdateModeEnabled = enabled;
            return this;
        }

        public RemoteConfigSettings build() {
            return new RemoteConfigSettings(autoUpdateModeEnabled);
        }
    }
}
