/*
 * Keeps the location given to setLocation and writes it, with the ad type's name and the given
 * network, into the JSON for show and impression events.
 */
package com.privotec.ttplugins.adproviders

import com.privotec.ttplugins.ttpcore.TTPServiceManager
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAdType
import org.json.JSONObject

/**
 * Builds the event parameters of an ad provider's impressions, with the location that was kept for
 * the next report.
 */
class TTPImpressionHandler(serviceMap: TTPServiceManager.ServiceMap, private val adType: TTPAdType) {
    /**
     * Stays null until setLocation runs. org.json drops a key whose value is put as null, so
     * events built before then have no "location".
     */
    private var location: String? = null

    fun setLocation(location: String) {
        this.location = location
    }

    fun getAdShowEventParameters(flag: Boolean, adNetwork: String?): JSONObject? {
        return JSONObject()
            .put("adType", adType.name)
            .put("location", location)
            .put("adNetwork", adNetwork)
    }

    fun createFirebaseAdImpressionEvent(value: Double?, adNetwork: String?): JSONObject? {
        val event = JSONObject()
            .put("ad_format", adType.name)
            .put("ad_source", adNetwork)
            .put("location", location)
        // Without a value the impression event has no "value" key at all.
        if (value != null) {
            event.put("value", value)
        }
        return event
    }
}
