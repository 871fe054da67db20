/*
 * Exercises the ads manager held by the app container against a launched MainActivity under
 * Robolectric, checking interstitial completions and shows and the sticky banner as the
 * ads-disabled preference flips. Each switch writes the preference, polls until adsManager reports
 * the same state, then drains the main looper. Loads and shows are read back from ShadowLog
 * messages under the "InterstitialAd" and "StickyBannerAd" tags. The @After step turns ads back on
 * after each test, so every test starts with ads on.
 */
package ru.galritro.calctaxi.ads

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.core.view.children
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.yandex.mobile.ads.banner.BannerAdView
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import ru.galritro.calctaxi.MainActivity
import ru.galritro.calctaxi.TaxiProfitApp

@RunWith(AndroidJUnit4::class)
class AdsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    /**
     * A getter, so it reads rule.activity on each use; the cast requires the manifest's
     * application class to be TaxiProfitApp.
     */
    private val container get() = (rule.activity.application as TaxiProfitApp).container

    /**
     * Restores the preference after each test, so a test that ends with ads off does not leave
     * them off for the next one.
     */
    @After
    fun adsBackOn() = runBlocking { container.userPreferences.setAdsDisabled(false) }

    /** Switches ads through the user's preference, the way the app's container applies it. */
    private fun setAdsOff(off: Boolean) {
        runBlocking { container.userPreferences.setAdsDisabled(off) }
        // The manager follows the preference asynchronously, so the test polls for up to 10 s
        // until it matches.
        rule.waitUntil(10_000) { container.adsManager.isAdsDisabled == off }
        // Runs the main-thread tasks posted in reaction to the switch before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * A count of load messages; the first test takes it as a baseline to tell when a fresh load
     * has happened.
     */
    private fun interstitialLoads() =
        ShadowLog.getLogsForTag("InterstitialAd").count { it.msg.startsWith("Interstitial loaded") }

    /**
     * Returns the messages, not a count, so an assertion can also check the placement name that
     * follows "Interstitial shown".
     */
    private fun shownInterstitials() =
        ShadowLog.getLogsForTag("InterstitialAd").map { it.msg }.filter { it.startsWith("Interstitial shown") }

    @Test
    fun finishShiftShowsTheInterstitialSaveCarCompletesAtOnceAndNoneWhileAdsAreOff() {
        val ads = container.adsManager
        setAdsOff(false)
        var completed = 0
        // SAVE_CAR completes inside the call, so completed is already 1 when it returns, and
        // nothing is logged as shown.
        ads.showInterstitial(rule.activity, AdPlacement.SAVE_CAR) { completed++ }
        assertEquals(1, completed)

        setAdsOff(true)
        // With ads off even FINISH_SHIFT completes at once (count 2) and still nothing is shown.
        ads.showInterstitial(rule.activity, AdPlacement.FINISH_SHIFT) { completed++ }
        assertEquals(2, completed)
        assertEquals(emptyList<String>(), shownInterstitials())

        // Taken before ads go back on, so the wait below only ends after a load that follows the
        // switch.
        val loads = interstitialLoads()
        setAdsOff(false)
        // The container switches the controllers on a background thread: wait for the reloaded ad.
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); interstitialLoads() > loads }
        ads.showInterstitial(rule.activity, AdPlacement.FINISH_SHIFT) { completed++ }
        shadowOf(Looper.getMainLooper()).idle()
        // The completion runs only after the shown ad is handled on the main looper, which is why
        // the idle comes first.
        assertEquals(3, completed)
        assertEquals(listOf("Interstitial shown [finish_shift]"), shownInterstitials())
    }

    /**
     * Walks the view tree from the decor view; a BannerAdView yields itself, a ViewGroup yields
     * its children's banners, and any other view yields nothing.
     */
    private fun banners(view: View = rule.activity.window.decorView): List<View> =
        if (view is BannerAdView) listOf(view) else (view as? ViewGroup)?.children?.flatMap { banners(it) }?.toList().orEmpty()

    @Test
    fun stickyBannerSitsAtTheBottomWhileAdsAreOnAndGoesWhileOff() {
        rule.waitUntil(10_000) { banners().isNotEmpty() }
        rule.waitForIdle()
        // single() also fails if more than one banner is attached.
        val banner = banners().single()
        val root = rule.activity.window.decorView
        // getLocationInWindow fills x and y; index 1 is the top edge. For example, top 1800 and
        // height 120 pass only on a root 1920 high.
        val top = IntArray(2).also { banner.getLocationInWindow(it) }[1]
        assertTrue("banner at $top..${top + banner.height} of ${root.height}", banner.height > 0 && top + banner.height == root.height)
        assertTrue(ShadowLog.getLogsForTag("StickyBannerAd").any { it.msg.startsWith("Banner loaded") })

        setAdsOff(true)
        // Turning ads off removes the banner view from the hierarchy.
        rule.waitUntil(10_000) { banners().isEmpty() }
    }
}
