/*
 * Wraps the Google Mobile Ads interstitial API behind the TTPInterstitialsProvider interface.
 * loadAd records a request event, then loads on the UI thread; on success it stores the ad,
 * attaches the shared fullScreenContentCallback, turns the mediation adapter class into a report
 * network name and tells the listener. show tags the impression handler with a location and
 * displays the stored ad, and the content callback passes show, impression, click, failure and
 * dismissal to the listener. mAdNetwork is shared state read by every event and by the impression
 * parameters, and a listener must be set before events occur or they are dropped.
 */
package com.privotec.ttplugins.adproviders.interstitials

import android.app.Activity
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.privotec.ttplugins.adproviders.TTPAdProviderInternal
import com.privotec.ttplugins.adproviders.TTPImpressionHandler
import com.privotec.ttplugins.ttpcore.TTPServiceManager
import com.privotec.ttplugins.ttpcore.common.TTPAppInfo
import com.privotec.ttplugins.ttpcore.common.TTPUtils
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAdType
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPInterstitialsListener
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPInterstitialsProvider
import org.json.JSONObject

/**
 * Reads the activity once at construction, and every load, show and network check uses that same
 * activity.
 */
public class AdmobInterstitialsProvider(
    serviceMap: TTPServiceManager.ServiceMap,
    adProvider: TTPAdProviderInternal
) :
    TTPInterstitialsProvider {
    companion object {
        private const val TAG = "AdmobInterstitialsProvider"
    }

    private var mActivity: Activity
    private val mAdProvider: TTPAdProviderInternal
    /**
     * Null until the first successful load, and kept across later load failures, so events may
     * report the previous ad's network.
     */
    private var mAdNetwork: String? = null
    private var mInterstitialsListener: TTPInterstitialsListener? = null
    /**
     * Non-null from a successful load until dismissal, which is exactly what loaded() reports.
     */
    private var mInterstitialAd: InterstitialAd? = null
    private val mAdType = TTPAdType.INTERSTITIALS
    private val mImpressionHandler: TTPImpressionHandler
    init {
        mAdProvider = adProvider
        mImpressionHandler = TTPImpressionHandler(serviceMap, mAdType)
        // This throws if the service lookup yields null, so construction needs a TTPAppInfo with an
        // activity.
        mActivity = serviceMap.getService(TTPAppInfo::class.java)!!.activity
    }

    override fun loadAd(key: String) {
        // The request event is sent before loading starts, so failed loads are counted too.
        mAdProvider.sendAdRequestEvent(mAdType)
        // Loading is posted to the UI thread and its callbacks arrive later, so loaded() right
        // after loadAd still reflects the earlier state.
        mActivity.runOnUiThread {
            InterstitialAd.load(
                mActivity,
                key,
                mAdProvider.createAdRequestWithExtras(),
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        Log.e(TAG, "onAdLoaded")
                        mInterstitialAd = interstitialAd
                        // The callback is attached before the listener hears onAdLoaded, so a show
                        // started from that notification already reports its events; the property
                        // is initialized by then because this runs after construction.
                        mInterstitialAd!!.fullScreenContentCallback = fullScreenContentCallback
                        // An adapter not matched below keeps its full class name as the network,
                        // and a null adapter name leaves mAdNetwork null, which getAdNetwork
                        // reports as "admob-unknown".
                        mAdNetwork = interstitialAd.responseInfo.mediationAdapterClassName
                        // Map the mediation adapter class to the network name used in reports
                        when (mAdNetwork) {
                            "com.google.ads.mediation.facebook.FacebookAdapter" -> {
                                mAdNetwork = "admob-facebook_audience"
                            }
                            "com.google.ads.mediation.vungle.VungleAdapter" -> {
                                mAdNetwork = "admob-vungle"
                            }
                            "com.google.ads.mediation.applovin.AppLovinMediationAdapter" -> {
                                mAdNetwork = "admob-applovin"
                            }
                            "com.google.ads.mediation.mintegral.MintegralMediationAdapter" -> {
                                mAdNetwork = "admob-mintegral"
                            }
                            "com.google.ads.mediation.pangle.PangleMediationAdapter" -> {
                                mAdNetwork = "admob-pangle"
                            }
                            "com.google.ads.mediation.adcolony.AdColonyMediationAdapter" -> {
                                mAdNetwork = "admob-adcolony"
                            }
                            "com.google.ads.mediation.ironsource.IronSourceMediationAdapter" -> {
                                mAdNetwork = "admob-ironsource"
                            }
                            "com.google.ads.mediation.tapjoy.TapjoyAdapter" -> {
                                mAdNetwork = "admob-tapjoy"
                            }
                            "com.google.ads.mediation.unity.UnityMediationAdapter" -> {
                                mAdNetwork = "admob-unityads"
                            }
                        }
                        if (mInterstitialsListener != null) {
                            mInterstitialsListener!!.onAdLoaded(mAdNetwork)
                        }
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        Log.d(
                            TAG,
                            "onAdFailedToLoad: " + loadAdError.message + " " + loadAdError.responseInfo
                        )
                        // Only the ad is cleared; mAdNetwork keeps its last value.
                        mInterstitialAd = null
                        if (mInterstitialsListener != null) {
                            mInterstitialsListener!!.onAdFailedToLoad(loadAdError.message)
                        }
                    }
                }
            )
        }
    }

    override fun canShowWithoutInternetConnection(): Boolean {
        // && binds tighter than ||, so only AdColony and IronSource ads need a live connection:
        // for "admob-adcolony" the result is the network check, for "admob-vungle" or a null
        // network it is true.
        return !mAdNetwork.equals("admob-adcolony") && !mAdNetwork.equals("admob-ironsource") ||
                TTPUtils.isNetworkAvailable(
                    mActivity
                )
    }

    override fun loaded(): Boolean {
        return mInterstitialAd != null
    }

    override fun show(location: String) {
        // The location is set even when no ad is loaded; in that case nothing is shown and the
        // listener gets no call.
        mImpressionHandler.setLocation(location)
        if (mInterstitialAd != null) {
            mInterstitialAd!!.show(mActivity)
        }
    }

    override fun setListener(interstitialsListener: TTPInterstitialsListener?) {
        mInterstitialsListener = interstitialsListener
    }

    override fun getAdNetwork(): String {
        if (mAdNetwork != null) {
            return mAdNetwork!!
        }
        return "admob-unknown"
    }

    override fun getAdShowEventParameters(): JSONObject? {
        // Passes the current network name, which can be null before any successful load.
        return mImpressionHandler.getAdShowEventParameters(false, mAdNetwork)
    }

    override fun createFirebaseAdImpressionEvent(): JSONObject? {
        return mImpressionHandler.createFirebaseAdImpressionEvent(null, mAdNetwork)
    }

    /**
     * One callback object serves every loaded ad and reads mAdNetwork when each event fires, not
     * when the ad loaded.
     */
    var fullScreenContentCallback: FullScreenContentCallback = object : FullScreenContentCallback() {
        // A failed show does not clear mInterstitialAd, so loaded() stays true and show can be
        // tried again.
        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            Log.d(
                TAG,
                "onAdFailedToShowFullScreenContent: $adError"
            )
            if (mInterstitialsListener != null) {
                mInterstitialsListener!!.onAdFailedToShow(adError.message)
            }
        }

        override fun onAdShowedFullScreenContent() {
            Log.d(TAG, "onAdShowedFullScreenContent")
            if (mInterstitialsListener != null) {
                mInterstitialsListener!!.onAdShown(mAdNetwork)
            }
        }

        override fun onAdDismissedFullScreenContent() {
            Log.d(TAG, "onAdDismissedFullScreenContent")
            // Clearing the ad makes loaded() false, so a new loadAd is needed before the next
            // show.
            mInterstitialAd = null
            if (mInterstitialsListener != null) {
                mInterstitialsListener!!.onAdClosed(mAdNetwork)
            }
        }

        override fun onAdImpression() {
            Log.d(TAG, "onAdImpression")
            if (mInterstitialsListener != null) {
                mInterstitialsListener!!.onAdImpression(mAdNetwork)
            }
        }

        override fun onAdClicked() {
            Log.d(TAG, "onAdClicked")
            if (mInterstitialsListener != null) {
                mInterstitialsListener!!.onAdClicked(mAdNetwork)
            }
        }
    }
}
