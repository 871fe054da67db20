/*
 * Checks the first-launch help across two app starts, each an ActivityScenario closed by use. The
 * first start offers "Начать работу"; pressing it clears the stored first-launch flag. The second
 * start goes straight to the shift screen without that button, and the "Инструкция" icon reopens
 * the help, ending on "Понятно".
 */
package ru.galritro.calctaxi.app

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import ru.galritro.calctaxi.MainActivity
import ru.galritro.calctaxi.TaxiProfitApp

@RunWith(AndroidJUnit4::class)
class HelpGuideTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    private fun waitForText(text: String) =
        composeRule.waitUntil(10_000) { composeRule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun firstStartShowsHelpOnceAndTheInfoIconReopensIt() {
        ActivityScenario.launch(MainActivity::class.java).use {
            waitForText("Начать работу")
            composeRule.onNodeWithText("Начать работу").performClick()
            composeRule.waitForIdle()
        }
        val prefs = ApplicationProvider.getApplicationContext<TaxiProfitApp>().container.userPreferences
        // Read after the first scenario closed, so the flag must have been stored, not just held
        // on screen.
        assertFalse(runBlocking { prefs.isFirstLaunch.first() })

        ActivityScenario.launch(MainActivity::class.java).use {
            waitForText("Открыть гараж")
            // Zero matches means the help did not open by itself on the second start.
            composeRule.onAllNodesWithText("Начать работу").assertCountEquals(0)
            composeRule.onNodeWithContentDescription("Инструкция").performClick()
            composeRule.onNodeWithText("Понятно").assertIsDisplayed()
        }
    }
}
