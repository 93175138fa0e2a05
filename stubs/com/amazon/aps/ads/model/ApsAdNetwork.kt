// Stand-in for the Amazon APS SDK, which is not served here: see DTBAdRequest.kt.
package com.amazon.aps.ads.model

enum class ApsAdNetwork {
    MAX
}
