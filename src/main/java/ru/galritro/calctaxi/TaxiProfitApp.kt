/*
 * Creates the AppContainer when the process starts and then builds the view-model factory from it,
 * so the container must exist first. It then launches the uninstall data policy in the container's
 * scope without waiting for it, and starts ads.
 */
package ru.galritro.calctaxi

import android.app.Application
import kotlinx.coroutines.launch
import ru.galritro.calctaxi.di.AppContainer
import ru.galritro.calctaxi.di.AppViewModelFactory

class TaxiProfitApp : Application() {
    lateinit var container: AppContainer
    lateinit var viewModelFactory: AppViewModelFactory

    override fun onCreate() {
        super.onCreate()
        container = AppContainer(this)
        viewModelFactory = AppViewModelFactory(container)
        container.appScope.launch { container.applyUninstallDataPolicy() }
        container.startAdsIfNeeded()
    }
}
