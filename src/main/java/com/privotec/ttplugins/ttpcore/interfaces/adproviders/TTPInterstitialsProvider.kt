/*
 * Interstitial provider: loads by key, tells whether it is loaded, whether it can show offline and
 * which network filled it, shows for a location and builds event JSON.
 */
package com.privotec.ttplugins.ttpcore.interfaces.adproviders

import org.json.JSONObject

interface TTPInterstitialsProvider {
    fun loadAd(key: String)
    fun canShowWithoutInternetConnection(): Boolean
    fun loaded(): Boolean
    fun show(location: String)
    fun setListener(interstitialsListener: TTPInterstitialsListener?)
    fun getAdNetwork(): String
    fun getAdShowEventParameters(): JSONObject?
    fun createFirebaseAdImpressionEvent(): JSONObject?
}
