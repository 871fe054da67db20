/*
 * Lists the app's navigation targets, each pairing a route string, a Russian label and an icon.
 */
package ru.galritro.calctaxi.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.Garage
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.outlined.Favorite
import androidx.compose.ui.graphics.vector.ImageVector

enum class AppDestination(
    val route: String,
    val label: String,
    val icon: ImageVector,
) {
    Shift("shift", "Смена", Icons.Default.DirectionsCar),
    Garage("garage", "Гараж", Icons.Default.Garage),
    Stats("stats", "Статистика", Icons.Default.BarChart),
    Settings("settings", "Настройки", Icons.Default.Settings),
    /**
     * This entry uses an outlined icon where the others use filled ones, and is declared last, so
     * iterating the entries yields it at the end.
     */
    Support(
        route = "support",
        label = "Поддержать проект",
        icon = Icons.Outlined.Favorite
    );
}
