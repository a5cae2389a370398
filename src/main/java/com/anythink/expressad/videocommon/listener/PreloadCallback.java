/*
 * Reports a preload's end for the given placement and request IDs; failure also passes the web
 * view's error description.
 */
package com.anythink.expressad.videocommon.listener;

/**
 * Hears how a play template's preload for a placement and request ended.
 */
public interface PreloadCallback {
    void onPlayTemplateLoaded(String placementId, String requestId);

    void onPlayTemplateFailed(String placementId, String requestId, String error);
}
