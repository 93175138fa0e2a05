// Stand-in for the Google Mobile Ads interstitial, whose ads come only from Google's ad servers,
// which can't be reached here: load answers onAdLoaded, or onAdFailedToLoad for an empty ad unit id;
// show answers shown, impression and dismissed (the user closed it). Answers come on the main looper.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.ResponseInfo

abstract class InterstitialAdLoadCallback {
    open fun onAdLoaded(interstitialAd: InterstitialAd) {}
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
}

class InterstitialAd private constructor(val responseInfo: ResponseInfo) {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    fun show(activity: Activity) {
        Handler(Looper.getMainLooper()).post {
            fullScreenContentCallback?.onAdShowedFullScreenContent()
            fullScreenContentCallback?.onAdImpression()
            fullScreenContentCallback?.onAdDismissedFullScreenContent()
        }
    }

    companion object {
        /** The mediation adapter that serves the next loads: null (AdMob itself) unless a test sets it. */
        var mediationAdapterClassName: String? = null

        fun load(context: Context, adUnitId: String, adRequest: AdRequest, loadCallback: InterstitialAdLoadCallback) {
            val responseInfo = ResponseInfo(mediationAdapterClassName)
            Handler(Looper.getMainLooper()).post {
                if (adUnitId.isEmpty()) {
                    loadCallback.onAdFailedToLoad(LoadAdError("empty ad unit id", responseInfo))
                } else {
                    loadCallback.onAdLoaded(InterstitialAd(responseInfo))
                }
            }
        }
    }
}
