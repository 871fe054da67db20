/*
 * Drives the main screen's help dialog and readiness by merging three private flags into one state
 * stream. On creation it reads the first-launch preference once and, if that launch is the first,
 * opens help marked as first-launch. openHelp opens help without that mark. dismissHelp closes the
 * dialog and saves first-launch completion only when the dialog being closed was the first-launch
 * one.
 */
package ru.galritro.calctaxi.ui.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import ru.galritro.calctaxi.data.local.prefs.UserPreferences

class MainViewModel(
    private val userPreferences: UserPreferences
) : ViewModel() {
    private val showHelpDialog = MutableStateFlow(false)
    private val helpFromFirstLaunch = MutableStateFlow(false)
    private val firstLaunchHandled = MutableStateFlow(false)

    /**
     * Starting eagerly keeps uiState.value current even before the UI collects it, beginning from
     * the default state with isReady false.
     */
    val uiState: StateFlow<MainUiState> = combine(
        showHelpDialog,
        helpFromFirstLaunch,
        firstLaunchHandled
    ) { showHelp, helpFirst, handled ->
        MainUiState(
            showHelpDialog = showHelp,
            helpFromFirstLaunch = helpFirst,
            isReady = handled
        )
    }.stateIn(viewModelScope, SharingStarted.Eagerly, MainUiState())

    init {
        viewModelScope.launch {
            // Only the first emitted value is acted on; once firstLaunchHandled is true, any later
            // emission changes nothing.
            userPreferences.isFirstLaunch.collect { firstLaunch ->
                if (!firstLaunchHandled.value) {
                    firstLaunchHandled.value = true
                    if (firstLaunch) {
                        helpFromFirstLaunch.value = true
                        showHelpDialog.value = true
                    }
                }
            }
        }
    }

    fun openHelp() {
        helpFromFirstLaunch.value = false
        showHelpDialog.value = true
    }

    fun dismissHelp() {
        // Captured before the reset below, because otherwise the check would always see false and
        // completion would never be saved.
        val wasFromFirstLaunch = helpFromFirstLaunch.value
        showHelpDialog.value = false
        helpFromFirstLaunch.value = false
        if (wasFromFirstLaunch) {
            viewModelScope.launch {
                userPreferences.setFirstLaunchCompleted()
            }
        }
    }
}
