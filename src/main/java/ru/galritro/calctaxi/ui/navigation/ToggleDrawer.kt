/*
 * Opens the drawer only when isClosed is true. Every other state suspends in close().
 */
package ru.galritro.calctaxi.ui.navigation

import androidx.compose.material3.DrawerState

internal suspend fun toggleDrawer(drawerState: DrawerState) {
    if (drawerState.isClosed) drawerState.open() else drawerState.close()
}
