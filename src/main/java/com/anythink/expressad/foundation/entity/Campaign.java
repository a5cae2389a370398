/*
 * Holds a campaign's play template, built once from a URL string in the constructor and never
 * replaced; the nested PlayTemplate only carries that URL back through getUrl.
 */
package com.anythink.expressad.foundation.entity;

/**
 * An ad campaign and its play template.
 */
public class Campaign {
    private final PlayTemplate playTemplate;

    public Campaign(String playTemplateUrl) {
        this.playTemplate = new PlayTemplate(playTemplateUrl);
    }

    public PlayTemplate getPlayTemplate() {
        return playTemplate;
    }

    public static class PlayTemplate {
        private final String url;

        PlayTemplate(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
