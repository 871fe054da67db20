/*
 * Closes the drawer, suspending while its close animation runs.
 */
package ru.galritro.calctaxi.ui.navigation

import androidx.compose.material3.DrawerState

internal suspend fun closeDrawer(drawerState: DrawerState) {
    drawerState.close()
}
