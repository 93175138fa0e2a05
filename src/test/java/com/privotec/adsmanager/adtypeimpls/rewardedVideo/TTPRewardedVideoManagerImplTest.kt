/*
 * Drives TTPRewardedVideoManagerImpl through a ServiceMap that holds an activity, a configuration
 * JSON and, if given, privacy settings. Every rewarded listener call is recorded as
 * "kind:location" in events. Tests step the main looper with idle() or runOneTask() to see the
 * order in which keys load. They then check the manager's answers and the MAX instance behind a
 * key through maxAd().
 */
package com.privotec.adsmanager.adtypeimpls.rewardedVideo

import android.app.Activity
import android.os.Looper.getMainLooper
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.applovin.mediation.ads.MaxRewardedAd
import com.privotec.ttplugins.ttpcore.TTPServiceManager.ServiceMap
import com.privotec.ttplugins.ttpcore.common.TTPAppInfo
import com.privotec.ttplugins.ttpcore.common.TTPConfiguration
import com.privotec.ttplugins.ttpcore.interfaces.PrivacySettings
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPEarnedRewardListener
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPRewardedAdsListener
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// MAX keeps one rewarded ad per ad unit id for the whole run, so each test uses keys of its own.
@RunWith(RobolectricTestRunner::class)
class TTPRewardedVideoManagerImplTest {
    /**
     * One set-up activity per test instance; every rewarded ad gets it through TTPAppInfo.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val events = mutableListOf<String>()
    private val rewardedAdsListener = object : TTPRewardedAdsListener {
        override fun onRewardedAdLoaded(location: String) {
            events.add("loaded:$location")
        }

        override fun onRewardedAdFailedToLoad(location: String) {
            events.add("failed:$location")
        }

        override fun onRewardedAdShown(location: String) {
            events.add("shown:$location")
        }

        override fun onRewardedAdClosed(location: String) {
            events.add("closed:$location")
        }
    }

    /**
     * TTPAppInfo and TTPConfiguration are always registered. PrivacySettings is registered only
     * when given, so most tests run without that service.
     */
    private fun manager(configuration: String, privacySettings: PrivacySettings? = null): TTPRewardedVideoManagerImpl {
        val serviceMap = ServiceMap()
        serviceMap.addService(TTPAppInfo::class.java, TTPAppInfo(activity))
        serviceMap.addService(TTPConfiguration::class.java, TTPConfiguration(JSONObject(configuration)))
        if (privacySettings != null) {
            serviceMap.addService(PrivacySettings::class.java, privacySettings)
        }
        return TTPRewardedVideoManagerImpl(serviceMap, rewardedAdsListener)
    }

    /**
     * For "shop" to "k" this gives {"additionalConfig": {"enableRvLocations": true, "rvLocations":
     * [{"shop": "k"}]}}. Several pairs are joined with ", ".
     */
    private fun locations(vararg locationsAndKeys: Pair<String, String>) =
        """{"additionalConfig": {"enableRvLocations": true, "rvLocations": [""" +
            locationsAndKeys.joinToString { """{"${it.first}": "${it.second}"}""" } + "]}}"

    /**
     * Returns the same instance the manager uses for a key, so its isReady and local extras can be
     * checked directly.
     */
    private fun maxAd(key: String) = MaxRewardedAd.getInstance(key, activity)

    private fun idle() = shadowOf(getMainLooper()).idle()

    @Test
    fun changedKeyDropsTheOldKeyUnlessAnotherLocationUsesIt() {
        val manager = manager(locations("shop" to "rv1-shared"))
        // rv1-old is replaced before any caching, so it must never load; maxAd("rv1-old") checks
        // this below.
        manager.setKey("rv1-old")
        manager.setKey("rv1-new")
        manager.startCaching()
        idle()

        assertEquals("rv1-new", manager.getKey())
        assertTrue(manager.isLoaded("default"))
        assertFalse(maxAd("rv1-old").isReady)

        // rv1-shared is also shop's key. Moving default off it leaves shop loaded, while default
        // has no ad until rv1-other is cached.
        manager.setKey("rv1-shared")
        manager.setKey("rv1-other")
        assertFalse(manager.isLoaded("default"))
        assertTrue(manager.isLoaded("shop"))
        assertEquals(listOf("shop"), manager.getLocationsWithTheSameKey("shop"))
    }

    @Test
    fun keyOfALocationNotYetCachedKeepsItsLocationsAndIsQueuedOnce() {
        val manager = manager(locations("shop" to "rv7-shared"))
        // Default takes shop's key before anything is cached. Both locations then group under it,
        // and caching loads it once, reported for default only.
        manager.setKey("rv7-shared")

        assertEquals(listOf("default", "shop"), manager.getLocationsWithTheSameKey("shop"))
        manager.startCaching()
        idle()
        assertEquals(listOf("loaded:default"), events)
    }

    @Test
    fun locationsComeFromAdditionalConfigAndAreDroppedWhenTurnedOff() {
        // shop is listed twice. The expected groups keep shop with bonus under rv2-a, so the later
        // rv2-c entry must not take over.
        val manager = manager(locations("shop" to "rv2-a", "bonus" to "rv2-a", "level" to "rv2-b", "shop" to "rv2-c"))
        manager.setKey("rv2-default")

        assertEquals(listOf("shop", "bonus"), manager.getLocationsWithTheSameKey("bonus"))
        assertEquals(listOf("level"), manager.getLocationsWithTheSameKey("level"))
        // An unknown location falls back to the default location's group.
        assertEquals(listOf("default"), manager.getLocationsWithTheSameKey("unknown"))

        // The argument is the additionalConfig section itself. Turning enableRvLocations off drops
        // every configured location, so only the default key is cached.
        manager.updateLocationsConfiguration(JSONObject("""{"enableRvLocations": false}"""))
        assertEquals(listOf("default"), manager.getLocationsWithTheSameKey("shop"))
        manager.startCaching()
        idle()
        assertEquals(listOf("loaded:default"), events)
    }

