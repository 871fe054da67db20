/*
 * Holds at most one preloaded full-screen ad and shows it on demand, making sure the caller's
 * continuation runs. start issues the first request. show either skips and calls the continuation
 * at once (ads off, finishing activity, frequency cap, nothing loaded), or takes the ad, shows it
 * and calls the continuation on dismissal or on a failure to show. The cap, not-loaded, dismiss
 * and failed-show paths request the next ad, and onAdLoaded stores it for the following show.
 */
package ru.galritro.calctaxi.ads

import android.app.Activity
import android.app.Application
import android.util.Log
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * Interstitial: полноэкранный показ с ограничением частоты.
 * [show] вызывает onComplete после показа или при пропуске.
 */
class InterstitialAdController(
    application: Application,
) : InterstitialAdLoadListener {
    private val loader = InterstitialAdLoader(application)
    private val adRequest = AdRequest.Builder(INTERSTITIAL_AD_UNIT_ID).build()
    /**
     * Set by loadAd through compareAndSet and reset in both load callbacks, so only one request is
     * in flight.
     */
    private val loading = AtomicBoolean(false)
    private val lastShownAt = AtomicLong(0L)
    private var adsDisabled = false
    private var interstitialAd: InterstitialAd? = null
    private var started = false

    fun start() {
        if (started) return
        started = true
        loadAd()
    }

    /**
     * Disabling drops the held ad; enabling reloads only after start.
     */
    fun setAdsDisabled(disabled: Boolean) {
        adsDisabled = disabled
        if (disabled) {
            clearAd()
        } else if (started) {
            loadAd()
        }
    }

    /** Есть ли загруженная реклама. */
    fun isReady(): Boolean = interstitialAd != null

    fun show(
        activity: Activity,
        placement: AdPlacement,
        onComplete: () -> Unit,
    ) {
        // Wraps onComplete so an exception thrown by the caller is logged instead of escaping from
        // show or from an ad callback.
        val finish = {
            try {
                onComplete()
            } catch (t: Throwable) {
                Log.e(TAG, "onComplete failed for ${placement.analyticsKey}", t)
            }
        }
        if (adsDisabled) {
            Log.i(TAG, "skip interstitial [${placement.analyticsKey}]: ads disabled")
            finish()
            return
        }
        if (activity.isFinishing) {
            finish()
            return
        }
        val now = System.currentTimeMillis()
        // Zero means nothing has been shown yet. Example: a last show at 500 000 ms and a call at
        // 600 000 ms give 100 000 < 150 000, so the show is skipped.
        if (lastShownAt.get() != 0L && now - lastShownAt.get() < MIN_SHOW_INTERVAL_MS) {
            Log.i(TAG, "skip interstitial [${placement.analyticsKey}]: frequency cap")
            // Still requests an ad so one is ready after the cap; loadAd returns early if one is
            // already held.
            loadAd()
            finish()
            return
        }
        val ad = interstitialAd ?: run {
            Log.w(TAG, "skip interstitial [${placement.analyticsKey}]: not loaded")
            loadAd()
            finish()
            return
        }
        // The ad is taken out before showing, so a second call cannot show it again and loadAd is
        // no longer blocked by it.
        interstitialAd = null
        ad.setAdEventListener(object : InterstitialAdEventListener {
            override fun onAdShown() {
                lastShownAt.set(System.currentTimeMillis())
                Log.i(TAG, "Interstitial shown [${placement.analyticsKey}]")
            }

            override fun onAdFailedToShow(adError: AdError) {
                Log.w(TAG, "Interstitial failed to show: ${adError.description}")
                // Releases this ad's listener, then requests a replacement before the caller
                // continues.
                ad.setAdEventListener(null)
                loadAd()
                finish()
            }

            override fun onAdDismissed() {
                Log.i(TAG, "Interstitial dismissed [${placement.analyticsKey}]")
                ad.setAdEventListener(null)
                loadAd()
                finish()
            }

            override fun onAdClicked() = Unit

            override fun onAdImpression(impressionData: ImpressionData?) = Unit
        })
        Log.i(TAG, "Showing interstitial [${placement.analyticsKey}] on ${activity.localClassName}")
        ad.show(activity)
    }

    override fun onAdLoaded(ad: InterstitialAd) {
        loading.set(false)
        // Detaches the listener of any ad still held before the new one replaces it.
        clearAd()
        interstitialAd = ad
        Log.i(TAG, "Interstitial loaded ($INTERSTITIAL_AD_UNIT_ID)")
    }

    override fun onAdFailedToLoad(error: AdRequestError) {
        loading.set(false)
        Log.w(TAG, "Interstitial failed to load: ${error.description} code=${error.code}")
    }

    private fun loadAd() {
        if (adsDisabled || interstitialAd != null) return
        if (!loading.compareAndSet(false, true)) return
        Log.d(TAG, "Loading interstitial ($INTERSTITIAL_AD_UNIT_ID)")
        loader.loadAd(adRequest, this)
    }

    private fun clearAd() {
        interstitialAd?.setAdEventListener(null)
        interstitialAd = null
    }

    companion object {
        private const val TAG = "InterstitialAd"
        const val INTERSTITIAL_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID"

        /** Минимальный интервал между показами interstitial. */
        const val MIN_SHOW_INTERVAL_MS = 150_000L
    }
}
