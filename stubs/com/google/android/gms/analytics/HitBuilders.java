// Stand-in for Google Analytics (HitBuilders): not the real library; each builder makes a plain map of what was set.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    @SuppressWarnings("unchecked")
    public static class HitBuilder<T extends HitBuilder<T>> {
        private final Map<String, String> m = new HashMap<String, String>();

        T set(String k, String v) { m.put(k, v); return (T) this; }
        public T setAll(Map<String, String> all) { if (all != null) m.putAll(all); return (T) this; }
        public Map<String, String> build() { return new HashMap<String, String>(m); }
    }

    public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
        public AppViewBuilder() { set("hit", "appview"); }
    }

    /**
     * This stub stores plain keys such as "hit", "category" and "action". The library's builders
     * use its own parameter keys instead.
     */
    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() { set("hit", "event"); }
        public EventBuilder setCategory(String c) { return set("category", c); }
        public EventBuilder setAction(String a) { return set("action", a); }
    }

    public static class ExceptionBuilder extends HitBuilder<ExceptionBuilder> {
        public ExceptionBuilder() { set("hit", "exception"); }
        public ExceptionBuilder setDescription(String d) { return set("description", d); }
        public ExceptionBuilder setFatal(boolean f) { return set("fatal", String.valueOf(f)); }
    }
}
