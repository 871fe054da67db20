/*
 * Launches MainActivity and checks the first screen and the navigation drawer. The start test
 * waits for "Открыть гараж", prints every text node and renders the decor view into a PNG under
 * target/screenshots; native graphics mode on the class makes the drawing produce real pixels. The
 * drawer test opens each destination in turn, checks that every entry is listed each time the
 * drawer opens and that the drawer is closed once the chosen screen shows its content.
 */
package ru.galritro.calctaxi.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import ru.galritro.calctaxi.MainActivity
import ru.galritro.calctaxi.TaxiProfitApp

/** Also the app's start (README): prints the first screen's texts and saves its screenshot. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    /**
     * Exact text matching, unlike the substring waits in other tests.
     */
    private fun waitForText(text: String) =
        composeRule.waitUntil(10_000) { composeRule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun startShowsTopBarAndShiftScreen() {
        // The other tests reach the container through this application class, so the launch must
        // use it.
        assertTrue(composeRule.activity.application is TaxiProfitApp)
        waitForText("Открыть гараж")
        composeRule.onNodeWithText("CalcTaxi").assertIsDisplayed()
        // The unmerged tree also yields texts merged into parent nodes; each node's Text is a
        // list, so the lists are flattened.
        val texts = composeRule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        println("First screen: " + texts.joinToString(" | "))
        // A relative path, resolved against the test run's working directory; mkdirs creates the
        // folder on the first run.
        val png = File("target/screenshots/start.png").apply { parentFile?.mkdirs() }
        val view = composeRule.activity.window.decorView
        // The bitmap takes the decor view's size, so the view must already be laid out:
        // createBitmap rejects a zero width or height.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // Drawing happens on the UI thread, where the view tree is touched.
        composeRule.runOnUiThread { view.draw(Canvas(bitmap)) }
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${png.absolutePath}")
    }

    /**
     * The click action tells drawer entries apart from the same text elsewhere, such as a screen
     * title.
     */
    private fun drawerItem(label: String) = hasText(label) and hasClickAction()

    @Test
    fun drawerOpensEachDestinationAndCloses() {
        // Each drawer label is paired with a text that only its screen shows; the last pair
        // returns to the shift screen.
        val screens = listOf(
            "Гараж" to "Добавьте ваше авто",
            "Статистика" to "Неделя",
            "Настройки" to "Топливо по умолчанию",
            "Поддержать проект" to "О приложении",
            "Смена" to "Открыть гараж"
        )
        for ((label, content) in screens) {
            composeRule.onNodeWithContentDescription("Меню").performClick()
            composeRule.waitForIdle()
            screens.forEach { composeRule.onNode(drawerItem(it.first)).assertIsDisplayed() }
            composeRule.onNode(drawerItem(label)).performClick()
            waitForText(content)
            // The support entry stands for the whole drawer: when it is not displayed the drawer
            // has closed.
            composeRule.onNode(drawerItem("Поддержать проект")).assertIsNotDisplayed()
        }
    }
}
