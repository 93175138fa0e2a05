package com.privotec.ttplugins.ttpcore.common

/**
 * Reads the privacy map; a missing entry counts as false, so an empty map is outside CCPA and
 * without consent.
 */
class TTPConsentData(private val privacyMap: HashMap<String, Any>) {
    val isCcpaJurisdiction: Boolean
        get() = privacyMap["isCcpaJurisdiction"] == true

    fun gotConsent(): Boolean {
        return privacyMap["gotConsent"] == true
    }
}
