// Stand-in for the AppLovin MAX SDK, whose ads come only from its own ad servers: see
// ads/MaxRewardedAd.kt.
package com.applovin.mediation

class MaxAdFormat private constructor(val size: Size) {
    class Size(val width: Int, val height: Int)

    companion object {
        @JvmField
        val BANNER = MaxAdFormat(Size(320, 50))

        @JvmField
        val MREC = MaxAdFormat(Size(300, 250))
    }
}

class MaxAd

class MaxReward

class MaxError(val message: String)

interface MaxRewardedAdListener {
    fun onAdLoaded(ad: MaxAd)
    fun onAdLoadFailed(adUnitId: String, error: MaxError)
    fun onAdDisplayed(ad: MaxAd)
    fun onAdDisplayFailed(ad: MaxAd, error: MaxError)
    fun onUserRewarded(ad: MaxAd, reward: MaxReward)
    fun onAdHidden(ad: MaxAd)
}
