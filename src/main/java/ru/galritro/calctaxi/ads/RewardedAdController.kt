/*
 * Keeps at most one preloaded rewarded ad and shows it on demand. start() issues the first load.
 * The loader callbacks either store the ad or clear the in-flight flag. show() takes the stored
 * ad, attaches a listener for that one show, and reports reward and completion through the
 * caller's callbacks. setAdsDisabled drops any stored ad and blocks loads until ads are enabled
 * again. The loading flag and the stored ad together stop loadAd from sending overlapping
 * requests.
 */
package ru.galritro.calctaxi.ads

import android.app.Activity
import android.app.Application
import android.util.Log
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.rewarded.Reward
import com.yandex.mobile.ads.rewarded.RewardedAd
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener
import com.yandex.mobile.ads.rewarded.RewardedAdLoader
import java.util.concurrent.atomic.AtomicBoolean

class RewardedAdController(application: Application) : RewardedAdLoadListener {
    private val loader = RewardedAdLoader(application)
    private val adRequest = AdRequest.Builder(REWARDED_AD_UNIT_ID).build()
    /**
     * True while a request is outstanding; the compareAndSet in loadAd lets only one caller start
     * a request.
     */
    private val loading = AtomicBoolean(false)

    private var rewardedAd: RewardedAd? = null
    /**
     * Makes repeated start calls issue a single initial load; re-enabling ads reloads only after
     * start has run.
     */
    private var started = false
    private var adsDisabled = false

    fun start() {
        if (started) return
        started = true
        loadAd()
    }

    fun setAdsDisabled(disabled: Boolean) {
        adsDisabled = disabled
        if (disabled) {
            clearAd()
            loading.set(false)
            return
        }

        if (started) {
            loadAd()
        }
    }

    /**
     * On each early exit, onComplete runs at once. Otherwise it runs when the ad fails to show or
     * is dismissed. onRewarded runs at most once per show.
     */
    fun show(activity: Activity, onRewarded: () -> Unit, onComplete: () -> Unit) {
        // Catches exceptions from onComplete so a failing callback does not propagate out of show
        // or out of an ad listener.
        fun finish() {
            try {
                onComplete()
            } catch (e: Throwable) {
                Log.e(TAG, "onComplete failed", e)
            }
        }

        if (adsDisabled) {
            Log.i(TAG, "skip rewarded: ads disabled")
            finish()
            return
        }

        if (activity.isFinishing) {
            finish()
            return
        }

        val ad = rewardedAd
        if (ad == null) {
            Log.w(TAG, "Rewarded not loaded")
            // A missing ad starts a load for the next call, and the caller still gets onComplete
            // without a reward.
            loadAd()
            finish()
            return
        }

        // The ad is shown only once; a new one is loaded after it closes.
        rewardedAd = null

        // Local to this show, so a repeated onRewarded event from the same ad grants the reward
        // only once.
        var rewardGranted = false

        ad.setAdEventListener(object : RewardedAdEventListener {
            override fun onAdShown() {
                Log.i(TAG, "Rewarded shown")
            }

            override fun onAdFailedToShow(adError: AdError) {
                Log.w(TAG, "Rewarded failed to show: ${adError.description}")
                // The listener is detached because this ad object is not kept. The reload can
                // proceed because rewardedAd was already cleared before showing.
                ad.setAdEventListener(null)
                loadAd()
                finish()
            }

            override fun onAdDismissed() {
                Log.i(TAG, "Rewarded dismissed, rewardGranted=$rewardGranted")
                ad.setAdEventListener(null)
                loadAd()
                finish()
            }

            override fun onRewarded(reward: Reward) {
                Log.i(TAG, "onRewarded amount=${reward.amount} type=${reward.type}")
                if (!rewardGranted) {
                    rewardGranted = true
                    try {
                        onRewarded()
                    } catch (e: Throwable) {
                        Log.e(TAG, "onRewarded callback failed", e)
                    }
                }
            }

            override fun onAdClicked() = Unit
            override fun onAdImpression(impressionData: ImpressionData?) = Unit
        })

        Log.i(TAG, "Showing rewarded ($REWARDED_AD_UNIT_ID)")
        ad.show(activity)
    }

    /**
     * An ad that arrives after ads were disabled is discarded. Otherwise clearAd detaches any
     * previously held ad before the new one replaces it.
     */
    override fun onAdLoaded(ad: RewardedAd) {
        loading.set(false)
        if (adsDisabled) {
            ad.setAdEventListener(null)
            return
        }

        clearAd()
        rewardedAd = ad
        Log.i(TAG, "Rewarded loaded ($REWARDED_AD_UNIT_ID)")
    }

    override fun onAdFailedToLoad(error: AdRequestError) {
        loading.set(false)
        Log.w(TAG, "Rewarded failed to load: ${error.description} code=${error.code}")
    }

    private fun loadAd() {
        // Sends no request while ads are disabled or an ad is already held. For example, after a
        // dismiss, rewardedAd is null, so a new request goes out.
        if (adsDisabled || rewardedAd != null) return
        if (!loading.compareAndSet(false, true)) return

        Log.d(TAG, "Loading rewarded ($REWARDED_AD_UNIT_ID)")
        loader.loadAd(adRequest, this)
    }

    private fun clearAd() {
        rewardedAd?.setAdEventListener(null)
        rewardedAd = null
    }

    companion object {
        private const val TAG = "RewardedAd"
        const val REWARDED_AD_UNIT_ID_DEMO = "demo-rewarded-yandex"
        const val REWARDED_AD_UNIT_ID_PRODUCTION = "R-M-XXXXXXXX-3"
        const val REWARDED_AD_UNIT_ID = REWARDED_AD_UNIT_ID_DEMO
    }
}
