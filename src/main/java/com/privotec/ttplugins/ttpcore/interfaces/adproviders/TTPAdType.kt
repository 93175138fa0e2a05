/*
 * Ad formats; the name of each goes into the event parameters.
 */
package com.privotec.ttplugins.ttpcore.interfaces.adproviders

enum class TTPAdType {
    INTERSTITIALS
}
