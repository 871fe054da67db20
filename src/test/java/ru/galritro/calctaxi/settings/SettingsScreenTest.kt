/*
 * Drives the settings screen of MainActivity under Robolectric and checks that each action reaches
 * stored data: fuel price validation, archiving and restoring a car, the JSON backup and its share
 * intent, restore from a picked file, and the keep-data flag. Each test opens settings through the
 * menu, acts on nodes found by their text, then reads repositories or preferences back with
 * runBlocking. Writes land asynchronously, so the helpers poll the UI or a suspend check for up to
 * ten seconds instead of asserting right after a click. seed builds the rows that the backup and
 * restore tests compare.
 */
package ru.galritro.calctaxi.settings

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import ru.galritro.calctaxi.MainActivity
import ru.galritro.calctaxi.TaxiProfitApp
import ru.galritro.calctaxi.domain.model.Car
import ru.galritro.calctaxi.domain.model.DailyRent
import ru.galritro.calctaxi.domain.model.OwnershipType
import ru.galritro.calctaxi.domain.model.Shift

@RunWith(AndroidJUnit4::class)
class SettingsScreenTest {
    /**
     * These are getters, so the application, its container and the preferences are looked up on
     * each access rather than when the test instance is built.
     */
    private val app get() = ApplicationProvider.getApplicationContext<TaxiProfitApp>()
    private val c get() = app.container
    private val prefs get() = c.userPreferences
    /**
     * This rule is not annotated itself and runs only as the inner rule of chain, so the activity
     * launches after before() has reset preferences.
     */
    private val rule = createAndroidComposeRule<MainActivity>()

