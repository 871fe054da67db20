/*
 * Holds the support screen's display state in an immutable data class. Its defaults describe a
 * fresh screen with no watches counted and the watch button enabled.
 */
package ru.galritro.calctaxi.ui.support

import ru.galritro.calctaxi.ads.RewardedBonusPreferences

data class SupportUiState(
  val message: String? = null,
  val watchCount: Int = 0,
  val requiredWatches: Int = RewardedBonusPreferences.REQUIRED_WATCHES,
  val watchButtonEnabled: Boolean = true,
  val watchButtonLabel: String = "Смотреть рекламу (0/5)",
  val adsFreeActive: Boolean = false,
  val progressHint: String = "",
  val isShowingAd: Boolean = false,
)
