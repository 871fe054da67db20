// Stand-in for the Yandex Mobile Ads SDK: rewarded ads, loaded at once without network.
package com.yandex.mobile.ads.rewarded

import android.app.Activity
import android.content.Context
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.common.postMain

class Reward(val amount: Int, val type: String)

interface RewardedAdEventListener {
    fun onAdShown()
    fun onAdFailedToShow(adError: AdError)
    fun onAdDismissed()
    fun onRewarded(reward: Reward)
    fun onAdClicked()
    fun onAdImpression(impressionData: ImpressionData?)
}

interface RewardedAdLoadListener {
    fun onAdLoaded(ad: RewardedAd)
    fun onAdFailedToLoad(error: AdRequestError)
}

class RewardedAd internal constructor() {
    private var listener: RewardedAdEventListener? = null

    fun setAdEventListener(listener: RewardedAdEventListener?) {
        this.listener = listener
    }

    /** Reports shown, impression, one reward, then dismissed. */
    fun show(activity: Activity) = postMain {
        listener?.onAdShown()
        listener?.onAdImpression(null)
        // The reward is always the fixed amount 1 of type "reward", whereas the SDK takes the
        // reward from the ad unit's settings.
        listener?.onRewarded(Reward(1, "reward"))
        listener?.onAdDismissed()
    }
}

class RewardedAdLoader(context: Context) {
    fun loadAd(adRequest: AdRequest, listener: RewardedAdLoadListener) = postMain {
        listener.onAdLoaded(RewardedAd())
    }
}
