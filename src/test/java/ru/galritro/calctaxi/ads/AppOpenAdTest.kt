package ru.galritro.calctaxi.ads

import android.os.Looper
import androidx.startup.InitializationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import ru.galritro.calctaxi.MainActivity

@RunWith(AndroidJUnit4::class)
class AppOpenAdTest {
    private fun appOpenLogs() = ShadowLog.getLogsForTag("AppOpenAd").map { it.msg }

    @Test
    fun returningToTheForegroundShowsTheAppOpenAdAtMostOncePer180SecondsAndRetriesAFailedShowOnTheNextReturn() {
        // On a device the manifest's startup provider starts ProcessLifecycleOwner; Robolectric creates providers only on demand.
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        val looper = shadowOf(Looper.getMainLooper())
        looper.idle()
        activity.pause().stop()
        looper.idleFor(Duration.ofSeconds(1))
        // Started but not resumed, the activity cannot host the ad. A load-and-show loop never idles, so the steps are counted.
        activity.restart()
        var steps = 0
        while (!looper.isIdle && steps++ < 100) looper.runOneTask()
        assertEquals(1, appOpenLogs().count { it.startsWith("App Open failed to show") })
        activity.resume()
        looper.idle()
        for (expectedShown in listOf(1, 1)) {
            // ProcessLifecycleOwner reports the app in the background 700 ms after its last activity stops.
            activity.pause().stop()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            activity.restart().resume()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(expectedShown, appOpenLogs().count { it == "App Open shown" })
        }
        assertTrue(appOpenLogs().last(), appOpenLogs().last().startsWith("App Open skip: frequency cap"))
    }
}
