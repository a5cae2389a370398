/*
 * Runs one preload by hand under Robolectric. The template URL, and optionally a local file, come
 * from system properties. The file's text is seeded into TemplateCache under that URL, the
 * manager's preload is started, and the main Looper is drained. It prints whether the web view got
 * HTML data or a URL, then finishes the page itself so the printing callback reports the load.
 */
package com.anythink.expressad.reward.resource

import android.os.Looper
import com.anythink.expressad.atsignalcommon.windvane.WindVaneWebView
import com.anythink.expressad.foundation.entity.Campaign
import com.anythink.expressad.videocommon.cache.TemplateCache
import com.anythink.expressad.videocommon.listener.PreloadCallback
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Preloads a play template: mvn -q test -Dtest=PlayTemplatePreloadExample -Dtemplate=URL [-Dcached=FILE] */
@RunWith(RobolectricTestRunner::class)
class PlayTemplatePreloadExample {
    @Test
    fun run() {
        // A missing template property gives an empty URL; the cache key and the Campaign URL must
        // be this same string for the seeded copy to be used.
        val url = System.getProperty("template", "")
        System.getProperty("cached")?.let { TemplateCache.getInstance().put(url, File(it).readText()) }
        val webView = WindVaneWebView(RuntimeEnvironment.getApplication())
        val callback = object : PreloadCallback {
            override fun onPlayTemplateLoaded(placementId: String, requestId: String) =
                println("callback: loaded, placement $placementId, request $requestId")

            override fun onPlayTemplateFailed(placementId: String, requestId: String, error: String?) =
                println("callback: failed, placement $placementId, request $requestId: $error")
        }
        RewardCampaignResourceManager().startPlayTemplatePreload(false, webView, Campaign(url), listOf<Any>(),
            "placement-1", callback, "request-1")
        // The preload was only posted, so nothing is loaded until this idle runs it.
        shadowOf(Looper.getMainLooper()).idle()
        val shadow = shadowOf(webView)
        // Non-null data means the cached copy was loaded; otherwise lastLoadedUrl holds the URL
        // that was fetched.
        val data = shadow.lastLoadDataWithBaseURL
        println(if (data != null) "loaded data with base ${data.baseUrl}: ${data.data}" else "loaded url ${shadow.lastLoadedUrl}")
        shadow.webViewClient.onPageFinished(webView, url) // the renderer finishes the page
    }
}
