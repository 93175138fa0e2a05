/*
 * Checks that TTPAmazonBannerLoaderImpl asks for an Amazon bid sized from the MAX format and tags
 * it with a privacy target chosen from the consent data. It must answer through the DTBAdCallback
 * once the main looper runs. load() returns whichever argument reached the callback, so each test
 * casts it to the type it expects.
 */
package com.privotec.adsmanager.adtypeimpls.amazonAds

import android.os.Looper.getMainLooper
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdResponse
import com.applovin.mediation.MaxAdFormat
import com.privotec.ttplugins.ttpcore.common.TTPConsentData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TTPAmazonBannerLoaderImplTest {
    private fun load(slotId: String, adFormat: MaxAdFormat, consentData: TTPConsentData?): Any {
        var answer: Any? = null
        TTPAmazonBannerLoaderImpl().loadAd(RuntimeEnvironment.getApplication(), slotId, adFormat, consentData,
            object : DTBAdCallback {
                override fun onFailure(adError: AdError) {
                    answer = adError
                }

                override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                    answer = dtbAdResponse
                }
            })
        // The callback runs only when the main looper is idled. Without this step, answer would
        // still be null and the !! would throw.
        shadowOf(getMainLooper()).idle()
        return answer!!
    }

    /**
     * Builds consent data whose map holds both flags, for the cases below.
     */
    private fun consent(ccpa: Boolean, gotConsent: Boolean) =
        TTPConsentData(hashMapOf("isCcpaJurisdiction" to ccpa, "gotConsent" to gotConsent))

    @Test
    fun bidIsSizedFromTheMaxFormatAndAnsweredOnTheCallback() {
        // MREC is 300 by 250, so the single size must carry those numbers and the slot id. With
        // null consent data, no custom target is added.
        val response = load("banner-slot", MaxAdFormat.MREC, null) as DTBAdResponse

        val size = response.sizes.single()
        assertEquals(listOf(300, 250, "banner-slot"), listOf(size.width, size.height, size.slotUUID))
        assertEquals(emptyMap<String, String>(), response.customTargets)
    }

    @Test
    fun privacyTargetFollowsJurisdictionAndConsent() {
        fun targets(consentData: TTPConsentData) =
            (load("banner-slot", MaxAdFormat.BANNER, consentData) as DTBAdResponse).customTargets

        // Under CCPA the us_privacy value ends in N with consent and in Y without it. Outside
        // CCPA, and with an empty map, which counts as outside, only aps_privacy "1--" is
        // expected.
        assertEquals(mapOf("us_privacy" to "1YN"), targets(consent(ccpa = true, gotConsent = true)))
        assertEquals(mapOf("us_privacy" to "1YY"), targets(consent(ccpa = true, gotConsent = false)))
        assertEquals(mapOf("aps_privacy" to "1--"), targets(consent(ccpa = false, gotConsent = true)))
        assertEquals(mapOf("aps_privacy" to "1--"), targets(TTPConsentData(HashMap())))
    }

    @Test
    fun emptySlotIdFails() {
        // An empty slot id must end in an AdError even when consent is given.
        assertTrue(load("", MaxAdFormat.BANNER, consent(ccpa = true, gotConsent = true)) is AdError)
    }
}
