/*
 * Draws the shift screen from ShiftViewModel's uiState and sends each user action back to the view
 * model. State picks the body. With no selected car it shows a garage prompt, with no active shift
 * it shows the start form, and during a shift it shows the timer and the finish button. Rented
 * cars also get the rent card. Dialogs for picking a car, confirming rent and finishing the shift
 * are drawn over the scaffold while their state flags are set. Two effects run beside the layout:
 * one collects ad events, and one shows messages as snackbars and then clears them.
 */
package ru.galritro.calctaxi.ui.shift

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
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
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.galritro.calctaxi.ads.LocalAdsManager
import ru.galritro.calctaxi.domain.model.displayNameWithPlate
import ru.galritro.calctaxi.domain.model.isRented
import ru.galritro.calctaxi.ui.components.AppNumberField
import ru.galritro.calctaxi.ui.components.ScreenTitle
import ru.galritro.calctaxi.ui.components.SectionCard
import ru.galritro.calctaxi.ui.components.SpacerH
import ru.galritro.calctaxi.ui.theme.ProfitGreen
import ru.galritro.calctaxi.util.Formatters

/**
 * Start screen: picks the car, starts a shift from the pre-shift form, shows the running timer and
 * finishes the shift through its dialog.
 */
@Composable
fun ShiftScreen(viewModel: ShiftViewModel, onNavigateToGarage: () -> Unit, contentPadding: PaddingValues) {
    // collectAsStateWithLifecycle stops collecting while the screen is below STARTED, so state
    // updates pause in the background.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    // as? gives null instead of throwing when the context is not an Activity; ShiftAdsCollector
    // receives that value as is.
    val activity = LocalContext.current as? Activity
    // Read from a CompositionLocal, so the ads manager is whatever the nearest provider above this
    // screen supplies.
    val adsManager = LocalAdsManager.current

    // startShift runs only from this collector, after the interstitial (or at once without one).
    LaunchedEffect(viewModel) {
        // Keyed on viewModel, so collection starts once and restarts only if a different view
        // model is passed in.
        viewModel.shiftAdsEvents.collect(ShiftAdsCollector(activity, viewModel, adsManager))
    }

    // Keyed on the message, so it is consumed only after the snackbar has been dismissed.
    val message = state.errorMessage ?: state.infoMessage
    // errorMessage takes precedence over infoMessage. If the message changes while its snackbar is
    // up, this run is cancelled before consumeMessages, and the next run makes that call.
    LaunchedEffect(message) {
        message?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.consumeMessages()
        }
    }

    // contentPadding from the outer layout is applied first. The column then adds innerPadding,
    // imePadding and scrolling, which keeps the form reachable above the keyboard.
    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .padding(contentPadding),
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            ScreenTitle("Смена", "Выход на линию и итог смены")
            val car = state.selectedCar
            // With no selectedCar, the only action offered is onNavigateToGarage.
            if (car == null) {
                SectionCard {
                    Text("В гараже нет автомобилей", style = MaterialTheme.typography.titleMedium)
                    Text(
                        "Добавьте авто, чтобы выйти на линию.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Button(onClick = onNavigateToGarage, content = ShiftScreenSingletons.openGarageText)
                }
            } else {
                CarCard(state, viewModel)
                val shift = state.activeShift
                // activeShift picks the body: null shows the start inputs, and any shift shows the
                // running view.
                if (shift == null) {
                    SectionCard {
                        // The fields display state.startOdo and state.startBalance, so typed text
                        // appears only after the handlers have written it back into uiState.
                        AppNumberField(state.startOdo, PreShiftFormStartOdoChange(viewModel), "Одометр на старте", "км")
                        AppNumberField(state.startBalance, PreShiftFormStartBalanceChange(viewModel), "Стартовый баланс", "₽")
                    }
                    // The rent card appears only for rented cars, both before and during a shift.
                    if (car.isRented) RentCard(state, viewModel)
                    Button(
                        onClick = viewModel::onStartShiftClick,
                        modifier = Modifier.fillMaxWidth(),
                        content = ShiftScreenSingletons.goOnlineText,
                    )
                } else {
                    SectionCard {
                        Text("Смена идёт", color = MaterialTheme.colorScheme.onSurfaceVariant)
                        // The timer text changes only when the view model updates elapsedMillis.
                        Text(
                            Formatters.duration(state.elapsedMillis),
                            style = MaterialTheme.typography.displayMedium,
                            fontWeight = FontWeight.Bold,
                        )
                        // The odometer and balance shown here come from the running shift, not
                        // from the start form fields.
                        Text(
                            "Старт: ${Formatters.km(shift.startOdo)}, баланс ${Formatters.rub(shift.startBalance, precise = true)}",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    // The reminder is a state flag; this screen does not work out whether the rent
                    // is paid.
                    if (state.showRentCloseReminder) {
                        Text("Аренда за сегодня не отмечена как оплаченная", color = MaterialTheme.colorScheme.error)
                    }
                    if (car.isRented) RentCard(state, viewModel)
                    Button(
                        onClick = viewModel::openFinishDialog,
                        modifier = Modifier.fillMaxWidth(),
                        content = ShiftScreenSingletons.finishShiftText,
                    )
                }
            }
            // Adds 24.dp below the last button, inside the scrolling column.
            SpacerH(24)
        }
    }

    // Tapping outside the dialog and pressing Close both call showCarPicker(false).
    if (state.showCarPicker) {
        AlertDialog(
            onDismissRequest = { viewModel.showCarPicker(false) },
            confirmButton = {
                TextButton(onClick = { viewModel.showCarPicker(false) }, content = ShiftScreenSingletons.closeText)
            },
            title = ShiftScreenSingletons.changeCarTitle,
            text = {
                Column {
                    state.cars.forEach { item ->
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .selectable(
                                    selected = item.id == state.selectedCar?.id,
                                    onClick = { viewModel.selectCar(item.id) },
                                    role = Role.RadioButton,
                                )
                                .padding(vertical = 4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // With onClick = null, the click goes to the selectable row, so one
                            // tap calls selectCar once and screen readers see a single radio item.
                            RadioButton(selected = item.id == state.selectedCar?.id, onClick = null)
                            Text(item.displayNameWithPlate, modifier = Modifier.padding(start = 8.dp))
                        }
                    }
                }
            },
        )
    }

    // Tapping outside and pressing Cancel both call dismissRentStartDialog; only the confirm
    // button calls confirmRentAndStartShift.
    if (state.showRentStartDialog) {
        AlertDialog(
            onDismissRequest = viewModel::dismissRentStartDialog,
            icon = ShiftScreenSingletons.infoIcon,
            title = ShiftScreenSingletons.carRentalTitle,
            text = {
                Text("Аренда за сегодня (${Formatters.rub(state.pendingRentAmount, precise = true)}) будет учтена в расходах дня.")
            },
            confirmButton = {
                TextButton(onClick = viewModel::confirmRentAndStartShift, content = ShiftScreenSingletons.understoodText)
            },
            dismissButton = {
                TextButton(onClick = viewModel::dismissRentStartDialog, content = ShiftScreenSingletons.cancelText)
            },
        )
    }

    // The finish dialog is shown while showFinishDialog is set and reads all its values from the
    // same state.
    if (state.showFinishDialog) {
        FinishShiftDialog(state, viewModel)
    }
}

