/*
 * Exercises the Shift screen through MainActivity: starting a shift for own and rented cars, the
 * rent confirmation and today's rent row, finishing with computed profit, and changing the car.
 * Each test seeds a car with car(), which also selects it, waits for the screen, enters values
 * through labelled fields, then reads the active shift, today's rent or the car back from
 * repositories. The main looper is paused, so every poll in waitFor idles it, and click idles once
 * before acting. Expected finish figures come from CalculateShiftResultUseCase itself, so the test
 * checks that the screen stores and shows what the use case returns.
 */
package ru.galritro.calctaxi.shift

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import ru.galritro.calctaxi.MainActivity
import ru.galritro.calctaxi.TaxiProfitApp
import ru.galritro.calctaxi.domain.model.Car
import ru.galritro.calctaxi.domain.model.OwnershipType
import ru.galritro.calctaxi.domain.model.Shift
import ru.galritro.calctaxi.domain.usecase.CalculateShiftResultUseCase
import ru.galritro.calctaxi.domain.usecase.ShiftCalculationInput
import ru.galritro.calctaxi.ui.shift.ShiftViewModel
import ru.galritro.calctaxi.util.DateKeys
import ru.galritro.calctaxi.util.Formatters

/** The Shift screen (start destination) through MainActivity, on the app's own Room database and DataStore. */
@RunWith(AndroidJUnit4::class)
class ShiftScreenTest {
    private val app get() = ApplicationProvider.getApplicationContext<TaxiProfitApp>()
    private val c get() = app.container
    private val compose = createAndroidComposeRule<MainActivity>()

