/*
 * Builds the settings screen state by merging stored preferences, the active and archived car
 * lists and local UI flags into one StateFlow, and turns user actions into preference writes,
 * archive toggles and backup operations. Text the user types for the fuel price replaces the
 * stored price on screen until the field is reset to null. Backup and restore share a busy flag,
 * so new calls return early while one is in progress. Restore takes two steps: a picked file waits
 * for confirmRestore or dismissRestoreConfirm. Results appear as messages that the UI clears with
 * consumeMessage, and a finished backup reaches the UI as a share request.
 */
package ru.galritro.calctaxi.ui.settings

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.galritro.calctaxi.data.local.prefs.UserPreferences
import ru.galritro.calctaxi.data.repository.BackupException
import ru.galritro.calctaxi.data.repository.BackupRepository
import ru.galritro.calctaxi.data.repository.CarRepository
import ru.galritro.calctaxi.domain.model.Car

class SettingsViewModel(
    private val carRepository: CarRepository,
    private val userPreferences: UserPreferences,
    private val backupRepository: BackupRepository
) : ViewModel() {

    /**
     * Null means the user has not edited the field, so the formatted stored price is shown
     * instead.
     */
    private val fuelInput = MutableStateFlow<String?>(null)
    private val message = MutableStateFlow<String?>(null)
    private val isBackupBusy = MutableStateFlow(false)
    private val showRestoreConfirm = MutableStateFlow(false)
    /**
     * Not part of the UI state; only onRestoreFilePicked sets it, and dismissRestoreConfirm and
     * confirmRestore clear it.
     */
    private var pendingRestoreUri: Uri? = null

    /**
     * With no replay, a request emitted while nothing collects is lost; the one-slot buffer lets
     * emit return without waiting for a slow collector.
     */
    private val shareRequests = MutableSharedFlow<ShareBackupRequest>(extraBufferCapacity = 1)
    val shareBackupRequests: SharedFlow<ShareBackupRequest> = shareRequests.asSharedFlow()

    /**
     * combine has typed overloads for at most five flows, so the eight inputs are grouped in two
     * before the final combine.
     */
    private val backupFlags: Flow<BackupFlags> = combine(
        message,
        isBackupBusy,
        showRestoreConfirm
    ) { msg, busy, confirm ->
        BackupFlags(msg, busy, confirm)
    }

    private val settingsInputs: Flow<SettingsInputs> = combine(
        userPreferences.defaultFuelPrice,
        carRepository.observeArchivedCars(),
        carRepository.observeActiveCars(),
        fuelInput,
        userPreferences.keepDataOnUninstall
    ) { price, archived, active, input, keep ->
        SettingsInputs(price, archived, active, input, keep)
    }

    /**
     * The upstream flows stay active for five seconds after the last subscriber leaves, and a
     * default SettingsUiState is shown until the first combined value arrives. For example, fuel
     * null and a stored price of 50.0 give "50".
     */
    val uiState: StateFlow<SettingsUiState> = combine(
        settingsInputs,
        backupFlags
    ) { inputs, flags ->
        SettingsUiState(
            defaultFuelPrice = inputs.fuel ?: formatPrice(inputs.price),
            archivedCars = inputs.archived,
            activeCars = inputs.active,
            message = flags.message,
            isBackupBusy = flags.busy,
            showRestoreConfirm = flags.showRestoreConfirm,
            keepDataOnUninstall = inputs.keepData
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), SettingsUiState())

    fun onFuelPriceChange(value: String) {
        fuelInput.update { value }
    }

    fun onKeepDataOnUninstallChange(keep: Boolean) {
        viewModelScope.launch { userPreferences.setKeepDataOnUninstall(keep) }
    }

    fun saveFuelPrice() {
        // The user's text is parsed if present, otherwise the displayed price. A comma is accepted
        // as a decimal point, so "52,5" becomes 52.5.
        val raw = (fuelInput.value ?: uiState.value.defaultFuelPrice)
            .replace(',', '.')
            .toDoubleOrNull()
        
        // Non-numeric text, zero and negative values are rejected without saving anything.
        if (raw == null || raw <= 0) {
            message.value = "Укажите корректную цену топлива"
            return
        }
        
        viewModelScope.launch {
            userPreferences.setDefaultFuelPrice(raw)
            // Writes the canonical form back to the field, so "52.50" is shown as "52.5".
            fuelInput.value = formatPrice(raw)
            message.value = "Цена топлива сохранена"
        }
    }

    fun archiveCar(carId: Long) {
        viewModelScope.launch {
            carRepository.setArchived(carId, true)
            message.value = "Авто отправлено в архив"
        }
    }

    fun restoreCar(carId: Long) {
        viewModelScope.launch {
            carRepository.setArchived(carId, false)
            message.value = "Авто восстановлено из архива"
        }
    }

    fun createBackup(context: Context) {
        // Ignores repeated taps while a backup or restore is running.
        if (isBackupBusy.value) return
        
        viewModelScope.launch {
            isBackupBusy.value = true
            try {
                val file = backupRepository.createBackupFile()
                // The authority is the package name plus ".fileprovider".
                val uri = FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.fileprovider",
                    file
                )
                shareRequests.emit(
                    ShareBackupRequest(
                        uri = uri,
                        subject = "CalcTaxi — резервная копия"
                    )
                )
                message.value = "Резервная копия сформирована"
            } catch (error: Exception) {
                // Covers any failure in creating the file, building the URI or emitting; finally
                // always clears the busy flag.
                message.value = "Не удалось создать копию: ${error.message ?: "ошибка"}"
            } finally {
                isBackupBusy.value = false
            }
        }
    }

    fun onRestoreFilePicked(uri: Uri?) {
        if (uri == null || isBackupBusy.value) return
        pendingRestoreUri = uri
        showRestoreConfirm.value = true
    }

    fun dismissRestoreConfirm() {
        showRestoreConfirm.value = false
        pendingRestoreUri = null
    }

    fun confirmRestore() {
        // If a job is busy, the dialog stays open and the picked URI is kept, so confirming again
        // later still works.
        val uri = pendingRestoreUri ?: return
        if (isBackupBusy.value) return
        // The dialog is hidden and the URI is dropped before the restore starts, so a second
        // confirm cannot start it again.
        showRestoreConfirm.value = false
        pendingRestoreUri = null
        viewModelScope.launch {
            isBackupBusy.value = true
            try {
                backupRepository.restoreFromUri(uri)
                // Clears any unsaved edit so the restored stored price is shown.
                fuelInput.value = null
                message.value = "Данные успешно восстановлены"
            } catch (error: BackupException) {
                // A BackupException's own message is shown as is; any other exception gets the
                // generic format message.
                message.value = error.message ?: "Неверный формат файла резервной копии"
            } catch (error: Exception) {
                message.value = "Неверный формат файла резервной копии"
            } finally {
                isBackupBusy.value = false
            }
        }
    }

    fun consumeMessage() {
        message.value = null
    }

    private fun formatPrice(price: Double): String {
        // Whole values lose their decimal part: 50.0 gives "50", while 52.5 stays "52.5".
        return if (price == price.toLong().toDouble()) {
            price.toLong().toString()
        } else {
            price.toString()
        }
    }

    private data class BackupFlags(
        val message: String?,
        val busy: Boolean,
        val showRestoreConfirm: Boolean
    )

    private data class SettingsInputs(
        val price: Double,
        val archived: List<Car>,
        val active: List<Car>,
        val fuel: String?,
        val keepData: Boolean
    )
}
