/*
 * Stand-in for Google Analytics' HitBuilders: an event is a map of its category, action and
 * value.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class EventBuilder {

        private final Map<String, String> params = new HashMap<>();

        /**
         * The keys here are plain words and no hit type is set, unlike Google Analytics, whose
         * EventBuilder stores category, action and value under &ec, &ea and &ev and marks the hit
         * as an event.
         */
        public EventBuilder setCategory(String category) {
            params.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            params.put("action", action);
            return this;
        }

        public EventBuilder setValue(long value) {
            params.put("value", String.valueOf(value));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }
}
