/*
 * Supplies fixed button and dialog contents for the shift screen as stored composable lambdas, so
 * each is created once and reused on every recomposition. Lambdas with a RowScope receiver match
 * button content slots, while receiverless ones fit dialog title, icon or field label slots.
 */
package ru.galritro.calctaxi.ui.shift

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import ru.galritro.calctaxi.ui.theme.SoftBlue

// Shared composable content lambdas used by the shift screen's buttons and dialogs.
internal object ShiftScreenSingletons {
    val openGarageText: @Composable RowScope.() -> Unit = {
        Text(text = "Открыть гараж")
    }

    /**
     * Text is drawn in onPrimary, so it stays readable only on a primary-colored container.
     */
    val goOnlineText: @Composable RowScope.() -> Unit = {
        Text(
            text = "ВЫЙТИ НА ЛИНИЮ",
            color = MaterialTheme.colorScheme.onPrimary,
            fontWeight = FontWeight.Bold,
        )
    }

    val finishShiftText: @Composable RowScope.() -> Unit = {
        Text(
            text = "Завершить смену",
            fontWeight = FontWeight.Bold,
        )
    }

    val closeText: @Composable RowScope.() -> Unit = {
        Text(text = "Закрыть")
    }

    /**
     * Same text as changeCarText below; both exist because a RowScope lambda cannot fill a
     * receiverless slot.
     */
    val changeCarTitle: @Composable () -> Unit = {
        Text(text = "Сменить авто")
    }

    val changeCarText: @Composable RowScope.() -> Unit = {
        Text(text = "Сменить авто")
    }

    /**
     * A null contentDescription leaves the icon out of accessibility announcements.
     */
    val infoIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Info,
            contentDescription = null,
            tint = SoftBlue,
        )
    }

    val carRentalTitle: @Composable () -> Unit = {
        Text(text = "Аренда автомобиля")
    }

    val understoodText: @Composable RowScope.() -> Unit = {
        Text(text = "Понятно")
    }

    val cancelText: @Composable RowScope.() -> Unit = {
        Text(text = "Отмена")
    }

    val finishShiftTitle: @Composable () -> Unit = {
        Text(text = "Завершение смены")
    }

    /**
     * Has no receiver, so it fits a text field label slot rather than a button.
     */
    val fuelCostLabel: @Composable () -> Unit = {
        Text(text = "Расход на топливо (₽)")
    }

    val saveText: @Composable RowScope.() -> Unit = {
        Text(text = "Сохранить")
    }

    /**
     * Repeats cancelText's string as a separate lambda instance.
     */
    val finishShiftCancelText: @Composable RowScope.() -> Unit = {
        Text(text = "Отмена")
    }
}
