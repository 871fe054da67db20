package ru.galritro.calctaxi.ui.shift

/**
 * One-off requests from ShiftViewModel to show an interstitial around starting or finishing a shift.
 */
sealed interface ShiftAdsEvent {
    data object ShowBeforeStartShift : ShiftAdsEvent
    data object ShowAfterFinishShift : ShiftAdsEvent
}
