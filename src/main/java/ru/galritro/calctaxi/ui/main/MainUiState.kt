package ru.galritro.calctaxi.ui.main

/**
 * isReady mirrors whether the first-launch flag has been read yet.
 */
data class MainUiState(
    val showHelpDialog: Boolean = false,
    /** `true`, если окно справки открыли по первому запуску (после закрытия нужно сохранить флаг). */
    val helpFromFirstLaunch: Boolean = false,
    val isReady: Boolean = false
)
