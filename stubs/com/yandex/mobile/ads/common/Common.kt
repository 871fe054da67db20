// Stand-in for the Yandex Mobile Ads SDK (no registry serves it): no network; initialize and every
// load succeed, answered on the main thread.
package com.yandex.mobile.ads.common

import android.content.Context
import android.os.Handler
import android.os.Looper

object MobileAds {
    fun initialize(context: Context, onInitialized: () -> Unit) {
        postMain(onInitialized)
    }
}

class AdRequest private constructor(val adUnitId: String) {
    class Builder(private val adUnitId: String) {
        fun build() = AdRequest(adUnitId)
    }
}

class AdRequestError(val code: Int, val description: String)

class AdError(val description: String)

class ImpressionData

/** Runs [block] later on the main thread, as the SDK's callbacks arrive. */
internal fun postMain(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}
