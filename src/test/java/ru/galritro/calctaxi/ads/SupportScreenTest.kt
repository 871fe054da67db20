/*
 * Drives the support screen: rewarded views counted out of five with a cooldown, the fifth
 * switching ads off for 24 hours, and the site and share buttons starting activities. Each UI test
 * marks the first launch as completed, launches its own ActivityScenario and reaches the screen
 * through the "Меню" drawer. The view model is also built directly from the app's factory to check
 * the failure path without an activity. Started activities are read back through the shadow
 * application's queue of recorded intents.
 */
package ru.galritro.calctaxi.ads

import android.content.Intent
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import ru.galritro.calctaxi.MainActivity
import ru.galritro.calctaxi.TaxiProfitApp
import ru.galritro.calctaxi.ui.support.SupportViewModel

@RunWith(AndroidJUnit4::class)
class SupportScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val app get() = ApplicationProvider.getApplicationContext<TaxiProfitApp>()
    private lateinit var scenario: ActivityScenario<MainActivity>

    @After
    fun close() = scenario.close()

    /**
     * Substring matching, because the screen's texts carry counts or timers around the searched
     * fragment.
     */
    private fun waitText(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    private fun openSupport() {
        // Set before launch, so the app opens on its normal screen instead of the first-start
        // help.
        runBlocking { app.container.userPreferences.setFirstLaunchCompleted() }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.onNodeWithContentDescription("Меню").performClick()
        // The drawer entry's text is merged into its clickable parent, so it is found in the
        // unmerged tree.
        rule.onNodeWithText("Поддержать проект", useUnmergedTree = true).performClick()
        // "О приложении" is the title that AboutSectionContent puts on this screen.
        waitText("О приложении")
    }

    @Test
    fun rewardedViewsCountWithCooldownAndTheFifthSwitchesAdsOffFor24Hours() {
        // Its own ViewModelStore keeps this instance apart from the one the screen creates later;
        // both read the same stored counters.
        val vm = ViewModelProvider(ViewModelStore(), app.viewModelFactory)[SupportViewModel::class.java]
        // A null activity cannot show an ad: it yields the failure message and counts nothing,
        // which is why the first click later reads "(0/5)".
        vm.onWatchAdClick(null)
        assertEquals("Не удалось показать рекламу", vm.uiState.value.message)

        openSupport()
        rule.onNodeWithText("Смотреть рекламу (0/5)").performClick()
        // After a counted view the button turns into a disabled "Доступно через" countdown until
        // the cooldown ends.
        waitText("Засчитано 1 из 5")
        rule.onNode(hasText("Доступно через", substring = true)).assertIsNotEnabled()

        // Three more views made long ago: the count is 4 and the cooldown is over when the screen resumes.
        val past = System.currentTimeMillis() - RewardedBonusPreferences.COOLDOWN_MS - 1_000
        repeat(3) { app.container.rewardedBonusPreferences.onRewardedCompleted(past) }
        // Going down to STARTED and back up to RESUMED makes the screen resume and reread the
        // stored count and cooldown.
        scenario.moveToState(Lifecycle.State.STARTED)
        scenario.moveToState(Lifecycle.State.RESUMED)
        waitText("Смотреть рекламу (4/5)")
        // The fifth counted view, which grants the ads-off reward.
        rule.onNodeWithText("Смотреть рекламу (4/5)").performClick()
        waitText("Реклама отключена на 24 часа. Спасибо!")
        // The ads manager takes up the reward asynchronously, hence the polling.
        rule.waitUntil(10_000) { app.container.adsManager.isAdsDisabled }
        // 24 hours less the few milliseconds taken: "23:59:59" (or "24:00:00" within the same millisecond).
        rule.onNode(hasText("Реклама выкл. ещё 2", substring = true)).assertIsNotEnabled()
    }

    @Test
    fun siteButtonOpensTheSiteAndShareOpensTheChooser() {
        openSupport()
        // Scrolls first because the button can lie below the visible part of the screen.
        rule.onNodeWithText("Открыть fare-app.example").performScrollTo().performClick()
        // nextStartedActivity removes the intent it returns, so the next call yields the share
        // intent.
        val view = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://fare-app.example", view.action to view.dataString)

        rule.onNodeWithText("Поделиться с коллегами").performScrollTo().performClick()
        val chooser = shadowOf(app).nextStartedActivity
        // The chooser carries the ACTION_SEND intent as its EXTRA_INTENT.
        val shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_CHOOSER to Intent.ACTION_SEND, chooser.action to shared.action)
    }
}
