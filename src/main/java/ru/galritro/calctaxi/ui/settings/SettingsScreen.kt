/*
 * Renders the settings screen from the view model's UI state and sends every user action back to
 * the view model, so the composable keeps no settings of its own. Data flows one way: uiState
 * drives the fuel price field, the active and archived car lists, the backup busy indicator, the
 * uninstall checkbox and the restore confirmation dialog. Two side channels run as effects:
 * one-shot messages are shown in a snackbar and then consumed, and share requests from a flow are
 * handed to shareBackupFile. Restoring starts with a system document picker whose result goes to
 * onRestoreFilePicked, and the confirmation dialog appears only while showRestoreConfirm is set.
 */
package ru.galritro.calctaxi.ui.settings

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.galritro.calctaxi.domain.model.displayName
import ru.galritro.calctaxi.ui.components.AppNumberField
import ru.galritro.calctaxi.ui.components.ScreenTitle
import ru.galritro.calctaxi.ui.components.SectionCard
import ru.galritro.calctaxi.ui.components.SpacerH

@Composable
fun SettingsScreen(
    viewModel: SettingsViewModel,
    contentPadding: PaddingValues,
    onEditCar: (Long) -> Unit
) {
    // Collection pauses while the lifecycle is below STARTED, and the latest state is read again
    // when the screen returns to the foreground.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // remember keeps one host across recompositions; a new host on each recomposition would drop a
    // snackbar that is already showing.
    val snackbarHostState = remember { SnackbarHostState() }
    val context = LocalContext.current

    // The launcher has to be registered during composition so a click can launch it later; a
    // cancelled picker delivers a null uri, which is passed on unchanged.
    val restoreLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.OpenDocument()
    ) { uri: Uri? ->
        viewModel.onRestoreFilePicked(uri)
    }

    // Keyed on the message, so the effect restarts each time the text changes; showSnackbar
    // suspends until the snackbar is dismissed or times out, so consumeMessage runs only after
    // display. If a different message arrives while one is showing, the running effect is
    // cancelled before consumeMessage and the new text is shown instead. Setting the identical
    // text again before it is consumed does not change the key and shows nothing new.
    LaunchedEffect(uiState.message) {
        uiState.message?.let { msg ->
            snackbarHostState.showSnackbar(msg)
            // Clearing the message sets the key to null, which restarts the effect with nothing to
            // show and lets the same text be shown again later.
            viewModel.consumeMessage()
        }
    }

    // collect suspends for as long as this effect lives, handling requests one at a time in
    // emission order; the effect restarts only if a different view model instance is passed in.
    LaunchedEffect(viewModel) {
        viewModel.shareBackupRequests.collect { request ->
            context.shareBackupFile(request)
        }
    }

    // A back press or a tap outside the dialog calls the same dismissRestoreConfirm handler as the
    // cancel button, so every way out of the dialog clears the flag the same way.
    if (uiState.showRestoreConfirm) {
        AlertDialog(
            onDismissRequest = viewModel::dismissRestoreConfirm,
            confirmButton = {
                TextButton(onClick = viewModel::confirmRestore, content = SettingsScreenSingletons.restoreText)
            },
            dismissButton = {
                TextButton(onClick = viewModel::dismissRestoreConfirm, content = SettingsScreenSingletons.cancelText)
            },
            title = { Text("Восстановить бэкап?") },
            text = {
                Text(
                    "Все текущие данные (автомобили, смены, цена топлива) будут заменены " +
                        "данными из файла. Действие нельзя отменить."
                )
            }
        )
    }

    // weight(1f) lets the scrolling settings take all the height left over, and the snackbar host
    // sits below them instead of covering the content.
    Column(Modifier.fillMaxSize()) {
        // Modifier order matters here: contentPadding and imePadding come before verticalScroll,
        // so they stay fixed around the viewport while the keyboard shrinks it. The 16dp padding
        // comes after the scroll and moves with the content.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(contentPadding)
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            ScreenTitle("Настройки", "Цены по умолчанию и архив гаража")

            SectionCard {
                Text("Топливо по умолчанию", style = MaterialTheme.typography.titleMedium)
                // The field shows the raw text held in state, and each keystroke is sent to
                // onFuelPriceChange before the new value comes back through uiState.
                AppNumberField(
                    value = uiState.defaultFuelPrice,
                    onValueChange = viewModel::onFuelPriceChange,
                    label = "Цена топлива",
                    suffix = "₽/л"
                )
                // Typing only updates the field through onFuelPriceChange. The price is
                // persisted only when this button is pressed.
                Button(onClick = viewModel::saveFuelPrice, modifier = Modifier.fillMaxWidth()) {
                    Text("Сохранить цену топлива")
                }
            }

            SectionCard {
                Text("Активные авто", style = MaterialTheme.typography.titleMedium)
                if (uiState.activeCars.isEmpty()) {
                    Text("Нет активных автомобилей", color = MaterialTheme.colorScheme.onSurfaceVariant)
                } else {
                    // Rows are plain composables inside the scrolling column rather than a lazy
                    // list, so every car is composed at once and rows are matched by position
                    // between recompositions.
                    uiState.activeCars.forEach { car ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 4.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.Top
                        ) {
                            // weight(1f) gives the text column the leftover width, so long names
                            // wrap while the button keeps its full size at the row end.
                            Column(Modifier.weight(1f)) {
                                Text(car.displayName)
                                Text(
                                    car.ownershipType.labelRu,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant
                                )
                            }
                            // The lambda captures this car's id, so each button acts only on its
                            // own row.
                            OutlinedButton(onClick = { viewModel.archiveCar(car.id) }, content = SettingsScreenSingletons.archiveText)
                        }
                    }
                }
            }

            SectionCard {
                Text("Архив гаража", style = MaterialTheme.typography.titleMedium)
                if (uiState.archivedCars.isEmpty()) {
                    Text("Архив пуст", color = MaterialTheme.colorScheme.onSurfaceVariant)
                } else {
                    uiState.archivedCars.forEach { car ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 4.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.Top
                        ) {
                            Column(Modifier.weight(1f)) {
                                Text(car.displayName)
                                Text(
                                    car.plateNumber ?: "—",
                                    color = MaterialTheme.colorScheme.onSurfaceVariant
                                )
                            }
                            Button(onClick = { viewModel.restoreCar(car.id) }, content = SettingsScreenSingletons.restoreText)
                        }
                    }
                }
            }

            SectionCard {
                Text("Данные", style = MaterialTheme.typography.titleMedium)
                Text(
                    "Резервная копия содержит автомобили, смены и цену топлива.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
                // Both backup buttons are disabled while isBackupBusy is true, so a second backup
                // or restore cannot start while one is still running; createBackup receives the
                // composition's Context.
                OutlinedButton(
                    onClick = { viewModel.createBackup(context) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !uiState.isBackupBusy
                ) {
                    Text("Создать резервную копию (JSON)")
                }
                OutlinedButton(
                    onClick = {
                        restoreLauncher.launch(
                            arrayOf(
                                "application/json",
                                "text/*",
                                "*/*"
                            )
                        )
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !uiState.isBackupBusy
                ) {
                    Text("Восстановить из файла")
                }
                // The spinner row exists only while busy, so it disappears once the view model
                // clears the flag.
                if (uiState.isBackupBusy) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(20.dp),
                            strokeWidth = 2.dp
                        )
                        Text(
                            "Обработка…",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }

            SectionCard {
                Text("При удалении", style = MaterialTheme.typography.titleMedium)
                // The whole row is clickable and passes the inverse of the current value, while
                // the checkbox passes its own new value, so both paths reach the same handler with
                // the same result.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            viewModel.onKeepDataOnUninstallChange(!uiState.keepDataOnUninstall)
                        },
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Checkbox(
                        checked = uiState.keepDataOnUninstall,
                        onCheckedChange = viewModel::onKeepDataOnUninstallChange
                    )
                    Column(Modifier.weight(1f)) {
                        Text("Сохранить данные")
                        Text(
                            "При удалении Android спросит, оставить ли данные на телефоне. " +
                                "Если галочка включена, после повторной установки гараж, смены и цена топлива вернутся.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }

            SpacerH(8)
            Text(
                "Версия 1.0.0 (5)",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
        }
        // The host is composed outside the scrolling column, so a snackbar stays in view no matter
        // how far the settings are scrolled.
        SnackbarHost(hostState = snackbarHostState, modifier = Modifier.padding(8.dp))
    }
}
