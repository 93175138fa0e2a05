/*
 * Builds and sends one Amazon bid request for a banner-style MAX ad format. It sizes the request
 * from the format's width and height and tags it for the MAX network. When consent data is given,
 * it attaches a privacy value, then loads the request, and the result goes only to the caller's
 * callback.
 */
package com.privotec.adsmanager.adtypeimpls.amazonAds

import android.content.Context
import android.util.Log
import com.amazon.aps.ads.model.ApsAdNetwork
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdSize
import com.applovin.mediation.MaxAdFormat
import com.privotec.ttplugins.ttpcore.common.TTPConsentData

internal class TTPAmazonBannerLoaderImpl {
    fun loadAd(context: Context, slotId: String, adFormat: MaxAdFormat, consentData: TTPConsentData?, callback: DTBAdCallback) {
        Log.d(TAG, "loadAmazonAd slotId = $slotId")

        // The slot is registered at the pixel size the MAX format reports, so the bid matches the
        // banner that will be shown.
        val size = adFormat.size
        val dtbAdSize = DTBAdSize(size.width, size.height, slotId)

        val networkInfo = DTBAdNetworkInfo(ApsAdNetwork.MAX)
        val adRequest = DTBAdRequest(context, networkInfo)

        adRequest.setSizes(dtbAdSize)
        // With null consent data no privacy target is attached and the request goes out without
        // one.
        if (consentData != null) {
            val apsPrivacyValue: String = if (consentData.isCcpaJurisdiction){
                if (consentData.gotConsent()) {
                    "1YN"
                } else {
                    "1YY"
                }
            }
            else{
                "1--"
            }
            // The jurisdiction picks both the value above and its key, so a CCPA user gets
            // "us_privacy" and everyone else gets "aps_privacy" with "1--".
            val privacyTargetKey = if (consentData.isCcpaJurisdiction) "us_privacy" else "aps_privacy"
            adRequest.putCustomTarget(privacyTargetKey, apsPrivacyValue);
            Log.d(TAG, "getAPSPrivacy : $apsPrivacyValue")
        }
        adRequest.loadAd(callback)
    }

    companion object {
        const val TAG = "TTPAmazonBannerLoaderImpl"
    }
}
