/*
 * Tries the keys one at a time. cacheKey builds a fresh TTPRewardedAdImpl for keys[index] and
 * keeps it as currentAd. When its first load ends, cacheKey either calls onDone or moves on to
 * index + 1. With an empty list onDone runs at once and currentAd stays null, so isLoaded is false
 * and show does nothing.
 */
package com.privotec.adsmanager.adtypeimpls.rewardedVideo

import com.privotec.ttplugins.ttpcore.TTPServiceManager.ServiceMap
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPEarnedRewardListener
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPRewardedAdsListener

/**
 * Loads the keys in order, moving on when one fails, and shows the one that loaded.
 */
internal class TTPWaterfallRewardedAdImpl(
    private val serviceMap: ServiceMap,
    private val keys: List<String>,
    location: String,
    private val rewardedAdsListener: TTPRewardedAdsListener,
    private val amazonExtras: Pair<String, Any>?
) : TTPBaseRewardedAd(location) {
    private var currentAd: TTPRewardedAdImpl? = null

    override val isLoaded: Boolean
        get() = currentAd?.isLoaded ?: false

    override fun startCaching(onDone: () -> Unit) {
        cacheKey(0, onDone)
    }

    private fun cacheKey(index: Int, onDone: () -> Unit) {
        // With keys ["", "b"], a failed "" leads to cacheKey(1). Past the last index, currentAd
        // still holds the last ad that failed.
        if (index >= keys.size) {
            onDone()
            return
        }
        val rewardedAd = TTPRewardedAdImpl(serviceMap, keys[index], location, rewardedAdsListener, amazonExtras)
        currentAd = rewardedAd
        rewardedAd.startCaching {
            if (rewardedAd.isLoaded) onDone() else cacheKey(index + 1, onDone)
        }
    }

    override fun show(location: String, listener: TTPEarnedRewardListener, onDone: () -> Unit) {
        this.location = location
        currentAd?.show(location, listener, onDone)
    }
}
