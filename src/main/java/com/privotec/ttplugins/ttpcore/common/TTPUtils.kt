/*
 * Tells whether the active network is connected. With no active network the safe call yields null,
 * so the answer is false.
 */
package com.privotec.ttplugins.ttpcore.common

import android.content.Context
import android.net.ConnectivityManager

object TTPUtils {
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }
}
