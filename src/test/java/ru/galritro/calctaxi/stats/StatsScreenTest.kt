/*
 * Checks the statistics screen against shifts and daily rents written straight to repositories:
 * period totals minus rent, narrowing to a car, chart segment selection, editing and deleting a
 * shift from the list, and the CSV export with its share intent. Helpers build finished three-hour
 * shifts at a given day and hour and unpaid rent rows. Expected money comes from Formatters.rub
 * and shift labels from DateKeys, so assertions follow the app's own formatting. The screen is a
 * scrolling list, so shown scrolls the scrollable container to a matching node and retries until
 * it is found, while gone asserts that such a scroll fails.
 */
package ru.galritro.calctaxi.stats

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.time.LocalDate
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.galritro.calctaxi.MainActivity
import ru.galritro.calctaxi.TaxiProfitApp
import ru.galritro.calctaxi.domain.model.Car
import ru.galritro.calctaxi.domain.model.DailyRent
import ru.galritro.calctaxi.domain.model.OwnershipType
import ru.galritro.calctaxi.domain.model.PeriodFilter
import ru.galritro.calctaxi.domain.model.Shift
import ru.galritro.calctaxi.ui.stats.StatsViewModel
import ru.galritro.calctaxi.util.DateKeys
import ru.galritro.calctaxi.util.Formatters

@RunWith(AndroidJUnit4::class)
class StatsScreenTest {
    private val app get() = ApplicationProvider.getApplicationContext<TaxiProfitApp>()
    private val c get() = app.container
    private val rule = createAndroidComposeRule<MainActivity>()
    /**
     * Fixed when the test instance is created and shared by seeding, segment labels and the
     * expected export file name.
     */
    private val today = LocalDate.now()

