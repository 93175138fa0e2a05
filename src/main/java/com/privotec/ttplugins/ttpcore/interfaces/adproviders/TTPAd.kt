/*
 * Marker for any ad object; it declares no members.
 */
package com.privotec.ttplugins.ttpcore.interfaces.adproviders

interface TTPAd
