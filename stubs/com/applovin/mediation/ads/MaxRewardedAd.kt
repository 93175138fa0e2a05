// Stand-in for the AppLovin MAX SDK, whose ads come only from its own ad servers, which can't be
// reached here: one rewarded ad per ad unit id. loadAd answers loaded, or load failed for an empty
// ad unit id; showAd on a ready ad answers displayed, user rewarded and hidden (the user watched it
// and closed it), and display failed on one that isn't ready. Answers come on the main looper.
package com.applovin.mediation.ads

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener

class MaxRewardedAd private constructor(private val adUnitId: String) {
    private val handler = Handler(Looper.getMainLooper())
    private var listener: MaxRewardedAdListener? = null
    val localExtraParameters = HashMap<String, Any>()
    var isReady = false
        private set

    fun setListener(listener: MaxRewardedAdListener) {
        this.listener = listener
    }

    fun setLocalExtraParameter(key: String, value: Any) {
        localExtraParameters[key] = value
    }

    fun loadAd() {
        handler.post {
            if (adUnitId.isEmpty()) {
                listener?.onAdLoadFailed(adUnitId, MaxError("empty ad unit id"))
            } else {
                isReady = true
                listener?.onAdLoaded(MaxAd())
            }
        }
    }

    fun showAd() {
        handler.post {
            val ad = MaxAd()
            if (!isReady) {
                listener?.onAdDisplayFailed(ad, MaxError("ad not ready"))
            } else {
                isReady = false
                listener?.onAdDisplayed(ad)
                listener?.onUserRewarded(ad, MaxReward())
                listener?.onAdHidden(ad)
            }
        }
    }

    companion object {
        private val instances = HashMap<String, MaxRewardedAd>()

        @JvmStatic
        fun getInstance(adUnitId: String, activity: Activity): MaxRewardedAd {
            return instances.getOrPut(adUnitId) { MaxRewardedAd(adUnitId) }
        }
    }
}
