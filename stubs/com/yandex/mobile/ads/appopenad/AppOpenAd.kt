// Stand-in for the Yandex Mobile Ads SDK: app-open ads, loaded at once without network.
package com.yandex.mobile.ads.appopenad

import android.app.Activity
import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.common.postMain

interface AppOpenAdEventListener {
    fun onAdShown()
    fun onAdFailedToShow(adError: AdError)
    fun onAdDismissed()
    fun onAdClicked()
    fun onAdImpression(impressionData: ImpressionData?)
}

interface AppOpenAdLoadListener {
    fun onAdLoaded(ad: AppOpenAd)
    fun onAdFailedToLoad(error: AdRequestError)
}

class AppOpenAd internal constructor() {
    private var listener: AppOpenAdEventListener? = null

    fun setAdEventListener(listener: AppOpenAdEventListener?) {
        this.listener = listener
    }

    /** Reports shown, impression, then dismissed; fails when the activity is not resumed to host it. */
    fun show(activity: Activity) = postMain {
        if ((activity as? LifecycleOwner)?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED) == false) {
            listener?.onAdFailedToShow(AdError("activity is not resumed"))
            return@postMain
        }
        listener?.onAdShown()
        listener?.onAdImpression(null)
        // Dismissed follows at once with no user action, unlike the SDK, where it comes only once
        // the user closes the ad.
        listener?.onAdDismissed()
    }
}

class AppOpenAdLoader(context: Context) {
    fun loadAd(adRequest: AdRequest, listener: AppOpenAdLoadListener) = postMain {
        listener.onAdLoaded(AppOpenAd())
    }
}