    // Preferences are reset before the activity starts, so no first-launch help dialog and no stale selection.
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() = runBlocking {
            c.userPreferences.clearAll()
            c.userPreferences.setFirstLaunchCompleted()
        }
    }).around(compose)

    /**
     * Every car gets the same defaults: 1500 rent, 2.0 amortization per km, 10.0 consumption and
     * odometer 1000.
     */
    private fun car(own: Boolean, brand: String = "Lada", model: String = "Granta"): Long = runBlocking {
        val id = c.carRepository.save(
            Car(
                brand = brand, model = model, ownershipType = if (own) OwnershipType.OWN else OwnershipType.RENT,
                defaultRentCost = 1500.0, defaultAmortizationPerKm = 2.0, defaultFuelConsumption = 10.0, currentOdometer = 1000.0,
            )
        )
        // Selecting the car makes the Shift screen show it; when a test seeds two cars, the last
        // call wins.
        c.userPreferences.setSelectedCarId(id)
        id
    }

    /**
     * Null when no shift is running; rent returns today's row for the car, keyed by
     * DateKeys.today().
     */
    private fun activeShift() = runBlocking { c.shiftRepository.getActiveShift() }
    private fun rent(carId: Long) = runBlocking { c.dailyRentRepository.getForCarOnDate(carId, DateKeys.today()) }
    // The main looper is paused: idling it lets the view model's coroutines resume between checks.
    private fun waitFor(cond: () -> Boolean) = compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); cond() }
    private fun waitText(text: String, substring: Boolean = false) =
        waitFor { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Matching the label together with a SetText action picks the field, not plain text with the
     * same words; replacement overwrites the whole content, and "" clears it.
     */
    private fun type(label: String, value: String) = compose.onNode(hasText(label) and hasSetTextAction()).performTextReplacement(value)
    // Settles state first (e.g. the rent reminder appearing), so the layout does not shift under the click.
    private fun click(text: String) {
        // A condition that is always true passes on the first poll, so this idles the main looper
        // once.
        waitFor { true }
        compose.onNodeWithText(text).performScrollTo().performClick()
    }
    /**
     * No scroll for dialog buttons.
     */
    private fun dialogClick(text: String) = compose.onNodeWithText(text).performClick()
    // A semantics click: the "Смена начата" snackbar may still cover the button.
    private fun semanticsClick(text: String) =
        compose.onNodeWithText(text).performScrollTo().performSemanticsAction(SemanticsActions.OnClick)

    @Test
    fun withoutCarOpenGarageOpensGarage() {
        // With preferences cleared, no car is selected, so the screen offers the garage.
        waitText("Открыть гараж")
        click("Открыть гараж")
        waitText("Добавьте ваше авто")
    }

    @Test
    fun ownCarStartsShiftOnlyWithFilledForm() {
        val id = car(own = true)
        waitText("1000") // start odometer prefilled from the car
        // Clearing the prefilled odometer must block the start: an error shows and no shift is
        // stored.
        type("Одометр на старте", "")
        click("ВЫЙТИ НА ЛИНИЮ")
        waitText("Заполните одометр и стартовый баланс")
        assertNull(activeShift())

        type("Одометр на старте", "1000")
        type("Стартовый баланс", "500")
        click("ВЫЙТИ НА ЛИНИЮ")
        waitFor { activeShift() != null }
        val shift = activeShift()!!
        assertEquals(id, shift.carId)
        assertEquals(1000.0, shift.startOdo, 0.0)
        assertEquals(500.0, shift.startBalance, 0.0)
        waitText("Смена идёт")
        // The timer starts from zero, so its text begins with "00:00:".
        waitText("00:00:", substring = true)
    }

    @Test
    fun rentedCarConfirmsRentRecordsItOnceAndSavesEdits() {
        val id = car(own = false)
        waitText("1000")
        click("ВЫЙТИ НА ЛИНИЮ")
        // For a rented car the start first asks for rent confirmation, and no shift exists until
        // it is confirmed.
        waitText("Аренда автомобиля")
        assertNull(activeShift())
        dialogClick("Понятно")
        waitFor { activeShift() != null && rent(id) != null }
        // The row takes the car's defaultRentCost of 1500.
        assertEquals(1500.0, rent(id)!!.rentAmount, 0.0)
        assertTrue(rent(id)!!.isPaid) // the box is ticked while no row exists

        // Let the start settle (its message and today's row in the state), then the card shows the stored row.
        val vm = ViewModelProvider(compose.activity, app.viewModelFactory)[ShiftViewModel::class.java]
        waitText("Смена начата")
        waitFor { vm.uiState.value.todayRent != null }
        assertRentCardShowsStoredRow(id)

        // A second shift the same day writes no row, and the card still shows the stored one.
        val first = activeShift()!!
        // Ending the first shift straight in the repository skips the finish dialog and brings
        // back the start button.
        runBlocking { c.shiftRepository.updateShift(first.copy(endTime = System.currentTimeMillis(), endOdo = 1000.0)) }
        waitText("ВЫЙТИ НА ЛИНИЮ")
        semanticsClick("ВЫЙТИ НА ЛИНИЮ")
        waitText("Аренда автомобиля")
        dialogClick("Понятно")
        // Waits for a new active shift, told apart from the first by its id.
        waitFor { activeShift()?.let { it.id != first.id } == true }
        assertRentCardShowsStoredRow(id)

        click("Изменить аренду")
        // The edit form opens with the stored 1500.
        compose.onNode(hasText("Сумма аренды") and hasSetTextAction()).assert(hasText("1500"))
        type("Сумма аренды", "1800")
        // The box was ticked, so this click unticks it and the saved row must be unpaid.
        click("Аренда оплачена")
        semanticsClick("Сохранить аренду")
        waitFor { rent(id)?.rentAmount == 1800.0 }
        assertFalse(rent(id)!!.isPaid)
        assertRentCardShowsStoredRow(id)
        val today = DateKeys.today()
        // The sum for today is 1800, not 1500 + 1800, so the edit replaced the row instead of
        // adding one.
        assertEquals(1800.0, runBlocking { c.dailyRentRepository.sumRentInRange(today, today, id) }, 0.0)
    }

    // The paid box follows today's stored row, and the reminder shows only while that row is unpaid.
    private fun assertRentCardShowsStoredRow(carId: Long) {
        // The stored flag is read first, then the UI is settled once before its checkbox state and
        // reminder are compared with that flag.
        val paid = rent(carId)!!.isPaid
        waitFor { true }
        val box = compose.onNodeWithText("Аренда оплачена").fetchSemanticsNode().config[SemanticsProperties.ToggleableState]
        assertEquals(if (paid) ToggleableState.On else ToggleableState.Off, box)
        val reminders = compose.onAllNodesWithText("Аренда за сегодня не отмечена как оплаченная").fetchSemanticsNodes()
        assertEquals(!paid, reminders.isNotEmpty())
    }

    @Test
    fun finishStoresComputedResultAndRefusesLowerOdometer() {
        val id = car(own = true)
        val shiftId = runBlocking {
            // The shift is started directly in the repository at odometer 1000 and balance 500, so
            // the screen opens with a running shift.
            c.shiftRepository.startShift(Shift(carId = id, startTime = System.currentTimeMillis(), startOdo = 1000.0, startBalance = 500.0))
        }
        waitText("Завершить смену")
        click("Завершить смену")
        waitText("Завершение смены")
        type("Баланс на финише", "3500")
        type("Цена топлива", "50")
        // 900 is below the start of 1000, so saving is refused and the shift stays active.
        type("Одометр на финише", "900")
        dialogClick("Сохранить")
        waitText("Конечный одометр меньше стартового")
        assertNotNull(activeShift())

        type("Одометр на финише", "1100")
        // The input mirrors the test: odometer 1000 to 1100, balance 500 to 3500, consumption 10,
        // fuel price 50, own car, 2.0 per km; 100 km at 10 per 100 km and 50 per unit gives 500
        // fuel.
        val expected = CalculateShiftResultUseCase()(
            ShiftCalculationInput(1000.0, 1100.0, 500.0, 3500.0, 10.0, 50.0, OwnershipType.OWN, 2.0)
        )
        // The dialog's preview uses the precise rub format, while the snackbar below shows the
        // profit cut to an integer.
        waitText("Чистая прибыль: ${Formatters.rub(expected.netProfit, precise = true)}")
        dialogClick("Сохранить")
        waitText("Смена сохранена. Чистая прибыль: ${expected.netProfit.toInt()} ₽") // shown after every write
        val done = runBlocking { c.shiftRepository.getById(shiftId) }!!
        assertEquals(1100.0, done.endOdo, 0.0)
        assertEquals(expected.fuelExpense, done.fuelExpense, 0.001)
        assertEquals(expected.amortizationExpense, done.amortizationExpense, 0.001)
        assertEquals(expected.netProfit, done.netProfit, 0.001)
        // Finishing also moves the car's odometer to the end value.
        assertEquals(1100.0, runBlocking { c.carRepository.getCar(id) }!!.currentOdometer, 0.0)
    }

    @Test
    fun changeCarListsActiveCarsAndStoresSelection() {
        // Granta is saved last and so becomes selected, while Solaris is offered in the picker.
        val other = car(own = true, brand = "Hyundai", model = "Solaris")
        car(own = false)
        waitText("Lada Granta")
        click("Сменить авто")
        waitText("Hyundai Solaris")
        compose.onAllNodesWithText("Lada Granta").assertCountEquals(2) // the card and the picker
        dialogClick("Hyundai Solaris")
        // The choice is stored as the selected car id in preferences.
        waitFor { runBlocking { c.userPreferences.selectedCarId.first() } == other }
        waitFor { compose.onAllNodesWithText("Lada Granta").fetchSemanticsNodes().isEmpty() } // picker closed, card shows the new car
    }
}
