/*
 * Starts rewarded-ad preloading through the given ads manager and returns nothing.
 */
package ru.galritro.calctaxi.ui.navigation

import ru.galritro.calctaxi.ads.AdsManager

fun preloadRewardedAd(adsManager: AdsManager) {
    adsManager.preloadRewarded()
}
