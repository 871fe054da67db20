/*
 * Holds fixed Compose content for the statistics screen: button labels, dialog titles, a loading
 * spinner and list items. Each is stored as a val in a singleton object, so callers pass the same
 * lambda instance every time instead of building a new one. The receiver type of each val sets
 * which slot it fits. RowScope vals go into button content, LazyItemScope vals go into LazyColumn
 * items, and plain no-receiver vals go into title, text or icon slots. The vals share no state and
 * need no call order.
 */
package ru.galritro.calctaxi.ui.stats

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ru.galritro.calctaxi.ui.theme.ExpenseRed

// Shared stateless composable lambdas used by the statistics screen.
object StatsScreenSingletons {
    internal val selectText: @Composable RowScope.() -> Unit = {
        Text("Выбрать")
    }

    /**
     * rangeCancelText, dateCancelText, timeCancelText and deleteCancelText show the same label but
     * are separate vals, so changing one dialog's dismiss text leaves the others untouched.
     */
    internal val rangeCancelText: @Composable RowScope.() -> Unit = {
        Text("Отмена")
    }

    /**
     * The start and top padding (24dp, 16dp) places the title inside the picker's header slot,
     * which otherwise gets no inset from this lambda.
     */
    internal val rangePickerTitle: @Composable () -> Unit = {
        Text(
            "Период статистики",
            Modifier.padding(start = 24.dp, top = 16.dp)
        )
    }

    /**
     * The LazyItemScope receiver lets this and the other item vals be passed straight to an item
     * call in a LazyColumn.
     */
    internal val titleItem: @Composable LazyItemScope.() -> Unit = {
        Text(
            "Статистика",
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleLarge
        )
    }

    /**
     * The fixed 160dp height keeps a visible block with the spinner centred in it, rather than a
     * row only as tall as the indicator.
     */
    internal val loadingItem: @Composable LazyItemScope.() -> Unit = {
        Column(
            modifier = Modifier.fillMaxWidth().height(160.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            CircularProgressIndicator()
        }
    }

    /**
     * The onSurfaceVariant colour and bodySmall style mark this as a muted empty-state note rather
     * than content.
     */
    internal val noShiftsItem: @Composable LazyItemScope.() -> Unit = {
        Text(
            "Нет смен в выбранном сегменте",
            Modifier.padding(vertical = 8.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
    }

    internal val allCarsLabel: @Composable () -> Unit = {
        Text("Все авто")
    }

    /**
     * A null contentDescription means accessibility services skip the icon, so the surrounding
     * control must carry its own label.
     */
    internal val dateRangeIcon: @Composable () -> Unit = {
        Icon(Icons.Default.DateRange, contentDescription = null)
    }

    internal val nextText: @Composable RowScope.() -> Unit = {
        Text("Далее")
    }

    internal val dateCancelText: @Composable RowScope.() -> Unit = {
        Text("Отмена")
    }

    internal val doneText: @Composable RowScope.() -> Unit = {
        Text("Готово")
    }

    internal val timeCancelText: @Composable RowScope.() -> Unit = {
        Text("Отмена")
    }

    /**
     * Both this and deleteText draw the same label in ExpenseRed to mark the destructive action.
     */
    internal val confirmDeleteText: @Composable RowScope.() -> Unit = {
        Text(
            "Удалить",
            color = ExpenseRed
        )
    }

    internal val deleteCancelText: @Composable RowScope.() -> Unit = {
        Text("Отмена")
    }

    internal val deleteShiftTitle: @Composable () -> Unit = {
        Text("Удалить смену?")
    }

    internal val deleteWarningText: @Composable () -> Unit = {
        Text("Действие нельзя отменить.")
    }

    internal val saveText: @Composable RowScope.() -> Unit = {
        Text("Сохранить")
    }

    internal val deleteText: @Composable RowScope.() -> Unit = {
        Text(
            "Удалить",
            color = ExpenseRed
        )
    }

    internal val closeText: @Composable RowScope.() -> Unit = {
        Text("Закрыть")
    }

    internal val shiftDialogTitle: @Composable () -> Unit = {
        Text("Смена")
    }
}
