// Stand-in for Google Mobile Ads, whose ads come only from Google's ad servers, which can't be
// reached here: a banner view that loads by answering its AdListener on the main looper, with
// onAdLoaded, or onAdFailedToLoad when the ad unit id is empty.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdSize(val width: Int, val height: Int)

open class AdError(val message: String)

class ResponseInfo(val mediationAdapterClassName: String?)

class LoadAdError(message: String, val responseInfo: ResponseInfo?) : AdError(message)

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
}

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}
    open fun onAdImpression() {}
    open fun onAdClicked() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdDismissedFullScreenContent() {}
}

class AdView(context: Context) : FrameLayout(context) {
    var adUnitId = ""
    var adSize: AdSize? = null
    var adListener: AdListener? = null

    /** Null when AdMob served the ad itself. */
    var mediationAdapterClassName: String? = null

    fun loadAd(adRequest: AdRequest) {
        Handler(Looper.getMainLooper()).post {
            if (adUnitId.isEmpty()) {
                adListener?.onAdFailedToLoad(LoadAdError("empty ad unit id", null))
            } else {
                adListener?.onAdLoaded()
            }
        }
    }
}
