/*
 * Receives a rewarded ad's load, load failure, show and close, each tagged with its location.
 */
package com.privotec.ttplugins.ttpcore.interfaces.adproviders

interface TTPRewardedAdsListener {
    fun onRewardedAdLoaded(location: String)
    fun onRewardedAdFailedToLoad(location: String)
    fun onRewardedAdShown(location: String)
    fun onRewardedAdClosed(location: String)
}
