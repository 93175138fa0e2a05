/*
 * Keeps rewarded video ads per placement "location" using three maps: location to ad-unit key, key
 * to ad instance, and key to its locations. A queue sets the order in which keys are cached.
 * setKey installs the default key at the head of the queue, and the optional rvLocations config
 * appends the other keys. startCaching first waits for an Amazon bid, stores its response or error
 * as extras for every ad created after it, then caches the queued keys one at a time, each ad's
 * completion starting the next. isLoaded, show and getLocationsWithTheSameKey resolve a location
 * to its key, falling back to the default key.
 */
package com.privotec.adsmanager.adtypeimpls.rewardedVideo

import android.util.Log
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdResponse
import com.privotec.adsmanager.adtypeimpls.amazonAds.TTPAmazonFullScreenAdLoader
import com.privotec.ttplugins.ttpcore.TTPServiceManager.ServiceMap
import com.privotec.ttplugins.ttpcore.common.TTPAppInfo
import com.privotec.ttplugins.ttpcore.common.TTPConfiguration
import com.privotec.ttplugins.ttpcore.common.TTPConsentData
import com.privotec.ttplugins.ttpcore.interfaces.PrivacySettings
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAd
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPEarnedRewardListener
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPRewardedAdsListener
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPRewardedVideoManager
import java.util.concurrent.LinkedBlockingDeque
import org.json.JSONArray
import org.json.JSONObject

