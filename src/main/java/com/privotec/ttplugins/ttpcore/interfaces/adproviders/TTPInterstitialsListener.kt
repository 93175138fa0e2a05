/*
 * Receives each stage of an interstitial. Failures carry a message, and the other calls carry the
 * ad network name, which may be null.
 */
package com.privotec.ttplugins.ttpcore.interfaces.adproviders

interface TTPInterstitialsListener {
    fun onAdLoaded(adNetwork: String?)
    fun onAdFailedToLoad(message: String)
    fun onAdShown(adNetwork: String?)
    fun onAdFailedToShow(message: String)
    fun onAdImpression(adNetwork: String?)
    fun onAdClicked(adNetwork: String?)
    fun onAdClosed(adNetwork: String?)
}
