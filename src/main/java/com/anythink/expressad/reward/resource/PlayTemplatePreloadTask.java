/*
 * Defers play-template preloading for one campaign to whichever thread runs it. The constructor
 * only stores the request context. run() reads the campaign's play-template URL, looks that URL up
 * in the shared TemplateCache, and passes everything to RewardCampaignResourceManager's static
 * preloadPlayTemplate along with the manager's settings.
 */
package com.anythink.expressad.reward.resource;

import com.anythink.expressad.atsignalcommon.windvane.WindVaneWebView;
import com.anythink.expressad.foundation.entity.Campaign;
import com.anythink.expressad.foundation.tools.LogUtils;
import com.anythink.expressad.videocommon.cache.TemplateCache;
import com.anythink.expressad.videocommon.listener.PreloadCallback;

import java.util.List;

final class PlayTemplatePreloadTask implements Runnable {
    final RewardCampaignResourceManager resourceManager;
    final boolean flag;
    final WindVaneWebView webView;
    final Campaign campaign;
    final List campaignList;
    final String placementId;
    final PreloadCallback callback;
    final String requestId;

    /**
     * Arguments are stored as given, with no null checks, so campaign must be non-null by the time
     * run executes.
     */
    PlayTemplatePreloadTask(RewardCampaignResourceManager resourceManager, boolean flag, WindVaneWebView webView, Campaign campaign,
                            List campaignList, String placementId, PreloadCallback callback, String requestId) {
        this.resourceManager = resourceManager;
        this.flag = flag;
        this.webView = webView;
        this.campaign = campaign;
        this.campaignList = campaignList;
        this.placementId = placementId;
        this.callback = callback;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        LogUtils.log("RewardCampaignsResourceManager_test", "开始预加载播放模板 55");
        // The URL is fetched twice, so getPlayTemplate must return non-null. The manager's
        // settings are read when the task runs, not when it is built.
        RewardCampaignResourceManager.preloadPlayTemplate(flag, webView,
                campaign.getPlayTemplate().getUrl(), campaign, campaignList,
                TemplateCache.getInstance().get(campaign.getPlayTemplate().getUrl()), placementId, callback, requestId,
                resourceManager.settings);
    }
}
