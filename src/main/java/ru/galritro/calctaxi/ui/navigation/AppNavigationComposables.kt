/*
 * Stateless composables that each emit one fixed element: the bold title text, four Material icons
 * whose content descriptions are read by screen readers, and a slot that renders the sticky banner
 * ad.
 */
package ru.galritro.calctaxi.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.outlined.FileDownload
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import ru.galritro.calctaxi.ads.StickyBannerAd

@Composable
fun CalcTaxiTitle() {
    Text("CalcTaxi", fontWeight = FontWeight.SemiBold)
}

@Composable
fun AddCarIcon() {
    Icon(Icons.Default.Add, contentDescription = "Добавить авто")
}

@Composable
fun ExportIcon() {
    Icon(Icons.Outlined.FileDownload, contentDescription = "Экспорт в Excel / CSV")
}

@Composable
fun InfoIcon() {
    Icon(Icons.Outlined.Info, contentDescription = "Инструкция")
}

@Composable
fun MenuIcon() {
    Icon(Icons.Default.Menu, contentDescription = "Меню")
}

/**
 * Takes no parameters, so how the banner is sized and loaded is decided entirely inside
 * StickyBannerAd.
 */
@Composable
fun StickyBannerSlot() {
    StickyBannerAd()
}
