/*
 * A process-wide map from template URL to template text, reached through the single static
 * instance; a later put for the same URL replaces the earlier text.
 */
package com.anythink.expressad.videocommon.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloaded templates, by their URL.
 */
public final class TemplateCache {
    private static final TemplateCache INSTANCE = new TemplateCache();
    private final Map<String, String> templates = new ConcurrentHashMap<>();

    public static TemplateCache getInstance() {
        return INSTANCE;
    }

    /** The cached copy of the template at url, or null. */
    public String get(String url) {
        return templates.get(url);
    }

    /**
     * ConcurrentHashMap refuses nulls, so a null url or template throws NullPointerException, as
     * does get with a null url.
     */
    public void put(String url, String template) {
        templates.put(url, template);
    }
}
