// Stand-in for the Yandex Mobile Ads SDK: interstitial ads, loaded at once without network.
package com.yandex.mobile.ads.interstitial

import android.app.Activity
import android.content.Context
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.common.postMain

interface InterstitialAdEventListener {
    fun onAdShown()
    fun onAdFailedToShow(adError: AdError)
    fun onAdDismissed()
    fun onAdClicked()
    fun onAdImpression(impressionData: ImpressionData?)
}

interface InterstitialAdLoadListener {
    fun onAdLoaded(ad: InterstitialAd)
    fun onAdFailedToLoad(error: AdRequestError)
}

class InterstitialAd internal constructor() {
    private var listener: InterstitialAdEventListener? = null

    fun setAdEventListener(listener: InterstitialAdEventListener?) {
        this.listener = listener
    }

    /** Reports shown, impression, then dismissed. */
    fun show(activity: Activity) = postMain {
        listener?.onAdShown()
        listener?.onAdImpression(null)
        listener?.onAdDismissed()
    }
}

class InterstitialAdLoader(context: Context) {
    fun loadAd(adRequest: AdRequest, listener: InterstitialAdLoadListener) = postMain {
        // Every load succeeds here, so onAdFailedToLoad is never called, while the SDK reports
        // failed requests such as no fill through it.
        listener.onAdLoaded(InterstitialAd())
    }
}
