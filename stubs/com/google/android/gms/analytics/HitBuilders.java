/*
 * Stand-in for Google Analytics' HitBuilders (see GoogleAnalytics): build() gives a hit's
 * parameters with its hit type.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class EventBuilder {
        private final Map<String, String> mHit = new HashMap<String, String>();

        public EventBuilder() {
            mHit.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            mHit.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mHit.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            mHit.put("&el", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            mHit.put("&ev", Long.toString(value));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(mHit);
        }
    }

    public static class ScreenViewBuilder {
        private final Map<String, String> mHit = new HashMap<String, String>();

        public ScreenViewBuilder() {
            mHit.put("&t", "screenview");
        }

        public ScreenViewBuilder setAll(Map<String, String> params) {
            mHit.putAll(params);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(mHit);
        }
    }
}
