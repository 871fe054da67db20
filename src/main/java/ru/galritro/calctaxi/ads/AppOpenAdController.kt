/*
 * Shows an app-open ad when the whole app returns to the foreground, holding at most one loaded ad
 * and one pending request. After start, activity callbacks track the latest visible activity and a
 * process observer marks foreground visits. Both feed showIfAvailable, which checks the disabled
 * flag, the activity, the held ad and a time cap before showing. The load callbacks store the ad,
 * and the event listener releases a used ad and requests the next one.
 */
package ru.galritro.calctaxi.ads

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.yandex.mobile.ads.appopenad.AppOpenAd
import com.yandex.mobile.ads.appopenad.AppOpenAdEventListener
import com.yandex.mobile.ads.appopenad.AppOpenAdLoadListener
import com.yandex.mobile.ads.appopenad.AppOpenAdLoader
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * App Open: показ при возврате приложения на передний план.
 * Учитывает флаг отключения рекламы.
 */
class AppOpenAdController(
    private val application: Application,
) : AppOpenAdLoadListener {
    private val loader = AppOpenAdLoader(application)
    private val adRequest = AdRequest.Builder(APP_OPEN_AD_UNIT_ID).build()
    /**
     * Set by loadAd through compareAndSet and reset in both load callbacks, so only one request is
     * in flight at a time.
     */
    private val loading = AtomicBoolean(false)
    private val lastShownAt = AtomicLong(0L)
    private var adsDisabled = false
    private var appOpenAd: AppOpenAd? = null
    private var currentActivity: WeakReference<Activity>? = null
    private var isForeground = false
    /**
     * Set by a failed show, so the ad loaded after it waits for the next return to the foreground.
     */
    private var showFailed = false
    private var started = false

    fun start() {
        if (started) return
        started = true
        application.registerActivityLifecycleCallbacks(activityCallbacks)
        ProcessLifecycleOwner.get().lifecycle.addObserver(processObserver)
        loadAd()
    }

    /**
     * Disabling drops the held ad. Enabling reloads only after start, so calling this earlier just
     * records the flag for start to use.
     */
    fun setAdsDisabled(disabled: Boolean) {
        adsDisabled = disabled
        if (disabled) {
            clearAd()
        } else if (started) {
            loadAd()
        }
    }

    override fun onAdLoaded(ad: AppOpenAd) {
        loading.set(false)
        clearAd()
        appOpenAd = ad
        Log.i(TAG, "App Open loaded ($APP_OPEN_AD_UNIT_ID)")
        // An ad that arrives while the app is already visible is shown now, without waiting for
        // the next return, unless a show failed during this visit.
        if (isForeground && !showFailed) {
            showIfAvailable()
        }
    }

    override fun onAdFailedToLoad(error: AdRequestError) {
        loading.set(false)
        Log.w(TAG, "App Open failed to load: ${error.description} code=${error.code}")
    }

    private fun loadAd() {
        // No request is made while ads are off or an ad is held; the event listener clears a used
        // ad, which reopens this path.
        if (adsDisabled || appOpenAd != null) return
        if (!loading.compareAndSet(false, true)) return
        Log.d(TAG, "Loading App Open ($APP_OPEN_AD_UNIT_ID)")
        loader.loadAd(adRequest, this)
    }

    private fun showIfAvailable() {
        if (adsDisabled) return
        val activity = currentActivity?.get()
        if (activity == null || activity.isFinishing) {
            Log.d(TAG, "App Open skip: no activity")
            return
        }
        // Without a loaded ad a request is started; if it arrives while the app is still in the
        // foreground, onAdLoaded shows it.
        val ad = appOpenAd ?: run {
            loadAd()
            return
        }
        val now = System.currentTimeMillis()
        // Zero means nothing has been shown yet. Example: an ad shown at 1 000 000 ms and a return
        // at 1 120 000 ms give 120 000 < 180 000, so the show is skipped and the ad stays held for
        // a later return.
        if (lastShownAt.get() != 0L && now - lastShownAt.get() < MIN_SHOW_INTERVAL_MS) {
            Log.i(TAG, "App Open skip: frequency cap (${now - lastShownAt.get()}ms)")
            return
        }
        ad.setAdEventListener(eventListener)
        Log.i(TAG, "Showing App Open on ${activity.localClassName}")
        ad.show(activity)
    }

    private fun clearAd() {
        appOpenAd?.setAdEventListener(null)
        appOpenAd = null
    }

    private val processObserver = object : DefaultLifecycleObserver {
        override fun onStart(owner: LifecycleOwner) {
            isForeground = true
            showFailed = false
            showIfAvailable()
        }

        override fun onStop(owner: LifecycleOwner) {
            isForeground = false
        }
    }

    private val activityCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

        override fun onActivityStarted(activity: Activity) {
            // The latest started or resumed activity becomes the target of the next show, held
            // weakly so this controller does not keep it alive.
            currentActivity = WeakReference(activity)
        }

        override fun onActivityResumed(activity: Activity) {
            currentActivity = WeakReference(activity)
        }

        override fun onActivityPaused(activity: Activity) = Unit

        override fun onActivityStopped(activity: Activity) = Unit

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

        override fun onActivityDestroyed(activity: Activity) {
            // Clears only when the destroyed activity is the tracked one, so an older activity
            // going away does not drop a newer target.
            if (currentActivity?.get() === activity) {
                currentActivity = null
            }
        }
    }

    private val eventListener = object : AppOpenAdEventListener {
        override fun onAdShown() {
            // This time feeds the frequency cap. The ad requested after a dismissal arrives while
            // the app is still in the foreground, and the cap stops it from showing at once if it
            // loads within 180 000 ms.
            lastShownAt.set(System.currentTimeMillis())
            Log.i(TAG, "App Open shown")
        }

        override fun onAdFailedToShow(adError: AdError) {
            Log.w(TAG, "App Open failed to show: ${adError.description}")
            // The used ad is dropped and the next one is requested; it is shown on the next return.
            showFailed = true
            clearAd()
            loadAd()
        }

        override fun onAdDismissed() {
            Log.i(TAG, "App Open dismissed")
            // A shown ad cannot be shown again, so it is released and a replacement is requested.
            clearAd()
            loadAd()
        }

        override fun onAdClicked() = Unit

        override fun onAdImpression(impressionData: ImpressionData?) = Unit
    }

    companion object {
        private const val TAG = "AppOpenAd"
        const val APP_OPEN_AD_UNIT_ID = "YOUR_APP_OPEN_AD_UNIT_ID"

        /** Минимальный интервал между показами App Open. */
        const val MIN_SHOW_INTERVAL_MS = 180_000L
    }
}
