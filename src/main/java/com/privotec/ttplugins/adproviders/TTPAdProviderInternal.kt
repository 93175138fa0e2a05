package com.privotec.ttplugins.adproviders

import com.google.android.gms.ads.AdRequest
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAdType

/**
 * The owner of an ad provider: it counts the provider's ad requests and builds the AdRequest that
 * each load uses.
 */
interface TTPAdProviderInternal {
    fun sendAdRequestEvent(adType: TTPAdType)
    fun createAdRequestWithExtras(): AdRequest
}
