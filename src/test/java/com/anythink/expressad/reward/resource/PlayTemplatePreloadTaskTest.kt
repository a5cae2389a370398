/*
 * Checks both load paths of the play-template preload under Robolectric: a URL seeded in
 * TemplateCache is loaded as HTML data with that URL as base, and an unseeded URL is loaded
 * directly. JUnit builds a new instance per test, so the web view, callback and heard list start
 * fresh. TemplateCache is a process singleton, however, so each test uses its own URL to keep
 * seeded entries from leaking between tests.
 */
package com.anythink.expressad.reward.resource

import android.os.Looper
import com.anythink.expressad.atsignalcommon.windvane.WindVaneWebView
import com.anythink.expressad.foundation.entity.Campaign
import com.anythink.expressad.videocommon.cache.TemplateCache
import com.anythink.expressad.videocommon.listener.PreloadCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayTemplatePreloadTaskTest {
    /**
     * Callback reports in arrival order; the tests compare the whole list, so an extra or repeated
     * report fails them.
     */
    private val heard = mutableListOf<String>()
    private val webView = WindVaneWebView(RuntimeEnvironment.getApplication())
    private val callback = object : PreloadCallback {
        override fun onPlayTemplateLoaded(placementId: String, requestId: String) {
            heard += "loaded $placementId $requestId"
        }

        override fun onPlayTemplateFailed(placementId: String, requestId: String, error: String?) {
            heard += "failed $placementId $requestId $error"
        }
    }

    /** Starts the preload through the manager and runs the main thread. */
    private fun preload(url: String) = shadowOf(webView).also {
        RewardCampaignResourceManager().startPlayTemplatePreload(false, webView, Campaign(url), emptyList<Any>(), "p1", callback, "r1")
        // Nothing may be loaded before the main Looper runs, which shows the manager only posts
        // the work.
        assertNull(it.lastLoadedUrl ?: it.lastLoadDataWithBaseURL)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun cachedTemplateIsLoadedAsDataAndTheCallbackHearsTheLoad() {
        val url = "https://cdn.test/cached.html"
        TemplateCache.getInstance().put(url, "<html>play</html>")
        val loaded = preload(url).lastLoadDataWithBaseURL
        assertEquals(listOf(url, "<html>play</html>"), listOf(loaded.baseUrl, loaded.data))
        // Robolectric's web view never finishes a page by itself, so the test drives the installed
        // client directly.
        shadowOf(webView).webViewClient.onPageFinished(webView, url)
        assertEquals(listOf("loaded p1 r1"), heard)
    }

    @Test
    fun uncachedTemplateIsLoadedByUrlAndAFailureReachesTheCallback() {
        val url = "https://cdn.test/new.html"
        val shadow = preload(url)
        assertEquals(url, shadow.lastLoadedUrl)
        assertNull(shadow.lastLoadDataWithBaseURL)
        // An error followed by a finish must yield only the failure: the client's one-shot flag
        // keeps onPageFinished from also reporting loaded.
        @Suppress("DEPRECATION")
        shadow.webViewClient.onReceivedError(webView, -2, "host not found", url)
        shadow.webViewClient.onPageFinished(webView, url)
        assertEquals(listOf("failed p1 r1 host not found"), heard)
    }
}
