/*
 * Binds one MAX rewarded ad instance to the rewarded listeners. The constructor gets the instance
 * for the key from the activity in TTPAppInfo, makes this object its listener and sets the Amazon
 * local extra when one is given. startCaching and show only store a one-shot callback and hand off
 * to MAX. The MAX callbacks then report to rewardedAdsListener under the current location and fire
 * that stored callback.
 */
package com.privotec.adsmanager.adtypeimpls.rewardedVideo

import android.util.Log
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.privotec.ttplugins.ttpcore.TTPServiceManager.ServiceMap
import com.privotec.ttplugins.ttpcore.common.TTPAppInfo
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPEarnedRewardListener
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPRewardedAdsListener

/**
 * One MAX rewarded ad for one key. After it is closed it loads again.
 */
internal class TTPRewardedAdImpl(
    serviceMap: ServiceMap,
    key: String,
    location: String,
    private val rewardedAdsListener: TTPRewardedAdsListener,
    amazonExtras: Pair<String, Any>?
) : TTPBaseRewardedAd(location), MaxRewardedAdListener {
    /**
     * getService is forced with !!, so the service map must already hold a TTPAppInfo when this
     * object is built, or construction throws.
     */
    private val rewardedAd: MaxRewardedAd =
        MaxRewardedAd.getInstance(key, serviceMap.getService(TTPAppInfo::class.java)!!.activity)
    /**
     * Only startCaching sets it, so the reload that onAdHidden starts finds it null and runs no
     * caching callback.
     */
    private var onCached: (() -> Unit)? = null
    private var onShowDone: (() -> Unit)? = null
    private var earnedRewardListener: TTPEarnedRewardListener? = null

    init {
        rewardedAd.setListener(this)
        if (amazonExtras != null) {
            rewardedAd.setLocalExtraParameter(amazonExtras.first, amazonExtras.second)
        }
    }

    override val isLoaded: Boolean
        get() = rewardedAd.isReady

    override fun startCaching(onDone: () -> Unit) {
        onCached = onDone
        rewardedAd.loadAd()
    }

    override fun show(location: String, listener: TTPEarnedRewardListener, onDone: () -> Unit) {
        // The stored location changes here, so later shown, closed and reloaded reports all use
        // it: showing for "shop" yields shown:shop, closed:shop, loaded:shop.
        this.location = location
        earnedRewardListener = listener
        onShowDone = onDone
        rewardedAd.showAd()
    }

    /**
     * The callback is read and cleared before it runs, so a callback that calls startCaching again
     * keeps its new onCached.
     */
    private fun cachingDone() {
        val onDone = onCached
        onCached = null
        onDone?.invoke()
    }

    private fun showDone() {
        val onDone = onShowDone
        onShowDone = null
        onDone?.invoke()
    }

    override fun onAdLoaded(ad: MaxAd) {
        Log.d(TAG, "onAdLoaded::location=$location")
        rewardedAdsListener.onRewardedAdLoaded(location)
        cachingDone()
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        Log.d(TAG, "onAdLoadFailed::location=$location error=${error.message}")
        rewardedAdsListener.onRewardedAdFailedToLoad(location)
        cachingDone()
    }

    override fun onAdDisplayed(ad: MaxAd) {
        rewardedAdsListener.onRewardedAdShown(location)
    }

    /**
     * A display failure ends the show without a closed report and without a new load.
     */
    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        Log.d(TAG, "onAdDisplayFailed::location=$location error=${error.message}")
        showDone()
    }

    override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
        earnedRewardListener?.onUserEarnedReward()
    }

    override fun onAdHidden(ad: MaxAd) {
        rewardedAdsListener.onRewardedAdClosed(location)
        showDone()
        rewardedAd.loadAd()
    }

    companion object {
        private const val TAG = "TTPRewardedAdImpl"
    }
}