    // Runs before the activity starts: fresh preferences (a process-wide DataStore) without the first-start help.
    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() = runBlocking { prefs.clearAll(); prefs.setFirstLaunchCompleted() }
    }).around(rule)

    /**
     * Polls until at least one node with exactly this text exists and fails after 10 000 ms; it
     * waits only for text to appear, never to disappear.
     */
    private fun waitFor(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    // waitForIdle runs the paused main looper, where DataStore runs a view model's edit block.
    private fun waitUntil(check: suspend () -> Boolean) = rule.waitUntil(10_000) { rule.waitForIdle(); runBlocking { check() } }

    /**
     * Scrolling first reaches buttons below the fold of the settings list; onNodeWithText fails if
     * the text matches more than one node.
     */
    private fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    private fun openSettings() {
        rule.onNodeWithContentDescription("Меню").performClick()
        // The menu item is looked up in the unmerged tree, and waiting for the fuel label makes
        // sure the screen is composed before a test acts on it.
        rule.onNodeWithText("Настройки", useUnmergedTree = true).performClick()
        waitFor("Топливо по умолчанию")
    }

    /** A car with one shift and one daily rent; returns the car's id and the shift's id. */
    private fun seed(model: String): Pair<Long, Long> = runBlocking {
        val carId = c.carRepository.save(Car(brand = "Lada", model = model, ownershipType = OwnershipType.RENT))
        val shiftId = c.shiftRepository.startShift(Shift(carId = carId, startTime = 1, startOdo = 100.0, startBalance = 500.0))
        // Each call adds another 2000 rent on 2026-03-01, so two seeds put 4000 into rentTotal's
        // range.
        c.dailyRentRepository.upsert(DailyRent(carId = carId, dateKey = "2026-03-01", rentAmount = 2000.0, isPaid = true))
        carId to shiftId
    }

    /**
     * The range covers all of 2026, which holds the seeded date; with null as the car argument,
     * the tests expect the rent of every seeded car to be summed.
     */
    private fun rentTotal() = runBlocking { c.dailyRentRepository.sumRentInRange("2026-01-01", "2026-12-31", null) }

    @Test
    fun fuelPriceIsSavedOnlyWhenValid() {
        openSettings()
        // onNode fails on more than one match, so the screen is expected to show exactly one text
        // field.
        val field = rule.onNode(hasSetTextAction())
        field.performTextReplacement("0")
        click("Сохранить цену топлива")
        waitFor("Укажите корректную цену топлива")
        field.performTextReplacement("abc")
        click("Сохранить цену топлива")
        // "abc" produces no message to wait for, so the test idles and then checks that neither
        // "0" nor "abc" changed the stored price from 55.0.
        rule.waitForIdle()
        assertEquals(55.0, runBlocking { prefs.defaultFuelPrice.first() }, 0.0)

        // A comma decimal is accepted: "52,5" is stored as 52.5.
        field.performTextReplacement("52,5")
        click("Сохранить цену топлива")
        waitFor("Цена топлива сохранена")
        assertEquals(52.5, runBlocking { prefs.defaultFuelPrice.first() }, 0.0)
    }

    @Test
    fun carGoesToArchiveAndBack() {
        val (carId, _) = seed("Vesta")
        openSettings()
        waitFor("Lada Vesta")
        click("В архив")
        waitFor("Нет активных автомобилей")
        // The archived flag is also checked in the repository, polled because the write runs
        // asynchronously; the !! fails the test if the car is missing.
        waitUntil { c.carRepository.getCar(carId)!!.isArchived }

        click("Восстановить")
        waitFor("Архив пуст")
        waitUntil { !c.carRepository.getCar(carId)!!.isArchived }
        // performScrollTo throws if no node has this text, so this asserts the restored car is
        // listed again.
        rule.onNodeWithText("Lada Vesta").performScrollTo()
    }

    @Test
    fun backupWritesJsonAndSharesItThroughTheFileProvider() {
        seed("Granta")
        runBlocking { prefs.setDefaultFuelPrice(48.5) }
        openSettings()
        click("Создать резервную копию (JSON)")
        waitFor("Резервная копия сформирована")

        // The expected name uses today's date, so creating the backup and checking it must fall on
        // the same day.
        val file = File(app.cacheDir, "backup_calctaxi_${LocalDate.now()}.json")
        val json = JSONObject(file.readText())
        // The first element of each array is compared with the values seed and setDefaultFuelPrice
        // wrote.
        assertEquals("Granta", json.getJSONArray("cars").getJSONObject(0).getString("model"))
        assertEquals(500.0, json.getJSONArray("shifts").getJSONObject(0).getDouble("startBalance"), 0.0)
        assertEquals(2000.0, json.getJSONArray("dailyRents").getJSONObject(0).getDouble("rentAmount"), 0.0)
        assertEquals(48.5, json.getJSONObject("settings").getDouble("defaultFuelPrice"), 0.0)

        // Pops the first activity Robolectric recorded as started on the application; the chooser
        // carries the actual SEND intent in EXTRA_INTENT.
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        @Suppress("DEPRECATION")
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("ru.galritro.calctaxi.fileprovider", uri.authority)
        // Authority and last path segment show the cache file is shared through the FileProvider
        // under its own name.
        assertEquals(file.name, uri.lastPathSegment)
    }

    /** Picks [file] in the screen's document picker and confirms the restore. */
    private fun restoreFrom(file: File) {
        click("Восстановить из файла")
        rule.waitForIdle()
        val activity = shadowOf(rule.activity)
        // The document picker launched for a result is taken from the activity shadow and answered
        // with a file Uri, as if the user had picked that file.
        val request = activity.nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        activity.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        waitFor("Восстановить бэкап?")
        // No scroll here: this is the confirm button of the restore dialog.
        rule.onNodeWithText("Восстановить").performClick()
    }

    @Test
    fun restoreReplacesAllDataAndRefusesANonBackupFile() {
        val (_, shiftId) = seed("Granta")
        runBlocking { prefs.setDefaultFuelPrice(48.5) }
        // The backup captures one car with its shift and rent and a price of 48.5; the second car
        // and the price of 60 added afterwards must disappear after a successful restore.
        val backup = runBlocking { c.backupRepository.createBackupFile() }
        seed("Largus")
        runBlocking { prefs.setDefaultFuelPrice(60.0) }
        val junk = File(app.cacheDir, "notes.txt").apply { writeText("not a backup") }
        openSettings()

        restoreFrom(junk)
        waitFor("Неверный формат файла резервной копии")
        // After the rejected file nothing has changed: both cars, 2000 + 2000 = 4000 rent, and a
        // price of 60.
        assertEquals(listOf("Granta", "Largus"), runBlocking { c.carRepository.observeAllCars().first().map { it.model } })
        assertEquals(4000.0, rentTotal(), 0.0)
        assertEquals(60.0, runBlocking { prefs.defaultFuelPrice.first() }, 0.0)

        restoreFrom(backup)
        waitFor("Данные успешно восстановлены")
        assertEquals(listOf("Granta"), runBlocking { c.carRepository.observeAllCars().first().map { it.model } })
        // The shift comes back under its old id, while the next id, held by the later shift, is
        // expected to be empty.
        assertEquals(500.0, runBlocking { c.shiftRepository.getById(shiftId) }!!.startBalance, 0.0)
        assertEquals(null, runBlocking { c.shiftRepository.getById(shiftId + 1) })
        assertEquals(2000.0, rentTotal(), 0.0)
        assertEquals(48.5, runBlocking { prefs.defaultFuelPrice.first() }, 0.0)
    }

    @Test
    fun keepDataCheckboxStoresTheFlag() {
        openSettings()
        // The test expects exactly one toggleable node and the flag to be on after reset, so a
        // click turns keepDataOnUninstall off.
        rule.onNode(isToggleable()).performScrollTo().performClick()
        waitUntil { !prefs.keepDataOnUninstall.first() }
        rule.onNode(isToggleable()).assertIsOff()
    }
}
