/*
 * Backs a support screen where the user watches rewarded ads to earn a temporary ads-free period,
 * and exposes the screen state as a single read-only flow. refreshUi reads counters and deadlines
 * from bonusPrefs and chooses one of three states: ads-free, cooldown or ready. For the first two
 * it restarts a one-second CountDownTimer that keeps the button label ticking and calls refreshUi
 * again when it finishes. onWatchAdClick blocks repeated shows, then hands control to adsManager,
 * whose first callback records the view and whose second clears isShowingAd. After each change
 * that could alter it, syncAdsDisabledFlag pushes the combined disabled flag to adsManager.
 */
package ru.galritro.calctaxi.ui.support

import android.app.Activity
import android.os.CountDownTimer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.galritro.calctaxi.ads.AdPlacement
import ru.galritro.calctaxi.ads.AdsManager
import ru.galritro.calctaxi.ads.RewardedBonusPreferences
import ru.galritro.calctaxi.data.local.prefs.UserPreferences

class SupportViewModel(
    private val bonusPrefs: RewardedBonusPreferences,
    private val adsManager: AdsManager,
    private val userPreferences: UserPreferences,
) : ViewModel() {

    /**
     * Every write goes through update, so the timer ticks and the ad callbacks each change only
     * their own fields of the latest state.
     */
    private val _uiState = MutableStateFlow(SupportUiState())
    val uiState: StateFlow<SupportUiState> = _uiState.asStateFlow()

    /**
     * At most one timer is kept, because refreshUi cancels the old one before startCountdown
     * assigns a new one.
     */
    private var countdownTimer: CountDownTimer? = null

    /**
     * The state is computed at construction, so the first collectors see stored progress rather
     * than the defaults.
     */
    init {
        refreshUi()
        syncAdsDisabledFlag()
    }

    fun onSupportAction(message: String) {
        _uiState.update { it.copy(message = message) }
    }

    fun consumeMessage() {
        _uiState.update { it.copy(message = null) }
    }

    /**
     * A null or finishing activity cannot host the ad, so the user gets an error message instead.
     */
    fun onWatchAdClick(activity: Activity?) {
        if (activity == null || activity.isFinishing) {
            _uiState.update { it.copy(message = "Не удалось показать рекламу") }
            return
        }
        val s = _uiState.value
        // Taps are ignored while the button is disabled, while an ad is up or during the ads-free
        // period.
        if (!s.watchButtonEnabled || s.isShowingAd || s.adsFreeActive) return

        // Both flags are set before the show, so a second tap before any callback fails the check
        // above.
        _uiState.update { it.copy(watchButtonEnabled = false, isShowingAd = true) }

        adsManager.showRewarded(
            activity,
            AdPlacement.SUPPORT_REWARD,
            {
                // The returned progress says whether this view unlocked the ads-free period.
                // Otherwise it gives the count, e.g. watchCount 3 yields "Засчитано 3 из 5".
                val progress = bonusPrefs.onRewardedCompleted()
                // Unlocking may have just switched ads off, so the flag is pushed at once.
                syncAdsDisabledFlag()
                val msg = if (progress.adsFreeUnlocked) {
                    "Реклама отключена на 24 часа. Спасибо!"
                } else {
                    "Засчитано ${progress.watchCount} из 5"
                }
                _uiState.update { it.copy(message = msg) }
                refreshUi()
            },
            {
                // isShowingAd must be cleared before refreshUi, because the ready branch enables
                // the button only when isShowingAd is false.
                _uiState.update { it.copy(isShowingAd = false) }
                refreshUi()
            },
        )
    }

    /**
     * Deadlines may pass while the screen is hidden, so the state is rebuilt from the stored
     * timestamps.
     */
    fun onScreenResumed() {
        refreshUi()
        syncAdsDisabledFlag()
    }

    private fun refreshUi() {
        // This result alone decides whether the ads-free branch below is taken.
        val adsFreeActive = bonusPrefs.refreshExpiredState()
        val watchCount = bonusPrefs.getWatchCount()
        val now = System.currentTimeMillis()
        val cooldownUntil = bonusPrefs.getCooldownUntilMillis()
        val adsUntil = bonusPrefs.getAdsDisabledUntilMillis()

        // The old timer is cancelled so that a stale tick cannot overwrite the state chosen below.
        countdownTimer?.cancel()
        countdownTimer = null

        when {
            adsFreeActive -> {
                // A deadline that has already passed gives 0, never a negative duration.
                val remaining = (adsUntil - now).coerceAtLeast(0L)
                startCountdown(remaining, onTickUi = { ms ->
                    _uiState.update {
                        it.copy(
                            watchCount = 0,
                            watchButtonEnabled = false,
                            watchButtonLabel = "Реклама выкл. ещё ${formatMmSs(ms)}",
                            adsFreeActive = true,
                            progressHint = "После окончания таймера реклама снова появится. Можно снова набрать 5 просмотров.",
                        )
                    }
                })
                // The label is set at once instead of waiting for the timer's first tick.
                _uiState.update {
                    it.copy(
                        watchCount = 0,
                        watchButtonEnabled = false,
                        adsFreeActive = true,
                        watchButtonLabel = "Реклама выкл. ещё ${formatMmSs(remaining)}",
                        progressHint = "После окончания таймера реклама снова появится. Можно снова набрать 5 просмотров.",
                    )
                }
            }

            // For example, a cooldownUntil 90 000 ms after now shows "Доступно через 01:30" and
            // counts down each second.
            cooldownUntil > now -> {
                val remaining = cooldownUntil - now
                startCountdown(remaining, onTickUi = { ms ->
                    _uiState.update {
                        it.copy(
                            watchCount = watchCount,
                            watchButtonEnabled = false,
                            adsFreeActive = false,
                            watchButtonLabel = "Доступно через ${formatMmSs(ms)}",
                            progressHint = "Просмотров: $watchCount из 5. Между роликами пауза 3 минуты.",
                        )
                    }
                })
                _uiState.update {
                    it.copy(
                        watchCount = watchCount,
                        watchButtonEnabled = false,
                        adsFreeActive = false,
                        watchButtonLabel = "Доступно через ${formatMmSs(remaining)}",
                        progressHint = "Просмотров: $watchCount из 5. Между роликами пауза 3 минуты.",
                    )
                }
            }

            else -> {
                _uiState.update {
                    it.copy(
                        watchCount = watchCount,
                        adsFreeActive = false,
                        watchButtonEnabled = !it.isShowingAd,
                        watchButtonLabel = "Смотреть рекламу ($watchCount/5)",
                        progressHint = "Посмотрите 5 роликов — реклама отключится на 24 часа.",
                    )
                }
            }
        }
    }

    /**
     * A non-positive duration means the deadline has passed, so the state is recomputed at once
     * and no timer is started.
     */
    private fun startCountdown(durationMs: Long, onTickUi: (Long) -> Unit) {
        if (durationMs <= 0L) {
            refreshUi()
            syncAdsDisabledFlag()
            return
        }
        // The timer ticks every second. onFinish recomputes the state, which moves the screen to
        // its next branch, and resyncs the ads flag.
        countdownTimer = object : CountDownTimer(durationMs, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                onTickUi(millisUntilFinished)
            }

            override fun onFinish() {
                refreshUi()
                syncAdsDisabledFlag()
            }
        }.start()
    }

    // Ads stay off while either the rewarded bonus or the user setting disables them.
    private fun syncAdsDisabledFlag() {
        // The work is launched because adsDisabled is a flow, and first() takes its current value.
        // The job is cancelled along with the ViewModel.
        viewModelScope.launch {
            val bonus = bonusPrefs.refreshExpiredState()
            val prefsAds = userPreferences.adsDisabled.first()
            adsManager.setAdsDisabled(bonus || prefsAds)
        }
    }

    /**
     * The timer is not bound to viewModelScope, so it must be cancelled here or it would keep
     * updating a cleared ViewModel.
     */
    override fun onCleared() {
        countdownTimer?.cancel()
        countdownTimer = null
        super.onCleared()
    }

    companion object {
        /**
         * Negative input is clamped to 00:00. Under an hour the result is mm:ss, otherwise
         * h:mm:ss. For example, 90 000 ms gives 01:30, and 3 725 000 ms is 3725 s, which gives
         * 1:02:05.
         */
        fun formatMmSs(millis: Long): String {
            val totalSec = TimeUnit.MILLISECONDS.toSeconds(millis).coerceAtLeast(0L)
            val h = totalSec / 3600
            val m = (totalSec % 3600) / 60
            val s = totalSec % 60
            return if (h > 0) {
                String.format(Locale.getDefault(), "%d:%02d:%02d", h, m, s)
            } else {
                String.format(Locale.getDefault(), "%02d:%02d", m, s)
            }
        }
    }
}
