/*
 * Persists rewarded-ad progress in a private preferences file: a watch counter plus cooldown and
 * ads-free end times in epoch milliseconds. onRewardedCompleted raises the counter and starts a
 * cooldown. Reaching REQUIRED_WATCHES instead resets the counter and grants an ads-free period.
 * refreshExpiredState zeroes end times that have passed. The active checks compare the current
 * time against the stored values, and all writes go through apply.
 */
package ru.galritro.calctaxi.ads

import android.content.Context
import android.content.SharedPreferences

class RewardedBonusPreferences(context: Context) {
    data class RewardProgress(
        val watchCount: Int,
        val adsFreeUnlocked: Boolean,
        val adsDisabledUntilMillis: Long,
        val cooldownUntilMillis: Long
    )

    private val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Clamps stored values into 0..REQUIRED_WATCHES, so a stored -3 reads as 0 and a stored 9
     * reads as 5.
     */
    fun getWatchCount(): Int = prefs.getInt(KEY_WATCH_COUNT, 0).coerceIn(0, REQUIRED_WATCHES)

    fun getCooldownUntilMillis(): Long = prefs.getLong(KEY_COOLDOWN_UNTIL, 0L)

    fun getAdsDisabledUntilMillis(): Long = prefs.getLong(KEY_ADS_DISABLED_UNTIL, 0L)

    fun isAdsFreeActive(now: Long = System.currentTimeMillis()): Boolean {
        /**
         * A stored 0 means inactive for any positive current time.
         */
        return now < getAdsDisabledUntilMillis()
    }

    fun isCooldownActive(now: Long = System.currentTimeMillis()): Boolean {
        return now < getCooldownUntilMillis()
    }

    /**
     * Returns whether ads-free is still active after cleanup, and writes only when something
     * expired. Comparisons are strict, so an end time equal to now is kept but already reads as
     * inactive.
     */
    fun refreshExpiredState(now: Long = System.currentTimeMillis()): Boolean {
        var changed = false
        val editor: SharedPreferences.Editor = prefs.edit()

        val cooldownUntil = getCooldownUntilMillis()
        if (cooldownUntil > 0L && cooldownUntil < now) {
            editor.putLong(KEY_COOLDOWN_UNTIL, 0L)
            changed = true
        }

        val adsDisabledUntil = getAdsDisabledUntilMillis()
        if (adsDisabledUntil > 0L && adsDisabledUntil < now) {
            editor.putLong(KEY_ADS_DISABLED_UNTIL, 0L)
            changed = true
        }

        if (changed) {
            editor.apply()
        }

        return isAdsFreeActive(now)
    }

    fun onRewardedCompleted(now: Long = System.currentTimeMillis()): RewardProgress {
        // With a count of 4, the new count of 5 reaches the limit: the counter resets to 0 and
        // ads-free lasts until now + 86,400,000. With a count of 1, the new count is 2 and the
        // cooldown lasts until now + 180,000.
        val newCount = (getWatchCount() + 1).coerceAtMost(REQUIRED_WATCHES)
        val editor = prefs.edit()

        if (newCount >= REQUIRED_WATCHES) {
            val adsDisabledUntil = now + ADS_FREE_DURATION_MS
            editor
                .putInt(KEY_WATCH_COUNT, 0)
                .putLong(KEY_COOLDOWN_UNTIL, 0L)
                .putLong(KEY_ADS_DISABLED_UNTIL, adsDisabledUntil)
                .apply()

            return RewardProgress(
                watchCount = 0,
                adsFreeUnlocked = true,
                adsDisabledUntilMillis = adsDisabledUntil,
                cooldownUntilMillis = 0L
            )
        }

        val cooldownUntil = now + COOLDOWN_MS
        editor
            .putInt(KEY_WATCH_COUNT, newCount)
            .putLong(KEY_COOLDOWN_UNTIL, cooldownUntil)
            .apply()

        return RewardProgress(
            watchCount = newCount,
            adsFreeUnlocked = false,
            adsDisabledUntilMillis = getAdsDisabledUntilMillis(),
            cooldownUntilMillis = cooldownUntil
        )
    }

    /**
     * Removes every key, so counters and end times read back as their defaults of 0.
     */
    fun clear() {
        prefs.edit().clear().apply()
    }

    companion object {
        private const val PREFS_NAME = "rewarded_bonus_prefs"
        private const val KEY_WATCH_COUNT = "watch_count"
        private const val KEY_COOLDOWN_UNTIL = "cooldown_until"
        private const val KEY_ADS_DISABLED_UNTIL = "ads_disabled_until"
        const val REQUIRED_WATCHES = 5
        const val COOLDOWN_MS = 3 * 60 * 1000L
        const val ADS_FREE_DURATION_MS = 24 * 60 * 60 * 1000L
    }
}
