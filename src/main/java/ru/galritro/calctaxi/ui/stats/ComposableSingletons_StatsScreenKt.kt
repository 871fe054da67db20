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
import ru.galritro.calctaxi.ui.theme.ExpenseRed as expenseRed

// Shared stateless composable lambdas used by the statistics screen.
object `ComposableSingletons$StatsScreenKt` {
    /**
     * Each value is one lambda instance reused on every recomposition. The RowScope receiver
     * matches button content slots.
     */
    internal val `lambda$_1719365141`: @Composable RowScope.() -> Unit = {
        Text("Выбрать")
    }

    internal val `lambda$958161705`: @Composable RowScope.() -> Unit = {
        Text("Отмена")
    }

    internal val `lambda$_1175928349`: @Composable () -> Unit = {
        Text(
            "Период статистики",
            Modifier.padding(start = 24.dp, top = 16.dp)
        )
    }

    internal val `lambda$1694016474`: @Composable LazyItemScope.() -> Unit = {
        Text(
            "Статистика",
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleLarge
        )
    }

    /**
     * The fixed 160 dp height keeps the loading item a constant size in the list, with the spinner
     * centred both ways inside it.
     */
    internal val `lambda$488137544`: @Composable LazyItemScope.() -> Unit = {
        Column(
            modifier = Modifier.fillMaxWidth().height(160.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            CircularProgressIndicator()
        }
    }

    /**
     * Muted small text keeps this empty-segment notice visually secondary to the list content.
     */
    internal val `lambda$_1582265564`: @Composable LazyItemScope.() -> Unit = {
        Text(
            "Нет смен в выбранном сегменте",
            Modifier.padding(vertical = 8.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
    }

    internal val `lambda$1630486077`: @Composable () -> Unit = {
        Text("Все авто")
    }

    /**
     * A null content description makes accessibility services skip this icon, so any label must
     * come from the surrounding control.
     */
    internal val `lambda$_1410094821`: @Composable () -> Unit = {
        Icon(Icons.Default.DateRange, contentDescription = null)
    }

    internal val `lambda$_1972199123`: @Composable RowScope.() -> Unit = {
        Text("Далее")
    }

    /**
     * Each "Отмена" label is its own value, so editing one leaves the other dialogs unchanged.
     */
    internal val `lambda$_75219665`: @Composable RowScope.() -> Unit = {
        Text("Отмена")
    }

    internal val `lambda$1062921264`: @Composable RowScope.() -> Unit = {
        Text("Готово")
    }

    internal val `lambda$522491758`: @Composable RowScope.() -> Unit = {
        Text("Отмена")
    }

    /**
     * The expense colour marks deletion as the destructive choice. The same styling is repeated
     * separately below, so both must be changed together.
     */
    internal val `lambda$_220989903`: @Composable RowScope.() -> Unit = {
        Text(
            "Удалить",
            color = expenseRed
        )
    }

    internal val `lambda$_761419409`: @Composable RowScope.() -> Unit = {
        Text("Отмена")
    }

    internal val `lambda$_396702454`: @Composable () -> Unit = {
        Text("Удалить смену?")
    }

    internal val `lambda$1480566441`: @Composable () -> Unit = {
        Text("Действие нельзя отменить.")
    }

    internal val `lambda$538390878`: @Composable RowScope.() -> Unit = {
        Text("Сохранить")
    }

    internal val `lambda$_671409800`: @Composable RowScope.() -> Unit = {
        Text(
            "Удалить",
            color = expenseRed
        )
    }

    internal val `lambda$389698785`: @Composable RowScope.() -> Unit = {
        Text("Закрыть")
    }

    internal val `lambda$_993081929`: @Composable () -> Unit = {
        Text("Смена")
    }
}
