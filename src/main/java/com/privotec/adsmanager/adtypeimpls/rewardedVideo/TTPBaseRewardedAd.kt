package com.privotec.adsmanager.adtypeimpls.rewardedVideo

import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAd
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPEarnedRewardListener

/**
 * A rewarded ad that the manager keeps for one key. location is the one the ad was made for, and
 * the one it shows for once show is called.
 */
internal abstract class TTPBaseRewardedAd(var location: String) : TTPAd {
    abstract val isLoaded: Boolean

    /** onDone runs once, when the first load has loaded or failed. */
    abstract fun startCaching(onDone: () -> Unit)

    /** onDone runs when the ad is closed or fails to show. */
    abstract fun show(location: String, listener: TTPEarnedRewardListener, onDone: () -> Unit)
}
