package com.privotec.ttplugins.ttpcore.common

import org.json.JSONObject

/**
 * The app's configuration JSON; each top-level object, such as "global" or "additionalConfig", is
 * one section.
 */
class TTPConfiguration(private val configuration: JSONObject) {
    fun getConfiguration(name: String): JSONObject? {
        return configuration.optJSONObject(name)
    }
}
