/*
 * Receives the earned reward from a shown rewarded ad.
 */
package com.privotec.ttplugins.ttpcore.interfaces.adproviders

interface TTPEarnedRewardListener {
    fun onUserEarnedReward()
}