/**
 * The selected car; it can be changed only while no shift runs.
 */
@Composable
private fun CarCard(state: ShiftUiState, viewModel: ShiftViewModel) {
    // Draws nothing when no car is selected.
    val car = state.selectedCar ?: return
    SectionCard {
        Text(car.displayNameWithPlate, style = MaterialTheme.typography.titleLarge)
        Text(car.ownershipType.labelRu, color = MaterialTheme.colorScheme.onSurfaceVariant)
        if (state.activeShift == null) {
            OutlinedButton(
                onClick = { viewModel.showCarPicker(true) },
                content = ShiftScreenSingletons.changeCarText,
            )
        }
    }
}

/**
 * Today's rent of a rented car: the amount, the paid mark and the editor that stores both.
 */
@Composable
private fun RentCard(state: ShiftUiState, viewModel: ShiftViewModel) {
    SectionCard {
        Text("Аренда за сегодня", style = MaterialTheme.typography.titleMedium)
        Text(Formatters.rub(state.pendingRentAmount, precise = true), fontWeight = FontWeight.Bold)
        // The whole row toggles rentPaid through onRentPaidChange. The Checkbox has
        // onCheckedChange = null, so it only shows the value and a tap is handled once.
        Row(
            Modifier
                .fillMaxWidth()
                .toggleable(value = state.rentPaid, onValueChange = viewModel::onRentPaidChange, role = Role.Checkbox),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Checkbox(checked = state.rentPaid, onCheckedChange = null)
            Text("Аренда оплачена", modifier = Modifier.padding(start = 8.dp))
        }
        if (state.showRentEditor) {
            // The edited amount stays in rentAmountInput until saveTodayRent; the bold amount
            // above still shows pendingRentAmount.
            AppNumberField(state.rentAmountInput, viewModel::onRentAmountChange, "Сумма аренды", "₽")
            Button(onClick = viewModel::saveTodayRent) { Text("Сохранить аренду") }
        } else {
            TextButton(onClick = viewModel::showRentEditor) { Text("Изменить аренду") }
        }
    }
}

