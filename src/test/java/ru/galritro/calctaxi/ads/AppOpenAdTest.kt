package ru.galritro.calctaxi.ads

import android.os.Looper
import androidx.lifecycle.ProcessLifecycleInitializer
import androidx.startup.AppInitializer
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Duration
import org.junit.Assert.assertEquals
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
    fun returningToTheForegroundShowsTheAppOpenAdAtMostOncePer180Seconds() {
        // Android starts ProcessLifecycleOwner through the manifest's startup provider, which Robolectric leaves uncreated.
        AppInitializer.getInstance(ApplicationProvider.getApplicationContext()).initializeComponent(ProcessLifecycleInitializer::class.java)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        println(appOpenLogs() + androidx.lifecycle.ProcessLifecycleOwner.get().lifecycle.currentState)
        repeat(2) {
            // ProcessLifecycleOwner reports the app in the background 700 ms after the last stop.
            activity.pause().stop()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            println(appOpenLogs() + androidx.lifecycle.ProcessLifecycleOwner.get().lifecycle.currentState)
            activity.start().resume()
            shadowOf(Looper.getMainLooper()).idle()
        }
        println(appOpenLogs())
        assertEquals(1, appOpenLogs().count { it == "App Open shown" })
    }
}
