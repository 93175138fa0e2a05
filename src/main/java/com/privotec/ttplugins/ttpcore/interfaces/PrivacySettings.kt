/*
 * Supplies the privacy map, for example with isCcpaJurisdiction and gotConsent flags.
 */
package com.privotec.ttplugins.ttpcore.interfaces

interface PrivacySettings {
    val privacyMap: HashMap<String, Any>
}