@Composable
private fun FinishShiftDialog(state: ShiftUiState, viewModel: ShiftViewModel) {
    // The same kind of close handler serves both onDismissRequest and the Cancel button, so both
    // ways out behave alike.
    AlertDialog(
        onDismissRequest = FinishShiftDialogCloseFinishDialog(viewModel),
        title = ShiftScreenSingletons.finishShiftTitle,
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Each input reads its text from uiState and writes through a handler built around
                // viewModel.
                AppNumberField(state.endOdo, FinishShiftDialogEndOdoChange(viewModel), "Одометр на финише", "км")
                AppNumberField(state.endBalance, FinishShiftDialogEndBalanceChange(viewModel), "Баланс на финише", "₽")
                AppNumberField(state.ordersCount, FinishShiftDialogOrdersCountChange(viewModel), "Количество заказов")
                // The suffix follows the selected car's fuel type; with no selected car it is null
                // and the field shows no suffix.
                AppNumberField(
                    state.fuelConsumption,
                    FinishShiftDialogFuelConsumptionChange(viewModel),
                    "Расход топлива",
                    state.selectedCar?.fuelType?.consumptionSuffix,
                )
                AppNumberField(state.fuelPrice, FinishShiftDialogFuelPriceChange(viewModel), "Цена топлива", "₽")
                // Unlike the fields above, this field takes its label from the shared
                // fuelCostLabel lambda and has no suffix, while keeping the decimal keyboard and
                // single line.
                OutlinedTextField(
                    value = state.fuelExpenseInput,
                    onValueChange = FinishShiftDialogFuelExpenseInputChange(viewModel),
                    modifier = Modifier.fillMaxWidth(),
                    label = ShiftScreenSingletons.fuelCostLabel,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true,
                )
                // effectiveNetProfit arrives already computed in state; this dialog does no
                // arithmetic on the inputs.
                Text(
                    "Чистая прибыль: ${Formatters.rub(state.effectiveNetProfit, precise = true)}",
                    color = ProfitGreen,
                    fontWeight = FontWeight.Bold,
                )
            }
        },
        confirmButton = {
            Button(onClick = FinishShiftDialogFinishShift(viewModel), content = ShiftScreenSingletons.saveText)
        },
        dismissButton = {
            TextButton(onClick = FinishShiftDialogCloseFinishDialog(viewModel), content = ShiftScreenSingletons.finishShiftCancelText)
        },
    )
}