    @Test
    fun keysAreCachedOneAfterAnotherDefaultFirst() {
        val manager = manager(locations("shop" to "rv3-shop"))
        manager.setKey("rv3-default")
        manager.startCaching()

        // Only the first queued main-looper task runs, so the default key has loaded but shop has
        // not. Null and unknown locations are answered from the default ad.
        shadowOf(getMainLooper()).runOneTask()
        assertEquals(listOf("loaded:default"), events)
        assertTrue(manager.isLoaded(null))
        assertFalse(manager.isLoaded("shop"))
        assertTrue(manager.isLoaded("unknown"))

        idle()
        assertEquals(listOf("loaded:default", "loaded:shop"), events)
        assertTrue(manager.isLoaded("shop"))
    }

    @Test
    fun amazonBidIsAskedFirstAndReachesEveryRewardedAd() {
        // CCPA without consent, which the bid must carry as us_privacy "1YY".
        val privacySettings = object : PrivacySettings {
            override val privacyMap = hashMapOf<String, Any>("isCcpaJurisdiction" to true, "gotConsent" to false)
        }
        // The Amazon slot id comes from additionalConfig and the orientation from global. With
        // landscape, the bid size is expected to be 480 by 320.
        val manager = manager(
            """{"global": {"orientation": "landscape"}, "additionalConfig": {"amazonRewardedVideoSlotId": "rv4-slot",
                "enableRvLocations": true, "rvLocations": [{"shop": "rv4-shop"}]}}""",
            privacySettings
        )
        manager.setKey("rv4-default")
        manager.startCaching()

        // After one task no ad has reported yet, so the bid is asked for before any MAX load.
        shadowOf(getMainLooper()).runOneTask()
        assertTrue(events.isEmpty())
        idle()

        // The default ad and the shop ad must both hold the very same DTBAdResponse object under
        // this local extra.
        val response = maxAd("rv4-default").localExtraParameters["amazon_ad_response"] as DTBAdResponse
        assertSame(response, maxAd("rv4-shop").localExtraParameters["amazon_ad_response"])
        val size = response.sizes.single()
        assertTrue(size is DTBAdSize.DTBVideo)
        assertEquals(listOf(480, 320, "rv4-slot"), listOf(size.width, size.height, size.slotUUID))
        assertEquals(mapOf("us_privacy" to "1YY"), response.customTargets)
        assertEquals(listOf("loaded:default", "loaded:shop"), events)
    }

    @Test
    fun waterfallMovesOnToTheNextKeyWhenOneFails() {
        // "{}" has no locations, so only default is cached, through its waterfall.
        val manager = manager("{}")
        manager.setKey("rv5-key")
        // The empty first key fails and rv5-second loads, which ends the waterfall; rv5-third is
        // never tried. That gives one failed:default and then one loaded:default.
        manager.setWaterfall(listOf("", "rv5-second", "rv5-third"))
        manager.startCaching()
        idle()

        assertEquals(listOf("failed:default", "loaded:default"), events)
        assertTrue(manager.isLoaded(null))
        assertTrue(maxAd("rv5-second").isReady)
        assertFalse(maxAd("rv5-third").isReady)
    }

    @Test
    fun waterfallThatFailsWholeLetsTheNextKeyCacheAndFailsToShow() {
        val manager = manager(locations("shop" to "rv5-shop"))
        manager.setKey("rv5-default")
        // The whole waterfall fails, yet caching still goes on to shop's key.
        manager.setWaterfall(listOf(""))
        manager.startCaching()
        idle()
        assertEquals(listOf("failed:default", "loaded:shop"), events)
        assertFalse(manager.isLoaded(null))

        // With no loaded ad, a shown ad is still reported until the looper runs, and it is cleared
        // after the show fails. The reward listener must never be called.
        manager.show("default", object : TTPEarnedRewardListener {
            override fun onUserEarnedReward() = throw AssertionError("no reward without an ad")
        })
        assertNotNull(manager.getShownRewardedAd())
        idle()
        assertNull(manager.getShownRewardedAd())
    }

    @Test
    fun showRewardsTellsTheShowingAdAndLoadsAgainAfterClose() {
        var rewards = 0
        val rewardListener = object : TTPEarnedRewardListener {
            override fun onUserEarnedReward() {
                rewards++
            }
        }
        val manager = manager(locations("shop" to "rv6-shop"))
        manager.setKey("rv6-default")
        manager.startCaching()
        idle()
        // Cleared so that only the events of the show below are compared.
        events.clear()
        // While the shop ad is up, getLocation gives shop. After the close it gives default again,
        // and the shop ad reloads: shown, closed, loaded, all for shop.
        manager.show("shop", rewardListener)
        assertNotNull(manager.getShownRewardedAd())
        assertEquals("shop", manager.getLocation())

        idle()
        assertEquals(1, rewards)
        assertNull(manager.getShownRewardedAd())
        assertEquals("default", manager.getLocation())
        assertEquals(listOf("shown:shop", "closed:shop", "loaded:shop"), events)
        assertTrue(manager.isLoaded("shop"))
    }
}
