/*
 * Checks that AdViewWrapper passes the unit id, size and listener to its AdView and reports load
 * results through that listener once the main looper runs. It also checks that the wrapper's
 * mediationAdapterClassName reads the name set on the AdView.
 */
package com.privotec.ttplugins.tt_plugins_banners

import android.app.Activity
import android.os.Looper.getMainLooper
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdViewWrapperTest {
    private val events = mutableListOf<String>()
    private val listener = object : AdListener() {
        override fun onAdLoaded() {
            events.add("loaded")
        }

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            events.add("failed")
        }
    }
    private val wrapper = AdViewWrapper(Robolectric.buildActivity(Activity::class.java).setup().get())

    @Test
    fun bannerLoadsWithItsUnitIdAndSize() {
        val adSize = AdSize(320, 50)
        // The setters run before loadAd, and the AdView must keep the very same AdSize object.
        wrapper.setAdUnitId("banner-unit")
        wrapper.setAdSize(adSize)
        wrapper.setAdListener(listener)

        wrapper.loadAd(AdRequest.Builder().build())
        shadowOf(getMainLooper()).idle()

        assertEquals(listOf("loaded"), events)
        assertEquals("banner-unit", wrapper.adView.adUnitId)
        assertSame(adSize, wrapper.adView.adSize)
        // The name is set on adView and read from the wrapper, so the wrapper must take it from
        // the view.
        wrapper.adView.mediationAdapterClassName = "com.google.ads.mediation.vungle.VungleAdapter"
        assertEquals("com.google.ads.mediation.vungle.VungleAdapter", wrapper.mediationAdapterClassName)
    }

    @Test
    fun emptyUnitIdFails() {
        // No unit id is set, so the load must end in exactly one "failed" event.
        wrapper.setAdListener(listener)

        wrapper.loadAd(AdRequest.Builder().build())
        shadowOf(getMainLooper()).idle()

        assertEquals(listOf("failed"), events)
    }
}
