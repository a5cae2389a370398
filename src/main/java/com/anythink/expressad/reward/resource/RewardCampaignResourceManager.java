/*
 * Moves a campaign's play-template preload onto the main Looper, and there points a web view at
 * the template and reports the outcome through PreloadCallback. startPlayTemplatePreload only
 * posts a task, so nothing touches the web view until the main Looper next runs.
 * preloadPlayTemplate is static and receives the cached copy and settings as arguments, so its
 * only state is the one-shot failure flag inside the client it installs.
 */
package com.anythink.expressad.reward.resource;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.anythink.expressad.atsignalcommon.windvane.WindVaneWebView;
import com.anythink.expressad.foundation.entity.Campaign;
import com.anythink.expressad.videocommon.listener.PreloadCallback;

import java.util.List;

/**
 * Preloads the reward video campaigns' play templates.
 */
public class RewardCampaignResourceManager {
    /** Read by each preload task when it runs. */
    public volatile Object settings;

    /** Hands the campaign's play-template preload to the main thread, where the web view is used. */
    public void startPlayTemplatePreload(boolean flag, WindVaneWebView webView, Campaign campaign, List campaignList,
                                         String placementId, PreloadCallback callback, String requestId) {
        // The post returns at once, so the web view is still untouched when this method returns
        // and loads only once the main Looper runs the task.
        new Handler(Looper.getMainLooper()).post(new PlayTemplatePreloadTask(this, flag, webView, campaign,
                campaignList, placementId, callback, requestId));
    }

    /**
     * Loads the template into the web view, the cached copy with url as its base when there is one, else url, and
     * tells the callback once whether the page loaded or failed.
     */
    static void preloadPlayTemplate(boolean flag, WindVaneWebView webView, String url, Campaign campaign,
                                    List campaignList, String cached, String placementId, PreloadCallback callback,
                                    String requestId, Object settings) {
        // Replaces any client already on this web view, so only the latest preload's callback
        // hears page events.
        webView.setWebViewClient(new WebViewClient() {
            // Per-client flag: the first error sets it, and after that further errors and every
            // onPageFinished are muted, so a failed load gives exactly one onPlayTemplateFailed
            // and never a loaded report.
            private boolean failed;

            // The newer onReceivedError overload forwards to this one only for main-frame errors,
            // so a failing subresource does not mark the preload failed.
            @Override
            @SuppressWarnings("deprecation")
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (!failed) {
                    failed = true;
                    callback.onPlayTemplateFailed(placementId, requestId, description);
                }
            }

            @Override
            public void onPageFinished(WebView view, String finishedUrl) {
                // onPageFinished still arrives after an error, so this check stops a failure from
                // being followed by a loaded report; with no error, every finished page reports
                // loaded again.
                if (!failed) {
                    callback.onPlayTemplateLoaded(placementId, requestId);
                }
            }
        });
        // A cached copy is loaded as HTML data with url as its base, so relative links in the
        // template still resolve against url; a null cache entry falls back to fetching url
        // itself.
        if (cached != null) {
            webView.loadDataWithBaseURL(url, cached, "text/html", "UTF-8", null);
        } else {
            webView.loadUrl(url);
        }
    }
}
