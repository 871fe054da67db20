/*
 * Shows a modal help dialog that lists five fixed usage steps from a private list, each with a
 * numbered circular badge beside its title and description, followed by a closing hint line.
 * Tapping outside, pressing back and pressing the confirm button all call the same onDismiss
 * callback, and the caller decides whether to keep showing the dialog. fromFirstLaunch changes
 * only the confirm button's label.
 */
package ru.galritro.calctaxi.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Holds one step's heading and body text; the title is shown semibold and the description in a
 * muted body style.
 */
private data class HelpStep(val title: String, val description: String)

/**
 * List order sets the numbering shown in the dialog because each badge number comes from the
 * entry's position, so inserting or reordering entries renumbers every step after that point.
 */
private val helpSteps = listOf(
    HelpStep(
        "Гараж",
        "Добавьте свой или арендованный автомобиль. Расход топлива и амортизация подставятся автоматически."
    ),
    HelpStep(
        "Старт смены",
        "Внесите одометр и чистый баланс из таксометра (на руки) перед выходом на линию."
    ),
    HelpStep(
        "В процессе",
        "Приложение можно свернуть или закрыть — таймер смены продолжит точный отсчёт."
    ),
    HelpStep(
        "Завершение",
        "Укажите финальный одометр, баланс, поездки и расход. Программа рассчитает чистую прибыль, стоимость топлива и заработок в час."
    ),
    HelpStep(
        "Аналитика",
        "На вкладке «Статистика» отслеживайте доходы по дням, неделям и месяцам, а также фильтруйте смены нажатием на столбцы графика."
    )
)

/**
 * Stateless: nothing here hides the dialog, so it stays on screen until the caller stops composing
 * it in response to onDismiss.
 */
@Composable
fun HelpGuideDialog(
    fromFirstLaunch: Boolean,
    onDismiss: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Как пользоваться") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                // index is zero-based and the badge shows index + 1, so the third entry, "В
                // процессе", gets badge 3.
                helpSteps.forEachIndexed { index, step ->
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        // A 28dp box clipped with a 14dp corner radius, which is half its size, so
                        // the badge is a full circle.
                        Box(
                            modifier = Modifier
                                .size(28.dp)
                                .clip(RoundedCornerShape(14.dp))
                                .background(MaterialTheme.colorScheme.primary),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = "${index + 1}",
                                style = MaterialTheme.typography.labelMedium,
                                fontWeight = FontWeight.Bold,
                                color = MaterialTheme.colorScheme.onPrimary
                            )
                        }
                        // weight(1f) gives the text column the Row's remaining width after the
                        // badge, so long descriptions wrap instead of overflowing.
                        Column(
                            modifier = Modifier.weight(1f),
                            verticalArrangement = Arrangement.spacedBy(4.dp)
                        ) {
                            Text(step.title, fontWeight = FontWeight.SemiBold)
                            Text(
                                step.description,
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }
                }
                // Placed after the loop inside the same Column, so it always appears below the
                // last step.
                Text(
                    "Подсказки в карточках объясняют, как заполнять каждое поле.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        },
        confirmButton = {
            TextButton(onClick = onDismiss) {
                // Only the wording differs; both labels trigger the same onDismiss.
                Text(if (fromFirstLaunch) "Начать работу" else "Понятно")
            }
        }
    )
}
