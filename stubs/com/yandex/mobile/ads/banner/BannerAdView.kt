// Stand-in for the Yandex Mobile Ads SDK: a banner view that reports loaded without network.
package com.yandex.mobile.ads.banner

import android.content.Context
import android.widget.FrameLayout
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.common.postMain

interface BannerAdEventListener {
    fun onAdLoaded()
    fun onAdFailedToLoad(error: AdRequestError)
    fun onAdClicked()
    fun onImpression(impressionData: ImpressionData?)
}

class BannerAdSize private constructor(val width: Int, val height: Int) {
    companion object {
        /** A sticky banner: the given width in pixels, 50 dp high. */
        fun stickySize(context: Context, width: Int) =
            BannerAdSize(width, (50 * context.resources.displayMetrics.density).toInt())
    }
}

class BannerAdView(context: Context) : FrameLayout(context) {
    private var listener: BannerAdEventListener? = null

    fun setAdSize(size: BannerAdSize) {
        minimumHeight = size.height
    }

    fun setBannerAdEventListener(listener: BannerAdEventListener?) {
        this.listener = listener
    }

    fun loadAd(adRequest: AdRequest) = postMain {
        listener?.onAdLoaded()
    }

    fun destroy() {
        listener = null
    }
}
