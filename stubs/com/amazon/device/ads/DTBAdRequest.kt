// Stand-in for the Amazon APS SDK, which is not served here and whose bids come only from Amazon's
// ad servers: a bid request keeps the sizes and custom targets it is given, and loadAd answers on
// the main looper with a response that carries them, or with an AdError when no size has a slot id.
package com.amazon.device.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.amazon.aps.ads.model.ApsAdNetwork

class DTBAdNetworkInfo(val adNetwork: ApsAdNetwork)

open class DTBAdSize(val width: Int, val height: Int, val slotUUID: String) {
    class DTBVideo(width: Int, height: Int, slotUUID: String) : DTBAdSize(width, height, slotUUID)
}

class AdError(private val message: String) {
    override fun toString() = message
}

class DTBAdResponse(val sizes: List<DTBAdSize>, val customTargets: Map<String, String>)

interface DTBAdCallback {
    fun onFailure(adError: AdError)
    fun onSuccess(dtbAdResponse: DTBAdResponse)
}

class DTBAdRequest(context: Context, networkInfo: DTBAdNetworkInfo) {
    private var sizes: List<DTBAdSize> = emptyList()
    private val customTargets = HashMap<String, String>()

    fun setSizes(vararg sizes: DTBAdSize) {
        this.sizes = sizes.toList()
    }

    fun putCustomTarget(key: String, value: String) {
        customTargets[key] = value
    }

    fun loadAd(callback: DTBAdCallback) {
        val response = DTBAdResponse(sizes, HashMap(customTargets))
        Handler(Looper.getMainLooper()).post {
            if (response.sizes.any { it.slotUUID.isNotEmpty() }) {
                callback.onSuccess(response)
            } else {
                callback.onFailure(AdError("no ad size with a slot id"))
            }
        }
    }
}
