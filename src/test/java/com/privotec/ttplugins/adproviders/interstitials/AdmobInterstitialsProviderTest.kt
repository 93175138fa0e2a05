/*
 * Builds an AdmobInterstitialsProvider on a set-up activity. Its owner records each ad request
 * type and returns a plain AdRequest, and its listener logs every callback as "kind:argument".
 * load() picks the adapter class name the next loaded ad reports, then idles the main looper.
 * Tests check the network name mapped from that class name, the show sequence, the offline rule
 * and the event parameters.
 */
package com.privotec.ttplugins.adproviders.interstitials

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper.getMainLooper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.privotec.ttplugins.adproviders.TTPAdProviderInternal
import com.privotec.ttplugins.ttpcore.TTPServiceManager
import com.privotec.ttplugins.ttpcore.common.TTPAppInfo
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAdType
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPInterstitialsListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdmobInterstitialsProviderTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val requestEvents = mutableListOf<TTPAdType>()
    private val events = mutableListOf<String>()
    private val provider: AdmobInterstitialsProvider

    init {
        val serviceMap = TTPServiceManager.ServiceMap()
        serviceMap.addService(TTPAppInfo::class.java, TTPAppInfo(activity))
        provider = AdmobInterstitialsProvider(serviceMap, object : TTPAdProviderInternal {
            override fun sendAdRequestEvent(adType: TTPAdType) {
                requestEvents.add(adType)
            }

            // A request with no extras, so results depend only on the key and the adapter name.
            override fun createAdRequestWithExtras() = AdRequest.Builder().build()
        })
        provider.setListener(object : TTPInterstitialsListener {
            override fun onAdLoaded(adNetwork: String?) {
                events.add("loaded:$adNetwork")
            }

            override fun onAdFailedToLoad(message: String) {
                events.add("failedToLoad:$message")
            }

            override fun onAdShown(adNetwork: String?) {
                events.add("shown:$adNetwork")
            }

            override fun onAdFailedToShow(message: String) {
                events.add("failedToShow:$message")
            }

            override fun onAdImpression(adNetwork: String?) {
                events.add("impression:$adNetwork")
            }

            override fun onAdClicked(adNetwork: String?) {
                events.add("clicked:$adNetwork")
            }

            override fun onAdClosed(adNetwork: String?) {
                events.add("closed:$adNetwork")
            }
        })
    }

    private fun load(key: String, adapterClassName: String?) {
        // Set on the class rather than on one ad, so each load picks up the name set just before
        // it.
        InterstitialAd.mediationAdapterClassName = adapterClassName
        provider.loadAd(key)
        shadowOf(getMainLooper()).idle()
    }

    @Test
    fun loadReportsTheRequestAndTheMappedNetwork() {
        // Known adapter packages map to "admob-" plus a short network name; for example, the
        // Vungle adapter gives admob-vungle. One request event is expected for this single load.
        load("unit", "com.google.ads.mediation.vungle.VungleAdapter")
        assertEquals(listOf(TTPAdType.INTERSTITIALS), requestEvents)
        assertTrue(provider.loaded())
        // An unknown class name is passed through as is, and a null one shows as "null" in the
        // log, while getAdNetwork reports admob-unknown.
        load("unit", "com.example.OtherAdapter")
        load("unit", null)
        assertEquals("admob-unknown", provider.getAdNetwork())
        // An empty key fails with "empty ad unit id" and leaves the provider not loaded. It still
        // counts as a request, so four are expected in all.
        load("", null)

        assertEquals(
            listOf("loaded:admob-vungle", "loaded:com.example.OtherAdapter", "loaded:null", "failedToLoad:empty ad unit id"),
            events
        )
        assertEquals(4, requestEvents.size)
        assertFalse(provider.loaded())
    }

    @Test
    fun showIsHeardUntilClosed() {
        // Showing before any load must produce no callback at all.
        provider.show("menu")
        shadowOf(getMainLooper()).idle()
        assertTrue(events.isEmpty())

        load("unit", "com.google.ads.mediation.pangle.PangleMediationAdapter")
        // One show is expected to give shown, impression and closed in that order, and afterwards
        // loaded() is false.
        provider.show("level-end")
        shadowOf(getMainLooper()).idle()
        assertFalse(provider.loaded())
        // Callbacks invoked directly after the close are still forwarded: a click, and a show
        // failure with the AdError's message.
        provider.fullScreenContentCallback.onAdClicked()
        provider.fullScreenContentCallback.onAdFailedToShowFullScreenContent(AdError("internal error"))

        assertEquals(
            listOf(
                "loaded:admob-pangle", "shown:admob-pangle", "impression:admob-pangle", "closed:admob-pangle",
                "clicked:admob-pangle", "failedToShow:internal error"
            ), events
        )
    }

    @Test
    fun onlyAdColonyAndIronSourceNeedTheNetwork() {
        val connectivityManager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // While online, an ad filled through IronSource can show.
        load("unit", "com.google.ads.mediation.ironsource.IronSourceMediationAdapter")
        assertTrue(provider.canShowWithoutInternetConnection())

        // With no active network, IronSource and AdColony ads can no longer show, while a Unity ad
        // still can.
        shadowOf(connectivityManager).setActiveNetworkInfo(null)
        assertFalse(provider.canShowWithoutInternetConnection())
        load("unit", "com.google.ads.mediation.adcolony.AdColonyMediationAdapter")
        assertFalse(provider.canShowWithoutInternetConnection())
        load("unit", "com.google.ads.mediation.unity.UnityMediationAdapter")
        assertTrue(provider.canShowWithoutInternetConnection())
    }

    @Test
    fun eventsCarryTheShownLocationAndNetwork() {
        // The location given to show before the load still tags the events of the ad loaded
        // afterwards, and the AppLovin adapter maps to admob-applovin.
        provider.show("shop")
        load("unit", "com.google.ads.mediation.applovin.AppLovinMediationAdapter")

        val showParameters = provider.getAdShowEventParameters()!!
        assertEquals("INTERSTITIALS", showParameters.getString("adType"))
        assertEquals("shop", showParameters.getString("location"))
        assertEquals("admob-applovin", showParameters.getString("adNetwork"))
        val impression = provider.createFirebaseAdImpressionEvent()!!
        assertEquals("INTERSTITIALS", impression.getString("ad_format"))
        assertEquals("shop", impression.getString("location"))
        assertEquals("admob-applovin", impression.getString("ad_source"))
        // No revenue value is passed, so the impression has no "value" key.
        assertFalse(impression.has("value"))
    }
}