internal class TTPRewardedVideoManagerImpl(serviceMap: ServiceMap, rewardedAdsListener: TTPRewardedAdsListener) :
    TTPRewardedVideoManager {
    private val serviceMap: ServiceMap
    /**
     * An empty string means no default key has been set, and addDefaultLocation refuses to
     * register it.
     */
    private var defaultKey = ""
    private val rewardedAdsListener: TTPRewardedAdsListener
    /**
     * Keys still waiting to be cached, head first. cacheNextKey polls from here, so a key leaves
     * the queue once its ad is created.
     */
    private var keyQueue: LinkedBlockingDeque<String> = LinkedBlockingDeque<String>()
    private var keyToAdInstanceMap: HashMap<String, TTPBaseRewardedAd> = HashMap<String, TTPBaseRewardedAd> ()
    private var locationToKeyMap: HashMap<String, String> = HashMap<String, String> ()
    /**
     * For each key the list holds "default" first when present, and cacheNextKey passes that first
     * entry to createRewardedAd.
     */
    private var keyToLocationsMap = HashMap<String, MutableList<String>>()
    private var waterfall: List<String> = emptyList()
    private val appInfo: TTPAppInfo
    private val privacySettings: PrivacySettings?
    private var enableLocations = false
    private var additionalConfig: JSONObject? = null
    private var globalConfig: JSONObject? = null
    /**
     * Stays null until the Amazon bid answers. It is then passed to every ad created afterwards.
     */
    private var amazonExtras: Pair<String, Any>? = null

    init {
        this.serviceMap = serviceMap
        this.rewardedAdsListener = rewardedAdsListener
        // The !! makes construction throw if the TTPAppInfo or TTPConfiguration service is
        // missing. PrivacySettings may be absent.
        appInfo = serviceMap.getService(TTPAppInfo::class.java)!!
        privacySettings = serviceMap.getService(PrivacySettings::class.java)
        additionalConfig = serviceMap.getService(TTPConfiguration::class.java)!!
            .getConfiguration("additionalConfig")
        globalConfig = serviceMap.getService(TTPConfiguration::class.java)!!
            .getConfiguration("global")
        if (additionalConfig != null) {
            updateLocationsConfiguration(additionalConfig)
        }
    }

    /**
     * A null configuration keeps the current flag, and work happens only when the flag flips.
     * Enabling reads rvLocations from the additionalConfig captured at construction, not from the
     * argument. Disabling wipes every map and the queue and then restores only the default
     * location.
     */
    override fun updateLocationsConfiguration(configuration: JSONObject?) {
        val wasEnabled = enableLocations
        if (configuration != null) {
            enableLocations = configuration.optBoolean(ENABLE_RV_LOCATIONS, enableLocations)
        }

        if (wasEnabled == enableLocations) {
            Log.d(TAG, "updateLocationsConfiguration::enableLocations status unchanged")
            return
        }

        Log.d(TAG, "updateLocationsConfiguration::enableLocations=$enableLocations")

        if (enableLocations) {
            if (additionalConfig != null) {
                val listOfLocations = additionalConfig!!.optJSONArray("rvLocations")
                if (listOfLocations != null) {
                    setListOfLocations(listOfLocations)
                    return
                }
            }
            Log.d(TAG, "updateLocationsConfiguration::rvLocations not available - initial configuration was null or missing rvLocations")
        } else {
            disableLocations()
        }
    }

    /**
     * Clearing keyToAdInstanceMap drops already cached ads, so their keys must be cached again.
     */
    private fun disableLocations() {
        Log.d(TAG, "disableLocations")
        keyQueue.clear()
        keyToAdInstanceMap.clear()
        locationToKeyMap.clear()
        keyToLocationsMap.clear()

        addDefaultLocation()
    }

    private fun addDefaultLocation() {
        if (defaultKey.isEmpty()) {
            Log.e(TAG, "addDefaultLocation::defaultKey is empty")
            return
        }
        addLocationWithKey("default", defaultKey)
    }

    /**
     * A key seen for the first time gets an empty list and joins the queue, at the front for
     * "default" and at the back otherwise. For example, with default "A" and then
     * [{"shop":"A"},{"level":"B"}], the queue is [A, B] and A's list is [default, shop].
     */
    private fun addLocationWithKey(location: String, key: String) {
        Log.d(TAG, "addLocationWithKey::location=$location key=$key")
        locationToKeyMap[location] = key

        if (!keyToLocationsMap.containsKey(key)) {
            keyToLocationsMap[key] = ArrayList()

            if (location == "default") {
                keyQueue.addFirst(key)
            } else {
                keyQueue.addLast(key)
            }
        }
        if (location == "default") {
            keyToLocationsMap[key]?.add(0, location)
        } else {
            keyToLocationsMap[key]?.add(location)
        }
    }

    /**
     * With a non-empty waterfall, the "default" location gets a waterfall ad built from a copy of
     * the list and the key is not used. Every other location gets a single-key ad.
     */
    private fun createRewardedAd(key: String, location: String): TTPBaseRewardedAd {
        if (!waterfall.isEmpty() && location == "default") {
            Log.d(TAG, "createRewardedAd::location=$location")
            return TTPWaterfallRewardedAdImpl(
                serviceMap,
                ArrayList(waterfall),
                location,
                rewardedAdsListener,
                amazonExtras
            )
        } else {
            Log.d(TAG, "createRewardedAd::location=$location key=$key")
            return TTPRewardedAdImpl(
                serviceMap,
                key, location, rewardedAdsListener, amazonExtras
            )
        }
    }

    /**
     * If the old key loses its last location, its instance and queue entry are dropped. A new key
     * that already has an instance only gains the "default" mapping. Otherwise the key moves to
     * the queue head by rebuilding the deque, so it is cached first.
     */
    private fun setDefaultLocationKey(key: String) {
        Log.d(TAG, "setDefaultLocationKey::$key")
        val oldDefaultKey = defaultKey
        defaultKey = key
        if (oldDefaultKey == key) {
            return
        }
        if (locationToKeyMap.containsKey("default")) {
            keyToLocationsMap[oldDefaultKey]?.remove("default")
            if (keyToLocationsMap[oldDefaultKey] == null || keyToLocationsMap[oldDefaultKey]!!.isEmpty()) {
                keyToLocationsMap.remove(oldDefaultKey)
                keyToAdInstanceMap.remove(oldDefaultKey)
                keyQueue.remove(oldDefaultKey)
            }
        }

        if (keyToAdInstanceMap.containsKey(key)) {
            locationToKeyMap["default"] = key
            keyToLocationsMap[key]?.add(0, "default")
        } else {
            locationToKeyMap["default"] = key
            keyToLocationsMap.getOrPut(key) { mutableListOf() }.add(0, "default")

            val currentQueue = keyQueue.toMutableList()
            currentQueue.remove(key)
            currentQueue.add(0, key)
            keyQueue.clear()
            keyQueue.addAll(currentQueue)
        }
    }

    /**
     * Each array entry is an object of location-to-key pairs. A location that is already mapped,
     * including "default", is skipped with a warning, so the first mapping wins.
     */
    private fun setListOfLocations(jsonArray: JSONArray) {
        Log.d(TAG, "setListOfLocations::jsonArray=$jsonArray")
        val size = jsonArray.length()
        for (i in 0 until size) {
            val keyObject = jsonArray.getJSONObject(i)

            val keys = keyObject.keys()
            while (keys.hasNext()) {
                val location = keys.next()
                val key = keyObject.getString(location)
                Log.d(TAG, "setListOfLocations::location=$location key=$key")
                if (locationToKeyMap.containsKey(location)) {
                    Log.w(TAG, "setListOfLocations::location $location already exists")
                    continue
                }

                addLocationWithKey(location, key)
            }

        }
    }

    override fun setKey(key: String) {
        Log.d(TAG, "setKey: key=$key")
        setDefaultLocationKey(key)
    }

    override fun getKey(): String {
        return defaultKey
    }

    /**
     * Copies the list, so changes made later by the caller have no effect. The waterfall applies
     * only to default ads created after this call.
     */
    override fun setWaterfall(waterfall: List<String>) {
        this.waterfall = waterfall.toList()
    }

    /**
     * Returns a copy. An unknown location resolves through the default key, and an unknown key
     * gives an empty list.
     */
    override fun getLocationsWithTheSameKey(location: String): List<String> {
        val key = getKeyForLocation(location)

        val locations = keyToLocationsMap[key].orEmpty().toList()

        Log.d(TAG, "getLocationsWithTheSameKey::key=$key locations=$locations")
        return locations
    }

    /**
     * optString with a non-null fallback returns "" rather than null when the slot id is missing.
     * In that case caching starts at once without Amazon extras.
     */
    override fun startCaching() {
        Log.d(TAG, "startCaching: ")
        //first check amazon and only then cache the first location
        val amazonKey = if (additionalConfig != null) additionalConfig!!.optString(AMAZON_REWARDED_VIDEO_SLOT_ID_KEY, "") else ""
        if (amazonKey != null && amazonKey.isNotEmpty()) {
            loadAmazonAd(amazonKey)
        } else {
            Log.d(TAG, "loadAmazonAd:: amazonSlotId is empty")
            cacheNextKey()
        }
    }

    private fun loadAmazonAd(amazonKey: String) {
        Log.d(TAG, "loadAmazonAd::amazonKey=$amazonKey")

        // The request uses the application context of the activity, not the activity itself.
        val context = appInfo.activity.applicationContext
        val consentData = getConsentData()
        TTPAmazonFullScreenAdLoader(
            context, amazonKey, globalConfig, consentData
        ).loadAd(object : DTBAdCallback {
            // Failure and success are both stored under the same extras name, and caching goes on
            // either way.
            override fun onFailure(adError: AdError) {
                Log.d(TAG, "loadAmazonAd::onFailure:error=$adError")
                amazonExtras = Pair("amazon_ad_response", adError)
                cacheNextKey()
            }

            override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                Log.d(TAG, "loadAmazonAd::onSuccess")
                amazonExtras = Pair("amazon_ad_response", dtbAdResponse)
                cacheNextKey()
            }
        })
    }

    /**
     * Caching is sequential because the next key is polled only from the previous ad's
     * startCaching callback. An empty queue ends the chain, and a new instance replaces any
     * earlier one for the same key.
     */
    private fun cacheNextKey() {
        Log.d(TAG, "cacheNextKey::queue=" + keyQueue.size)
        val nextKey: String? = keyQueue.poll()
        if (nextKey != null) {
            Log.d(TAG, "cacheNextKey::key=$nextKey")
            keyToAdInstanceMap[nextKey] = createRewardedAd(nextKey, keyToLocationsMap[nextKey]?.firstOrNull() ?: "default")
            keyToAdInstanceMap[nextKey]?.startCaching {
                cacheNextKey()
            }

            return
        }
        Log.d(TAG, "cacheNextKey::queue is empty")
    }

    /**
     * A null location means "default". An uncached key or a missing instance reports false.
     */
    override fun isLoaded(location: String?): Boolean {
        val key = getKeyForLocation(location ?: "default")
        val rewardedAd = keyToAdInstanceMap[key]
        return rewardedAd?.isLoaded ?: false
    }

    private fun getKeyForLocation(location: String): String {
        return locationToKeyMap[location]
            ?: defaultKey
    }

    override fun getShownRewardedAd(): TTPAd? {
        return showingRewardedVideo
    }

    /**
     * showingRewardedVideo is set before show so getShownRewardedAd and getLocation can see it,
     * and the completion lambda clears it. If the key has no instance, it becomes null and no call
     * is made.
     */
    override fun show(location: String, listener: TTPEarnedRewardListener) {
        val key = getKeyForLocation(location)
        showingRewardedVideo = keyToAdInstanceMap[key]
        showingRewardedVideo?.show(
            location,
            listener
        ) { showingRewardedVideo = null }
    }

    /**
     * Without a PrivacySettings service the consent is built from an empty map.
     */
    private fun getConsentData(): TTPConsentData {
        val privacySettingsMap: HashMap<String, Any> = privacySettings?.privacyMap ?: HashMap<String, Any>()
        return TTPConsentData(privacySettingsMap)
    }

    private var showingRewardedVideo: TTPBaseRewardedAd? = null

    /**
     * Gives the location of the ad currently being shown, and "default" when none is showing.
     */
    override fun getLocation(): String {
        return showingRewardedVideo?.location
            ?: "default"
    }

    companion object {
        private const val TAG = "TTPRewardedVideoManagerImpl"

        private const val AMAZON_REWARDED_VIDEO_SLOT_ID_KEY = "amazonRewardedVideoSlotId"
        private const val ENABLE_RV_LOCATIONS = "enableRvLocations"
    }
}
