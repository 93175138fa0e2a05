/*
 * Prepares one Amazon video bid request when constructed and sends it when loadAd is called. The
 * constructor registers the request for the MAX network, adds a privacy target from consent data,
 * and sets a video slot sized by the orientation in the global config.
 */
package com.privotec.adsmanager.adtypeimpls.amazonAds

import android.content.Context
import android.util.Log
import com.amazon.aps.ads.model.ApsAdNetwork
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdSize
import com.privotec.ttplugins.ttpcore.common.TTPConsentData
import org.json.JSONObject

internal class TTPAmazonFullScreenAdLoader(
    context: Context, amazonSlotId: String, private val mGlobalConfig: JSONObject?, consentData: TTPConsentData?
) {
    /**
     * The same request object is reused by every loadAd call on this instance.
     */
    private val adLoader: DTBAdRequest

    init {
        adLoader = DTBAdRequest(context, DTBAdNetworkInfo(ApsAdNetwork.MAX))
        // The getter reads mGlobalConfig, which is already assigned from the constructor parameter
        // before init runs.
        val size = videoSize
        setConsent(consentData)
        adLoader.setSizes(DTBAdSize.DTBVideo(size.first, size.second, amazonSlotId))
    }

    /**
     * Landscape needs the config's "orientation" to equal exactly "landscape", which gives
     * 480x320. A null config or any other value gives portrait 320x480.
     */
    private val videoSize: Pair<Int, Int>
        get() {
            return if (mGlobalConfig?.optString("orientation", "") == "landscape") {
                Pair(480, 320)
            } else {
                Pair(320, 480)
            }
        }

    fun loadAd(callback: DTBAdCallback) {
        adLoader.loadAd(callback)
    }

    /**
     * Null consent leaves the request without a privacy target. In a CCPA jurisdiction the value
     * is "1YN" with consent and "1YY" without, under "us_privacy". Elsewhere it is "1--" under
     * "aps_privacy".
     */
    private fun setConsent(consentData: TTPConsentData?) {
        if (consentData != null) {
            val apsPrivacyValue: String = if(consentData.isCcpaJurisdiction) {
                if (consentData.gotConsent()) {
                    "1YN"
                } else {
                    "1YY"
                }
            }
            else{
                "1--"
            }
            val privacyTargetKey = if (consentData.isCcpaJurisdiction) "us_privacy" else "aps_privacy"
            Log.d(TAG, "getAPSPrivacy:$apsPrivacyValue")
            adLoader.putCustomTarget(privacyTargetKey, apsPrivacyValue)
        }
    }

    companion object {
        const val TAG = "TTPAmazonFullScreenAdLoader"
    }
}
