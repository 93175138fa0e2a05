/*
 * Rewarded ads per location: a default key, an optional waterfall and per-location keys from
 * configuration. Locations can be grouped by a shared key, and the shown ad and its location can
 * be read back.
 */
package com.privotec.ttplugins.ttpcore.interfaces.adproviders

import org.json.JSONObject

interface TTPRewardedVideoManager {
    fun updateLocationsConfiguration(configuration: JSONObject?)
    fun setKey(key: String)
    fun getKey(): String
    fun setWaterfall(waterfall: List<String>)
    fun getLocationsWithTheSameKey(location: String): List<String>
    fun startCaching()
    fun isLoaded(location: String?): Boolean
    fun getShownRewardedAd(): TTPAd?
    fun show(location: String, listener: TTPEarnedRewardListener)
    fun getLocation(): String
}
