/*
 * Holds the garage screen's fixed UI pieces as composable lambdas: the list title, button and
 * field labels, the edit and archive icons, a badge for changing a car image and the image picker
 * header. Each lambda is built once, when the object is first used, and kept in a val, so every
 * caller gets the same instance. The receiver type decides where each piece fits: LazyItemScope
 * for a lazy list item, RowScope for row content slots, and no receiver for plain slots.
 */
package ru.galritro.calctaxi.ui.garage

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import ru.galritro.calctaxi.ui.components.ScreenTitle

// Shared stateless composable lambdas used by the garage screen.
internal object GarageScreenSingletons {
    @JvmField
    val titleItem: @Composable LazyItemScope.() -> Unit = { ScreenTitle("Гараж", "Автопарк и суммарная прибыль по машинам") }
    @JvmField
    val addCarText: @Composable RowScope.() -> Unit = { Text("Добавить авто") }
    @JvmField
    val editIcon: @Composable () -> Unit = { Icon(Icons.Default.Edit, "Редактировать") }
    @JvmField
    val archiveIcon: @Composable () -> Unit = { Icon(Icons.Default.Archive, "В архив") }
    @JvmField
    val autofillText: @Composable RowScope.() -> Unit = { Text("Автозаполнение") }
    @JvmField
    val cancelText: @Composable RowScope.() -> Unit = { Text("Отмена") }
    @JvmField
    val saveText: @Composable RowScope.() -> Unit = { Text("Сохранить") }
    @JvmField
    val yearLabel: @Composable () -> Unit = { Text("Год выпуска") }
    /**
     * The theme colour is read inside the lambda, so the icon tint follows whichever colour scheme
     * is active where the badge is composed.
     */
    @JvmField
    val changeImageBadge: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            Icon(
                imageVector = Icons.Default.Edit,
                contentDescription = "Сменить изображение",
                modifier = Modifier.size(16.dp),
                tint = MaterialTheme.colorScheme.onPrimary
            )
        }
    }
    @JvmField
    val closeText: @Composable RowScope.() -> Unit = { Text("Закрыть") }
    /**
     * Two stacked lines, 4 dp apart: a semibold title and a hint in the muted onSurfaceVariant
     * colour.
     */
    @JvmField
    val imagePickerTitle: @Composable () -> Unit = {
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(
                text = "Выберите автомобиль",
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.SemiBold
            )
            Text(
                text = "Нажмите на подходящую модель и цвет",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}
