/*
 * Wires the app's ad formats to the Yandex Mobile Ads SDK behind the AdsManager interface and
 * keeps one shared ads-disabled flag that every controller follows. The controllers for app open
 * and interstitial ads are built during initialize, while the rewarded controller appears only
 * once preloadRewarded runs after initialize has stored the Application. Each show method checks
 * the flag and controller readiness first. When it skips the ad, it still calls the completion
 * callback, so callers can always continue their flow.
 */
package ru.galritro.calctaxi.ads

import android.app.Activity
import android.app.Application
import android.content.Context
import android.util.Log
import com.yandex.mobile.ads.common.MobileAds
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Реализация [AdsManager] поверх Yandex Mobile Ads SDK с отдельными контроллерами
 * для форматов app open ([AppOpenAdController]), interstitial
 * ([InterstitialAdController]) и rewarded ([RewardedAdController]).
 *
 * [initialize] инициализирует SDK и после его готовности запускает контроллеры
 * app open и interstitial; rewarded-контроллер создаётся лениво в [preloadRewarded].
 */
class YandexAdsManager : AdsManager {

    /**
     * Stays null until initialize runs, and preloadRewarded quietly does nothing while it is null.
     */
    private var application: Application? = null
    private var appOpenController: AppOpenAdController? = null
    private var interstitialController: InterstitialAdController? = null
    private var rewardedController: RewardedAdController? = null

    private val initialized = AtomicBoolean(false)
    /**
     * The single source of truth for the disabled state; controllers get copies pushed through
     * setAdsDisabled and at creation time.
     */
    private val adsDisabledState = MutableStateFlow(false)
    override val adsDisabled: StateFlow<Boolean> = adsDisabledState.asStateFlow()

    override val isAdsDisabled: Boolean
        get() = adsDisabledState.value

    override fun initialize(context: Context) {
        // Only the first call proceeds, so repeated initialize calls from several screens never
        // rebuild the controllers or re-init the SDK.
        if (!initialized.compareAndSet(false, true)) return
        val app = context.applicationContext as Application
        application = app

        val appOpen = AppOpenAdController(app)
        appOpenController = appOpen
        val interstitial = InterstitialAdController(app)
        interstitialController = interstitial

        MobileAds.initialize(app) {
            Log.i(TAG, "Yandex Mobile Ads SDK initialized")
            // Reads the flag at callback time, so a setAdsDisabled call made while the SDK was
            // still starting is honoured before the controllers start.
            val disabled = adsDisabledState.value
            appOpen.setAdsDisabled(disabled)
            interstitial.setAdsDisabled(disabled)
            appOpen.start()
            interstitial.start()
        }
    }

    override fun preloadInterstitial() {
        // Загрузкой интерстициала управляет InterstitialAdController после инициализации SDK.
        Log.d(TAG, "preloadInterstitial() — delegated to InterstitialAdController")
    }

    override fun preloadRewarded() {
        if (adsDisabledState.value) {
            Log.d(TAG, "preloadRewarded skipped: ads disabled")
            return
        }
        val app = application ?: return
        val controller = rewardedController ?: RewardedAdController(app).also {
            rewardedController = it
            it.setAdsDisabled(adsDisabledState.value)
        }
        controller.start()
    }

    override fun showInterstitial(activity: Activity, placement: AdPlacement, onComplete: () -> Unit) {
        // Wraps the caller's callback so an exception inside it is logged instead of escaping from
        // the skip paths below.
        val safeComplete = {
            try {
                onComplete()
            } catch (e: Throwable) {
                Log.e(TAG, "onComplete failed for ${placement.analyticsKey}", e)
            }
        }
        if (adsDisabledState.value) {
            Log.i(TAG, "skip interstitial [${placement.analyticsKey}]: ads disabled")
            safeComplete()
            return
        }
        // Only FINISH_SHIFT is wired; every other placement completes immediately.
        if (placement != AdPlacement.FINISH_SHIFT) {
            Log.d(TAG, "skip interstitial [${placement.analyticsKey}]: placement not wired yet")
            safeComplete()
            return
        }
        // Null here means initialize has not been called yet.
        val controller = interstitialController
        if (controller == null) {
            Log.w(TAG, "skip interstitial [${placement.analyticsKey}]: controller not ready")
            safeComplete()
            return
        }
        controller.show(activity, placement, onComplete)
    }

    override fun showRewarded(
        activity: Activity,
        placement: AdPlacement,
        onRewarded: () -> Unit,
        onComplete: () -> Unit,
    ) {
        val safeComplete = {
            try {
                onComplete()
            } catch (e: Throwable) {
                Log.e(TAG, "rewarded onComplete failed", e)
            }
        }
        if (adsDisabledState.value) {
            Log.i(TAG, "skip rewarded [${placement.analyticsKey}]: ads disabled")
            safeComplete()
            return
        }
        // Creates the rewarded controller on first use; if initialize never ran, the controller
        // stays null and the branch below completes immediately.
        preloadRewarded()
        val controller = rewardedController
        if (controller == null) {
            Log.w(TAG, "skip rewarded [${placement.analyticsKey}]: controller not ready")
            safeComplete()
            return
        }
        controller.show(activity, onRewarded, onComplete)
    }

    /**
     * Updates the flow first, so any controller created later starts with the new value, then
     * pushes it to each controller that already exists.
     */
    override fun setAdsDisabled(disabled: Boolean) {
        adsDisabledState.value = disabled
        Log.i(TAG, "setAdsDisabled($disabled)")
        appOpenController?.setAdsDisabled(disabled)
        interstitialController?.setAdsDisabled(disabled)
        rewardedController?.setAdsDisabled(disabled)
    }

    companion object {
        private const val TAG = "YandexAdsManager"
    }
}
