/*
 * Sets the activity's Compose content to the app's navigation root inside TaxiProfitTrackerTheme,
 * passing it the Application cast to TaxiProfitApp.
 */
package ru.galritro.calctaxi

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import ru.galritro.calctaxi.ui.navigation.TaxiProfitAppRoot
import ru.galritro.calctaxi.ui.theme.TaxiProfitTrackerTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { TaxiProfitTrackerTheme { TaxiProfitAppRoot(application as TaxiProfitApp) } }
    }
}