    // Runs before the activity starts: fresh preferences (a process-wide DataStore) without the first-start help.
    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() = runBlocking { c.userPreferences.clearAll(); c.userPreferences.setFirstLaunchCompleted() }
    }).around(rule)

    private fun car(model: String, owner: OwnershipType) =
        runBlocking { c.carRepository.save(Car(brand = "Kia", model = model, ownershipType = owner)) }

    /** A finished three-hour shift starting at [hour] on [day]. */
    private fun shift(carId: Long, day: LocalDate, hour: Int, km: Double, gross: Double, orders: Int, net: Double) = runBlocking {
        // Hour offsets are in milliseconds: hour 5 gives 5 × 3 600 000 = 18 000 000 after the
        // day's start, and the shift ends three hours later.
        val start = DateKeys.startOfDayMillis(day) + hour * 3_600_000L
        val s = Shift(
            carId = carId, startTime = start, endTime = start + 3 * 3_600_000L, startOdo = 1000.0, endOdo = 1000.0 + km,
            startBalance = 0.0, endBalance = gross, ordersCount = orders, fuelConsumption = 10.0, fuelPrice = 50.0, netProfit = net
        )
        // The shift already has an end, so startShift stores a finished shift; its returned id is
        // copied in so later lookups by id and interval match.
        s.copy(id = c.shiftRepository.startShift(s))
    }

    /**
     * Rent is stored unpaid and keyed by the ISO date string of the day.
     */
    private fun rent(carId: Long, day: LocalDate, amount: Double) =
        runBlocking { c.dailyRentRepository.upsert(DailyRent(carId = carId, dateKey = day.toString(), rentAmount = amount, isPaid = false)) }

    /**
     * Only finished shifts have an interval label; !! fails on an open one.
     */
    private fun interval(s: Shift) = DateKeys.formatShiftInterval(s.startTime, s.endTime!!)

    /**
     * Scrolls the one node with a scroll-to-node action to a child matching the matcher, throwing
     * if there is none.
     */
    private fun scrollTo(matcher: SemanticsMatcher) = rule.onNode(hasScrollToNodeAction()).performScrollToNode(matcher)

    /** Waits until the list holds an item matching [matcher], scrolling to it. */
    private fun shown(matcher: SemanticsMatcher) = rule.waitUntil(10_000) { runCatching { scrollTo(matcher) }.isSuccess }

    private fun shown(vararg texts: String) = texts.forEach { shown(hasText(it)) }

    /**
     * Checks at once without waiting, so it is used only after shown has settled the list.
     */
    private fun gone(text: String) = assertTrue(runCatching { scrollTo(hasText(text)) }.isFailure)

    private fun tap(text: String) {
        shown(text)
        rule.onNodeWithText(text).performClick()
    }

    private fun waitFor(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun openStats() {
        rule.onNodeWithContentDescription("Меню").performClick()
        rule.onNodeWithText("Статистика", useUnmergedTree = true).performClick()
    }

    @Test
    fun summaryShowsPeriodTotalsMinusRentAndNarrowsToACar() {
        val rio = car("Rio", OwnershipType.RENT)
        val solaris = car("Solaris", OwnershipType.RENT)
        // Worked totals: net 4000 + 1500 + 2500 = 8000 minus rent 1000 + 500 gives 6500; 100 + 50
        // + 120 = 270 km; 10 + 4 + 7 = 21 orders.
        shift(rio, today, 1, 100.0, 5000.0, 10, 4000.0)
        shift(rio, today, 5, 50.0, 2000.0, 4, 1500.0)
        shift(solaris, today, 9, 120.0, 3000.0, 7, 2500.0)
        rent(rio, today, 1000.0)
        rent(solaris, today, 500.0)
        openStats()
        shown(Formatters.rub(6500.0), "270 км", "21 зак.")
        // All data is from today, so every period grouping keeps the 6500 total.
        for ((label, unit) in listOf("Неделя" to "неделям", "Месяц" to "месяцам", "День" to "дням")) {
            tap(label)
            shown(hasText("Чистая прибыль по $unit", substring = true))
            shown(Formatters.rub(6500.0))
        }
        tap("Месяц")
        // The monthly chart shows labels from "Янв" through "Дек".
        shown("Янв", "Дек")
        // Narrowing to Solaris: 2500 minus its 500 rent is 2000, with 120 km and 7 orders.
        tap("Solaris")
        shown(Formatters.rub(2000.0), "120 км", "7 зак.")
    }

    @Test
    fun chartSegmentNarrowsSummaryAndList() {
        val rio = car("Rio", OwnershipType.RENT)
        val solaris = car("Solaris", OwnershipType.OWN)
        val todayShift = shift(rio, today, 1, 100.0, 5000.0, 10, 4000.0)
        val earlier = shift(solaris, today.minusDays(2), 1, 120.0, 3000.0, 7, 2500.0)
        rent(rio, today.minusDays(3), 1000.0)
        // The label of one day's bar, with the last argument marking today.
        fun bar(day: LocalDate) = DateKeys.axisLabelForSegment(PeriodFilter.DAY, day, day, day == today)
        openStats()
        // Before any tap the list shows today's shift and not the one from two days earlier.
        shown(interval(todayShift))
        gone(interval(earlier))

        // Two days ago holds only the own Solaris shift and no rent, so the segment's net is 2500.
        tap(bar(today.minusDays(2)))
        shown(Formatters.rub(2500.0), interval(earlier))
        gone(interval(todayShift))

        // Three days ago holds only the 1000 rent, so the segment shows -1000 and no shifts.
        tap(bar(today.minusDays(3)))
        shown(Formatters.rub(-1000.0), "Нет смен в выбранном сегменте")
        gone(interval(earlier))
    }

    @Test
    fun editedShiftIsSavedWithRecomputedProfit() {
        val s = shift(car("Rio", OwnershipType.OWN), today, 1, 100.0, 3000.0, 5, 2500.0)
        openStats()
        tap(interval(s))
        waitFor("Баланс на финише (₽)")
        rule.onNode(hasText("Баланс на финише (₽)") and hasSetTextAction()).performScrollTo().performTextReplacement("4000")
        rule.onNodeWithText("Сохранить").performClick()
        waitFor("Смена обновлена")
        val saved = runBlocking { c.shiftRepository.getById(s.id) }!!
        // 100 km at 10 per 100 km and 50 per unit costs 500.
        assertEquals(listOf(4000.0, 500.0, 3500.0), listOf(saved.endBalance, saved.fuelExpense, saved.netProfit))
        shown(Formatters.rub(3500.0))
    }

    @Test
    fun deletedShiftIsGone() {
        val s = shift(car("Rio", OwnershipType.OWN), today, 1, 100.0, 3000.0, 5, 2500.0)
        openStats()
        tap(interval(s))
        waitFor("Удалить")
        // The first click opens the confirmation, and the second confirms it.
        rule.onNodeWithText("Удалить").performClick()
        waitFor("Удалить смену?")
        rule.onNodeWithText("Удалить").performClick()
        waitFor("Смена удалена")
        assertNull(runBlocking { c.shiftRepository.getById(s.id) })
        // The segment is empty after the only shift is removed.
        shown("Нет смен в выбранном сегменте")
        gone(interval(s))
    }

    @Test
    @Config(qualifiers = "ru")
    fun exportWritesCsvWithRentOnceAndSharesIt() {
        // With no shifts nothing is written.
        val vm = ViewModelProvider(rule.activity, app.viewModelFactory)[StatsViewModel::class.java]
        // An empty collector keeps uiState subscribed while the stats screen is not yet open and
        // the test reads uiState.value directly.
        vm.viewModelScope.launch { vm.uiState.collect {} }
        // The view model's coroutines resume on the main looper, which only an idle call runs here.
        fun idleUntil(check: () -> Boolean) = rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); check() }
        idleUntil { !vm.uiState.value.isLoading }
        vm.exportCsv(rule.activity)
        idleUntil { vm.uiState.value.message == "Нет смен для экспорта" }
        // The empty export leaves no file starting with "calctaxi_" in the cache.
        assertTrue(app.cacheDir.list()!!.none { it.startsWith("calctaxi_") })

        val rio = car("Rio", OwnershipType.RENT)
        shift(rio, today, 1, 100.0, 5000.0, 10, 4000.0)
        shift(car("Solaris", OwnershipType.OWN), today, 5, 120.0, 3000.0, 7, 2500.0)
        shift(rio, today, 9, 50.0, 2000.0, 4, 1500.0)
        rent(rio, today, 1000.0)
        openStats()
        // Net 4000 + 2500 + 1500 = 8000 minus the 1000 rent gives 7000.
        shown(Formatters.rub(7000.0))
        rule.onNodeWithContentDescription("Экспорт в Excel / CSV").performClick()
        waitFor("Отчёт готов")

        val file = File(app.cacheDir, "calctaxi_$today.csv")
        // The BOM is removed before splitting so the first line compares as plain text.
        val lines = file.readText().removePrefix("\uFEFF").lines()
        assertEquals("Сводка отчёта CalcTaxi", lines[0])
        // Fuel is 270 km at 10 per 100 km = 27.0; rent appears once as 1000.00.
        assertTrue(lines.containsAll(listOf("Смен;3", "Общий расход топлива (л);27.0", "Аренда авто (₽);1000.00", "Чистая прибыль (₽);7000.00")))
        // Data rows are the non-empty lines after the header that starts with "Дата и время
        // старта;".
        val rows = lines.drop(lines.indexOfFirst { it.startsWith("Дата и время старта;") } + 1).filter { it.isNotEmpty() }
        // Rows follow start hours 1, 5 and 9, so column 9 gives the 1000 rent only to the first
        // Rio row, and column 10 shows its net as 4000 − 1000 = 3000.
        assertEquals(listOf("1000.00", "0.00", "0.00"), rows.map { it.split(";")[9] })
        assertEquals(listOf("3000.00", "2500.00", "1500.00"), rows.map { it.split(";")[10] })

        // Other started activities are skipped; the sequence ends at null, so first throws if no
        // chooser was started.
        val chooser = generateSequence { shadowOf(app).nextStartedActivity }.first { it.action == Intent.ACTION_CHOOSER }
        @Suppress("DEPRECATION")
        val uri = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("ru.galritro.calctaxi.fileprovider", uri.authority)
        assertEquals(file.name, uri.lastPathSegment)
    }
}
