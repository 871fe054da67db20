/*
 * Drives the garage through MainActivity and through GarageViewModel directly: adding, validating,
 * editing, archiving and autofilling cars, the empty-garage path, and which car gets selected.
 * Before each test the first launch is marked done and no car is selected, so launches open on the
 * shift screen without the help. The compose rule is empty; tests that need the UI launch their
 * own ActivityScenario, kept in a nullable field that @After closes when set. Saves finish on
 * Room's threads and resume on the paused main looper, so stored results are polled with waitFor,
 * which idles that looper on every check.
 */
package ru.galritro.calctaxi.garage

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import ru.galritro.calctaxi.MainActivity
import ru.galritro.calctaxi.TaxiProfitApp
import ru.galritro.calctaxi.domain.model.Car
import ru.galritro.calctaxi.domain.model.OwnershipType
import ru.galritro.calctaxi.ui.garage.GarageEvent
import ru.galritro.calctaxi.ui.garage.GarageViewModel
import ru.galritro.calctaxi.util.CarImageAssets

@RunWith(AndroidJUnit4::class)
class GarageTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    /**
     * Getters, so each use reads the current application and its container.
     */
    private val app get() = ApplicationProvider.getApplicationContext<TaxiProfitApp>()
    private val cars get() = app.container.carRepository
    private val prefs get() = app.container.userPreferences
    /**
     * Stays null in editOrAddWhenCarsExistIsNotTheFirstCar, which launches no activity; close
     * skips it then.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before
    fun firstLaunchDone() = runBlocking {
        prefs.setFirstLaunchCompleted()
        prefs.setSelectedCarId(null)
    }

    @After
    fun close() {
        scenario?.close()
    }

    /**
     * Year 2019 and odometer 1000.0 are the values the edit test later expects as "2019" and
     * "1000" in the editor.
     */
    private fun seed(brand: String, model: String) =
        runBlocking { cars.save(Car(brand = brand, model = model, year = 2019, ownershipType = OwnershipType.OWN, currentOdometer = 1000.0)) }

    /**
     * The first emission of the flow, taken as a snapshot of the stored cars.
     */
    private fun allCars() = runBlocking { cars.observeAllCars().first() }

    private fun waitText(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** Room answers on its own threads and the view model resumes on the paused main looper. */
    private fun waitFor(done: () -> Boolean) = rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); done() }

    /**
     * The text field is matched by its label together with the set-text action, so a plain text
     * with the same words does not match.
     */
    private fun field(label: String) = rule.onNode(hasText(label) and hasSetTextAction())

    /**
     * performTextReplacement replaces the whole content; an empty value clears the field.
     */
    private fun type(label: String, value: String) = field(label).performScrollTo().performTextReplacement(value)

    /**
     * Reads what the field holds, not its label.
     */
    private fun fieldText(label: String) = field(label).fetchSemanticsNode().config[SemanticsProperties.EditableText].text

    /**
     * Scrolls first because the editor form can be taller than the screen.
     */
    private fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    private fun openGarage() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // Waits for the top bar's menu icon, which only appears once the activity has composed.
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription("Меню").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription("Меню").performClick()
        // The drawer entry's text is merged into its clickable parent, hence the unmerged tree.
        rule.onNodeWithText("Гараж", useUnmergedTree = true).performClick()
        rule.waitForIdle()
    }

    private fun openEditor() {
        openGarage()
        rule.onNodeWithContentDescription("Добавить авто").performClick()
        // "Новое авто" is the add editor's title; the edit test waits for "Редактирование"
        // instead.
        waitText("Новое авто")
    }

    @Test
    fun addCarStoresItSelectsItAndOpensShift() {
        openEditor()
        type("Марка", "Hyundai")
        type("Модель", "Solaris")
        type("Год выпуска", "2020")
        type("Текущий одометр", "50000")
        click("Сохранить")
        // The save completes asynchronously, so the stored list is polled.
        waitFor { allCars().isNotEmpty() }
        val car = allCars().single()
        // No ownership option was chosen, so the car is saved as OWN.
        assertEquals(listOf("Hyundai", "Solaris", 2020, 50000.0, OwnershipType.OWN), listOf(car.brand, car.model, car.year, car.currentOdometer, car.ownershipType))
        // The saved image name is one from CarImageAssets.
        assertTrue(car.imageResName in CarImageAssets.all.map { it.resName })
        // Saving the first car switches to the shift screen and selects that car.
        waitText("Одометр на старте")
        assertEquals(car.id, runBlocking { prefs.selectedCarId.first() })
        rule.onNodeWithContentDescription("Меню").performClick()
        rule.onNodeWithText("Гараж", useUnmergedTree = true).performClick()
        waitText("Hyundai Solaris")
        rule.onNodeWithText("Hyundai Solaris").assertIsDisplayed()
    }

    @Test
    fun refusedInputShowsItsMessageAndStoresNothing() {
        // The checks fire in a fixed order: brand and model, then year, then odometer, then rent,
        // each message appearing before the next field is filled.
        openEditor()
        click("Сохранить")
        waitText("Укажите марку и модель")
        type("Марка", "Kia")
        type("Модель", "Rio")
        // A year below the accepted range and one two years ahead of the current year, e.g. 2027
        // in a run during 2025, are both refused.
        for (year in listOf("1989", "${LocalDate.now().year + 2}")) {
            type("Год выпуска", year)
            click("Сохранить")
            waitText("Укажите корректный год выпуска")
        }
        type("Год выпуска", "2020")
        click("Сохранить")
        waitText("Укажите текущий одометр (км)")
        type("Текущий одометр", "1000")
        // Choosing rent makes the daily rent required; clearing its field triggers the last
        // message.
        click("В аренде")
        type("Аренда за сутки", "")
        click("Сохранить")
        waitText("Укажите суточную аренду")
        // No refused attempt stored a row.
        assertEquals(emptyList<Car>(), allCars())
    }

    @Test
    fun editOpensFilledEditorAndSavesToTheSameRow() {
        val id = seed("Kia", "Rio")
        openGarage()
        waitText("Kia Rio")
        // "✎" is the row's edit button.
        rule.onNodeWithText("✎").performClick()
        waitText("Редактирование")
        // The editor is prefilled from the stored row; the odometer 1000.0 shows as "1000".
        assertEquals(listOf("Kia", "Rio", "2019", "1000"), listOf("Марка", "Модель", "Год выпуска", "Текущий одометр").map(::fieldText))
        type("Текущий одометр", "1500")
        click("Сохранить")
        waitFor { allCars().single().currentOdometer == 1500.0 }
        // The same id proves the edit updated the row rather than adding one.
        assertEquals(id, allCars().single().id)
    }

    @Test
    fun archiveRemovesTheCarFromTheList() {
        val id = seed("Kia", "Rio")
        openGarage()
        waitText("Kia Rio")
        // "✕" archives the car: it leaves the garage list but getCar still returns it, marked
        // isArchived.
        rule.onNodeWithText("✕").performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Kia Rio").fetchSemanticsNodes().isEmpty() }
        assertTrue(runBlocking { cars.getCar(id)!!.isArchived })
        rule.onNodeWithContentDescription("Меню").performClick()
        rule.onNodeWithText("Настройки", useUnmergedTree = true).performClick()
        // Settings reports no active cars yet still lists the archived one.
        waitText("Нет активных автомобилей")
        waitText("Kia Rio")
    }

    @Test
    fun autofillFillsDemoPlateVinYearAndOdometer() {
        openEditor()
        type("Марка", "Kia")
        type("Модель", "Rio")
        // For this brand and model the autofill sets the plate and VIN to the patterns below and
        // the year and odometer to fixed values.
        click("Распознать")
        rule.waitForIdle()
        assertTrue(fieldText("Госномер"), Regex("А \\d{3} КС \\d{2,3}").matches(fieldText("Госномер")))
        assertTrue(fieldText("VIN"), Regex("KIA\\d{9}RU").matches(fieldText("VIN")))
        assertEquals(listOf("Kia", "Rio", "2021", "125000"), listOf("Марка", "Модель", "Год выпуска", "Текущий одометр").map(::fieldText))
    }

    @Test
    fun emptyGarageOffersAddingACar() {
        // Launches straight to the shift screen and enters the empty garage through its "Открыть
        // гараж" button rather than the drawer.
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitText("Открыть гараж")
        rule.onNodeWithText("Открыть гараж").performClick()
        waitText("Добавьте ваше авто")
        rule.onNodeWithText("Добавить").performClick()
        waitText("Новое авто")
    }

    /** The first-car flag and the selection on edit come from the stored cars, not from the view model's form. */
    @Test
    fun editOrAddWhenCarsExistIsNotTheFirstCar() {
        val kia = seed("Kia", "Rio")
        // Built from the app's factory with empty extras, outside any activity.
        val vm = app.viewModelFactory.create(GarageViewModel::class.java, CreationExtras.Empty)
        val events = mutableListOf<GarageEvent>()
        // Collects in viewModelScope, which runs on the main looper, so waitFor's idling lets
        // events arrive.
        vm.viewModelScope.launch { vm.garageEvents.collect { events += it } }
        vm.openEditCar(allCars().single())
        // Saving an unchanged existing car leaves the selection null: editing does not select.
        vm.saveCar()
        waitFor { events.size == 1 }
        assertEquals(null, runBlocking { prefs.selectedCarId.first() })
        vm.openAddCar()
        // Fills the add form through the view model's change handlers instead of the UI.
        vm.onBrandChange("Lada"); vm.onModelChange("Granta"); vm.onYearChange("2020"); vm.onCurrentOdometerChange("10")
        vm.saveCar()
        waitFor { events.size == 2 }
        val lada = (events[1] as GarageEvent.CarSaved).carId
        // Both events carry false as the first-car flag, because a car was already stored before
        // each save.
        assertEquals(listOf(GarageEvent.CarSaved(kia, false), GarageEvent.CarSaved(lada, false)), events)
        // Adding, unlike editing, selects the new car.
        assertEquals(lada, runBlocking { prefs.selectedCarId.first() })
    }
}
