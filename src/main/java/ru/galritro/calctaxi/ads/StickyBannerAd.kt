/*
 * Draws a sticky banner ad unless the ads manager's adsDisabled flow is true. The banner is
 * created and loaded once, inside the AndroidView factory. It is wrapped in a FrameLayout whose
 * tag holds it, so onRelease can find and destroy it. When adsDisabled turns true, the early
 * return drops the AndroidView from composition, which triggers onRelease.
 */
package ru.galritro.calctaxi.ads

import android.content.Context
import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.yandex.mobile.ads.banner.BannerAdEventListener
import com.yandex.mobile.ads.banner.BannerAdSize
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData

private const val TAG = "StickyBannerAd"

@Composable
fun StickyBannerAd(modifier: Modifier = Modifier) {
    val adsManager = LocalAdsManager.current
    // Collection pauses while the lifecycle is below started and resumes with the latest value.
    val adsDisabled by adsManager.adsDisabled.collectAsStateWithLifecycle()
    if (adsDisabled) return

    fun createLoadedBanner(context: Context): BannerAdView {
        val adView = BannerAdView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            // The size uses the full display width from display metrics, not the container's
            // measured width.
            val screenWidth = resources.displayMetrics.widthPixels
            setAdSize(BannerAdSize.stickySize(context, screenWidth))
            setBannerAdEventListener(object : BannerAdEventListener {
                override fun onAdLoaded() {
                    Log.i(TAG, "Banner loaded (R-M-XXXXXXXX-4)")
                }
                override fun onAdFailedToLoad(error: AdRequestError) {
                    Log.w(TAG, "Banner failed: ${error.description} code=${error.code}")
                }
                override fun onAdClicked() = Unit
                override fun onImpression(impressionData: ImpressionData?) = Unit
            })
        }
        // Loading begins as soon as the view is built, before it is attached to the container.
        adView.loadAd(AdRequest.Builder("R-M-XXXXXXXX-4").build())
        return adView
    }

    AndroidView(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .navigationBarsPadding(),
        factory = { ctx ->
            FrameLayout(ctx).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                val adView = createLoadedBanner(ctx)
                addView(adView)
                // Storing the banner in the tag lets onRelease reach it without keeping a
                // Compose-side reference.
                tag = adView
            }
        },
        // The banner kept in the container's tag is destroyed when the view leaves the composition.
        onRelease = { container ->
            val adView = container.tag as? BannerAdView ?: return@AndroidView
            adView.setBannerAdEventListener(null)
            adView.destroy()
        }
    )
}
